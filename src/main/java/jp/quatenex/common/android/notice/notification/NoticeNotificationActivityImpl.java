/*
 * Shows queued notices one at a time for a host Activity that forwards its lifecycle and key calls
 * here. showNoticesByOrder takes the first entry in the shared last-notice list that passes the
 * date check. It sends page notices to a full-screen web view, banner notices to the configured
 * listener, and the rest to dialogs built from type and format. Each closing path (a button, a
 * cancel, the back key or a page close) marks the notice read where it applies, removes it from
 * the list and calls showNoticesByOrder again, so the loop ends in finishWithEvent once nothing
 * valid remains. Terminate paths instead move the task to the back and leave the notice in the
 * list.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeListener;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;
import jp.quatenex.common.android.notice.notification.view.DialogBuilder;
import jp.quatenex.common.android.notice.notification.view.EventPageBaseView;
import jp.quatenex.common.android.notice.notification.view.EventPageView;
import jp.quatenex.common.android.notice.notification.view.SystemDialogBuilder;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.LanLinkUtil;

public class NoticeNotificationActivityImpl {
	private static LogObject log = new LogObject("LAN-Activity");

	/**
	 * Host Activity; every view, dialog, finish and task move goes through it.
	 */
	private Activity activity = null;
	/**
	 * Set by showNoticesByOrder before dispatch, so closeEventWebView can mark the shown page
	 * notice read.
	 */
	private NotificationData currentNotification = null;
	/**
	 * The dialog on screen, or null; onPause dismisses it.
	 */
	private Dialog mCurrentDialog = null;
	/**
	 * Non-null once any page notice has been shown; closeEventWebView checks it before doing read
	 * and remove work.
	 */
	private EventPageBaseView eventPage = null;
	/**
	 * True only when onResume found NotificationManager not running, which happens after onPause;
	 * it gates the server sync in updateNotifications.
	 */
	private boolean mIsShowingResumed = false;

	public NoticeNotificationActivityImpl(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Reached from the page close callback and from the back key. With no page view it only moves
	 * on to the next notice. It is synchronized with showNoticesByOrder on this instance.
	 */
	synchronized private void closeEventWebView() {
		//  ※ ユーザが閉じるアクションを取ったお知らせは「既読」とみなす
		if (eventPage != null) {
			NotificationUtil.notifytReadNotification(currentNotification.getId(), currentNotification.isRepeat());
			// Removal keeps showNoticesByOrder from picking the same page again.
			NotificationDataManager.getLastNoticeList().remove(currentNotification);
			eventPage.setVisibility(View.GONE);		
			eventPage.removeAllViews();
		}

		showNoticesByOrder();
	}

	/**
	 * Tells the listener before finishing, so the callback runs while the activity is still alive.
	 */
	private void finishWithEvent() {
		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		if (listener != null) {
			listener.onFinishShowNotifications();
		}
		activity.finish();
	}

	/**
	 * Only moves the whole task to the back; the activity is not finished and the current notice
	 * stays queued.
	 */
	private void forceFinishApplication() {
		activity.moveTaskToBack(true);
		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		if (listener != null) {
			listener.onMoveTaskToBack();
		}
	}

	/**
	 * The negative button and a cancel both terminate. Format 2 adds a button that opens the link
	 * and then terminates. A neutral button appears only when NotificationUtil accepts the notice
	 * as a whitelist maintenance, and it closes normally so the loop continues.
	 */
	private Dialog makeMaintenanceNotice(final NotificationData notice) {
		DialogBuilder builder = selectDialogBuilder();

		builder.setTitle(notice.getTitle());
		builder.setMessage(notice.getBody());
		builder.setCancelable(true);
	
		if (notice.getFormat() == 2) {
			builder.setPositiveButton(NoticeLanguage.getString("show_contents"), 
					new LinkAndTerminateButtonClickListener(notice));
		}
	
		builder.setNegativeButton(NoticeLanguage.getString("terminate"), 
			new TerminateButtonListener());

		if (NotificationUtil.isWhiteListMaintenance(notice)) {
			builder.setNeutralButton("WhiteListUser", 
				new NormalCloseButtonClickListener(notice));
		}

		builder.setOnCancelListener(new TerminateCancelListener(notice));
	
		return builder.create();
	}

	/**
	 * Buttons by format: 2 gives link and close; 3 gives later and do-not-show; 4 gives link,
	 * later and do-not-show; any other value gives a single OK. Every choice, and a cancel,
	 * removes the notice and moves on.
	 */
	private Dialog makeNomalNotice(final NotificationData notice) {
		DialogBuilder builder = selectDialogBuilder();

		builder.setTitle(notice.getTitle());
		builder.setMessage(notice.getBody());
		builder.setCancelable(true);

		if (notice.getFormat() == 2) {
			builder.setPositiveButton(NoticeLanguage.getString("go_link"), 
				new NormalLinkButtonClickListener(notice));
			builder.setNegativeButton(NoticeLanguage.getString("close"), 
				new NormalCloseButtonClickListener(notice));
		} else if (notice.getFormat() == 3) {
			builder.setPositiveButton(NoticeLanguage.getString("later"), 
				new NormalCloseButtonClickListener(notice));
			builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), 
				new DontShowAgainButtonListener(notice));
		} else if (notice.getFormat() == 4) {
			builder.setPositiveButton(NoticeLanguage.getString("go_link"), 
				new NormalLinkButtonClickListener(notice));
			builder.setNeutralButton(NoticeLanguage.getString("later"), 
					new NormalCloseButtonClickListener(notice));
			builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), 
				new DontShowAgainButtonListener(notice));
		} else {
			builder.setPositiveButton(NoticeLanguage.getString("ok"), 
				new NormalCloseButtonClickListener(notice));
		}

		builder.setOnCancelListener(new NormalCancelListener(notice));
		
		return builder.create();
	}

    /**
     * A forceupdate dialog can't be cancelled, has only the update button and no cancel listener,
     * so it stays until tapped. Other updates can be cancelled and offer close, or later and
     * do-not-show for format 2.
     */
    private Dialog makeUpdateNotice(final NotificationData notice) {
    	DialogBuilder builder = selectDialogBuilder();

		builder.setTitle(notice.getTitle());
		builder.setMessage(notice.getBody());

		if (notice.getType() == NotificationType.forceupdate) {
	    	builder.setCancelable(false);
			builder.setPositiveButton(NoticeLanguage.getString("update"), 
				new ForceUpdateLinkButtonListener(notice));
		} else {
			builder.setCancelable(true);
			builder.setPositiveButton(NoticeLanguage.getString("update"), 
				new UpdateLinkButtonClickListener(notice));
			if (notice.getFormat() == 2) {
				builder.setNeutralButton(NoticeLanguage.getString("later"), 
						new NormalCloseButtonClickListener(notice));
				builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), 
						new DontShowAgainButtonListener(notice));
			} else {
				builder.setNegativeButton(NoticeLanguage.getString("close"), 
					new NormalCloseButtonClickListener(notice));
			}

			builder.setOnCancelListener(new NormalCancelListener(notice));
		}

		return builder.create();
    }

    /**
     * Every dialog goes through SystemDialogBuilder on the host activity.
     */
    private DialogBuilder selectDialogBuilder() {
		return new SystemDialogBuilder(activity);
	}

    /**
     * The read mark is sent only when a listener exists to show the banner. The notice is removed
     * either way, so without a listener it is dropped unread.
     */
    private void showBannerNotice(final NotificationData notice) {
    	LineNoticeListener listener = LineNoticeConfig.getListener();
    	if (listener != null) {
    		listener.onShowBanner(notice);
    		//  bannerは見たと解釈して既読を付ける
    		NotificationUtil.notifytReadNotification(notice.getId(), notice.isRepeat());
    	}
        NotificationDataManager.getLastNoticeList().remove(notice);

        // Called recursively; this is allowed because the synchronized lock is reentrant.
        showNoticesByOrder();
    }

    /**
     * Scans in list order and takes the first notice whose open and close dates pass
     * NotificationUtil.isValidDate. Failing entries are skipped but not removed. For example, with
     * [A failing, B passing], B is shown and A stays in the list. When no entry passes, or the
     * list is null or empty, the activity finishes.
     */
    synchronized private void showNoticesByOrder() {
        List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();
        if (noticeList != null && !noticeList.isEmpty()) {
        	NotificationData notice = null;
        	for (NotificationData data: noticeList) {
	        	if (NotificationUtil.isValidDate(data.getOpen(), data.getClose(), 2)) {
	        		notice = data;
	        		break;
	        	}
        	}

        	if (notice == null) {
        		finishWithEvent();
        		return;
        	}
        	log.debug("show notice id:" + notice.getId() + " type:" + notice.getType() + " title:" + notice.getTitle());

            currentNotification = notice;
        	NotificationType noticeType = notice.getType();
        	switch (noticeType) {
        	case page:
        		showPageNotice(notice);
        		break;
        	case banner:
        		showBannerNotice(notice);
        		break;
        	// Covers system, update, forceupdate, maintenance and any other popup type.
        	default:
	        	showPopupNotice(notice);
	        	break;
        	}
        } else {
        	finishWithEvent();
        }
    }
    
    private void showPageNotice(final NotificationData notice) {
        // Clears the old page's children before a new page view replaces it.
        if (eventPage != null) {
        	eventPage.removeAllViews();
        }

        eventPage = new EventPageView(activity);
        // The page's own close button follows the same read, remove and next path as the back key.
        eventPage.setEventListener(new EventPageBaseView.EventPageListener() {
        	@Override
        	public void onClickClose() {
        		closeEventWebView();
        	}
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Replaces the whole content view with the page, filling the parent.
        activity.setContentView(eventPage, params);
        eventPage.showView(notice.getContentUrl());
    }
    
    private void showPopupNotice(final NotificationData notice) {
    	Dialog dialog = null;
    	NotificationType noticeType = notice.getType();
    	// forceupdate and maintenance first ask for a server sync, which runs only on a resume
    	// after a pause, before their dialog is built.
    	switch (noticeType) {
    	case system:
    		dialog = makeNomalNotice(notice);
    		break;
    	case update:
    		dialog = makeUpdateNotice(notice);
    		break;
    	case forceupdate:
    		updateNotifications();
    		dialog = makeUpdateNotice(notice);
    		break;
        case maintenance:
            updateNotifications();
			dialog = makeMaintenanceNotice(notice);
			break;
		default:
	    	// No dialog is built for this type, so mCurrentDialog becomes null below.
	    	log.debug("showPopupNotice unknown type " + noticeType.name());
    	}

    	if (dialog != null) {
    		// Touches outside the dialog are ignored. On cancelable dialogs the back key still
    		// cancels and runs the cancel listener.
    		dialog.setCanceledOnTouchOutside(false);
    	}

    	// Stored even when null, so onPause never dismisses a stale dialog.
    	mCurrentDialog = dialog;
    	if (mCurrentDialog != null) {
    		mCurrentDialog.show();
    	}
    }
    
    private void updateNotifications() {
        log.debug("updateNotifications mIsShowingResumed " + mIsShowingResumed);
        //  onResumeから呼ばれていたら、最新のお知らせを通知管理サーバから取得する
        if (mIsShowingResumed) {
            NotificationManager.syncNoticeWithServer();
        }
    }
	
    /**
     * Marks the manager running and registers the host activity, which the link listeners later
     * fetch via getNotificationInstance. A configured orientation is applied unless it is
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public void onCreate(Bundle savedInstanceState) {
        log.debug("NoticeNotificationActivity onCreate");
        NotificationManager.setRunning(true);
        NotificationManager.setNotificationInstance(activity);

        if (NotificationConfig.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        	activity.setRequestedOrientation(NotificationConfig.getOrientation());
        }
    }

    /**
     * Unregisters the host and drops the view, dialog and notice references held by this object.
     */
    public void onDestroy() {
        log.debug("NoticeNotificationActivity onDestroy");
        NotificationManager.setNotificationInstance(null);
        if (eventPage != null) {
            eventPage.removeAllViews();
        }
        eventPage = null;
        mCurrentDialog = null;
        currentNotification = null;
    }

    /**
     * Back is consumed (true) and handled like a page close; any other key returns false so the
     * host can handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		closeEventWebView();
    		break;
    	default:
    		result = false;
    		break;
    	}

    	return result;
    }
	
    /**
     * Clearing running here makes the next onResume set mIsShowingResumed. Dismissing does not
     * call the cancel listener, so the shown notice stays queued and is shown again on resume.
     */
    public void onPause() {
        log.debug("NoticeNotificationActivity onPause");
        NotificationManager.setRunning(false);
        mIsShowingResumed = false;

        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * On the first resume onCreate has already set running, so mIsShowingResumed stays false and
     * no sync runs. It turns true only after a pause.
     */
    public void onResume() {
        log.debug("NoticeNotificationActivity onResume");
        if (!NotificationManager.isRunning()) {
            NotificationManager.setRunning(true);
            mIsShowingResumed = true;
        }

        List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();
        if (noticeList != null && !noticeList.isEmpty()) {
        	log.debug("onResume noticeList cnt:" + noticeList.size());
        	showNoticesByOrder();
        } else {
        	finishWithEvent();
        }
    }
    
    /**
     * Marks the notice read with the repeat flag forced to false, whatever the notice's own flag.
     */
    private class DontShowAgainButtonListener implements DialogInterface.OnClickListener {
    	private NotificationData mNotice;
    	public DontShowAgainButtonListener(NotificationData notice) {
    		mNotice = notice;
    	}
    	 
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
        	//  ※ ユーザが操作した場合のアクションを取った時点のみ「既読」とみなす
            NotificationUtil.notifytReadNotification(mNotice.getId(), false);
            NotificationDataManager.getLastNoticeList().remove(mNotice);

            showNoticesByOrder();
        }
    }

    /**
     * Opens the store with the market link. If that fails, it opens the browser with the link URL,
     * or with the market URL when the link is empty. Then it sends the task to the back, leaving
     * the notice queued so it appears again on return.
     */
    private class ForceUpdateLinkButtonListener implements DialogInterface.OnClickListener {
    	private NotificationData mNotice;

    	public ForceUpdateLinkButtonListener(NotificationData notice) {
    		mNotice = notice;
    	}

    	@Override
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
        	
        	String linkUrl = mNotice.getLinkUrl();
        	String marketUrl = mNotice.getMarketAppLink();
        	log.debug("ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + marketUrl);

        	if(!LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(), marketUrl)) {
            	if (StringUtils.isEmpty(linkUrl)) {
            		linkUrl = marketUrl;
            	}
            	LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), linkUrl);
            }
        	forceFinishApplication();
        }
    }

    /**
     * super runs first, marking read, removing and showing the next notice, before the store or
     * browser is opened.
     */
    private class UpdateLinkButtonClickListener extends NormalCloseButtonClickListener {
    	public UpdateLinkButtonClickListener(NotificationData notice) {
    		super(notice);
    	}

    	@Override
        public void onClick(DialogInterface dialog, int which) {
        	super.onClick(dialog, which);

        	String linkUrl = mNotice.getLinkUrl();
        	String marketUrl = mNotice.getMarketAppLink();
        	log.debug("UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + marketUrl);

        	// Unlike the force-update path, there is no fallback to the market URL when the link
        	// URL is empty.
        	if(!LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(), marketUrl)) {
            	LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), linkUrl);
            }
        }
    }

    /**
     * Terminates without a read mark or removal.
     */
    private class TerminateButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
			forceFinishApplication();
        }
    }

    /**
     * Opens the link in the browser, then terminates; the notice is not removed.
     */
    private class LinkAndTerminateButtonClickListener implements DialogInterface.OnClickListener {
    	private NotificationData mNotice;

    	public LinkAndTerminateButtonClickListener(NotificationData notice) {
            mNotice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
        	LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), mNotice.getLinkUrl());
            forceFinishApplication();
        }
     }

    /**
     * After the normal close, a non-empty URL is tried in order: as a web link, then as a LanLink,
     * and otherwise it is handed to the app. An empty URL only closes.
     */
    private class NormalLinkButtonClickListener extends NormalCloseButtonClickListener {
    	public NormalLinkButtonClickListener(NotificationData notice) {
            super(notice);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	super.onClick(dialog, which);

        	String url = mNotice.getLinkUrl();
        	log.debug("NormalLinkButton url -> " + url);

        	if(!StringUtils.isEmpty(url)) {
        		if (!LanLinkUtil.checkAndExecuteWebLink(NotificationManager.getNotificationInstance(),url)){
	            	if (!LanLinkUtil.checkAndExecuteLanLink(NotificationManager.getNotificationInstance(), url)) {
	            		LanLinkUtil.sendLinkToApp(url);
	            	}
            	}
            }
        }
     }

    private class NormalCloseButtonClickListener implements DialogInterface.OnClickListener {
        /**
         * Protected so the link and update subclasses can read the notice after super.onClick.
         */
        protected NotificationData mNotice;

        public NormalCloseButtonClickListener(NotificationData notice) {
            mNotice = notice;
        }
         
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
        	//  ※ ユーザが操作した場合のアクションを取った時点のみ「既読」とみなす
            NotificationUtil.notifytReadNotification(mNotice.getId(), mNotice.isRepeat());
            NotificationDataManager.getLastNoticeList().remove(mNotice);

            showNoticesByOrder();
        }
    }

    /**
     * A cancel, by back key, on a cancelable dialog counts the same as pressing close.
     */
    private class NormalCancelListener implements DialogInterface.OnCancelListener {
        private NotificationData mNotice;
        public NormalCancelListener(NotificationData notice) {
            mNotice = notice;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        	//  ※ ユーザが操作した場合のアクションを取った時点のみ「既読」とみなす
            NotificationUtil.notifytReadNotification(mNotice.getId(), mNotice.isRepeat());
            NotificationDataManager.getLastNoticeList().remove(mNotice);

            showNoticesByOrder();
        }
    }
    
    /**
     * The notice argument is ignored; a cancel only terminates.
     */
    private class TerminateCancelListener implements DialogInterface.OnCancelListener {
        public TerminateCancelListener(NotificationData notice) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        	//  ※ キャンセルボタン押下で強制終了なので既読処理は行わない
        	forceFinishApplication();
        }
    }
}
