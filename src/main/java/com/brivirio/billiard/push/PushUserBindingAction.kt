/*
 * Links the current push registration to the user, which needs a non-blank registration id, then
 * SDK binding, then backend binding.
 */
package com.brivirio.billiard.push

import com.brivirio.billiard.core.im.push.PushRegistrationState

class PushUserBindingAction(
    private val registrationStateProvider: () -> PushRegistrationState,
    private val sdkBinder: suspend () -> Boolean,
    private val backendBinder: suspend (registrationId: String) -> Boolean,
) {
    suspend fun bind(): Boolean {
        val registrationId = (registrationStateProvider() as? PushRegistrationState.Registered)
            ?.registrationId
            ?.takeIf(String::isNotBlank)
            ?: return false
        // Stops at the first failure, so the backend is never called when the SDK bind fails.
        if (!sdkBinder()) return false
        return backendBinder(registrationId)
    }
}
