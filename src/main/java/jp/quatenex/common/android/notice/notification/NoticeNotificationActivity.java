/*
 * Thin Activity shell that creates its NoticeNotificationActivityImpl in onCreate and forwards its
 * create, resume, pause, destroy and key-down calls to it.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The notice screen (declared in the manifest): hands its lifecycle and keys to
 * NoticeNotificationActivityImpl.
 */
public class NoticeNotificationActivity extends Activity {

    private NoticeNotificationActivityImpl impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl = new NoticeNotificationActivityImpl(this);
        impl.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        impl.onResume();
    }

    @Override
    protected void onPause() {
        // The impl pauses before the platform's onPause and is torn down before onDestroy, the
        // reverse of the start order.
        impl.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        impl.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the impl handles is consumed; otherwise the default Activity handling runs.
        return impl.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
