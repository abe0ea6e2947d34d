/*
 * Opens real SQLite databases through the framework open helper with a given callback, then lists
 * the table names in sqlite_master. One test checks that DatabaseCallback's onCreate makes the
 * table of every class in BaseTable.TABLE_CLASSES. The other checks that its onUpgrade, run on a
 * database built as version 2, adds the tables that version lacked. Each test uses its own file
 * name, so the two databases do not share tables.
 */
package com.brarolia.sbpf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCallbackTest {

    /**
     * getWritableDatabase is what opens the file and runs the callback's onCreate or onUpgrade, so
     * the database returned has already been through it.
     */
    private static SupportSQLiteDatabase open(String name, SupportSQLiteOpenHelper.Callback callback) {
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration
                .builder(RuntimeEnvironment.getApplication()).name(name).callback(callback).build();
        return new FrameworkSQLiteOpenHelperFactory().create(config).getWritableDatabase();
    }

    private static Set<String> tables(SupportSQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // Every table in the file is listed, not only the app's, so the tests check membership
        // rather than equality.
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type='table'")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void onCreateMakesEveryTable() throws Exception {
        Set<String> names = tables(open("create.db", new DatabaseCallback()));
        // Pins the number of table classes, so adding or removing one makes this test fail until
        // it is looked at.
        assertEquals(11, BaseTable.TABLE_CLASSES.length);
        for (Class<?> table : BaseTable.TABLE_CLASSES) {
            // Each class is built with newInstance, so each needs an accessible no-argument
            // constructor. The class's simple name is the failure message.
            assertTrue(table.getSimpleName(), names.contains(((BaseTable) table.newInstance()).getTableName()));
        }
    }

    @Test
    public void upgradeFromVersionTwoAddsTheTablesItLacked() {
        // a version 2 database: it has the chaowen table of version 1 → 2, and none of the later ones
        SupportSQLiteDatabase db = open("upgrade.db", new SupportSQLiteOpenHelper.Callback(2) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Builds only the chaowen table, using the same SQL builder the app uses.
                db.execSQL(BaseTable.createTableSql(ChaowenTable.TABLE_NAME, ChaowenTable.getTableColumns()));
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
        // Confirms the starting point really lacks a later table before the upgrade runs.
        assertFalse(tables(db).contains(WsUrlTable.TABLE_NAME));
        // Called directly on the open database to take it from 2 to 10, without reopening it under
        // a new version.
        new DatabaseCallback().onUpgrade(db, 2, 10);
        Set<String> names = tables(db);
        for (String name : new String[]{WsUrlTable.TABLE_NAME, GoodsdkTable.TABLE_NAME,
                BrandAuthTable.TABLE_NAME, BrandTable.TABLE_NAME,
                TopLineTable.TABLE_NAME}) {
            assertTrue(name, names.contains(name));
        }
    }
}
