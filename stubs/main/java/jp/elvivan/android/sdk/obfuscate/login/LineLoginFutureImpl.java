/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): a login's future; its listeners are told on the main thread.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.login;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;
import jp.elvivan.android.sdk.model.AccessToken;

public final class LineLoginFutureImpl implements LineLoginFuture {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LineLoginFutureListener> listeners = new ArrayList<LineLoginFutureListener>();
    private Progress progress = Progress.STARTED;
    private AccessToken accessToken;
    private Throwable cause;

    void complete(final Progress outcome, final AccessToken token, final Throwable failure) {
        final List<LineLoginFutureListener> toTell;
        synchronized (this) {
            if (progress != Progress.STARTED) {
                return;
            }
            progress = outcome;
            accessToken = token;
            cause = failure;
            toTell = new ArrayList<LineLoginFutureListener>(listeners);
        }
        for (final LineLoginFutureListener listener : toTell) {
            main.post(() -> listener.loginComplete(this));
        }
    }

    @Override
    public void addFutureListener(final LineLoginFutureListener listener) {
        synchronized (this) {
            if (progress == Progress.STARTED) {
                listeners.add(listener);
                return;
            }
        }
        main.post(() -> listener.loginComplete(this));
    }

    @Override
    public synchronized Progress getProgress() {
        return progress;
    }

    @Override
    public synchronized AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public synchronized Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "LineLoginFuture{progress=" + getProgress() + ", accessToken=" + getAccessToken() + "}";
    }
}
