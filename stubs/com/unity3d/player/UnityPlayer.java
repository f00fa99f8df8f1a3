/*
 * Stand-in for the Unity engine's player view: no engine runs here. UnitySendMessage writes the
 * game object, method and message to the Android log under the tag "UnitySendMessage", so a run or
 * a test can read what the game script was sent.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public static final String TAG = "UnitySendMessage";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    /**
     * Empty here, while in Unity it shuts the player down.
     */
    public void quit() {
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, object + "." + method + " " + message);
    }
}
