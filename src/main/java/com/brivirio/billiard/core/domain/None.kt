/*
 * A singleton object with no state, usable where a value carrying no data is needed.
 */
package com.brivirio.billiard.core.domain

object None
