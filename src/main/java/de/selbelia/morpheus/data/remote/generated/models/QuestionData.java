package de.selbelia.morpheus.data.remote.generated.models;

import com.hate2love.annotation.Collection;
import com.hate2love.models.HALModel;

/**
 * Links this model to QuestionDatas, its collection type.
 */
@Collection(QuestionDatas.class)
public class QuestionData extends HALModel {
}
