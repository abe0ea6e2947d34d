/*
 * Defines the yksearch table: an autoincrement _id, a nullable keyword text column and a search
 * time integer.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class SearchTable extends BaseTable {
    public static final String TABLE_NAME = "yksearch";

    public static final String COLUMN_SEARCH_KEYWORDS = "searchkeywords";
    public static final String COLUMN_SEARCH_TIME = "searchtime";

    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_SEARCH_KEYWORDS, "TEXT DEFAULT NULL");
        // NOT NULL with a default of 0, so a row inserted without a time stores 0 instead of
        // failing.
        COLUMNS.put(COLUMN_SEARCH_TIME, "INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    protected ArrayMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
