package de.selbelia.morpheus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.UnityPlayerNativeActivity;

/**
 * Static entry points called from Unity. Most of them cast the activity to
 * UnityPlayerNativeActivity, so they fail with a ClassCastException for any other activity.
 */
public class SkillHelper {

    // Unity method call trigger Stimulation Detonation
    public static void TriggerStimulationDetonation(Activity activity) {
        UnityPlayerNativeActivity unityActivity = (UnityPlayerNativeActivity) activity;
        unityActivity.startSD();
    }

    // Unity method call to finish skill playback, the reached level is passed as a string
    public static void EndSkill(Activity activity, String level) {
        // Building the intent and starting the next screen both happen on the UI thread.
        activity.runOnUiThread(() -> {
            Intent i;
            SharedPreferences preferences = activity.getSharedPreferences(ExposureActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
            String sessionId = preferences.getString(ExposureActivity.SESSION_ID, null);
            // A stored session id means playback was started from a session, so we return to its
            // ExposureActivity with the saved playtime. Otherwise we go to MainActivity.
            if (sessionId != null) {
                i = ExposureActivity.getStartIntent(
                        activity,
                        preferences.getString(ExposureActivity.SESSION_ID, ""),
                        preferences.getInt(ExposureActivity.SESSION_PLAYTIME, 0)
                );
            } else {
                i = new Intent(activity, MainActivity.class);
            }
            // level must parse as a float, e.g. "3.5". Any other text throws
            // NumberFormatException on the UI thread.
            float reachedLevel = Float.parseFloat(level);

            ((MoMoApplication) activity.getApplication()).level = reachedLevel;
            // The level is kept both on the application object and in the LEVEL extra.
            i.putExtra(UnityPlayerNativeActivity.LEVEL, reachedLevel);
            i.putExtra(UnityPlayerNativeActivity.AB_INFO, ((UnityPlayerNativeActivity) activity).getAbTestingInfo());
            activity.startActivity(i);
        });
    }

    // Unity method call to skip the skill and return to the previous screen, the reached level is passed as a string
    public static void SkipSkill(Activity activity, String level) {
        activity.runOnUiThread(() -> {
            Intent i;
            SharedPreferences preferences = activity.getSharedPreferences(ExposureActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
            String sessionId = preferences.getString(ExposureActivity.SESSION_ID, null);
            if (sessionId != null) {
                i = ExposureActivity.getStartIntent(
                        activity,
                        preferences.getString(ExposureActivity.SESSION_ID, ""),
                        preferences.getInt(ExposureActivity.SESSION_PLAYTIME, 0)
                );
            } else {
                i = new Intent(activity, MainActivity.class);
            }
            // Unlike EndSkill, no LEVEL or AB_INFO extras are added. The level only reaches the
            // application object.
            float reachedLevel = Float.parseFloat(level);

            ((MoMoApplication) activity.getApplication()).level = reachedLevel;
            activity.startActivity(i);
        });
    }

    // Unity method call to show or not show tutorial
    public static Boolean GetShowTutorialForSkill(Activity activity, String skillId) {
        return false;
    }

    // Unity method call to save skill difficulty
    public static void SaveSkillDifficulty(Activity activity, String difficultylevel) {

    }

    // Unity method call to receive the ab test information provided by the application
    public static void ABVersion(Activity activity, String AB_Test_Description) {
        activity.runOnUiThread(() -> {
            UnityPlayerNativeActivity unityActivity = (UnityPlayerNativeActivity) activity;
            unityActivity.setAbTestingInfo(AB_Test_Description);
        });
    }

    public static String getStringResourceByName(Activity activity, String name) {
        String packageName = activity.getPackageName();
        int resId = activity.getResources().getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when no string resource has this name, and getString(0) then
        // throws Resources.NotFoundException.
        return activity.getString(resId);
    }
}
