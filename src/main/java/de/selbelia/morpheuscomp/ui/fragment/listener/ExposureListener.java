/*
 * Declares four callbacks with no arguments and no return values, which an implementing class
 * receives.
 */
package de.selbelia.morpheuscomp.ui.fragment.listener;

public interface ExposureListener {

    void onSkillButtonClicked();
    void onPlaybackFinished();
    void onIterativeEvaluationRequested();
    void onIterativeEvaluationFinished();
}
