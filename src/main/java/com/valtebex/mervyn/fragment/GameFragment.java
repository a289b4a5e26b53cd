/*
 * Runs a quiz game on a ViewPager of questions, fetched in packs of five along a shuffled sequence
 * of question ids, either from the cloud or from the local database. Page changes, skips and
 * answer callbacks go through processLastQuestionState, updateSequenceAndLifeValue and updateUI,
 * which share the GameStats streak and life counters and start or cancel the single countdown
 * timer. Only one QuestionLoadingTaskImpl runs at a time, and its result feeds addQuestions.
 * onSaveInstanceState writes the questions, stats, remaining seconds, page index, mode and id
 * sequence, and onActivityCreated reads them back. onStop merges the game's totals into the player
 * stats kept in shared preferences.
 */
package com.valtebex.mervyn.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.mervyn.adapter.QuestionCollectionPagerAdapter;
import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.database_questions.IAnswerOptionViewHolderClicks;
import com.valtebex.mervyn.database_questions.OptionValue;
import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.database_questions.QuestionState;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.QuestionLoadingTask;
import com.valtebex.mervyn.tools.GameStats;
import com.valtebex.mervyn.tools.PlayerStats;
import com.valtebex.mervyn.tools.ProgressBarHandler;
import com.valtebex.mervyn.tools.QuestionsTutorialProcess;
import com.valtebex.mervyn.tools.StatsToolBox;
import com.valtebex.mervyn.tools.TipAndNotificationsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Fragment containing the quizz experience
 */
public class GameFragment extends Fragment implements IAnswerOptionViewHolderClicks {

    public static final String TAG = "GameFragment";
    private OnFragmentInteractionListener mListener;
    ArrayList<Question> mQuestionsToShow;
    ImageView wrong_ImageView, good_ImageView;
    Button btn_get_infos, btn_next_question;
    View bottom_card, lifes_view;
    ViewPager mViewPager;
    QuestionCollectionPagerAdapter mQuestionCollectionPagerAdapter;
    CounterClass timer;
    TextView timer_value, sequence_value, remaining_life_value;
    GameStats gameStats;
    private ProgressBarHandler progressHandler;
    List<Integer> mQuestionsIdSequence; //sequence of id to be loaded
    /**
     * savedTimeValue holds seconds restored for the running question, with -1 meaning none.
     * savedIndexQuestion is the page shown when the first batch of questions reaches the adapter.
     */
    int savedTimeValue = -1, savedIndexQuestion = 0;
    /**
     * isOnlineMode chooses the "cloud" or "bdd" source in loadQuestionsIfNecessary and decides in
     * onStop whether the longest streak is recorded.
     */
    boolean isOnlineMode = true, isOfflineAcquistionOfQuestionsTipAlreadyShown = false;
    /**
     * Non-null only while a load is in flight; loadQuestionsIfNecessary starts nothing new until
     * onPostExecute sets it back to null.
     */
    QuestionLoadingTaskImpl questionLoadingTask = null;
    private QuestionsTutorialProcess tuto;
    private MaterialTapTargetPrompt matPropmpt;
    boolean isMatPropmptHidden = true, isMatPropmptCanBeShown = true; //keep track of matpromt display to be able to manage property "must not overlap"

    public GameFragment() {
        mQuestionsToShow = new ArrayList<>();
        mQuestionsIdSequence = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A non-null bundle means the fragment is being recreated, so the screen view is tracked
        // once per real visit rather than on every rotation.
        if (bundle == null) {
            ((AnalyticsApplication) getActivity().getApplication()).trackScreenView(GameFragment.TAG);
        }
    }

    /**
     * Builds ids 1..n in random order. For example, n = 3 may give [2, 3, 1]. A count of 0 or less
     * gives an empty list, so no pack can ever be requested.
     */
    private List<Integer> generateQuestionsIdQueue(int numberOfAvailableQuestions) {
        List<Integer> sequence = new ArrayList<>();
        for (int i = 1; i <= numberOfAvailableQuestions; i++) {
            sequence.add(i);
        }

        Collections.shuffle(sequence);
        return sequence;
    }

    /**
     * Extends the existing list in place and returns that same list. For example, a sequence of 5
     * ids with 8 available appends 6, 7 and 8 in shuffled order. When the count is not larger than
     * the current length, the list is returned unchanged.
     */
    private List<Integer> updateQuestionsIdQueue(int numberOfAvailableQuestions, List<Integer> sequence) {
        int sequenceLength = sequence.size();
        List<Integer> newSequence = new ArrayList<>();
        if (numberOfAvailableQuestions > sequenceLength) {
            //ids start at 1, so the first new id follows the current length
            for (int i = sequenceLength + 1; i <= numberOfAvailableQuestions; i++) {
                newSequence.add(i);
            }

            // Only the new ids are shuffled, so ids already queued, and the packs already taken
            // from them, keep their positions.
            Collections.shuffle(newSequence);
        }
        sequence.addAll(newSequence);

        return sequence;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The views are bound here, but the questions and stats only arrive in onActivityCreated,
        // so no UI update can happen before then.
        View view = layoutInflater.inflate(R.layout.game_view, viewGroup, false);

        ProgressBar progressBar = view.findViewById(R.id.progressBar_questions);
        this.progressHandler = new ProgressBarHandler(progressBar);
        btn_get_infos = view.findViewById(R.id.btn_get_infos);
        // The info button and the result images stay hidden until updateUI_BottomCard shows an
        // answered question.
        btn_get_infos.setVisibility(View.GONE);
        btn_next_question = view.findViewById(R.id.btn_next_question);
        btn_next_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextQuestion();
            }
        });

        wrong_ImageView = view.findViewById(R.id.imageView_false);
        good_ImageView = view.findViewById(R.id.imageView_true);
        bottom_card = view.findViewById(R.id.bottom_card);
        wrong_ImageView.setVisibility(View.GONE);
        good_ImageView.setVisibility(View.GONE);
        mViewPager = view.findViewById(R.id.questions_viewPager);
        timer_value = view.findViewById(R.id.timer_value);
        sequence_value = view.findViewById(R.id.sequence_value);
        lifes_view = view.findViewById(R.id.lifes_view);
        remaining_life_value = view.findViewById(R.id.remaining_life_value);

        return view;
    }

    private void updateUI(Question question) {
        //Launch timer when the question is not answered yet, else stop the one left running & update UIs
        if (question.getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN))
            launchTimer();
        else
            cancelTimer();

        // The bottom card reflects the question's state, and the top card shows the streak and
        // lives from gameStats.
        updateUI_BottomCard(question);
        updateUI_TopCard();
    }

    private void goToNextQuestion() {
        // Skipping marks the current question through processLastQuestionState(nextQuestion). The
        // current question is the one before nextQuestion.
        int nextQuestion = mViewPager.getCurrentItem() + 1;
        if (nextQuestion < mQuestionsToShow.size()) {
            // An unanswered current question becomes wrong and costs a life. When onPageSelected
            // later repeats this check for the same question, its state is no longer unanswered,
            // so the penalty is not applied twice.
            processLastQuestionState(nextQuestion);
            Question question = mQuestionsToShow.get(nextQuestion);//next question
            boolean stateNotYetChoosen = question.getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN);

            // With no life left, an answered next question can still be viewed, but an unanswered
            // one is refused.
            if (!isThereRemainingLives() && stateNotYetChoosen)
                informNoLifeLeft();
            else
                mViewPager.setCurrentItem(nextQuestion);

        } else {
            // The next page is not loaded yet, typically because a pack is still on its way.
            Toast.makeText(getContext(), getString(R.string.wait_for_questions_loading), Toast.LENGTH_SHORT).show();
        }
    }

    private void informNoLifeLeft(){
        Toast.makeText(getContext(), getString(R.string.no_life_left), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) { //define the sequence of display of viewpager
        super.onActivityCreated(savedInstanceState);

        StatsToolBox statsToolBox = new StatsToolBox(getActivity());
        // The stored cloud question count sizes the id sequence on a fresh start. The fresh
        // GameStats is replaced below when a saved state exists.
        int numberOfAvailableQuestions = statsToolBox.loadNumberOfAvailableQuestionOnCloudOnSharedPreference();

        gameStats = new GameStats();

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping forward leaves the previous question; if it was unanswered, it is
                // counted as wrong in the same way as the skip button.
                processLastQuestionState(position);
                Question question = mQuestionsToShow.get(position);

                updateUI(question);

                // Each page change may trigger the next pack, so loading stays one page ahead of
                // the user.
                loadQuestionsIfNecessary();

                if (!isThereRemainingLives() && question.getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN)) {
                    // Moving back one page fires this listener again for that page. That page is
                    // already answered at this point, so its timer is cancelled rather than
                    // started.
                    mViewPager.setCurrentItem(position - 1);
                    informNoLifeLeft();
                }
            }
        });

        List<Question> questionsToAddInViewPagerAdapter = new ArrayList<>();

        if (savedInstanceState != null) {
            // Restored questions go through a QuestionLoadingTaskImpl with the "savedInstance"
            // source. They therefore reach addQuestions by the same path as fetched ones, but
            // without being shuffled again.
            questionsToAddInViewPagerAdapter = savedInstanceState.getParcelableArrayList(Constant.QUESTIONS_TO_SEND_USING_PARCEL_FORMAT);
            this.gameStats = savedInstanceState.getParcelable(Constant.GAME_STATS_TO_SEND_USING_PARCEL_FORMAT);
            this.savedTimeValue = savedInstanceState.getInt(Constant.SAVED_TIME_VALUE, -1);
            this.savedIndexQuestion = savedInstanceState.getInt(Constant.SAVED_QUESTION_INDEX_SHOWN, 1);
            this.mQuestionsIdSequence = savedInstanceState.getIntegerArrayList(Constant.SAVED_QUESTIONS_ID_SEQUENCE);
            this.isOnlineMode = savedInstanceState.getBoolean(Constant.GAME_MODE); //load mode

        } else { //generate sequence
            mQuestionsIdSequence = generateQuestionsIdQueue(numberOfAvailableQuestions);
        }

        if (!questionsToAddInViewPagerAdapter.isEmpty()) {
            //add saved questions to viewpager
            this.questionLoadingTask = new QuestionLoadingTaskImpl();
            questionLoadingTask.execute("savedInstance", questionsToAddInViewPagerAdapter);
        } else {
            // A fresh start, or a restore with no saved questions, requests the first pack using
            // the sequence prepared above.
            loadQuestionsIfNecessary();
        }
    }

    //load questions on offline mode
    public void playInOfflineMode() {
        // Switching to offline mode replaces the id sequence with one sized from the local
        // database count. Packs are still cut starting at the number of questions already loaded.
        isOnlineMode = false;

        StatsToolBox statsToolBox = new StatsToolBox(getActivity());
        int numberOfAvailableQuestions = statsToolBox.loadNumberOfAvailableQuestionOnBddOnSharedPreference();

        this.mQuestionsIdSequence = generateQuestionsIdQueue(numberOfAvailableQuestions);
        loadQuestionsIfNecessary();
    }

    private void loadQuestionsIfNecessary() {
        //No question left after the current one & lives are left & no pack on its way
        boolean isThereNoQuestionAfterCurrent = ((mViewPager.getCurrentItem() + 1) + 1) > mQuestionsToShow.size();
        boolean isThereLifeLeft = isThereRemainingLives();

        if (isThereNoQuestionAfterCurrent && isThereLifeLeft && questionLoadingTask == null) { //load more questions
            if (mQuestionsToShow.isEmpty()) { //first loading
                this.progressHandler.showProgress();
            }
            int adapterQuestions_size = mQuestionsToShow.size();
            // Packs hold exactly five ids. If the sequence has fewer than five ids left past the
            // loaded count, no request is made. For example, a sequence of 12 with 10 loaded needs
            // an end index of 15, which exceeds 12, so nothing is fetched.
            int endIndex = adapterQuestions_size + 5;

            if (endIndex <= mQuestionsIdSequence.size()) {
                // subList is a view on mQuestionsIdSequence, covering the ids from the loaded
                // count up to the end index.
                List<Integer> questionsIdPack = mQuestionsIdSequence.subList(adapterQuestions_size, endIndex);

                questionLoadingTask = new QuestionLoadingTaskImpl();
                if (isOnlineMode) {
                    questionLoadingTask.execute("cloud", questionsIdPack);
                } else {
                    questionLoadingTask.execute("bdd", questionsIdPack, getContext());
                }
            }
        }
    }

    private boolean isThereRemainingLives(){
        // A count of 0 still allows play, and the game only stops once the count drops to -1. For
        // example, 1 life followed by a wrong answer leaves 0, which is still playable; one more
        // wrong answer gives -1.
        return ((gameStats != null) && (gameStats.getRemainingLifes() > -1));
    }

    /**
     * Applies the penalty for leaving the question just before position. For example, position 3
     * checks index 2, and position 0 checks nothing.
     */
    private void processLastQuestionState(int position) {
        int lastQuestion = position - 1;

        if (lastQuestion >= 0) {
            Question lastQuestionViewed = mQuestionsToShow.get(lastQuestion);

            if (lastQuestionViewed.getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN)) {
                // The state change is what keeps this penalty to one per question, because the
                // check above skips questions that already have an answer.
                lastQuestionViewed.setState(QuestionState.ANSWER_CHOSEN_IS_WRONG);
                updateSequenceAndLifeValue(lastQuestionViewed.getState());
            }
        }
    }

    //add questions in viewpager adapter datasource
    private void addQuestions(List<Question> questions) {
        int questionsInViewPagerSize = mQuestionsToShow.size();
        mQuestionsToShow.addAll(questions);

        // The first batch creates the adapter over the same list instance that later batches
        // extend. Later batches only have to notify the adapter.
        if (questionsInViewPagerSize == 0) {
            mQuestionCollectionPagerAdapter = new QuestionCollectionPagerAdapter(getActivity().getSupportFragmentManager(), mQuestionsToShow);
            mViewPager.setAdapter(mQuestionCollectionPagerAdapter);

            if (!mQuestionsToShow.isEmpty()) {
                // The index is 0 on a fresh start, or the page that was showing when the state was
                // saved.
                mViewPager.setCurrentItem(savedIndexQuestion);
                mViewPager.invalidate();

                // Called directly for the first page, which the page-change listener does not
                // report; any other page is reported, and a second call would restart its timer.
                if (savedIndexQuestion == 0)
                    updateUI(mQuestionsToShow.get(savedIndexQuestion));
            }
        } else {
            mQuestionCollectionPagerAdapter.setmQuestionsToShow(mQuestionsToShow);
            mQuestionCollectionPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateUIwithAnswerOptionSelected(OptionValue optionSelected) {
        Question question = mQuestionsToShow.get(mViewPager.getCurrentItem());

        if (question.getGoodOption().equals(optionSelected)) {
            question.setState(QuestionState.ANSWER_CHOSEN_IS_GOOD);
        } else {
            question.setState(QuestionState.ANSWER_CHOSEN_IS_WRONG);
        }

        cancelTimer(); //Stop timer because of answer is choosen
        // Stats are updated before updateUI, so the top card shows the new streak and life count.
        updateSequenceAndLifeValue(question.getState());
        updateUI(question);
    }

    private void updateUI_BottomCard(Question question) {
        QuestionState state = question.getState();
        // Kept final so the info button listeners can capture it.
        final String INFO = question.getInfo();

        switch (state) {
            case ANSWER_NOT_YET_CHOSEN:
                // Each case first clears the info button and both images, so nothing from the page
                // shown before stays visible.
                initializeImageVisibility();

                btn_next_question.setText(R.string.skip);
                bottom_card.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                break;
            case ANSWER_CHOSEN_IS_GOOD:
                initializeImageVisibility();

                btn_next_question.setText(R.string.next);
                if (INFO != null && !INFO.isEmpty()) {
                    btn_get_infos.setVisibility(View.VISIBLE);
                    // The listener is set again on every update, so it always opens the info of
                    // the question currently shown.
                    btn_get_infos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.showInfoDialogFragment(INFO);
                        }
                    });
                }
                good_ImageView.setVisibility(View.VISIBLE);
                bottom_card.setBackgroundColor(Color.GREEN);
                break;
            case ANSWER_CHOSEN_IS_WRONG:
                initializeImageVisibility();

                btn_next_question.setText(R.string.next);
                if (INFO != null && !INFO.isEmpty()) {
                    btn_get_infos.setVisibility(View.VISIBLE);
                    btn_get_infos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.showInfoDialogFragment(INFO);
                        }
                    });
                }
                wrong_ImageView.setVisibility(View.VISIBLE);
                bottom_card.setBackgroundColor(Color.RED);
                break;

        }
    }

    private void initializeImageVisibility() {
        btn_get_infos.setVisibility(View.GONE);
        wrong_ImageView.setVisibility(View.GONE);
        good_ImageView.setVisibility(View.GONE);
    }

    private void updateUI_TopCard() {
        updateUI_SequenceValue(this.gameStats.getSequenceOfRightAnswer());
        updateUI_Remaining_life_value(this.gameStats.getRemainingLifes());
    }

    /**
     * A good answer lengthens the streak. A wrong one resets the streak and removes a life. An
     * unanswered state changes nothing.
     */
    private void updateSequenceAndLifeValue(QuestionState questionState) { //update sequence when answer is good
        switch (questionState) {
            case ANSWER_CHOSEN_IS_GOOD:
                gameStats.incrementSequence();
                break;
            case ANSWER_CHOSEN_IS_WRONG:
                gameStats.reinitializeSequenceOfRightAnswer();
                gameStats.decrementLifes();
                break;
        }
    }


    private void updateUI_Remaining_life_value(int remaining_life_value) {
        // Negative values are not shown, so at -1 the label keeps its last value.
        if (remaining_life_value >= 0)
            this.remaining_life_value.setText(String.valueOf(remaining_life_value));

        if (remaining_life_value == Constant.VALUE_FOR_LIFE_TUTORIAL_OF_5) //user has 5 lives: show the lives tutorial if it was never shown
            tutorialProcess();
    }

    private void updateUI_SequenceValue(int sequence_value) {
        this.sequence_value.setText(String.valueOf(sequence_value));
    }

    private void launchTimer() {
        //Close an old timer if exist
        cancelTimer();

        // Each question gets 60 seconds, unless a time was restored.
        int secondTimeInMilli = 60 * 1000;
        if (savedTimeValue > -1) {
            // For example, a saved value of 23 gives a 23000 ms countdown.
            secondTimeInMilli = savedTimeValue * 1000;
        }
        timer = new CounterClass(secondTimeInMilli, 1000, this, this.timer_value);
        timer.start();
        // The restored time is used only once, so every later question starts from the full
        // minute.
        savedTimeValue = -1;
    }

    private void cancelTimer() {
        if (timer != null) { //Stop timer because of swipe or not
            timer.cancel();
            // Resetting the label matters because getSecondsUntilFinished reads this text.
            timer_value.setText("0");
        }
    }

    private void tutorialProcess(){
        // isMatPropmptCanBeShown is cleared in onStop, and isVisible keeps prompts away from a
        // hidden screen.
        if (isMatPropmptCanBeShown && isVisible()) {
            if (tuto == null)
                tuto = new QuestionsTutorialProcess(getActivity());

            // The prompt appears only if the tutorial has not been recorded as shown and no other
            // prompt is currently up.
            if (!tuto.loadTutorialState(Constant.SHOW_NUMBER_LIFES_TUTORIAL_KEY))
                if (isMatPropmptHidden)
                    materialTapTargetPromptHandler(getString(R.string.primary_text_showNumberOfLifesTutorialKey), getString(R.string.secondary_text_showNumberOfLifesTutorialKey), Constant.SHOW_NUMBER_LIFES_TUTORIAL_KEY, remaining_life_value);
        }
    }

    private void materialTapTargetPromptHandler(final String primaryText, String secondaryText, final String tutoKey, View view) {
        // The prompt is shown only if its target view is visible; otherwise nothing happens and
        // isMatPropmptHidden stays true.
        if (view.getVisibility() == View.VISIBLE) {
            // An empty secondary text is passed as null.
            if (secondaryText != null && secondaryText.isEmpty())
                secondaryText = null;
            isMatPropmptHidden = false;

            matPropmpt = new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(view)
                    .setPrimaryText(primaryText).setFocalColour(Color.GRAY)
                    .setSecondaryText(secondaryText)
                    .setBackgroundColour(getResources().getColor(R.color.colorAccent))
                    .setPromptStateChangeListener((prompt, state) -> {
                        if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                            // The state is read before it is saved, so re-entering tutorialProcess
                            // happens only the first time this tutorial closes. By then the key is
                            // recorded as shown, so the same prompt is not shown again.
                            boolean isTutoAlreadyShown = tuto.loadTutorialState(tutoKey);

                            tuto.updateTutorialState(tutoKey, true);
                            isMatPropmptHidden = true;

                            if (!isTutoAlreadyShown)
                                tutorialProcess(); //because of avoid to have two visible at the same time
                        }
                    })
                    .show();
        }
    }

    /**
     * Process data when user is going to leave the view
     */
    @Override
    public void onStop() {
        super.onStop();

        if (matPropmpt != null) {
            // Dismissing fires the prompt's state listener, and this flag stops that listener from
            // opening the next prompt.
            isMatPropmptCanBeShown = false; //prevent a new tutorial from being shown
            matPropmpt.dismiss();
        }

        // update player stats
        StatsToolBox statsToolBox = new StatsToolBox(getActivity());
        PlayerStats playerStats = statsToolBox.loadGameStatsOnSharedPreference();

        int previousNumberOfRightAnswerSelected = playerStats.getValue_counter_right_question();
        int currentLonguestGameSequence = playerStats.getValue_longuest_sequence();

        //save longuest sequence only when playing online
        if (gameStats.getLonguestSequence() > currentLonguestGameSequence && isOnlineMode) { //save if longuest sequence in current game was greater than longuest sequence registered before
            // The stored record only ever grows, and offline games never change it.
            playerStats.setValue_longuest_sequence(gameStats.getLonguestSequence());
        }

        //update the total number of good answer when player is leaving game view
        playerStats.setValue_counter_right_question(previousNumberOfRightAnswerSelected + gameStats.getRightAnswerCounter());
        // Adds the right answers given since the last onStop, so a game stopped twice counts them once.
        statsToolBox.saveGameStatsOnSharedPreference(playerStats);
        // Clearing the counter after saving means a later onStop adds only the answers given since
        // then.
        gameStats.setRightAnswerCounter(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(Constant.QUESTIONS_TO_SEND_USING_PARCEL_FORMAT, mQuestionsToShow);
        outState.putParcelable(Constant.GAME_STATS_TO_SEND_USING_PARCEL_FORMAT, this.gameStats);

        // The remaining time is saved only while a timer runs for an unanswered question;
        // otherwise the restore falls back to -1, which means a full minute.
        if (timer != null && mQuestionsToShow.get(mViewPager.getCurrentItem()).getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN)) {
            // The value comes from the label text, which shows the last visible tick.
            outState.putInt(Constant.SAVED_TIME_VALUE, timer.getSecondsUntilFinished());
        }
        // The field is updated as well as the bundle, so a later addQuestions in this same
        // instance also returns to this page.
        savedIndexQuestion = mViewPager.getCurrentItem();

        //save game mode
        outState.putBoolean(Constant.GAME_MODE, isOnlineMode);
        outState.putInt(Constant.SAVED_QUESTION_INDEX_SHOWN, savedIndexQuestion);

        //save sequence
        outState.putIntegerArrayList(Constant.SAVED_QUESTIONS_ID_SEQUENCE, new ArrayList<>(mQuestionsIdSequence));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so a detached fragment does not keep its activity.
        mListener = null;
    }

    /**
     * The host shows the info text of an answered question, offers offline play when a load
     * returns no questions, and stores questions fetched from the cloud.
     */
    public interface OnFragmentInteractionListener {
        void showInfoDialogFragment(String info);
        void showGameModeDialogFragment();
        void saveQuestionsInBdd(List<Question> questions);
    }

    /**
     * Counts down for one question, showing whole seconds in the label, and reports a timeout as a
     * wrong answer.
     */
    public class CounterClass extends CountDownTimer {
        GameFragment fragment;
        TextView timer_value;

        public CounterClass(long millisInFuture, long countDownInterval, GameFragment f, TextView t) {
            super(millisInFuture, countDownInterval);
            fragment = f;
            timer_value = t;
        }

        public int getSecondsUntilFinished() {
            // Parses the label text, so the result lags when ticks were skipped while hidden and
            // reads 0 after cancelTimer. For example, a label of "42" gives 42.
            return Integer.valueOf((String) timer_value.getText());
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated, so 59999 ms is shown as 59.
            String seconds = "" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            if (fragment.isVisible()) {
                timer_value.setText(seconds);
            }
        }

        @Override
        public void onFinish() {
            // A timeout while the fragment is not visible changes nothing, and the question stays
            // unanswered.
            if (fragment.isVisible()) {
                timer_value.setText("0");

                //user don't choosen an option until time running out
                GameFragment.this.updateUIwithAnswerOptionSelected(OptionValue.NO_SELECTION);
            }
        }
    }

    private class QuestionLoadingTaskImpl extends QuestionLoadingTask {
        @Override
        protected void onPostExecute(List<Question> questions) {
            super.onPostExecute(questions);
            // The field is cleared before anything else, so a new load can start even when the
            // result is discarded.
            GameFragment.this.questionLoadingTask = null;
            // A game left during the load has no screen or activity to fill any more.
            if (!isAdded()) return;
            progressHandler.hideProgress();

            // A null result is reported as a connection problem. An empty list is handled
            // separately below by offering offline mode.
            if (questions == null) {
                Toast.makeText(getContext(), R.string.problem_connection_internet, Toast.LENGTH_SHORT).show();
            } else if (!questions.isEmpty()) {
                // Restored questions keep their order, so the saved page shows the same question.
                if (!"savedInstance".equals(from))
                    Collections.shuffle(questions);
                addQuestions(questions);

                //analyse how the question was loaded: Could save questions in BDD or show tips to inform user
                if (null != from && from.equals("cloud")) {
                    // Only questions fetched from the cloud are passed to the host for storage.
                    // Any other source, restored questions included, takes the branch below.
                    mListener.saveQuestionsInBdd(questions);
                } else {
                    TipAndNotificationsTools tipTools = new TipAndNotificationsTools(getActivity());
                    boolean isOfflineTipAlreadyShown = tipTools.loadOfflineTipShownStateOnSharedPreference();

                    // The session flag and the stored flag together show the offline tip at most
                    // once until the user confirms it.
                    if (!isOfflineAcquistionOfQuestionsTipAlreadyShown && !isOfflineTipAlreadyShown) {
                        View contextView = getView();

                        if (contextView != null) {
                            Snackbar snackbar = Snackbar.make(contextView, R.string.offline_questions_acquisition_tip, Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOfflineAcquistionOfQuestionsTipAlreadyShown = true;
                                    tipTools.saveOfflineTipShownStateOnSharedPreference(isOfflineAcquistionOfQuestionsTipAlreadyShown);
                                }
                            });
                            snackbar.show();
                        }
                    }
                }

            } else { //no question loaded: propose the offline mode
                mListener.showGameModeDialogFragment();
            }

            StatsToolBox statsToolBox = new StatsToolBox(getActivity());
            // This runs for every result, including null and empty ones, so the stored cloud count
            // and the id sequence follow the latest value reported by the task.
            statsToolBox.saveNumberOfAvailableQuestionOnCloudOnSharedPreference(numberOfQuestionsInCloudLoaded);

            // New ids are appended after the existing ones, so later packs can reach questions
            // that became available during this game.
            mQuestionsIdSequence = updateQuestionsIdQueue(numberOfQuestionsInCloudLoaded, mQuestionsIdSequence);
        }
    }
}
