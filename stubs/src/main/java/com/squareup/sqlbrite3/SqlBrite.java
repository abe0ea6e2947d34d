/*
 * Stand-in for Square's SqlBrite (com.squareup.sqlbrite3), whose published build is made for android.arch's
 * SupportSQLiteOpenHelper and not androidx.sqlite's. Only the members that the app calls.
 */
package com.squareup.sqlbrite3;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.reactivex.Scheduler;

public final class SqlBrite {

    public interface Logger {
        void log(String message);
    }

    final Logger logger;

    SqlBrite(Logger logger) {
        this.logger = logger;
    }

    public BriteDatabase wrapDatabaseHelper(SupportSQLiteOpenHelper helper, Scheduler scheduler) {
        return new BriteDatabase(helper, logger, scheduler);
    }

    public static final class Builder {
        /**
         * Silent; SqlBrite's own default logger writes to Logcat.
         */
        private Logger logger = new Logger() {
            @Override
            public void log(String message) {
            }
        };

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public SqlBrite build() {
            return new SqlBrite(logger);
        }
    }
}
