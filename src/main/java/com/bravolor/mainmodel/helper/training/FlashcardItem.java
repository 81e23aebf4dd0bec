/*
 * Holds the review state of one flashcard in a session: the item id plus the opened, positive,
 * showBack and showed flags. It is Parcelable, so it can travel in a Bundle. writeToParcel and the
 * Parcel constructor use the same field order, with each boolean stored as one byte and any
 * non-zero byte read back as true.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Parcel;
import android.os.Parcelable;

public class FlashcardItem implements Parcelable {


    private boolean opened = false;
    private int id;
    private boolean isPositive;
    /**
     * Public but also exposed through getShowBack and isShowBack, which return the same value.
     */
    public boolean showBack = false;
    private boolean showed = false;

    public FlashcardItem(int id) {
        this.id = id;
        opened = false;
    }

    /**
     * Flips the visible side, so false becomes true and a second call restores false.
     */
    public void backStateChanged() {
        showBack = !showBack;
    }

    public int getId() {
        return id;
    }

    public boolean getShowBack() {
        return showBack;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isPositive() {
        return isPositive;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public boolean isShowed() {
        return showed;
    }

    /**
     * Clears every flag and keeps the id, so the same card can be reviewed again from the front.
     */
    public void reset() {
        showBack = false;
        opened = false;
        isPositive = false;
        showed = false;
    }

    public void setNegative() {
        isPositive = false;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setPositive() {
        isPositive = true;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public static final Creator<FlashcardItem> CREATOR = new Creator<FlashcardItem>() {
        @Override
        public FlashcardItem createFromParcel(Parcel in) {
            return new FlashcardItem(in);
        }

        @Override
        public FlashcardItem[] newArray(int size) {
            return new FlashcardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (opened, id, isPositive, showBack, showed) must match the reads in the
        // Parcel constructor, or the fields will be restored into the wrong places.
        dest.writeByte((byte) (opened ? 1 : 0));
        dest.writeInt(id);
        dest.writeByte((byte) (isPositive ? 1 : 0));
        dest.writeByte((byte) (showBack ? 1 : 0));
        dest.writeByte((byte) (showed ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected FlashcardItem(Parcel in) {
        opened = in.readByte() != 0;
        id = in.readInt();
        isPositive = in.readByte() != 0;
        showBack = in.readByte() != 0;
        showed = in.readByte() != 0;
    }
}
