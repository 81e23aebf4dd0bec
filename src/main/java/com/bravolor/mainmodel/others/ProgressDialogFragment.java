/*
 * Non-cancelable dialog with a spinning, indeterminate progress bar. Its title and message come
 * from string resource ids passed to newInstance and kept in the arguments, so they survive
 * recreation.
 */
package com.bravolor.mainmodel.others;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    int titleResId;
    int messageResId;

    public static ProgressDialogFragment newInstance(int title, int message) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("message", message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Blocks the back press and outside taps, so the caller has to dismiss it.
        setCancelable(false);
        if (getArguments() != null) {
            titleResId = getArguments().getInt("title");
            messageResId = getArguments().getInt("message");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both ids must name string resources, since getString resolves them here each time the
        // dialog is built.
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setTitle(getString(titleResId));
        progressDialog.setMessage(getString(messageResId));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return progressDialog;
    }
}
