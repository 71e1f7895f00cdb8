/*
 * Runs the pre- or post-exposure questionnaire chosen by the intent, with one ViewPager page per
 * question resource id. Each answer is stored in answeredQuestions and advances the pager. After
 * the last answer the map is written to RealmDB, and control moves to ExposureActivity for a pre
 * evaluation or to ExposureFinishedActivity for a post one. A StimulationDetonation built from the
 * preferences is shared with every page, and when it is required, touches cancel and restart its
 * timer. onStop also saves the answers unless a pre evaluation was aborted through the back
 * dialog.
 */
package de.selbelia.morpheus.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.ExposureEvaluationType;
import de.selbelia.morpheus.data.model.PostSessionEvaluationQuestions;
import de.selbelia.morpheus.data.model.PreSessionEvaluationQuestions;
import de.selbelia.morpheus.ui.fragment.ExposureEvaluationFragment;
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExposureEvaluationActivity extends FragmentActivity {

    /**
     * Filled once in onCreate in enum declaration order; list positions are pager positions, and
     * the adapter count is the list's size.
     */
    public List<String> questions = new ArrayList<>();
    public ExposureEvaluationType exposureEvaluationType;
    public StimulationDetonation stimulationDetonation;

    private ViewPager viewPager;
    /**
     * Keyed by question resource id; a visited but unanswered question holds 0.
     */
    private Map<String, Integer> answeredQuestions = new HashMap<>();
    private RealmDB realmDB;
    private String sessionId;
    /**
     * Set only when a pre evaluation is aborted; an aborted post evaluation still reaches the save
     * in onStop.
     */
    private Boolean aborted = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_evaluation);

        // Get references to objects
        realmDB = ((MoMoApplication) getApplication()).getRealmDB();

        sessionId = getIntent().getStringExtra(ExposureActivity.SESSION_ID);
        // valueOf throws when the extra is missing or names no constant, so every caller must pass
        // a valid ExposureEvaluationType name.
        exposureEvaluationType = ExposureEvaluationType.valueOf(getIntent().getStringExtra("session_evaluation_type"));

        // SD
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The delay is fraction times span plus minimum, rounded. With a span of 20 and a minimum
        // of 10, the default 0.5 gives 20.
        long triggerDelay = Math.round(sharedPreferences.getFloat("dissociationThresholdSlider", 0.5f) * SliderDissociationPreference.getSeekBarSpan() + SliderDissociationPreference.getSeekBarMin());
        stimulationDetonation = new StimulationDetonation(this, triggerDelay);

        collectQuestions(exposureEvaluationType);
        // The questions must be collected first, because the pager adapter reads their count and
        // entries.
        instantiateViewPager();
    }

    /**
     * Opens StimulationDetonationActivity with this session id as the only extra.
     */
    public void startSD(){
        Intent intent = new Intent(this, StimulationDetonationActivity.class);
        intent.putExtra(ExposureActivity.SESSION_ID, sessionId);
        startActivity(intent);
    }

    private void collectQuestions(ExposureEvaluationType exposureEvaluationType){
        // Collect questions based on their type
        if (exposureEvaluationType == ExposureEvaluationType.PRE) {
            for (PreSessionEvaluationQuestions question : PreSessionEvaluationQuestions.values())
                questions.add(question.getResourceId());
        } else {
            for (PostSessionEvaluationQuestions question : PostSessionEvaluationQuestions.values())
                questions.add(question.getResourceId());
        }
    }

    private void instantiateViewPager() {
        viewPager = (ViewPager) findViewById(R.id.session_evaluation_pager);

        if (stimulationDetonation.sdRequired) {
            viewPager.setOnTouchListener((view, motionEvent) -> {
                // Bridge touch events from fragment to here for rescheduling SD start
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    stimulationDetonation.cancelTimer();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    stimulationDetonation.setupNewTimer();
                // Returning true consumes every touch, so the pager never receives swipes and
                // pages change only through saveEvaluationAnswer. A press cancels the timer and a
                // release starts a new one.
                return true;
            });
        }

        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For determining whether a question has been answered
                if (answeredQuestions.get(questions.get(position)) == null)
                    answeredQuestions.put(questions.get(position), 0);

                // Rebuilds the options menu for the newly selected page.
                invalidateOptionsMenu();
            }
        });
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, including after the finish in goToNextActivity and when the user
        // leaves the app mid-evaluation.
        if (!aborted)
            // Save evaluation
            saveExposureEvaluation();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets a new fragment holding the same StimulationDetonation instance.
            ExposureEvaluationFragment fragment = ExposureEvaluationFragment.Companion.newInstance(questions.get(position));
            fragment.setStimulationDetonation(stimulationDetonation);
            return fragment;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page returns the same fixed title.
            return "rawr";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Open dialog for confirming
        AlertDialog alertDialog = new AlertDialog.Builder(ExposureEvaluationActivity.this).create();
        alertDialog.setTitle(getString(R.string.abort_evaluation));
        alertDialog.setMessage(getString(R.string.abort_evaluation_description));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_abort), (dialog, which) -> {
            dialog.dismiss();
            // Only a pre evaluation deletes the session's latest exposure; both types then return
            // to MainActivity.
            if (exposureEvaluationType == ExposureEvaluationType.PRE) {
                realmDB.deleteLatestExposureFromSession(getIntent().getStringExtra(ExposureActivity.SESSION_ID));
                aborted = true;
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        // Declining just closes the dialog and keeps the evaluation open.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }

    public void saveEvaluationAnswer(String question, int answer) {
        answeredQuestions.put(question, answer);

        // For debugging- Printing out last answered question
        Log.d("Evaluation", question + "," + String.valueOf(answer));

        // Transition to the next question
        if (viewPager.getCurrentItem() + 1 < questions.size()) {
            // For example, with 5 questions, answering at position 3 moves to 4, while answering
            // at position 4 finishes, since 5 is not below 5.
            transitionToNextQuestion(viewPager.getCurrentItem() + 1);
        } else {
            // Save evaluation and move on after answering last question
            saveExposureEvaluation();
            goToNextActivity();
        }
    }

    private void transitionToNextQuestion(int position) {
        // The page change is posted to the main looper with a 500 ms delay, then animated.
        new Handler(Looper.getMainLooper()).postDelayed(() -> viewPager.setCurrentItem(position, true), 500);
    }

    public void saveExposureEvaluation() {
        // Save evaluation in database
        realmDB.createExposureEvaluation(exposureEvaluationType, answeredQuestions, sessionId);
    }

    public void goToNextActivity() {
        // Building the intent for creating next activity
        Intent intent;

        // A pre evaluation leads into playback from 0; a post evaluation first marks the exposure
        // completed in the database.
        if (exposureEvaluationType == ExposureEvaluationType.PRE) {
            // Start exposure if user finished pre session questions
            intent = ExposureActivity.getStartIntent(this, getIntent().getStringExtra(ExposureActivity.SESSION_ID), 0);
        } else {
            // Set exposure status finished and start congratulation screen
            realmDB.updateExposureCompleted(getIntent().getStringExtra(ExposureActivity.SESSION_ID));

            intent = new Intent(this, ExposureFinishedActivity.class);
            intent.putExtra(ExposureActivity.SESSION_ID, getIntent().getStringExtra(ExposureActivity.SESSION_ID));
        }

        // Start built intent
        startActivity(intent);
        // Calling finish keeps the evaluation out of the back stack.
        finish();
    }
}
