/*
 * A dictionary entry as recorded in history, adding a history record id, a creation time in epoch
 * seconds and a view count starting at 1. Equality and hashing use only the item id, and equals
 * also requires the exact HistoryItem class, so a plain DictItem with the same id is not equal.
 */
package com.bravolor.mainmodel.helper;

public class HistoryItem extends DictItem {

    public int historyId;
    public int createdDate;
    public int viewCount = 1;

    public HistoryItem() {
        super();
        type = TYPE_HISTORY;
    }

    public HistoryItem(int id){
        this.id = id;
        this.viewCount = 1;
        type = TYPE_HISTORY;
    }

    /**
     * Copies the shared entry fields only; historyId, createdDate, viewCount and type keep their
     * current values.
     */
    public void copyFrom(DictItem dictItem){
        this.id = dictItem.id;
        this.title = dictItem.title;
        this.hasNote = dictItem.hasNote;
        this.isEdited = dictItem.isEdited;
        this.isAdded = dictItem.isAdded;
        this.categoryItem = dictItem.categoryItem;
        this.lang = dictItem.lang;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || HistoryItem.class != obj.getClass())
            return false;
        HistoryItem other = (HistoryItem) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }
}
