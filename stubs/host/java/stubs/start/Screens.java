/*
 * The start's screens: an activity of the app that the program starts opens on top of mana, as on a
 * device ("[device] screen: <class>: <its texts>"), the one below pausing; when it finishes it
 * closes, the one below gets its result and resumes. Lines for the user's hand:
 *   stubs.start.Screens click <view tag or text>   presses a button of the dialog shown, else a view
 *                                                  of the top screen (by tag, else by text)
 *   stubs.start.Screens back                       the back key, on the dialog shown or the top screen
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public final class Screens {

    /** The open screens, the top first; each with the intent that started it. */
    private static final Deque<ActivityController<? extends Activity>> open = new ArrayDeque<>();
    /** The activity under the screens: mana. */
    private static ActivityController<? extends Activity> base;

    private Screens() {
    }

    /** Screens open on top of this running activity (mana), none yet. */
    public static void on(final ActivityController<? extends Activity> running) {
        base = running;
        open.clear();
    }

    /** Opens the activities that the program started since (the start does it as it shows them). */
    public static void openStarted() throws ClassNotFoundException {
        closeFinished();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started(started);
        }
    }

    /** Opens the started activity when it is one of the app's own (declared in its manifest). */
    @SuppressWarnings("unchecked")
    static void started(final Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null
                || RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            return;
        }
        final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final ActivityController<? extends Activity> below = open.peek();
        if (below != null) {
            below.pause();
        } else {
            base.pause();
        }
        try {
            open.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (final RuntimeException e) {
            System.out.println("! " + cls.getSimpleName() + " failed to open: " + e);
            return;
        }
        System.out.println("[device] screen: " + cls.getSimpleName() + ": " + texts(content(open.peek().get())));
    }

    /** Closes the finished screens on top, handing each one's result to the one below. */
    static void closeFinished() {
        while (!open.isEmpty() && open.peek().get().isFinishing()) {
            final ActivityController<? extends Activity> top = open.pop();
            final Activity closed = top.pause().stop().destroy().get();
            System.out.println("[device] screen closed: " + closed.getClass().getSimpleName());
            final Activity below = open.isEmpty() ? base.get() : open.peek().get();
            try {
                shadowOf(below).receiveResult(top.getIntent(), shadowOf(closed).getResultCode(),
                        shadowOf(closed).getResultIntent());
            } catch (final RuntimeException notForResult) {
                // started without asking for a result
            }
            if (open.isEmpty()) {
                base.resume();
            } else {
                open.peek().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user presses a button of the dialog shown, else a view of the top screen. */
    public static void click(final String what) {
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            for (final int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                final Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && what.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        }
        final View root = content(top());
        View view = root.findViewWithTag(what);
        if (view == null) {
            view = withText(root, what);
        }
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException("no " + what + " shown on " + top().getClass().getSimpleName());
        }
        view.performClick();
    }

    /** The back key, on the dialog shown or the top screen. */
    public static void back() {
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return;
        }
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The screen on top, else mana. */
    public static Activity top() {
        return open.isEmpty() ? base.get() : open.peek().get();
    }

    private static View content(final Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static View withText(final View view, final String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the view, buttons in brackets. */
    private static String texts(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : (view instanceof Button ? "[" + text + "] " : text + " ");
        }
        final StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
