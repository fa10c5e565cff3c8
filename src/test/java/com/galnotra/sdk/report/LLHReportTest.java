/*
 * Checks what the SDK's reporting sends to StandInServer: DAP events, client logs and role
 * reports, the game-server and SLS parameters, and the purchase reports tied to a login. Each test
 * starts the SDK with its own settings, then polls with TestSDK.waitFor until the server holds
 * enough reports of the wanted kinds. reports(kind) filters them by kind, and has matches their
 * params loosely. Whether a purchase event goes out as a DAP report depends on the
 * report_purchase_from_dap switch passed to upWith.
 */
package com.galnotra.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.report.dap.DAPEvent;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.galnotra.sdk.report.purchase.PurchaseReportManager;
import com.galnotra.server.PurchaseReportPart;
import com.galnotra.server.Report;
import com.galnotra.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Reports, SDK side: DAP events, client logs, role reports and report params; the purchase reports of a login. */
@RunWith(RobolectricTestRunner.class)
public class LLHReportTest {

    private static List<Report> reports(String kind) {
        return StandInServer.get().reports().stream().filter(r -> r.kind.equals(kind)).collect(Collectors.toList());
    }

    /** True when one of the reports has all these params. */
    private static boolean has(List<Report> reports, Map<String, String> params) {
        // Params match as a subset, so a report with extra params still counts; a client log with
        // win and sls_tag, for example, matches a map of win alone.
        return reports.stream().anyMatch(r -> r.params.entrySet().containsAll(params.entrySet()));
    }

    @Test
    public void eventsLogsAndRolesReachTheReportServer() {
        TestSDK.upWith("report_purchase_from_dap", true); // DAP reports purchases itself
        String uid = String.valueOf(TestSDK.loginByGoogle().getAppUid());
        DAPEvent event = new DAPEvent("level_up");
        event.setParams(Map.of("level", "3"));
        LLHReport.INSTANCE.sendDAPEvent(event);
        // With DAP reporting purchases itself, this purchase event yields no dap report, so
        // level_up is the only one.
        LLHReport.INSTANCE.sendDAPEvent(new DAPPurchaseEvent("buy", "gem_1", 4.99, "USD"));
        // A blank log type is dropped, so only the battle log arrives.
        LLHReport.INSTANCE.sendClientLog(" ", new HashMap<>(Map.of("win", "0")));
        LLHReport.INSTANCE.sendClientLog("battle", new HashMap<>(Map.of("win", "1")));
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerIdForReport("9");
        role.setLevel(12);
        LilithSDK.getInstance().reportRoleInfo(new Activity(), 2, role);
        // Waits for at least three reports across the kinds, then checks for exactly one dap
        // report and one client_log, which shows the dropped sends never arrive.
        TestSDK.waitFor(() -> reports("dap").size() + reports("client_log").size() + reports("role").size() >= 3);

        assertEquals(1, reports("dap").size());
        assertTrue(has(reports("dap"), Map.of("event_name", "level_up", "params", "{\"level\":\"3\"}", "app_uid", uid)));
        assertEquals(1, reports("client_log").size());
        assertTrue(has(reports("client_log"), Map.of("log_type", "battle", "win", "1", "sls_tag", "ursa_global_test")));
        assertTrue(has(reports("role"), Map.of("report_type", "2", "role_id", "r1", "server_id", "9", "level", "12")));

        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> game = LLHReport.INSTANCE.getGameServerReportParams(app);
        // open_id is "1001-" followed by the logged-in uid.
        assertTrue(game.toString(), game.entrySet().containsAll(Map.of("game_id", "2001", "os", "android",
                "sdk_region", "global", "open_id", "1001-" + uid).entrySet()));
        assertEquals("ursa_global_test", LLHReport.INSTANCE.getSLSTagParam(app).get("sls_tag"));
        assertEquals(uid, LLHReport.INSTANCE.getSLSCommonParam().get("app_uid"));
    }

    @Test
    public void purchaseEventsGoToDapWhenDapDoesNotReportPurchases() {
        // In this environment the purchase event is sent both as a dap report and as a v1
        // mmp_report client log whose order_id is empty.
        assertEquals(null, TestSDK.upAndConfigure("qc_global_test"));
        LLHReport.INSTANCE.sendDAPEvent(new DAPPurchaseEvent("buy", "gem_1", 4.99, "USD"));
        TestSDK.waitFor(() -> !reports("dap").isEmpty() && !reports("client_log").isEmpty());

        assertTrue(has(reports("dap"), Map.of("event_name", "buy", "product_id", "gem_1", "revenue", "4.99",
                "currency", "USD")));
        assertTrue(has(reports("client_log"), Map.of("log_type", "dap_purchase", "type", "mmp_report", "version", "v1",
                "orders", "[{\"currency\":\"USD\",\"amount\":4.99,\"order_id\":\"\"}]")));
    }

    private static void runPurchaseReports() throws InterruptedException {
        // Runs PurchaseReportManager's reportOrders to completion on the test thread, so its
        // reports are sent before the caller goes on.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> PurchaseReportManager.INSTANCE.reportOrders().join(c));
    }

    @Test
    public void aLoginReportsAndCommitsTheUsersOrders() throws Exception {
        TestSDK.upWith("report_purchase_from_dap", true);
        User user = TestSDK.loginByGoogle();
        runPurchaseReports(); // after the login's own run, which found no orders
        PurchaseReportPart part = StandInServer.get().purchaseReports();
        part.addOrder(user.getAppUid(), Map.of("order_id", "o1", "currency", "USD", "amount", "4.99"));
        // A second login with the same uid and token reports the added order and commits it, which
        // empties the server's order list.
        HandlerFactory.get(LoginHandler.class).login(Map.of("app_uid", String.valueOf(user.getAppUid()),
                "app_token", user.getAppToken()), null, null);
        TestSDK.waitFor(() -> part.orders(user.getAppUid()).isEmpty());
        runPurchaseReports(); // none left: reports nothing
        TestSDK.waitFor(() -> reports("client_log").size() >= 3);

        List<Report> logs = reports("client_log");
        String orders = "[{\"currency\":\"USD\",\"amount\":4.99,\"order_id\":\"o1\"}]";
        // Exactly three logs, all for o1: third_party_purchase, the v2 mmp_report and the v2
        // dap_commit; the later run adds none.
        assertEquals(3, logs.size());
        assertTrue(has(logs, Map.of("log_type", "third_party_purchase", "order_id", "o1", "revenue", "4.99")));
        assertTrue(has(logs, Map.of("log_type", "dap_purchase", "type", "mmp_report", "version", "v2", "orders", orders)));
        assertTrue(has(logs, Map.of("log_type", "dap_purchase", "type", "dap_commit", "version", "v2", "orders", orders)));
    }
}
