/*
 * Bookmark toolbar item. It starts with the outline icon and no tint, then switches to the filled
 * icon tinted with a caller-given color.
 */
package com.bravolor.mainmodel.helper;

import com.bravolor.model.R;

public class DescriptionToolbarBookmarkItem extends DescriptionToolbarItem {
    public DescriptionToolbarBookmarkItem() {
        super();
        id = DescriptionToolbarHelper.ID_BOOKMARK;
        imageResourceId = R.drawable.ic_bookmark_outline_24dp;
        titleResourceId = R.string.toolbar_bookmark;
        secondTitleResId = R.string.bookmark;
    }



    /**
     * Shows the filled icon tinted with color.
     */
    public void setState(int count, int color) {
        imageResourceId = R.drawable.ic_bookmark_24dp;
        this.colorFilter = color;
    }

    public void setState(boolean hasBookmark) {

        // Only false resets to the outline icon with -1 (no tint); true leaves whatever look
        // setState(count, color) last set.
        if (!hasBookmark) {
            imageResourceId = R.drawable.ic_bookmark_outline_24dp;
            colorFilter = -1;
            return;
        }

    }
}
