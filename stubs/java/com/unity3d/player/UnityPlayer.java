package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (not available here): the game's Java side hands
 * Unity its answers through UnitySendMessage. Each message is printed on one line and kept, in
 * order, in messages.
 */
public class UnityPlayer {

    public static final List<String> messages = new ArrayList<String>();

    /**
     * Unity delivers this to the scene, while this stub only records and prints it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
