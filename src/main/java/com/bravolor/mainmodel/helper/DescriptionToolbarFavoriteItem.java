/*
 * Favorite toolbar item whose heart icon reflects the favorite state. updateState shows a
 * confirmation prompt, and from its callback toggles the entry in the database. Depending on the
 * returned code it then sets the icon and tells the listener whether the entry was removed or
 * added.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.bravolor.model.R;

public class DescriptionToolbarFavoriteItem extends DescriptionToolbarItem {
    public DescriptionToolbarFavoriteItem() {
        super();
        id = DescriptionToolbarHelper.ID_FAVORITE;
        imageResourceId = R.drawable.ic_heart_outline_24dp;
        titleResourceId = R.string.toolbar_favorite;
        secondTitleResId = R.string.flashcard_set_favorite;
    }


    public void setState(boolean isFavorite) {
        imageResourceId = isFavorite ? R.drawable.ic_heart_24dp : R.drawable.ic_heart_outline_24dp;


    }

    public interface Listener {
        public void onRemoved();

        public void onAdded();
    }

    public void updateState(final boolean isFavorite, final int dictItemId, final Context context, final Listener listener) {

        // Returns quietly without a context or a listener, since the prompt needs the first and
        // the result is reported to the second.
        if (context == null || listener == null) {
            return;
        }

        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(context, null);
        // The database change runs only inside the dialog's click callback, not when updateState
        // is called.
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, context, false, !isFavorite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int res = databaseHelper.updateFavorite(dictItemId, false);
                // The new icon follows the returned code, not the isFavorite argument: FAV_DELETE
                // gives the outline heart, FAV_UPDATE the filled one.
                if (res == DatabaseHelper.FAV_DELETE) {
                    setState(false);
                    listener.onRemoved();
                } else if (res == DatabaseHelper.FAV_UPDATE) {
                    setState(true);
                    listener.onAdded();
                } else if (res == DatabaseHelper.FAV_FAULT) {
                    //TODO:Query error
                }
            }
        });
    }
}
