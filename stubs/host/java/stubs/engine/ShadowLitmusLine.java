/*
 * Stand-in for Litmus's native library (libmisusl) behind com.linecorp.mobilesec.litmus.LitmusLine,
 * which can't be had here: a Robolectric shadow (listed in robolectric.properties). Init and the
 * pattern update succeed (2), and no adb, emulator or screen-capture tool is found. The check (Lmc)
 * looks on the device for the cheating tools of its own short list (public cheat and
 * memory-editing tools' package names): with one installed it reports the detection to the
 * detection handler, the package under the Bundle key LitmusLine.LITMUS_KEY; else it reports its
 * passing result to the start handler under that key.
 */
package stubs.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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
    /** The cheating tools that the check knows: GameGuardian, SB Game Hacker, GameCIH, Lucky Patcher. */
    private static final String[] CHEATING_TOOLS = {
        "catch_.me_.if_.you_.can_", "org.sbtools.gamehack", "com.cih.game_cih", "com.chelpus.lackypatch",
    };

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

    /**
     * The check (LitmusLine.Lmc): an installed cheating tool goes to the detection handler, else
     * the start handler gets the result "0" (no findings).
     */
    @Implementation
    protected void eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(Context ctx,
            Activity activity, Handler startHandler, Handler endHandler, int opt, int srvType, String alert) {
        Handler handler = startHandler;
        String found = "0";
        for (final String tool : CHEATING_TOOLS) {
            try {
                ctx.getPackageManager().getPackageInfo(tool, 0);
                handler = endHandler;
                found = tool;
                break;
            } catch (final PackageManager.NameNotFoundException notInstalled) {
                // the next one
            }
        }
        final Message result = handler.obtainMessage();
        final Bundle data = new Bundle();
        data.putByteArray(LitmusLine.LITMUS_KEY, found.getBytes(StandardCharsets.UTF_8));
        result.setData(data);
        handler.sendMessage(result);
    }
}
