/*
 * Stand-in for Square's SqlBrite BriteDatabase over androidx.sqlite: it wraps the helper and opens the
 * database through it, so that the helper's callback creates or upgrades the tables. Only the members that
 * the app calls.
 */
package com.squareup.sqlbrite3;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.reactivex.Scheduler;

public final class BriteDatabase {

    private final SqlBrite.Logger logger;
    private final SupportSQLiteDatabase database;
    private final Scheduler scheduler;

    BriteDatabase(SupportSQLiteOpenHelper helper, SqlBrite.Logger logger, Scheduler scheduler) {
        this.logger = logger;
        this.scheduler = scheduler;
        // Opened here at once; SqlBrite's opens on first use.
        this.database = helper.getWritableDatabase();
    }

    public void setLoggingEnabled(boolean enabled) {
        if (enabled) {
            logger.log("opened " + database.getPath() + ", queries on " + scheduler);
        }
    }
}
