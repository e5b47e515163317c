/*
 * Callback that receives a logged-in user's id and whether the account is new.
 */
package com.brivirio.billiard.core.analytics

interface UmengLoginProfileReporter {
    fun onAuthenticatedLogin(userId: String, isNewUser: Boolean)
}
