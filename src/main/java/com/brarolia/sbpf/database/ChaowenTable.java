/*
 * Defines the ykchaowen table: an autoincrement _id with nullable text columns chaowenid and
 * chaowenname.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class ChaowenTable extends BaseTable {
    public static final String TABLE_NAME = "ykchaowen";

    public static final String COLUMN_CHAOWEN_ID = "chaowenid";
    public static final String COLUMN_CHAOWEN_NAME = "chaowenname";

    /**
     * Built once, when the class loads.
     */
    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_CHAOWEN_ID, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_CHAOWEN_NAME, "TEXT DEFAULT NULL");
    }

    /**
     * Static access to the same map that getColumns returns; onUpgrade uses it to add this table
     * to databases at version 1.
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
