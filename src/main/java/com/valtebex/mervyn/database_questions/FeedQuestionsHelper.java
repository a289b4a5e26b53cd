/*
 * Creates and versions the questions SQLite database, and seeds it with one built-in question when
 * the table is first made. On a version change in either direction, the table is dropped and
 * rebuilt, which also reseeds it, so questions added later are lost. createContentValues turns
 * Question objects into rows, placing each answer text in the column of its letter. It is public
 * and static, so other inserts can reuse the same mapping.
 */
package com.valtebex.mervyn.database_questions;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The first time this helper is used the database will be created (with the table)
 * and initial questions will be populated in the table.
 * When the database must be upgraded a migration path must be defined.
 */
public class FeedQuestionsHelper  extends SQLiteOpenHelper  {
    static final String TAG = "FeedQuestionsHelper";

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2; //Important to change when updating DB.
    public static final String DATABASE_NAME = "FeedQuestions.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INT";
    private static final String COMMA_SEP = ",";
    /**
     * question_id is UNIQUE, so a second row with the same id is rejected. SQLiteDatabase.insert
     * reports that by returning -1 rather than throwing.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + FeedQuestionsContract.FeedQuestionsEntry.TABLE_NAME + " (" +
            FeedQuestionsContract.FeedQuestionsEntry._ID + " INTEGER PRIMARY KEY," +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_QUESTION_ID + INT_TYPE + " UNIQUE" + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_A + TEXT_TYPE + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_B + TEXT_TYPE + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_C + TEXT_TYPE + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_D + TEXT_TYPE + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_QUESTION_VALUE + TEXT_TYPE + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_ANSWER + TEXT_TYPE + COMMA_SEP +
            FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_INFO + TEXT_TYPE +
            " )";


    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedQuestionsContract.FeedQuestionsEntry.TABLE_NAME;


    public FeedQuestionsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        // SQLiteOpenHelper runs onCreate inside a transaction, so the new table and its seed rows
        // commit together.
        addInitialQuestions(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to simply discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Going through onCreate reseeds the rebuilt table as well as recreating it.
        onCreate(db);
    }
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, the default onDowngrade throws; here a downgrade rebuilds the
        // table the same way an upgrade does.
        onUpgrade(db, oldVersion, newVersion);
    }

    private void addInitialQuestions(SQLiteDatabase db) {
        //Create hard-coded list
        int numberOfInitialquestions= 1;
        List<Question> questions = new ArrayList<>();

        int counter = 1;
        // Builds numberOfInitialquestions copies of one question with ids counting up from 1. With
        // the count at 1, this yields a single question with id 1. A count of 3 would repeat the
        // same text under ids 1, 2 and 3.
        while (counter <= numberOfInitialquestions) {
            // All four option texts are non-empty, so the constructor keeps options A to D. The
            // letter "b" is turned into an OptionValue by
            // QuestionLoadingTask.getRelatedOptionValue.
            Question question = new Question(counter, "Quel est le lieu qui n'existe pas ?",  "fin goudron basson", "fin goudron bonanjo", "fin goudron bilongue","fin goudron bonaberi", "b");
            questions.add(question); counter++;
        }


        // Create a list of ContentValues and insert them one by one.
        List<ContentValues> listOfContentValues = createContentValues(questions);
        // Each row is inserted on its own, and the ids returned by insert are not kept.
        for (ContentValues item : listOfContentValues) {
            // Insert in the database
            db.insert(FeedQuestionsContract.FeedQuestionsEntry.TABLE_NAME, null, item);
        }
    }



    //####################################
    //Static methods
    public static List<ContentValues> createContentValues(List<Question> questions) {
        // Produces one ContentValues per question in input order; an empty list gives an empty
        // result.
        List<ContentValues> listOfValues = new ArrayList<>();

        for (Question question : questions) {
            ContentValues contentValues = new ContentValues();

            contentValues.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_QUESTION_ID, question.getQuestion_id());
            contentValues.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_QUESTION_VALUE, question.getValue());
            // The good option is stored as its enum name, for example A, and a null good option
            // makes toString throw.
            contentValues.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_ANSWER, question.getGoodOption().toString());
            contentValues.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_INFO, question.getInfo());

            // Answers are taken by list size. Fewer than two writes no option column, because this
            // first block needs two. Three answers write indices 0 to 2, and any answer past the
            // fourth is ignored. Each text goes to the column of its own letter, so list order
            // does not matter, and two answers sharing a letter leave the later text in that
            // column.
            if (question.getAnswers().size() >= 2) {
                contentValues = putAnswersInContentValue(contentValues, question.getAnswers().get(0));
                contentValues = putAnswersInContentValue(contentValues, question.getAnswers().get(1));
            }
            if (question.getAnswers().size() >= 3) {
                contentValues = putAnswersInContentValue(contentValues, question.getAnswers().get(2));
            }
            if (question.getAnswers().size() >= 4) {
                contentValues = putAnswersInContentValue(contentValues, question.getAnswers().get(3));
            }
            listOfValues.add(contentValues);
        }
        return listOfValues;
    }


    /**
     * Writes the answer text into the option column for its letter and returns the same
     * ContentValues object. NO_SELECTION matches no branch and leaves values unchanged, while a
     * null option throws on equals.
     */
    private static ContentValues putAnswersInContentValue (ContentValues values, AnswerOption answerOption) {
        if (answerOption.getOption().equals(OptionValue.A)) {values.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_A, answerOption.getValue());}
        else if (answerOption.getOption().equals(OptionValue.B)) {values.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_B, answerOption.getValue());}
        else if (answerOption.getOption().equals(OptionValue.C)) {values.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_C, answerOption.getValue());}
        else if (answerOption.getOption().equals(OptionValue.D)) {values.put(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_D, answerOption.getValue());}
        return values;
    }

}
