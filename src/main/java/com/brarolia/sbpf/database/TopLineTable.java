/*
 * Defines the yktopline table: an autoincrement _id, nullable text columns for prize id, head
 * image and nickname, and an integer is_read flag.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class TopLineTable extends BaseTable {
    public static final String TABLE_NAME = "yktopline";

    public static final String COLUMN_PRIZE_ID = "prizeid";
    public static final String COLUMN_HEAD_IMG = "headimg";
    public static final String COLUMN_NICK_NAME = "nickName";

    /**
     * Reading it with CursorUtils.getBoolean gives true only for 1.
     */
    public static final String COLUMN_IS_READ = "is_read";

    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_PRIZE_ID, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_HEAD_IMG, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_NICK_NAME, "TEXT DEFAULT NULL");
        // Defaults to 0, so new rows start with the flag unset.
        COLUMNS.put(COLUMN_IS_READ, "INTEGER NOT NULL DEFAULT 0");
    }

    /**
     * Lets onUpgrade create this table when leaving version 5.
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
