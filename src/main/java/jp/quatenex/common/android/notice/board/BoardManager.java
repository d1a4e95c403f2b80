/*
 * Keeps per-category board settings and a timed cache of new counts in static maps, and fetches
 * board lists, documents and new counts through ApiHelper. Each request reads the category's
 * BoardInfo for paging and the new-mark term; a category never set gets a fresh BoardInfo with
 * zero defaults. getNewCount checks the cache under the class lock, makes the request outside it
 * so a slow network call does not block other callers, then stores the count and its time under
 * the lock again.
 */
package jp.quatenex.common.android.notice.board;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.commons.NameValuePairList;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * The boards: how each category is shown, and its lists, documents and new counts from the notice
 * server. A new count is kept for LineNoticeConfig's new-count cache interval (minutes).
 */
public final class BoardManager {

    /**
     * All three maps are touched only while holding the BoardManager class lock, the same lock the
     * synchronized static methods use.
     */
    private static final Map<String, BoardInfo> boards = new HashMap<String, BoardInfo>();
    private static final Map<String, BoardNewCount> newCounts = new HashMap<String, BoardNewCount>();
    private static final Map<String, Long> newCountTimes = new HashMap<String, Long>();

    private BoardManager() {
    }

    public static synchronized void setBoardInfo(BoardInfo boardInfo) {
        boards.put(boardInfo.category, boardInfo);
    }

    /** The category's settings; one never set has only its category. */
    public static synchronized BoardInfo getBoardInfo(String category) {
        BoardInfo boardInfo = boards.get(category);
        if (boardInfo == null) {
            // This default is not stored, so a later setBoardInfo for the category still takes
            // effect, and each call builds a new object.
            boardInfo = new BoardInfo();
            boardInfo.category = category;
        }
        return boardInfo;
    }

    public static DocumentList getDocumentList(String category, long nextSeq) throws NoticeException {
        BoardInfo boardInfo = getBoardInfo(category);
        NameValuePairList params = new NameValuePairList("category", category);
        params.add("nextSeq", String.valueOf(nextSeq));
        // With default settings, listSize, newMarkTerm and includeBody are sent as 0, 0 and false.
        params.add("pageSize", String.valueOf(boardInfo.listSize));
        params.add("newTerm", String.valueOf(boardInfo.newMarkTerm));
        params.add("includeBody", String.valueOf(boardInfo.includeBody));
        return ApiHelper.request(ApiHelper.BOARD_LIST, params, DocumentList.class);
    }

    public static DocumentContent getDocument(String category, String documentId) throws NoticeException {
        NameValuePairList params = new NameValuePairList("category", category);
        params.add("documentId", documentId);
        params.add("newTerm", String.valueOf(getBoardInfo(category).newMarkTerm));
        return ApiHelper.request(ApiHelper.BOARD_CONTENT, params, DocumentContent.class);
    }

    public static BoardNewCount getNewCount(String category) throws NoticeException {
        synchronized (BoardManager.class) {
            Long time = newCountTimes.get(category);
            // Fresh while younger than interval × 60000 ms: with interval 5, a count fetched
            // 200000 ms ago is reused, one fetched 300000 ms ago is asked for again.
            if (time != null && System.currentTimeMillis() - time < LineNoticeConfig.getBoardNewCountCacheInterval() * 60000) {
                // A null answer from an earlier request was cached too, so this can return null.
                return newCounts.get(category);
            }
        }
        NameValuePairList params = new NameValuePairList("category", category);
        params.add("newTerm", String.valueOf(getBoardInfo(category).newMarkTerm));
        // A failing request throws before the cache is touched, so the old count and its time stay
        // as they were.
        BoardNewCount newCount = ApiHelper.request(ApiHelper.BOARD_NEW_COUNT, params, BoardNewCount.class);
        synchronized (BoardManager.class) {
            newCounts.put(category, newCount);
            newCountTimes.put(category, System.currentTimeMillis());
        }
        return newCount;
    }
}
