package com.valtebex.mervyn.database_questions;

/**
 * Enumeration for the option value. NO_SELECTION mean that there is no chosen answer.
 */

public enum OptionValue {
    /**
     * These names are stored in the answer column, so renaming A to D breaks rows that already
     * exist.
     */
    A, B, C, D, NO_SELECTION;
}
