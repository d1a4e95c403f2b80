/*
 * Entry point for notices: every server request is queued on one daemon worker thread, so requests
 * run one after another in the order made, and each answer is posted to the main looper. Request
 * wraps a fetch and turns a NoticeException into a failed result; NoticesRequest combines notices,
 * the notice board's new count and the app info into one result. Fetched notices and the whitelist
 * flag are shared through NotificationDataManager and NoticePreference, and the screens are
 * started with the context that init stores.
 */
package jp.quatenex.common.android.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.quatenex.common.android.billing.commons.NameValuePairList;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.BoardManager;
import jp.quatenex.common.android.notice.board.NoticeBoardActivityImpl;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * The notice library: notices, app info, board lists, documents and new counts from the notice
 * server, asked one at a time on a worker thread and answered on the main thread, and the notice
 * and board screens.
 */
public final class LineNotice {

    /**
     * Preference key for the whitelist flag, written by fetchNotifications and read by
     * isWhitelistUser.
     */
    private static final String WHITE_LIST = "white_list";
    /** Minutes that a notice's open and close may differ from this device's clock. */
    private static final int DATE_MARGIN_MINUTES = 2;

    /**
     * A single thread, so a second request waits until the first has fetched; as a daemon it
     * doesn't keep the process alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LineNotice");
            thread.setDaemon(true);
            return thread;
        }
    });

    private LineNotice() {
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field doesn't
        // hold on to an activity.
        LineNoticeConfig.context = context.getApplicationContext();
    }

    public static void setNoticeListener(AbstractLineNoticeListener listener) {
        LineNoticeConfig.listener = listener;
    }

    /**
     * The notices not read yet (of the option's types), the notice board's new count and the app
     * info. Without requestToServer, the notices last fetched are used, if any.
     */
    public static void getNotices(boolean requestToServer, LineNoticeCallback<UnifiedNotices> callback) {
        // A null option keeps notices of every type.
        getNotices(requestToServer, null, callback);
    }

    public static void getNotices(boolean requestToServer, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback) {
        // Returns at once; the callback runs later on the main thread.
        worker.execute(new NoticesRequest(requestToServer, option, callback, false));
    }

    /**
     * As getNotices, then shows the notices on the notice screen; with none to show, the listener
     * hears onFinishShowNotifications at once.
     */
    public static void showNotices(boolean requestToServer, LineNoticeCallback<UnifiedNotices> callback) {
        showNotices(requestToServer, null, callback);
    }

    public static void showNotices(boolean requestToServer, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback) {
        // The same request with show set, so answer opens the notice screen after the callback.
        worker.execute(new NoticesRequest(requestToServer, option, callback, true));
    }

    /** Fetches the notices and the whitelist again, without answering anyone. */
    public static void syncNotices() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are only logged; the fetched list and the whitelist flag stay as they
                    // were when the fetch fails.
                    fetchNotifications();
                } catch (NoticeException e) {
                    LineNoticeConsts.LOG.verbose(e);
                }
            }
        });
    }

    public static void getAppInfo(LineNoticeCallback<AppInfoData> callback) {
        worker.execute(new Request<AppInfoData>(callback) {
            @Override
            AppInfoData fetch() throws NoticeException {
                // May return the cached app info without a server call.
                return fetchAppInfo();
            }
        });
    }

    public static void getBoardList(final String category, final long nextSeq, LineNoticeCallback<DocumentList> callback) {
        worker.execute(new Request<DocumentList>(callback) {
            @Override
            DocumentList fetch() throws NoticeException {
                return BoardManager.getDocumentList(category, nextSeq);
            }
        });
    }

    public static void getBoardContent(final String category, final String documentId, LineNoticeCallback<DocumentContent> callback) {
        worker.execute(new Request<DocumentContent>(callback) {
            @Override
            DocumentContent fetch() throws NoticeException {
                return BoardManager.getDocument(category, documentId);
            }
        });
    }

    public static void getBoardNewCount(final String category, LineNoticeCallback<BoardNewCount> callback) {
        worker.execute(new Request<BoardNewCount>(callback) {
            @Override
            BoardNewCount fetch() throws NoticeException {
                return BoardManager.getNewCount(category);
            }
        });
    }

    public static void showBoard(String category) {
        NoticeBoardActivityImpl.startActivityWithBoard(LineNoticeConfig.getContext(), category, 0);
    }

    public static void showBoardContent(String category, String documentId) {
        NoticeBoardActivityImpl.startActivityWithContent(LineNoticeConfig.getContext(), category, documentId);
    }

    /** Whether the server put this user on its maintenance whitelist, at the last fetch. */
    public static boolean isWhitelistUser() {
        // Reads false until a notices fetch has stored the flag.
        return NoticePreference.get().getBoolean(WHITE_LIST, false);
    }

    public static boolean isValidNotificationDate(NotificationData notice) {
        return NotificationUtil.isValidDate(notice.getOpen(), notice.getClose(), DATE_MARGIN_MINUTES);
    }

    /** The app showed the notice and the user read it: kept as read, unless it repeats. */
    public static void onReadNotification(long id) {
        // Looks the id up in the notices last fetched; an id not there, or no fetch yet, counts as
        // not repeating.
        boolean repeat = false;
        NotificationList fetched = NotificationDataManager.getFetched();
        if (fetched != null) {
            for (NotificationData notice : fetched.getNotifications()) {
                if (notice.getId() == id) {
                    // If two notices share the id, the last one's flag wins, because the loop
                    // doesn't stop at a match.
                    repeat = notice.isRepeat();
                }
            }
        }
        NotificationUtil.notifytReadNotification(id, repeat);
    }

    /** LATER leaves the notice unread, so it comes again. */
    public static void onReadNotification(long id, NotificationReadResult readResult) {
        if (readResult == NotificationReadResult.OK) {
            onReadNotification(id);
        } else if (readResult == NotificationReadResult.DONT_SHOW_AGAIN) {
            // Passes false for repeat, so the notice is treated as one that doesn't repeat.
            NotificationUtil.notifytReadNotification(id, false);
        }
    }

    private static NotificationList fetchNotifications() throws NoticeException {
        // An error from the request propagates before anything is stored, so the whitelist flag
        // and the fetched list change only on success.
        NotificationList notifications = ApiHelper.request(ApiHelper.NOTIFICATIONS, new NameValuePairList(), NotificationList.class);
        // apply writes to storage in the background, while reads through the same preferences see
        // the new value at once.
        NoticePreference.get().edit().putBoolean(WHITE_LIST, notifications.isWhitelist()).apply();
        // Keeps the full list from before read notices are filtered, so later calls without
        // requestToServer can reuse it.
        NotificationDataManager.setFetched(notifications);
        return notifications;
    }

    /** The app info, kept for LineNoticeConfig's app info cache interval (minutes). */
    private static AppInfoData fetchAppInfo() throws NoticeException {
        // A cache hit needs stored data and an age below the interval; an interval of 5 gives
        // 300,000 ms, so info fetched 4 minutes (240,000 ms) ago is returned as is.
        if (LineNoticeConfig.appInfoData != null && System.currentTimeMillis() - LineNoticeConfig.appInfoTime
                < LineNoticeConfig.getAppInfoCacheInterval() * 60000) {
            return LineNoticeConfig.appInfoData;
        }
        AppInfoData appInfo = ApiHelper.request(ApiHelper.APP_INFO, new NameValuePairList(), AppInfoData.class);
        // Stored only on success; a failed request leaves the old cache and its time unchanged.
        LineNoticeConfig.appInfoData = appInfo;
        LineNoticeConfig.appInfoTime = System.currentTimeMillis();
        return appInfo;
    }

    /** A request whose answer goes to its callback, if any, on the main thread. */
    private abstract static class Request<T> implements Runnable {
        private final LineNoticeCallback<T> callback;

        Request(LineNoticeCallback<T> callback) {
            this.callback = callback;
        }

        abstract T fetch() throws NoticeException;

        /**
         * NoticesRequest overrides this; with a null callback nobody is told the result.
         */
        void answer(NoticeCallbackResult<T> result) {
            if (callback != null) {
                callback.onResult(result.isSuccess(), result);
            }
        }

        @Override
        public void run() {
            NoticeCallbackResult<T> result;
            // Only NoticeException is caught; it becomes a result with null data that carries the
            // exception.
            try {
                result = new NoticeCallbackResult<T>(fetch(), null);
            } catch (NoticeException e) {
                result = new NoticeCallbackResult<T>(null, e);
            }
            // A final copy is needed for the anonymous Runnable, because result is assigned in two
            // branches.
            final NoticeCallbackResult<T> answer = result;
            // Callbacks and the screen start therefore run on the main thread, after fetch has
            // returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answer(answer);
                }
            });
        }
    }

    /**
     * The unified notices. A notices request that doesn't reach the server fails whole; any other
     * error is that part's own.
     */
    private static final class NoticesRequest extends Request<UnifiedNotices> {
        private final boolean requestToServer;
        private final NoticeOption option;
        /**
         * When true, answer goes on to open the notice screen or tell the listener.
         */
        private final boolean show;

        NoticesRequest(boolean requestToServer, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback, boolean show) {
            super(callback);
            this.requestToServer = requestToServer;
            this.option = option;
            this.show = show;
        }

        @Override
        UnifiedNotices fetch() throws NoticeException {
            UnifiedNotices unified = new UnifiedNotices();
            try {
                NotificationList all = NotificationDataManager.getFetched();
                // The server is asked when requested or when nothing has been fetched yet;
                // otherwise the cached list is filtered again.
                if (requestToServer || all == null) {
                    all = fetchNotifications();
                }
                // The list holds only unread notices but keeps the server's whitelist flag.
                unified.notifications = new NotificationList(unread(all), all.isWhitelist());
                unified.notificationResult = true;
            } catch (NoticeException e) {
                // Only a network error fails the whole request; any other notices error is
                // recorded, and the new count and the app info are still fetched.
                if (e.getType() == NoticeException.Type.NETWORK_ERROR) {
                    throw e;
                }
                unified.notificationError = e;
            }
            try {
                // Each of the next two parts fails on its own: its error is stored and its result
                // flag is not set.
                unified.newCount = BoardManager.getNewCount("notice");
                unified.newCountResult = true;
            } catch (NoticeException e) {
                unified.newCountError = e;
            }
            try {
                unified.appInfo = fetchAppInfo();
                unified.appInfoResult = true;
            } catch (NoticeException e) {
                unified.appInfoError = e;
            }
            return unified;
        }

        /** Drops the notices read, those for the startup once it is over, and other types. */
        private List<NotificationData> unread(NotificationList all) {
            // Read ids are kept as strings, hence String.valueOf on each id.
            Set<String> read = NotificationUtil.getReadNotifications();
            List<NotificationData> unread = new ArrayList<NotificationData>();
            for (NotificationData notice : all.getNotifications()) {
                // A notice is kept only if it is unread, is not startup-only while
                // LineNoticeConfig.isStartup() is true, and is of a type the option shows (any
                // type when option is null).
                if (!read.contains(String.valueOf(notice.getId()))
                        && !(notice.isStartupOnly() && LineNoticeConfig.isStartup())
                        && (option == null || option.isShowingType(notice.getType()))) {
                    unread.add(notice);
                }
            }
            return unread;
        }

        @Override
        void answer(NoticeCallbackResult<UnifiedNotices> result) {
            // When fetch threw, run built the result with null data, so notices stays empty.
            UnifiedNotices unified = result.getData();
            List<NotificationData> notices = new ArrayList<NotificationData>();
            if (unified != null && unified.notificationResult) {
                notices.addAll(unified.notifications.getNotifications());
            }
            // The last list is replaced before the callback runs, so the callback and the notice
            // screen see the same notices.
            NotificationDataManager.setLastNoticeList(notices);
            super.answer(result);
            // A failed request shows nothing and doesn't call onFinishShowNotifications.
            if (!show || !result.isSuccess()) {
                return;
            }
            if (!notices.isEmpty()) {
                Intent intent = new Intent(LineNoticeConfig.getContext(), NoticeNotificationActivity.class);
                // NEW_TASK is required because the application context, not an activity, starts
                // the screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LineNoticeConfig.getContext().startActivity(intent);
            } else if (LineNoticeConfig.getListener() != null) {
                LineNoticeConfig.getListener().onFinishShowNotifications();
            }
        }
    }
}
