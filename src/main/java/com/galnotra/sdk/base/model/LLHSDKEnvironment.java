/*
 * Names the two server environments the SDK can target: staging and production.
 */
package com.galnotra.sdk.base.model;

public enum LLHSDKEnvironment {
    STAGING,
    PRODUCTION
}
