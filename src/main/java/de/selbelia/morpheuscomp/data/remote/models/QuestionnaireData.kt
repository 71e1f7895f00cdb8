/*
 * Subclasses the generated QuestionnaireData unchanged, giving this package its own type.
 */
package de.selbelia.morpheuscomp.data.remote.models

class QuestionnaireData()
    :
    de.selbelia.morpheuscomp.data.remote.generated.models.QuestionnaireData()
