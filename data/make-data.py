#!/usr/bin/env python3
"""Builds the dictionary data file of the app from the readable sources in data/.

    python3 data/make-data.py

reads data/dictionary.dsl and data/schema.sql, builds an SQLite database with the schema,
one row per category and per entry (body gzip'd UTF-8, as R.bool.compressor_support says and
Helper.decompress reads), gzips the database to src/main/assets/dictionary.db.gzip and writes
the database's size in bytes to datafile_decompressed_size in src/main/res/values/data.xml.
The output is the same for the same input (no timestamps in the gzip headers).
"""
import gzip
import io
import os
import re
import sqlite3
import sys
import tempfile

DB_VERSION = 1  # DatabaseHelper.DATABASE_VERSION

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
SOURCE = os.path.join(HERE, "dictionary.dsl")
SCHEMA = os.path.join(HERE, "schema.sql")
ASSET = os.path.join(ROOT, "src", "main", "assets", "dictionary.db.gzip")
DATA_XML = os.path.join(ROOT, "src", "main", "res", "values", "data.xml")

ARABIC_MARKS = re.compile("[\u0640\u064B-\u0652\u0670]")


def search_title(title):
    """As DatabaseHelper.searchForm: lower case, ё as е, no Arabic diacritics or tatweel."""
    return ARABIC_MARKS.sub("", title.lower().replace("ё", "е")).strip()


def gzip_bytes(data):
    out = io.BytesIO()
    with gzip.GzipFile(filename="", mode="wb", fileobj=out, mtime=0) as f:
        f.write(data)
    return out.getvalue()


def parse(path):
    categories, entries = [], []
    lang, category = 0, 0
    with open(path, encoding="utf-8") as f:
        for number, line in enumerate(f, 1):
            line = line.rstrip("\n")
            if not line.strip() or line.startswith("#"):
                continue
            if line.startswith("\t"):
                if not entries:
                    sys.exit("%s:%d: body line before any headword" % (path, number))
                entries[-1]["body"].append(line[1:])
            elif line.startswith("@lang "):
                lang = int(line.split()[1])
            elif line.startswith("@category "):
                parts = line.split(None, 2)
                category = int(parts[1])
                if len(parts) == 3:
                    categories.append((category, parts[2].strip()))
            else:
                entries.append({"title": line.strip(), "lang": lang, "category": category, "body": []})
    return categories, entries


def main():
    categories, entries = parse(SOURCE)
    with open(SCHEMA, encoding="utf-8") as f:
        schema = f.read()

    fd, tmp = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    os.remove(tmp)
    try:
        db = sqlite3.connect(tmp)
        db.executescript(schema)
        db.executemany("INSERT INTO categories (id, title) VALUES (?, ?)", categories)
        for item_id, e in enumerate(entries, 1):
            body = "\n".join(e["body"])
            db.execute("INSERT INTO items (id, title, search_title, body, lang, category_id) VALUES (?, ?, ?, ?, ?, ?)",
                       (item_id, e["title"], search_title(e["title"]), gzip_bytes(body.encode("utf-8")),
                        e["lang"], e["category"]))
        db.execute("PRAGMA user_version = %d" % DB_VERSION)
        db.commit()
        db.execute("VACUUM")
        db.close()
        with open(tmp, "rb") as f:
            data = f.read()
    finally:
        if os.path.exists(tmp):
            os.remove(tmp)

    os.makedirs(os.path.dirname(ASSET), exist_ok=True)
    with open(ASSET, "wb") as f:
        f.write(gzip_bytes(data))

    with open(DATA_XML, encoding="utf-8") as f:
        xml = f.read()
    xml, count = re.subn(r'(<string name="datafile_decompressed_size"[^>]*>)\d*(</string>)',
                         r"\g<1>%d\g<2>" % len(data), xml)
    if count != 1:
        sys.exit("%s: no datafile_decompressed_size string" % DATA_XML)
    with open(DATA_XML, "w", encoding="utf-8") as f:
        f.write(xml)

    langs = [sum(1 for e in entries if e["lang"] == l) for l in (0, 1)]
    print("%d entries (%d + %d), %d categories; %s: %d bytes, database %d bytes"
          % (len(entries), langs[0], langs[1], len(categories), os.path.relpath(ASSET, ROOT),
             os.path.getsize(ASSET), len(data)))


if __name__ == "__main__":
    main()
