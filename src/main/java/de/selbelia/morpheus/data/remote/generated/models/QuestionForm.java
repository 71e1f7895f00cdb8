/*
 * Holds one question form as a HAL model: its answer type, question text and instructions in two
 * locales, possible answers, tags, a required flag, its creator and groups of nested forms. The
 * Collection annotation names QuestionForms as its list wrapper, and the Gson JsonAdapter on the
 * creator sends that field through HALModelSerializer. Every member is a plain field with a getter
 * and setter and no checks, so any field may be null. The three helper types are non-static inner
 * classes, so creating one with new needs an enclosing QuestionForm instance.
 */
package de.selbelia.morpheus.data.remote.generated.models;

import com.google.gson.annotations.JsonAdapter;
import com.hate2love.annotation.Collection;
import com.hate2love.converter.HALModelSerializer;
import com.hate2love.models.HALModel;

import java.util.List;

@Collection(QuestionForms.class)
public class QuestionForm extends HALModel {

    protected AnswerType answerType;
    protected String id;
    protected String[] possibleAnswers;
    protected LocaleString questionText;
    protected String[] tags;
    /**
     * Boxed Boolean, so it stays null when never set instead of defaulting to false.
     */
    protected Boolean required;

    /**
     * Serialized through HALModelSerializer instead of Gson's default field-by-field handling.
     */
    @JsonAdapter(HALModelSerializer.class)
    protected Person creator;

    protected LocaleString instructions;
    /**
     * Each entry pairs a condition string with the forms that belong under it.
     */
    protected List<NestedQuestionForms> nestedQuestionForms;

    public List<NestedQuestionForms> getNestedQuestionForms() {
        return nestedQuestionForms;
    }

    public void setNestedQuestionForms(List<NestedQuestionForms> nestedQuestionForms) {
        this.nestedQuestionForms = nestedQuestionForms;
    }

    public LocaleString getInstructions() {
        return instructions;
    }

    public void setInstructions(LocaleString instructions) {
        this.instructions = instructions;
    }

    public Person getCreator() {
        return creator;
    }

    public void setCreator(Person creator) {
        this.creator = creator;
    }

    public QuestionForm.AnswerType getAnswerType() {
        return answerType;
    }

    public void setAnswerType(QuestionForm.AnswerType answerType) {
        this.answerType = answerType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored array itself, not a copy, so edits through it change this form; getTags
     * behaves the same way.
     */
    public String[] getPossibleAnswers() {
        return possibleAnswers;
    }

    public void setPossibleAnswers(String[] possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
    }

    public QuestionForm.LocaleString getQuestionText() {
        return questionText;
    }

    public void setQuestionText(QuestionForm.LocaleString questionText) {
        this.questionText = questionText;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public  Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * Describes the expected answer as a data type name plus an untyped parameter array.
     */
    public class AnswerType {

        protected String dataType;
        protected Object[] parameters;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public Object[] getParameters() {
            return parameters;
        }

        public void setParameters(Object[] parameters) {
            this.parameters = parameters;
        }

    }

    public class LocaleString {

        protected String en_us;
        protected String de_de;

        public String getEn_us() {
            return en_us;
        }

        public void setEn_us(String en_us) {
            this.en_us = en_us;
        }

        public String getDe_de() {
            return de_de;
        }

        public void setDe_de(String de_de) {
            this.de_de = de_de;
        }

    }

    public class NestedQuestionForms {

        protected String condition;
        protected String[] questionForms;
        /**
         * Package-private, and typed to the remote-models QuestionForm, not to this generated
         * class.
         */
        List<de.selbelia.morpheus.data.remote.models.QuestionForm> embeddedQuestionForms;



        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String[] getQuestionForms() {
            return questionForms;
        }

        public void setQuestionForms(String[] questionForms) {
            this.questionForms = questionForms;
        }

        public List<de.selbelia.morpheus.data.remote.models.QuestionForm> getEmbeddedQuestionForms() {
            return embeddedQuestionForms;
        }

        public void setEmbeddedQuestionForms(List<de.selbelia.morpheus.data.remote.models.QuestionForm> embeddedQuestionForms) {
            this.embeddedQuestionForms = embeddedQuestionForms;
        }
    }

}
