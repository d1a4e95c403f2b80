/*
 * Stand-in for cocos2d-x's Cocos2dxHelper (org.cocos2dx.lib), which can't be had here. Called
 * members only: terminateProcess ends this process.
 */
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
