/*
 * Sorts a chat failure into a broad cause, stored beside the AppError in
 * ChatConnectionState.Failed.
 */
package com.brivirio.billiard.core.data.repository

enum class ChatFailureReason {
    Auth,
    UserSig,
    JoinRoom,
    KickedOffline,
    Network,
    Unknown,
}
