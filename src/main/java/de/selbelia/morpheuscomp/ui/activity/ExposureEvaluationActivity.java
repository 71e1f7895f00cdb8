/*
 * Runs a paged questionnaire before or after an exposure. onCreate reads the session id and the
 * PRE or POST type from the intent, fills questions with the matching resource ids, and builds a
 * ViewPager with one fragment per question. Each fragment reports through saveEvaluationAnswer,
 * which stores the value and advances the pager. On the last question it writes all answers to
 * Realm and opens the next screen. A StimulationDetonation built from a stored slider preference
 * is shared with every fragment, and onStop saves the answers again unless a PRE run was aborted.
 */
package de.selbelia.morpheuscomp.ui.activity;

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

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.ExposureEvaluationType;
import de.selbelia.morpheuscomp.data.model.PostSessionEvaluationQuestions;
import de.selbelia.morpheuscomp.data.model.PreSessionEvaluationQuestions;
import de.selbelia.morpheuscomp.ui.fragment.ExposureEvaluationFragment;
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to run Pre/post exposures before and after a session
 */
public class ExposureEvaluationActivity extends FragmentActivity {

    private ViewPager viewPager;
    private String sessionId;

    /**
     * Parsed with valueOf from the "session_evaluation_type" extra, so a missing or unknown value
     * throws in onCreate before anything is shown.
     */
    public ExposureEvaluationType exposureEvaluationType;
    public StimulationDetonation stimulationDetonation;

    public List<String> questions = new ArrayList<>();
    /**
     * Answers keyed by question resource id; answering the same question again overwrites the
     * earlier value, and saveExposureEvaluation writes this whole map.
     */
    private Map<String, Integer> answeredQuestions = new HashMap<>();

    private RealmDB realmDB;

    /**
     * Set only when a PRE evaluation is abandoned through the back dialog after its exposure was
     * deleted, so onStop does not save answers for it.
     */
    private Boolean aborted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_evaluation);

        this.realmDB = ((MoMoApplication) getApplication()).getRealmDB();
        this.sessionId = getIntent().getStringExtra(ExposureActivity.SESSION_ID);
        this.exposureEvaluationType = ExposureEvaluationType.valueOf(getIntent().getStringExtra("session_evaluation_type"));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The timeout is the slider's minimum plus the stored fraction of its span, with 0.5 when
        // nothing is stored; with a minimum of 10 and a span of 20 the default gives 10 + 0.5 * 20
        // = 20, rounded to a long.
        long stimulationDetonationTimeout = Math.round(SliderDissociationPreference.getSeekBarMin() +
                sharedPref.getFloat("dissociationThresholdSlider", 0.5f) * SliderDissociationPreference.getSeekBarSpan());

        this.stimulationDetonation = new StimulationDetonation(ExposureEvaluationActivity.this, stimulationDetonationTimeout);

        collectQuestions(exposureEvaluationType);
        instantiateViewPager();
    }

    /**
     * Opens StimulationDetonationActivity for the same session without finishing, so this screen
     * stays below it on the back stack.
     */
    public void startSD() {
        Intent startSDIntent = new Intent(ExposureEvaluationActivity.this, StimulationDetonationActivity.class);
        startSDIntent.putExtra(ExposureActivity.SESSION_ID, sessionId);
        ExposureEvaluationActivity.this.startActivity(startSDIntent);
    }

    /**
     * Any type other than PRE falls through to the post-session questions, added in enum
     * declaration order.
     */
    private void collectQuestions(ExposureEvaluationType type) {
        if (type == ExposureEvaluationType.PRE) {
            for (PreSessionEvaluationQuestions question : PreSessionEvaluationQuestions.values()) {
                questions.add(question.getResourceId());
            }
        } else {
            for (PostSessionEvaluationQuestions question : PostSessionEvaluationQuestions.values()) {
                questions.add(question.getResourceId());
            }
        }
    }

    private void instantiateViewPager() {
        viewPager = findViewById(R.id.session_evaluation_pager);

        if (stimulationDetonation.sdRequired) {
            // Returning true consumes every touch, so the pager can't be swiped and pages change
            // only through saveEvaluationAnswer; a press cancels the timer and lifting the finger
            // sets up a new one.
            viewPager.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stimulationDetonation.cancelTimer();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stimulationDetonation.setupNewTimer();
                }
                return true;
            });
        }

        PagerAdapter pagerAdapter = new ExposureEvaluationActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The first visit to a page records 0 for its question, so a question shown but
                // left unanswered is still saved with the default; a later visit keeps an answer
                // already given.
                if (answeredQuestions.get(questions.get(position)) == null){
                    answeredQuestions.put(questions.get(position), 0); //set value to default unchanged slider position
                }
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Any stop without a PRE abort writes the current answers, whether or not every question
        // was answered.
        if (!aborted) {
            saveExposureEvaluation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Yes on a PRE evaluation deletes the session's latest exposure and marks the run aborted
        // before returning to MainActivity; for POST it only leaves, and No just closes the
        // dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.abort_evaluation));
        alertDialog.setMessage(getString(R.string.abort_evaluation_description));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_abort), (dialog, which) -> {
            dialog.dismiss();
            if (exposureEvaluationType == ExposureEvaluationType.PRE) {
                realmDB.deleteLatestExposureFromSession(getIntent().getStringExtra(ExposureActivity.SESSION_ID));
                aborted = true;
            }
            startActivity(new Intent(ExposureEvaluationActivity.this, MainActivity.class));
            finish();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * Callback method for saving value questions and starting the next question. If all questions are
     * answered, save the data to Realm and proceed to the next activity
     *
     * @param question Value of the current question
     * @param value    Value of the answered question
     */
    public void saveEvaluationAnswer(String question, int value) {
        answeredQuestions.put(question, value);
        Log.d("Evaluation", question + "," + String.valueOf(value));
        // With five questions, an answer on position 3 gives 4 < 5 and moves on, while an answer
        // on position 4 gives 5, which ends the questionnaire.
        if (viewPager.getCurrentItem() + 1 < questions.size()) {
            transitionToNextQuestion(viewPager.getCurrentItem() + 1);
        } else {
            saveExposureEvaluation();
            goToNextActivity();
        }
    }

    private void transitionToNextQuestion(int questionNumber) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The page change is posted 500 ms later on the main looper, so the answered page stays
        // visible briefly before the smooth scroll.
        handler.postDelayed(() -> viewPager.setCurrentItem(questionNumber, true), 500);
    }

    public void saveExposureEvaluation() {
        realmDB.createExposureEvaluation(exposureEvaluationType, answeredQuestions, sessionId);
    }

    /**
     * Start the next Activity depending on the type of Evaluation. Pre-Exposure will open the
     * ExposureActivity and Displays the ExposureFinishedActivity on a Post-Exposure run.
     */
    public void goToNextActivity() {
        Intent intentToStart;
        // PRE leads into the exposure for this session; POST first marks the exposure completed
        // and then shows the finished screen with the same session id.
        if (exposureEvaluationType == ExposureEvaluationType.PRE) {
            intentToStart = ExposureActivity.getStartIntent(this, getIntent().getStringExtra(ExposureActivity.SESSION_ID), 0);
        } else {
            realmDB.updateExposureCompleted(getIntent().getStringExtra(ExposureActivity.SESSION_ID));

            intentToStart = new Intent(ExposureEvaluationActivity.this, ExposureFinishedActivity.class);
            intentToStart.putExtra(ExposureActivity.SESSION_ID, getIntent().getStringExtra(ExposureActivity.SESSION_ID));
        }
        startActivity(intentToStart);
        finish();
    }

    /**
     * Pager Adapter for Questions
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh fragment for its question and the same stimulationDetonation
            // instance; the state adapter may destroy off-screen pages and call this again for
            // them.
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
            return "rawr";
        }
    }
}
