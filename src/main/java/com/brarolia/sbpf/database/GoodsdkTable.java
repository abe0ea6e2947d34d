/*
 * Defines the ykgoodsdk table: an autoincrement _id plus nullable text id, name and image columns.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class GoodsdkTable extends BaseTable {
    public static final String TABLE_NAME = "ykgoodsdk";

    public static final String COLUMN_GOODSDK_ID = "goodsdkid";
    public static final String COLUMN_GOODSDK_NAME = "goodsdkname";

    public static final String COLUMN_GOODSDK_IMG = "goodsdkimg";

    /**
     * Maps column name to SQL type; the static block fills it once, and both getters return this
     * same map.
     */
    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_GOODSDK_ID, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_GOODSDK_NAME, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_GOODSDK_IMG, "TEXT DEFAULT NULL");
    }

    /**
     * Used by onUpgrade when moving a database from version 3, so the table appears without
     * instantiating the class.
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
