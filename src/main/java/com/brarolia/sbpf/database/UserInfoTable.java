/*
 * Defines the hyxcuserinfo table: an autoincrement _id, a required userid, and nullable text
 * columns for token, mobile, password, head image, nickname, wx, qq and sign.
 */
package com.brarolia.sbpf.database;

import android.util.ArrayMap;

public class UserInfoTable extends BaseTable {
    public static final String TABLE_NAME = "hyxcuserinfo";

    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_TOKEN = "token";

    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_HEAD_IMG = "headimg";
    public static final String COLUMN_NICK_NAME = "nickName";
    public static final String COLUMN_WX = "wx";
    public static final String COLUMN_QQ = "qq";
    public static final String COLUMN_SIGN = "sign";

    /**
     * Private with no static getter, so the schema is reached only through an instance; onUpgrade
     * never creates this table, only onCreate does.
     */
    private static final ArrayMap<String, String> COLUMNS = new ArrayMap<String, String>();

    static {
        COLUMNS.put(_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        // The only required column without a default, so an insert that omits userid fails the NOT
        // NULL constraint.
        COLUMNS.put(COLUMN_USER_ID, "TEXT NOT NULL");
        COLUMNS.put(COLUMN_TOKEN, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_MOBILE, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_PASSWORD, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_HEAD_IMG, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_NICK_NAME, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_WX, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_QQ, "TEXT DEFAULT NULL");
        COLUMNS.put(COLUMN_SIGN, "TEXT DEFAULT NULL");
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
