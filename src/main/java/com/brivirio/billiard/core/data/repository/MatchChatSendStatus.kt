/*
 * Three delivery states a chat message can be in; MatchChatMessage defaults to Sent.
 */
package com.brivirio.billiard.core.data.repository

enum class MatchChatSendStatus {
    Sending, Sent, Failed
}
