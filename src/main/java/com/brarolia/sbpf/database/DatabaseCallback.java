/*
 * Creates and migrates the SQLite schema for SupportSQLiteOpenHelper. onCreate builds every table
 * in BaseTable.TABLE_CLASSES; onUpgrade walks from the stored version to DB_VERSION one step at a
 * time, adding the tables each step introduced.
 */
package com.brarolia.sbpf.database;

import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class DatabaseCallback extends SupportSQLiteOpenHelper.Callback {

    /**
     * Raising this makes the helper call onUpgrade on existing databases; a new table also needs a
     * branch there.
     */
    private static final int DB_VERSION = 10;

    public DatabaseCallback() {
        super(DB_VERSION);
    }

    /**
     * An empty prefix runs each table's full create SQL; otherwise the statement is the prefix
     * followed directly by the table name. A failure skips that table silently and the loop goes
     * on.
     */
    private void createTables(SupportSQLiteDatabase db, String sqlPrefix) {
        for (Class clas : BaseTable.getTableClasses()) {
            try {
                BaseTable baseTable = (BaseTable) clas.newInstance();
                if (TextUtils.isEmpty(sqlPrefix)) {
                    db.execSQL(baseTable.getCreateSql());
                } else {
                    db.execSQL(sqlPrefix+baseTable.getTableName());
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        createTables(db,"");
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        String sql;
        if(oldVersion==newVersion){
            return;
        }
        // Each pass applies the step for oldVersion and then increments; moving from 3 to 10
        // creates goodsdk, then brand auth and brand, then topline, while 6 through 9 add nothing.
        while (oldVersion < newVersion){
            if (oldVersion == 1) {
                sql = BaseTable.createTableSql(ChaowenTable.TABLE_NAME, ChaowenTable.getTableColumns());
                db.execSQL(sql);
            } else if (oldVersion == 2) {
                sql = BaseTable.createTableSql(WsUrlTable.TABLE_NAME, WsUrlTable.getTableColumns());
                db.execSQL(sql);
            } else if (oldVersion == 3) {
                sql = BaseTable.createTableSql(GoodsdkTable.TABLE_NAME, GoodsdkTable.getTableColumns());
                db.execSQL(sql);
            }else if (oldVersion == 4) {
                sql = BaseTable.createTableSql(BrandAuthTable.TABLE_NAME, BrandAuthTable.getTableColumns());
                db.execSQL(sql);
                sql = BaseTable.createTableSql(BrandTable.TABLE_NAME, BrandTable.getTableColumns());
                db.execSQL(sql);
            }else if (oldVersion == 5) {
                sql = BaseTable.createTableSql(TopLineTable.TABLE_NAME, TopLineTable.getTableColumns());
                db.execSQL(sql);
            }
            oldVersion++;
        }
    }

}
