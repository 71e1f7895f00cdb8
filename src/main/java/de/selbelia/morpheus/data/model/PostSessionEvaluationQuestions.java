/*
 * Post-session evaluation questions, each bound to the fixed string that getResourceId returns.
 */
package de.selbelia.morpheus.data.model;

public enum PostSessionEvaluationQuestions {
    /**
     * Declaration order fixes values() and ordinal(); it differs from the pre-session enum, so
     * positions do not line up.
     */
    Burden("emotion0"),
    Highest_Burden("emotion1"),
    Fear("emotion2"),
    Faintness("emotion3"),
    Disgust("emotion4"),
    Guilt("emotion5"),
    Shame("emotion6"),
    Self_Contempt("emotion7"),
    Rage("emotion8"),
    Sadness("emotion9"),
    Unknown_Emotion("emotion12"),
    /**
     * Unlike pre-session Tension, this string carries a _post suffix.
     */
    Highest_Tension("emotion10_post"),
    Radical_Acceptance("emotion11"),
    Dysfunctional_Behavior("dysfunctionalbehaviour"),
    Dissociation_Body("dissociation0"),
    Dissociation_Hearing("dissociation1"),
    Dissociation_Reality("dissociation2"),
    Dissociation_Pain("dissociation3"),
    Intrusion("intrusion");

    private String resourceId;

    PostSessionEvaluationQuestions(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return this.resourceId;
    }
}
