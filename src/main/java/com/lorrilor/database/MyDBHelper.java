/*
 * Opens the kessil_phone.db database through Android's SQLiteOpenHelper and keeps one writable
 * connection in a static field. getDatabase returns that connection while it is open and builds a
 * new helper only when there is none or it has been closed. The schema is not made here, because
 * onCreate is empty; the DAO classes create their tables with CREATE TABLE IF NOT EXISTS.
 */
package com.lorrilor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase database;
    private String createSQL;
    // 資料庫名稱
    public static final String DATABASE_NAME = "kessil_phone.db";
    // 資料庫版本，資料結構改變的時候要更改這個數字，通常是加一
    public static final int VERSION = 1;

    // 取得資料庫實體，尚未開啟時重新建立
    public static SQLiteDatabase getDatabase(Context context) {
        // A connection closed elsewhere is replaced rather than returned, so callers always get an
        // open database.
        if (database == null || !database.isOpen()) {
            database = new MyDBHelper(context, DATABASE_NAME,
                    null, VERSION).getWritableDatabase();
        }
        return database;
    }

    // 建構資料庫的物件，共有四個參數
    // 1.應用程式內容物件 (Context)
    // 2.資料庫名稱(String)
    // 3.使用預設的查詢方式(null)
    // 4.資料庫版本編號(Integer, >= 1)
    public MyDBHelper(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are not used; the helper always opens
        // DATABASE_NAME at VERSION with a null factory.
        super(context, DATABASE_NAME, null, VERSION);
    }

    // 覆寫 onCreate() 函式
    // 資料庫第一次被建立時執行，若已有資料庫則不執行
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // 覆寫 onUpgrade() 函式
    // 當即版要再更新下一版的時候才需要執行的動作
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is empty, so a version increase leaves existing tables and data as they are.
        onCreate(db);
    }
}
