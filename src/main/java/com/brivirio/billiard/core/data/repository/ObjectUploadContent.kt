/*
 * Upload body bytes with their content type; equality is identity-based.
 */
package com.brivirio.billiard.core.data.repository

class ObjectUploadContent(
    val bytes: ByteArray,
    val contentType: String
)
