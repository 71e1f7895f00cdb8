/*
 * Subclasses the generated QuestionForm unchanged, giving this package its own type.
 */
package de.selbelia.morpheuscomp.data.remote.models

class QuestionForm()
    : de.selbelia.morpheuscomp.data.remote.generated.models.QuestionForm() {
}
