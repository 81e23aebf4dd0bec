/*
 * Links a bookmark to one or more dictionary items. Equality and hashing use only id, so a lookup
 * instance with just an id finds a matching entry in collections.
 */
package com.bravolor.mainmodel.helper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkItem {
    public int id;
    public DictItem item;
    public List<DictItem> items;
    public Bookmark bookmark;

    public BookmarkItem() {
        item = new DictItem();
        items = new ArrayList<DictItem>();
        bookmark = new Bookmark();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Requires an exact class match, so a subclass instance never equals a BookmarkItem, even
        // with the same id.
        if ((obj == null) || (obj.getClass() != BookmarkItem.class))
            return false;
        BookmarkItem other = (BookmarkItem) obj;
        return id ==other.id;
    }
    public int hashCode() {
        return id;
    }

    /**
     * Leaves item, items and bookmark null, unlike the no-argument constructor; the id alone is
     * enough for equals and hashCode.
     */
    public BookmarkItem(int id) {
        this.id = id;
    }
}
