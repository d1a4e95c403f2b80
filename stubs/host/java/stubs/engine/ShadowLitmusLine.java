/*
 * Stand-in for Litmus's native library (libmisusl) behind com.linecorp.mobilesec.litmus.LitmusLine,
 * which can't be had here: a Robolectric shadow (listed in robolectric.properties) that answers as
 * the library does on a clean device. Init and the pattern update succeed (2), no adb, emulator or
 * screen-capture tool is found, and the check (Lmc) reports its passing result to the start handler
 * with the Bundle key LitmusLine.LITMUS_KEY, never to the detection handler.
 */
package stubs.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.linecorp.mobilesec.litmus.LitmusLine;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.linecorp.mobilesec.litmus.LitmusLine")
public class ShadowLitmusLine {

    /** LitmusInit's and LitmusUpdate's answer when the library and its patterns are ready. */
    private static final int READY = 2;
    private static final int VERSION = 1;

    @Implementation
    protected int getPver() {
        return VERSION;
    }

    @Implementation
    protected int getVersion() {
        return VERSION;
    }

    @Implementation
    protected void setGameVersion(String gameVer) {
    }

    @Implementation
    protected void setGameUDID(String gameId) {
    }

    @Implementation
    protected void setGameUserID(Context ctx, String userid) {
    }

    @Implementation
    protected int CheckMobizen(Context mCtx) {
        return 0;
    }

    @Implementation
    protected int LitmusInit(Context mCtx) {
        return READY;
    }

    @Implementation
    protected int LitmusTestInit(Context mCtx) {
        return READY;
    }

    @Implementation
    protected void LitmusFree() {
    }

    @Implementation
    protected int LitmusUpdate(Context mCtx) {
        return READY;
    }

    @Implementation
    protected boolean CheckAdb() {
        return false;
    }

    @Implementation
    protected boolean CheckAvd(Context mCtx) {
        return false;
    }

    /** The check (LitmusLine.Lmc): nothing found, so the start handler gets the result "0" (no findings). */
    @Implementation
    protected void eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(Context ctx,
            Activity activity, Handler startHandler, Handler endHandler, int opt, int srvType, String alert) {
        final Message result = startHandler.obtainMessage();
        final Bundle data = new Bundle();
        data.putByteArray(LitmusLine.LITMUS_KEY, "0".getBytes(StandardCharsets.UTF_8));
        result.setData(data);
        startHandler.sendMessage(result);
    }
}
