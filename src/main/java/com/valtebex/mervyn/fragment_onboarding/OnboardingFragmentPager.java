/*
 * Runs the first-launch introduction: a pager with one text page per entry of the
 * onboarding_headlines array, and a single button. The button moves to the next page or, on the
 * last page, finishes the introduction. Finishing writes IS_ONBOARDING_DONE as true in the
 * activity's private preferences and then asks the host, bound in onAttach, to go back home. The
 * button's label is recomputed whenever a page is selected, whether by a swipe or by the button
 * itself.
 */
package com.valtebex.mervyn.fragment_onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.doualaplacesquizz.R;

/**
 * The introduction shown on the first launch: a few pages, then the main menu. Ending it stores
 * the flag that MainActivity reads, in the activity's own preferences.
 */
public class OnboardingFragmentPager extends Fragment {
    public static final String TAG = "OnboardingFragmentPager";
    private OnFragmentInteractionListener mListener;
    ViewPager mViewPager;
    Button btn_next;

    public interface OnFragmentInteractionListener {
        void goBackToHome();
    }

    public static OnboardingFragmentPager newInstance() {
        return new OnboardingFragmentPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_pager_layout, container, false);
        // Both arrays are read at the same index. subheads must be at least as long as headlines,
        // because getCount uses the length of headlines and a shorter subheads would throw in
        // getItem.
        final String[] headlines = getResources().getStringArray(R.array.onboarding_headlines);
        final String[] subheads = getResources().getStringArray(R.array.onboarding_subheads);

        mViewPager = view.findViewById(R.id.onboarding_viewPager);
        // The pages are child fragments of this one, so they are managed and restored together
        // with it.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return OnBoardingTextualFragment.newInstance(position, headlines[position], subheads[position]);
            }

            @Override
            public int getCount() {
                return headlines.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton();
            }
        });

        btn_next = view.findViewById(R.id.btn_onboarding_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with three pages the taps go from page 0 to 1, then to 2; the third
                // tap gives next = 3, which is not below the count, so it ends the introduction.
                int next = mViewPager.getCurrentItem() + 1;
                if (next < mViewPager.getAdapter().getCount()) {
                    mViewPager.setCurrentItem(next);
                } else {
                    endOnboarding();
                }
            }
        });
        // Sets the label for the first page, since ViewPager does not call onPageSelected for the
        // page it shows at start.
        updateButton();
        return view;
    }

    private void updateButton() {
        // With a single page, item 0 is already the last one, so the label reads start from the
        // beginning.
        boolean isLastPage = mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1;
        btn_next.setText(isLastPage ? R.string.start : R.string.next);
    }

    private void endOnboarding() {
        // getPreferences is keyed by the activity's class name, so the flag sits only in that
        // activity's preferences.
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(Constant.IS_ONBOARDING_DONE, true);
        // commit writes synchronously, so the flag is on disk before the host switches screens;
        // apply would return before the write is done.
        editor.commit();
        mListener.goBackToHome();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    /**
     * One page of the introduction: a headline and a line under it.
     */
    public static class OnBoardingTextualFragment extends Fragment {

        static OnBoardingTextualFragment newInstance(int step, String headline, String subhead) {
            OnBoardingTextualFragment fragment = new OnBoardingTextualFragment();
            Bundle args = new Bundle();
            args.putInt(Constant.ONBOARDING_STEP, step);
            args.putString(Constant.ONBOARDING_HEADLINE, headline);
            args.putString(Constant.ONBOARDING_SUBHEADER, subhead);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.onboarding_page_layout, container, false);
            ((TextView) view.findViewById(R.id.onboarding_headline)).setText(getArguments().getString(Constant.ONBOARDING_HEADLINE));
            ((TextView) view.findViewById(R.id.onboarding_subhead)).setText(getArguments().getString(Constant.ONBOARDING_SUBHEADER));
            return view;
        }
    }
}
