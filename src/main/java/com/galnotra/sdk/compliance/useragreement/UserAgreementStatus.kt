package com.galnotra.sdk.compliance.useragreement

/** The user's answer to the user agreement: accepted, or not (declined or not asked yet). */
data class UserAgreementStatus(val isAccepted: Boolean)
