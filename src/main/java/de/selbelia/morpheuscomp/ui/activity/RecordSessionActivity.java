/*
 * Records a session from the microphone in segments. Each start() records into a temporary
 * recordingFile named by a random UUID. Each pause stops the recorder, appends that segment to
 * saveFile with Mp4ParserWrapper, and offers a dialog to resume, discard or save. Saving stores
 * saveFile as a new Realm session with the summed recording time and deletes the temporary file.
 * Discarding deletes both files and returns to MainActivity. A timer started with each recording
 * pulses an icon by the microphone's peak amplitude.
 */
package de.selbelia.morpheuscomp.ui.activity;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheus.ui.dialog.ErrorNotAnAudioFileDialog;
import de.selbelia.morpheuscomp.ui.dialog.SavingFileDialog;
import de.selbelia.morpheuscomp.ui.dialog.StopExposureDialog;
import de.selbelia.morpheuscomp.util.FileUtil;
import de.selbelia.morpheus.util.recorder.Mp4ParserWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RecordSessionActivity extends AppCompatActivity {
    public static final String RECORD_SESSION = "net.jekyllhyde.momo.activity.RecordSessionActivity.recordSession";
    public static final String IMPORT_SESSION = "net.jekyllhyde.momo.activity.RecordSessionActivity.importSession";
    private static final String SESSION_SOURCE = "net.jekyllhyde.momo.activity.RecordSessionActivity.sessionSource";
    private String TAG = "SaveFile TAG";
    /**
     * Random id shared by both file names, giving <id>r.mp4 for the current segment and <id>.mp4
     * for the appended audio.
     */
    private UUID mUUID;

    /**
     * True only between a successful recorder start and the next stop(); the amplitude timer, back
     * handling and pause all check it.
     */
    private boolean isRecording = false;
    private File recordingFile = null;
    private File saveFile = null;
    private String sessionName;
    private String creationDate;
    private MediaRecorder myAudioRecorder;
    private FloatingActionButton start;
    private FloatingActionButton stop;
    private TextView recordingStatus;
    private ImageView visualizerIcon;
    public boolean isSaving = false;
    private RealmDB realmDB;
    /**
     * Kept with recordingStopTime in System.nanoTime units; start() shifts it back so that stop
     * minus start is the total over all segments.
     */
    private long recordingStartTime;
    private long recordingStopTime;

    /**
     * Builds the intent that opens this screen, with the given source stored under SESSION_SOURCE.
     */
    public static Intent getIntent(Context context, String sessionSource) {
        Intent intent = new Intent(context, RecordSessionActivity.class);
        intent.putExtra(SESSION_SOURCE, sessionSource);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so this comes first; the
        // action bar is then hidden below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_session);

        this.realmDB = ((MoMoApplication) getApplication()).getRealmDB();

        ActionBar bar = getSupportActionBar();
        if (bar != null){
            bar.hide();
        }

        start = findViewById(R.id.start_button);
        stop = findViewById(R.id.stop_button);
        visualizerIcon = findViewById(R.id.visualizerIcon);
        stop.setOnClickListener(stopOnClickListner);
        recordingStatus = findViewById(R.id.recording_status);

        // The same moment gives the stored creation date string and the input for the generated
        // session name.
        Time now = new Time();
        now.setToNow();
        creationDate = now.format("%Y-%m-%d_%H%M%S");
        sessionName = FileUtil.createNewSessionName(this, realmDB, now);

        if (isExternalStorageWritable()) {
            //create UUID
            mUUID = UUID.randomUUID();
            //create a new file with the UUID
            recordingFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + mUUID + "r.mp4");
            recordingFile.getParentFile().mkdirs();
            // saveFile collects the appended segments and becomes the session's audio;
            // recordingFile only holds the segment being recorded now.
            saveFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + mUUID + ".mp4");
            recordingFile.getParentFile().mkdirs();
        } else {
            Log.e("momo", "Exernal storage is not writable!");
            // Nothing can be recorded without a file to record into.
            finish();
            return;
        }

        // With permission already granted, recording starts at once; otherwise the request goes
        // out with code 200 and onRequestPermissionsResult starts recording after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
            if (permissionToRecordAccepted) start();
        } else {
            start();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Writable here means the state is exactly MEDIA_MOUNTED; a read-only mount fails the check.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private boolean hasMicrophone() {
        PackageManager pmanager = this.getPackageManager();
        return pmanager.hasSystemFeature(
                PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * MediaRecorder needs the source set before the output format, and the encoder and file after
     * it, all before prepare(); a new recorder is built each time because stop() releases the old
     * one.
     */
    public void start(){
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        myAudioRecorder.setOutputFile(recordingFile.getAbsolutePath());
        // Starts a fresh amplitude timer for this recorder; the timer cancels itself once
        // recording ends.
        logMaxAmplitude(myAudioRecorder);
        // Moved back by the time recorded so far, so the span up to the next stop covers every
        // segment.
        recordingStartTime = System.nanoTime() - (recordingStopTime - recordingStartTime);

        // A failure in prepare() or start() goes through stop(), which releases the recorder while
        // isRecording is still false.
        try {
            myAudioRecorder.prepare();
            myAudioRecorder.start();
            isRecording = true;
            visualizerIcon.setVisibility(View.VISIBLE);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Unable to start AudioRecorder", e);
            stop();
        } catch (IOException e) {
            Log.e(TAG, "Unable to start AudioRecorder", e);
            stop();
        } catch(RuntimeException e) {
            Log.e(TAG, "Unable to start AudioRecorder", e);
            stop();
        }

        // The controls switch to the listening state after the try, and the stop listener is bound
        // again because pauseRecording removes it.
        setStartVisibility(FloatingActionButton.GONE);
        setRecordingStatusText(getString(R.string.listening));
        setStopVisibility(FloatingActionButton.VISIBLE);
        stop.setOnClickListener(stopOnClickListner);
    }
    /**
     * The recorder is stopped only while recording, and released in any case. It is then nulled so
     * a released recorder is never reused. The stop time is taken in every case.
     */
    public void stop(){
        if (myAudioRecorder != null) {
            if (isRecording) {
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
            } else {
                // prepare() or start() failed, so there is nothing to stop, only to release.
                myAudioRecorder.release();
                myAudioRecorder = null;
            }
        }
        visualizerIcon.setVisibility(View.GONE);
        recordingStopTime = System.nanoTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back pauses and shows the stop dialog. When not recording there is no dialog, so it
        // leaves the screen.
        if (isRecording) {
            pauseRecording();
        } else {
            stopAndCleanup();
        }
    }

    /**
     * Does nothing while isSaving is set; otherwise it stops a running recorder, deletes both the
     * segment file and the appended file so nothing of this session is kept, and returns to
     * MainActivity.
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

    /**
     * Removing the stop listener first keeps further taps from pausing again while the dialog is
     * open; start() binds it again on resume.
     */
    public void pauseRecording() {
        if (isRecording) {
            stop.setOnClickListener(null);
            stop();
            // The segment just finished is added to the end of saveFile, so each pause grows the
            // saved audio by one segment.
            Mp4ParserWrapper.append(saveFile, recordingFile);

            StopExposureDialog endDialog = new StopExposureDialog();
            endDialog.setOnStopExposureDialogClickListener(new StopExposureDialog.OnStopExposureDialogClickListener() {
                @Override
                public void onResumeRecording() {
                    start();
                }

                @Override
                public void onDiscardRecording() {
                    stopAndCleanup();
                }

                @Override
                public void onSaveAndFinishRecording() {
                    // Stop minus start is the total recorded nanoseconds, converted to
                    // milliseconds and formatted as hours, minutes and seconds.
                    String exposureDuration = durationToString(TimeUnit.MILLISECONDS.convert(recordingStopTime - recordingStartTime, TimeUnit.NANOSECONDS));
                    realmDB.createSession(sessionName, getString(R.string.recorded), exposureDuration, saveFile, creationDate);

                    // Only the segment file is deleted; saveFile stays on disk because the new
                    // session refers to it.
                    recordingFile.delete();
                    finish();
                }
            });
            endDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * A java.util.Timer runs its task on its own thread, so each tick hands the view work to the
     * UI thread; ticks start after one second and repeat every second.
     */
    private void logMaxAmplitude(final MediaRecorder mediaRecorder) {
        long delay = 1000;
        long period = 1000;

        Timer timer = new Timer("timer");
        TimerTask timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The icon pulses only while recording with a live recorder; at the first
                        // tick after a stop the timer cancels itself, which is why each start()
                        // creates its own timer.
                        if (isRecording && myAudioRecorder != null && mediaRecorder != null) {
                            int maxAmplitude = 0;
                            // getMaxAmplitude reports the peak since its previous call, so each
                            // tick reflects about the last second; an exception leaves 0, which
                            // keeps the default magnitude.
                            try { maxAmplitude = mediaRecorder.getMaxAmplitude(); }
                            catch (RuntimeException e) { Log.d(TAG, e.toString()); }
                            // Integer division: an amplitude of 3500 gives 7000/3500 = 2, so
                            // magnitude = 1 + 3/2 = 2.5. An amplitude of 1000 gives 7, about 1.43.
                            // With no amplitude reading, the magnitude stays at 1.5. Above 3500 the
                            // quotient is kept at 1, so the magnitude stays at 4.
                            int diminisher = 7000;
                            float magnitude = 1.5f;
                            if (maxAmplitude > 0) {
                                maxAmplitude = Math.max(1, diminisher / maxAmplitude);
                                magnitude = 1.0f + 3.0f / maxAmplitude;
                            }

                            // Grows the icon from its current scale by the magnitude around its
                            // center while it fades out, over one second, the same length as the
                            // tick period.
                            final ScaleAnimation scaleAnimation = new ScaleAnimation
                                    (visualizerIcon.getScaleX(), visualizerIcon.getScaleX() * magnitude, visualizerIcon.getScaleY(), visualizerIcon.getScaleY() * magnitude, visualizerIcon.getWidth() / 2, visualizerIcon.getHeight() / 2);

                            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

                            AnimationSet animationSet = new AnimationSet(true);

                            animationSet.setInterpolator(new DecelerateInterpolator());
                            animationSet.addAnimation(fadeOutAnimation);
                            animationSet.addAnimation(scaleAnimation);
                            animationSet.setDuration(1000);
                            visualizerIcon.startAnimation(animationSet);
                        } else {
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, delay, period);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Dialogs are shown here, where fragment transactions are allowed after state restore. Each
        // flag is reset so its dialog shows once.
        switch (showDialog) {
            case SAVING_DIALOG: {
                showDialog = NONE;
                SavingFileDialog savingFileDialog = new SavingFileDialog();
                savingFileDialog.show(getSupportFragmentManager(), "");
                break;
            }
            case ERROR_DIALOG: {
                showDialog = NONE;
                ErrorNotAnAudioFileDialog fileDialog = new ErrorNotAnAudioFileDialog();
                fileDialog.show(getSupportFragmentManager(), "");
                break;
            }
        }
    }
    /**
     * Values for showDialog, which onResumeFragments reads; NONE means no dialog is pending.
     */
    private static final int NONE = 0;
    private static final int ERROR_DIALOG = 1;
    private static final int SAVING_DIALOG = 2;
    private int showDialog = NONE;
    /**
     * The stop button pauses rather than ends recording; ending is chosen in the dialog that
     * pauseRecording shows.
     */
    View.OnClickListener stopOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pauseRecording();
        }
    };
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 200, the one used in onCreate, updates the flag; the start check below
        // runs for any code with the last known flag.
        switch (requestCode) {
            case 200:
                // results are empty when the request was cancelled
                permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (permissionToRecordAccepted) start();
    }
    public void setRecordingStatusText(String s) {
        recordingStatus.setText(s);
    }
    public void setStartVisibility(int n) {
        start.setVisibility(n);
    }
    public void setStopVisibility(int n) {
        stop.setVisibility(n);
    }
    /**
     * 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so 01:02:05; hours
     * are not wrapped at 24, and the fixed locale keeps the device's locale from changing the
     * output.
     */
    private String durationToString(long millis) {
        return String.format(Locale.GERMANY, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
