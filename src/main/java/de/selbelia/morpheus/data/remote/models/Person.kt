/*
 * Extends the generated Person model with an optional list of embedded questionnaire forms.
 */
package de.selbelia.morpheus.data.remote.models

class Person : de.selbelia.morpheus.data.remote.generated.models.Person() {

    var embeddedQuestionnaireForms: List<QuestionnaireForm>? = null
}
