package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

/**
 * QuestionForm
 * <p>
 * A form of one question with all required informations.
 *
 */
public class QuestionForms extends CollectionResourceImpl<de.selbelia.morpheuscomp.data.remote.models.QuestionForm>  {

}
