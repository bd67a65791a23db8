// Stand-in for Unity's UnityPlayer: UnitySendMessage logs each message and keeps it, in order, for tests.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> sMessages = new ArrayList<>();

    /**
     * Unity would deliver this call to the named GameObject's method; this stub delivers nothing
     * and only logs and records it.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("UnityPlayer", object + "." + method + "(" + text + ")");
        System.out.println("UnitySendMessage " + object + "." + method + "(" + text + ")");
        synchronized (sMessages) {
            sMessages.add(new String[]{object, method, text});
        }
    }

    /** Test hook: a copy of every message sent so far, each as {object, method, text}. */
    public static List<String[]> messages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    /** Test hook: forgets the messages sent so far. */
    public static void clearMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }
}
