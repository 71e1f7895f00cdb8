/*
 * Collects the user's choice between starting a skill now and continuing exposure, and reports it
 * with the session playtime to the host activity through Callbacks. onAttach binds the host as
 * listener before onCreateView reads the session id and playtime from the fragment arguments and
 * wires both buttons to the callback. An optional inactivity timer, held in stimulationDetonation,
 * is armed in onStart, cancelled in onStop and restarted each time a touch on the screen ends.
 * startSD opens StimulationDetonationActivity with the same id and playtime.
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
import android.widget.Button;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.ui.activity.ExposureActivity;
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonation;
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonationActivity;

public class ConfirmSkillsLaunchFragment extends Fragment {

    /**
     * Set in onAttach and called by both button listeners, so the host must implement Callbacks or
     * attaching fails.
     */
    private Callbacks sessionPlaybackListener;

    private Button startSkill;
    private Button continueExposure;

    /**
     * Read from the arguments in onCreateView; Bundle.getInt gives 0 when the key is absent.
     */
    private Integer sessionPlaytime;
    private String sessionId;
    private boolean enableStimulationDetonation;

    private StimulationDetonation stimulationDetonation;
    private View view;

    public static ConfirmSkillsLaunchFragment newInstance() {
        return new ConfirmSkillsLaunchFragment();
    }


    public interface Callbacks {
        void onConfirmSkillsLaunchFinished(int sessionPlaytime, boolean startSkill);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_confirm_skills_launch, container, false);

        // The creator must supply the arguments bundle before the view is built; newInstance sets
        // none, and getArguments would then return null here.
        sessionId = getArguments().getString(ExposureActivity.SESSION_ID);
        sessionPlaytime = getArguments().getInt(ExposureActivity.SESSION_PLAYTIME);

        continueExposure = (Button) view.findViewById(R.id.continue_exposure);
        startSkill = (Button) view.findViewById(R.id.play_skill_now);

        bindButtonInteractions();

        // The flag has to be set before setupStimulationDetonation, which reads it. onStart and
        // onStop also check it, so stimulationDetonation is only touched when the same flag built
        // it.
        enableStimulationDetonation = false;
        setupStimulationDetonation();

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if(enableStimulationDetonation) {
            stimulationDetonation.setupNewTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(enableStimulationDetonation) {
            stimulationDetonation.cancelTimer();
        }
    }

    private void setupStimulationDetonation() {
        if(enableStimulationDetonation) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The threshold is stored as a string preference and parsed here, with 15 as the
            // default; text that is not a whole number makes parseLong throw
            // NumberFormatException.
            long dissociationThreshold = Long.parseLong(settings.getString("dissociationThreshold", "15"));
            stimulationDetonation = new StimulationDetonation(this, dissociationThreshold);

            // Pressing down stops the countdown and lifting restarts it, so the timer counts from
            // the end of the last touch. Returning true consumes ACTION_DOWN, which is what lets
            // the later ACTION_UP reach this listener.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stimulationDetonation.cancelTimer();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        stimulationDetonation.setupNewTimer();
                    }
                    return true;
                }
            });
        }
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

    private void bindButtonInteractions(){
        startSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true selects starting the skill and false continuing exposure; the playtime goes
                // back unchanged from the arguments.
                sessionPlaybackListener.onConfirmSkillsLaunchFinished(sessionPlaytime, true);
            }
        });

        continueExposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionPlaybackListener.onConfirmSkillsLaunchFinished(sessionPlaytime, false);
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface
        try {
            sessionPlaybackListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity named, so a host without Callbacks fails at attach time
            // instead of at the first button click.
            throw new ClassCastException(activity.toString()
                    + " must implement SessionPlaybackListener");
        }
    }

}
