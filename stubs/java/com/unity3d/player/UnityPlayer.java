/*
 * Stand-in for the game engine's player view, com.unity3d.player.UnityPlayer (the engine's Android
 * library is not served by the registries here). Only the members the game calls: an empty
 * FrameLayout that logs what it is told, and UnitySendMessage logs what would reach the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + ": " + msg);
    }

    public void quit() {
        Log.i("Unity", "quit");
    }

    public void pause() {
        Log.i("Unity", "pause");
    }

    public void resume() {
        Log.i("Unity", "resume");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i("Unity", "configurationChanged: " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged: " + hasFocus);
    }

    // The engine is not here, so no event is consumed.
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
