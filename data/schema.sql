-- Schema of the app's database (src/main/assets/dictionary.db.gzip, unpacked on first run to
-- the app's databases/dictionary.db). Dates are seconds since the epoch.

-- Dictionary entries: ids run 1..N. body is the DSL card text, gzip'd UTF-8 (R.bool.compressor_support)
-- unless is_edited/is_added, when it is plain UTF-8. search_title is the title lower-cased,
-- with ё as е and without Arabic diacritics, for searching.
CREATE TABLE items (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    search_title TEXT NOT NULL,
    body BLOB NOT NULL,
    lang INTEGER NOT NULL,
    category_id INTEGER NOT NULL DEFAULT 0,
    is_edited INTEGER NOT NULL DEFAULT 0,
    is_added INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX items_search_title ON items (search_title);
CREATE INDEX items_category ON items (category_id);

CREATE TABLE categories (
    id INTEGER PRIMARY KEY,
    parent_id INTEGER NOT NULL DEFAULT 0,
    title TEXT NOT NULL,
    has_icon INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    is_updated INTEGER NOT NULL DEFAULT 0
);

-- The user's data.
CREATE TABLE favorites (
    item_id INTEGER PRIMARY KEY,
    date INTEGER NOT NULL
);

CREATE TABLE history (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    item_id INTEGER NOT NULL,
    date INTEGER NOT NULL
);
CREATE INDEX history_item ON history (item_id);

CREATE TABLE notes (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    item_id INTEGER NOT NULL UNIQUE,
    note TEXT NOT NULL,
    position INTEGER NOT NULL DEFAULT 0,
    created_date INTEGER NOT NULL,
    update_date INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE bookmarks (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT NOT NULL,
    color INTEGER NOT NULL,
    create_date INTEGER NOT NULL,
    update_date INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE bookmark_items (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    bookmark_id INTEGER NOT NULL,
    item_id INTEGER NOT NULL,
    date INTEGER NOT NULL,
    UNIQUE (bookmark_id, item_id)
);
