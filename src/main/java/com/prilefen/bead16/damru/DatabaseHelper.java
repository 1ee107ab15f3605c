/*
 * SQLite store for offline deltas keyed by sequence id, kept in table entry of database
 * offline_delta. addDelta inserts one row, and getDeltas reads the deltas with seqid below a bound
 * in ascending order and joins them with ";". removeDelta deletes those up to and including a
 * bound, and a negative bound selects every row in both. Table and column names come from
 * Delta.DeltaEntry and must match the CREATE statement.
 */
package com.prilefen.bead16.damru;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "offline_delta";
    private static final int DATABASE_VERSION = 1;
    /**
     * seqid as INTEGER PRIMARY KEY is unique, so a second row with the same seqid cannot be
     * inserted.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS entry (seqid INTEGER PRIMARY KEY,delta TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * At version 1 there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean addDelta(int seqid, String deltaString) {
        Log.d("authdev", "added delta inside db helper - 1" + deltaString);
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("authdev", "added delta inside db helper - 2" + deltaString);
        ContentValues values = new ContentValues();

        values.put(Delta.DeltaEntry.COLUMN_NAME_SEQ_ID, seqid);
        values.put(Delta.DeltaEntry.COLUMN_NAME_DELTA, deltaString);
        Log.d("authdev", "added delta inside db helper - 3" + deltaString);
        // Insert the new row, returning the row ID of the new row
        long newRowId = db.insert(Delta.DeltaEntry.TABLE_NAME, null, values);
        Log.d("authdev", "added delta inside db helper - 4" + deltaString);
        Log.d("authdev", "added delta inside db helper");

        // insert returns -1 rather than throwing when the row cannot be added, such as for a
        // repeated seqid, so that case returns false.
        return !(newRowId < 0);
    }

    public String getDeltas(int seqId) {
        Log.d("authdev", "getDeltas 1 inside db helper" + seqId);
        SQLiteDatabase db = this.getReadableDatabase();
        Log.d("authdev", "getDeltas 2 inside db helper" + seqId);
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                Delta.DeltaEntry.COLUMN_NAME_SEQ_ID,
                Delta.DeltaEntry.COLUMN_NAME_DELTA
        };

        // Strictly less than: getDeltas(5) returns seqid 1 to 4 but not 5, while removeDelta(5)
        // also deletes 5.
        String whereClause = Delta.DeltaEntry.COLUMN_NAME_SEQ_ID + " < ?";
        String whereClauseArgs[] = new String[]{"" + seqId};
        Log.d("authdev", "getDeltas 3 inside db helper" + seqId);
        // A null selection with null arguments matches every row.
        if (seqId < 0) {
            whereClause = null;
            whereClauseArgs = null;
        }
        String sortOrder =
                Delta.DeltaEntry.COLUMN_NAME_SEQ_ID + " ASC";
        Log.d("authdev", "getDeltas 4 inside db helper" + seqId);
        Cursor cursor = db.query(
                Delta.DeltaEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                whereClause,              // The columns for the WHERE clause
                whereClauseArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        Log.d("authdev", "getDeltas 5 inside db helper" + seqId);
        String itemIds = "";
        while (cursor.moveToNext()) {
            String itemId = cursor.getString(
                    cursor.getColumnIndexOrThrow(Delta.DeltaEntry.COLUMN_NAME_DELTA));
            // Each delta is followed by ";", so rows "a" and "b" give "a;b;" and an empty table
            // gives "".
            itemIds += itemId + ";";
            Log.d("authdev", "getDeltas 6 inside db helper" + seqId + "itemId");
        }
        cursor.close();
        Log.d("authdev", "getDeltas end inside db helper" + itemIds);
        return itemIds;
    }

    public boolean removeDelta(int seqId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = Delta.DeltaEntry.COLUMN_NAME_SEQ_ID + " <= ?";
        String whereClauseArgs[] = new String[]{"" + seqId};

        if (seqId < 0) {
            whereClause = null;
            whereClauseArgs = null;
        }
        // delete returns the number of rows removed, so this returns true only when at least one
        // row went.
        int deleted = db.delete(Delta.DeltaEntry.TABLE_NAME, whereClause, whereClauseArgs);
        Log.d("authdev", "removeDelta end inside db helper" + deleted);
        return deleted > 0;
    }

}
