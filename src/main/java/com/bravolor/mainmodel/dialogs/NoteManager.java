/*
 * Lets the user add, edit or remove the one note attached to an item. onCreate loads any existing
 * note for the item id, and whether one exists fixes actionType as UPDATE or ADD. That mode
 * decides how the form is prefilled, whether the remove button shows and which branch save
 * follows. Save and remove write through the database helper, show a toast, then notify the
 * Listener and dismiss only on success. setListener must be called before either one succeeds,
 * because the callbacks are invoked without a null check. The soft keyboard is forced open when
 * the dialog is built and hidden again in dismiss.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.NoteItem;
import com.bravolor.model.R;

public class NoteManager extends DialogFragment implements OnClickListener {

    public static String KEY_ID = "item_key_id";
    public static String KEY_ACTION_TYPE = "action_type";

    EditText noteText;

    RadioGroup positionGroup;
    RadioButton topRadio;
    RadioButton bottomRadio;

    Button saveButton;
    Button removeButton;

    DatabaseHelper databaseHelper;
    int itemId;
    /**
     * The existing note loaded in onCreate; it is null in ADD mode.
     */
    NoteItem noteItem;
    /**
     * Decided once in onCreate; save branches on it, and onCreateDialog uses it for prefill and
     * remove-button visibility.
     */
    ACTION_TYPE actionType;

    ComponentBox host;
    private Listener listener;


    public interface Listener {
        void noteAdded(NoteItem item);

        void noteUpdated(NoteItem item);

        void noteRemoved(NoteItem item);
    }

    public enum ACTION_TYPE {
        ADD,
        UPDATE
    }

    /**
     * Returns 0 only when the top radio is checked; bottom, or nothing checked (id -1), both give
     * 1.
     */
    private int getSelectedPosition() {

        return topRadio.getId() == this.positionGroup.getCheckedRadioButtonId() ? 0 : 1;
    }

    /**
     * Only the item id is passed; add or update mode is derived later from the database, not from
     * the arguments.
     */
    public static NoteManager newInstance(int id) {
        NoteManager fragment = new NoteManager();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, id);

        fragment.setArguments(bundle);
        return fragment;
    }


    private void remove() {

        // Deletion happens only after the user confirms; on failure the toast shows and the dialog
        // stays open.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message,
                0,
                getContext(),
                true,
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (databaseHelper.removeNote(noteItem.getId())) {
                            Toast.makeText(getContext(), R.string.messages_successfully_removed, Toast.LENGTH_SHORT).show();

                            listener.noteRemoved(noteItem);
                            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NOTE_MANAGER, AnalyticHelper.ACTION.REMOVE, getContext());
                            dismiss();
                        } else {
                            Toast.makeText(getContext(), R.string.error_occurs, Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    private void save() {

        // Whitespace-only text counts as empty, marks the field with an error and saves nothing.
        if (this.noteText.getText().toString().trim().isEmpty()) {
            this.noteText.setError(getString(R.string.action_empty_field_error));
            return;
        }


        if (this.actionType == ACTION_TYPE.UPDATE) {
            if (noteItem == null)
                return;

            // If the trimmed text and position both match the stored note, the dialog closes
            // without writing, toasting or calling the listener.
            if (noteItem.getNote().equals(noteText.getText().toString().trim())
                    && noteItem.getPosition() == getSelectedPosition()) {

                dismiss();
                return;
            }

            // A new object carries the original id and owning item id with the edited values, so
            // noteItem itself stays unchanged while the write is attempted.
            NoteItem item = new NoteItem();
            item.setId(noteItem.getId());
            item.setItemId(noteItem.getItemId());
            item.setNote(noteText.getText().toString().trim());
            item.setPosition(getSelectedPosition());
            // Seconds since the epoch, narrowed to int for the stored update date.
            long time = System.currentTimeMillis() / 1000;
            item.setUpdateDate((int) time);

            // On failure only a toast appears, and the dialog remains open so the user can retry.
            if (databaseHelper.updateNote(item)) {
                Toast.makeText(getContext(), R.string.messages_successfully_saved, Toast.LENGTH_SHORT).show();
                this.listener.noteUpdated(item);
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NOTE_MANAGER, AnalyticHelper.ACTION.UPDATE, getContext());
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.error_occurs, Toast.LENGTH_SHORT).show();
            }


        }

        // A separate if rather than else; because actionType never changes after onCreate, at most
        // one branch runs per call.
        if (this.actionType == ACTION_TYPE.ADD) {
            // No id is set here, unlike the update path; only the owning item id, text, position
            // and time are filled.
            NoteItem item = new NoteItem();
            item.setItemId(itemId);
            item.setNote(noteText.getText().toString().trim());
            item.setPosition(getSelectedPosition());
            long time = System.currentTimeMillis() / 1000;
            item.setUpdateDate((int) time);
            if (databaseHelper.addNote(item)) {
                Toast.makeText(getContext(), R.string.messages_successfully_saved, Toast.LENGTH_SHORT).show();
                this.listener.noteAdded(item);
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NOTE_MANAGER, AnalyticHelper.ACTION.ADD, getContext());
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.error_occurs, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void dismiss() {
        // Hides the keyboard that onCreateDialog forced open; it uses noteText, so it relies on
        // onCreateDialog having run.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.noteText.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {

        // Cancel is matched by resource id, while save and remove are matched against the ids of
        // the views found in onCreateDialog.
        if (v.getId() == R.id.button1) // CANCEL
        {
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NOTE_MANAGER, AnalyticHelper.ACTION.CANCEL, getContext());

            dismiss();
        } else if (v.getId() == saveButton.getId()) {
            save();
        } else if (v.getId() == removeButton.getId()) {
            remove();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        databaseHelper = DatabaseHelper.newInstance(getActivity(), null);
        if (getArguments() != null) {
            itemId = getArguments().getInt(KEY_ID);
        }
        // The note lookup runs synchronously in onCreate, so actionType is settled before
        // onCreateDialog reads it.
        noteItem = databaseHelper.getItemNote(itemId);
        if (noteItem == null)
            actionType = ACTION_TYPE.ADD;
        else
            actionType = ACTION_TYPE.UPDATE;

        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NOTE_MANAGER, AnalyticHelper.ACTION.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.note_manager, null);
        host = (ComponentBox) getActivity();
        noteText = view.findViewById(R.id.edit_text);
        saveButton = view.findViewById(R.id.button2);
        removeButton = view.findViewById(R.id.button3);
        positionGroup = view.findViewById(R.id.radio_group);
        topRadio = view.findViewById(R.id.radio_button_on_top);
        bottomRadio = view.findViewById(R.id.radio_button_on_bottom);

        view.findViewById(R.id.button1).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        // Labels are replaced only when the array has exactly two entries; otherwise the layout's
        // own radio texts remain.
        String notePositions[] = getResources().getStringArray(R.array.note_positions);
        if (notePositions.length == 2) {
            topRadio.setText(notePositions[0]);
            bottomRadio.setText(notePositions[1]);

        }

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift in add
        // mode.
        if (actionType == ACTION_TYPE.ADD)
            removeButton.setVisibility(View.INVISIBLE);
        else if (actionType == ACTION_TYPE.UPDATE) {
            if (noteItem != null) {
                // A stored position other than 0 or 1 leaves both radios unchecked, and
                // getSelectedPosition then reports 1.
                topRadio.setChecked(noteItem.getPosition() == 0);
                bottomRadio.setChecked(noteItem.getPosition() == 1);
                noteText.setText(noteItem.getNote());
                // Places the cursor after the prefilled text.
                noteText.setSelection(noteText.getText().length());
            }
        }

        noteText.setVisibility(View.VISIBLE);
        noteText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the focused field; dismiss hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        // Same setup as the history dialog: titleless, full-screen, and cancelled by touching
        // outside it.
        Dialog dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
