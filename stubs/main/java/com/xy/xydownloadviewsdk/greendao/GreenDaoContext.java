/*
 * Stand-in for the maker's download view SDK (com.xy.xydownloadviewsdk): a context whose databases
 * may live at an absolute path (the download folder) instead of the app's databases folder.
 */
package com.xy.xydownloadviewsdk.greendao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class GreenDaoContext extends ContextWrapper {

    public GreenDaoContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(name);
        if (!file.isAbsolute()) {
            return super.getDatabasePath(name);
        }
        file.getParentFile().mkdirs();
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                              DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
