/*
 * Accepts authenticated-login reports and discards them for every user.
 */
package com.brivirio.billiard.core.analytics

object NoOpUmengLoginProfileReporter : UmengLoginProfileReporter {
    override fun onAuthenticatedLogin(
        userId: String,
        isNewUser: Boolean,
    ) = Unit
}
