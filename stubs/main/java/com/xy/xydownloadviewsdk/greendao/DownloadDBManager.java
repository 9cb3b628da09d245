/*
 * Stand-in for the maker's download view SDK (com.xy.xydownloadviewsdk): opens (and creates) the
 * download records database at the given path.
 */
package com.xy.xydownloadviewsdk.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBManager {

    private static SQLiteOpenHelper helper;

    public static void init(Context context, String dbPath) {
        helper = new SQLiteOpenHelper(context, dbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS download_info (id TEXT PRIMARY KEY, path TEXT, size INTEGER, state INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
    }
}
