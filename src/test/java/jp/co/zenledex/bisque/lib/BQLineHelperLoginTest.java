/*
 * Exercises the LINE game SDK's login, logout and social calls as the engine invokes
 * BQLineHelper's static methods, while the user clicks through the screens that open. Setup gives
 * each test a new mana activity, a reset bridge and resource context, and a restarted core before
 * initializing, and then empties the engine's recorded calls. The helpers build the flows. call
 * invokes a bridge method with parameter types inferred from its arguments. screen and engine
 * poll, opening any started activity each round, until the wanted screen is on top or the wanted
 * engine call has arrived. toLoginDialog and lineLogin chain these into the full login.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.lgapi.LGAPIFactory;
import com.linecorp.lgapi.listener.LGAPIManagerListener;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.login.LeadLineLoginViewActivity;
import com.linecorp.lgcore.login.LineConfigure;
import com.linecorp.lgcore.login.WelcomeViewActivity;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Properties;

import jp.elvivan.android.sdk.obfuscate.login.LineAuthManagerImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.Eventually;
import stubs.engine.Engine;
import stubs.server.LineApiRoutes;
import stubs.server.StandInServer;
import stubs.start.PlatformPermissions;
import stubs.start.Screens;
import stubs.start.Start;

/**
 * The LINE game SDK's login and social jobs as the engine calls them through BQLineHelper, in phase
 * LOCAL against the stand-in server, the user pressing the login screens' buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperLoginTest {

    /**
     * Prefix of the engine call that reports a login's result, shared by the login assertions.
     */
    private static final String GAME_START = "BQLineHelper.nativeonGameStart(";

    @Before
    public void initialize() throws Exception {
        StandInServer.start();
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        Start.phase("LOCAL", "key");
        // A new app each test: the SDK's singletons start again with it.
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
        ReflectionHelpers.setStaticField(LGResourceUtil.class, "sAppContext", null);
        LGCore.setRestart(true);
        final ActivityController<mana> activity = Robolectric.buildActivity(mana.class).setup();
        Screens.on(activity);
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        Start.quiet();
        // Empties the recorded engine calls, so engine() finds only calls the test itself causes.
        Engine.take();
    }

    @After
    public void serverUp() {
        // Brings the server back after loginWithTheServerDownFails, so a failing test cannot leave
        // it down for the next one.
        StandInServer.down(false);
    }

    @Test
    public void lineLoginThroughTheScreensStartsTheGame() throws Exception {
        final String start = lineLogin();
        // A LINE login reports 100, 0 and true, followed by a quoted access token that starts with
        // at-.
        assertTrue(start, start.startsWith(GAME_START + "100, 0, true, \"at-"));
        assertTrue(start, start.contains("\"Local Player\", \"u0001local\""));
    }

    @Test
    public void cancelOnTheLoginDialogGivesTheCancelStatus() throws Exception {
        toLoginDialog();
        Screens.click("Cancel");
        // Cancel on the SDK's dialog is reported as a restart with 100 and 10.
        assertTrue(engine("BQLineHelper.nativeonGameRestart(").startsWith("BQLineHelper.nativeonGameRestart(100, 10,"));
    }

    @Test
    public void backKeyOnTheWelcomeScreenEndsTheLoginCanceled() throws Exception {
        call("doLogin");
        screen(WelcomeViewActivity.class);
        Screens.back();
        // Back on the welcome screen is reported as an exit, not a restart, again with 100 and 10.
        assertTrue(engine("BQLineHelper.nativeonGameExit(").startsWith("BQLineHelper.nativeonGameExit(100, 10,"));
    }

    @Test
    public void loginWithoutAWelcomeScreenClassFails() throws Exception {
        // The properties object is reached by reflection and changed in place; the finally block
        // restores the welcome class so later tests find it.
        final Properties properties = ReflectionHelpers.getField(LGCoreUtil.getInstance(), "properties");
        final String welcome = properties.getProperty("welcome.view.class");
        properties.setProperty("welcome.view.class", "");
        try {
            call("doLogin");
            final String restart = engine("BQLineHelper.nativeonGameRestart(");
            assertTrue(restart, restart.startsWith("BQLineHelper.nativeonGameRestart(100, 1,"));
        } finally {
            properties.setProperty("welcome.view.class", welcome);
        }
    }

    /** Without an activity the login SDK can't show its dialog: that is only logged. */
    @Test
    public void aLineLoginThatCannotStartIsOnlyLogged() {
        // A null activity is passed, and the test passes as long as login returns without
        // throwing.
        new LineConfigure(new LineAuthManagerImpl(null)).login(null);
    }

    @Test
    public void loginWithTheServerDownFails() throws Exception {
        toLoginDialog();
        // The server goes down only after the dialog is shown, so the failure comes from the login
        // request itself.
        StandInServer.down(true);
        Screens.click("Log in");
        final String restart = engine("BQLineHelper.nativeonGameRestart(");
        assertTrue(restart, restart.startsWith("BQLineHelper.nativeonGameRestart(100, 1,"));
        // None of the recorded calls may be a game start.
        assertFalse(Engine.calls().toString().contains(GAME_START));
    }

    @Test
    public void guestLoginThenLeadLineLogin() throws Exception {
        call("doLoginWithoutView", false);
        final String guest = engine(GAME_START);
        assertTrue(guest, guest.startsWith(GAME_START + "100, 0, false,"));
        assertTrue(guest, guest.contains("\"Guest User\""));
        // Clears the guest start, so the next engine(GAME_START) lookup finds the start from the
        // lead login.
        Engine.take();

        call("leadLineLogin");
        screen(LeadLineLoginViewActivity.class);
        Screens.click("line.game.lead.line.connect.button");
        screen(mana.class);
        Screens.click("Log in");
        // Linking the guest to LINE reports 101 instead of 100, with true as the third argument.
        assertTrue(engine(GAME_START).startsWith(GAME_START + "101, 0, true,"));
    }

    @Test
    public void logoutClearsTheStoredLogin() throws Exception {
        lineLogin();
        call("doLogout", true);
        // Logout with true reports 102, 0 and two empty JSON objects, and afterwards no login data
        // is stored.
        assertEquals("BQLineHelper.nativeonGameRestart(102, 0, \"{}\", \"{}\")", engine("BQLineHelper.nativeonGameRestart("));
        assertNull(LGCore.loadLoginData());
    }

    @Test
    public void verifyAggregateAndUserDefaultInfoGoThroughTheMerge() throws Exception {
        lineLogin();
        call("doVerify");
        // A verify that got no token would pass an empty quoted string, which this rules out.
        assertFalse(engine("BQLineHelper.nativedoneVerify(").contains("(\"\")"));
        call("getAggregateInfoVerify");
        // Only the arrival of the aggregate result is awaited; its content is not checked.
        engine("BQLineHelper.nativegotAggregateInfoVerify(");
        call("getUserDefaultInfo");
        final String info = engine("BQLineHelper.nativegotUserDefaultInfo(");
        assertTrue(info, info.contains("displayName=Friend Two, mid=u0002local"));
    }

    @Test
    public void socialGraphThroughTheLoginSdk() throws Exception {
        lineLogin();
        // Access tokens are expired first, so each social call that follows runs with an expired
        // token.
        LineApiRoutes.expireAccessTokens();
        call("getMyFriends", 1, 10);
        assertTrue(engine("BQLineHelper.nativegotMyFriends(").contains("\"total\":3"));
        call("getMyGameFriends", 1, 10);
        // u0003local must not appear in the game-friend list.
        assertFalse(engine("BQLineHelper.nativegotGameFriendList(").contains("u0003local"));
        call("getProfiles", "{\"mids\":[\"u0004local\"]}");
        assertTrue(engine("BQLineHelper.nativegotProfiles(").contains("\"displayName\":\"Friend Four\""));
        call("sendMessage", "{\"toUserIds\":[\"u0002local\"],\"templateId\":\"t1\",\"textMessage\":{\"a\":\"hi\"},"
                + "\"subTextMessage\":{},\"altTextMessage\":{},\"linkTextMessage\":{}}");
        assertTrue(engine("BQLineHelper.nativesentMessage(").startsWith("BQLineHelper.nativesentMessage(0,"));
        final JSONObject event = LineApiRoutes.events().get(LineApiRoutes.events().size() - 1);
        // Reads the last event the LINE API route recorded and compares its toChannel with the
        // expected channel number.
        assertEquals(1400000001, event.getInt("toChannel"));
    }

    @Test
    public void lanLanguageCodeGoesWithTheNextNoticeRequest() throws Exception {
        // The code is set before the login, so the notice request made while the welcome screen
        // opens should carry it.
        call("setLanLanguageCode", "ja");
        // StandInServer.start() is used here to read the request list; only requests after this
        // count are examined.
        final int before = StandInServer.start().received().size();
        call("doLogin");
        screen(WelcomeViewActivity.class);
        boolean asked = false;
        for (final StandInServer.Request request : StandInServer.start().received().subList(before,
                StandInServer.start().received().size())) {
            // Any new request to the notifications path with language=ja is enough.
            asked |= request.path.equals("/notice/notifications") && "ja".equals(request.query.get("language"));
        }
        assertTrue(asked);
    }

    @Test
    public void lgapiCommandReachesTheRunningCore() throws Exception {
        final LGAPIManagerListener app = new LGAPIManagerListener() {
            @Override
            public void sendMessageToApp(String command, String callbackKey, String responseJson) {
                throw new AssertionError(responseJson);
            }

            @Override
            public void sendInterruptMessageToApp(String interruptType, String interruptMsg) {
            }
        };
        ReflectionHelpers.setStaticField(Class.forName("com.linecorp.lgapi.LGAPIFactoryImpl"), "isRestart", true);
        // Sends command 14 with callback key key-1. The listener fails the test if any response
        // reaches the app, and the test passes once the welcome screen opens.
        LGAPIFactory.createInstance(BQJNIHelper.getActivity(), "LGOPSEA", app)
                .sendMessageToNative(BQJNIHelper.getActivity(), "14", "key-1", "{}");
        screen(WelcomeViewActivity.class);
    }

    /** Logs in with LINE; gives the game's start. */
    private static String lineLogin() throws Exception {
        toLoginDialog();
        Screens.click("Log in");
        final String start = engine(GAME_START);
        // Empties the recorded calls, so the caller's next engine() lookup sees only later calls.
        Engine.take();
        return start;
    }

    /** The user goes through the welcome and terms screens to the login SDK's dialog. */
    private static void toLoginDialog() throws Exception {
        call("doLogin");
        screen(WelcomeViewActivity.class);
        Screens.click("line.game.welcome.line.connect.button");
        Screens.openStarted();
        Screens.click("Agree");
        screen(mana.class);
    }

    /** Calls BQLineHelper's static method as the engine does, on the main looper. */
    @SuppressWarnings("unchecked")
    private static void call(final String method, final Object... args) {
        // Each parameter type follows its argument's class: Integer becomes int, Boolean becomes
        // boolean, and anything else becomes String. For call("getMyFriends", 1, 10) the types are
        // int and int.
        final Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : args[i] instanceof Boolean ? boolean.class : String.class;
        }
        final ReflectionHelpers.ClassParameter<?>[] parameters = new ReflectionHelpers.ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            parameters[i] = ReflectionHelpers.ClassParameter.from((Class<Object>) types[i], args[i]);
        }
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, method, parameters);
    }

    /**
     * Polls, opening any started activity each round, until the top screen is of the given type.
     */
    private static void screen(final Class<? extends Activity> type) throws InterruptedException {
        Eventually.until(type.getSimpleName(), () -> {
            open();
            return type.isInstance(Screens.top());
        });
    }

    /** The first call the engine got that starts so, once it came. */
    private static String engine(final String prefix) throws InterruptedException {
        Eventually.until(prefix, () -> {
            open();
            return Engine.calls().stream().anyMatch(c -> c.startsWith(prefix));
        });
        // Returns the first match in recorded order, so an earlier call with the same prefix wins
        // unless it was cleared with Engine.take.
        return Engine.calls().stream().filter(c -> c.startsWith(prefix)).findFirst().get();
    }

    /**
     * Wraps the checked exception in an AssertionError so it can be thrown from inside the polling
     * lambdas.
     */
    private static void open() {
        try {
            Screens.openStarted();
        } catch (final ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
