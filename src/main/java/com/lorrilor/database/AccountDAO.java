/*
 * Stores social account records in the SocialAccount table of the shared database obtained from
 * DatabaseManager. The constructor opens the database and creates the table if it is missing, and
 * close() must be called once per instance to release that open. insert() empties the table before
 * writing, so the table keeps at most one account. getAll() and getRecord() turn cursor rows back
 * into Account objects.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDAO {


    /**
     * Kept from the constructor but not read by any method here.
     */
    Context mContext;
    public Gson gson;
    /**
     * id uses AUTOINCREMENT, so a row inserted without an id gets a new value that is larger than
     * any id used before.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS 'SocialAccount' ( \n" +
            "'id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
            "'account_type' INTEGER NOT NULL DEFAULT 0, \n" +
            "'account_id' TEXT NOT NULL, \n" +
            "'name' TEXT NOT NULL, \n" +
            "'mail' TEXT, 'image' BLOB ,\n" +
            "'cover' BLOB);";
    public static final String TABLE_NAME = "SocialAccount";
    public static final String KEY_ID = "id";
    public static final String ACCOUNT_TYPE_COLUMN = "account_type";
    public static final String ACCOUNT_ID_COLUMN = "account_id";
    public static final String NAME_COLUMN = "name";
    public static final String MAIL_COLUMN = "mail";
    public static final String IMAGE_COLUMN = "image";
    public static final String COVER_COLUMN = "cover";
    // Variable to hold the database instance
    private SQLiteDatabase db;

    /**
     * Each instance adds one to the shared open counter in DatabaseManager, and close() takes it
     * off again.
     */
    public AccountDAO(Context context) {
        mContext = context;
        db = DatabaseManager.getInstance().openDatabase();
        gson = new Gson();
        db.execSQL(CREATE_TABLE);
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the same object it was given, so an id assigned by the database is not copied back
     * into obj.
     */
    public Account insert(Account obj) {
        // Clearing first means the table holds only this account once the insert finishes.
        clearTable();
        ContentValues values = new ContentValues();
        // An id of -1 leaves the column out so AUTOINCREMENT assigns one, while any other id is
        // written as given.
        if (obj.getId() != -1)
            values.put(KEY_ID, obj.getId());
        values.put(ACCOUNT_TYPE_COLUMN, obj.getAccount_type());

        values.put(ACCOUNT_ID_COLUMN, obj.getAccount_id());

        values.put(NAME_COLUMN, obj.getName());

        values.put(MAIL_COLUMN, obj.getMail());

        values.put(IMAGE_COLUMN, obj.getImage());

        values.put(COVER_COLUMN, obj.getCover());


    /* Actual insert happens here.
    * Insert returns new row number if its successfully added to DB.
    */
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return obj;
    }

    /**
     * Returns true when at least one row with this id was removed.
     */
    public boolean delete(int id) {
        String where = KEY_ID + "= '" + id + "'";
        int count = db.delete(TABLE_NAME, where, null);
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * Reads every row in the order the query returns it, and returns an empty list for an empty
     * table.
     */
    public List<Account> getAll() {
        List<Account> accounts = new ArrayList<Account>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Account account = getRecord(cursor);
            accounts.add(account);
        }
        cursor.close();
        return accounts;
    }

    /**
     * The cursor must already sit on a row that has all seven columns, as the unprojected query in
     * getAll() gives.
     */
    public Account getRecord(Cursor cursor) {
        Account record = new Account();
        record.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        record.setAccount_type(cursor.getInt(cursor.getColumnIndex(ACCOUNT_TYPE_COLUMN)));
        record.setAccount_id(cursor.getString(cursor.getColumnIndex(ACCOUNT_ID_COLUMN)));
        record.setName(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
        record.setMail(cursor.getString(cursor.getColumnIndex(MAIL_COLUMN)));
        record.setImage(cursor.getBlob(cursor.getColumnIndex(IMAGE_COLUMN)));
        record.setCover(cursor.getBlob(cursor.getColumnIndex(COVER_COLUMN)));
        return record;
    }

    /**
     * Deletes all rows but keeps the table itself.
     */
    public void clearTable() {
        String sql = String.format("delete from %s", TABLE_NAME);
        db.execSQL(sql);
    }
}
