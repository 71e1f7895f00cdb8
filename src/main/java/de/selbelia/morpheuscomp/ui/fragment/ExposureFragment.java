/*
 * Plays a session's recorded audio, shows its progress and pauses at a fixed period so the host
 * activity can request an evaluation. The session id from the arguments is looked up in the Realm
 * database for the audio file name and title. onStart prepares a new MediaPlayer, onResume seeks
 * to the playtime in the arguments and starts it, and onStop releases it. While playing, a
 * java.util.Timer fires once per period, and a Handler carries that event to the main thread and
 * refreshes the time label and progress bar every 10 ms. Pauses, skill switches, back presses,
 * completion, timer events and refreshes all report the position through onSaveSessionPlaytime.
 */
package de.selbelia.morpheuscomp.ui.fragment;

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

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.FlavorConfig;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.exception.MediaPlayerException;
import de.selbelia.morpheuscomp.ui.activity.ExposureActivity;
import de.selbelia.morpheuscomp.ui.activity.MainActivity;
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonation;
import de.selbelia.morpheuscomp.util.Utils;
import de.selbelia.morpheus.util.sliderpreference.SliderPreference;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ExposureFragment extends Fragment {

    /**
     * Static, so every instance shares it; onCreate and scheduleTimers replace it, and
     * cancelTimers cancels whichever timer was assigned last.
     */
    public static Timer iterativeEvaluationTimer;

    private String TAG = "SessionPlayback TAG";

    private ProgressBar sessionSeekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton skillsButton;
    private ImageButton backButton;

    private LinearLayout playButtonContainer;
    private LinearLayout pauseButtonContainer;

    private TextView sessionHeader;
    private TextView sessionTimeTextView;

    private View view;
    /**
     * Bound to the looper of the thread that creates the fragment; the timer task and the refresh
     * loop post to it so their work runs on that thread.
     */
    private Handler sessionTimeHandler = new Handler();
    private MediaPlayer sessionPlayer;
    private File sessionAudioFile;
    private String sessionId;
    private RealmDB realmDB;
    private Callbacks activityCallbacks;

    /**
     * True from a start until the next pause, timer event or completion; the timer task and
     * onPause read it.
     */
    private boolean playing = false;
    /**
     * startTimerTime and stoppedTimerTime are wall-clock milliseconds; at the next play their
     * difference is the part of the period already played.
     */
    private long startTimerTime;
    private long stoppedTimerTime;
    private boolean repetitiveSamplingDisabled;
    /**
     * Full length of one sampling period, the delay used by scheduleTimers when nothing of the
     * period has been played yet.
     */
    private long periodInMilliseconds;

    private StimulationDetonation stimulationDetonation;

    public static ExposureFragment newInstance() {
        return new ExposureFragment();
    }

    public ExposureFragment() {
    }

    public interface Callbacks {
        void onSaveSessionPlaytime(int sessionPlaytime);
        void onIterativeEvaluationRequested(int sessionPlaytime);
        void onSkillButtonClicked();
        void onPlaybackFinished();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so cancelTimers always has a timer to cancel, even when sampling is
        // disabled and scheduleTimers never replaces it.
        iterativeEvaluationTimer = new Timer("IterativeEvaluationTimer");
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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

        setElementsEnabled(false);
        bindButtonInteractions();

        // The basic flavour takes the skill button and its separator out of the layout;
        // skillsButton still points at the detached view, so the later listener and setEnabled
        // calls on it do nothing visible.
        if(FlavorConfig.type == FlavorConfig.Type.BASIC) {
            ((LinearLayout) view.findViewById(R.id.session_playback_button_container))
                    .removeView(view.findViewById(R.id.session_playback_skill_layout));
            ((LinearLayout) view.findViewById(R.id.session_playback_button_container))
                    .removeView(view.findViewById(R.id.session_playback_separator_layout));
        }

        sessionId = getArguments().getString(ExposureActivity.SESSION_ID);

        Log.i(TAG, "session id: " + sessionId);

        // The audio file is resolved inside the app's external files directory, under the file
        // name stored for the session.
        sessionAudioFile = new File(getActivity()
                .getExternalFilesDir(null).getAbsolutePath() + "/" + getRecordingFileNameFromSession(sessionId));
        sessionHeader.setText(getSessionName(sessionId));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setupSamplingIntervalPeriod(sharedPreferences, sharedPreferences.getBoolean("debugMode", false));


        // GONE hides the skills button and also gives up its space in the layout.
        if(!realmDB.isUserPro()) {
            skillsButton.setVisibility(View.GONE);
        }
        return view;
    }

    private String getRecordingFileNameFromSession(String id) {
        // Each lookup opens and closes its own Realm, and the string is read before closing
        // because objects from a Realm cannot be used after it is closed.
        Realm realm = realmDB.openRealmSession();
        String fileName = realmDB.getSession(realm, id).getFile();
        realmDB.closeRealmSession(realm);

        return fileName;
    }

    private String getSessionName(String id) {
        Realm realm = realmDB.openRealmSession();
        String sessionName = realmDB.getSession(realm, id).getSessionName();
        realmDB.closeRealmSession(realm);

        return sessionName;
    }


    private void setupSamplingIntervalPeriod(final SharedPreferences sharedPreferences, Boolean debugModeEnabled) {

        // The slider value is a fraction with 0.5 as the default; exactly 0.0 turns periodic
        // evaluation off.
        float samplingInterval = sharedPreferences.getFloat("samplingIntervalSlider", 0.5f);

        repetitiveSamplingDisabled = (samplingInterval == 0.0f);

        // Debug mode fixes the period at 4000 ms, whatever the slider says.
        if(debugModeEnabled) {
            periodInMilliseconds = 4000;
        } else {
            // The fraction times the slider maximum is rounded to whole minutes, then converted to
            // milliseconds; were that maximum 10, a value of 0.5 gives round(5.0) = 5 minutes, or
            // 300000 ms.
            periodInMilliseconds = Math.round(samplingInterval * SliderPreference.getSeekBarMax()) * 60 * 1000;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Callback
        try {
            activityCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SessionPlaybackListener");
        }
    }

    @Override
    public void onResume() {
        // Runs after onStart has built and prepared the player, so seekTo and start here act on a
        // ready player.
        super.onResume();

        // retrieve bundled parameters
        Bundle bundle = this.getArguments();

        // seek to previously selected session position
        sessionPlayer.seekTo(bundle.getInt(ExposureActivity.SESSION_PLAYTIME));
        // update progress
        sessionSeekBar.setProgress(sessionPlayer.getCurrentPosition());

        // resume handled playback finish / timer events
        scheduleTimers(0);

        // restart / enable media player elements
        setElementsEnabled(true);
        // Each resume starts playback and a full timer period (offset 0), whatever state the
        // player was in before the screen was left.
        sessionPlayer.start();
        playing = true;
        hideButton(playButtonContainer);
        showButton(pauseButtonContainer);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each call cancels the previous one and
     * creates a new one. The delay is the period minus the time already played in it: a period of
     * 300000 ms with 120000 ms played before a pause leaves 180000 ms. A negative delay makes
     * schedule throw IllegalArgumentException.
     */
    private void scheduleTimers(long additionalOffset) {
        // With sampling disabled nothing is scheduled and startTimerTime keeps its previous value.
        if(!repetitiveSamplingDisabled) {
            cancelTimers();
            iterativeEvaluationTimer = new Timer("IterativeEvaluationTimer");
            iterativeEvaluationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // run executes on the Timer's background thread and hands the work to the main
                    // thread, which owns the player and the flag. The playing check skips the
                    // evaluation if playback was paused or finished in the meantime.
                    sessionTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sessionPlayer != null && playing) {
                                sessionPlayer.pause();
                                playing = false;
                                // Both callbacks get the paused position. The cancel ends the
                                // fired timer's thread, and the next play or resume builds a new
                                // timer.
                                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                                activityCallbacks.onIterativeEvaluationRequested(sessionPlayer.getCurrentPosition());
                                cancelTimers();
                            }
                        }
                    });
                }
            }, periodInMilliseconds - additionalOffset);
            // Recorded, less the time already played in the period, so that a later pause can
            // measure all of the period that has elapsed.
            startTimerTime = System.currentTimeMillis() - additionalOffset;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // setup media player
        sessionPlayer = new MediaPlayer();
        try {
            // prepare works synchronously, so the duration is known by the time the progress bar
            // reads it below. A failure is rethrown as MediaPlayerException, which must be
            // unchecked because onStart declares no exceptions.
            sessionPlayer.setDataSource(sessionAudioFile.getAbsolutePath());
            sessionPlayer.prepare();
        } catch (IOException e) {
            throw new MediaPlayerException("Unable to play file " + sessionAudioFile.getAbsolutePath(), e);
        }

        sessionPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // mark playback finished
                playing = false;

                // cancel timers
                cancelTimers();

                // disable media player elements
                setElementsEnabled(false);

                // kill GUI update handler
                sessionTimeHandler.removeCallbacks(updateSessionTimeInformation);

                // The position is read before release, since a released player must not be used
                // again.
                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                sessionPlayer.release();
                goToPostSessionEvaluation();
            }
        });

        // set app's seekbar scale max to true session length
        sessionSeekBar.setMax(sessionPlayer.getDuration());
        // Starts the refresh loop once the player is prepared, before onResume starts playback, so
        // the label shows the position even while nothing plays.
        updateSessionPlayerTimeAndProgress();

    }

    private void disableRepetitiveSampling() {
    }

    private void cancelTimers() {
        // Timer.cancel may be called repeatedly without harm, so each pause path calls this
        // without checking for a scheduled task.
        iterativeEvaluationTimer.cancel();
    }

    private void pausePlayback() {
        sessionPlayer.pause();
        playing = false;
        // Marks the moment of the pause, so that the next play can subtract the part of the period
        // already played.
        stoppedTimerTime = System.currentTimeMillis();

        cancelTimers();
        activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());

        hideButton(pauseButtonContainer);
        showButton(playButtonContainer);
    }

    private void bindButtonInteractions(){

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the played part of the current period, every segment up to the last
                // pause.
                long additionalOffset = stoppedTimerTime - startTimerTime;
                scheduleTimers(additionalOffset);
                // The timer is scheduled before playback starts, so the rest of the period is
                // counted from this moment.
                sessionPlayer.start();
                playing = true;

                hideButton(playButtonContainer);
                showButton(pauseButtonContainer);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayback();
            }
        });

        skillsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as pausePlayback, except the play/pause buttons are not swapped before
                // handing over to the skills screen.
                sessionPlayer.pause();
                playing = false;
                stoppedTimerTime = System.currentTimeMillis();
                cancelTimers();
                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                // The position is saved first, so the host already holds the current playtime when
                // it switches to the skills screen.
                activityCallbacks.onSkillButtonClicked();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back saves the position without pausing; if the session is still playing,
                // onPause, which runs as the activity finishes, pauses it.
                activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private void hideButton(LinearLayout layout) {
        // Only one of the play and pause containers is shown at a time; the hidden one is also
        // disabled.
        layout.setVisibility(View.GONE);
        layout.setEnabled(false);
    }

    private void showButton(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
        layout.setEnabled(true);
    }

    private void setElementsEnabled(boolean enabled) {
        // Controls stay disabled until onResume has started the player, and completion disables
        // them again before the player is released.
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        skillsButton.setEnabled(enabled);
        sessionSeekBar.setEnabled(enabled);
    }

    /**
     * Refresh loop on the handler's thread: it saves the position, updates the label and bar, then
     * reposts itself 10 ms later. Only removeCallbacks in onStop, onDestroy or the completion
     * listener ends it.
     */
    private Runnable updateSessionTimeInformation = new Runnable() {
        @Override
        public void run() {
            // regularly store current playback position
            activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
            int duration = sessionPlayer.getDuration();
            int currentDuration = sessionPlayer.getCurrentPosition();

            String totalTimeLabel = Utils.millisecondsToMinutes(duration);
            String currentTimeLabel = Utils.millisecondsToMinutes(currentDuration);

            sessionTimeTextView.setText(currentTimeLabel + " / " + totalTimeLabel);

            // update seek bar progress
            sessionSeekBar.setProgress(sessionPlayer.getCurrentPosition());

            // handler for regular session time updates
            sessionTimeHandler.postDelayed(this, 10);
        }
    };

    public void updateSessionPlayerTimeAndProgress() {
        // A delay of 0 runs the first refresh on the next pass of the handler's queue rather than
        // inline.
        sessionTimeHandler.postDelayed(updateSessionTimeInformation, 0);
    }

    private void goToPostSessionEvaluation() {
        activityCallbacks.onPlaybackFinished();
    }

    /**
     * The player of this start and its update loop end here, the loop first because it reads from
     * the player; onStart builds new ones.
     */
    @Override
    public void onStop() {
        sessionTimeHandler.removeCallbacks(updateSessionTimeInformation);
        sessionPlayer.release();
        super.onStop();
    }

    /**
     * Also cancels the shared timer, which onStop leaves running, when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        // cancel handled playback finish / timer events
        cancelTimers();
        // kill GUI update handler
        sessionTimeHandler.removeCallbacks(updateSessionTimeInformation);
        // release media player
        sessionPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the screen while playing pauses, saves the position and finishes the activity;
        // when only this fragment is replaced, the activity stays. A paused or finished session is
        // left as it is.
        if(playing) {
            pausePlayback();
            activityCallbacks.onSaveSessionPlaytime(sessionPlayer.getCurrentPosition());
            if (!isRemoving()) {
                getActivity().finish();
            }
        }
        super.onPause();
    }

}
