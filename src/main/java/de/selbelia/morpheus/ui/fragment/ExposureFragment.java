/*
 * Plays the audio recording of one session and pauses it at a fixed interval so the host activity
 * can request an evaluation. The session id from the arguments selects a stored file name and
 * title through RealmDB, and preferences give the interval. onStart builds and prepares a new
 * MediaPlayer and starts a UI loop; onResume seeks to the playtime from the arguments, schedules
 * the one-shot evaluation timer and starts playback; onStop and onDestroy release the player.
 * Pausing, the skill button, back, the loop, the timer and completion all report the current
 * position through onSaveSessionPlaytime. startTimerTime and stoppedTimerTime carry the part of an
 * interval already played across a pause.
 */
package de.selbelia.morpheus.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.selbelia.morpheus.FlavorConfig;
import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.exception.MediaPlayerException;
import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.StimulationDetonation;
import de.selbelia.morpheuscomp.util.Utils;
import de.selbelia.morpheus.util.sliderpreference.SliderPreference;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ExposureFragment extends Fragment {

    private String TAG = "SessionPlayback TAG";

    // Shared Preferences Data
    private long periodInMilliseconds;

    // Session Data
    private RealmDB realmDB;
    private File sessionAudioFile;
    private String sessionId;

    /**
     * True when the interval slider is zero; scheduleTimers then schedules nothing, so playback is
     * never interrupted for an evaluation.
     */
    private boolean repetitiveSamplingDisabled;

    // Views
    private View view;

    private LinearLayout playButtonContainer;
    private LinearLayout pauseButtonContainer;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton skillsButton;
    private ImageButton backButton;

    private ProgressBar sessionSeekBar;
    private TextView sessionHeader;

    private TextView sessionTimeTextView;

    /**
     * A Handler made with no looper argument belongs to the thread that builds the fragment; both
     * the update loop and the timer task's work run through it.
     */
    private Handler sessionTimeHandler = new Handler();
    private MediaPlayer sessionPlayer;

    private boolean playing = false;
    /**
     * Refreshes the position every 10 ms: it saves the position to the host, shows "current /
     * total" via Utils.millisecondsToMinutes and moves the progress bar, then reposts itself. It
     * runs until removeCallbacks stops it, and because it reads sessionPlayer it must be removed
     * before that player is released.
     */
    private Runnable updateSessionTimeInformation = new Runnable() {
        public void run() {
            activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());

            int totalDuration = sessionPlayer.getDuration();
            int currentDuration = sessionPlayer.getCurrentPosition();

            String totalDurationText = Utils.millisecondsToMinutes(totalDuration);
            String currentDurationText = Utils.millisecondsToMinutes(currentDuration);

            sessionTimeTextView.setText(currentDurationText + " / " + totalDurationText);
            sessionSeekBar.setProgress(sessionPlayer.getCurrentPosition());

            sessionTimeHandler.postDelayed(this, 10);
        }
    };

    //Timers
    public static Timer iterativeEvaluationTimer;

    /**
     * startTimerTime is the wall-clock start of the current interval, shifted back by any time
     * already played; stoppedTimerTime is set on pause or on the skill button. Their difference is
     * the part of the interval played so far.
     */
    private long startTimerTime, stoppedTimerTime;

    // Callbacks
    private Callbacks activityCallbacks;

    private StimulationDetonation stimulationDetonation;

    public interface Callbacks {
        void onPlaybackFinished();
        void onIterativeEvaluationRequested(int sessionPlaytime);
        void onSkillButtonClicked();
        void onSaveSessionPlaytime(int sessionPlaytime);
    }

    public static ExposureFragment newInstance() {
        return new ExposureFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so cancelTimers always has a Timer to cancel, including when sampling is
        // disabled and scheduleTimers never replaces it.
        iterativeEvaluationTimer = new Timer("IterativeEvaluationTimer");
        // Receive a Realm Instance from the global Application context
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_exposure, container, false);

        playButton = (ImageButton) view.findViewById(R.id.session_playback_playButton);
        pauseButton = (ImageButton) view.findViewById(R.id.session_playback_pauseButton);
        skillsButton = (ImageButton) view.findViewById(R.id.session_playback_skillsButton);
        sessionSeekBar = (ProgressBar) view.findViewById(R.id.session_playback_seekBar);
        sessionHeader = (TextView) view.findViewById(R.id.session_playback_title);
        sessionTimeTextView = (TextView) view.findViewById(R.id.session_time_textview);
        backButton = (ImageButton) view.findViewById(R.id.session_playback_back_button);

        playButtonContainer = (LinearLayout) view.findViewById(R.id.session_playback_playButtonLayout);
        pauseButtonContainer = (LinearLayout) view.findViewById(R.id.session_playback_pauseButtonLayout);

        // Controls stay disabled until onResume, which comes after onStart has prepared the
        // player.
        setElementsEnabled(false);
        bindButtonInteractions();

        // The BASIC flavor drops the skill and separator layouts from the container; skillsButton
        // still holds its view, so setElementsEnabled keeps working on it.
        if (FlavorConfig.type == FlavorConfig.Type.BASIC) {
            LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.session_playback_button_container);
            buttonContainer.removeView(view.findViewById(R.id.session_playback_skill_layout));
            buttonContainer.removeView(view.findViewById(R.id.session_playback_separator_layout));
        }

        sessionId = getArguments().getString(ExposureActivity.SESSION_ID);
        Log.i(TAG, "session id: " + sessionId);

        // The recording lives in the app's external files directory, under the file name stored
        // for the session.
        sessionAudioFile = new File(getActivity().getExternalFilesDir(null).getAbsolutePath()
                + "/" + getRecordingFileNameFromSession(sessionId));

        sessionHeader.setText(getSessionName(sessionId));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean debugMode = sharedPreferences.getBoolean("debugMode", false);
        setupSamplingIntervalPeriod(sharedPreferences, debugMode);

        // Non-pro users get no skill button; it is hidden, not removed.
        if (!realmDB.isUserPro()) {
            skillsButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Each lookup opens its own Realm and reads the plain String before closing it, so no Realm
     * object outlives the session.
     */
    private String getRecordingFileNameFromSession(String sessionId) {
        Realm realm = realmDB.openRealmSession();
        String storedFileName = realmDB.getSession(realm, sessionId).getFile();
        realmDB.closeRealmSession(realm);
        return storedFileName;

    }

    private String getSessionName(String sessionId) {
        Realm realm = realmDB.openRealmSession();
        String sessionName = realmDB.getSession(realm, sessionId).getSessionName();
        realmDB.closeRealmSession(realm);
        return sessionName;
    }

    private void setupSamplingIntervalPeriod(SharedPreferences sharedPreferences, Boolean debugMode) {
        float samplingIntervalSliderValue = sharedPreferences.getFloat("samplingIntervalSlider", 0.5f);
        // A slider value of zero turns the periodic evaluation off
        this.repetitiveSamplingDisabled = samplingIntervalSliderValue == 0.0f;

        // For example, if SliderPreference.getSeekBarMax returned 30, a slider value of 0.5 gives
        // Math.round(15.0f) = 15 minutes, which is 900000 ms; the rounding makes the period a
        // whole number of minutes.
        final int MINUTES_TO_MILLISECONDS = 60 * 1000;
        if (debugMode) {
            // Debug mode uses a fixed 4-second interval regardless of the slider, but a zero
            // slider still disables sampling.
            this.periodInMilliseconds = 4000;
        } else {
            this.periodInMilliseconds = Math.round(samplingIntervalSliderValue * SliderPreference.getSeekBarMax()) * MINUTES_TO_MILLISECONDS;
        }
    }

    private void disableRepetitiveSampling() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SessionPlaybackListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getArguments();
        // onStart runs before onResume, so the player is already prepared here. Each resume seeks
        // to the SESSION_PLAYTIME argument (0 if absent) and starts a full interval with an
        // elapsed time of 0.
        sessionPlayer.seekTo(extras.getInt(ExposureActivity.SESSION_PLAYTIME));
        sessionSeekBar.setProgress(sessionPlayer.getCurrentPosition());
        scheduleTimers(0);
        setElementsEnabled(true);
        sessionPlayer.start();
        playing = true;
        hideButton(playButtonContainer);
        showButton(pauseButtonContainer);
    }

    // Timer Code Anfang

    private void scheduleTimers(final long elapsedTimeDiff) {
        // When sampling is disabled, neither the timer nor startTimerTime changes.
        if (!repetitiveSamplingDisabled) {
            // A cancelled java.util.Timer cannot schedule again, because schedule throws
            // IllegalStateException. That is why the previous Timer is cancelled, ending its
            // thread, and a fresh Timer is created on every call.
            cancelTimers();
            iterativeEvaluationTimer = new Timer("IterativeEvaluationTimer");
            // The timer fires once per scheduling and does not repeat. The task hands its work to
            // the main thread, which owns the player and the flag. It acts only while audio is
            // still playing, so a pause that came first does nothing. Calling cancel from inside
            // the task lets the timer thread end.
            iterativeEvaluationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sessionTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sessionPlayer != null && playing) {
                                sessionPlayer.pause();
                                playing = false;
                                // Both calls read the position after the pause, so the saved
                                // playtime and the one handed to the evaluation agree.
                                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                                activityCallbacks.onIterativeEvaluationRequested(sessionPlayer.getCurrentPosition());
                                cancelTimers();
                            }
                        }
                    });
                }
            }, periodInMilliseconds - elapsedTimeDiff);
            // Set back by the time already played in this interval, so a later pause measures
            // all of it.
            startTimerTime = System.currentTimeMillis() - elapsedTimeDiff;
        }
    }

    private void cancelTimers() {
        // Timer.cancel has no effect after the first call, so the several paths that call this may
        // overlap.
        iterativeEvaluationTimer.cancel();
    }

    private void pausePlayback() {
        sessionPlayer.pause();
        playing = false;
        // Records the stop time so the next play resumes the remaining part of the interval
        // instead of a full one.
        stoppedTimerTime = System.currentTimeMillis();
        cancelTimers();
        activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
        hideButton(pauseButtonContainer);
        showButton(playButtonContainer);
    }

    // Timer Code Ende

    private void bindButtonInteractions() {

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an interval begun at 1000 and stopped at 5000 gives 4000 ms already
                // played.
                long elapsedTimeDiff = stoppedTimerTime - startTimerTime;
                scheduleTimers(elapsedTimeDiff);

                sessionPlayer.start();
                playing = true;

                hideButton(playButtonContainer);
                showButton(pauseButtonContainer);

            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
            }
        });

        skillsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as pausePlayback, except that the play and pause buttons keep their
                // state and the host is told to open a skill once the position is saved.
                sessionPlayer.pause();
                playing = false;
                stoppedTimerTime = System.currentTimeMillis();
                cancelTimers();
                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                activityCallbacks.onSkillButtonClicked();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v) {
               // Saves the position, then starts MainActivity and finishes the host activity
               // without pausing here; onPause runs as the activity goes away.
               activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
               Intent intent = new Intent(getActivity(), MainActivity.class);
               startActivity(intent);
               getActivity().finish();
           }
        });

    }

    /**
     * Play and pause live in separate containers that are swapped, so only one of them is visible
     * and enabled at a time.
     */
    private void hideButton(LinearLayout button) {
        button.setVisibility(View.GONE);
        button.setEnabled(false);
    }

    private void showButton(LinearLayout button) {
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
    }


    private void setElementsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        skillsButton.setEnabled(enabled);
        sessionSeekBar.setEnabled(enabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is needed on every start because onStop released the last one. prepare is
        // synchronous, so getDuration is valid for setMax below. An IOException is wrapped in
        // MediaPlayerException, which must be unchecked since onStart declares none.
        sessionPlayer = new MediaPlayer();

        try {
            sessionPlayer.setDataSource(sessionAudioFile.getAbsolutePath());
            sessionPlayer.prepare();
        } catch (IOException e) {
            throw new MediaPlayerException("Unable to play file "
                    + sessionAudioFile.getAbsolutePath(), e);
        }

        sessionPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Order matters: the update loop is removed and the position saved before release,
                // since a released player can no longer be queried.
                playing = false;
                cancelTimers();
                setElementsEnabled(false);
                sessionTimeHandler.removeCallbacks(updateSessionTimeInformation);
                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                sessionPlayer.release();
                goToPostSessionEvaluation();
            }
        });
        // The maximum and the progress are both in milliseconds from the player.
        sessionSeekBar.setMax(sessionPlayer.getDuration());
        updateSessionPlayerTimeAndProgress();
    }

    public void updateSessionPlayerTimeAndProgress() {
        sessionTimeHandler.postDelayed(updateSessionTimeInformation, 0);
    }

    private void goToPostSessionEvaluation() {
        activityCallbacks.onPlaybackFinished();
    }

    /**
     * The player of this start and its update loop end here; onStart builds new ones.
     */
    @Override
    public void onStop() {
        // The loop is removed first, since it would otherwise call into the released player.
        sessionTimeHandler.removeCallbacks(updateSessionTimeInformation);
        sessionPlayer.release();
        super.onStop();
    }

    // Stoppt den Player und lässt ihn keine weitere CPU-Leistung ziehen, wenn die Activity vollständig zerstört wird.
    @Override
    public void onDestroy() {
        cancelTimers();
        sessionTimeHandler.removeCallbacks(updateSessionTimeInformation);
        sessionPlayer.release();
        super.onDestroy();
    }

    // Pausiert den Player, wenn die App heruntergefahren wird. Wird nur das Fragment ersetzt, bleibt die Activity.
    @Override
    public void onPause() {
        // Runs only when audio is actually playing; after a pause, the skill button or a timer
        // stop, playing is already false and nothing here runs.
        if (playing) {
            pausePlayback();
            activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
            if (!isRemoving()) {
                getActivity().finish();
            }
        }
        super.onPause();
    }

}
