/*
 * Shows a question's info text in an alert dialog with a single OK button. The text is carried in
 * the fragment's arguments, so a dialog that the system recreates, for example after a rotation,
 * shows the same text.
 */
package com.valtebex.mervyn.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.doualaplacesquizz.R;

/**
 * Shows the info text of a question, with one button to close it.
 */
public class InfoDialogFragment extends DialogFragment {

    public static InfoDialogFragment newInstance(String info) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(Constant.INFO_ANSWER_TO_SHOW, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getArguments().getString(Constant.INFO_ANSWER_TO_SHOW));
        // A null listener still dismisses the dialog when the button is tapped.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
