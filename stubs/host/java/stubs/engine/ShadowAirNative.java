/*
 * Stand-in for the AIR SDK's native library behind com.linecorp.air.sdk.Api (its Native class), which
 * can't be had here: a Robolectric shadow (listed in robolectric.properties). Each call is recorded
 * and printed as the engine's are (Engine.calls()). Initializing gives a value of its own, the key,
 * not the real library's; setting the user id takes it; a callback request is reported back
 * through Api's AirCallbackNji, as the library reports what it detects.
 */
package stubs.engine;

import android.content.Context;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.linecorp.air.sdk.Api$Native")
public class ShadowAirNative {

    @Implementation
    protected static long AirInitializeJni(final Context context, final int key) {
        Engine.record("Api", "AirInitializeJni", context == null ? null : context.getPackageName(), key);
        return key;
    }

    @Implementation
    protected static int AirSetUserIdJni(final String userId) {
        Engine.record("Api", "AirSetUserIdJni", userId);
        return 0;
    }

    @Implementation
    protected static int AirCallbackJni(final int type, final int subtype, final String info) throws Exception {
        Engine.record("Api", "AirCallbackJni", type, subtype, info);
        final Method report = Class.forName("com.linecorp.air.sdk.Api$Native")
                .getMethod("AirCallbackNji", int.class, int.class, String.class);
        report.setAccessible(true);
        report.invoke(null, type, subtype, info);
        return 0;
    }
}
