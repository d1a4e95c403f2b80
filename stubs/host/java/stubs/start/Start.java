/*
 * The start (./run start): the program in its host, Robolectric, with the stand-in servers up. It
 * runs manaApp and the mana Activity through their lifecycle, then takes the engine's calls from
 * standard input, one a line: a class, a method of it and its arguments, separated by blanks
 * ("..." for a string with blanks, null for none, a,b,c for a String[], mana for a Context: the
 * running Activity, which the engine was handed; a value type made by its static create(...) as
 * its arguments a,b,c, a list among them as x:y;x:y). A method that isn't static
 * runs on a new instance made with the no-argument constructor, as the engine makes one, or on the
 * class's getInstance() where it has no such constructor. Each call
 * runs on the main looper, as the engine's calls do; then the looper is idled, and the return value
 * and what the device showed are printed after the engine calls, which print as they come. End of
 * input ends the session.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.nhn.nni.NNIIntent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import jp.co.zenledex.bisque.lib.BQWebView;
import stubs.billing.PlayBillingStandIn;
import stubs.engine.Engine;

import stubs.server.StandInServer;

public final class Start {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
    private static final String[] BUTTON_NAMES = {"positive", "negative", "neutral"};

    private static mana running;
    private static ActivityController<mana> controller;
    private static PlayBillingStandIn store;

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
        private final List<Notification> notifications = new ArrayList<Notification>();

        @Test
        public void run() throws Exception {
            StandInServer.start();
            PlatformPermissions.declare(RuntimeEnvironment.getApplication());
            store = PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
            store.describeListed();
            // LOCALE: the device's language (a language tag, in-ID), its default locale.
            if (System.getenv("LOCALE") != null) {
                Locale.setDefault(Locale.forLanguageTag(System.getenv("LOCALE")));
            }
            // The device's own facts: a battery, charging over USB, and an Android ID of its own making.
            battery(80, 100, BatteryManager.BATTERY_PLUGGED_USB);
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
            // LAUNCH_URI: the link that opened the app, the data of mana's starting intent.
            final Intent launch = new Intent(RuntimeEnvironment.getApplication(), mana.class);
            if (System.getenv("LAUNCH_URI") != null) {
                launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getenv("LAUNCH_URI")));
            }
            final ActivityController<mana> activity = Robolectric.buildActivity(mana.class, launch).setup();
            running = activity.get();
            controller = activity;
            Screens.on(activity);
            showDevice();
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("> " + line);
                try {
                    final Object[] result = call(line);
                    shadowOf(Looper.getMainLooper()).idle();
                    runStartedServices();
                    System.out.println("= " + (result.length == 0 ? "(void)" : show(result[0])));
                } catch (final Throwable e) {
                    System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                showDevice();
            }
            activity.pause().stop().destroy();
        }

        /** What the device showed since the last line: toasts, a dialog, vibration, notifications, started activities. */
        private void showDevice() throws ClassNotFoundException {
            Screens.closeFinished();
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("[device] toast: " + ShadowToast.getTextOfLatestToast());
            }
            final Application app = RuntimeEnvironment.getApplication();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("[device] started: " + (started.getAction() == null && started.getComponent() != null
                        ? started.getComponent().getClassName() : started.getAction()) + " " + started.getDataString());
                Screens.started(started);
            }
            final AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                final TextView message = latest.findViewById(android.R.id.message);
                System.out.println("[device] dialog: " + (message == null ? "" : message.getText()));
                final StringBuilder buttons = new StringBuilder();
                for (int i = 0; i < BUTTONS.length; i++) {
                    final TextView button = latest.getButton(BUTTONS[i]);
                    if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                        buttons.append(" [").append(BUTTON_NAMES[i]).append(": ").append(button.getText()).append("]");
                    }
                }
                if (shadowOf(latest).getTitle().length() > 0 || buttons.length() > 0) {
                    System.out.println("[device]   title: " + shadowOf(latest).getTitle() + buttons);
                }
            }
            final long[] pattern = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
            if (pattern != vibration) {
                vibration = pattern;
                System.out.println("[device] vibrating: " + Arrays.toString(pattern));
            }
            final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (final Notification shown : shadowOf(manager).getAllNotifications()) {
                if (!notifications.contains(shown)) {
                    notifications.add(shown);
                    System.out.println("[device] notification: " + shadowOf(shown).getContentTitle() + ": "
                            + shadowOf(shown).getContentText());
                }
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
                target = instance(cls);
            }
            method.setAccessible(true);
            final Object result = method.invoke(target, args);
            return method.getReturnType() == void.class ? new Object[0] : new Object[] {result};
        }
        throw new NoSuchMethodException(cls.getName() + "." + tokens.get(1) + " with " + (tokens.size() - 2)
                + " argument(s) of these values");
    }

    /** The instance that the program holds (a static getInstance()), else a new one. */
    private static Object instance(final Class<?> cls) throws Exception {
        try {
            final Method getInstance = cls.getDeclaredMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers()) && cls.isAssignableFrom(getInstance.getReturnType())) {
                return getInstance.invoke(null);
            }
        } catch (final NoSuchMethodException none) {
            // made below
        }
        final Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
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
        if (type == List.class) {
            return new ArrayList<String>(Arrays.asList((String[]) value(token, quoted, String[].class)));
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
        // A value type made by its static create(...): a,b,c are create's arguments.
        final String[] parts = token.split(",", -1);
        for (final Method create : type.getDeclaredMethods()) {
            if (create.getName().equals("create") && Modifier.isStatic(create.getModifiers())
                    && create.getParameterCount() == parts.length && type.isAssignableFrom(create.getReturnType())) {
                final Object[] args = arguments(create, parts);
                try {
                    return create.invoke(null, args);
                } catch (final ReflectiveOperationException e) {
                    throw new IllegalArgumentException(token, e);
                }
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    /**
     * A list in a value type's arguments: its elements separated by ';', each made by the element
     * class's constructor from its arguments separated by ':' (9:700 makes a ReqScoreDataWithFactorType(9, 700)).
     */
    private static List<Object> list(final String token, final Class<?> element) {
        final List<Object> list = new ArrayList<Object>();
        next:
        for (final String item : token.isEmpty() ? new String[0] : token.split(";")) {
            final String[] parts = item.split(":", -1);
            for (final Constructor<?> constructor : element.getConstructors()) {
                if (constructor.getParameterCount() != parts.length) {
                    continue;
                }
                try {
                    list.add(constructor.newInstance(arguments(constructor, parts)));
                    continue next;
                } catch (final IllegalArgumentException | ReflectiveOperationException notThisOne) {
                    // another constructor
                }
            }
            throw new IllegalArgumentException(element.getName() + " " + item);
        }
        return list;
    }

    /**
     * The parts as the arguments of a value type's create or of a list element's constructor, a
     * List among them made by list; throws IllegalArgumentException when one doesn't fit.
     */
    private static Object[] arguments(final Executable target, final String[] parts) {
        final Object[] args = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            final Type part = target.getGenericParameterTypes()[i];
            args[i] = part instanceof ParameterizedType && ((ParameterizedType) part).getRawType() == List.class
                    ? list(parts[i], (Class<?>) ((ParameterizedType) part).getActualTypeArguments()[0])
                    : value(parts[i], false, target.getParameterTypes()[i]);
        }
        return args;
    }

    private static String show(final Object value) {
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        // The game modules' results (ranking, presents) print their fields, which their own
        // toString leaves out.
        final Object first = value instanceof List && !((List<?>) value).isEmpty() ? ((List<?>) value).get(0) : value;
        if (first != null && first.getClass().getName().startsWith("com.linecorp.game.")) {
            return new Gson().toJson(value);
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

    /**
     * The store's broadcast on install with the link's referrer. A line: stubs.start.Start
     * installReferrer utm_source=ads
     */
    public static void installReferrer(final String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    /**
     * The answer of an activity that mana started for a result. A line: stubs.start.Start
     * activityResult <requestCode> <resultCode> (-1 OK, 0 canceled)
     */
    public static void activityResult(final int requestCode, final int resultCode) {
        shadowOf(running).callOnActivityResult(requestCode, resultCode, null);
    }

    /**
     * GCM delivers a message to the app, as the system broadcasts it (the payload in the extra
     * "message"). A line: stubs.start.Start gcmMessage "hello there"
     */
    public static void gcmMessage(final String payload) {
        final Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", payload));
    }

    /**
     * The battery's state, as the system broadcasts it (sticky) when it changes. A line:
     * stubs.start.Start battery <level> <scale> <plugged> (0 on battery, 1 AC, 2 USB)
     */
    public static void battery(final int level, final int scale, final int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** The user installs a program on the device. A line: stubs.start.Start install <package> */
    public static void install(final String packageName) {
        final PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    }

    /** The NNI service delivers a message to the app. A line: stubs.start.Start nniMessage "hello there" */
    public static void nniMessage(final String payload) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(NNIIntent.ACTION_FROM_NNI_MESSAGE)
                .putExtra("message", payload));
    }

    /**
     * Time passes on the device: the main looper runs for the milliseconds given, and the Play
     * store answers a purchase screen as its stand-in does (unpaid). A line: stubs.start.Start idle 3000
     */
    public static void idle(final long millis) throws Exception {
        for (final long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            store.endPurchaseFlow(running);
        }
    }

    /**
     * The phase that a developer chooses on the device, read by LGCore when it is created: external
     * storage mounted, with linegame/LGConfig.properties on it for the config key that the engine
     * passes to BQLineHelper.initialize. A line: stubs.start.Start phase LOCAL <configKey>
     */
    public static void phase(final String phase, final String configKey) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File dir = new File(Environment.getExternalStorageDirectory(), "linegame");
        dir.mkdirs();
        Files.write(new File(dir, "LGConfig.properties").toPath(), ("appId=LGOPSEA\nconfig.key=" + configKey
                + "\nphase=" + phase + "\nlog.level=HIGH\nwhitelist=u0001local\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The user leaves the app (home key): mana pauses and stops. A line: stubs.start.Start background */
    public static void background() {
        controller.pause().stop();
    }

    /** The user comes back to the app: mana restarts and resumes. A line: stubs.start.Start foreground */
    public static void foreground() {
        controller.restart().resume();
    }

    /**
     * Waits until the program is quiet: what its background threads post to the main looper has
     * run, and nothing came for half a second (10 s at most). A line: stubs.start.Start quiet
     */
    public static void quiet() throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        for (long calm = System.currentTimeMillis(); System.currentTimeMillis() - calm < 500
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                calm = System.currentTimeMillis();
            }
        }
    }

    /** The system's broadcast of a changed locale. A line: stubs.start.Start localeChanged */
    public static void localeChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    }

    /**
     * The device runs the services that were started (the app's IntentServices), each on its own,
     * as their intents come.
     */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws ClassNotFoundException {
        final Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            final ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
            if (started.getComponent() == null && resolved == null) {
                continue; // no service of the app answers it
            }
            final Class<?> service = Class.forName(started.getComponent() != null
                    ? started.getComponent().getClassName() : resolved.serviceInfo.name);
            Robolectric.buildIntentService((Class<IntentService>) service, started).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The time of every scheduled alarm comes. A line: stubs.start.Start alarms */
    public static void alarms() {
        final AlarmManager manager = (AlarmManager) running.getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager alarms = shadowOf(manager);
        for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
    }

    /** The user opens the latest notification. A line: stubs.start.Start openNotification */
    public static void openNotification() throws Exception {
        final NotificationManager manager = (NotificationManager) running.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> shown = shadowOf(manager).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A location fix from GPS. A line: stubs.start.Start location 35.68 139.76 5 */
    public static void location(final double latitude, final double longitude, final float accuracy) {
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) running.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The user turns a location provider on or off. A line: stubs.start.Start provider gps false */
    public static void provider(final String name, final boolean enabled) {
        shadowOf((LocationManager) running.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(name, enabled);
    }

    /** The movie in mana's layout is ready to play; its file must exist. A line: stubs.start.Start movieReady */
    public static void movieReady() throws FileNotFoundException {
        final ShadowVideoView movie = shadowOf(view(VideoView.class, -1));
        if (movie.getVideoPath() != null && !new File(movie.getVideoPath()).isFile()) {
            throw new FileNotFoundException(movie.getVideoPath());
        }
        movie.getOnPreparedListener().onPrepared(null);
    }

    /** The movie in mana's layout plays to its end. A line: stubs.start.Start movieEnds */
    public static void movieEnds() {
        shadowOf(view(VideoView.class, -1)).getOnCompletionListener().onCompletion(null);
    }

    /**
     * The web view with the tag finishes loading its page, or fails when the page can't be read. A
     * line: stubs.start.Start webPage 7
     */
    public static void webPage(final int tag) {
        final BQWebView view = view(BQWebView.class, tag);
        final WebViewClient client = Shadow.<ShadowWebView>extract(view).getWebViewClient();
        final String url = view.getUrl();
        try {
            new URL(url).openStream().close();
            client.onPageFinished(view, url);
        } catch (final IOException e) {
            final int code = e instanceof FileNotFoundException ? WebViewClient.ERROR_FILE_NOT_FOUND : WebViewClient.ERROR_CONNECT;
            client.onReceivedError(view, code, e.toString(), url);
        }
    }

    /**
     * The user follows a link in the web view with the tag; the view loads it unless the engine
     * takes it. A line: stubs.start.Start webLink 7 myapp://shop
     */
    public static void webLink(final int tag, final String url) {
        final BQWebView view = view(BQWebView.class, tag);
        if (!Shadow.<ShadowWebView>extract(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }

    /**
     * Another program creates a file; the line ends once the engine was told (2 s at most). A line:
     * stubs.start.Start createFile /tmp/watched/new.txt
     */
    public static void createFile(final String path) throws IOException, InterruptedException {
        final int told = Engine.calls().size();
        Files.createFile(Paths.get(path));
        for (int i = 0; i < 100 && Engine.calls().size() == told; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Waits, 5 s at most, until work of the program's own threads reaches the engine or opens a
     * screen, and then until the engine has heard nothing more for 0.3 s. A line:
     * stubs.start.Start await
     */
    public static void await() throws InterruptedException {
        int told = Engine.calls().size();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 250 && Engine.calls().size() == told && app.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int quiet = 0; quiet < 15; quiet = told == Engine.calls().size() ? quiet + 1 : 0) {
            told = Engine.calls().size();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The view of a type in mana's layout, with the tag for a web view. */
    private static <T> T view(final Class<T> type, final int tag) {
        final ViewGroup layout = (ViewGroup) ((ViewGroup) running.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            final Object child = layout.getChildAt(i);
            if (type.isInstance(child) && (!(child instanceof BQWebView) || ((BQWebView) child).tag == tag)) {
                return type.cast(child);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + (tag < 0 ? "" : " with tag " + tag));
    }
}
