/*
 * Opens the station database through SQLCipher, and creates and fills the Tubedata table only when
 * the file did not exist before the open. Every query method takes the database that openDatabase
 * returns and hands back a cursor for the caller to close. The by-name lookups share byName, which
 * selects _id and one column for rows whose commonName matches exactly.
 */
package com.wellania.tubeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The station table Tubedata. On first use it is built from the shipped asset tubedata.tsv, whose
 * first line names the columns and whose empty fields are stored as null. Station names may arrive
 * with each ' doubled, in the SQL literal style; that is undone before the name is bound as a
 * parameter.
 */
public class TubeDatabase {
    private static final String DATABASE_NAME = "tubedata.db";
    private static final String TABLE = "Tubedata";
    private final Context context;

    public TubeDatabase(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        File file = context.getDatabasePath(DATABASE_NAME);
        // Checked before openOrCreateDatabase, which creates the file; checked after it, the file
        // would always exist and the table would never be loaded.
        boolean isNew = !file.exists();
        // Makes sure the databases folder exists on a fresh install, so the open has somewhere to
        // create the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, "", null);
        if (isNew) {
            load(db);
        }
        return db;
    }

    private void load(SQLiteDatabase db) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("tubedata.tsv"), StandardCharsets.UTF_8))) {
            // The loop starts at 1 because the header's first name becomes _id INTEGER PRIMARY
            // KEY. For example, the header "_id\tcommonName\tZone" builds CREATE TABLE Tubedata
            // (_id INTEGER PRIMARY KEY, commonName TEXT, Zone TEXT).
            String[] columns = reader.readLine().split("\t");
            StringBuilder create = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY");
            for (int i = 1; i < columns.length; i++) {
                create.append(", ").append(columns[i]).append(" TEXT");
            }
            // A single transaction wraps the create and every insert, so a read failure leaves no
            // half-filled table and rows are not committed one at a time.
            db.beginTransaction();
            db.execSQL(create.append(")").toString());
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields. "a\tb\t" splits to three entries
                // instead of two, so fields[i] stays in range for every column.
                String[] fields = line.split("\t", -1);
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    if (fields[i].isEmpty()) {
                        values.putNull(columns[i]);
                    } else {
                        values.put(columns[i], fields[i]);
                    }
                }
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // An unreadable asset becomes an unchecked exception; the transaction was never marked
            // successful, so the finally block rolls it back.
            throw new IllegalStateException("Station data could not be read", e);
        } finally {
            // Guarded because the IOException can come from opening the asset or reading the
            // header, before beginTransaction has run.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    private static String[] nameArg(String stationName) {
        // "King''s Cross" becomes "King's Cross".
        return new String[]{stationName.replace("''", "'")};
    }

    private Cursor byName(SQLiteDatabase db, String column, String stationName) {
        // The name is passed as a bound argument and never spliced into the SQL text.
        return db.query(TABLE, new String[]{"_id", column}, "commonName = ?", nameArg(stationName), null, null, null);
    }

    public Cursor getStations(SQLiteDatabase db) {
        // Returns every station in commonName order, with _id included as cursor adapters need.
        return db.query(TABLE, new String[]{"_id", "commonName", "lines"}, null, null, null, null, "commonName");
    }

    public Cursor getFirstStation(SQLiteDatabase db) {
        // Uses the same columns and order as getStations, capped at one row, so it returns the
        // alphabetically first station.
        return db.query(TABLE, new String[]{"_id", "commonName", "lines"}, null, null, null, null, "commonName", "1");
    }

    public Cursor getZone(String stationName, SQLiteDatabase db) {
        return byName(db, "Zone", stationName);
    }

    public Cursor getStopPoint(String stationName, SQLiteDatabase db) {
        return byName(db, "naptanId", stationName);
    }

    public Cursor getLines(String stationName, SQLiteDatabase db) {
        return byName(db, "lines", stationName);
    }

    /**
     * Already moved to its first row, if there is one.
     */
    public Cursor getStationByName(String stationName, SQLiteDatabase db) {
        Cursor cursor = byName(db, "naptanId", stationName);
        // The result of moveToFirst is discarded, so callers should check getCount before reading,
        // in case no name matched.
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getStationNaptanByName(String stationName, SQLiteDatabase db) {
        return byName(db, "naptanId", stationName);
    }

    public Cursor getStationDetails(String stationName, SQLiteDatabase db) {
        // A null projection returns every column of the matching rows.
        return db.query(TABLE, null, "commonName = ?", nameArg(stationName), null, null, null);
    }
}
