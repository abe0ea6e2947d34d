/*
 * Defines the ykfrist table: an autoincrement _id and a single integer tag column.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class TagTable extends BaseTable{
    public static final String TABLE_NAME = "ykfrist";

    public static final String COLUMN_TAG = "tag";

    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        // Required but defaulting to 0, so rows inserted without a tag hold 0.
        COLUMNS.put(COLUMN_TAG, "INTEGER NOT NULL DEFAULT 0");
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
