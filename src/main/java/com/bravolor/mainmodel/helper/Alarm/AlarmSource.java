/*
 * Describes where a reminder alarm draws its word from. There is one subclass per kind of source,
 * and each carries only the data that kind needs, such as the language and categories for random
 * picks or the bookmark ids.
 */
package com.bravolor.mainmodel.helper.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmSource {
    /**
     * The constructor is package-private, so new kinds of source can only be declared in this
     * package.
     */
    AlarmSource(){
    }

    public enum SourceType {
        Random,
        Favorite,
        Bookmark,
        History
    }

    public static class AlarmRandomSource extends AlarmSource {
        public int language;
        public List<Integer> categories;

        public AlarmRandomSource(int language) {
            this.language = language;
            categories = new ArrayList<>();
        }

    	/**
    	 * Keeps the given list itself, which may be null; AlarmReceiver checks categories for null
    	 * before using them.
    	 */
    	public AlarmRandomSource(int language, List<Integer> categories) {
            this.language = language;
            this.categories = categories;
        }
    }

    public static class AlarmFavoriteSet extends AlarmSource {
        public AlarmFavoriteSet() {
        }
    }

    public static class AlarmBookmarkSource extends AlarmSource {
        public List<Integer> bookmarks;

        public AlarmBookmarkSource(List<Integer> bookmarks) {
            this.bookmarks = bookmarks;
        }
    }

    public static class AlarmHistorySet extends AlarmSource {
        public AlarmHistorySet() {
        }
    }
}
