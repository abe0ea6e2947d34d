/*
 * Defines the sbpfwsurl table: an autoincrement _id, nullable url name and link text columns, and
 * a search time integer.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class WsUrlTable extends BaseTable {
    public static final String TABLE_NAME = "sbpfwsurl";

    public static final String COLUMN_URL_NAME = "urlname";
    public static final String COLUMN_URL_LINK = "urllink";
    public static final String COLUMN_URL_SEARCH_TIME = "urlsearchtime";

    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_URL_NAME, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_URL_LINK, "TEXT DEFAULT NULL");
        // Required integer that defaults to 0 when an insert omits it.
        COLUMNS.put(COLUMN_URL_SEARCH_TIME, "INTEGER NOT NULL DEFAULT 0");
    }

    /**
     * Static access for onUpgrade, which creates this table when moving a database from version 2.
     */
    public static ArrayMap<String, String> getTableColumns(){
        return COLUMNS;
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
