package com.galnotra.sdk.common.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The app's asset file as a JSON object; null when it is missing or not JSON. */
    public static JSONObject loadJSONFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            LLog.d(TAG, "no JSON asset " + fileName + ": " + e);
            return null;
        }
    }
}
