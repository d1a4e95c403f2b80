/*
 * The start (./run start): the program in its host, Robolectric, with the stand-in servers up. It
 * runs manaApp and the mana Activity through their lifecycle, then takes the engine's calls from
 * standard input, one a line: a class, a method of it and its arguments, separated by blanks
 * ("..." for a string with blanks, null for none, a,b,c for a String[], mana for a Context: the
 * running Activity, which the engine was handed). A method that isn't static
 * runs on a new instance made with the no-argument constructor, as the engine makes one. Each call
 * runs on the main looper, as the engine's calls do; then the looper is idled, and the return value
 * and what the device showed are printed after the engine calls, which print as they come. End of
 * input ends the session.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.widget.TextView;

import com.linecorp.LGOPSEA.mana;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public final class Start {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private static mana running;

    private Start() {
    }

    public static void main(final String[] args) {
        final Result result = new JUnitCore().run(Session.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session, run by Robolectric's runner so that the program runs in its host. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        private int toasts;
        private AlertDialog dialog;
        private long[] vibration;

        @Test
        public void run() throws Exception {
            StandInServer.start();
            PlatformPermissions.declare(RuntimeEnvironment.getApplication());
            final ActivityController<mana> activity = Robolectric.buildActivity(mana.class).setup();
            running = activity.get();
            showDevice();
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("> " + line);
                try {
                    final Object[] result = call(line);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("= " + (result.length == 0 ? "(void)" : show(result[0])));
                } catch (final Throwable e) {
                    System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                showDevice();
            }
            activity.pause().stop().destroy();
        }

        /** What the device showed since the last line: toasts, a dialog, vibration, started activities. */
        private void showDevice() {
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("[device] toast: " + ShadowToast.getTextOfLatestToast());
            }
            final AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                final TextView message = latest.findViewById(android.R.id.message);
                System.out.println("[device] dialog: " + (message == null ? "" : message.getText()));
            }
            final Application app = RuntimeEnvironment.getApplication();
            final long[] pattern = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
            if (pattern != vibration) {
                vibration = pattern;
                System.out.println("[device] vibrating: " + Arrays.toString(pattern));
            }
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("[device] started: " + started.getAction() + " " + started.getDataString());
            }
            if (ShadowProcess.wasKilled(Process.myPid())) {
                ShadowProcess.clearKilledProcesses();
                System.out.println("[device] process ended");
            }
        }
    }

    /**
     * Runs one line's call; gives no element for a void method, else the return value. An empty or
     * unknown call throws.
     */
    static Object[] call(final String line) throws Exception {
        final List<String> tokens = new ArrayList<String>();
        final List<Boolean> quoted = new ArrayList<Boolean>();
        final Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
            quoted.add(m.group(1) != null);
        }
        if (tokens.size() < 2) {
            throw new IllegalArgumentException("a call is: class method [arguments...]");
        }
        final Class<?> cls = Class.forName(tokens.get(0));
        for (final Method method : cls.getDeclaredMethods()) {
            if (!method.getName().equals(tokens.get(1)) || method.getParameterCount() != tokens.size() - 2) {
                continue;
            }
            final Object[] args = new Object[method.getParameterCount()];
            try {
                for (int i = 0; i < args.length; i++) {
                    args[i] = value(tokens.get(i + 2), quoted.get(i + 2), method.getParameterTypes()[i]);
                }
            } catch (final IllegalArgumentException notThisOne) {
                continue;
            }
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                final Constructor<?> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                target = constructor.newInstance();
            }
            method.setAccessible(true);
            final Object result = method.invoke(target, args);
            return method.getReturnType() == void.class ? new Object[0] : new Object[] {result};
        }
        throw new NoSuchMethodException(cls.getName() + "." + tokens.get(1) + " with " + (tokens.size() - 2)
                + " argument(s) of these values");
    }

    private static Object value(final String token, final boolean quoted, final Class<?> type) {
        if (!quoted && token.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (!quoted && token.equals("mana") && type.isInstance(running)) {
            return running;
        }
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return token;
        }
        if (type == String[].class) {
            return token.isEmpty() ? new String[0] : token.split(",", -1);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!token.equals("true") && !token.equals("false")) {
                throw new IllegalArgumentException(token);
            }
            return Boolean.valueOf(token);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(token);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(token);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(token);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(token);
        }
        throw new IllegalArgumentException(type.getName());
    }

    private static String show(final Object value) {
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }

    /**
     * The device's side of the sound-state job: the ringer mode changes and the system broadcasts
     * it. A line: stubs.start.Start ringerMode 0 (silent), 1 (vibrate) or 2 (normal).
     */
    public static void ringerMode(final int mode) {
        final Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    /** The system's broadcast of a changed locale. A line: stubs.start.Start localeChanged */
    public static void localeChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    }
}
