package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

/**
 * Answer of one request to the notice server, on the main thread.
 */
public interface LineNoticeCallback<T> {

    void onResult(boolean success, NoticeCallbackResult<T> result);
}
