package com.valtebex.mervyn.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.doualaplacesquizz.R;

/**
 * Yes/no dialog offering offline play. Only the positive answer reaches the host; the negative
 * button just closes the dialog.
 */
public class GameModeDialogFragment extends DialogFragment {

    static final String TAG = "GameModeDialogFragment";
    GameModeDialogListener mListener;
    String info;

    /**
     * Takes no arguments, so no bundle has to be set up.
     */
    public static GameModeDialogFragment newInstance() {
        return new GameModeDialogFragment();
    }

    // The activity that creates an instance of this class implements
    // this interface in order to receive event callbacks.
    public interface GameModeDialogListener {
        public void onGameModeDialogPositiveClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.play_on_offline_mode);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mListener.onGameModeDialogPositiveClick();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Tracked only on first creation, not when the dialog is recreated from saved state.
        if(savedInstance == null) {
            ((AnalyticsApplication) getActivity().getApplication()).trackScreenView(GameModeDialogFragment.TAG);
        }
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            mListener = (GameModeDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new RuntimeException(context.toString()
                    + " must implement GameModeDialogListener");
        }
    }
}
