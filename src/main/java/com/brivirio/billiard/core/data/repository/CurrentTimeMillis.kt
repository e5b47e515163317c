/*
 * Supplies the current wall-clock time in epoch milliseconds by reading System.currentTimeMillis.
 */
package com.brivirio.billiard.core.data.repository

private data object CurrentTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
