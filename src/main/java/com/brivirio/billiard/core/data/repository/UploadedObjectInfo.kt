/*
 * Pairs an uploaded object's fileKey with its objectUrl.
 */
package com.brivirio.billiard.core.data.repository

data class UploadedObjectInfo(val fileKey: String, val objectUrl: String)
