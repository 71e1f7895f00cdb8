/*
 * Hosts playback of one session by swapping a playback fragment, an iterative evaluation fragment
 * and a skill-launch confirmation fragment in a single container. The session id and starting
 * playtime come from the launching intent, which getStartIntent builds. Each resume first shows
 * the evaluation fragment at the last known playtime. The result then decides the next step: a
 * random skill, a confirmation prompt, or resumed playback. Skills run in
 * UnityPlayerNativeActivity with parameters derived from the default shared preferences, and
 * finished playback moves on to ExposureEvaluationActivity with the POST evaluation type.
 */
package de.selbelia.morpheuscomp.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.ExposureEvaluationType;
import de.selbelia.morpheuscomp.ui.fragment.ConfirmSkillsLaunchFragment;
import de.selbelia.morpheuscomp.ui.fragment.ExposureFragment;
import de.selbelia.morpheuscomp.ui.fragment.IterativeEvaluationFragment;
import de.selbelia.morpheuscomp.ui.fragment.SkillpoolFragment;
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference;
import de.selbelia.morpheus.util.sliderpreference.SliderSkillPreference;

import java.util.Random;

public class ExposureActivity extends Activity
        implements
        ExposureFragment.Callbacks,
        IterativeEvaluationFragment.Callbacks,
        ConfirmSkillsLaunchFragment.Callbacks,
        SkillpoolFragment.OnSkillSelectedListener
{
    // Keys for saving playback time while app is in background
    public static final String PREFERENCES_NAME = "TemporaryPlaybackStorage";
    /**
     * Serves as the key for intent extras, fragment arguments and stored preferences alike.
     */
    public static final String SESSION_ID = "session_id";
    public static final String SESSION_PLAYTIME = "session_playtime";

    // Variables
    private RealmDB realmDB;
    private String sessionId;
    /**
     * Last known playback position; starts from the intent and is replaced on every
     * onSaveSessionPlaytime call.
     */
    private Integer playtime;
    /**
     * Set by the skill button and cleared by the next finished evaluation on the pro path.
     */
    private boolean skillsClicked;

    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure);
        sessionId = getIntent().getStringExtra(SESSION_ID);
        // Defaults to 0 when the launching intent has no playtime.
        playtime = getIntent().getIntExtra(SESSION_PLAYTIME,0);

        // Keep the screen on in this activity, i.e. while watching session
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // realmDB is only assigned here, so callbacks that use it rely on onResume having run
        // first.
        realmDB = ((MoMoApplication) getApplication()).getRealmDB();

        // Every resume, the first included, opens the evaluation rather than playback.
        onIterativeEvaluationRequested(playtime);
    }

    @Override
    public void onSaveSessionPlaytime(int playtime) {
        // Stored privately under PREFERENCES_NAME; apply writes asynchronously.
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SESSION_ID, sessionId);
        editor.putInt(SESSION_PLAYTIME, playtime);
        editor.apply();
        realmDB.updateExposurePlaytime(playtime, sessionId);
        // Keeps the field current so the next resume or skill-button evaluation starts from this
        // position.
        this.playtime = playtime;
    }

    @Override
    public void onPlaybackFinished() {
        // Records the last saved playtime held in the field, not a position passed by the
        // fragment.
        realmDB.updateExposurePlaybackFinished(playtime, sessionId);
        Intent intent = new Intent(this, ExposureEvaluationActivity.class);
        intent.putExtra(SESSION_ID, sessionId);
        intent.putExtra("session_evaluation_type", ExposureEvaluationType.POST.toString());
        startActivity(intent);
    }

    // Playback & Evaluation
    @Override
    public void onSkillButtonClicked() {
        skillsClicked = true;
        // Uses the latest saved playtime, not the one from the launching intent.
        onIterativeEvaluationRequested(playtime);
    }

    @Override
    public void onIterativeEvaluationRequested(int playtime) {
        Bundle arguments = new Bundle();
        arguments.putString(SESSION_ID, sessionId);
        arguments.putInt(SESSION_PLAYTIME, playtime);
        startFragment(IterativeEvaluationFragment.newInstance(), arguments);
    }

    public void onConfirmSkillsLaunchRequested(int playtime) {
        Bundle arguments = new Bundle();
        arguments.putString(SESSION_ID, sessionId);
        arguments.putInt(SESSION_PLAYTIME, playtime);
        startFragment(ConfirmSkillsLaunchFragment.newInstance(), arguments);
    }

    @Override
    public void onIterativeEvaluationFinished(int playtime, int evaluation) {
        saveIterativeEvaluation(playtime, evaluation);
        // Non-pro users always resume. Pro users get a random skill if the skill button triggered
        // this evaluation; otherwise an evaluation of 70 asks for confirmation while 69 resumes
        // playback.
        if (realmDB.isUserPro()) {
            if (skillsClicked) {
                skillsClicked = false;
                startRandomSkill();
            } else if (evaluation >= 70) {
                onConfirmSkillsLaunchRequested(playtime);
            } else {
                resumeSession(playtime);
            }
        } else {
            resumeSession(playtime);
        }
    }

    @Override
    public void onConfirmSkillsLaunchFinished(int playtime, boolean startSkills) {
        if (startSkills) {
            startRandomSkill();
        } else {
            resumeSession(playtime);
        }
    }

    private void resumeSession(int playtime) {
        // Resume ExposureFragment from time of playback
        Bundle exposureFragmentArgs = new Bundle();
        exposureFragmentArgs.putString(SESSION_ID, sessionId);
        exposureFragmentArgs.putInt(SESSION_PLAYTIME, playtime);
        startFragment(ExposureFragment.newInstance(), exposureFragmentArgs);
    }

    private void startRandomSkill() {
        String[] skills = SkillpoolFragment.getSkills();
        // nextInt throws IllegalArgumentException if the skill list is empty.
        int randomSkillId = new Random().nextInt(skills.length);
        onSkillSelected(skills[randomSkillId]);
    }

    private void saveIterativeEvaluation(int playtimeInMillis, int evaluationValue) {
        // Only the evaluation value and session id reach the database.
        realmDB.createIterativeEvaluation(evaluationValue, sessionId);
    }

    @Override
    public void onSkillSelected(String skillName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        intent.putExtra(UnityPlayerNativeActivity.SKILL_NAME, skillName);
        // The debugMode preference, default false, becomes the A/B testing flag.
        intent.putExtra(UnityPlayerNativeActivity.AB_TESTING_ENABLED, preferences.getBoolean("debugMode", false));

        // Maps the stored slider fraction onto the slider range as fraction * span * step + min.
        // With the default 0.5, span 10, step 2 and min 5, this gives 15.
        float skillDurationFloat = preferences.getFloat("skillDurationSlider", 0.5f) * (SliderSkillPreference.getSeekBarSpan() * SliderSkillPreference.getSeekBarStep()) + SliderSkillPreference.getSeekBarMin();
        // Rounded to the nearest whole number before being passed as an int.
        int skillDuration = Math.round(skillDurationFloat);
        intent.putExtra(UnityPlayerNativeActivity.SKILL_DURATION, skillDuration);
        // Difficulty is stored as a string; parseFloat throws NumberFormatException on non-numeric
        // text, and the default "0" gives 0.0.
        float startDifficulty = Float.parseFloat(preferences.getString("skillDifficulty", "0"));
        intent.putExtra(UnityPlayerNativeActivity.SKILL_START_DIFFICULTY, startDifficulty);
        // Same fraction-to-range mapping using the dissociation slider's span, step and minimum,
        // rounded and then passed as a float.
        float stimulationDetonationDelay = Math.round(preferences.getFloat("dissociationThresholdSlider", 0.5f) * (SliderDissociationPreference.getSeekBarSpan() * SliderDissociationPreference.getSeekBarStep()) + SliderDissociationPreference.getSeekBarMin());
        intent.putExtra(UnityPlayerNativeActivity.STIMULATION_DETONATION_DELAY, stimulationDetonationDelay);
        // The tutorial is shown unless the preference has been turned off.
        intent.putExtra(UnityPlayerNativeActivity.SHOW_SKILL_TUTORIAL, preferences.getBoolean("skillTutorial", true));
        startActivity(intent);
    }

    // Helper
    private <T extends Fragment> void startFragment(T fragment, Bundle arguments) {
        // Start new Fragment with arguments.
        // No backstack is needed because user cannot go back from ExposureFragment.
        fragment.setArguments(arguments);
        // replace removes whatever fragment currently fills the container.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.session_playback_container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Go to the main screen instead of the previous one
        Intent intent = new Intent(this, MainActivity.class);
        // finish removes this activity so the main screen is not stacked on top of it.
        startActivity(intent);
        finish();
    }

    /**
     * Builds the intent whose extras onCreate reads back.
     */
    public static Intent getStartIntent(Context context, String sessionId, int playtime) {
        Intent intent = new Intent(context, ExposureActivity.class);
        intent.putExtra(ExposureActivity.SESSION_ID, sessionId);
        intent.putExtra(ExposureActivity.SESSION_PLAYTIME, playtime);
        return intent;
    }
}
