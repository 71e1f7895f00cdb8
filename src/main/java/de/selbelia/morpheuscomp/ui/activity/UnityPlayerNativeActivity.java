/*
 * Hosts a full-screen Unity player and passes skill settings to it from the launching Intent.
 * onCreate builds the UnityPlayer view and makes it the whole content. Lifecycle, memory and
 * configuration callbacks are forwarded to that player, and key, touch and generic motion events
 * are injected into it. On every resume, the extras of the current Intent are turned into strings
 * and sent, one message each and in a fixed order, to the Unity object named "SkillManager".
 * startSD leaves for StimulationDetonationActivity.
 */
package de.selbelia.morpheuscomp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {
    /**
     * Keys of the Intent extras that onResume reads; each absent extra falls back to the default
     * given there.
     */
    public static final String AB_TESTING_ENABLED = "AB_TESTING_ENABLED";
    public static final String SKILL_NAME = "SKILL_NAME";
    public static final String LEVEL = "LEVEL";
    public static final String SKILL_DURATION = "SKILL_DURATION";
    public static final String SKILL_START_DIFFICULTY = "SKILL_START_DIFFICULTY";
    public static final String STIMULATION_DETONATION_DELAY = "STIMULATION_DETONATION_DELAY";
    public static final String SHOW_SKILL_TUTORIAL = "SHOW_SKILL_TUTORIAL";

    /**
     * Created in onCreate; every lifecycle and input callback below calls into it, so none of them
     * may run before onCreate has set it.
     */
    protected UnityPlayer mUnityPlayer;

    public static final String AB_INFO = "AB_INFO";
    public String abTestingInfo;

    public String getAbTestingInfo() {
        return abTestingInfo;
    }

    public void setAbTestingInfo(String abTestingInfo) {
        this.abTestingInfo = abTestingInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().takeSurface(null);
        // Opaque 32-bit pixel format with no alpha channel.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /**
     * Passes an empty extras Bundle, so the started activity gets none of the skill settings this
     * one received.
     */
    public void startSD() {
        Intent intent = new Intent(this, StimulationDetonationActivity.class);
        intent.putExtras(new Bundle());
        this.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored Intent so the getIntent() in onResume, which Android calls after
        // onNewIntent, sends the new skill's settings instead of the old ones.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The player is shut down before the framework tears down the activity.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        // Read again on every resume, so coming back to this activity resends all settings and
        // asks for the scene again. With no extras at all: SetDuration "30", SetABTestingEnabled
        // "false", SetStartDifficulty "0.0", SetShowTutorial "true" and
        // SetStimulationDetonationDelay "20.0".
        Intent intent = getIntent();
        String skillName = intent.getStringExtra(SKILL_NAME);
        Boolean aBTesting = intent.getBooleanExtra(AB_TESTING_ENABLED, false);
        Integer skillDuration = intent.getIntExtra(SKILL_DURATION, 30);
        Boolean showTutorial = intent.getBooleanExtra(SHOW_SKILL_TUTORIAL, true);
        Float difficulty = intent.getFloatExtra(SKILL_START_DIFFICULTY, 0.0f);
        Float sdDelay = intent.getFloatExtra(STIMULATION_DETONATION_DELAY, 20.0f);
        String sceneString = "SkillManager";
        // UnitySendMessage takes the target object's name, a method name and one string argument.
        // That is why every value is converted with toString() first. OpenScene is sent after the
        // duration, A/B, difficulty and tutorial settings, but before the stimulation-detonation
        // delay.
        UnityPlayer.UnitySendMessage(sceneString, "NotifyListenForAndroid", "");
        UnityPlayer.UnitySendMessage(sceneString, "SetAndroidPackageString", "de.selbelia.morpheuscomp");
        UnityPlayer.UnitySendMessage(sceneString, "SetDuration", skillDuration.toString());
        UnityPlayer.UnitySendMessage(sceneString, "SetABTestingEnabled", aBTesting.toString());
        UnityPlayer.UnitySendMessage(sceneString, "SetStartDifficulty", difficulty.toString());
        UnityPlayer.UnitySendMessage(sceneString, "SetShowTutorial", showTutorial.toString());
        UnityPlayer.UnitySendMessage(sceneString, "OpenScene", skillName);
        UnityPlayer.UnitySendMessage(sceneString, "SetStimulationDetonationDelay", sdDelay.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; other trim levels go to the
        // framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multiple-key events go straight to the player. Others take normal dispatch, which ends
        // up in onKeyDown/onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player's return value tells Android whether the key was handled, for both key-up and
        // key-down.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events likewise report whether the player consumed them.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
