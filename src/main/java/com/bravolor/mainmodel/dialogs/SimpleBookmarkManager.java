/*
 * Shows an alert dialog for creating a bookmark or editing one's name and color, then saves the
 * result through DatabaseHelper and passes the stored Bookmark to the hosting activity, which must
 * be a ComponentBox. Tapping the color swatch opens a ColorPickerDialog, and the chosen color is
 * kept in the static selectedColor until the positive button is pressed. That button's click
 * handler is attached only once the dialog is shown, so an empty name or a failed database write
 * leaves the dialog open instead of closing it.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.pages.DescriptionPage;
import com.bravolor.model.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class SimpleBookmarkManager {

     public static final int TYPE_NEW = 0;
     public static final int TYPE_EDIT = 1;
     /**
      * Limits the type argument of show to TYPE_NEW or TYPE_EDIT when lint checks are run.
      */
     @IntDef({TYPE_NEW, TYPE_EDIT})
     public @interface DialogType {
     }

    public interface Listener
    {
        void onSave();
        void onCancel();
    }

    /**
     * Static so the anonymous listeners can read and write it, which means one value is shared by
     * every open dialog; each call to show resets it to a random color, or to the bookmark's color
     * when editing.
     */
    static int selectedColor;

    /**
     * For TYPE_EDIT, bookmark must be non-null, because the save handler reads its title, color
     * and id without checking.
     */
    public static void show(final Activity activity, final @DialogType int type, final Bookmark bookmark) {
        // The cast throws ClassCastException unless the activity is a ComponentBox; the picker's
        // fragment manager and the add and update callbacks all go through it.
        final ComponentBox component=(ComponentBox)activity;
        final DatabaseHelper dbh = DatabaseHelper.newInstance(activity, null);
        selectedColor = BookmarkManager.getRandomColor();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v =activity.getLayoutInflater().inflate(R.layout.simple_bookmark_manager, null);
        builder.setView(v);
         final ImageView colorBox = v.findViewById(R.id.colorbox);
         final EditText nameEditText = v.findViewById(R.id.bookmark_name);


        // When editing, the name is prefilled and the bookmark's current color replaces the random
        // one.
        if (type == SimpleBookmarkManager.TYPE_EDIT && bookmark != null) {
            nameEditText.setText(bookmark.title);
            selectedColor = bookmark.color;
        }

        colorBox.setColorFilter(selectedColor);

        colorBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any exception while building or showing the picker is sent to Crashlytics
                // instead of crashing the app, and the swatch keeps its current color.
                try {
                    ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                            .setShowAlphaSlider(false)
                            .setColor(selectedColor)
                            .create();

                    dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {

                        @Override
                        public void onColorSelected(int dialogId, @ColorInt int color) {
                            // Updates both the shared color that the save handler reads and the
                            // tint of the swatch.
                            selectedColor = color;
                            colorBox.setColorFilter(selectedColor);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {
                        }
                    });

                    dialog.show(component.getSupportFragmentManager(), "color-picker-dialog");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setTitle(type == TYPE_NEW ? R.string.add_bookmark : R.string.edit_bookmark);
        // The button is added with a null listener and given its real one in onShow, because
        // getButton returns the button only after the dialog is shown; this handler does not close
        // the dialog on its own.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(type == TYPE_NEW ? R.string.add : R.string.action_update), (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A name made only of spaces counts as empty: the field shows an error and
                        // the dialog stays open.
                        if (nameEditText.getText().toString().trim().isEmpty()) {
                            nameEditText.setError(activity.getString(R.string.action_empty_field_error));
                            return;
                        }
                        if (type == TYPE_NEW) {
                            Bookmark newBookmark = new Bookmark();
                            newBookmark.title = nameEditText.getText().toString().trim();
                            newBookmark.color = selectedColor;
                            newBookmark.itemsCount = 0;
                            // Timestamps are seconds since the epoch, cast to int.
                            newBookmark.createDate =  (int) (System.currentTimeMillis() / 1000);
                            newBookmark.updateDate =  (int) (System.currentTimeMillis() / 1000);
                            // A negative id is treated as a failed insert, so the dialog stays
                            // open and the component is not told.
                            int newId = (int) dbh.addBookmark(newBookmark);
                            if (newId < 0)
                                return;
                            newBookmark.id = newId;

                            if (component != null)
                                component.addBookmark(DescriptionPage.FRAGMENT_ID, newBookmark);

                            dialogInterface.dismiss();
                        } else if (type == TYPE_EDIT) {
                            // The untrimmed text is compared with the stored title, so "Work "
                            // against "Work" counts as a change and is saved trimmed as "Work".
                            if (nameEditText.getText().toString().equals(bookmark.title) && bookmark.color == selectedColor) {
                                dialogInterface.dismiss();
                                return;
                            }
                            // Only id, title, color and updateDate are set on the update object;
                            // itemsCount and createDate are not copied from the original.
                            Bookmark newBookmark = new Bookmark();
                            newBookmark.id = bookmark.id;
                            newBookmark.title = nameEditText.getText().toString().trim();
                            newBookmark.color = selectedColor;
                            newBookmark.updateDate =  (int) (System.currentTimeMillis() / 1000);
                            // If the update reports no rows changed, the dialog stays open and the
                            // component is not told.
                            if (dbh.updateBookmark(newBookmark) > 0) {
                                if (component != null)
                                    component.updateBookmark(DescriptionPage.FRAGMENT_ID, newBookmark);

                                dialogInterface.dismiss();
                            }
                        }
                    }
                });
            }
        });

        dialog.show();
    }
}
