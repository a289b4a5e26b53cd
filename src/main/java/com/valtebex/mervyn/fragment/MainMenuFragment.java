/*
 * Home screen whose four buttons each forward a click to the hosting activity through
 * MainMenuFragmentCallBack. The host is bound in onAttach, which throws if the activity does not
 * implement that interface, and released in onDetach. The screen view is reported to analytics
 * only when the fragment is created without saved state.
 */
package com.valtebex.mervyn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.fragmentcallback.MainMenuFragmentCallBack;

/**
 * The home screen: one button per screen of the game, each handed to the host.
 */
public class MainMenuFragment extends Fragment {
    public static final String TAG = "MainMenuFragment";
    private MainMenuFragmentCallBack mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on a first creation, so a rotation or a restore does not
        // count the screen view twice.
        if (savedInstanceState == null) {
            ((AnalyticsApplication) getActivity().getApplication()).trackScreenView(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_menu_layout, container, false);
        view.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach, which runs before this view is created, so a click
                // made while the fragment is attached reaches the host.
                mListener.startGame();
            }
        });
        view.findViewById(R.id.btn_show_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showScore();
            }
        });
        view.findViewById(R.id.btn_go_to_contribution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.goToContribution();
            }
        });
        view.findViewById(R.id.btn_show_saved_localities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showSavedLocalities();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainMenuFragmentCallBack) {
            mListener = (MainMenuFragmentCallBack) context;
        } else {
            // Failing at attach time points at a wrong host at once, instead of at the first
            // button press.
            throw new RuntimeException(context.toString()
                    + " must implement MainMenuFragmentCallBack");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity that is going away.
        mListener = null;
    }
}
