/*
 * Extends the generated QuestionnaireForm with a nullable list of this package's question forms.
 */
package de.selbelia.morpheuscomp.data.remote.models

class QuestionnaireForm()
    : de.selbelia.morpheus.data.remote.generated.models.QuestionnaireForm() {
    var embeddedQuestionForms: List<QuestionForm>? = null
}
