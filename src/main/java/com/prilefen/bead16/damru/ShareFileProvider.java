/*
 * Lets another app read a shared file through a content URI whose path is the file's own absolute
 * path. openFile opens that path read-only whatever mode is asked for, and getType guesses the
 * MIME type from the file name. The query, insert, delete and update calls do nothing, so the
 * provider only streams files and exposes no rows.
 */
package com.prilefen.bead16.damru;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves content://com.prilefen.bead16.damru/<file path>, the URI that
 * CBInviteManager.cbShareWhatsApp attaches, so the app that takes the share can read the file:
 * opened read-only, with the type of its name.
 */
public class ShareFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing needs setting up, since each call works from its URI alone.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI path is used directly as the file path; a missing file makes
        // ParcelFileDescriptor.open throw FileNotFoundException back to the caller.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // A name ending in .jpg gives image/jpeg, while an unknown extension gives null and leaves
        // the receiving app with no type.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
