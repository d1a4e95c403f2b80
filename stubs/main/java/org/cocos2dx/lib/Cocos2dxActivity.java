/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (org.cocos2dx.lib), the game engine's host Activity,
 * which can't be had here. Called members only: it keeps the running Activity for getContext().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
