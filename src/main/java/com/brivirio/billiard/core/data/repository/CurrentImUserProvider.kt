/*
 * A single-method interface, so a lambda can implement it; currentUser may return null.
 */
package com.brivirio.billiard.core.data.repository

fun interface CurrentImUserProvider {
    fun currentUser(): CurrentImUser?
}
