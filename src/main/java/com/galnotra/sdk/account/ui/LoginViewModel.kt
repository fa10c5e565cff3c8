package com.galnotra.sdk.account.ui

import androidx.lifecycle.ViewModel
import com.galnotra.sdk.account.ui.login.Login

/** The host's state its pages share: the Login they start logins with, set by the host for its mode. */
class LoginViewModel : ViewModel() {
    var login: Login? = null
}
