/*
 * Resolves a picked image uri to a file system path, answering null when no path can be found.
 */
package com.meldetor.groupjump.helpers.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the files behind content the user picked.
 */
public class AppFileManager {
    public static final AppFileManager sharedInstance = new AppFileManager();

    /** The file path of a picked image: a file uri's own path, else the media store's DATA column. */
    public String getRealPathFromURI(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            // Only the first row is read; a provider without the DATA column makes
            // getColumnIndexOrThrow throw, and the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
