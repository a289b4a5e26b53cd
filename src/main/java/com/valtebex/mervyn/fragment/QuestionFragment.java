/*
 * One quiz page: it reads its Question from the arguments, shows the question text and lists the
 * answer options in a RecyclerView whose rows call back into this fragment when tapped. A tap is
 * accepted only while the question reports ANSWER_NOT_YET_CHOSEN. It then sets isAnswered, rebinds
 * every row as disabled and hands the chosen option to the host activity through
 * QuestionFragmentCallBack. The host is bound in onAttach and dropped in onDetach.
 */
package com.valtebex.mervyn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.database_questions.IAnswerOptionViewHolderClicks;
import com.valtebex.mervyn.database_questions.OptionValue;
import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.database_questions.QuestionState;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.fragmentcallback.QuestionFragmentCallBack;
import com.valtebex.mervyn.viewholder.AnswerOptionViewHolder;

/**
 * One page of the quiz: the question and its answers. The pick is reported to the host once;
 * the answers are then disabled.
 */
public class QuestionFragment extends Fragment implements IAnswerOptionViewHolderClicks {
    private QuestionFragmentCallBack mListener;
    private Question question;
    private RecyclerView.Adapter<AnswerOptionViewHolder> answersAdapter;
    /**
     * Lives only as long as this fragment instance; a recreated page starts at false and relies on
     * the question's state to stay locked.
     */
    private boolean isAnswered = false;

    public static QuestionFragment newInstance(Question question) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constant.QUESTION_TO_SEND_USING_PARCEL_FORMAT, question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_page_layout, container, false);
        // Unparceled on each view creation. The page must have been made by newInstance, or the
        // question is null and getValue below throws.
        question = getArguments().getParcelable(Constant.QUESTION_TO_SEND_USING_PARCEL_FORMAT);
        ((TextView) view.findViewById(R.id.question_value)).setText(question.getValue());

        RecyclerView answers = view.findViewById(R.id.answers_recyclerView);
        answers.setLayoutManager(new LinearLayoutManager(getContext()));
        answersAdapter = new RecyclerView.Adapter<AnswerOptionViewHolder>() {
            @Override
            public AnswerOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_option_row, parent, false);
                // Passing the fragment makes it the click target of every row, which ends in
                // updateUIwithAnswerOptionSelected.
                return new AnswerOptionViewHolder(row, QuestionFragment.this);
            }

            @Override
            public void onBindViewHolder(AnswerOptionViewHolder holder, int position) {
                // Set before filling, so a rebound row never keeps the enabled state of the row it
                // was recycled from. After an answer, every row comes back disabled.
                holder.setEnabled(!isAnswered && question.getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN));
                holder.fillViewHolder(question.getAnswers().get(position));
            }

            @Override
            public int getItemCount() {
                return question.getAnswers().size();
            }
        };
        answers.setAdapter(answersAdapter);
        return view;
    }

    @Override
    public void updateUIwithAnswerOptionSelected(OptionValue option) {
        // The game may have judged the question already (timer's end, skipped): no second answer.
        if (!question.getState().equals(QuestionState.ANSWER_NOT_YET_CHOSEN))
            return;
        isAnswered = true;
        // Rebinds all rows, which runs the enabled check in onBindViewHolder with isAnswered now
        // true.
        answersAdapter.notifyDataSetChanged();
        // The host is told only after the page has locked its own rows.
        mListener.notifyActivityWhichChosenOptionValue(option);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuestionFragmentCallBack) {
            mListener = (QuestionFragmentCallBack) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement QuestionFragmentCallBack");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
