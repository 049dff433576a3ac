package com.fenvatia.game;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Messages to Unity. Every message is a JSON string with an "eventName"; Unity receives it on the
 * object SDKManager, method OnSDKMessage.
 */
public class CommonTools {

    public static void onSendMsgToUnity(String msg) {
        Log.i("ceaponFire3D", "onSendMsgToUnity: " + msg);
        UnityPlayer.UnitySendMessage("SDKManager", "OnSDKMessage", msg);
    }
}
