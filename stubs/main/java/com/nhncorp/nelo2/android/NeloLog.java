/*
 * Stand-in for the NELO2 log client (a log collection service that can't be had here). Only the
 * members that the project calls. Each log line is posted as JSON to the log path (/nelo/log) of
 * the server that the app's manifest names: meta-data com.nhncorp.nelo2.Host and
 * com.nhncorp.nelo2.Port take the place of the host and port given to init.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class NeloLog {

    private static final String TAG = "NeloLog";
    private static final Map<String, String> customMessages = new LinkedHashMap<String, String>();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "nelo-sender");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile String logUrl;
    private static String projectName;
    private static String projectVersion;

    private NeloLog() {
    }

    public static boolean init(final Context context, final String host, final int port, final String project,
            final String version) {
        String serverHost = host;
        int serverPort = port;
        try {
            final Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.containsKey("com.nhncorp.nelo2.Host")) {
                serverHost = meta.getString("com.nhncorp.nelo2.Host");
                serverPort = meta.getInt("com.nhncorp.nelo2.Port", port);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        projectName = project;
        projectVersion = version;
        logUrl = "http://" + serverHost + ":" + serverPort + "/nelo/log";
        return true;
    }

    /** A field sent with every later log line. */
    public static synchronized void putCustomMessage(final String key, final String value) {
        customMessages.put(key, value);
    }

    /** Stops sending the field with later log lines. */
    public static synchronized void removeCustomMessage(final String key) {
        customMessages.remove(key);
    }

    public static void debug(final String errorCode, final String message) {
        send("DEBUG", errorCode, message, null);
    }

    public static void debug(final String errorCode, final String message, final String location) {
        send("DEBUG", errorCode, message, location);
    }

    public static void info(final String errorCode, final String message) {
        send("INFO", errorCode, message, null);
    }

    public static void info(final String errorCode, final String message, final String location) {
        send("INFO", errorCode, message, location);
    }

    public static void warn(final String errorCode, final String message) {
        send("WARN", errorCode, message, null);
    }

    public static void warn(final String errorCode, final String message, final String location) {
        send("WARN", errorCode, message, location);
    }

    public static void error(final String errorCode, final String message) {
        send("ERROR", errorCode, message, null);
    }

    public static void error(final String errorCode, final String message, final String location) {
        send("ERROR", errorCode, message, location);
    }

    public static void fatal(final String errorCode, final String message) {
        send("FATAL", errorCode, message, null);
    }

    public static void fatal(final String errorCode, final String message, final String location) {
        send("FATAL", errorCode, message, location);
    }

    private static void send(final String level, final String errorCode, final String message, final String location) {
        final String url = logUrl;
        if (url == null) {
            return;
        }
        final Map<String, Object> line = new LinkedHashMap<String, Object>();
        synchronized (NeloLog.class) {
            line.putAll(customMessages);
        }
        line.put("projectName", projectName);
        line.put("projectVersion", projectVersion);
        line.put("logLevel", level);
        line.put("errorCode", errorCode);
        line.put("body", message);
        if (location != null) {
            line.put("location", location);
        }
        final byte[] body = new JSONObject(line).toString().getBytes(StandardCharsets.UTF_8);
        sender.execute(() -> {
            try {
                final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body);
                }
                con.getResponseCode();
                con.disconnect();
            } catch (final Exception e) {
                Log.w(TAG, "log line not sent: " + e);
            }
        });
    }
}
