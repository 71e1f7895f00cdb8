/*
 * Extends the generated Person with a nullable list of embedded questionnaire forms.
 */
package de.selbelia.morpheuscomp.data.remote.models

class Person()
    :
    de.selbelia.morpheus.data.remote.generated.models.Person()

{
    var embeddedQuestionnaireForms: List<QuestionnaireForm>? = null
}
