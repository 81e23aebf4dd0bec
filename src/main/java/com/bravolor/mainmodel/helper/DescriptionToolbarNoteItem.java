/*
 * Note toolbar item. When the entry has a note, it shows the grey note icon tinted with the
 * theme's note text color; otherwise it shows the outline icon untinted.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import com.bravolor.model.R;

public class DescriptionToolbarNoteItem extends DescriptionToolbarItem {
    /**
     * Shared by all instances. It is resolved from the theme on first use and reused afterwards,
     * even if a later context has a different theme.
     */
    private static Integer defaultColorFilter = null;

    public DescriptionToolbarNoteItem() {
        super();
        id = DescriptionToolbarHelper.ID_NOTE;
        imageResourceId = R.drawable.ic_note_outline_24dp;
        titleResourceId = R.string.toolbar_note;
        secondTitleResId = R.string.note;
    }

    public void setState(boolean hasNote, Context context) {
        if (defaultColorFilter == null) {
            // With no cached color and no context, the method returns without changing the icon or
            // tint.
            if (context == null) {
                return;
            }
            defaultColorFilter = Helper.getColorFromAttr(context, R.attr.descriptionNoteTextColor);
        }
        colorFilter = hasNote ? defaultColorFilter : -1;
        imageResourceId = hasNote ? R.drawable.ic_note_grey600_24dp : R.drawable.ic_note_outline_24dp;
    }
}
