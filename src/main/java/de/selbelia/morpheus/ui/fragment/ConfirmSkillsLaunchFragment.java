/*
 * Asks whether to start a skill now or continue the exposure, and reports the answer to the host
 * activity through Callbacks, together with the playtime taken from the fragment arguments.
 * onAttach takes the host as the listener, and onCreateView reads the arguments and wires both
 * buttons. An optional stimulation detonation timer, kept behind a flag, is started in onStart,
 * cancelled in onStop and restarted after each touch on the view. startSD forwards the same
 * session data to StimulationDetonationActivity.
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
import android.widget.Button;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.activity.StimulationDetonation;
import de.selbelia.morpheus.ui.activity.StimulationDetonationActivity;

public class ConfirmSkillsLaunchFragment extends Fragment {

    private Button startSkill, continueExposure;

    /**
     * Set in onAttach, which the framework calls before onCreateView, so it is in place by the
     * time the buttons can be clicked.
     */
    private Callbacks sessionPlaybackListener;

    private View view;

    private String sessionId;
    private Integer sessionPlaytime;

    private boolean enableStimulationDetonation;

    private StimulationDetonation stimulationDetonation;

    public static ConfirmSkillsLaunchFragment newInstance() {
        return new ConfirmSkillsLaunchFragment();
    }

    public interface Callbacks {
        void onConfirmSkillsLaunchFinished(int sessionPlaytime, boolean launchSkill);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_confirm_skills_launch, container, false);

        // newInstance attaches no arguments, so whoever creates the fragment must call
        // setArguments before it is shown; a missing SESSION_PLAYTIME reads as 0.
        sessionId = getArguments().getString(ExposureActivity.SESSION_ID);
        sessionPlaytime = getArguments().getInt(ExposureActivity.SESSION_PLAYTIME);

        continueExposure = (Button) view.findViewById(R.id.continue_exposure);
        startSkill = (Button) view.findViewById(R.id.play_skill_now);

        bindButtonInteractions();

        // The flag has to be assigned before setupStimulationDetonation reads it; onStart and
        // onStop check the same flag, so the timer is only touched when setup created it.
        enableStimulationDetonation = false;
        setupStimulationDetonation();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (enableStimulationDetonation) {
            stimulationDetonation.setupNewTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (enableStimulationDetonation) {
            stimulationDetonation.cancelTimer();
        }
    }

    private void setupStimulationDetonation() {
        if (enableStimulationDetonation) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The threshold is stored as a string preference that defaults to "15", and it must
            // parse as a long or this throws NumberFormatException.
            long dissociationThreshold = Long.parseLong(sharedPreferences.getString("dissociationThreshold", "15"));
            stimulationDetonation = new StimulationDetonation(this, dissociationThreshold);

            // Pressing cancels the countdown and lifting starts a new one, so it only runs while
            // the screen is untouched; returning true consumes the event.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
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

    public void startSD() {
        Bundle extras = new Bundle();
        extras.putString(ExposureActivity.SESSION_ID, sessionId);
        extras.putInt(ExposureActivity.SESSION_PLAYTIME, sessionPlaytime);
        // Marks the launch as coming from this evaluation flow, alongside the unchanged session id
        // and playtime.
        extras.putBoolean("from_stress_evaluation", true);

        Intent intent = new Intent(getActivity(), StimulationDetonationActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void bindButtonInteractions() {
        startSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks for the skill and false for continuing; both pass the playtime from
                // the arguments unchanged.
                sessionPlaybackListener.onConfirmSkillsLaunchFinished(sessionPlaytime, true);
            }
        });

        continueExposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionPlaybackListener.onConfirmSkillsLaunchFinished(sessionPlaytime, false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Callbacks; otherwise the cast fails and is rethrown
            // with the activity named in the message.
            sessionPlaybackListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SessionPlaybackListener");
        }
    }
}
