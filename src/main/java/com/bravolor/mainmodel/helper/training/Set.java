/*
 * Describes a study set of cards and carries it between components, either as a Parcel or rebuilt
 * from a Bundle. The base class holds the type, source, order, which side shows first, count, the
 * speech flag, a title and a free-form Bundle. Nested subclasses add fields tied to one source.
 * Each subclass writes its extra fields after the base fields and reads them back in the same
 * order, right after calling the base Parcel constructor, so base and subclass layouts must change
 * together. loadFromBundle picks the subclass from the type and source values and then applies the
 * shared settings to whichever object it made.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Set implements Parcelable {
    /**
     * Type constants are positive and source constants negative, which keeps the two groups of
     * values apart in the type and source fields.
     */
    public static final int TYPE_DYNAMIC = 0x001;
    public static final int TYPE_STATIC = 0x002;
    public static final int SOURCE_FAVORITE = -0x001;
    public static final int SOURCE_BOOKMARK = -0x002;
    public static final int SOURCE_HISTORY = -0x003;
    public static final int SOURCE_RANDOM = -0x004;
    public static final int ORDER_RANDOM = 0x001;
    public static final int ORDER_TOP_DOWN = 0x002;
    public static final int SHOW_FIRST_TITLE = 0x001;
    public static final int SHOW_FIRST_DESCRIPTION = 0x002;
    private String title;
    public int type, source, order, showFirst, count;
    public boolean automaticallyTTS;
    private Bundle variableBundle;

    public Set(int type, int source) {
        this.type = type;
        this.source = source;

        variableBundle = new Bundle();
    }

    /**
     * Missing int keys read as 0 and a missing title as null. Only a dynamic type with the
     * history, bookmark or random source gets a subclass. Any other pair, such as dynamic with the
     * favorite source, falls back to a plain Set. showFirst and the variable Bundle are not taken
     * from the bundle, so the result keeps 0 and a fresh empty Bundle.
     */
    public static Set loadFromBundle(Bundle bundle) {
        Set result = null;

        int type = bundle.getInt("type");
        int source = bundle.getInt("source");
        int order = bundle.getInt("order");
        int count = bundle.getInt("count");
        String title = bundle.getString("title");
        boolean automaticallyTTS = bundle.getBoolean("automatically_tts");

        if (type == TYPE_DYNAMIC) {
            if (source == SOURCE_HISTORY) {
                HistorySet historySet = new HistorySet(type, source);
                historySet.historyType = bundle.getInt("history_type");
                historySet.timeInterval = bundle.getInt("history_time_interval");
                result = historySet;
            } else if (source == SOURCE_BOOKMARK) {
                BookmarkSet bookmarkSet = new BookmarkSet(type, source);
                bookmarkSet.bookmarks = new ArrayList<>();
                // Bookmark ids sit under numbered keys: with a "bookmark_count" of 2 the ids come
                // from "bookmark_0" and "bookmark_1". A missing or non-positive count leaves an
                // empty list rather than null.
                int bookmarkSize = bundle.getInt("bookmark_count", 0);
                if (bookmarkSize > 0) {
                    for(int i = 0; i<bookmarkSize; i++) {
                        bookmarkSet.bookmarks.add(bundle.getInt("bookmark_" + i));
                    }
                }
                result = bookmarkSet;
            } else if (source == SOURCE_RANDOM) {
                RandomSet randomSet = new RandomSet(type, source);
                // Language falls back to 2 when the key is absent; categories are not read here
                // and stay null.
                randomSet.language = bundle.getInt("language", 2);
                result = randomSet;
            }
        }

        if (result == null)
            result = new Set(type, source);

        // Applied after the branch so each subclass gets the same common settings as a plain Set.
        result.setOrder(order);
        result.setCount(count);
        result.setAutomaticallyTTS(automaticallyTTS);
        result.setTitle(title);

        return result;
    }

    public int getShowFirst() {return showFirst;}

    public int getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Bundle getVariableBundle() {
        return variableBundle;
    }

    public boolean isAutomaticallyTTSEnabled() {
        return automaticallyTTS;
    }

    public void setAutomaticallyTTS(boolean automaticallyTTS) {
        this.automaticallyTTS = automaticallyTTS;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setShowFirst(int showFirst) {
        this.showFirst = showFirst;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.source);
        dest.writeInt(this.order);
        dest.writeInt(this.showFirst);
        dest.writeInt(this.count);
        // Booleans are written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.automaticallyTTS ? (byte) 1 : (byte) 0);
        dest.writeString(title);
        // This write order is the read order in the Parcel constructor below; subclasses append
        // their fields after this last one.
        dest.writeBundle(variableBundle);
    }

    /**
     * Copies every base field, but the variable Bundle is the same object, so changes made through
     * either set show up in both. Subclass fields are not copied.
     */
    public Set(Set another) {
        this.type = another.type;
        this.source = another.source;
        this.order = another.order;
        this.count = another.count;
        this.automaticallyTTS = another.automaticallyTTS;
        this.title = another.title;
        this.variableBundle = another.variableBundle;
        this.showFirst = another.showFirst;
    }

    public Set() {
        variableBundle = new Bundle();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected Set(Parcel in) {
        this.type = in.readInt();
        this.source = in.readInt();
        this.order = in.readInt();
        this.showFirst = in.readInt();
        this.count = in.readInt();
        this.automaticallyTTS = in.readByte() != 0;
        this.title = in.readString();
        this.variableBundle = in.readBundle();
    }

    /**
     * Recreates only the base fields. A subclass written to a Parcel must be read through its own
     * CREATOR, or its extra fields are left unread.
     */
    public static final Parcelable.Creator<Set> CREATOR = new Parcelable.Creator<Set>() {
        @Override
        public Set createFromParcel(Parcel source) {
            return new Set(source);
        }

        @Override
        public Set[] newArray(int size) {
            return new Set[size];
        }
    };

    public static class FavoriteSet extends Set {
        /**
         * The base no-arg constructor runs first, so the set also gets a new empty variable Bundle
         * before type and source are set.
         */
        public FavoriteSet() {
            this.type = Set.TYPE_DYNAMIC;
            this.source = Set.SOURCE_FAVORITE;
        }
    }

    public static class HistorySet extends Set {
        public static final int TYPE_DAY = 1;
        public static final int TYPE_WEEK = 2;
        public static final int TYPE_MONTH = 3;
        public static final int TYPE_ALL = 4;
        /**
         * historyType takes one of the TYPE_ constants above; timeInterval is stored and passed on
         * as given.
         */
        public int historyType, timeInterval;


        public HistorySet() {
            this.type = Set.TYPE_DYNAMIC;
            this.source = Set.SOURCE_HISTORY;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.historyType);
            dest.writeInt(this.timeInterval);
        }

        public HistorySet(int type, int source) {
            super(type, source);
        }

        public HistorySet(Set another) {
            super(another);
        }

        protected HistorySet(Parcel in) {
            super(in);
            this.historyType = in.readInt();
            this.timeInterval = in.readInt();
        }

        public static final Parcelable.Creator<HistorySet> CREATOR = new Parcelable.Creator<HistorySet>() {
            @Override
            public HistorySet createFromParcel(Parcel source) {
                return new HistorySet(source);
            }

            @Override
            public HistorySet[] newArray(int size) {
                return new HistorySet[size];
            }
        };
    }

    public static class BookmarkSet extends Set {
        public List<Integer> bookmarks;

        public BookmarkSet() {
            this.type = Set.TYPE_DYNAMIC;
            this.source = Set.SOURCE_BOOKMARK;
        }

        /**
         * Creates the list on first use, so ids can be added to a set whose list was never set.
         */
        public void addBookmarkId(int bookmarkId) {
            if (bookmarks == null)
                bookmarks = new ArrayList<>();

            bookmarks.add(bookmarkId);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // A null list is written as a null marker and reads back as null rather than an empty
            // list.
            dest.writeList(this.bookmarks);
        }

        public BookmarkSet(int type, int source) {
            super(type, source);
        }

        public BookmarkSet(Set another) {
            super(another);
        }

        protected BookmarkSet(Parcel in) {
            super(in);
            // Reads the list written by writeToParcel, using the Integer class loader for its
            // elements.
            this.bookmarks = in.readArrayList(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<BookmarkSet> CREATOR = new Parcelable.Creator<BookmarkSet>() {
            @Override
            public BookmarkSet createFromParcel(Parcel source) {
                return new BookmarkSet(source);
            }

            @Override
            public BookmarkSet[] newArray(int size) {
                return new BookmarkSet[size];
            }
        };
    }

    public static class RandomSet extends Set {
        public List<Integer> categories;
        public int language;

        public RandomSet() {
            this.type = Set.TYPE_DYNAMIC;
            this.source = Set.SOURCE_RANDOM;
        }

        public void addCategoryId(int categoryId) {
            if (categories == null)
                categories = new ArrayList<>();

            categories.add(categoryId);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Language is written before the category list and read back in that same order.
            dest.writeInt(this.language);
            dest.writeList(this.categories);
        }

        public RandomSet(int type, int source) {
            super(type, source);
        }

        public RandomSet(Set another) {
            super(another);
        }

        protected RandomSet(Parcel in) {
            super(in);
            this.language = in.readInt();
            this.categories = in.readArrayList(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<RandomSet> CREATOR = new Parcelable.Creator<RandomSet>() {
            @Override
            public RandomSet createFromParcel(Parcel source) {
                return new RandomSet(source);
            }

            @Override
            public RandomSet[] newArray(int size) {
                return new RandomSet[size];
            }
        };
    }

    /**
     * Adds only the auto-next flag; its no-arg constructor leaves type and source at 0.
     */
    public static class QuizSet extends Set {
        public boolean autoNextQuestion;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte(autoNextQuestion ? (byte) 1 : (byte) 0);
        }

        public QuizSet() {
        }

        protected QuizSet(Parcel in) {
            super(in);
            // Reads the flag after the base fields, matching writeToParcel.
            this.autoNextQuestion = in.readByte() != 0;
        }

        public static final Parcelable.Creator<QuizSet> CREATOR = new Parcelable.Creator<QuizSet>() {
            @Override
            public QuizSet createFromParcel(Parcel source) {
                return new QuizSet(source);
            }

            @Override
            public QuizSet[] newArray(int size) {
                return new QuizSet[size];
            }
        };
    }
}
