/*
 * Pairs an answer's text with its letter, and lets the pair be written to and rebuilt from an
 * Android Parcel.
 */
package com.valtebex.mervyn.database_questions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AnswerOption is composed of the potential value for this option (String) and the related option
 * (OptionValue) defined by a letter from A to D.
 */

public class AnswerOption implements Parcelable {
    String value;
    OptionValue option;

    public AnswerOption (String value, OptionValue optionValue) {
        this.value = value;
        this.option = optionValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public OptionValue getOption() {
        return option;
    }

    public void setOption(OptionValue option) {
        this.option = option;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the text first and then the enum through writeSerializable. The Parcel
        // constructor reads them back in that same order, so both sides must change together.
        dest.writeString(value);
        dest.writeSerializable(option);
    }

    private AnswerOption(Parcel in) {
        value = in.readString();
        option = (OptionValue) in.readSerializable();
    }

    public static final Creator<AnswerOption> CREATOR = new Creator<AnswerOption>() {
        @Override
        public AnswerOption createFromParcel(Parcel in) {
            return new AnswerOption(in);
        }

        @Override
        public AnswerOption[] newArray(int size) {
            return new AnswerOption[size];
        }
    };
}
