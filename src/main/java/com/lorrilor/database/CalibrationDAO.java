/*
 * Stores calibration text per device serial number and pattern number in the Calibration table of
 * the shared database from DatabaseManager. Rows are keyed by the pair (sn, pattern_number), and
 * both insert methods replace a row whose pair already exists. The read methods fetch all rows,
 * the rows of one serial ordered by pattern number, or one serial and pattern, and each reuses
 * getRecord() to build the objects. Every instance opens the database in its constructor and must
 * call close() once.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.Calibration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CalibrationDAO {

    Context mContext;
    public Gson gson;
    /**
     * The composite primary key allows one row per serial and pattern. For example, inserting sn
     * "A" with pattern 2 twice leaves a single row that holds the second calibration.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists 'Calibration' ( \n" +
            "'sn' TEXT NOT NULL, \n" +
            "'pattern_number' \n" +
            "INTEGER NOT NULL, \n" +
            "'calibration' TEXT NOT NULL, \n" +
            "'get' INTEGER NOT NULL DEFAULT 0, \n" +
            "PRIMARY KEY(sn,pattern_number) );";
    /**
     * Written in lower case while the table is created as 'Calibration'; this still works because
     * SQLite matches table names without regard to case.
     */
    public static final String TABLE_NAME = "calibration";
    public static final String KEY_ID = "sn";
    public static final String PATTERN_NUMBER_COLUMN = "pattern_number";
    public static final String CALIBRATION_COLUMN = "calibration";
    /**
     * The column is named get, and each row defaults to 0 when no value is given.
     */
    public static final String GET_COLUMN = "get";


    // Variable to hold the database instance
    private SQLiteDatabase db;

    public CalibrationDAO(Context context) {
        mContext = context;
        db = DatabaseManager.getInstance().openDatabase();
        gson = new Gson();
        db.execSQL(CREATE_TABLE);
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes one row and returns the same object that was passed in.
     */
    public Calibration insert(Calibration obj) {
        ContentValues values = new ContentValues();

        values.put(KEY_ID, obj.getSn());

        values.put(PATTERN_NUMBER_COLUMN, obj.getPattern_number());

        values.put(CALIBRATION_COLUMN, obj.getCalibration());

        values.put(GET_COLUMN, obj.getGet());

        // CONFLICT_REPLACE overwrites any existing row with the same sn and pattern_number.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return obj;
    }

    /**
     * Each element is written as its own insert statement, with no enclosing transaction. A
     * failure partway through therefore leaves the earlier rows stored. An empty list writes
     * nothing and is returned as it is.
     */
    public List<Calibration> insert(List<Calibration> objs) {
        for (Calibration obj : objs) {
            ContentValues values = new ContentValues();

            values.put(KEY_ID, obj.getSn());

            values.put(PATTERN_NUMBER_COLUMN, obj.getPattern_number());

            values.put(CALIBRATION_COLUMN, obj.getCalibration());

            values.put(GET_COLUMN, obj.getGet());

            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return objs;
    }

    /**
     * Compares the text column sn with the number written inside quotes, and returns true if any
     * row was removed.
     */
    public boolean delete(int id) {
        String where = KEY_ID + "= '" + id + "'";
        int count = db.delete(TABLE_NAME, where, null);
        if (count > 0)
            return true;
        else
            return false;
    }

    public List<Calibration> getAll() {
        List<Calibration> calibrations = new ArrayList<Calibration>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Calibration calibration = getRecord(cursor);
            calibrations.add(calibration);
        }
        cursor.close();
        return calibrations;
    }

    /**
     * The serial is passed as a bound argument. String.valueOf turns a null id into the text
     * "null", which then matches only a row with that literal serial. The rows come back in
     * ascending pattern_number order.
     */
    public List<Calibration> getAll(String id) {
        List<Calibration> calibrations = new ArrayList<Calibration>();
        String query = String.format("select * from %s where %s=? order by %s", TABLE_NAME, KEY_ID, PATTERN_NUMBER_COLUMN);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        while (cursor.moveToNext()) {
            Calibration calibration = getRecord(cursor);
            calibrations.add(calibration);
        }
        cursor.close();
        return calibrations;
    }

    /**
     * The pattern number is formatted into the SQL with Locale.US so its digits are written as
     * ASCII. The serial is still passed as a bound argument. Because of the primary key, the list
     * holds at most one row.
     */
    public List<Calibration> getAll(String id, int patternNumber) {
        List<Calibration> calibrations = new ArrayList<Calibration>();
        String query = String.format(Locale.US, "select * from %s where %s=? and %s=%d order by %s", TABLE_NAME, KEY_ID, PATTERN_NUMBER_COLUMN, patternNumber, PATTERN_NUMBER_COLUMN);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        while (cursor.moveToNext()) {
            Calibration calibration = getRecord(cursor);
            calibrations.add(calibration);
        }
        cursor.close();
        return calibrations;
    }

    /**
     * Reads the columns by name from the current cursor row, so a query must return all four
     * columns.
     */
    public Calibration getRecord(Cursor cursor) {
        Calibration row = new Calibration();
        row.setSn(cursor.getString(cursor.getColumnIndex(KEY_ID)));
        row.setPattern_number(cursor.getInt(cursor.getColumnIndex(PATTERN_NUMBER_COLUMN)));
        row.setCalibration(cursor.getString(cursor.getColumnIndex(CALIBRATION_COLUMN)));
        row.setGet(cursor.getInt(cursor.getColumnIndex(GET_COLUMN)));

        return row;
    }

    public void clearTable() {
        String sql = String.format("delete from %s", TABLE_NAME);
        db.execSQL(sql);
    }
}
