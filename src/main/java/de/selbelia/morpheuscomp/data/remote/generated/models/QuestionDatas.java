package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

/**
 * QuestionData
 * <p>
 * Data of one question.
 *
 */
public class QuestionDatas extends CollectionResourceImpl<de.selbelia.morpheuscomp.data.remote.models.QuestionData>  {

}
