/*
 * Static helpers that read one column of the current cursor row by name, resolving the index with
 * getColumnIndexOrThrow so a missing column raises IllegalArgumentException.
 */
package com.brarolia.sbpf.database;

import android.database.Cursor;

public final class CursorUtils {
  public static final int TRUE = 1;
  public static final int FALSE = 0;

  private CursorUtils() {
    throw new AssertionError("No instances.");
  }

  public static byte[] getBlob(Cursor cursor, String key) {
    return cursor.getBlob(cursor.getColumnIndexOrThrow(key));
  }

  /**
   * Only a stored 1 reads as true; 0, 2 or any other value reads as false.
   */
  public static boolean getBoolean(Cursor cursor, String key) {
    return getInt(cursor, key) == TRUE;
  }

  public static int getInt(Cursor cursor, String key) {
    return cursor.getInt(cursor.getColumnIndexOrThrow(key));
  }

  public static long getLong(Cursor cursor, String key) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(key));
  }

  public static String getString(Cursor cursor, String key) {
    return cursor.getString(cursor.getColumnIndexOrThrow(key));
  }
}
