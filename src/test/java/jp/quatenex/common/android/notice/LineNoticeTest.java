/*
 * Points the notice library at StandInServer and checks notices, app info, the board, an empty
 * list and an unreachable server. setUp clears the server's NOTICES and WHITELIST and configures
 * LineNotice as a REAL-phase English app for user u1. It also installs a listener that records
 * callbacks in events, so tests can assert their order. Each asynchronous call goes through await,
 * which starts the call and polls the main looper until the callback answers. Screens that
 * showNotices or showBoardContent start are then built from the next started intent to inspect
 * their dialog or WebView.
 */
package jp.quatenex.common.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.NoticeRoutes;
import stubs.server.StandInServer;

/**
 * The notice library against the stand-in notice server: notices fetched and shown on the notice
 * screen, app info, the board, an empty list and an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class LineNoticeTest {

    /**
     * Filled by the listener in the order callbacks arrive; tests compare it to whole lists, so
     * any extra callback fails them.
     */
    private final List<String> events = new ArrayList<String>();
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // These route lists are static and outlive a test, so they are emptied before each one
        // adds its own notices and users.
        NoticeRoutes.NOTICES.clear();
        NoticeRoutes.WHITELIST.clear();
        // As LanConfigure sets the library up, with the stand-in server's address as the setting.
        LineNotice.init(app);
        LineNoticeConfig.setServerAddress(StandInServer.httpAddress());
        LineNoticeConfig.setAppId("LGOPSEA");
        LineNoticeConfig.setPhase(LineNoticePhase.REAL);
        LineNoticeConfig.setLanguage("en");
        LineNoticeConfig.setDefaultLanguage("en");
        LineNoticeConfig.setResPath("assets/line_notice_resources/");
        LineNoticeConfig.setUserId("u1");
        // Within this interval app info comes from the cache, which the app info test relies on
        // when counting requests.
        LineNoticeConfig.setAppInfoCacheInterval(60);
        // Cleared so each test starts without cached app info and its first request reaches the
        // server.
        LineNoticeConfig.clearAppInfoData();
        LineNotice.setNoticeListener(new AbstractLineNoticeListener() {
            public void onShowBanner(NotificationData notification) {
                events.add("banner");
            }

            public void onFinishShowNotifications() {
                events.add("finish");
            }

            public void onMoveTaskToBack() {
                events.add("back");
            }

            public void onReceiveAppLink(String appLinkUrl) {
                events.add("link " + appLinkUrl);
            }
        });
    }

    @Test
    public void maintenanceNoticeIsShownAndItsExitLeavesTheApp() {
        NoticeRoutes.add(7, "maintenance", "Maintenance", "Back at 4:00.");
        // Whitelisting u1, the id set in setUp, gives the dialog its extra neutral button.
        NoticeRoutes.WHITELIST.add("u1");

        final NoticeCallbackResult<UnifiedNotices> result = await(new Call<UnifiedNotices>() {
            public void start(LineNoticeCallback<UnifiedNotices> callback) {
                LineNotice.showNotices(true, callback);
            }
        });

        // showNotices returns the notices and app info together in UnifiedNotices.
        assertTrue(result.isSuccess());
        final NotificationData notice = result.getData().notifications.getNotifications().get(0);
        assertEquals(NotificationType.maintenance, notice.getType());
        assertTrue(LineNotice.isValidNotificationDate(notice));
        assertEquals("1.0.0", result.getData().appInfo.version);
        final AlertDialog dialog = showNoticeScreen();
        assertEquals("Maintenance", shadowOf(dialog).getTitle().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The server's whitelist is kept: this user may also close the notice and play.
        assertTrue(LineNotice.isWhitelistUser());
        assertEquals("WhiteListUser", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // Exit triggers onMoveTaskToBack alone; events must hold only back, with no finish.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("back"), events);
    }

    @Test
    public void plainNoticeReadIsNotShownAgain() {
        NoticeRoutes.add(8, "system", "Event", "A new event has begun.");
        final Call<UnifiedNotices> show = new Call<UnifiedNotices>() {
            public void start(LineNoticeCallback<UnifiedNotices> callback) {
                LineNotice.showNotices(true, callback);
            }
        };
        assertEquals(1, await(show).getData().notifications.getNotifications().size());
        final AlertDialog dialog = showNoticeScreen();
        assertEquals("A new event has begun.", shadowOf(dialog).getMessage().toString());

        // Closing the plain notice ends the showing and calls onFinishShowNotifications.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("finish"), events);

        // Once read, the notice is left out of the next fetch, so no screen starts and only a
        // second finish is recorded.
        assertTrue(await(show).getData().notifications.getNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("finish", "finish"), events);
    }

    @Test
    public void appInfoIsFetchedOnceForItsCacheIntervalOverHttps() {
        // The same checks run over the server's HTTPS address.
        LineNoticeConfig.setServerAddress(StandInServer.httpsAddress());
        final Call<AppInfoData> appInfo = new Call<AppInfoData>() {
            public void start(LineNoticeCallback<AppInfoData> callback) {
                LineNotice.getAppInfo(callback);
            }
        };
        // The server is shared across tests, so requests are counted relative to this starting
        // number.
        final int before = requests("/notice/appinfo");
        assertEquals("market://details?id=com.linecorp.LGOPSEA", await(appInfo).getData().marketAppLink);
        assertEquals("1.0.0", await(appInfo).getData().version);
        // Two calls but one request: the second answer came from the cache.
        assertEquals(before + 1, requests("/notice/appinfo"));

        // Clearing the cache forces the next call to the server, adding one more request.
        LineNoticeConfig.clearAppInfoData();
        await(appInfo);
        assertEquals(before + 2, requests("/notice/appinfo"));
    }

    @Test
    public void boardListsDocumentsAndOpensOnOne() throws Exception {
        final BoardInfo board = new BoardInfo();
        board.category = "notice";
        board.headerTitle = "Notices";
        // listSize 1 limits the page to one document, so the next page starts at sequence 1.
        board.listSize = 1;
        board.newMarkTerm = 3;
        LineNoticeConfig.setBoardInfo(board);

        final DocumentList page = await(new Call<DocumentList>() {
            public void start(LineNoticeCallback<DocumentList> callback) {
                LineNotice.getBoardList("notice", 0, callback);
            }
        }).getData();
        assertEquals(1, page.getCount());
        assertEquals("n2", page.getDocuments().get(0).getId());
        // n2 carries the new badge within the three-day newMarkTerm, while n1's content does not.
        assertTrue(page.getDocuments().get(0).isNewBadge());
        assertEquals(1, page.getNextSeq());
        final DocumentContent content = await(new Call<DocumentContent>() {
            public void start(LineNoticeCallback<DocumentContent> callback) {
                LineNotice.getBoardContent("notice", "n1", callback);
            }
        }).getData();
        assertEquals("Thank you for playing.", content.getBody());
        assertFalse(content.isNewBadge());

        // Opening a document starts NoticeBoardActivity; it is built here from that intent to read
        // the page its WebView loads.
        LineNotice.showBoardContent("notice", "n2");
        final Intent intent = shadowOf(app).getNextStartedActivity();
        final NoticeBoardActivity activity = Robolectric.buildActivity(NoticeBoardActivity.class, intent).setup().get();
        final LinearLayout root = (LinearLayout) shadowOf(activity).getContentView();
        // The WebView is the first child of the FrameLayout that sits at index 1 of the root
        // layout.
        final WebView web = (WebView) ((FrameLayout) root.getChildAt(1)).getChildAt(0);
        final String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandInServer.httpAddress() + "/board/web/notice?lang=en&"));
        // Fetched directly because the WebView does not render the page.
        assertTrue(fetch(url).contains("<h1>Maintenance on Friday</h1>"));
    }

    @Test
    public void emptyListFinishesAtOnce() {
        // No notices were added, so the list is empty and the showing finishes without starting a
        // screen.
        final NoticeCallbackResult<UnifiedNotices> result = await(new Call<UnifiedNotices>() {
            public void start(LineNoticeCallback<UnifiedNotices> callback) {
                LineNotice.showNotices(true, callback);
            }
        });
        assertTrue(result.getData().notificationResult);
        assertTrue(result.getData().notifications.getNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("finish"), events);
    }

    @Test
    public void unreachableServerFailsWithANetworkError() throws Exception {
        final int port;
        // Opening a socket on port 0 takes a free port, and closing it leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        LineNoticeConfig.setServerAddress("http://127.0.0.1:" + port);
        final NoticeCallbackResult<UnifiedNotices> result = await(new Call<UnifiedNotices>() {
            public void start(LineNoticeCallback<UnifiedNotices> callback) {
                // getNotices only fetches, without a screen, so the failure arrives through the
                // callback as a network error.
                LineNotice.getNotices(true, callback);
            }
        });
        assertFalse(result.isSuccess());
        assertEquals(NoticeException.Type.NETWORK_ERROR, result.getError().getType());
    }

    /** Opens the notice screen that showNotices started, and gives the dialog it shows. */
    private AlertDialog showNoticeScreen() {
        // The intent must name NoticeNotificationActivity, which shows the notice as its dialog
        // when built.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeNotificationActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(NoticeNotificationActivity.class, intent).setup();
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Lets await start any library call that answers through a LineNoticeCallback.
     */
    private interface Call<T> {
        void start(LineNoticeCallback<T> callback);
    }

    /**
     * Polls at most 1000 times at 10 ms, about ten seconds, and stops early once the callback has
     * set the answer. A final idle runs listener callbacks posted after the answer, before the
     * caller asserts on events. A missing answer fails with no answer.
     */
    private static <T> NoticeCallbackResult<T> await(final Call<T> call) {
        final AtomicReference<NoticeCallbackResult<T>> answer = new AtomicReference<NoticeCallbackResult<T>>();
        call.start(new LineNoticeCallback<T>() {
            public void onResult(boolean success, NoticeCallbackResult<T> result) {
                answer.set(result);
            }
        });
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    /**
     * Counts every request the server has received on the exact path, across all tests so far.
     */
    private int requests(final String path) {
        int count = 0;
        for (final StandInServer.Request request : server.received()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    /**
     * Reads the whole response body as UTF-8 text.
     */
    private static String fetch(final String url) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
