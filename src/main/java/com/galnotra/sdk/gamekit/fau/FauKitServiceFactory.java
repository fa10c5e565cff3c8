/*
 * Holds one FauKitService created when the class loads; getInstance returns it.
 */
package com.galnotra.sdk.gamekit.fau;

/** Gives the file-upload service. */
public class FauKitServiceFactory {
    private static final FauKitService sService = new FauKitService();

    public static FauKitService getInstance() {
        return sService;
    }
}
