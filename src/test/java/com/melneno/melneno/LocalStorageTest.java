/*
 * Checks LocalStorageHelper, a string key-value store for one game and one user. The tests cover
 * reads, writes, removal, clearing and key order, and they show that each game and each user sees
 * only its own data. They also show that a game id climbing out of the store is refused, while a
 * user id holding a quote still maps to one table. As the last test shows, a game's data lives in
 * files/store/<gameId>/jsb.sqlite, with one table data_<userId> per user.
 */
package com.melneno.melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;

public class LocalStorageTest extends AppTestCase {
    private final Context context = MyApplication.getContext();

    private LocalStorageHelper storage(String gameId, String userId) {
        return LocalStorageHelper.getInstance(context, gameId, userId);
    }

    @Test
    public void localStorageSetsGetsRemovesClearsAndListsKeys() {
        LocalStorageHelper s = storage("g1", "u1");
        s.setItem("a", "1");
        s.setItem("b", "2");
        s.setItem("a", "3"); // a replaced key moves last
        assertEquals("3", s.getItem("a"));
        assertEquals(2, s.getLength());
        // Keys are listed in order of last write, and an index past the end (2 when the length is
        // 2) gives null.
        assertEquals("b", s.getKey(0));
        assertEquals("a", s.getKey(1));
        assertNull(s.getKey(2));
        s.removeItem("b");
        assertNull(s.getItem("b"));
        assertEquals(1, s.getLength());
        s.clear();
        assertEquals(0, s.getLength());
        assertNull(s.getItem("a"));
    }

    @Test
    public void eachGameAndUserKeepsItsOwnData() {
        storage("g1", "u1").setItem("k", "g1u1");
        LocalStorageHelper g2 = storage("g2", "u1");
        assertNull(g2.getItem("k"));
        g2.setItem("k", "g2u1");
        LocalStorageHelper u2 = storage("g1", "u2"); // a second user of g1's database file
        assertNull(u2.getItem("k"));
        u2.setItem("k", "g1u2");
        assertEquals("g1u1", storage("g1", "u1").getItem("k"));
        assertEquals("g2u1", storage("g2", "u1").getItem("k"));
        assertEquals("g1u2", storage("g1", "u2").getItem("k"));
    }

    @Test
    public void aGameIdOutsideTheStoreIsRefusedAndAQuotedUserIdKeepsOneTable() {
        // Writes under these ids are dropped without an exception: the value does not read back
        // and, with the leading ../ cut off, no such folder appears in the files directory.
        for (String gameId : new String[]{"../x", "../store2"}) {
            LocalStorageHelper s = storage(gameId, "u1");
            s.setItem("k", "v");
            assertNull(s.getItem("k"));
            assertFalse(new File(context.getFilesDir(), gameId.substring(3)).exists());
        }

        LocalStorageHelper s = storage("g1", "a\"b");
        s.setItem("k", "v");
        assertEquals("v", s.getItem("k"));
        assertEquals(1, s.getLength());
        // Flag 0 is OPEN_READWRITE; the file is opened directly to look at the table names.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getFilesDir() + "/store/g1/jsb.sqlite", null, 0);
        try (android.database.Cursor c = db.rawQuery("select name from sqlite_master where name like 'data%'", null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("data_a\"b", c.getString(0));
        } finally {
            db.close();
        }
    }
}
