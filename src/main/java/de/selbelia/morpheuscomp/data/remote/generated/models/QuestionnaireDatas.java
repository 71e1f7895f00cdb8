package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

/**
 * QuestionnaireData
 * <p>
 * Data answered in a questionnaire.
 *
 */
public class QuestionnaireDatas extends CollectionResourceImpl<de.selbelia.morpheuscomp.data.remote.models.QuestionnaireData>  {

}
