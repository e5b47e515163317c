package com.brivirio.billiard.core.media

/** Floating window phase: nothing shown, shown and playing, or hidden while a detail page plays. */
enum class FloatingPhase { Idle, Playing, SuspendedForDetail }
