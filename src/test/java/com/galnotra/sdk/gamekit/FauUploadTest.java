/*
 * Uploads a temporary file through the upload service, then checks what the callback reports and
 * what the server received. Each result is recorded as success|code, and progress is ignored.
 */
package com.galnotra.sdk.gamekit;

import static org.junit.Assert.assertEquals;

import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;
import com.galnotra.server.Report;
import com.galnotra.server.StandInServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** File upload, SDK side: a real file uploads with its mask; a missing path fails. */
@RunWith(RobolectricTestRunner.class)
public class FauUploadTest {
    private final List<String> results = new ArrayList<>();

    private final FauResultCallback callback = new FauResultCallback() {
        @Override public void onProgress(float progress) { }
        @Override public void onResult(boolean success, int code, String message) {
            results.add(success + "|" + code);
        }
    };

    @Test
    public void uploadFile_sendsTheFile_orFailsForAMissingOne() throws Exception {
        TestSDK.up();
        // A real file with one line, so the upload has content to send.
        File file = File.createTempFile("game", ".log");
        Files.write(file.toPath(), "line 1\n".getBytes());
        // Mask 6 is passed through and must reach the server as the text 6.
        FauKitServiceFactory.getInstance().uploadFile(file.getPath(), 6, callback);
        // Results arrive asynchronously, so the test waits by count.
        TestSDK.waitFor(() -> results.size() == 1);
        assertEquals("true|0", results.get(0));
        Report upload = StandInServer.get().uploads().get(0);
        assertEquals(file.getName(), upload.params.get("file_name"));
        assertEquals("6", upload.params.get("mask"));

        // A path with no file behind it fails with 10090001 through the same callback.
        FauKitServiceFactory.getInstance().uploadFile(file.getPath() + ".missing", 6, callback);
        TestSDK.waitFor(() -> results.size() == 2);
        assertEquals("false|10090001", results.get(1));
    }
}
