/*
 * Lets Unity game code drive the AIR SDK through plain int arguments, and forwards every SDK
 * callback back into Unity. InitializeFromUnity uses reflection to find Unity's player class, its
 * current activity and its UnitySendMessage method, and stores them in static fields. It then
 * hands Api.AirInitialize a listener that sends each event to the ArmorApi game object's
 * CallbackProxy method. The listener reruns that lookup before each send, so the stored fields are
 * refreshed on every callback.
 */
package com.linecorp.air.sdk;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityApi {

    private static Class<?> unityClass = null;
    private static Activity unityActivity = null;
    private static Method unitySendMessage = null;

    private static boolean aleadyCalled = false;
    private static final String GameObjectName = "ArmorApi";
    private static final String UnityCallbackMethodName = "CallbackProxy";

    /**
     * Only code 1 selects the debug phase; 0 and any other value fall back to release.
     */
    public static int AirSetPhase(int code) {
        Api.AirPhase phase = Api.AirPhase.AIR_PHASE_RELEASE;
        if(1 == code) {
            phase = Api.AirPhase.AIR_PHASE_DEBUG;
        }

        return Api.AirSetPhase(phase);
    }

    public static int InitializeFromUnity(int key) {
        // The flag is set before Api.AirInitialize runs, so every later call returns 0 whatever
        // the first call returned.
        if (true == aleadyCalled) {
           return 0;
        }

        InitializeUnity();

        aleadyCalled = true;

        Api.OnAirCallbackListener listener = new Api.OnAirCallbackListener() {
            @Override
            public void onAirCallback(Api.AirCallbackType type, int subtype, String info) {
                InitializeUnity();

                if (null != unityClass) {
                    // For example, a rooting event (code 4) with info "su" becomes "4:su", and a
                    // null info becomes "4:null".
                    String infoText = type.code + ":" + info;
                    // public static void UnitySendMessage(String name, String method, String message)
                    try {
                        // UnitySendMessage is static, so the first argument to invoke is ignored
                        // as a receiver.
                        unitySendMessage.invoke(unityClass, GameObjectName, UnityCallbackMethodName, infoText);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // This relies on InitializeUnity at the start of this method having set unityActivity.
        return Api.AirInitialize(unityActivity.getApplicationContext(), listener, key);
    }

    private static void InitializeUnity() {

        try {
            // Each reflection exception is printed and swallowed, so any field not reached keeps
            // its earlier value.
            unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivityField = unityClass.getField("currentActivity");
            currentActivityField.setAccessible(true);
            unityActivity = (Activity)currentActivityField.get(unityClass);
            // Prepare sending message
            unitySendMessage = unityClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            unitySendMessage.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

}
