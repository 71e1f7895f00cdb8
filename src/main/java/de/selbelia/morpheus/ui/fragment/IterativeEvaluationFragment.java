/*
 * Shows a 0 to 100 rating slider and, when the finger leaves it, reports the chosen value with the
 * playtime from the arguments to the host through onIterativeEvaluationFinished. A stimulation
 * detonation timer, with its threshold from preferences, is always set up here. It is started in
 * onStart, cancelled in onStop, cancelled on a touch and restarted on release on the background,
 * and cancelled when the slider is grabbed. startSD forwards the session id and playtime to
 * StimulationDetonationActivity.
 */
package de.selbelia.morpheus.ui.fragment;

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
import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.activity.StimulationDetonation;
import de.selbelia.morpheus.ui.activity.StimulationDetonationActivity;

public class IterativeEvaluationFragment extends Fragment {

    private Callbacks sessionPlaybackListener;

    private View view;

    private String sessionId;
    /**
     * Boxed and filled from the arguments in onCreateView; a missing value reads as 0.
     */
    private Integer sessionPlaytime;

    private TextView questionHeader;
    private TextView questionScaleLabel;

    private SeekBar questionScale;

    private StimulationDetonation stimulationDetonation;

    public static IterativeEvaluationFragment newInstance() {
        return new IterativeEvaluationFragment();
    }

    public interface Callbacks {
        void onIterativeEvaluationFinished(int sessionPlaytime, int endValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_iterative_evaluation, container, false);

        questionHeader = (TextView) view.findViewById(R.id.iterative_evaluation_question_header);
        questionScaleLabel = (TextView) view.findViewById(R.id.iterative_evaluation_scale_label);
        questionScale = (SeekBar) view.findViewById(R.id.iterative_evaluation_scale);

        sessionId = getArguments().getString(ExposureActivity.SESSION_ID);
        sessionPlaytime = getArguments().getInt(ExposureActivity.SESSION_PLAYTIME);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Parsed from a string preference that defaults to "15"; a non-numeric value throws
        // NumberFormatException. The timer object is created here, before onStart uses it.
        long dissociationThreshold = Long.parseLong(sharedPreferences.getString("dissociationThreshold", "15"));
        this.stimulationDetonation = new StimulationDetonation(this, dissociationThreshold);

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    stimulationDetonation.cancelTimer();
                }
                if(event.getAction() == MotionEvent.ACTION_UP){
                    stimulationDetonation.setupNewTimer();
                }
                // Consuming the down event keeps the gesture on this view, so the up event that
                // restarts the timer arrives.
                return true;
            }
        });

        initializeQuestionScale();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.stimulationDetonation.setupNewTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stimulationDetonation.cancelTimer();
    }

    public void startSD() {
        Bundle extras = new Bundle();
        extras.putString(ExposureActivity.SESSION_ID, sessionId);
        extras.putInt(ExposureActivity.SESSION_PLAYTIME, sessionPlaytime);
        extras.putBoolean("from_stress_evaluation", true);

        Intent intent = new Intent(getActivity(), StimulationDetonationActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void initializeQuestionScale() {
        // Range and label start in step at 0, and the label follows every later change, including
        // programmatic ones.
        questionScale.setMax(100);
        questionScale.setProgress(0);
        questionScaleLabel.setText("0");
        questionScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                questionScaleLabel.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer is not restarted when the slider is let go, because letting go ends
                // the evaluation.
                stimulationDetonation.cancelTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The first lift from the slider reports its current progress, 0 to 100, with the
                // playtime received in the arguments.
                sessionPlaybackListener.onIterativeEvaluationFinished(sessionPlaytime, seekBar.getProgress());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Callbacks, or attaching throws a ClassCastException
            // naming it.
            sessionPlaybackListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SessionPlaybackListener");
        }
    }
}
