package com.galnotra.sdk.base.pupauth

/** Hears that the authorization popup is ready to show. */
interface PupAuthNotifyCallback {
    /** social: the social account the user is asked to authorize, e.g. "google". */
    fun onReadyShow(social: String)
}
