package com.galnotra.sdk.compliance.useragreement

/** Gives the SDK's one user agreement service. */
object UserAgreementServiceFactory {
    val instance = UserAgreementService()
}
