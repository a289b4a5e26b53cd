/*
 * Single callback receiving the OptionValue of a selected answer option.
 */
package com.valtebex.mervyn.database_questions;

public interface IAnswerOptionViewHolderClicks {
    void updateUIwithAnswerOptionSelected(OptionValue option);
}
