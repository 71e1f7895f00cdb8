/*
 * Holds one submitted questionnaire as a HAL model and names QuestionnaireDatas as its collection
 * wrapper. It stores an anonymous flag, the creation date and creator as strings, the question
 * data entries and the questionnaire form it belongs to.
 */
package de.selbelia.morpheus.data.remote.generated.models;

import com.hate2love.annotation.Collection;
import com.hate2love.models.HALModel;

@Collection(QuestionnaireDatas.class)
public class QuestionnaireData extends HALModel {

    /**
     * Primitive, so it reads false until set.
     */
    protected boolean anonymous;
    protected String dateCreated;
    protected String createdBy;
    protected String[] questionData;
    protected String questionnaireForm;
    protected String id;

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
     * The field is a String, but the getter widens it to Object, so callers must cast;
     * getQuestionData and getQuestionnaireForm do the same.
     */
    public Object getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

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
