/*
 * Feeds a pager with one QuestionFragment per question, built on demand from the entry at each
 * position; the page count is the list's current size.
 */
package com.valtebex.mervyn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.fragment.QuestionFragment;

import java.util.ArrayList;

/**
 * One page per question of the game, in the order of the list.
 */
public class QuestionCollectionPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Question> mQuestionsToShow;

    public QuestionCollectionPagerAdapter(FragmentManager fm, ArrayList<Question> questionsToShow) {
        super(fm);
        mQuestionsToShow = questionsToShow;
    }

    /**
     * Swapping the list does not tell the pager. The pages and count it sees only follow after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setmQuestionsToShow(ArrayList<Question> questionsToShow) {
        mQuestionsToShow = questionsToShow;
    }

    @Override
    public Fragment getItem(int position) {
        // The question travels in the page's arguments, so the state adapter can rebuild a page it
        // has destroyed.
        return QuestionFragment.newInstance(mQuestionsToShow.get(position));
    }

    @Override
    public int getCount() {
        return mQuestionsToShow.size();
    }
}
