// Plain stand-in for the Unity player: only the members this project calls. The host (a test or
// the example) sets currentActivity; every message to Unity is printed and kept in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as "object|method|argument". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
