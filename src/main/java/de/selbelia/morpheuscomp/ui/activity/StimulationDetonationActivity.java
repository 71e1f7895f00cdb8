/*
 * Runs the stimulation detonation screen for a session whose id and playtime arrive in the intent.
 * A black overlay slides up for 7 s while only the I-am-still-here button shows, and tapping that
 * button closes the screen. If the slide ends first, detonateSD shows three other buttons, flashes
 * the overlay black and white, cycles an intro and a sinus tone, and vibrates. Play skill now
 * leads through IterativeEvaluationFragment and SkillpoolFragment, both hosted here, to
 * onSkillSelected. That method launches the skill player with values read from the slider
 * preferences. Audio, timers and vibration are released in finish, onStop and onBackPressed.
 */
package de.selbelia.morpheuscomp.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.ui.fragment.IterativeEvaluationFragment;
import de.selbelia.morpheuscomp.ui.fragment.SkillpoolFragment;
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference;
import de.selbelia.morpheus.util.sliderpreference.SliderSkillPreference;

import java.util.Timer;
import java.util.TimerTask;

public class StimulationDetonationActivity extends AppCompatActivity implements SkillpoolFragment.OnSkillSelectedListener, IterativeEvaluationFragment.Callbacks {

    private FrameLayout blackScreen;
    private Animation slideUpBlack;
    /**
     * Both values are in seconds and multiplied by 1000 where used: 7 gives 7000 ms for the slide
     * and for each sinus stretch.
     */
    private static int animationLengthInSeconds = 7;
    private static int sinusRepeatDelayInSeconds = 7;

    private Timer sinusTimer;
    private Timer flashingTimer;

    private Button iAmStillHereButton;
    private Button playSkillNow;
    private Button abortExposure;
    private Button continueExposure;

    private MediaPlayer introPlayer;
    private MediaPlayer sinusPlayer;

    private RealmDB realmDB;
    private String sessionId;
    private Integer playtime;
    private Boolean fromStressEvaluation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realmDB = ((MoMoApplication) getApplication()).getRealmDB();
        // The intent values are read first, so the listeners attached below already have
        // sessionId, playtime and fromStressEvaluation.
        saveSessionInfo();
        setContentView(R.layout.content_stimulation_detonation);
        // Buttons are looked up before any visibility call or listener touches them.
        setupButtons();
        setOnlyFirstButtonVisible();
        startSlideAnimation();
        // Only the first button gets a listener here; the other three get theirs in detonateSD.
        setupButtonListeners();
    }

    private void saveSessionInfo() {
        // A missing key gives 0 for playtime and false for fromStressEvaluation, because those are
        // the defaults of Bundle's getters.
        Bundle bundle = getIntent().getExtras();

        sessionId = bundle.getString(ExposureActivity.SESSION_ID);
        playtime = bundle.getInt(ExposureActivity.SESSION_PLAYTIME);
        fromStressEvaluation = bundle.getBoolean("from_stress_evaluation");
    }

    private void setupButtons() {
        playSkillNow = findViewById(R.id.play_skill_now);
        abortExposure = findViewById(R.id.abort_exposure);
        continueExposure = findViewById(R.id.continue_exposure);
        iAmStillHereButton = findViewById(R.id.i_am_still_here);
        if(!realmDB.isUserPro()) {
            playSkillNow.setVisibility(View.GONE);
        }
    }

    private void setupButtonListeners() {
        iAmStillHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen interrupted a stress evaluation, ExposureActivity is started
                // again for the same session and playtime before this screen closes.
                if(fromStressEvaluation){
                    restoreStressEval();
                }
                finish();
            }
        });
    }

    private void restoreStressEval() {
        startActivity(ExposureActivity.getStartIntent(this, sessionId, playtime));
    }

    private void startSlideAnimation() {
        blackScreen = findViewById(R.id.black_screen);
        slideUpBlack = AnimationUtils.loadAnimation(this, R.anim.slide_up_black);
        // setDuration replaces whatever duration the animation resource declares.
        slideUpBlack.setDuration(animationLengthInSeconds * 1000);
        setupAnimationListener(slideUpBlack);
        blackScreen.startAnimation(slideUpBlack);
    }

    private void setupAnimationListener(Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detonation starts only when the slide finishes, 7 s after it began.
                detonateSD();
            }
        });
    }

    private void detonateSD() {
        setOnlyNewButtonsVisible();
        setupListenersForNewButtons();
        startFlashingBlackAndWhiteBackground();
        playIntroAndSinusAudio();
        startVibration();
    }

    private void startFlashingBlackAndWhiteBackground() {
        flashingTimer = new Timer();
        // Every 500 ms, starting at once, the overlay colour flips, so one black-and-white cycle
        // takes 1 s. The task runs on the Timer thread and hands the change to the UI thread,
        // because views may only be changed there.
        flashingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The cast needs the background to be a plain colour drawable, and
                        // setBackgroundColor keeps it one after each flip. Any colour other than
                        // black turns black.
                        ColorDrawable cd = (ColorDrawable) blackScreen.getBackground();
                        int colorCode = cd.getColor();
                        if (colorCode == Color.BLACK) {
                            blackScreen.setBackgroundColor(Color.WHITE);
                        } else {
                            blackScreen.setBackgroundColor(Color.BLACK);
                        }

                    }
                });
            }
        }, 0, 500);
    }

    private void playIntroAndSinusAudio() {
        // MediaPlayer.create returns a prepared player, so start can follow at once. When the
        // intro completes, the sinus loop takes over.
        introPlayer = MediaPlayer.create(this, R.raw.stimulationdetonation_intro);
        introPlayer.start();
        introPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playSinusAudioOnRepeat();
            }
        });
    }

    private void playSinusAudioOnRepeat() {
        sinusPlayer = MediaPlayer.create(this, R.raw.stimulationdetonation_sinus);
        sinusPlayer.setLooping(true);
        sinusPlayer.start();
        // The intro has finished by the time its completion fires, so its player is released here;
        // the next cycle creates a fresh one.
        introPlayer.release();
        introPlayer = null;

        sinusTimer = new Timer();
        // After 7 s the looping sinus is torn down and the intro starts again, giving the cycle
        // intro, 7 s sinus, intro. The timer's thread hands this to the UI thread, which owns the
        // players.
        sinusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Releasing the looping sinus player first keeps it from playing on under
                        // the next intro.
                        destroyMediaPlayers();
                        playIntroAndSinusAudio();
                    }
                });
            }
        }, sinusRepeatDelayInSeconds * 1000);
    }

    /**
     * Called from buttons that are shown after detonateSD, so flashingTimer is set by then, and
     * from finish once it is set.
     */
    private void stopFlashing() {
        flashingTimer.cancel();
    }

    private void stopLoopingAudio() {
        // The null checks let this run before the detonation, when no player or timer exists yet.
        if (sinusPlayer != null && sinusPlayer.isPlaying()) {
            sinusPlayer.stop();
        }

        if (sinusTimer != null) {
            // Cancelling keeps a pending restart from starting the intro again after the screen
            // has been left.
            sinusTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        // The flashing is not stopped here; finish or the buttons stop it.
        stopLoopingAudio();
        destroyMediaPlayers();
        stopVibration();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The null guards in these helpers make it harmless if finish later repeats the same
        // cleanup.
        stopLoopingAudio();
        destroyMediaPlayers();
        super.onBackPressed();
    }

    private void gotoMainActivity() {
        stopFlashing();
        // This activity is not finished here, and the vibration is left to onStop once
        // MainActivity covers the screen.
        startActivity(new Intent(this, MainActivity.class));
    }

    private void gotoSkills() {
        // The overlay's animation is cleared, and the overlay and buttons are hidden, so the
        // fragments placed in stimulation_detonation_layout can be seen.
        blackScreen.clearAnimation();
        hideAllButtons();
        blackScreen.setVisibility(View.GONE);
        stopFlashing();
        // The playtime comes from the intent extra, or 0 if it is missing.
        onIterativeEvaluationRequested(getIntent().getIntExtra(ExposureActivity.SESSION_PLAYTIME, 0));
    }

    /**
     * This is the first step of the skill path; IterativeEvaluationFragment reports back through
     * onIterativeEvaluationFinished.
     */
    public void onIterativeEvaluationRequested(int playtime) {
        Bundle bundle = new Bundle();
        bundle.putString(ExposureActivity.SESSION_ID, sessionId);
        bundle.putInt(ExposureActivity.SESSION_PLAYTIME, playtime);
        startFragment(IterativeEvaluationFragment.newInstance(), bundle);
    }

    @Override
    public void onIterativeEvaluationFinished(int playtime, int evaluationValue) {
        // The evaluation is stored against sessionId before the skill pool replaces the evaluation
        // fragment. Only evaluationValue and sessionId are passed to RealmDB.
        saveIterativeEvaluation(playtime, evaluationValue);
        Bundle bundle = new Bundle();
        bundle.putString(ExposureActivity.SESSION_ID, sessionId);
        bundle.putInt(ExposureActivity.SESSION_PLAYTIME, playtime);
        startFragment(SkillpoolFragment.newInstance(), bundle);
    }

    private void saveIterativeEvaluation(int playtime, int evaluationValue) {
        realmDB.createIterativeEvaluation(evaluationValue, sessionId);
    }

    /**
     * Builds the same arguments from sessionId and the intent's playtime, then hands them to the
     * two-argument form.
     */
    private <T extends Fragment> void startFragment(T fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(ExposureActivity.SESSION_ID, sessionId);
        bundle.putInt(ExposureActivity.SESSION_PLAYTIME, getIntent().getIntExtra(ExposureActivity.SESSION_PLAYTIME, 0));
        startFragment(fragment, bundle);
    }

    private <T extends Fragment> void startFragment(T fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        // The replace is not added to the back stack, so Back does not return to the previous
        // fragment.
        getFragmentManager().beginTransaction().replace(R.id.stimulation_detonation_layout, fragment).commit();
    }

    private void startVibration() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            // The pattern waits 0 ms, vibrates 500 ms and pauses 250 ms. Repeat index 0 loops the
            // whole pattern until cancel.
            v.vibrate(new long[]{0, 500, 250}, 0);
        }
    }

    private void stopVibration() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            v.cancel();
        }
    }

    private void setupListenersForNewButtons() {
        playSkillNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity stays in front while the fragments are shown, so onStop does not
                // run; the vibration has to be stopped here.
                stopLoopingAudio();
                stopVibration();
                destroyMediaPlayers();
                gotoSkills();
            }
        });

        abortExposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoopingAudio();
                destroyMediaPlayers();
                gotoMainActivity();
            }
        });

        continueExposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From a stress evaluation the cleanup is left to finish. Otherwise it runs here
                // and finish repeats it, which the null checks and a repeated Timer.cancel
                // tolerate.
                if(fromStressEvaluation){
                    restoreStressEval();
                } else {
                    stopLoopingAudio();
                    destroyMediaPlayers();
                    stopFlashing();
                }
                finish();
            }
        });
    }

    /**
     * Every path through finish() stops the audio and the flashing and releases the players.
     */
    @Override
    public void finish() {
        // Also covers the I-am-still-here path, which finishes before any detonation.
        stopLoopingAudio();
        destroyMediaPlayers();
        // The flashing starts only with the detonation.
        if (flashingTimer != null) {
            stopFlashing();
        }
        super.finish();
    }

    private void destroyMediaPlayers() {
        // Each player is released and set to null, so a second call, or the null check in
        // stopLoopingAudio, skips it.
        if (introPlayer != null) {
            introPlayer.release();
            introPlayer = null;
        }
        if (sinusPlayer != null) {
            sinusPlayer.release();
            sinusPlayer = null;
        }
    }

    private void hideAllButtons() {
        playSkillNow.setVisibility(View.GONE);
        abortExposure.setVisibility(View.GONE);
        continueExposure.setVisibility(View.GONE);
        iAmStillHereButton.setVisibility(View.GONE);
    }

    private void setOnlyFirstButtonVisible() {
        iAmStillHereButton.setVisibility(View.VISIBLE);
        playSkillNow.setVisibility(View.GONE);
        abortExposure.setVisibility(View.GONE);
        continueExposure.setVisibility(View.GONE);
    }

    private void setOnlyNewButtonsVisible() {
        iAmStillHereButton.setVisibility(View.GONE);
        playSkillNow.setVisibility(View.VISIBLE);
        abortExposure.setVisibility(View.VISIBLE);
        continueExposure.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSkillSelected(String skillName) {
        // The skill duration is the stored fraction times 10·2 plus 5, rounded. The default 0.5
        // gives 15 s, and slider position p, stored as p/10, gives 5+2p.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        intent.putExtra(UnityPlayerNativeActivity.SKILL_NAME, skillName);
        // The debugMode preference, false by default, is passed on as AB_TESTING_ENABLED.
        intent.putExtra(UnityPlayerNativeActivity.AB_TESTING_ENABLED, sharedPreferences.getBoolean("debugMode", false));
        // slider values are stored normalized and mapped back onto the slider range
        intent.putExtra(UnityPlayerNativeActivity.SKILL_DURATION, Math.round(sharedPreferences.getFloat("skillDurationSlider", 0.5f) * (SliderSkillPreference.getSeekBarSpan() * SliderSkillPreference.getSeekBarStep()) + SliderSkillPreference.getSeekBarMin()));
        // Difficulty is stored as a string preference and parsed to a float, 0 when unset.
        intent.putExtra(UnityPlayerNativeActivity.SKILL_START_DIFFICULTY, Float.parseFloat(sharedPreferences.getString("skillDifficulty", "0")));
        // The delay is the stored fraction times 60·1 plus 10, rounded and sent as a float. The
        // default 0.5 gives 40, and slider position p, stored as p/60, gives 10+p seconds.
        intent.putExtra(UnityPlayerNativeActivity.STIMULATION_DETONATION_DELAY, (float) Math.round(sharedPreferences.getFloat("dissociationThresholdSlider", 0.5f) * (SliderDissociationPreference.getSeekBarSpan() * SliderDissociationPreference.getSeekBarStep()) + SliderDissociationPreference.getSeekBarMin()));
        // The tutorial is shown unless the preference has been set to false.
        intent.putExtra(UnityPlayerNativeActivity.SHOW_SKILL_TUTORIAL, sharedPreferences.getBoolean("skillTutorial", true));
        startActivity(intent);
    }
}
