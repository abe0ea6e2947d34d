/*
 * Defines SQLite tables: each subclass supplies a name and a column-to-type map, and getCreateSql
 * joins them into a CREATE TABLE IF NOT EXISTS statement. DatabaseCallback instantiates every
 * class in TABLE_CLASSES reflectively to build a fresh database.
 */
package com.brarolia.sbpf.database;

import android.provider.BaseColumns;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

abstract class BaseTable implements BaseColumns {

    /**
     * Listing a class here creates its table only on a fresh database; existing databases need an
     * onUpgrade step.
     */
    public static final Class[] TABLE_CLASSES = {
            TagTable.class,
            ConfigTable.class,
            UserInfoTable.class,
            SearchTable.class,
            GoodsTable.class,
            ChaowenTable.class,
            WsUrlTable.class,
            GoodsdkTable.class,
            BrandAuthTable.class,
            BrandTable.class,
            TopLineTable.class};


    public static final Class<BaseTable>[] getTableClasses() {
        List list = new ArrayList<>();
        for (Class clas : TABLE_CLASSES) {
            try {
                // A class that fails to resolve is logged and dropped, which shortens the returned
                // array.
                list.add(Class.forName(clas.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (Class<BaseTable>[]) list.toArray(new Class[0]);
    }


    /**
     * Columns appear in ArrayMap iteration order, comma-separated with none after the last; for
     * example, _id and tag on table t give CREATE TABLE IF NOT EXISTS t( _id INTEGER PRIMARY KEY
     * AUTOINCREMENT,tag INTEGER NOT NULL DEFAULT 0).
     */
    public static String createTableSql(String name,
                                        ArrayMap<String, String> map) {
        Object[] keys = map.keySet().toArray();
        StringBuilder builder = new StringBuilder();
        {
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(name);
            builder.append("( ");
            int i = 0;
            int len = keys.length;
            for (Object key : keys) {
                String value = map.get(key);
                builder.append(key);
                builder.append(" ");
                builder.append(value);
                if (i < len - 1) {
                    builder.append(",");
                }
                i++;
            }
            builder.append(")");
        }
        return builder.toString();
    }

    public abstract String getTableName();

    protected abstract ArrayMap<String, String> getColumns();

    public String getCreateSql() {
        return createTableSql(getTableName(), getColumns());
    }
}
