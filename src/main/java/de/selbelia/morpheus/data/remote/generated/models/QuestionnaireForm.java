package de.selbelia.morpheus.data.remote.generated.models;

import com.hate2love.annotation.Collection;
import com.hate2love.models.HALModel;

/**
 * Links this model to QuestionnaireForms, its collection type.
 */
@Collection(QuestionnaireForms.class)
public class QuestionnaireForm extends HALModel {
}
