package jp.quatenex.common.android.notice.model;

/** The data of an answered request, or the error of a failed one. */
public class NoticeCallbackResult<T> {

    private final T data;
    private final NoticeException error;

    public NoticeCallbackResult(T data, NoticeException error) {
        this.data = data;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public NoticeException getError() {
        return error;
    }
}
