/*
 * Bookmark record whose equality and hash code depend on id alone, so two bookmarks with the same
 * id but different titles count as equal in sets and maps.
 */
package com.bravolor.mainmodel.helper;

public class Bookmark {
    public int createDate;
    public int id;
    public String label;
    public int color;
    public String title;
    public int type;
    public int itemsCount;
    public int updateDate;

    public static final int ACTION_TYPE_BOOKMARK = 2;
    public static final int ACTION_TYPE_SELECT_BOOKMARK = 3;
    public static final int ACTION_TYPE_NEW_BOOKMARK = 4;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Bookmark other = (Bookmark) obj;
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

    public Bookmark(){
        this.type = ACTION_TYPE_BOOKMARK;
    }

    /**
     * Overload choice matters here. new Bookmark(5f) sets id 5 (truncating, so 3.9f gives 3) and
     * leaves type 0, while new Bookmark(5) picks the int constructor, setting type 5 and id -1.
     */
    public Bookmark(float id){
        this.id = (int) id;
    }

    public Bookmark(int type){
        this.type = type;
        this.id = -1;
    }
}
