package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.annotation.Collection;
import com.hate2love.models.HALModel;

/**
 * QuestionnaireData
 * <p>
 * Data answered in a questionnaire.
 *
 */
@Collection(value = QuestionnaireDatas.class)
public class QuestionnaireData extends HALModel {


    /**
     * Shall this answer be anonymized?
     *
     */
    @SuppressWarnings("unused")
    protected boolean anonymous;
    /**
     * The creation date stays an unparsed string; no format is checked here.
     */
    @SuppressWarnings("unused")
    protected String dateCreated;
    @SuppressWarnings("unused")
    protected String createdBy;
    /**
     * An array of all QuestionData answered within the QuestionnaireData
     *
     */
    @SuppressWarnings("unused")
    protected String[] questionData;
    /**
     * Reference to the according QuestionnaireForm to identify the questions expressed in this QuestionData
     *
     */
    @SuppressWarnings("unused")
    protected String questionnaireForm;
    /**
     * ID of the QuestionnaireData
     *
     */
    @SuppressWarnings("unused")
    protected String id;

    /**
     * A primitive, so it reads false when the JSON omits it.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Declared as Object although the field is a String, so callers must cast to use it as text.
     */
    public Object getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The runtime array is still a String[]; storing a non-String element in the returned array
     * throws ArrayStoreException.
     */
    public Object[] getQuestionData() {
        return questionData;
    }

    public void setQuestionData(String[] questionData) {
        this.questionData = questionData;
    }

    public Object getQuestionnaireForm() {
        return questionnaireForm;
    }

    public void setQuestionnaireForm(String questionnaireForm) {
        this.questionnaireForm = questionnaireForm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
