/*
 * Subclass of the generated QuestionForm model that adds no members.
 */
package de.selbelia.morpheus.data.remote.models

class QuestionForm : de.selbelia.morpheus.data.remote.generated.models.QuestionForm()
