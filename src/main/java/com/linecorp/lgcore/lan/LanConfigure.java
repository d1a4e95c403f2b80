/*
 * Bridges the game core to the LineNotice library for notices, boards and app-version info. The
 * constructor writes process-wide settings into the static LineNoticeConfig and calls
 * LineNotice.init, so one construction configures every later call, and constructing a second
 * instance overwrites those settings. Request methods forward to LineNotice with the callbacks
 * last stored by setLineNoticeCallback; until that is called, the @Nullable fields are passed as
 * null. Every board display runs setBoardInfo first, then setBoardConfig for the category, then
 * the show call, because setBoardConfig reads the entry that setBoardInfo has just placed in
 * boardInfoMap.
 */
package com.linecorp.lgcore.lan;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.NoticePreference;

public class LanConfigure {
	private static final String TAG = "LanConfigure";

	private final Context mContext;

	/**
	 * Board settings keyed by category, refilled with fresh BoardInfo objects for notice, terms
	 * and help on every board display, so edits made by setBoardConfig last only until the next
	 * display.
	 */
	private Map<String, BoardInfo> boardInfoMap = new HashMap<String, BoardInfo>();

	/**
	 * Response callbacks, replaced only by non-null arguments to setLineNoticeCallback. The show
	 * pair feeds showLAN and showLANUseOption, the other notice callback feeds getLAN and
	 * getLANUseOption, and the rest feed the board and app-info requests.
	 */
	@Nullable LineNoticeCallback<UnifiedNotices> mShowNoticeCallback;
	@Nullable LineNoticeCallback<UnifiedNotices> mNoticeCallback;
	@Nullable LineNoticeCallback<DocumentList> mBoardListCallback;
	@Nullable LineNoticeCallback<DocumentContent> mBoardContentCallback;
	@Nullable LineNoticeCallback<BoardNewCount> mBoardNewCountCallback;
	@Nullable LineNoticeCallback<AppInfoData> mAppInfoDataCallback;

	// ctor
	public LanConfigure(Context context, String inputAppId, String inputPhase, String inputLogLevel, String inputUserId) {
		mContext = context;

		Log.d(TAG, "context:" + context + ", appId:" + inputAppId + ", phase:" + inputPhase + ", logLevel:" + inputLogLevel
				+ " whitelist:" + inputUserId);

		// Debug mode is on for any phase other than real, and also for any log level other than
		// none. For example, real with none gives false, while real with debug, or alpha with
		// none, gives true.
		boolean isDebugMode = false;
		if (!inputPhase.equalsIgnoreCase("real")) {
			isDebugMode = true;
		}

		if (!inputLogLevel.equalsIgnoreCase("none")) {
			Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
			isDebugMode = true;
			Log.d(TAG, "isDebugMode:" + isDebugMode);
		}

		Log.d(TAG, "setDebug:" + isDebugMode);
		LineNoticeConfig.setDebug(isDebugMode);
		LineNotice.init(this.mContext);

		LineNoticeConfig.setAppId(inputAppId);

		// Phase strings map case-insensitively to library phases: dev to ALPHA, alpha to BETA,
		// real to REAL and sandbox to SANDBOX; any other value makes no setPhase call.
		if (inputPhase.equalsIgnoreCase("dev")) {
			LineNoticeConfig.setPhase(LineNoticePhase.ALPHA);
		} else if (inputPhase.equalsIgnoreCase("alpha")) {
			LineNoticeConfig.setPhase(LineNoticePhase.BETA);
		} else if (inputPhase.equalsIgnoreCase("real")) {
			LineNoticeConfig.setPhase(LineNoticePhase.REAL);
		} else if (inputPhase.equalsIgnoreCase("sandbox")) {
			LineNoticeConfig.setPhase(LineNoticePhase.SANDBOX);
		}

		LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);

		// Language and country are read from LGCoreConstants as they stand at construction;
		// setLANLangaugeCode and setLanUserId can replace the language and user id later.
		LineNoticeConfig.setLanguage(LGCoreConstants.languageCode);

		LineNoticeConfig.setCountry(LGCoreConstants.countryCode);

		// A blank or empty user id is only logged; any other value is also handed to
		// LineNoticeConfig.setUserId.
		if (StringUtils.isBlank(inputUserId) || StringUtils.isEmpty(inputUserId)) {
			Log.d(TAG, "setUserId:" + inputUserId);
		} else {
			Log.d(TAG, "setUserId:" + inputUserId);
			LineNoticeConfig.setUserId(inputUserId);
		}

		LineNoticeConfig.setDefaultLanguage("en");

		LineNoticeConfig.setMarketCode("googleplay");

		// The extras map is always passed to setExtras; it holds the lanExtra property only when
		// that property is non-empty, and is empty otherwise.
		Map<String, String> extraInfo = new HashMap<String, String>();
		String lanExtraString = LGCoreUtil.getInstance().getProperty("lanExtra", "");
		if (!TextUtils.isEmpty(lanExtraString)) {
			extraInfo.put("lanExtra", lanExtraString);
			Log.d(TAG, "check extraInfo:" + extraInfo);
		}

		LineNoticeConfig.setExtras(extraInfo);

		// Flag to indicate whether this app is the new one to user.
		LineNoticeConfig.setIsNewly(false);

		LineNoticeConfig.setResPath("assets/line_notice_resources/");
		Log.d(TAG, "resPath:" + LineNoticeConfig.getResPath());

		LineNoticeConfig.setNotificationOrientation(4);

		Log.d(TAG, "set ConnectionTimeout(" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT + ") to LAN.");
		LineNoticeConfig.setConnectionTimeout(LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);

		LineNoticeConfig.addValidUserHost("support-beta.example");
		LineNoticeConfig.addValidUserHost("support-sandbox.example");
		LineNoticeConfig.addValidUserHost("notice-web.example");
		LineNoticeConfig.addValidUserHost("notice-web-alpha.example");
		LineNoticeConfig.addValidUserHost("notice-web-beta.example");
		LineNoticeConfig.addValidUserHost("notice-web-sandbox.example");
		LineNoticeConfig.addValidUserHost("portal.example");
		LineNoticeConfig.addValidUserHost("portal-alpha.example");
		LineNoticeConfig.addValidUserHost("portal-beta.example");
		LineNoticeConfig.addValidUserHost("event.example");
		LineNoticeConfig.addValidUserHost("event-beta.example");
		LineNoticeConfig.addValidUserHost("event-alpha.example");

		// The notice server's address is a setting of the phase, and its host is accepted as well.
		String lanServerAddress = LGCoreUtil.getInstance().getProperty("svrAddress." + inputPhase + ".LAN_SERVER_ADDRESS", "");
		// The property key is built from the raw phase string: phase real reads
		// svrAddress.real.LAN_SERVER_ADDRESS, with an empty default.
		LineNoticeConfig.setServerAddress(lanServerAddress);
		LineNoticeConfig.addValidUserHost(Uri.parse(lanServerAddress).getHost());
	}

	// private method
	private void setAppInfoConfig(String inputAppVersionCacheInterval) {
		// Defaults to 60 when the argument is empty, and "120" gives 120. A non-numeric string
		// makes Long.parseLong throw NumberFormatException before anything is configured.
		long cacheInterval = 60;
		if (!StringUtils.isEmpty(inputAppVersionCacheInterval)) {
			cacheInterval = Long.parseLong(inputAppVersionCacheInterval);
		}
		LineNoticeConfig.setAppInfoCacheInterval(cacheInterval);
	}

	private void setBoardConfig(String category) {
		// The category must be one of the keys setBoardInfo stored (notice, terms or help). The
		// fetched BoardInfo is changed in place, so the map entry itself carries these settings.
		BoardInfo boardInfo = boardInfoMap.get(category);
		boardInfo.listSize = 20L;
		boardInfo.newMarkTerm = 3;
		boardInfo.includeBody = false;
		boardInfo.pcView = false;

		// 2 * 15L yields a new-count cache interval of 30, set for the library as a whole rather
		// than for this board alone.
		LineNoticeConfig.setBoardNewCountCacheInterval(2 * 15L);
		LineNoticeConfig.setBoardInfo(boardInfo);
	}

	/**
	 * Header titles come from NoticeLanguage resources, unlike setBoardInfo(String), which lets a
	 * caller's title replace all three.
	 */
	private void setBoardInfo() {
		BoardInfo noticeBoardInfo = new BoardInfo();
		noticeBoardInfo.category = "notice";
		noticeBoardInfo.headerTitle = NoticeLanguage.getString("board_title_notice");

		BoardInfo termsBoardInfo = new BoardInfo();
		termsBoardInfo.category = "terms";
		termsBoardInfo.headerTitle = NoticeLanguage.getString("board_title_terms_service");

		BoardInfo helpBoardInfo = new BoardInfo();
		helpBoardInfo.category = "help";
		helpBoardInfo.headerTitle = NoticeLanguage.getString("board_title_help");

		boardInfoMap.put("notice", noticeBoardInfo);
		boardInfoMap.put("terms", termsBoardInfo);
		boardInfoMap.put("help", helpBoardInfo);
	}

	private void showBoard(String category) {
		LineNotice.showBoard(category);
	}

	/**
	 * Forwards noticeTitle to LineNotice.showBoardContent in the position where getBoardContent
	 * takes a document id.
	 */
	private void showBoard(String category, String noticeTitle) {
		LineNotice.showBoardContent(category, noticeTitle);
	}

	// public method
	public void clearAppInfoData() {
		LineNoticeConfig.clearAppInfoData();
	}

	/**
	 * Removes the stored notice timestamp, last revision and whitelist preference entries;
	 * app-info data is cleared separately through clearAppInfoData.
	 */
	public void deleteLANInfo() {
		Log.d(TAG, "deleteLANInfo - Start");

		NoticePreference.remove("notice_local_timestamp"); // delete timestamp
		NoticePreference.remove("notice_last_revision"); // delete last revision
		NoticePreference.remove("white_list"); // delete whitelist

		Log.d(TAG, "deleteLANInfo - End");
	}

	/**
	 * Applies the cache interval before the request so the app-info call runs with it; the result
	 * arrives at mAppInfoDataCallback.
	 */
	public void getAppInfo(String inputAppVersionCacheInterval) {
		setAppInfoConfig(inputAppVersionCacheInterval);

		LineNotice.getAppInfo(mAppInfoDataCallback);
	}

	public void getBoardContent(String category, String documentId) {
		LineNotice.getBoardContent(category, documentId, mBoardContentCallback);
	}

	/**
	 * lastRevision is passed through unchanged, and the list arrives at mBoardListCallback.
	 */
	public void getBoardList(String category, long lastRevision) {
		LineNotice.getBoardList(category, lastRevision, mBoardListCallback);
	}

	public void getBoardNewArticleCount(String category) {
		LineNotice.getBoardNewCount(category, mBoardNewCountCallback);
	}

	/**
	 * Fetches notices through mNoticeCallback, while showLAN delivers the same kind of data
	 * through the separate mShowNoticeCallback.
	 */
	public void getLAN(boolean isShow) {
		Log.d(TAG, "getLAN - Start");
		LineNotice.getNotices(isShow, mNoticeCallback);
		Log.d(TAG, "getLAN - End");
	}

	public void getLANUseOption(boolean isShow, NoticeOption noticeOption) {
		Log.d(TAG, "getLANUseOption - Start");
		LineNotice.getNotices(isShow, noticeOption, mNoticeCallback);
		Log.d(TAG, "getLANUseOption - End");
	}

	public boolean isWhiteListUser() {
		return LineNotice.isWhitelistUser();
	}

	/**
	 * Unlike the no-argument overload, a non-empty title becomes the header of all three boards:
	 * "News" heads notice, terms and help alike. An empty or null title falls back to each board's
	 * localized default.
	 */
	public void setBoardInfo(String title) {
		BoardInfo noticeBoardInfo = new BoardInfo();
		noticeBoardInfo.category = "notice";
		noticeBoardInfo.headerTitle = (TextUtils.isEmpty(title)) ? NoticeLanguage.getString("board_title_notice") : title;

		BoardInfo termsBoardInfo = new BoardInfo();
		termsBoardInfo.category = "terms";
		termsBoardInfo.headerTitle = (TextUtils.isEmpty(title)) ? NoticeLanguage.getString("board_title_terms_service") : title;

		BoardInfo helpBoardInfo = new BoardInfo();
		helpBoardInfo.category = "help";
		helpBoardInfo.headerTitle = (TextUtils.isEmpty(title)) ? NoticeLanguage.getString("board_title_help") : title;

		boardInfoMap.put("notice", noticeBoardInfo);
		boardInfoMap.put("terms", termsBoardInfo);
		boardInfoMap.put("help", helpBoardInfo);

	}

	public void setLANLangaugeCode(String inputlanguageCode) {
		LineNoticeConfig.setLanguage(inputlanguageCode);
	}

	public void setLanUserId(String inputLineUserId) {
		LineNoticeConfig.setUserId(inputLineUserId);
	}

	public void setLineNoticeCallback(final LineNoticeCallback<UnifiedNotices> showNoticeCallback,
									final LineNoticeCallback<UnifiedNotices> noticeCallback, final LineNoticeCallback<DocumentList> boardListCallback,
									final LineNoticeCallback<DocumentContent> boardContentCallback,
									final LineNoticeCallback<BoardNewCount> boardNewCountCallback, final LineNoticeCallback<AppInfoData> appInfoDataCallback) {

		// Each argument replaces its field only when non-null, so a caller can update one callback
		// by passing null for the rest; this method never resets a field to null.
		if (noticeCallback != null) {
			Log.d(TAG, "[setLineNoticeCallback] noticeCallback is setted. noticeCallback:" + noticeCallback);
			mNoticeCallback = noticeCallback;
		}

		if (showNoticeCallback != null) {
			Log.d(TAG, "[setShowLineNoticeCallback] showNoticeCallback is setted. showNoticeCallback:" + showNoticeCallback);
			mShowNoticeCallback = showNoticeCallback;
		}

		if (boardListCallback != null) {
			Log.d(TAG, "[setLineNoticeCallback] boardListCallback is setted");
			mBoardListCallback = boardListCallback;
		}

		if (boardContentCallback != null) {
			Log.d(TAG, "[setLineNoticeCallback] boardContentCallback is setted");
			mBoardContentCallback = boardContentCallback;
		}

		if (boardNewCountCallback != null) {
			Log.d(TAG, "[setLineNoticeCallback] boardNewCountCallback is setted");
			mBoardNewCountCallback = boardNewCountCallback;
		}

		if (appInfoDataCallback != null) {
			Log.d(TAG, "[setLineNoticeCallback] appInfoDataCallback is setted");
			mAppInfoDataCallback = appInfoDataCallback;
		}

	}

	public void setNoticeListener(AbstractLineNoticeListener listener) {
		LineNotice.setNoticeListener(listener);
	}

	/**
	 * An OK result uses the single-argument overload; any other result, including null, is
	 * forwarded together with the notice id.
	 */
	public void setNoticeReadConfirm(long noticeId, NotificationReadResult readResult) {
		if (NotificationReadResult.OK == readResult) {
			LineNotice.onReadNotification(noticeId);
		} else {
			LineNotice.onReadNotification(noticeId, readResult);
		}
	}

	public void setStartup(boolean isStartup) {
		LineNoticeConfig.setStartup(isStartup);
	}

	/**
	 * Rebuilds boardInfoMap with default titles before setBoardConfig looks up the category, so
	 * the lookup always sees fresh objects.
	 */
	public void showBoardLAN(String category) {
		Log.d(TAG, "showBoardLAN - Start");
		setBoardInfo();
		setBoardConfig(category);
		showBoard(category);
		Log.d(TAG, "showBoardLAN - End");
	}

	public void showBoardLAN(String category, String noticeTitle) {
		Log.d(TAG, "showBoardLAN with Id - Start. id:" + noticeTitle);
		setBoardInfo();
		setBoardConfig(category);
		// An empty noticeTitle falls back to the plain board view instead of showBoardContent.
		if (TextUtils.isEmpty(noticeTitle)) {
			Log.d(TAG, "showBoardLAN without Id.");
			showBoard(category);
		} else {
			showBoard(category, noticeTitle);
		}

		Log.d(TAG, "showBoardLAN with Id - End. id:" + noticeTitle);
	}

	public void showBoardLANWithTitle(String category, String noticeTitle, String headerTitle) {
		Log.d(TAG, "showBoardLANWithTitle - Start. id:" + noticeTitle + ", title:" + headerTitle);
		// Uses the title overload, so a non-empty headerTitle replaces every board header; the
		// remaining steps match showBoardLAN with a notice title.
		setBoardInfo(headerTitle);
		setBoardConfig(category);
		if (TextUtils.isEmpty(noticeTitle)) {
			Log.d(TAG, "showBoardLAN without Id.");
			showBoard(category);
		} else {
			showBoard(category, noticeTitle);
		}

		Log.d(TAG, "showBoardLANWithTitle - End. id:" + noticeTitle + ", title:" + headerTitle);
	}

	public void showLAN(boolean isShow) {

		Log.d(TAG, "showLAN - Start");
		Log.d(TAG, "showLAN - requestToServer:" + isShow + ", mShowNoticeCallback:" + mShowNoticeCallback);
		// isShow is logged as requestToServer and passed unchanged to LineNotice.showNotices.
		LineNotice.showNotices(isShow, mShowNoticeCallback);
		Log.d(TAG, "showLAN - End");

	}

	public void showLANUseOption(boolean isShow, NoticeOption noticeOption) {
		Log.d(TAG, "showLANUseOption - Start. requestToServer:" + isShow + ",mShowNoticeCallback:" + mShowNoticeCallback);
		LineNotice.showNotices(isShow, noticeOption, mShowNoticeCallback);
		Log.d(TAG, "showLANUseOption - End");
	}

}
