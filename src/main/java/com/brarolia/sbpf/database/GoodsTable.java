/*
 * Defines the ykgoods table: an autoincrement _id and nullable text columns for goods id, name and
 * image.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class GoodsTable extends BaseTable {
    public static final String TABLE_NAME = "ykgoods";

    public static final String COLUMN_GOODS_ID = "goodsid";
    public static final String COLUMN_GOODS_NAME = "goodsname";
    public static final String COLUMN_GOODS_IMG = "goodsimg";

    /**
     * Private and without a static getter, so this schema is built only through getCreateSql on an
     * instance, as onCreate does.
     */
    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        COLUMNS.put(COLUMN_GOODS_ID, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_GOODS_NAME, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_GOODS_IMG, "TEXT DEFAULT NULL");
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
