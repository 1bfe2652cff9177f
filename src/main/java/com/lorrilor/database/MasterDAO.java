/*
 * Keeps one network entry (ssid, security, type, password) in the Master table and maps it to and
 * from Master objects. The constructor opens the shared database through DatabaseManager and
 * creates the table, and close() releases it. insert empties the table before writing, and nothing
 * else adds rows, so getAll returns at most one Master.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.Master;

import java.util.ArrayList;
import java.util.List;

public class MasterDAO  {

    // 表格名稱
    public static final String TABLE_NAME = "Master";

    // 欄位名稱
    public static final String KEY_ID = "ssid";
    // Other fields
    public static final String SECURITY_COLUMN = "security";
    public static final String TYPE_COLUMN = "type";
    public static final String PASSWORD_COLUMN = "password";
    private SQLiteDatabase db;
    Context mContext;
    public Gson gson;

    /**
     * ssid is the text primary key, and password is the only column that may be null.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists \"Master\" (\n" +
            " 'ssid' TEXT NOT NULL, \n" +
            "'security' TEXT NOT NULL,\n" +
            " 'type' INTEGER NOT NULL, \n" +
            "'password' TEXT, \n" +
            "PRIMARY KEY(ssid) \n" +
            ")\n";

    public MasterDAO(Context context) {
        mContext  = context;
        gson = new Gson();
        db = DatabaseManager.getInstance().openDatabase();
        db.execSQL(CREATE_TABLE);
    }
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Because clearTable runs first, the table is empty when the row goes in and CONFLICT_REPLACE
     * finds nothing to replace; the argument is returned as given.
     */
    public Master insert(Master master) {

        // 只保留一筆資料，先清空資料表
        clearTable();
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

         cv.put(KEY_ID, master.getSsid());
         cv.put(SECURITY_COLUMN, master.getSecury());
         cv.put(TYPE_COLUMN, master.getType());
         cv.put(PASSWORD_COLUMN,master.getPassword());

        // 新增資料到資料庫
        db.insertWithOnConflict(TABLE_NAME, null, cv,SQLiteDatabase.CONFLICT_REPLACE );

        // 回傳結果
        return master;
    }

    /**
     * The number is compared as text against ssid, so 42 matches an ssid of '42'; true when a row
     * was removed.
     */
    public boolean delete(int ssid) {
        // 設定條件為編號，格式為「欄位名稱=資料」
        String where = KEY_ID + "= '"+ ssid +"'";

        // 刪除指定編號資料並回傳刪除是否成功
        return db.delete(TABLE_NAME, where , null) > 0;
    }

    public List<Master> getAll() {
        List<Master> result = new ArrayList<>();

         // All-null arguments select every column of every row, in no set order.
         Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }


    public Master getRecord(Cursor cursor) {

        // 準備回傳結果用的物件
        Master result = new Master();

        result.setSsid(cursor.getString(cursor.getColumnIndex(KEY_ID)));
        result.setSecury(cursor.getString(cursor.getColumnIndex(SECURITY_COLUMN)));
        result.setType(cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN)));
        result.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD_COLUMN)));
        // 回傳結果
        return result;
    }

    /**
     * No sqlite_sequence reset is needed because this table has no autoincrement key.
     */
    public void clearTable(){
        String sql = String.format("delete from %s",TABLE_NAME);
        db.execSQL(sql);
    }
}
