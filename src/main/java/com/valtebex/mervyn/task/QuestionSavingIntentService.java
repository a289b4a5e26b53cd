/*
 * Stores a batch of questions, passed as a parcelable list in the intent, into the local question
 * table. It then records in shared preferences the row id of the latest successful insert. As an
 * IntentService it handles intents on a worker thread, one at a time. The helper is created once
 * in onCreate, and the database is opened and closed for each intent.
 */
package com.valtebex.mervyn.task;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.database_questions.FeedQuestionsContract;
import com.valtebex.mervyn.database_questions.FeedQuestionsHelper;
import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.tools.StatsToolBox;

import java.util.ArrayList;
import java.util.List;

public class QuestionSavingIntentService extends IntentService {

    private FeedQuestionsHelper dbHelper;
    SQLiteDatabase db;
    public QuestionSavingIntentService(){
        super("QuestionSavingIntentService");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        dbHelper = new FeedQuestionsHelper(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<Question> questionsToSave = intent.getParcelableArrayListExtra(Constant.QUESTIONS_TO_SEND_USING_PARCEL_FORMAT);

        db = dbHelper.getWritableDatabase();
        List<ContentValues> questionsdata = FeedQuestionsHelper.createContentValues(questionsToSave);
        int maxIdInDatabase = 0;
        for(ContentValues values: questionsdata){
            // insert returns the new row id, or -1 on failure. Failed rows are skipped and the
            // last successful id is kept.
            long insertedReturnId = db.insert(FeedQuestionsContract.FeedQuestionsEntry.TABLE_NAME, FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_NULLABLE, values);
            if(insertedReturnId!=-1){
                maxIdInDatabase = (int)insertedReturnId;
            }
            // The preference is written after every row once any insert has succeeded, so it ends
            // holding the id of the batch's last successful insert. If nothing was inserted, it is
            // not written.
            if(maxIdInDatabase!=0){
                Context mContext = getApplicationContext();
                SharedPreferences myPreference = mContext.getSharedPreferences(StatsToolBox.PreferenceName, Context.MODE_PRIVATE);
                StatsToolBox statToolBox = new StatsToolBox(myPreference);
                statToolBox.saveNumberOfAvailableQuestionOnBddOnSharedPreference(maxIdInDatabase);
            }
        }
        db.close();
        dbHelper.close();

    }
}
