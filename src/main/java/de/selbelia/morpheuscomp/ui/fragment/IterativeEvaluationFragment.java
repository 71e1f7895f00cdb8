/*
 * Collects a rating from 0 to 100 on a slider and returns it with the session playtime to the host
 * activity through Callbacks. onCreateView reads the session id and playtime from the arguments
 * and builds an inactivity timer in stimulationDetonation; onStart arms it and onStop cancels it.
 * A touch on the screen or the slider stops the timer, and lifting a screen touch restarts it.
 * Releasing the slider ends the evaluation, and startSD opens StimulationDetonationActivity with
 * the same id and playtime.
 */
package de.selbelia.morpheuscomp.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.ui.activity.ExposureActivity;
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonation;
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonationActivity;

public class IterativeEvaluationFragment extends Fragment {

    /**
     * Set in onAttach; the slider listener calls it once a drag ends.
     */
    private Callbacks sessionPlaybackListener;

    private SeekBar questionScale;
    private TextView questionHeader;
    private TextView questionScaleLabel;

    /**
     * Bundle.getInt gives 0 when the playtime argument is absent.
     */
    private Integer sessionPlaytime;
    private String sessionId;

    private StimulationDetonation stimulationDetonation;
    private View view;

    public static IterativeEvaluationFragment newInstance() {
        return new IterativeEvaluationFragment();
    }

    public interface Callbacks {
        void onIterativeEvaluationFinished(int sessionPlaytime, int sessionPlaybackEvaluation);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_iterative_evaluation, container, false);
        questionHeader = (TextView) view.findViewById(R.id.iterative_evaluation_question_header);
        questionScaleLabel = (TextView) view.findViewById(R.id.iterative_evaluation_scale_label);
        questionScale = (SeekBar) view.findViewById(R.id.iterative_evaluation_scale);

        sessionId = getArguments().getString(ExposureActivity.SESSION_ID);
        sessionPlaytime = getArguments().getInt(ExposureActivity.SESSION_PLAYTIME);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The threshold is stored as a string preference with 15 as the default; text that is not
        // a whole number makes parseLong throw NumberFormatException.
        long dissociationThreshold = Long.parseLong(settings.getString("dissociationThreshold", "15"));
        stimulationDetonation = new StimulationDetonation(this, dissociationThreshold);

        // Pressing down stops the countdown and lifting restarts it, so the timer counts from the
        // end of the last touch. Returning true consumes ACTION_DOWN, which lets the later
        // ACTION_UP reach this listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    stimulationDetonation.cancelTimer();
                }
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    stimulationDetonation.setupNewTimer();
                }
                return true;
            }
        });
        initializeQuestionScale();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView has already built the timer by the time onStart runs, so it can be armed
        // here without a null check.
        stimulationDetonation.setupNewTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stimulationDetonation.cancelTimer();
    }

    /**
     * Copies the id and playtime read from the arguments into the new activity's extras, plus
     * from_stress_evaluation set to true.
     */
    public void startSD() {
        Bundle bundle = new Bundle();
        bundle.putString(ExposureActivity.SESSION_ID, sessionId);
        bundle.putInt(ExposureActivity.SESSION_PLAYTIME, sessionPlaytime);
        bundle.putBoolean("from_stress_evaluation", true);

        Intent intent = new Intent(getActivity(), StimulationDetonationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void initializeQuestionScale() {
        questionScale.setMax(100);
        questionScale.setProgress(0);
        // The listener is not attached yet, so the label is set by hand to match the starting
        // progress of 0.
        questionScaleLabel.setText("0");

        questionScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                questionScaleLabel.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer is not restarted when the drag ends, because releasing the slider
                // finishes the evaluation.
                stimulationDetonation.cancelTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Every release reports the current value, including 0 when the user lifts without
                // moving the thumb.
                sessionPlaybackListener.onIterativeEvaluationFinished(sessionPlaytime, seekBar.getProgress());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Callback
        try {
            sessionPlaybackListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity named, so a host without Callbacks fails at attach time
            // instead of at the first slider release.
            throw new ClassCastException(activity.toString()
                    + " must implement SessionPlaybackListener");
        }
    }

}
