/*
 * Pre-session evaluation questions, each bound to the fixed string that getResourceId returns.
 */
package de.selbelia.morpheus.data.model;

public enum PreSessionEvaluationQuestions {
    Burden("emotion0"),
    Fear("emotion2"),
    Faintness("emotion3"),
    Disgust("emotion4"),
    Guilt("emotion5"),
    Shame("emotion6"),
    Self_Contempt("emotion7"),
    Rage("emotion8"),
    Sadness("emotion9"),
    /**
     * Tension exists only here; the post-session set uses Highest_Tension with its own string.
     */
    Tension("emotion10"),
    Radical_Acceptance("emotion11"),
    /**
     * Unknown_Emotion follows Radical_Acceptance here but precedes it in the post-session enum, so
     * ordinals differ.
     */
    Unknown_Emotion("emotion12"),
    Dysfunctional_Behavior("dysfunctionalbehaviour"),
    Dissociation_Body("dissociation0"),
    Dissociation_Hearing("dissociation1"),
    Dissociation_Reality("dissociation2"),
    Dissociation_Pain("dissociation3"),
    Intrusion("intrusion");

    private String resourceId;

    PreSessionEvaluationQuestions(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return this.resourceId;
    }
}
