/*
 * Subclass of the generated QuestionData model that adds no members.
 */
package de.selbelia.morpheus.data.remote.models

class QuestionData : de.selbelia.morpheus.data.remote.generated.models.QuestionData() {

}
