package com.galnotra.sdk.account.interfaces.account;

/** The extra of a failed bind (its code and message travel in the error itself). */
public class BindFailResult {
}
