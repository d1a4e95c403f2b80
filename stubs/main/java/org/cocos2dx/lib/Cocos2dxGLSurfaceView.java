/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (org.cocos2dx.lib), the engine's GL view, which
 * can't be had here. It renders nothing; the engine stand-in runs on the main looper, so an event
 * queued for the GL thread runs there.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(final Context context) {
        super(context);
    }

    @Override
    public void queueEvent(final Runnable r) {
        glThread.post(r);
    }
}
