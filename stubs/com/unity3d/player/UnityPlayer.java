// Stand-in for Unity's UnityPlayer: a message to a GameObject is written to the log (tag "Unity")
// as GameObject.Method(message), where Unity's C# side would receive it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
