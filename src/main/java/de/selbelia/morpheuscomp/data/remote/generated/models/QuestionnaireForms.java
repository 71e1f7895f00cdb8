package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

/**
 * QuestionnaireForm
 * <p>
 * A form of one questionnaire with all required informations.
 *
 */
public class QuestionnaireForms extends CollectionResourceImpl<de.selbelia.morpheuscomp.data.remote.models.QuestionnaireForm> {

}
