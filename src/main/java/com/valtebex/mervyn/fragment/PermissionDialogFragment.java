/*
 * Explains why fine location access is wanted; the title and message are passed in through the
 * arguments. OK asks the system for ACCESS_FINE_LOCATION on behalf of the host activity, and the
 * negative button only closes the dialog. The answer is delivered to that activity's
 * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_LOCATION, not to this dialog.
 */
package com.valtebex.mervyn.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.doualaplacesquizz.R;

/**
 * Tells why the location permission is needed; OK asks for it.
 */
public class PermissionDialogFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void showPermissionDialog(String title, String message);
    }

    public static PermissionDialogFragment newInstance(String title, String message) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // These keys must match the ones written by newInstance, or the dialog shows no title and
        // no message.
        builder.setTitle(getArguments().getString("title"));
        builder.setMessage(getArguments().getString("message"));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        Constant.MY_PERMISSIONS_REQUEST_LOCATION);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
