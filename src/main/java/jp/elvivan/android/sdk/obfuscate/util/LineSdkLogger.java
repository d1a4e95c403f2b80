/*
 * Builds Android debug and warning log lines for an SDK. Each message is converted to text, with
 * null becoming an empty string and an HttpURLConnection optionally becoming its request or
 * response headers, and the pieces are concatenated with no separator. The public d and w
 * overloads forward to the private innerDebugLog and innerWarnLog pairs, which call buildMessages
 * and pass the result to Log.d or Log.w, along with any Throwable. The header variants go through
 * buildMessagesForUrlConnection instead and get no version prefix.
 */
package jp.elvivan.android.sdk.obfuscate.util;

import android.util.Log;

import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.obfuscate.api.network.HttpUrlConnectionHelper;

public final class LineSdkLogger {

    /**
     * Returns null for an empty argument list; otherwise prefixes "[<sdk version>]" and appends
     * each converted message, so d(tag, "a", 1) logs "[ver]a1".
     */
    private static final String buildMessages(Object ... messages) {
        if(messages == null || messages.length <= 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        // builder.append("[") is evaluated before the version lookup, so if the lookup throws, the
        // bracket is already in the builder and the messages follow it directly; the exception is
        // swallowed so logging still happens.
        try {
            builder.append("[").append(
                    LineSdkContextManager.getSdkContext().getSdkVersion()).append("]");
        } catch (Exception e) {
        }

        for (Object msg : messages) {
            // Type 0 hits the default branch, so an HttpURLConnection passed here is logged
            // through its toString(), not its headers.
            builder.append( convert(msg, 0) );
        }

        return builder.toString();
    }
    
    /**
     * Maps isRequest to convert type 1 (request headers) or 2 (response headers); any Throwable
     * while reading headers yields null instead of propagating.
     */
    private static final String buildMessagesForUrlConnection(boolean isRequest, Object ...objects) {
        if(objects == null || objects.length <= 0) {
            return null;
        }
        
        try {
            StringBuilder builder = new StringBuilder();
            for(Object object : objects) {
                builder.append(
                        convert(object, (isRequest)? 1: 2)
                );
            }
            return builder.toString();
        } catch (Throwable e) {
            return null;
        }
    }
    
    // convertType 1: request headers, 2: response headers, otherwise plain toString()
    private static final String convert(Object object, int convertType) {
        String ret;
        // Only HttpURLConnection gets special handling; every other object, including null, goes
        // through the else branch.
        if(object instanceof HttpURLConnection) {
            HttpURLConnection con = (HttpURLConnection) object;
            switch (convertType) {
            case 1:
                ret = HttpUrlConnectionHelper.getRequestHeaders(con);
                break;
            case 2:
                ret = HttpUrlConnectionHelper.getResponseHeaders(con);
                break;
            default:
                ret = con.toString();
                break;
            }
        } else {
            ret = (object != null)? object.toString() : "";
        }
        return ret;
    }

    public static final void d(final String tag, final Object message) {
        innerDebugLog(tag, message);
    }

    public static final void d(final String tag, final Object message1, final Object message2) {
        innerDebugLog(tag, message1, message2);
    }

    public static final void d(final String tag, final Object message1, final Object message2,
            final Object message3, final Object message4) {
        innerDebugLog(tag, message1, message2, message3, message4);
    }

    /**
     * Overload resolution picks innerDebugLog(String, Throwable, Object...) as the more specific
     * match, so tr reaches Log.d as the exception argument rather than being joined into the text.
     */
    public static final void d(final String tag, final Throwable tr, final Object message) {
        innerDebugLog(tag, tr, message);
    }

    public static final void d(final String tag, final Throwable tr, final Object message1, final Object message2) {
        innerDebugLog(tag, tr, message1, message2);
    }

    /**
     * Forwards the arguments to the varargs innerDebugLog, so the logged text is their
     * concatenation in the order passed there.
     */
    public static void d(final String tag,
            Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, Object o7, Object o8, Object o9, Object o10,
            Object o11, Object o12, Object o13, Object o14, Object o15, Object o16, Object o17, Object o18, Object o19,
            Object o20) {
        innerDebugLog(tag, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o12, o13, o14, o15, o16, o16, o17, o18,
                o19, o20);
    }
    
    public static void d(final String tag,
            Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, Object o7, Object o8, Object o9, Object o10,
            Object o11, Object o12, Object o13, Object o14, Object o15, Object o16, Object o17, Object o18, Object o19,
            Object o20, Object o21, Object o22, Object o23, Object o24, Object o25, Object o26, Object o27, Object o28) {
        innerDebugLog(tag, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o12, o13, o14, o15, o16, o16, o17, o18,
                o19, o20, o20, o21, o22, o23, o24, o24, o25, o26, o27, o28, o28);
    }
    
    /**
     * Each HttpURLConnection argument is replaced by its request headers; other arguments are
     * logged with toString().
     */
    public static final void debugRequestHeaders(final String tag,
            final Object message1, final Object message2, final Object message3,
            final Object message4, final Object message5, final Object message6) {
        Log.d(tag, buildMessagesForUrlConnection(true, message1, message2, message3, message4, message5, message6));
    }
    
    /**
     * Same as debugRequestHeaders but reads response headers, taking up to eleven pieces.
     */
    public static final void debugResponseHeaders(final String tag,
            final Object message1, final Object message2, final Object message3,
            final Object message4, final Object message5, final Object message6,
            final Object message7, final Object message8, final Object message9,
            final Object message10, final Object message11) {
        Log.d(tag, buildMessagesForUrlConnection(false, message1, message2, message3, message4, message5, message6,
                message7, message8, message9, message10, message11));
    }

    /**
     * Kept separate from the Object... overload so the Throwable is handed to Log.d and not
     * stringified as a message.
     */
    private static final void innerDebugLog(final String tag, final Throwable tr, final Object... messages) {
        Log.d(tag, buildMessages(messages), tr);
    }

    private static final void innerDebugLog(final String tag, final Object... messages) {
        Log.d(tag, buildMessages(messages));
    }

    private static final void innerWarnLog(final String tag, final Throwable tr, final Object... messages) {
        Log.w(tag, buildMessages(messages), tr);
    }

    private static final void innerWarnLog(final String tag, final Object... messages) {
        Log.w(tag, buildMessages(messages));
    }

    public static final void w(final String tag, final Object message) {
        innerWarnLog(tag, message);
    }

    public static final void w(final String tag, final Object message1, final Object message2,
            final Object message3, final Object message4, final Object message5) {
        innerWarnLog(tag, message1, message2, message3, message4, message5);
    }

    public static final void w(final String tag, final Throwable tr, final Object message) {
        innerWarnLog(tag, tr, message);
    }

    public static final void w(final String tag, final Throwable tr, final Object message1, final Object message2) {
        innerWarnLog(tag, tr, message1, message2);
    }

    /**
     * Behaves the same as w(tag, message).
     */
    public static final void wMessage(final String tag, final Object message) {
        innerWarnLog(tag, message);
    }
    
}
