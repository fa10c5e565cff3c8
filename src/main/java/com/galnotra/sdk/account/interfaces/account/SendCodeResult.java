package com.galnotra.sdk.account.interfaces.account;

/** The result of a code request (its outcome travels in the callback itself). */
public class SendCodeResult {
}
