/*
 * Keeps the logV2 table of recorded entries (start time, IP, ping result, LampID, ReadRTC, UTS and
 * error text) and converts rows to and from LogV2 objects. The constructor opens the shared
 * database through DatabaseManager and creates the table if needed, and close() releases it.
 * insert appends rows with bound parameters, getAll reads them back in insertion order through
 * getRecord, clearTable empties the table and resets its id counter, and dropTable removes it.
 */
package com.lorrilor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.LogV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogV2DAO {
    public static final String TABLE_NAME = "logV2";

    public static final String KEY_ID = "id";
    public static final String START_TIME = "startTime";
    public static final String IP = "IP";
    public static final String PING = "ping";
    public static final String LAMPID = "LampID";
    public static final String READRTC = "ReadRTC";
    public static final String UTS = "UTS";
    public static final String ERRORMSG = "errorMSG";

    private SQLiteDatabase db;
    Context mContext;

    public Gson gson;

    // 建立資料表的SQL指令
   public static final String CREATE_TABLE = String.format( "CREATE TABLE if not exists \"%s\" ( `%s` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `%s` INTEGER NOT NULL, " +
          "`%s` TEXT NOT NULL, `%s` INTEGER NOT NULL, `%s` TEXT, `%s` TEXT, `%s` NTEGER NOT NULL, `%s` TEXT )",TABLE_NAME,
           KEY_ID,START_TIME, IP,PING, LAMPID,READRTC,UTS,ERRORMSG);

    public LogV2DAO(Context context) {
        mContext  = context;
        gson = new Gson();
        db = DatabaseManager.getInstance().openDatabase();
        db.execSQL(CREATE_TABLE);
    }

    public void clearTable(){
        String sql = String.format("delete from %s",TABLE_NAME);
        db.execSQL(sql);
        // Resetting the sequence entry makes the next inserted id 1 again.
        sql  = String.format("delete from sqlite_sequence where name='%s'",TABLE_NAME);
        db.execSQL(sql);
    }
    /**
     * After the drop, queries and inserts through any DAO fail with a missing-table error until a
     * new LogV2DAO is constructed, since only the constructor runs CREATE_TABLE.
     */
    public void dropTable(){
        String sql = String.format("drop table %s",TABLE_NAME);
        db.execSQL(sql);
    }

    /**
     * Ascending id gives oldest first.
     */
    public List<LogV2> getAll() {
        List<LogV2> result = new ArrayList<>();
        String sql = String.format("select * from %s order by %s ASC", TABLE_NAME,KEY_ID);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }
        cursor.close();
        return result;
    }

    public LogV2 getRecord(Cursor cursor) {

        // 準備回傳結果用的物件
        LogV2 result = new LogV2();
        // 寫入物件
        result.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        result.setStartTime(cursor.getInt(cursor.getColumnIndex(START_TIME)));
        result.setIp(cursor.getString(cursor.getColumnIndex(IP)));
        // insert stores the ping result as 1 or 0, and any nonzero value reads back as success.
        result.setPingSuccess(cursor.getLong(cursor.getColumnIndex(PING))!=0);
        result.setLampID(cursor.getString(cursor.getColumnIndex(LAMPID)));
        result.setReadRTC(cursor.getString(cursor.getColumnIndex(READRTC)));
        result.setUTS(cursor.getLong(cursor.getColumnIndex(UTS)));
        result.setErromMsg(cursor.getString(cursor.getColumnIndex(ERRORMSG)));
        // 回傳結果
        return result;
    }
    /**
     * The generated id is not read back, so the returned object is the argument unchanged; each
     * text field goes through String.valueOf before binding.
     */
    public LogV2 insert(LogV2 logV2) {

        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        int is_ping = logV2.isPingSuccess()? 1 : 0;
        String sql = String.format(Locale.getDefault(),"insert into logV2 (%s,%s,%s,%s,%s,%s,%s) values (?,?,?,?,?,?,?);",START_TIME,IP,PING,LAMPID,READRTC,UTS,ERRORMSG);
        db.execSQL(sql, new Object[]{logV2.getStartTime(),String.valueOf(logV2.getIp()),is_ping,String.valueOf(logV2.getLampID()),String.valueOf(logV2.getReadRTC()),logV2.getUTS(),String.valueOf(logV2.getErromMsg())});
        // 回傳結果
        return logV2;
    }
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }
}
