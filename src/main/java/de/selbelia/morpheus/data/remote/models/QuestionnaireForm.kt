/*
 * Extends the generated QuestionnaireForm model with an optional list of embedded question forms.
 */
package de.selbelia.morpheus.data.remote.models

class QuestionnaireForm : de.selbelia.morpheus.data.remote.generated.models.QuestionnaireForm() {

    var embeddedQuestionForms: List<QuestionForm>? = null
}
