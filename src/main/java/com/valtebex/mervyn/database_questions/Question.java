package com.valtebex.mervyn.database_questions;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtebex.mervyn.task.QuestionLoadingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A question is composed of a question_id (Int), a value (String) and a goodOption (OptionValue).
 * In addition there is a list of up to 4 AnswerOption. This answer option has a value (String) and the related
 * option (A, or B, or C or D).
 *
 * Whereas a question can have several options, the User can select only one option per question.
 *
 * The selectedOption corresponds to the one selected by the user. Then by comparing this one
 * with the goodOption, we are able to know whether the selection is a right one.
 *
 * Finally, one info can be linked to the question.
 *
 * A question is Parcelable.
 *
 */

public class Question implements Parcelable{
    /**
     * -1 means no id yet; every public constructor overwrites it.
     */
    protected int question_id = -1;
    protected String value;
    protected OptionValue goodOption;
    protected OptionValue selectedOption = OptionValue.NO_SELECTION;
    protected List<AnswerOption> answers;
    protected QuestionState state = QuestionState.ANSWER_NOT_YET_CHOSEN;
    protected String info;

    /**
     * A null answers list becomes an empty one. A non-null list is kept by reference, so later
     * changes to it show here. Null or empty info leaves info null.
     */
    public Question(int question_id, List<AnswerOption> answers, OptionValue goodOption, String value, String info) {
        this.answers = new ArrayList<>();
        this.question_id = question_id ;
        if (answers != null) { this.answers = answers; }
        this.goodOption = goodOption;
        this.value = value;
        if ((info != null) && ( ! info.isEmpty()) ) {
            setInfo(info);
        }

    }

    public Question(int question_id, List<AnswerOption> answers, OptionValue goodOption, String value) {
        this(question_id, answers, goodOption, value, null);
    }


    /*
    *Utilisé pour la création de questions
     */
    public Question(int question_id, String questionValue, String answerOptionA, String answerOptionB, String answerOptionC, String answerOptionD, String goodAnswerOption){
        // Passes null answers and replaces them afterwards, because fillAnswers is an instance
        // method and cannot be called in the this() call.
        this (question_id, null, QuestionLoadingTask.getRelatedOptionValue(goodAnswerOption), questionValue, null);
        this.answers = fillAnswers(answerOptionA, answerOptionB, answerOptionC, answerOptionD);
    }

    //Utilisé pour la création de questions
    private List<AnswerOption> fillAnswers(String answerOptionA, String answerOptionB, String answerOptionC, String answerOptionD) {
        List<AnswerOption> output = new ArrayList<>();
        output.add(new AnswerOption(answerOptionA, OptionValue.A));
        output.add(new AnswerOption(answerOptionB, OptionValue.B));
        if (answerOptionC != null && ! answerOptionC.isEmpty()) {
            output.add(new AnswerOption(answerOptionC, OptionValue.C));
        }
        if (answerOptionD != null && ! answerOptionD.isEmpty()) {
            output.add(new AnswerOption(answerOptionD, OptionValue.D));
        }
        return output;
    }


    public QuestionState getState() {
        return state;
    }
    public void setState(QuestionState state) {
        this.state = state;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public OptionValue getGoodOption() {
        return goodOption;
    }

    public void setGoodOption(OptionValue goodOption) {
        this.goodOption = goodOption;
    }

    public List<AnswerOption> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswerOption> answers) {
        this.answers = answers;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public OptionValue getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(OptionValue selectedOption) {
        this.selectedOption = selectedOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly. selectedOption and state are included
        // so an answered question keeps its progress across a parcel.
        dest.writeInt(question_id);
        dest.writeString(value);
        dest.writeString(info);
        dest.writeSerializable(goodOption);
        dest.writeSerializable(selectedOption);
        dest.writeSerializable(state);
        dest.writeList(answers);
    }

    private Question(Parcel in) {
        question_id = in.readInt();
        value = in.readString();
        info = in.readString();
        goodOption = (OptionValue) in.readSerializable();
        selectedOption = (OptionValue) in.readSerializable();
        state = (QuestionState) in.readSerializable();
        this.answers = new ArrayList<>();
        // AnswerOption's class loader is needed to rebuild the Parcelable items written by
        // writeList.
        in.readList(answers, AnswerOption.class.getClassLoader());
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };


}
