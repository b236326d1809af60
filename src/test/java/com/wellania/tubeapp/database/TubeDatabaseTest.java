/*
 * Checks TubeDatabase's station lookups on the SQLCipher database it opens, then opens it a second
 * time to read the whole station table.
 */
package com.wellania.tubeapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TubeDatabaseTest {
    private final TubeDatabase stations = new TubeDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void namesInTheSqlLiteralStyleFindTheStation() {
        SQLiteDatabase db = stations.openDatabase();
        // Names are passed with apostrophes already doubled, as in a SQL literal; the
        // single-apostrophe form given to getLines further down finds no rows.
        Cursor byName = stations.getStationByName("King''s Cross St. Pancras", db);
        assertEquals("940GZZLUKSX", byName.getString(1));
        Cursor zone = stations.getZone("Stratford", db);
        assertTrue(zone.moveToFirst());
        assertEquals("2+3", zone.getString(1));
        Cursor details = stations.getStationDetails("Cutty Sark", db);
        assertTrue(details.moveToFirst());
        // The Cutty Sark details row exists, but its PhoneNo column is null.
        assertNull(details.getString(details.getColumnIndex("PhoneNo")));
        assertFalse(stations.getLines("King's", db).moveToFirst());
        db.close();
        // A second open finds the table already loaded.
        db = stations.openDatabase();
        // The reopened database yields all 14 station rows, and getFirstStation gives exactly one.
        assertEquals(14, stations.getStations(db).getCount());
        assertEquals(1, stations.getFirstStation(db).getCount());
        db.close();
    }
}
