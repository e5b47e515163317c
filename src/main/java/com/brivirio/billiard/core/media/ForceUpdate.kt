package com.brivirio.billiard.core.media

/** Not a data class: every new instance is unequal to the last, so each assignment recomposes. */
class ForceUpdate<T>(val value: T)
