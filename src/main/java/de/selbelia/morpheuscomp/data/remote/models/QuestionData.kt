/*
 * Subclasses the generated QuestionData unchanged, giving this package its own type.
 */
package de.selbelia.morpheuscomp.data.remote.models

class QuestionData()
    :
    de.selbelia.morpheus.data.remote.generated.models.QuestionData()
