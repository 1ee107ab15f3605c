/*
 * Checks the delta store that Callbreak's static methods reach: saves keyed by sequence id, reads
 * joined with semicolons, and deletes up to an id.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeltaStoreTest {

    @Test
    public void deltasAreSavedReadAndDeletedBySeqId() {
        AppRunner.launch();
        Callbreak.deleteDelta(-1);
        Callbreak.saveDelta(1, "a");
        Callbreak.saveDelta(2, "b");
        Callbreak.saveDelta(3, "c");
        // Saving seq 2 a second time keeps the existing b, as the reads below show.
        Callbreak.saveDelta(2, "x");

        // getDelta(3) returns only the deltas below seq 3, giving "a;b;"; an argument of -1 means
        // all of them.
        assertEquals("a;b;", Callbreak.getDelta(3));
        assertEquals("a;b;c;", Callbreak.getDelta(-1));
        // A separate DatabaseHelper sees the same rows, which shows the saves reached the
        // database.
        DatabaseHelper reopened = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals("a;b;c;", reopened.getDeltas(-1));
        reopened.close();

        // Deleting up to seq 2 removes 1 and 2 and leaves only c.
        Callbreak.deleteDelta(2);
        assertEquals("c;", Callbreak.getDelta(-1));
        Callbreak.deleteDelta(-1);
        assertEquals("", Callbreak.getDelta(-1));
    }
}
