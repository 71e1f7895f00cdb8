/*
 * Records microphone audio into an mp4 in the app's external files directory, in segments that can
 * be paused and resumed. start() builds a fresh MediaRecorder that writes into recordingFile, and
 * stop() releases it. pauseRecording stops, appends that segment onto saveFile and offers a dialog
 * to resume, discard or save. Saving stores the session in RealmDB with its name, creation date
 * and the time recorded across all segments, while discarding deletes both files and returns to
 * MainActivity. While recording, a one-second timer animates the visualizer icon from the
 * recorder's loudest amplitude.
 */
package de.selbelia.morpheus.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.ui.dialog.ErrorNotAnAudioFileDialog;
import de.selbelia.morpheus.ui.dialog.SavingFileDialog;
import de.selbelia.morpheus.ui.dialog.StopExposureDialog;
import de.selbelia.morpheus.util.FileUtil;
import de.selbelia.morpheus.util.recorder.Mp4ParserWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RecordSessionActivity extends AppCompatActivity {

    private String TAG = "SaveFile TAG";
    /**
     * True only from a successful recorder start until the next stop(). The amplitude timer, the
     * back key and pauseRecording all branch on it.
     */
    private boolean isRecording = false;
    /**
     * Every start() records into this same path, so it only ever holds the current segment.
     */
    private File recordingFile = null;
    /**
     * Collects the appended segments and is the file stored with the saved session.
     */
    private File saveFile = null;
    /**
     * While true, stopAndCleanup does nothing.
     */
    public boolean isSaving = false;
    private static final int NONE = 0;
    private static final int ERROR_DIALOG = 1;
    private static final int SAVING_DIALOG = 2;
    /**
     * Which dialog onResumeFragments shows next; NONE shows none.
     */
    private int showDialog = NONE;
    /**
     * Set from the RECORD_AUDIO answer in onRequestPermissionsResult.
     */
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    /**
     * This and recordingStopTime are nanoTime readings whose difference is the total recorded
     * time, as start() explains.
     */
    private long recordingStartTime;
    private long recordingStopTime;
    /**
     * Holds the creation time as year-month-day_hourminutesecond and is stored with the session.
     */
    private String creationDate;
    private TextView recordingStatus;
    private FloatingActionButton start;
    private FloatingActionButton stop;
    private ImageView visualizerIcon;
    private RealmDB realmDB;
    private String sessionName;
    private UUID mUUID;
    private MediaRecorder myAudioRecorder;

    public static final String RECORD_SESSION = "net.jekyllhyde.momo.activity.RecordSessionActivity.recordSession";
    public static final String IMPORT_SESSION = "net.jekyllhyde.momo.activity.RecordSessionActivity.importSession";
    /**
     * Extras key under which getIntent stores the session source.
     */
    private static final String SESSION_SOURCE = "net.jekyllhyde.momo.activity.RecordSessionActivity.sessionSource";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_session);
        realmDB = ((MoMoApplication) getApplication()).getRealmDB();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        start = findViewById(R.id.start_button);
        stop = findViewById(R.id.stop_button);
        visualizerIcon = findViewById(R.id.visualizerIcon);
        stop.setOnClickListener(stopOnClickListner);
        recordingStatus = findViewById(R.id.recording_status);
        // The time is read once so that the session name and creationDate describe the same
        // moment.
        Time now = new Time();
        now.setToNow();
        creationDate = now.format("%Y-%m-%d_%H%M%S");
        sessionName = FileUtil.createNewSessionName(this, realmDB, now);
        if (isExternalStorageWritable()) {
            // Both files share one random UUID and differ only in the "r" suffix. When storage is
            // not writable, both stay null and the screen closes.
            mUUID = UUID.randomUUID();
            recordingFile = new File(getExternalFilesDir(null)
                    .getAbsolutePath() + "/" + mUUID + "r.mp4");
            // Creates the app's external files directory if it is missing, before the recorder
            // writes into it.
            recordingFile.getParentFile().mkdirs();
            saveFile = new File(getExternalFilesDir(null)
                    .getAbsolutePath() + "/" + mUUID + ".mp4");
            recordingFile.getParentFile().mkdirs();
        } else {
            Log.e("momo","Exernal storage is not writable!");
            // Nothing can be recorded without a file to record into.
            finish();
            return;
        }
        // Without the permission a request is sent, and recording then starts from
        // onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
            if (permissionToRecordAccepted) {
                start();
            }
        } else {
            start();
        }
        // Keeps the screen on for as long as this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasMicrophone() {
        PackageManager pmanager = this.getPackageManager();
        return pmanager.hasSystemFeature(
                PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * The stop button pauses. pauseRecording removes this listener and start() puts it back, so a
     * tap while the dialog is open does nothing.
     */
    View.OnClickListener stopOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pauseRecording();
        }
    };

    /**
     * A new recorder is built on each call because stop() releases the old one. MediaRecorder
     * needs the source, then the format, then the encoder and output set before prepare().
     */
    public void start() {
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        myAudioRecorder.setOutputFile(recordingFile.getAbsolutePath());
        // The timer is set up before prepare(). If starting fails, isRecording stays false and the
        // timer cancels itself on its first tick.
        logMaxAmplitude(myAudioRecorder);
        // nanoTime is monotonic, so the difference with recordingStopTime does not change if the
        // wall clock is adjusted. The start is moved back by the time recorded so far, so the
        // difference at the next stop covers every segment.
        recordingStartTime = System.nanoTime() - (recordingStopTime - recordingStartTime);
        // Any failure goes through stop(), which releases the recorder and stamps
        // recordingStopTime.
        try {
            myAudioRecorder.prepare();
            myAudioRecorder.start();
            isRecording = true;
            visualizerIcon.setVisibility(View.VISIBLE);
        } catch (IllegalStateException ise) {
            Log.e(TAG, "Unable to start AudioRecorder", ise);
            stop();
        } catch (IOException ioe) {
            Log.e(TAG, "Unable to start AudioRecorder", ioe);
            stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to start AudioRecorder", e);
            stop();
        }
        // Shows the listening state and reattaches the stop listener that pauseRecording removed.
        setStartVisibility(View.GONE);
        setRecordingStatusText(getString(R.string.listening));
        setStopVisibility(View.VISIBLE);
        stop.setOnClickListener(stopOnClickListner);
    }

    /**
     * The isRecording guard keeps MediaRecorder.stop() from running twice. The recorder, started
     * or not, is released and set to null so start() always builds a new one.
     */
    public void stop() {
        if (myAudioRecorder != null && isRecording) {
            isRecording = false;
            try {
                myAudioRecorder.stop();
            } catch (RuntimeException e) {
                // Thrown when no audio was captured yet; the recorder is still released.
                Log.e(TAG, "Unable to stop AudioRecorder", e);
            }
            myAudioRecorder.reset();
            myAudioRecorder.release();
            myAudioRecorder = null;
        } else if (myAudioRecorder != null) {
            // prepare() or start() failed, so there is nothing to stop, only to release.
            myAudioRecorder.release();
            myAudioRecorder = null;
        }
        visualizerIcon.setVisibility(View.GONE);
        // Stamped on every call, so the duration read on save ends at the last stop.
        recordingStopTime = System.nanoTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Without a running recording there is no dialog to show, so back leaves the screen.
        if (isRecording) {
            pauseRecording();
        } else {
            stopAndCleanup();
        }
    }

    /**
     * Stops a running recording and deletes both the segment and the collected file, so a
     * discarded session leaves no audio behind, then returns to MainActivity.
     */
    public void stopAndCleanup() {
        if (!isSaving) {
            Log.i(TAG, "onBackPressed from RecordSessionActivitiy");
            if (isRecording) {
                stop();
            }
            recordingFile.delete();
            saveFile.delete();
            startActivity(new Intent(RecordSessionActivity.this, MainActivity.class));
            finish();
        }
    }

    public void pauseRecording() {
        // stop() clears isRecording, so repeated taps or back presses while the dialog is open do
        // nothing.
        if (isRecording) {
            stop.setOnClickListener(null);
            stop();
            // stop() runs first so that the segment file is finished before it is appended to
            // saveFile.
            Mp4ParserWrapper.append(saveFile, recordingFile);
            StopExposureDialog stopExposureDialog = new StopExposureDialog();
            stopExposureDialog.setOnStopExposureDialogClickListener(new StopExposureDialog.OnStopExposureDialogClickListener() {
                @Override
                public void onResumeRecording() {
                    // Resuming records a new segment into the same recordingFile path, and start()
                    // carries the time recorded so far.
                    start();
                }

                @Override
                public void onDiscardRecording() {
                    stopAndCleanup();
                }

                @Override
                public void onSaveAndFinishRecording() {
                    // The elapsed nanoseconds become milliseconds and then text, so 3,725,000 ms
                    // is stored as "01:02:05".
                    String duration = durationToString(TimeUnit.MILLISECONDS.convert(recordingStopTime - recordingStartTime, TimeUnit.NANOSECONDS));
                    realmDB.createSession(sessionName, getString(R.string.recorded), duration, saveFile, creationDate);
                    // Only the segment file is removed. saveFile stays as the session's audio.
                    recordingFile.delete();
                    finish();
                }
            });
            stopExposureDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * After a one-second delay and then once a second, each tick runs on the UI thread and plays a
     * one-second fade-and-grow animation on the visualizer icon. The growth follows the amplitude
     * read at that tick, and the timer cancels itself at the first tick after recording stops.
     */
    private void logMaxAmplitude(final MediaRecorder mediaRecorder) {
        final Timer timer = new Timer("timer");
        timer.schedule(new TimerTask() {
            public void run() {
                RecordSessionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mediaRecorder is the recorder this timer was created with, while
                        // myAudioRecorder is whichever recorder is current.
                        if (isRecording && myAudioRecorder != null && mediaRecorder != null) {
                            int maxAmplitude = 0;
                            try {
                                maxAmplitude = mediaRecorder.getMaxAmplitude();
                            }catch (RuntimeException e) {
                                Log.d(TAG, e.toString());
                            }
                            float scale = 1.5f;
                            if(maxAmplitude > 0) {
                                // 7000 / maxAmplitude is integer division. For example, 1000
                                // gives 7 and a scale of about 1.43; 3500 gives 2 and a scale
                                // of 2.5. Above 3500 it is at least 1, so the scale stays 4.
                                scale = 1 + ((3f / Math.max(1, 7000 / maxAmplitude)));
                            }
                            // The pivot is half the icon's width and height in pixels, so the icon
                            // grows about its center, from its current scale to that scale times
                            // the factor.
                            ScaleAnimation resizeAnim = new ScaleAnimation(visualizerIcon.getScaleX(), visualizerIcon.getScaleX()* scale, visualizerIcon.getScaleY(), visualizerIcon.getScaleY()*scale, visualizerIcon.getWidth()/2, visualizerIcon.getHeight()/2);
                            AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
                            AnimationSet animSet = new AnimationSet(true);
                            animSet.setInterpolator(new DecelerateInterpolator());
                            animSet.addAnimation(fadeOutAnim);
                            animSet.addAnimation(resizeAnim);
                            animSet.setDuration(1000);
                            visualizerIcon.startAnimation(animSet);
                        } else {
                            timer.cancel();
                        }

                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Dialogs are shown here rather than when requested, because fragment transactions after the
     * state is saved throw. The flag is reset so each dialog appears only once.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        switch (showDialog) {
            case ERROR_DIALOG:
                showDialog = NONE;
                ErrorNotAnAudioFileDialog errorDialog = new ErrorNotAnAudioFileDialog();
                errorDialog.show(getSupportFragmentManager(), "");
                break;
            case SAVING_DIALOG:
                showDialog = NONE;
                SavingFileDialog dialog = new SavingFileDialog();
                dialog.show(getSupportFragmentManager(), "");
                break;
            default:
                break;
        }
    }


    /**
     * Request code that onRequestPermissionsResult matches to tell this request's answer apart.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code leaves permissionToRecordAccepted as it was, and start() still
        // runs if it is already true.
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                permissionToRecordAccepted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (permissionToRecordAccepted) {
            start();
        }
    }

    public void setRecordingStatusText(String status) {
        recordingStatus.setText(status);
    }

    public void setStartVisibility(int visibility) {
        start.setVisibility(visibility);
    }

    public void setStopVisibility(int visibility) {
        stop.setVisibility(visibility);
    }

    /**
     * Whole hours come first and are not capped at 24, then the minutes and seconds left over. For
     * 3,725,000 ms that gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so
     * "01:02:05".
     */
    private String durationToString(long millis) {
        return String.format(Locale.GERMANY, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Builds the launch intent and puts the given session source under SESSION_SOURCE.
     */
    public static Intent getIntent(Context context, String sessionSource) {
        Intent intent = new Intent(context, RecordSessionActivity.class);
        intent.putExtra(SESSION_SOURCE, sessionSource);
        return intent;
    }
}
