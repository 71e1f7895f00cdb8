package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.google.gson.annotations.JsonAdapter;
import com.hate2love.annotation.Collection;
import com.hate2love.converter.HALModelSerializer;
import com.hate2love.models.HALModel;

import de.selbelia.morpheus.data.remote.generated.models.Person;

import java.util.List;

/**
 * QuestionForm
 * <p>
 * A form of one question with all required informations.
 *
 */
@Collection(value = QuestionForms.class)
public class QuestionForm extends HALModel {

    /**
     * Non-static inner class, so creating one in code needs an enclosing QuestionForm instance.
     */
    public class NestedQuestionForms {


        /**
         * the NestedQuestionForms within the forms reference are only rendered if the condition evaluates to 'true'.
         *
         */
        @SuppressWarnings("unused")
        protected String condition;
        /**
         * When rendering the QuestionForm, if the condition attribute of this (or one of its embedded) QuestionForm is evaluated to 'true', all QuestionForms referenced in the array of the questionForm attribute are rendered.
         *
         */
        @SuppressWarnings("unused")
        protected String[] questionForms;
        /**
         * Typed with the QuestionForm model from the remote models package, not this generated
         * class, and package-private unlike the sibling fields.
         */
        @SuppressWarnings("unused")
        List<de.selbelia.morpheuscomp.data.remote.models.QuestionForm> embeddedQuestionForms;

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        /**
         * Returns the stored array itself, so a caller's changes to its elements show up in this
         * object.
         */
        public String[] getQuestionForms() {
            return questionForms;
        }

        public void setQuestionForms(String[] questionForms) {
            this.questionForms = questionForms;
        }

        public List<de.selbelia.morpheuscomp.data.remote.models.QuestionForm> getEmbeddedQuestionForms() {
            return embeddedQuestionForms;
        }

        public void setEmbeddedQuestionForms(List<de.selbelia.morpheuscomp.data.remote.models.QuestionForm> embeddedQuestionForms) {
            this.embeddedQuestionForms = embeddedQuestionForms;
        }
    }

    /**
     * Answer type as a data type name plus parameters; the parameters are untyped, so callers must
     * check each element's runtime type.
     */
    public class AnswerType {


        @SuppressWarnings("unused")
        protected String dataType;
        @SuppressWarnings("unused")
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

    /**
     * One text per locale. A locale missing from the JSON leaves its field null, so callers need a
     * fallback.
     */
    public class LocaleString {


        @SuppressWarnings("unused")
        protected String en_us;
        @SuppressWarnings("unused")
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

    /**
     * Array of all nested QuestionForms in arbitrary depth.
     *
     */
    @SuppressWarnings("unused")
    protected List<NestedQuestionForms> nestedQuestionForms;
    /**
     * A text with instructions to help the person to answer the question.
     *
     */
    @SuppressWarnings("unused")
    protected LocaleString instructions;
    /**
     * The creator goes through the HAL serializer instead of plain field mapping. Person is the
     * generated model of the morpheus package.
     */
    @JsonAdapter(HALModelSerializer.class)
    @SuppressWarnings("unused")
    protected Person creator;
    /**
     * Defines for example if answers of type \"text\" are rendered as single-line- or as multi-line-text input boxes.
     *
     */
    @SuppressWarnings("unused")
    protected AnswerType answerType;
    /**
     * ID of the QuestionForm
     *
     */
    @SuppressWarnings("unused")
    protected String id;
    /**
     * If one or multiple strings are provided, only these answers are offered to the person answering the Question.
     *
     */
    @SuppressWarnings("unused")
    protected String[] possibleAnswers;
    /**
     * The actual text of the question.
     *
     */
    @SuppressWarnings("unused")
    protected LocaleString questionText;
    /**
     * tags to identify the QuestionForms attached to a QuestionnaireForm
     *
     */
    @SuppressWarnings("unused")
    protected String[] tags;
    /**
     * True/False. If true, the person answering the question must give an answer in order to finish the questionnaire.
     *
     */
    @SuppressWarnings("unused")
    protected Boolean required;

    /**
     * Null when the JSON has no nestedQuestionForms, not an empty list.
     */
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

    public AnswerType getAnswerType() {
        return answerType;
    }

    public void setAnswerType(AnswerType answerType) {
        this.answerType = answerType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getPossibleAnswers() {
        return possibleAnswers;
    }

    public void setPossibleAnswers(String[] possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
    }

    public LocaleString getQuestionText() {
        return questionText;
    }

    public void setQuestionText(LocaleString questionText) {
        this.questionText = questionText;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * Boxed Boolean that may be null; using it directly in a condition throws NullPointerException
     * on unboxing.
     */
    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
