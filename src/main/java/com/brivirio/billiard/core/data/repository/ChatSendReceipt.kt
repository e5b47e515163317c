/*
 * The result of a successful sendText, carrying the message id assigned by the server.
 */
package com.brivirio.billiard.core.data.repository

data class ChatSendReceipt(
    val serverMessageId: String,
)
