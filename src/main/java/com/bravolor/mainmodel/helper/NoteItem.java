/*
 * Holds one note attached to a dictionary item: its id, the linked item id, the text, a list
 * position and creation and update timestamps in seconds, as NoteAdapter multiplies them by 1000.
 * Equality and hashCode both use the id alone, so notes with the same id match in lists and sets
 * whatever their text.
 */
package com.bravolor.mainmodel.helper;

public class NoteItem {
    public static final int POSITION_ON_BOTTOM = 1;
    public static final int POSITION_ON_TOP = 0;
    public DictItem dictItem;
    private int createdDate;
    private int id;
    private int itemId;
    private String note;
    private int position;
    private int updateDate;

    public NoteItem() {
        this.updateDate = -1;
        this.createdDate = -1;
    }

    /**
     * Unlike the other constructors, this leaves both dates at 0 instead of -1.
     */
    public NoteItem(int noteId) {
        this.id = noteId;
    }

    public NoteItem(int itemId, String note) {
        this.updateDate = -1;
        this.createdDate = -1;
        this.itemId = itemId;
        this.note = note;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && NoteItem.class == obj.getClass()) {
            return this.id == ((NoteItem) obj).id;
        }
        return false;
    }

    public int getCreatedDate() {
        return this.createdDate;
    }

    public int getId() {
        return this.id;
    }

    public int getItemId() {
        return this.itemId;
    }

    /**
     * A note with no dictionary item reports language 0, which NoteAdapter shows with the first
     * flag.
     */
    public int getLang() {
        if (this.dictItem != null) {
            return this.dictItem.lang;
        }
        return 0;
    }

    public String getNote() {
        return this.note;
    }

    public int getPosition() {
        return this.position;
    }

    public int getUpdateDate() {
        return this.updateDate;
    }

    public int hashCode() {
        return this.id;
    }

    public void setCreatedDate(int createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUpdateDate(int updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Log summary of the stored fields; the dictionary item and position are left out.
     */
    public String toString() {
        String logText = "";
        logText = logText + "; id: " + this.id;
        logText = logText + "; i_id: " + this.itemId;
        logText = logText + "; note: " + this.note;
        logText = logText + "; c_date: " + this.createdDate;
        return logText + "; u_date: " + this.updateDate;
    }
}
