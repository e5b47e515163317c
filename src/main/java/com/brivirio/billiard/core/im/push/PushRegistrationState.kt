/*
 * Registration lifecycle is idle, in progress, registered with an ID, or failed with an integer
 * code.
 */
package com.brivirio.billiard.core.im.push

/** 注册状态。 */
sealed interface PushRegistrationState {
    data object Idle : PushRegistrationState
    data object Registering : PushRegistrationState
    data class Registered(val registrationId: String) : PushRegistrationState
    data class Failed(val code: Int) : PushRegistrationState
}
