/*
 * Tests what follows a guest login made through BQLineHelper's static bridge methods: the push
 * registration, LGCore's ranking and present calls, and Litmus's cheating-tool check. Before each
 * test the previous process is torn down, mana is started, the LOCAL phase is set and the bridge
 * is initialized. The engine's recorded calls are then emptied and the guest login is run. The
 * user's mid is parsed from the nativeonGameStart call the engine receives. Calls that need a game
 * token run verify first, which waits for nativedoneVerify.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.Eventually;
import stubs.engine.Engine;
import stubs.server.StandInServer;
import stubs.start.PlatformPermissions;
import stubs.start.Screens;
import stubs.start.Start;

/**
 * After the engine's guest login through BQLineHelper (LOCAL phase, stand-in server): the device
 * registered for push, LGCore's ranking and present calls on the logged-in core, and Litmus's check.
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperLoggedInTest {

    private StandInServer server;
    /**
     * The logged-in user's id, taken from nativeonGameStart; it locates this user's push
     * registration, ranking entry and the present sent to themself.
     */
    private String mid;

    /** A fresh process: mana runs and the engine initializes the SDK and logs in as a guest. */
    @Before
    public void logInAsGuest() throws Exception {
        server = StandInServer.start();
        // The teardown also runs here to clear what an earlier test left. It only disposes when
        // the helper reports it is initialized, so on a clean start it just resets the static.
        endProcess();
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(mana.class).setup();
        Start.phase("LOCAL", "key");
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        // Takes away the calls recorded so far, so started() sees only calls made by this login.
        Engine.take();
        engineCalls("doLoginWithoutView", ClassParameter.from(boolean.class, false));
        Eventually.until("onGameStart", () -> started() != null);
        // The guest start must begin with the arguments 100, 0 and false.
        assertTrue(started(), started().startsWith("BQLineHelper.nativeonGameStart(100, 0, false, "));
        // The mid is the seventh comma-separated argument of the start call, with its quotes
        // removed so it can be matched inside JSON bodies.
        mid = started().split(", ")[6].replace("\"", "");
    }

    /** The process ends: mana's onDestroy disposes the core, and the bridge's statics go. */
    @After
    public void endProcess() {
        // The guard makes the call from logInAsGuest, made before anything is initialized, skip
        // onDestroy.
        if (BQLineHelper.isInitialize()) {
            BQLineHelper.onDestroy();
        }
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
    }

    /**
     * Returns the first recorded game-start call, or null while none has arrived; the poll in
     * logInAsGuest waits for a non-null result.
     */
    private static String started() {
        for (String call : Engine.calls()) {
            if (call.startsWith("BQLineHelper.nativeonGameStart")) {
                return call;
            }
        }
        return null;
    }

    /**
     * Reaches the bridge's static methods by reflection, with explicit parameter types, the way
     * the engine calls them.
     */
    private static void engineCalls(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, method, args);
    }

    /**
     * The wait ends at the first nativedoneVerify call with a quoted first argument; the token's
     * value is not checked.
     */
    private void verify() throws Exception {
        engineCalls("doVerify");
        Eventually.until("a game token", () -> Engine.calls().stream().anyMatch(
                c -> c.startsWith("BQLineHelper.nativedoneVerify(\"")));
    }

    @Test
    public void theLoggedInDeviceIsRegisteredWithThePushServer() throws Exception {
        Eventually.until("a push registration", () -> server.received().stream().anyMatch(
                r -> r.path.equals("/push/v1/device") && r.body.contains("\"mid\":\"" + mid + "\"")));
        String body = server.received().stream().filter(r -> r.body.contains("\"mid\":\"" + mid + "\""))
                .findFirst().get().body;
        // The deviceId must start with the device id passed to initialize, 12345, followed by a
        // colon, and the appId must be LGOPSEA.
        assertTrue(body, body.contains("\"deviceId\":\"12345:") && body.contains("\"appId\":\"LGOPSEA\""));
    }

    @Test
    public void aScoreSetIsReadBackAndRanked() throws Exception {
        LGCore core = LGCore.getInstance();
        List<ReqScoreDataWithFactorType> score = Collections.singletonList(new ReqScoreDataWithFactorType(9, 700));
        List<Boolean> done = new ArrayList<Boolean>();
        // Without a game token, setMyScore returns false and still calls the callback once, with
        // false.
        assertFalse("no game token before a verify", core.setMyScore(LGSetScoreModel.create(LGTxid.get(), score), done::add));
        assertEquals(Collections.singletonList(false), done);

        verify();
        assertTrue(core.setMyScore(LGSetScoreModel.create(LGTxid.get(), score), done::add));
        // A lower score of 300 for the same factor 9 must leave the best score at 700, as the
        // read-back below expects.
        core.setMyScore(LGSetScoreModel.create(LGTxid.get(), Collections.singletonList(new ReqScoreDataWithFactorType(9, 300))), done::add);
        assertEquals(700, core.getMyScore(LGGetScoreModel.create(LGTxid.get(), Collections.singletonList(new ReqFactor(9))), null).get(0).getScoreBest(), 0);
        List<ScoreWithId> ranking = core.getRankingScoreList(LGGetSortedScoreModel.create(LGTxid.get(), 9, 1, 100), null);
        assertTrue(ranking.stream().anyMatch(s -> s.getMid().equals(mid) && s.getCurScoreBest() == 700));
        // The ranking must be ordered by best score, highest first; with zero or one entry the
        // loop does not run.
        for (int i = 1; i < ranking.size(); i++) {
            assertTrue(ranking.get(i - 1).getCurScoreBest() >= ranking.get(i).getCurScoreBest());
        }
        assertTrue(core.getPrevRankingScoreList(LGGetSortedScoreModel.create(LGTxid.get(), 9, 1, 100), null).isEmpty());
        assertTrue(core.getRankingMeta(LGTxidModel.getDefault(), null).stream().anyMatch(m -> m.getFactor() == 9));
    }

    @Test
    public void aPresentSentIsPendingUntilAcceptedAndAcceptingTwiceFails() throws Exception {
        LGCore core = LGCore.getInstance();
        verify();
        List<Boolean> done = new ArrayList<Boolean>();
        assertTrue(core.sendPresent(LGSendPresentModel.create(LGTxid.get(), "gem-10", mid), done::add));
        // The present is sent to the user's own mid, so one user present is pending.
        assertEquals(1, core.getPendingCount(LGTxidModel.getDefault(), null).getUser());
        String id = core.getPendingList(LGPendingListModel.create(LGTxid.get(), 1, 10), null).getUser().get(0).getId();
        assertTrue(core.getPresentMeta(LGTxidModel.getDefault(), null).stream().anyMatch(m -> "gem-10".equals(m.getContentId())));

        assertTrue(core.acceptPresent(LGAcceptPresentModel.create(id, LGTxid.get()), done::add));
        assertEquals(0, core.getPendingCount(LGTxidModel.getDefault(), null).getUser());
        // A second accept with the same id must return false.
        assertFalse("the server refuses a present no longer pending", core.acceptPresent(LGAcceptPresentModel.create(id, LGTxid.get()), done::add));
    }

    @Test
    public void anInstalledCheatingToolIsShownAndEndsTheGameOnceConfirmed() throws Exception {
        // Makes the package count as installed, so the check that follows detects the tool.
        Start.install("org.sbtools.gamehack");
        engineCalls("detectRootingAndGameCheating");
        Eventually.until("the Litmus dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("A cheating tool was found on this device. The game ends.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Screens.click("OK");
        // Confirming the dialog must end the game through nativeonGameExit; the whole string, the
        // JSON included, must match exactly.
        Eventually.until("the game's exit", () -> Engine.calls().contains(
                "BQLineHelper.nativeonGameExit(200, 32, \"{\"code\":131184,\"msg\":\"Detected Cheat.\"}\")"));
    }
}
