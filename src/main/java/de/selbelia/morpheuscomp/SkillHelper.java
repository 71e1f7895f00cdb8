/*
 * Static entry points that each take the running Activity and cast it, or its Application, to the
 * app's own types. The skip and end handlers run on the UI thread, read the saved exposure session
 * from preferences to choose where to go next, and store the parsed level on the application.
 * ABVersion stores a filter on the activity, and EndSkill later reads it back and forwards it.
 */
package de.selbelia.morpheuscomp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.selbelia.morpheuscomp.ui.activity.ExposureActivity;
import de.selbelia.morpheuscomp.ui.activity.MainActivity;
import de.selbelia.morpheuscomp.ui.activity.UnityPlayerNativeActivity;

public class SkillHelper {
    /**
     * Precondition: activity must be a UnityPlayerNativeActivity, or the cast throws
     * ClassCastException.
     */
    public static void TriggerStimulationDetonation(Activity activity)
    {
        UnityPlayerNativeActivity unityActivity =  (UnityPlayerNativeActivity) activity;
        unityActivity.startSD();
    }
    public static Boolean GetShowTutorialForSkill(Activity activity, String skillname)
    {
        return false;
    }

    public static void SaveSkillDifficulty(Activity activity, String Difficulty)
    {
    }

    /**
     * If the exposure preferences hold a session id, this returns to that session with its saved
     * playtime (0 when none was saved); otherwise it opens MainActivity. The level string must
     * parse as a float, so "2.5" becomes 2.5f, while a non-numeric value throws
     * NumberFormatException inside the UI-thread task.
     */
    public static void SkipSkill(Activity activity, String level)
    {
        activity.runOnUiThread(() -> {
            Intent intent;
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    ExposureActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences.getString(ExposureActivity.SESSION_ID, null) != null) {
                intent = ExposureActivity.getStartIntent(activity,
                        sharedPreferences.getString(ExposureActivity.SESSION_ID, ""),
                        sharedPreferences.getInt(ExposureActivity.SESSION_PLAYTIME, 0));
            } else {
                intent = new Intent(activity, MainActivity.class);

            }
            float Level = Float.parseFloat(level);
            ((MoMoApplication) activity.getApplication()).level = Level;
            activity.startActivity(intent);
        });
    }

    /**
     * Routes the same way as SkipSkill, but also passes the level and the activity's A/B info as
     * intent extras, so the activity must be a UnityPlayerNativeActivity.
     */
    public static void EndSkill(Activity activity, String level)
    {
        activity.runOnUiThread(() -> {
            Intent intent;
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    ExposureActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences.getString(ExposureActivity.SESSION_ID, null) != null) {
                intent = ExposureActivity.getStartIntent(activity,
                        sharedPreferences.getString(ExposureActivity.SESSION_ID, ""),
                        sharedPreferences.getInt(ExposureActivity.SESSION_PLAYTIME, 0));
            } else {
                intent = new Intent(activity, MainActivity.class);

            }
            float Level = Float.parseFloat(level);
            ((MoMoApplication) activity.getApplication()).level = Level;
            intent.putExtra(UnityPlayerNativeActivity.LEVEL, Level);
            // Reads whatever ABVersion last set on this activity.
            intent.putExtra(UnityPlayerNativeActivity.AB_INFO, ((UnityPlayerNativeActivity) activity).getAbTestingInfo());
            activity.startActivity(intent);
        });
    }

    /**
     * Resolves a string resource by its name within this package; getIdentifier returns 0 for an
     * unknown name, and getString then throws Resources.NotFoundException.
     */
    public static String getStringResourceByName(Activity activity, String aString) {
        String packageName = activity.getPackageName();
        int resId = activity.getResources().getIdentifier(aString, "string", packageName);
        return activity.getString(resId);
    }

    /**
     * Stores the filter on the UI thread so that EndSkill can later read it through
     * getAbTestingInfo.
     */
    public static void ABVersion(Activity activity, String abFilter) {
        activity.runOnUiThread(() -> {
            UnityPlayerNativeActivity unityActivity = (UnityPlayerNativeActivity) activity;
            unityActivity.setAbTestingInfo(abFilter);
        });
    }
}
