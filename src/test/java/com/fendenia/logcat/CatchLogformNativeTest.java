/*
 * Runs the two static shell-command entry points of CatchLogformNative and checks what each leaves
 * behind: lines forwarded to the log under the Unity tag, or a marker file created on disk. Each
 * test polls for up to ten seconds, because these effects are not yet there when the call returns.
 */
package com.fendenia.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CatchLogformNativeTest {

    /**
     * Collects the message text of every entry Robolectric captured under the Unity tag, in the
     * order they were logged.
     */
    private static List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
        return out;
    }

    @Test
    public void runLogCatFilter_forwardsEachOutputLineToUnity() throws Exception {
        // The command should print first and second on separate lines, and the test expects one
        // forwarded message per line, in that order.
        CatchLogformNative.RunLogCatFilter("printf %s\\n first second");
        long end = System.currentTimeMillis() + 10_000;
        while (unityMessages().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each round idles the main looper, so work posted to the main thread runs and can log
            // before the next count.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("LogCatchFromNative.NativeLogMessageReceived(first)",
                "LogCatchFromNative.NativeLogMessageReceived(second)"), unityMessages());
    }

    @Test
    public void curlToCommitJenkins_startsTheCommand() throws Exception {
        File marker = new File(System.getProperty("java.io.tmpdir"), "jenkins-" + System.nanoTime());
        CatchLogformNative.CurlToCommitJenkins("touch " + marker.getAbsolutePath());
        long end = System.currentTimeMillis() + 10_000;
        while (!marker.exists() && System.currentTimeMillis() < end) Thread.sleep(20);
        // delete returns true only if the file exists, so this fails when the touch command did
        // not run within the ten seconds.
        assertTrue(marker.delete());
    }
}
