/*
 * Reads typed values by column name from the current row of an Android Cursor: each helper looks
 * up the index for key and reads that column. getColumnIndex returns -1 for an unknown name, and
 * that -1 is passed straight to the read.
 */
package app.ui;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

public final class CursorKt {
   public static final int getInt(Cursor cursor, String key) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      return cursor.getInt(cursor.getColumnIndex(key));
   }

   public static final long getLong(Cursor cursor, String key) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      return cursor.getLong(cursor.getColumnIndex(key));
   }

   public static final String getString(Cursor cursor, String key) {
      Intrinsics.checkNotNullParameter(cursor, "<this>");
      Intrinsics.checkNotNullParameter(key, "key");
      return cursor.getString(cursor.getColumnIndex(key));
   }
}
