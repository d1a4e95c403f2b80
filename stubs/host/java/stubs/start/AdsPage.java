/*
 * The start's stand-in for the page shown in the LINE ads SDK's screen (Offerwall): the ads server's
 * page can't be had, so a line makes its JavaScript calls. A line:
 *   stubs.start.AdsPage offerwall <method> [a,b,c]   (or crossPromotion)
 * calls <method> of the screen's JavaScript interface with the strings a, b, c, opening that screen
 * first if the SDK didn't open it. Then it prints what the SDK answered the page ("[page] javascript:...")
 * and whether the screen closed.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.linecorp.ads.sdk.android.Offerwall;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public final class AdsPage {

    private static ActivityController<Offerwall> screen;

    private AdsPage() {
    }

    public static Object offerwall(final String method, final String[] args) throws Exception {
        return call(false, method, args);
    }

    public static Object crossPromotion(final String method, final String[] args) throws Exception {
        return call(true, method, args);
    }

    private static Object call(final boolean crossPromotion, final String method, final String[] args) throws Exception {
        final Offerwall shown = Screens.top() instanceof Offerwall ? (Offerwall) Screens.top() : null;
        if (shown != null && shown.getIntent().hasExtra(Offerwall.EXTRA_CROSS_PROMOTION) == crossPromotion) {
            screen = null; // the screen that the SDK opened
        } else if (screen == null || screen.get().isFinishing()
                || screen.get().getIntent().hasExtra(Offerwall.EXTRA_CROSS_PROMOTION) != crossPromotion) {
            final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Offerwall.class);
            if (crossPromotion) {
                intent.putExtra(Offerwall.EXTRA_CROSS_PROMOTION, "page");
            }
            screen = Robolectric.buildActivity(Offerwall.class, intent).setup();
        }
        final Offerwall offerwall = screen == null ? shown : screen.get();
        final WebView webView = (WebView) ((ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0);
        final ShadowWebView page = shadowOf(webView);
        final String before = page.getLastLoadedUrl();
        final Object handler = page.getJavascriptInterface(Offerwall.JS_NAME);
        final Method m = find(handler.getClass(), method, args.length);
        final Object result = m.invoke(handler, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
        if (page.getLastLoadedUrl() != null && !page.getLastLoadedUrl().equals(before)) {
            System.out.println("[page] " + page.getLastLoadedUrl());
        }
        if (offerwall.isFinishing()) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            System.out.println("[page] screen closed");
        }
        return result;
    }

    private static Method find(final Class<?> cls, final String method, final int count) throws NoSuchMethodException {
        for (final Method m : cls.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == count) {
                return m;
            }
        }
        throw new NoSuchMethodException(cls.getSimpleName() + "." + method + " with " + count + " argument(s)");
    }
}
