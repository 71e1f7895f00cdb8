/*
 * Runs a one-shot countdown that, after sdDelay seconds, calls startSD on the owner that built it:
 * the exposure evaluation activity or one of two fragments. Each constructor sets exactly one
 * from-flag and its matching reference, so triggerSD reaches exactly one owner. setupNewTimer
 * starts the countdown and cancelTimer stops it. The timerActive flag keeps at most one timer
 * scheduled.
 */
package de.selbelia.morpheuscomp.ui.activity;

import android.app.Activity;

import de.selbelia.morpheuscomp.data.model.ExposureEvaluationType;
import de.selbelia.morpheuscomp.ui.fragment.ConfirmSkillsLaunchFragment;
import de.selbelia.morpheuscomp.ui.fragment.IterativeEvaluationFragment;

import java.util.Timer;
import java.util.TimerTask;

public class StimulationDetonation extends Activity {

    private Timer sdTimer;
    private boolean fromSessionActivity = false;
    private boolean fromIterativeEvaluationFragment = false;
    private boolean fromConfirmSkillsLaunchFragment = false;
    private boolean timerActive = false;
    private long sdDelay;
    private ExposureEvaluationActivity exposureEvaluationActivity;
    private IterativeEvaluationFragment iterativeEvaluationFragment;
    private ConfirmSkillsLaunchFragment confirmSkillsLaunchFragment;

    /**
     * Only disableSDinPreAndPost clears this flag, and nothing in this class reads it, so owners
     * decide from it whether to start the timer.
     */
    public boolean sdRequired = true;

    public StimulationDetonation(ExposureEvaluationActivity exposureEvaluationActivity, long sdDelay) {
        this.fromSessionActivity = true;
        this.exposureEvaluationActivity = exposureEvaluationActivity;
        this.sdDelay = sdDelay;
        disableSDinPreAndPost(exposureEvaluationActivity);
    }

    public StimulationDetonation(ConfirmSkillsLaunchFragment confirmSkillsLaunchFragment, long sdDelay) {
        this.fromConfirmSkillsLaunchFragment = true;
        this.confirmSkillsLaunchFragment = confirmSkillsLaunchFragment;
        this.sdDelay = sdDelay;
    }

    public StimulationDetonation(IterativeEvaluationFragment iterativeEvaluationFragment, long sdDelay) {
        this.fromIterativeEvaluationFragment = true;
        this.iterativeEvaluationFragment = iterativeEvaluationFragment;
        this.sdDelay = sdDelay;
    }

    public void disableSDinPreAndPost(ExposureEvaluationActivity exposureEvaluationActivity) {
        // Only the activity constructor runs this check; PRE and POST evaluations mark the
        // detonation as not required.
        if (exposureEvaluationActivity.exposureEvaluationType == ExposureEvaluationType.PRE ||
                exposureEvaluationActivity.exposureEvaluationType == ExposureEvaluationType.POST) {
            sdRequired = false;
        }
    }

    public void setupNewTimer() {
        if (!timerActive) {
            sdTimer = new Timer();
            // sdDelay is in seconds, so a delay of 10 schedules the task after 10000 ms.
            sdTimer.schedule(new sdTimerTask(), sdDelay*1000);
            timerActive = true;
        }
    }

    public void cancelTimer() {
        if (timerActive) {
            sdTimer.cancel();
            timerActive = false;
        }
    }

    class sdTimerTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer's own thread, not the UI thread. timerActive stays true after the
            // task fires, so another setupNewTimer does nothing until cancelTimer runs.
            triggerSD();
            sdTimer.cancel(); //Terminate the timer thread
        }
    }

    public void triggerSD() {
        if(fromSessionActivity) {
            exposureEvaluationActivity.startSD();
        }

        if(fromIterativeEvaluationFragment) {
            iterativeEvaluationFragment.startSD();
        }

        if(fromConfirmSkillsLaunchFragment) {
            confirmSkillsLaunchFragment.startSD();
        }
    }
}
