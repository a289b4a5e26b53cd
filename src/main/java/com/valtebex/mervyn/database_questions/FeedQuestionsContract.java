/*
 * Names the questions table and its columns. Both the SQL that creates the table and the code that
 * fills ContentValues refer to these names.
 */
package com.valtebex.mervyn.database_questions;

import android.provider.BaseColumns;

public final class FeedQuestionsContract {

    public static abstract class FeedQuestionsEntry implements BaseColumns {
        public static final String TABLE_NAME = "questions";
        public static final String COLUMN_NAME_QUESTION_ID = "question_id";
        public static final String COLUMN_NAME_OPTION_A = "option_a";
        public static final String COLUMN_NAME_OPTION_B = "option_b";
        public static final String COLUMN_NAME_OPTION_C = "option_c";
        public static final String COLUMN_NAME_OPTION_D = "option_d";
        public static final String COLUMN_NAME_QUESTION_VALUE = "question_value";
        public static final String COLUMN_NAME_ANSWER = "answer";
        public static final String COLUMN_NAME_INFO = "info";
        /**
         * Holds null; as the nullColumnHack of SQLiteDatabase.insert, null means an empty
         * ContentValues inserts no row.
         */
        public static final String COLUMN_NAME_NULLABLE = null;
    }
}
