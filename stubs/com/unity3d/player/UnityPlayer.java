/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer): the engine can't run here.
 * It shows a placeholder, takes the lifecycle calls as no-ops and logs each message sent to the
 * engine. Whoever plays the engine's part calls back into SkillHelper.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
        TextView placeholder = new TextView(context);
        placeholder.setText("Unity");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(32);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The engine would handle the event; nothing here does. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
