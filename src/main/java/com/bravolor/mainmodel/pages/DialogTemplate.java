/*
 * A dialog fragment laid out like the export dialog: ids come in through the argument bundle, and
 * a plain transparent dialog is inflated from the export_dialog layout, whose close button grows
 * into view on resume. Only the close button has a listener. onCreate reads the ids without
 * keeping them and starts a GetItemsAsync whose background step returns null and whose
 * onPostExecute just calls super.
 */
package com.bravolor.mainmodel.pages;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.others.GetItemsAsync;
import com.bravolor.model.R;

public class DialogTemplate extends DialogFragment implements View.OnClickListener {
    interface Listener {
        void onAcceptedEvent();
    }

    public static String KEY_ID = "item_key_id";
    public static String KEY_ACTION_TYPE = "action_type";
    ImageView closeButton;
    DatabaseHelper databaseHelper;
    private Listener listener;

    public String text = "";

    private void closeDialog() {
        getDialog().dismiss();
    }

    public static DialogTemplate newInstance(int[] items) {
        DialogTemplate myDialogFragment = new DialogTemplate();
        Bundle bundle = new Bundle();
        bundle.putIntArray(KEY_ID, items);
        myDialogFragment.setArguments(bundle);

        return myDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Matches on closeButton's own id, which onCreateDialog sets before any click can arrive,
        // so only the close button closes the dialog.
        if (view.getId() == closeButton.getId()) {
            closeDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        databaseHelper = DatabaseHelper.newInstance(getActivity(), null);
        if (getArguments() != null) {
            // The array is read here but not stored anywhere.
            getArguments().getIntArray(KEY_ID);
        }

        // Runs during onCreate, before onCreateDialog has built the dialog's view.
        new GetItemsAsync() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }
        }.execute("");

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The export_dialog layout is reused, so of its buttons only the close button gets a click
        // listener here.
        View view = getActivity().getLayoutInflater().inflate(R.layout.export_dialog, null);

        closeButton = view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same entrance as the export dialog: a 0-to-1 scale around the centre over 200 ms, after
        // a 400 ms delay, with an overshoot.
        Animation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(200);
        scale.setStartOffset(400);
        scale.setInterpolator(getActivity(),android.R.anim.overshoot_interpolator);
        if (closeButton!=null) closeButton.startAnimation(scale);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
