/*
 * Builds object-storage file names from a clock and a SecureRandom: 32 hex digits of a
 * time-ordered id, an underscore, then four base-36 characters, for 37 characters in all.
 */
package com.brivirio.billiard.core.data.repository

import java.security.SecureRandom
import java.util.UUID
import javax.inject.Inject

class ObjectStorageFileNameGenerator(
    private val currentTimeMillis: () -> Long,
    private val secureRandom: SecureRandom
) {
    /**
     * The clock and the random source are constructor parameters so callers can fix them; this
     * constructor uses the system clock and a new SecureRandom.
     */
    @Inject
    constructor() : this(
        currentTimeMillis = System::currentTimeMillis,
        secureRandom = SecureRandom()
    )

    // UUIDv7-style id (48-bit timestamp, version and variant bits) without dashes, plus a random suffix.
    fun nextFileName(): String {
        // Keeps the low 48 bits of the epoch milliseconds. Shifted left 16, they sit above the
        // version nibble 0x7000 and the 12-bit randomA, which is below 0x1000.
        val timestamp = currentTimeMillis() and TIMESTAMP_MASK
        val randomA = secureRandom.nextInt(RANDOM_A_BOUND).toLong()
        // Infix and/or apply left to right: the mask clears the top two bits, then MIN_VALUE sets
        // the top one, giving the 10 variant pattern.
        val randomB = secureRandom.nextLong() and UUID_RANDOM_B_MASK or UUID_VARIANT_BITS
        val uuid = UUID(
            (timestamp shl TIMESTAMP_SHIFT) or UUID_V7_VERSION_BITS or randomA,
            randomB
        ).toString().replace("-", "")
        val suffix = buildString(SUFFIX_LENGTH) {
            repeat(SUFFIX_LENGTH) {
                append(SUFFIX_ALPHABET[secureRandom.nextInt(SUFFIX_ALPHABET.length)])
            }
        }
        return "${uuid}_$suffix"
    }

    private companion object {
        const val TIMESTAMP_MASK: Long = 0x0000_FFFF_FFFF_FFFF
        const val TIMESTAMP_SHIFT = 16
        const val UUID_V7_VERSION_BITS: Long = 0x7000
        const val UUID_VARIANT_BITS: Long = Long.MIN_VALUE
        const val UUID_RANDOM_B_MASK: Long = 0x3FFF_FFFF_FFFF_FFFF
        const val RANDOM_A_BOUND = 0x1000
        const val SUFFIX_LENGTH = 4
        const val SUFFIX_ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz"
    }
}
