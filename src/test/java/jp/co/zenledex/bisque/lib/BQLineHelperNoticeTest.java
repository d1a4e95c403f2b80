package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.Eventually;
import stubs.engine.Engine;
import stubs.server.NoticeRoutes;
import stubs.server.StandInServer;
import stubs.start.PlatformPermissions;
import stubs.start.Start;

/**
 * Notices and the board as the engine asks for them (BQLineHelper) and as the game asks LGCore,
 * against the stand-in notice server, in phase LOCAL. Results reach the engine as
 * nativeonNoticeResult(CMD_LAN 300, status, error, data).
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperNoticeTest {

    /**
     * Prefix of a notice result call, with the first argument fixed at 300; the status after it is
     * what each test checks.
     */
    private static final String RESULT = "BQLineHelper.nativeonNoticeResult(300, ";

    private StandInServer server;

    @Before
    public void initialize() throws Exception {
        server = StandInServer.start();
        // The notice list is shared static state, emptied before and after each test so one test's
        // notices never reach another.
        NoticeRoutes.NOTICES.clear();
        // Each test is a new start of the program: the bridge and the SDK's application context
        // are a new process's, and the core is rebuilt.
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
        ReflectionHelpers.setStaticField(LGResourceUtil.class, "sAppContext", null);
        LGCore.setRestart(true);
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(mana.class).setup();
        Start.phase("LOCAL", "key");
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        // Runs initialize's pending main-thread work before the engine calls are emptied, so its
        // calls are not taken for a test's.
        shadowOf(Looper.getMainLooper()).idle();
        Engine.take();
    }

    @After
    public void reachableAndEmpty() {
        // Makes the server reachable again after the unreachable-server test.
        NoticeRoutes.reachable(true);
        NoticeRoutes.NOTICES.clear();
    }

    @Test
    public void maintenanceNoticeGivesTheMaintenanceStatusAndItsExitEndsTheApp() throws Exception {
        NoticeRoutes.add(7, "maintenance", "Maintenance", "Back at 4:00.");
        call("showNotice", true);
        // A maintenance notice reports status 21 before its dialog is opened; the JSON after the
        // status is matched as an exact string.
        assertTrue(results(1).get(0).startsWith(RESULT + "21, \"{\"code\":131168,\"msg\":\"maintenance\"}\""));

        final AlertDialog dialog = noticeScreen();
        assertEquals("Maintenance", shadowOf(dialog).getTitle().toString());
        // The negative button is the exit: it reports status 25, and the process must have been
        // killed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(results(1).get(0).startsWith(RESULT + "25, "));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void twoForceUpdateNoticesGiveTheForceUpdateStatus() throws Exception {
        NoticeRoutes.add(5, "forceupdate", "Update", "Please update.");
        NoticeRoutes.add(6, "forceupdate", "Update", "Please update now.");
        LGCore.getInstance().getNotice(true);
        // With two force-update notices, the first result must have status 22.
        assertTrue(results(1).get(0).startsWith(RESULT + "22, "));
    }

    @Test
    public void maintenanceWhoseWindowHasClosedDoesNotStopTheGame() throws Exception {
        // The added time value is one hour (3,600,000 ms) before now, so the maintenance window
        // has closed and status 0 is expected.
        NoticeRoutes.add(7, "maintenance", "Maintenance", "Back at 4:00.", 0, System.currentTimeMillis() - 3600000);
        call("showNotice", true);
        assertTrue(results(1).get(0).startsWith(RESULT + "0, "));
    }

    @Test
    public void plainNoticeIsShownOnItsScreenThenFinishes() throws Exception {
        NoticeRoutes.add(8, "system", "Event", "A new event has begun.");
        call("showNotice", true);
        assertTrue(results(1).get(0).startsWith(RESULT + "0, \"{}\""));

        final AlertDialog dialog = noticeScreen();
        assertEquals("A new event has begun.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirm, the calls taken must hold exactly one result: status 23 with two
        // empty objects.
        assertEquals(List.of(RESULT + "23, \"{}\", \"{}\")"), results(1));
    }

    @Test
    public void getNoticeHandsTheNoticesOnAndAReadConfirmIsKept() throws Exception {
        NoticeRoutes.add(9, "system", "Sale", "Half price today.");
        LGCore.getInstance().getNotice(true);
        assertEquals(9, notices().getJSONObject(0).getLong("id"));

        // After notice 9 is marked as read, the next getNotice must return an empty list.
        LGCore.getInstance().setNoticeReadConfirm(LGLanReadConfirmModel.create(9L, 0));
        LGCore.getInstance().getNotice(true);
        assertEquals(0, notices().length());
    }

    @Test
    public void languageCodeIsUsedInTheNextRequest() throws Exception {
        call("setLanLanguageCode", "ko");
        LGCore.getInstance().getNotice(true);
        results(1);
        final List<StandInServer.Request> received = server.received();
        // Only the last request received is checked, which is the notice request whose result was
        // just awaited.
        assertEquals("ko", received.get(received.size() - 1).query.get("language"));
        // Sets the language code back to empty after the check.
        call("setLanLanguageCode", "");
    }

    @Test
    public void boardOpensOnItsListAndOnOneDocument() throws Exception {
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, "showBoard", ReflectionHelpers.ClassParameter.from(String.class, "notice"),
                ReflectionHelpers.ClassParameter.from(String.class, ""), ReflectionHelpers.ClassParameter.from(String.class, ""));
        final String list = boardPage();
        // Opened with empty second and third arguments, the board loads its list page under the
        // server's address, with no documentId parameter.
        assertTrue(list, list.startsWith(StandInServer.httpAddress() + "/board/web/notice?lang=") && !list.contains("documentId"));

        LGCore.getInstance().showBoardWithTermId(LGLanBoardModel.create("notice", "", "n2"));
        // Opening with the document id n2 adds documentId=n2 to the loaded page.
        assertTrue(boardPage().contains("&documentId=n2"));
    }

    @Test
    public void emptyListSucceedsAndFinishesAtOnce() throws Exception {
        call("showNotice", true);
        // An empty list gives two results, one with status 0 and a status-23 finish, in either
        // order.
        final List<String> results = results(2);
        assertTrue(results.contains(RESULT + "23, \"{}\", \"{}\")"));
        assertEquals(1, results.stream().filter(r -> r.startsWith(RESULT + "0, \"{}\"")).count());
    }

    @Test
    public void unreachableServerGivesAFailureWithANetworkError() throws Exception {
        NoticeRoutes.reachable(false);
        call("showNotice", true);
        // An unreachable server gives status 1 with the network-error JSON.
        assertTrue(results(1).get(0).startsWith(RESULT + "1, \"{\"code\":131169,\"msg\":\"lan network error.\"}\""));
    }

    /**
     * A Boolean argument is passed as boolean; any other argument is passed as a String.
     */
    private static void call(final String method, final Object argument) {
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, method,
                ReflectionHelpers.ClassParameter.from(argument instanceof Boolean ? boolean.class : String.class, argument));
    }

    /** The next count notice results that the engine receives. */
    private static List<String> results(final int count) throws InterruptedException {
        // Results accumulate across polls because each Engine.take removes the calls it returns;
        // other calls taken here are dropped.
        final List<String> results = new ArrayList<String>();
        Eventually.until(count + " notice result(s)", () -> {
            for (final String call : Engine.take()) {
                if (call.startsWith(RESULT)) {
                    results.add(call);
                }
            }
            // More than count results can be returned when several arrive in one take.
            return results.size() >= count;
        });
        return results;
    }

    /** The notices of the UnifiedNotices JSON of the next successful notice result. */
    private static JSONArray notices() throws Exception {
        final String call = results(1).get(0);
        assertTrue(call, call.startsWith(RESULT + "0, "));
        // Cuts out the quoted JSON argument, from just after the quote before {"notificationResult
        // to two characters before the end, dropping the closing quote and parenthesis.
        final String json = call.substring(call.indexOf("\"{\"notificationResult") + 1, call.length() - 2);
        return new JSONObject(json).getJSONObject("notifications").getJSONArray("datas");
    }

    /** Opens the notice screen that was started, and gives the dialog on it. */
    private static AlertDialog noticeScreen() throws InterruptedException {
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoticeNotificationActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(NoticeNotificationActivity.class, started).setup();
        // Takes the latest dialog shown anywhere, which is expected to be the one the notice
        // activity has just created.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Opens the board screen that is started next, and gives the page that its web view loads. */
    private static String boardPage() throws InterruptedException {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent; polling continues until some
        // activity has been started.
        Eventually.until("the board screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        final NoticeBoardActivity board = Robolectric.buildActivity(NoticeBoardActivity.class, started[0]).setup().get();
        return shadowOf(findWebView((ViewGroup) board.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            final WebView found = child instanceof WebView ? (WebView) child
                    : child instanceof ViewGroup ? findWebView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
