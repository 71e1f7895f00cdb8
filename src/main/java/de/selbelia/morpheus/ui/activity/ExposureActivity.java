/*
 * Runs an exposure session by swapping fragments into one container: iterative evaluation,
 * playback and a confirm-skills prompt. Every onResume starts an iterative evaluation at the
 * current playtime. Its result decides whether playback resumes, the user is asked about skills,
 * or a random skill is launched in UnityPlayerNativeActivity. The fields sessionId, playtime and
 * skillsClicked carry state between these callbacks. realmDB is fetched only in onResume, so
 * callbacks that touch the database depend on onResume having run. Finished playback hands over to
 * ExposureEvaluationActivity for the post evaluation.
 */
package de.selbelia.morpheus.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.ExposureEvaluationType;
import de.selbelia.morpheus.ui.fragment.ConfirmSkillsLaunchFragment;
import de.selbelia.morpheus.ui.fragment.ExposureFragment;
import de.selbelia.morpheus.ui.fragment.IterativeEvaluationFragment;
import de.selbelia.morpheus.ui.fragment.SkillpoolFragment;
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference;
import de.selbelia.morpheus.util.sliderpreference.SliderSkillPreference;

import java.util.Random;

public class ExposureActivity extends Activity implements ExposureFragment.Callbacks, IterativeEvaluationFragment.Callbacks, ConfirmSkillsLaunchFragment.Callbacks, SkillpoolFragment.OnSkillSelectedListener {

    /**
     * Used as an intent extra key, a fragment argument key and a shared preferences key.
     */
    public static final String SESSION_ID = "session_id";
    public static final String SESSION_PLAYTIME = "session_playtime";

    /**
     * Private preferences file that holds the last session id and playtime written by
     * onSaveSessionPlaytime.
     */
    public static final String PREFERENCES_NAME = "TemporaryPlaybackStorage";

    private RealmDB realmDB;
    private String sessionId;
    private Integer playtime;
    /**
     * Set by onSkillButtonClicked, and cleared only inside the isUserPro branch of
     * onIterativeEvaluationFinished.
     */
    private boolean skillsClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure);

        // Retrieve session information from start intent
        sessionId = getIntent().getStringExtra(SESSION_ID);
        // Defaults to 0 when the extra is absent, so playback starts from the beginning.
        playtime = getIntent().getIntExtra(SESSION_PLAYTIME, 0);

        // Keep the screen on during the exposure
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including coming back from a launched skill, so
        // each return shows an iterative evaluation again.
        super.onResume();
        // Safe object reference to realmDB
        realmDB = ((MoMoApplication) getApplication()).getRealmDB();
        // Start iterative evaluation
        onIterativeEvaluationRequested(playtime);
    }

    /**
     * Writes the progress to preferences asynchronously through apply and also to the database,
     * then updates playtime so later evaluations and the finish record use it.
     */
    public void onSaveSessionPlaytime(int progress){
        // Save playtime inside shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(SESSION_ID, sessionId);
        sharedPreferencesEditor.putInt(SESSION_PLAYTIME, progress);
        sharedPreferencesEditor.apply();

        // Save playtime inside database
        realmDB.updateExposurePlaytime(progress, sessionId);
        playtime = progress;
    }

    /**
     * Records the last saved playtime, not a fresh value, and leaves this activity in the back
     * stack because it does not call finish.
     */
    public void onPlaybackFinished(){

        // Set playback as finished
        realmDB.updateExposurePlaybackFinished(playtime, sessionId);

        // Start post exposure evaluation
        Intent intent = new Intent(this, ExposureEvaluationActivity.class);

        // Send session id to post session evaluation
        intent.putExtra(SESSION_ID, sessionId);
        // Passed as the enum name, which ExposureEvaluationActivity converts back with valueOf, so
        // both sides must use the same constant.
        intent.putExtra("session_evaluation_type", ExposureEvaluationType.POST.toString());

        // Start the built intent
        startActivity(intent);

    }

    /**
     * Indicates whether the iterative evaluation was requested from skill
     * button inside exposure fragment.
     */
    public void onSkillButtonClicked(){
        // The flag is reset when the evaluation it asked for starts the skill.
        skillsClicked = true;
        // Passes the playtime saved last, not the one from the start intent.
        onIterativeEvaluationRequested(playtime);
    }

    /**
     * Starts the iterative evaluation fragment.
     */
    public void onIterativeEvaluationRequested(int playtime) {
        // The playtime parameter shadows the field, so the value passed in, not the field, goes
        // into the fragment arguments.
        Bundle arguments = new Bundle();
        arguments.putString(SESSION_ID, sessionId);
        arguments.putInt(SESSION_PLAYTIME, playtime);
        startFragment(IterativeEvaluationFragment.newInstance(), arguments);
    }

    /**
     * Asks whether the user would like to practice some skills.
     */
    public void onConfirmSkillsLaunchRequested(int playtime) {
        Bundle arguments = new Bundle();
        arguments.putString(SESSION_ID, sessionId);
        arguments.putInt(SESSION_PLAYTIME, playtime);
        startFragment(ConfirmSkillsLaunchFragment.newInstance(), arguments);
    }

    @Override
    public void onIterativeEvaluationFinished(int playtime, int progress) {
        // Save evaluation data inside database
        saveIterativeEvaluation(playtime, progress);

        // For example, a pro user who did not press the skill button and reports 70 or more gets
        // the prompt, while a report of 69 resumes playback; non-pro users always resume.
        if (realmDB.isUserPro()) {

            if (skillsClicked) {
                // User requested skills from the exposure: start one directly
                skillsClicked = false;
                startRandomSkill();

            } else if (progress >= 70 ) {
                // High discomfort: ask whether the user wants to practice skills
                onConfirmSkillsLaunchRequested(playtime);

            } else {
                // Resume session
                resumeSession(playtime);

            }

        } else {
            // Resume session
            resumeSession(playtime);
        }
    }

    @Override
    public void onConfirmSkillsLaunchFinished(int playtime, boolean launchSkills){
        // True starts a random skill; false reopens playback at the given playtime.
        if (launchSkills){
            startRandomSkill();

        } else {
            // Resume session
            resumeSession(playtime);
        }
    }

    private void resumeSession(int playtime){
        Bundle arguments = new Bundle();
        arguments.putString(SESSION_ID, sessionId);
        arguments.putInt(SESSION_PLAYTIME, playtime);
        startFragment(ExposureFragment.newInstance(), arguments);
    }

    private void startRandomSkill(){
        // Launch random skill
        String[] skills = SkillpoolFragment.getSkills();
        // nextInt picks an index from 0 to length minus one, and an empty skill list makes it
        // throw IllegalArgumentException.
        int randomSkill = new Random().nextInt(skills.length);

        onSkillSelected(skills[randomSkill]);
    }

    private void saveIterativeEvaluation(int playtime, int progress){
        realmDB.createIterativeEvaluation(progress, sessionId);
    }

    @Override
    public void onSkillSelected(String skillName) {
        // Prepare value from preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean abTestingEnabled = sharedPreferences.getBoolean("debugMode", false);
        // Maps the stored slider fraction onto the skill range as fraction times span times step
        // plus minimum, then rounds. With a span of 10, a step of 2 and a minimum of 5, the
        // default 0.5 gives 15.
        int skillDuration = Math.round(sharedPreferences.getFloat("skillDurationSlider", 0.5f) * (SliderSkillPreference.getSeekBarSpan() * SliderSkillPreference.getSeekBarStep()) + SliderSkillPreference.getSeekBarMin());
        // Stored as a string, so a non-numeric value throws NumberFormatException.
        float skillStartDifficulty = Float.parseFloat(sharedPreferences.getString("skillDifficulty", "0"));
        // Uses the same mapping with the dissociation slider's constants, rounds the result and
        // keeps it as a float for the stimulation detonation delay extra.
        float dissociationStart = Math.round(sharedPreferences.getFloat("dissociationThresholdSlider", 0.5f) * (SliderDissociationPreference.getSeekBarSpan() * SliderDissociationPreference.getSeekBarStep()) + SliderDissociationPreference.getSeekBarMin());
        boolean showSkillTutorial = sharedPreferences.getBoolean("skillTutorial", true);

        // Start selected skill
        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        intent.putExtra(UnityPlayerNativeActivity.SKILL_NAME, skillName);
        intent.putExtra(UnityPlayerNativeActivity.AB_TESTING_ENABLED, abTestingEnabled);
        intent.putExtra(UnityPlayerNativeActivity.SKILL_DURATION, skillDuration);
        intent.putExtra(UnityPlayerNativeActivity.SKILL_START_DIFFICULTY, skillStartDifficulty);
        intent.putExtra(UnityPlayerNativeActivity.STIMULATION_DETONATION_DELAY, dissociationStart);
        intent.putExtra(UnityPlayerNativeActivity.SHOW_SKILL_TUTORIAL, showSkillTutorial);

        startActivity(intent);
    }

    private <T extends Fragment> void startFragment(
            T targetFragment,
            Bundle arguments) {
        // The arguments are set before the transaction so the fragment finds them when it is
        // created.
        targetFragment.setArguments(arguments);

        // replace removes the current fragment and adds nothing to the back stack, so Back reaches
        // onBackPressed instead of a previous fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.session_playback_container, targetFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Return to main activity
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after starting MainActivity removes this session screen from the back stack.
        finish();
    }

    public static Intent getStartIntent(Context context, String sessionId, int playtime){
        // Fills in the two extras that onCreate reads.
        Intent intent = new Intent(context, ExposureActivity.class);
        intent.putExtra(ExposureActivity.SESSION_ID, sessionId);
        intent.putExtra(ExposureActivity.SESSION_PLAYTIME, playtime);
        return intent;
    }
}
