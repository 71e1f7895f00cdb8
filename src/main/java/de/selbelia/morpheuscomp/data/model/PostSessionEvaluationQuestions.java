/*
 * Lists the post-session evaluation questions, and ties each one to a fixed resource id string
 * that getResourceId returns. Most ids match the pre-session list, but emotion1 and emotion10_post
 * appear only here.
 */
package de.selbelia.morpheuscomp.data.model;

public enum PostSessionEvaluationQuestions {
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
    /**
     * Declared before Highest_Tension and Radical_Acceptance, so values() and ordinal() order does
     * not follow the numeric suffix of the ids.
     */
    Unknown_Emotion("emotion12"),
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
        return resourceId;
    }
}
