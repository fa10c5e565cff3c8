/*
 * Runs the SDK's game stats and achievement calls against PlayGames and checks the code each
 * callback reports and that each callback runs on the main thread. setUp initializes a local
 * LilithSDK subclass, attaches SDKUIState to the test's Application, resets PlayGames and starts
 * an activity. Each test idles the main looper before asserting. The stats client keeps the events
 * it was asked to record and counts upload requests, and the tests read both directly.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galnotra.sdk.achievement.LLHAchievement;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.spi.ServiceProvider;
import com.galnotra.sdk.gamestats.GameStatsReportCallback;
import com.galnotra.sdk.gamestats.LLHGameStats;
import com.galnotra.sdk.gamestats.internal.GameStatsService;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Game stats and achievements, SDK side, over the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * An empty subclass, so getInstance(TestSDK.class) has a concrete type to create; inside this
     * class the name hides the package's own TestSDK helper.
     */
    public static class TestSDK extends LilithSDK {}

    private final List<String> results = new ArrayList<>();
    /**
     * Records each result as ok, code and whether it ran on the main looper, for example
     * true,0,true.
     */
    private final GameStatsReportCallback cb = (ok, code, msg) ->
            results.add(ok + "," + code + "," + (Looper.myLooper() == Looper.getMainLooper()));
    /**
     * Passing null is enough here to get the client whose recorded events and upload count the
     * tests read.
     */
    private final GameStatsClient stats = PlayGames.getGameStatsClient(null);

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LilithSDK.getInstance(TestSDK.class).init(app);
        // The SDK inits once per process; each test has a new Application whose activities it tracks.
        SDKUIState.getInstance().attach(app);
        // Runs before each test, since two tests set signedIn to false.
        PlayGames.reset();
        Robolectric.buildActivity(Activity.class).setup();
    }

    private static void idle() {
        // Runs everything posted to the main looper; results are only read after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressAndEventsAreRecordedWithTheirProperties() {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("currentProgress", 3L);
        extras.put("level", 2);
        // The progress is recorded as a progressUpdate event whose currentProgress is the 7 passed
        // in, not the 3 in extras, while level 2 passes through.
        LLHGameStats.reportProgress(7L, extras, cb);
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("win", true);
        props.put("score", 1.5);
        props.put("map", "A");
        // The name's surrounding spaces are trimmed, so it is recorded as matchCompleted with its
        // properties unchanged.
        LLHGameStats.reportEvent(" matchCompleted ", props, cb);
        idle();

        assertEquals(List.of("true,0,true", "true,0,true"), results);
        List<PlayerGameEvent> events = stats.recordedEvents();
        assertEquals("progressUpdate", events.get(0).getName());
        assertEquals(Map.of("currentProgress", 7L, "level", 2), events.get(0).getProperties());
        assertEquals("matchCompleted", events.get(1).getName());
        assertEquals(props, events.get(1).getProperties());
        // One upload request is expected per successful report, two here.
        assertEquals(2, stats.uploadsRequested());
    }

    @Test
    public void badInputAndSignedOutAreRejected() {
        // A blank name fails with -5, and so does a property whose value is a list. With signedIn
        // false, progress fails with 10080101. None of the three reaches the client.
        LLHGameStats.reportEvent("  ", null, cb);
        LLHGameStats.reportEvent("shop", Map.of("items", List.of(1)), cb);
        PlayGames.signedIn = false;
        LLHGameStats.reportProgress(1L, null, cb);
        idle();

        assertEquals(List.of("false,-5,true", "false,-5,true", "false,10080101,true"), results);
        assertTrue(stats.recordedEvents().isEmpty());
    }

    @Test
    public void noServiceIsMinus13() {
        ServiceManager sm = ServiceManager.getInstance();
        // The registered service is kept so finally can put it back; until then the provider holds
        // null.
        GameStatsService svc = sm.get(GameStatsService.class);
        sm.put(new ServiceProvider<>(GameStatsService.class, "pgs_game_stats", null));
        try {
            // Called inside try so the original provider is restored even if this throws; the
            // callback must report -13.
            LLHGameStats.reportEvent("shop", null, cb);
        } finally {
            sm.put(new ServiceProvider<>(GameStatsService.class, "pgs_game_stats", svc));
        }
        idle();
        assertEquals(List.of("false,-13,true"), results);
    }

    @Test
    public void achievementsLoadAndTakeSteps() {
        List<LLHAchievement.Item> loaded = new ArrayList<>();
        LLHAchievement.StepsCallback steps = (ok, code, msg) -> results.add(ok + "," + code);
        // Two step updates on the same incremental achievement, 4 and then 12.
        LLHAchievement.setAchievementSteps("CgkI_win_10", 4, steps);
        LLHAchievement.setAchievementSteps("CgkI_win_10", 12, steps);
        LLHAchievement.loadAchievements((ok, code, msg, list) -> {
            results.add(ok + "," + code);
            loaded.addAll(list);
        });
        idle();

        assertEquals(List.of("true,0", "true,0", "true,0"), results);
        // Three achievements load; the second is the one just stepped, whose 12 steps are capped
        // at its total of 10.
        assertEquals(3, loaded.size());
        // reaching the total (capped) unlocks it
        assertEquals(new LLHAchievement.Item("CgkI_win_10", "Ten Victories", 0, 10, 10), loaded.get(1));
    }

    @Test
    public void achievementFailuresCarryThePlayGamesStatus() {
        List<String> load = new ArrayList<>();
        LLHAchievement.setAchievementSteps("CgkI_first_win", 1, (ok, code, msg) -> results.add(ok + "," + code));
        LLHAchievement.setAchievementSteps("unknown", 1, (ok, code, msg) -> results.add(ok + "," + code));
        PlayGames.signedIn = false;
        // With signedIn false the load fails with code 4, and the callback still gets a list, an
        // empty one, since its size is read.
        LLHAchievement.loadAchievements((ok, code, msg, list) -> load.add(ok + "," + code + "," + list.size()));
        idle();

        // not incremental, unknown id, sign-in required
        assertEquals(List.of("false,3002", "false,3001"), results);
        assertEquals(List.of("false,4,0"), load);
    }
}
