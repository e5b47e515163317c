/*
 * Arguments for opening the agreement screen; with no tab given, it starts on the user agreement.
 */
package com.brivirio.billiard.feature.mine.api

data class AgreementPolicyOpenArgs(
    val initialTab: AgreementPolicyTab = AgreementPolicyTab.USER_AGREEMENT
)
