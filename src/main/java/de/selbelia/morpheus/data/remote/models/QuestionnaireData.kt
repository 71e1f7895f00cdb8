/*
 * Subclass of the generated QuestionnaireData model that adds no members.
 */
package de.selbelia.morpheus.data.remote.models

class QuestionnaireData : de.selbelia.morpheus.data.remote.generated.models.QuestionnaireData() {

}
