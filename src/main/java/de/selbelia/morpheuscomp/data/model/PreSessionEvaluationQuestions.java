/*
 * Lists the pre-session evaluation questions with their resource id strings. Tension uses
 * emotion10 where the post list uses emotion10_post, and there is no emotion1 entry.
 */
package de.selbelia.morpheuscomp.data.model;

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
    Tension("emotion10"),
    Radical_Acceptance("emotion11"),
    /**
     * Here Unknown_Emotion follows Radical_Acceptance, unlike in the post list, so the ordinals of
     * shared questions differ between the two enums.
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
        return resourceId;
    }
}
