// Stand-in for Unity's player (the engine is not rebuilt here): a plain view in place of
// the game, and UnitySendMessage, which hands each message on to the Android log
// under the tag "UnitySendMessage" as "gameObject.method: message".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + ": " + message);
    }
}
