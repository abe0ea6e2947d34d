/*
 * Defines the hyxcconfig table: an autoincrement _id and two nullable text columns, splashimg and
 * indeximg.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class ConfigTable extends BaseTable {
    public static final String TABLE_NAME = "hyxcconfig";

    public static final String COLUMN_SPLASH_IMG = "splashimg";
    public static final String COLUMN_INDEX_IMG = "indeximg";

    /**
     * Private and without a static getter, so this schema is reached only through an instance's
     * getColumns.
     */
    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_SPLASH_IMG, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_INDEX_IMG, "TEXT DEFAULT NULL");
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
