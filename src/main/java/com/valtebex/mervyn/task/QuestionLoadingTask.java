/*
 * Produces the list of quiz questions to play, on a background thread, from one of three sources
 * chosen by the first parameter: the web service (cloud), the local question table (bdd), or a
 * list passed back unchanged (savedInstance). The cloud path asks for exactly five question ids,
 * padding the given list with -1, and turns each JSON question into a Question with its answers
 * shuffled. The parsing helpers skip entries that lack a field instead of failing the whole list.
 * A failed request, or an unknown source tag, leaves an empty list.
 */
package com.valtebex.mervyn.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valtebex.mervyn.database_questions.AnswerOption;
import com.valtebex.mervyn.database_questions.FeedQuestionsContract;
import com.valtebex.mervyn.database_questions.FeedQuestionsHelper;
import com.valtebex.mervyn.database_questions.OptionValue;
import com.valtebex.mervyn.database_questions.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionLoadingTask extends AsyncTask<Object,Void,List<Question>>
{
    protected String from;
    /**
     * Starts at 5 and is replaced by the size value from a successful cloud reply.
     */
    protected int numberOfQuestionsInCloudLoaded = 5;

    @Override
    protected List<Question> doInBackground(Object ...params) {
        // from must be non-null, since equals is called on it below.
        from = (String)params[0];

        // The second parameter must be a non-null list for every source because it is padded here
        // first, though only the cloud path reads the padded ids. For savedInstance that parameter
        // holds the questions themselves.
        List<Integer> questionsIdTotest = normalizeQuestionsId((List<Integer>)params[1]);
        List<Question> questionsTotest = new ArrayList<>();

        if(from.equals("cloud")){
            String urlToSend = "http://places-server.example/douala_places.php?format=json&method=get_questions";
            // Only the first five ids are sent, so a longer list is cut off here.
            urlToSend+="&id1="+questionsIdTotest.get(0);
            urlToSend+="&id2="+questionsIdTotest.get(1);
            urlToSend+="&id3="+questionsIdTotest.get(2);
            urlToSend+="&id4="+questionsIdTotest.get(3);
            urlToSend+="&id5="+questionsIdTotest.get(4);
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(urlToSend)
                    .build();
            String responseResult = null;
            try {
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        responseResult = response.body().string();
                    }

                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A network failure or a non-2xx reply returns the empty list.
            if(responseResult==null) return questionsTotest;

            try {
                JSONObject jObjectGlobal  = new JSONObject(responseResult);
                // Unlike the place tasks, data here is a real JSON object, holding a questions
                // array and an integer size.
                JSONObject jObjectData  = jObjectGlobal.getJSONObject("data");

                JSONArray jsonArray = jObjectData.getJSONArray("questions");
                numberOfQuestionsInCloudLoaded = jObjectData.getInt("size");
                questionsTotest = extractQuestions(jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(from.equals("bdd")){
            Context mContext =  (Context)params[2];
            questionsTotest = retrieveAllQuestionsFromDatabase(mContext);
        }else if(from.equals("savedInstance")){
            questionsTotest = (List<Question>)params[1];
        }

        return questionsTotest;

    }

    /**
     * Builds one Question per row of the question table. Options A and B are always added, and C
     * and D only when their column is non-empty, so a row gives two to four options. Unlike the
     * cloud path, these options are not shuffled. The stored answer letter is mapped through
     * getRelatedOptionValue. An exception while reading is printed and the questions read so far
     * are returned.
     */
    public List<Question> retrieveAllQuestionsFromDatabase(Context mContext){
        FeedQuestionsHelper mDbHelper = new FeedQuestionsHelper(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        List<Question> allQuestionsRetrieved = new ArrayList<>();
        try (Cursor cursor = db.query(FeedQuestionsContract.FeedQuestionsEntry.TABLE_NAME,null,null,null,null,null,null)) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()){
                int questionId = cursor.getInt(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_QUESTION_ID));
                String optionA = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_A));
                String optionB = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_B));
                String optionC = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_C));
                String optionD = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_OPTION_D));
                String questionValue = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_QUESTION_VALUE));
                String optionForAnswer = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_ANSWER));
                String questionInfo = cursor.getString(cursor.getColumnIndex(FeedQuestionsContract.FeedQuestionsEntry.COLUMN_NAME_INFO));

                List<AnswerOption> newAnswerOptions = new ArrayList<>();
                newAnswerOptions.add(new AnswerOption(optionA,OptionValue.A));
                newAnswerOptions.add(new AnswerOption(optionB,OptionValue.B));
                if(optionC!=null && !optionC.isEmpty()) {
                    newAnswerOptions.add(new AnswerOption(optionC, OptionValue.C));
                }
                if(optionD!=null && !optionD.isEmpty()) {
                    newAnswerOptions.add(new AnswerOption(optionD, OptionValue.D));
                }

                Question newQuestion = new Question(questionId,newAnswerOptions,getRelatedOptionValue(optionForAnswer),questionValue,questionInfo);
                allQuestionsRetrieved.add(newQuestion);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
        mDbHelper.close();
        return allQuestionsRetrieved;
    }

    /**
     * Copies the list and appends -1 until it holds five ids, so the URL builder can always read
     * indexes 0 to 4. For example, [12, 40] becomes [12, 40, -1, -1, -1]. A list that already
     * holds five or more ids is copied unchanged.
     */
    private List<Integer> normalizeQuestionsId(List<Integer> questionsId) {
        int size = questionsId.size();
        List<Integer> normalizedQuestionsId = new ArrayList<>(questionsId);
        if(size<5){
            for(int i=0;i<5-size;i++){
                normalizedQuestionsId.add(-1);
            }
        }
        return normalizedQuestionsId;
    }

    /**
     * Questions that fail to parse come back as null from extractQuestion and are skipped. Only a
     * failure while reading the array itself stops the loop early, and the questions built before
     * it are kept.
     */
    private List<Question> extractQuestions(JSONArray jsonArray) {
        List<Question> questions = new ArrayList<>();
        try {

            for(int i=0;i<jsonArray.length();i++){
                JSONObject jo_inside  = jsonArray.getJSONObject(i);
                Question question = extractQuestion(jo_inside);
                if(question!=null) {
                    questions.add(question);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Needs id, answer_option, question_value, info and answers; any missing member makes the
     * method return null. The answers are shuffled so their display order differs from the
     * server's. Each answer keeps its OptionValue letter, so the correct answer is still
     * identified by its letter. info is attached only when it is non-empty.
     */
    private Question extractQuestion(JSONObject jo_inside) {
        Question question = null;
        try {
            int question_id = jo_inside.getInt("id");
            String answerOption = jo_inside.getString("answer_option");
            OptionValue optionValueForAnswer = getRelatedOptionValue(answerOption);
            String questionValue = jo_inside.getString("question_value");
            String info = jo_inside.getString("info");

            JSONArray answersJson = jo_inside.getJSONArray("answers");
            List<AnswerOption> answers = extractAnswers(answersJson);
            Collections.shuffle(answers);
            question = new Question(question_id,answers,optionValueForAnswer,questionValue);
            if(info!=null && !info.isEmpty()){
                question.setInfo(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }

    /**
     * Entries with an empty value or missing fields yield null from extractAnswer and are skipped,
     * so a question can end up with fewer options than the server listed.
     */
    private List<AnswerOption> extractAnswers(JSONArray answersJson) {
        List<AnswerOption> answers = new ArrayList<>();
        try {

            for(int i=0;i<answersJson.length();i++){
                JSONObject jo_inside  = answersJson.getJSONObject(i);
                AnswerOption answerOption = extractAnswer(jo_inside);
                if(answerOption!=null){
                    answers.add(answerOption);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return answers;
    }

    private AnswerOption extractAnswer(JSONObject jo_inside) {
        AnswerOption answerOption = null;
        try {
            String originalOption = jo_inside.getString("option");
            OptionValue optionValue = getRelatedOptionValue(originalOption);
            String value = jo_inside.getString("value");
            // An empty value text means this option is left out.
            if(!(value==null) && !value.isEmpty()) {
                answerOption = new AnswerOption(value, optionValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerOption;
    }

    /**
     * Maps a letter to its OptionValue without regard to case, so both A and a give OptionValue.A.
     * Anything other than a to d gives NO_SELECTION. option must not be null, since toLowerCase is
     * called on it.
     */
    public static OptionValue getRelatedOptionValue(String option){
        OptionValue optionValue = OptionValue.NO_SELECTION;
        boolean isOptionValueA = option.toLowerCase().equals("a");
        boolean isOptionValueB = option.toLowerCase().equals("b");
        boolean isOptionValueC = option.toLowerCase().equals("c");
        boolean isOptionValueD = option.toLowerCase().equals("d");

        if(isOptionValueA){
            optionValue = OptionValue.A;
        }else if(isOptionValueB){
            optionValue = OptionValue.B;
        }else if(isOptionValueC){
            optionValue = OptionValue.C;
        }else if(isOptionValueD){
            optionValue = OptionValue.D;
        }
        return optionValue;
    }


}
