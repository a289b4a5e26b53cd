package com.valtebex.mervyn.database_questions;

/**
 * Enumeration for the Question State.
 * ANSWER_NOT_YET_CHOSEN
 * ANSWER_CHOSEN_IS_WRONG: when the answer chosen is wrong
 * ANSWER_CHOSEN_IS_GOOD: when the answer chosen is right.
 */

public enum QuestionState {
    /**
     * Parcelled as Serializable by name, so reordering the constants is harmless but renaming one
     * is not.
     */
    ANSWER_CHOSEN_IS_WRONG, ANSWER_CHOSEN_IS_GOOD, ANSWER_NOT_YET_CHOSEN;
}
