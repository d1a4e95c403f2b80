/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the future that an API process completes.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api;

import java.util.concurrent.CountDownLatch;

import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;

public class ApiRequestFutureImpl<RO> implements ApiRequestFuture<RO> {

    private final ApiRequestFutureListener<RO> listener;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Status status = Status.PROCESSING;
    private volatile RO responseObject;
    private volatile Throwable cause;

    public ApiRequestFutureImpl(final ApiRequestFutureListener<RO> listener) {
        this.listener = listener;
    }

    public void onSuccess(final RO response) {
        responseObject = response;
        finish(Status.SUCCESS);
    }

    public void onFailed(final Throwable throwable) {
        cause = throwable;
        finish(Status.FAILED);
    }

    private void finish(final Status outcome) {
        status = outcome;
        done.countDown();
        if (listener != null) {
            listener.requestComplete(this);
        }
    }

    /** Waits until the call is done. */
    public void await() throws InterruptedException {
        done.await();
    }

    @Override
    public boolean isDone() {
        return status != Status.PROCESSING;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public RO getResponseObject() {
        return responseObject;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "ApiRequestFuture{status=" + status + ", response=" + responseObject + ", cause=" + cause + "}";
    }
}
