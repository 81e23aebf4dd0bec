package com.bravolor.mainmodel.helper;

import java.util.List;

/**
 * One dictionary entry. equals and hashCode use only id, so entries with the same id are equal in
 * lists and sets even when their type or lang differ.
 */
public class DictItem {

    //type:0 => From database
    //type:1 => For alpha
    //type:2 => Category item
    //type:3 => History item
    public static byte TYPE_FROMDB = 0;
    public static byte TYPE_ALPHA = 1;
    public static byte TYPE_CATEGORY = 2;
    public static byte TYPE_HISTORY = 3;

    public int id;
    public String title;
    public String rawDescription;
    public String description;
    public byte[] body;
    public int lang;
    public int favorite;
    public int favoriteDate;
    public int lastSeen;
    public boolean hasNote = false;
    public boolean isEdited = false;
    public boolean isAdded = false;
    public int bookmarkCount = 0;
    /**
     * Compared against the TYPE_ constants, which are bytes and widen to int.
     */
    public int type;
    public CategoryItem categoryItem;
    public List<Bookmark> bookmarkList;//Item of bookmark of this id
    public int bookmarkItemId;//Bookmark DB id
    public int bookmarkDate;//Created date of Bookmark
    public int bookmarkColor;//Bookmark color

    //id = id of dictionary
    //title = title of dictionary
    //favorite = row in favorite table
    public DictItem(int id, String title, int favorite, int lastSeen) {
        this.id = id;
        this.title = title;
        this.favorite = favorite;
        this.lastSeen = lastSeen;
    }


    /**
     * Lookup key constructor; only id is set.
     */
    public DictItem(int id) {
        this.id = id;
    }

    public DictItem() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DictItem)) {
            return false;
        }

        DictItem other = (DictItem) obj;
        return this.id == other.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
