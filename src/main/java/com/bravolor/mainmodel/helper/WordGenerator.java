/*
 * Chooses the source items that decide which word comes next and passes them, with the last word
 * id and the navigation action, to DatabaseHelper.generateId. In AUTO mode, get builds one item
 * from the last description source stored in Configuration. In MANUAL mode, it uses the shared
 * static sourceItems list filled by addSourceItem. The nested SourceItem classes carry per-source
 * settings such as a search keyword, keyboard visibility, a match criterion, an id set or a
 * history range. SearchSourceGenerator keeps its own static list for search, built lazily. All
 * state is static and shared by every caller, and reset returns it to AUTO with no items.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import com.bravolor.mainmodel.dialogs.WordGeneratorManager;

import java.util.ArrayList;
import java.util.List;

public class WordGenerator {
    public enum HISTORY_SELECT_TYPE {
        HOUR,
        DAY,
        WEEK,
        MONTH,
        ALL
    }

    /**
     * Equality and hash use sourceType alone, so items of the same type are equal even with
     * different settings or different subclasses.
     */
    public static class SourceItem {
        public SourceItem(SOURCE_TYPE sourceType) {
            this.sourceType = sourceType;
            this.language = 2;
        }

        public SourceItem() {
            this.language = 2;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof SourceItem)) return false;
            SourceItem item = (SourceItem) obj;
            if (this.sourceType != item.sourceType) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Throws NullPointerException when sourceType is null, as the no-argument constructor
            // leaves it unless a subclass sets it.
            return sourceType.hashCode();
        }

        public int language;
        public SOURCE_TYPE sourceType; // its hashcode and equals use by this item.
    }

    public static class SearchSourceItem extends SourceItem {
        public SearchSourceItem(String searchKeyword) {
            this.sourceType = SOURCE_TYPE.SEARCH;
            this.searchKeyword = searchKeyword;
            this.isCategoryModeEnabled = false;
        }

        public SearchSourceItem() {
            this.sourceType = SOURCE_TYPE.SEARCH;
            this.searchKeyword = "";
            this.isCategoryModeEnabled = false;
        }

        public String searchKeyword;
        public boolean isCategoryModeEnabled;
        public List<Integer> set = new ArrayList<>();
    }

    public static class KeyboardSourceItem extends SourceItem {
        public KeyboardSourceItem(boolean shown) {
            this.sourceType = SOURCE_TYPE.KEYBOARD;
            this.isShown = shown;
        }

        public KeyboardSourceItem() {
            this.sourceType = SOURCE_TYPE.KEYBOARD;
            this.isShown = false;
        }

        /**
         * Copies the keyboard status from Configuration into isShown; save writes it back.
         */
        public void load(Context context) {
            isShown = Configuration.getKeyboardStatus(context);
        }

        public void save(Context context) {
            Configuration.setKeyboardStatus(context, isShown);
        }

        public boolean isShown;
    }

    public static class FilterSourceItem extends SourceItem {
        public FilterSourceItem(SearchSourceGenerator.MATCH_CRITERIA_TYPE matchCriteriaType) {
            this.sourceType = SOURCE_TYPE.FILTER;
            this.matchCriteriaType = matchCriteriaType;
        }

        public FilterSourceItem() {
            this.sourceType = SOURCE_TYPE.FILTER;
            this.matchCriteriaType = defaultMatchCriteriaType;
        }

        public SearchSourceGenerator.MATCH_CRITERIA_TYPE matchCriteriaType;
        /**
         * Field initializers run before the constructor body, so this is already START_WITH when
         * the no-argument constructor copies it.
         */
        public final SearchSourceGenerator.MATCH_CRITERIA_TYPE defaultMatchCriteriaType = SearchSourceGenerator.MATCH_CRITERIA_TYPE.START_WITH;
    }

    public static class CustomSourceItem extends SourceItem {
        public CustomSourceItem(SOURCE_TYPE sourceType) {
            super(sourceType);
        }

        public List<Integer> set = new ArrayList<>();
    }

    public static class HistorySourceItem extends SourceItem {
        public HistorySourceItem() {
            this.sourceType = SOURCE_TYPE.HISTORY;
            this.historySelectType = HISTORY_SELECT_TYPE.ALL;
        }

        /**
         * The passed sourceType is overwritten with HISTORY, so the argument has no effect.
         */
        public HistorySourceItem(SOURCE_TYPE sourceType) {
            super(sourceType);
            this.sourceType = SOURCE_TYPE.HISTORY;
            this.historySelectType = HISTORY_SELECT_TYPE.ALL;
        }

        public HISTORY_SELECT_TYPE historySelectType;
    }

    public enum SOURCE_TYPE {
        ALL,
        SEARCH,
        FAVORITE,
        BOOKMARK,
        HISTORY,
        NOTE,
        CATEGORY,
        FILTER,
        KEYBOARD
    }

    public static final String TAG = "Generator";

    public enum GENERATOR_TYPE {
        AUTO, MANUAL
    }

    /**
     * Shared by all callers; get reads it to choose between the Configuration-based source and the
     * manual list.
     */
    public static GENERATOR_TYPE generatorType = GENERATOR_TYPE.AUTO;
    /**
     * Used only in MANUAL mode. It stays null until addSourceItem runs, and get then passes null
     * on.
     */
    public static List<SourceItem> sourceItems;

    public static class SearchSourceGenerator extends WordGenerator {
        public enum MATCH_CRITERIA_TYPE {
            START_WITH,
            END_WITH
        }

        public static final String TAG = "SearchSource";
        /**
         * Hides WordGenerator.sourceItems; the two lists are separate and never share items.
         */
        public static List<SourceItem> sourceItems;

        public static void addSourceItem(SourceItem item) {
            if (sourceItems == null)
                sourceItems = new ArrayList<>();
            sourceItems.add(item);
        }

        public static List<SourceItem> getSourceItems(Context context) {
            init(context);
            return sourceItems;
        }

        /**
         * Creates the list only on first use or after reset; when keyboard search is supported, it
         * starts with a keyboard item holding the saved status. If addSourceItem ran first, the
         * list is already non-null and no keyboard item is added.
         */
        private static void init(Context context) {
            if (sourceItems == null) {
                sourceItems = new ArrayList<>();
                if (Configuration.isSupportKeyboardForSearch(context))
                    sourceItems.add(new KeyboardSourceItem(Configuration.getKeyboardStatus(context)));
            }
        }

        public static void reset() {
            if (sourceItems != null) {
                sourceItems.clear();
                // With the list set to null, the next getSourceItems rebuilds it, including the
                // keyboard item.
                sourceItems = null;
            }
        }
    }

    public static void addSourceItem(SourceItem item) {
        if (sourceItems == null)
            sourceItems = new ArrayList<>();
        sourceItems.add(item);
    }

    public static int get(Context context, int lastWordId, WordGeneratorManager.ACTION_TYPE navigate) {
        GENERATOR_TYPE generatorType = getGeneratorType();
        List<SourceItem> sourceItems = new ArrayList<>();

        if (generatorType == GENERATOR_TYPE.AUTO) {
            // the last description source decides which items the next word comes from
            int source = Configuration.getLastDescriptionSource(context);
            // Codes 3, 5, 2, 1 and 8 select FAVORITE, a one-entry BOOKMARK set, HISTORY over ALL
            // time, ALL and NOTE. Any other value falls back to ALL, the same as 1.
            if (source == 3) {
                sourceItems.add(new SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE));
            } else if (source == 5) {
                CustomSourceItem bookmarkSet = new CustomSourceItem(WordGenerator.SOURCE_TYPE.BOOKMARK);
                // The bookmark set holds a single id: the last bookmark source from Configuration.
                bookmarkSet.set.add(Configuration.getLastBookmarkSource(context));
                sourceItems.add(bookmarkSet);
            } else if (source == 2) {
                sourceItems.add(new HistorySourceItem());
            } else if (source == 1) {
                sourceItems.add(new SourceItem(WordGenerator.SOURCE_TYPE.ALL));
            } else if (source == 8) {
                sourceItems.add(new SourceItem(WordGenerator.SOURCE_TYPE.NOTE));
            } else {
                sourceItems.add(new SourceItem(WordGenerator.SOURCE_TYPE.ALL));
            }
        } else {
            // Passes the shared list itself rather than a copy, and it may be null.
            sourceItems = WordGenerator.sourceItems;
        }

        DatabaseHelper databaseHelper = DatabaseHelper.newInstance(context, null);
        return databaseHelper.generateId(sourceItems, navigate, lastWordId);
    }

    public static GENERATOR_TYPE getGeneratorType() {
        return generatorType;
    }

    /**
     * Also drops the manual list; SearchSourceGenerator's list has its own reset.
     */
    public static void reset() {
        generatorType = GENERATOR_TYPE.AUTO;
        if (sourceItems != null) {
            sourceItems.clear();
            sourceItems = null;
        }
    }

    public static void setGeneratorType(GENERATOR_TYPE generatorType) {
        WordGenerator.generatorType = generatorType;
    }
}
