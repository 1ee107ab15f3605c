/*
 * Holds the table and column names that DatabaseHelper uses to build its queries.
 */
package com.prilefen.bead16.damru;

final class Delta {

    private Delta() {
    }

    public static class DeltaEntry {
        public static final String TABLE_NAME = "entry";
        public static final String COLUMN_NAME_SEQ_ID = "seqid";
        public static final String COLUMN_NAME_DELTA = "delta";
    }
}
