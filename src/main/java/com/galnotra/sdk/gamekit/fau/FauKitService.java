/*
 * Reads the whole file on the short-task executor, Base64-encodes it and posts it with its name
 * and mask as fields to /upload/file. A read failure reaches onResult with ERR_FILE_UNREADABLE
 * through the UI handler. Progress is reported as 0 before the request and 1 on success.
 */
package com.galnotra.sdk.gamekit.fau;

import android.util.Base64;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a file with its mask to the upload server; progress and result reach the callback on
 * the main thread.
 */
public class FauKitService {
    /** The file is missing or cannot be read. */
    public static final int ERR_FILE_UNREADABLE = 10090001;

    public void uploadFile(String filePath, long mask, FauResultCallback callback) {
        ThreadManager.getInstance().getShortTaskExecutor().execute(() -> {
            // A null path becomes an empty one, because File throws NullPointerException on null.
            File file = new File(filePath == null ? "" : filePath);
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException | SecurityException e) {
                ThreadManager.getUIHandler().post(() ->
                        callback.onResult(false, ERR_FILE_UNREADABLE, "cannot read " + filePath));
                return;
            }
            ThreadManager.getUIHandler().post(() -> callback.onProgress(0f));
            Map<String, String> params = new HashMap<>();
            params.put("file_name", file.getName());
            params.put("mask", String.valueOf(mask));
            // NO_WRAP keeps the Base64 text free of line breaks; the whole file sits in memory
            // both as bytes and as text.
            params.put("content", Base64.encodeToString(bytes, Base64.NO_WRAP));
            HttpsEngine.getInstance().postHttpsRequestAsync("/upload/file", params, null,
                    (success, errCode, data, result, extra) -> {
                        if (success) {
                            callback.onProgress(1f);
                            callback.onResult(true, 0, data == null ? "ok" : data.optString("file_id", "ok"));
                        } else {
                            callback.onResult(false, errCode, result == null ? "network error" : result.optString("msg"));
                        }
                    });
        });
    }
}
