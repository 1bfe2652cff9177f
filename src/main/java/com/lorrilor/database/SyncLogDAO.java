/*
 * Keeps a log of sync entries, each with a numeric curr_time, text fields for lamp_id, read_rtc,
 * ip and desc, and a numeric mode, in a table on the database shared through DatabaseManager.
 * Unlike the other DAOs here, insert always lets SQLite assign the id and writes it back to the
 * entry, clearTable also resets the id counter, and clearOutofdate prunes entries older than a
 * given time. The constructor creates the table if needed, so a table removed by dropTable is
 * recreated by the next instance.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.SyncLog;

import java.util.ArrayList;
import java.util.List;

public class SyncLogDAO {
    private SQLiteDatabase db ;
    Context mContext;
    public Gson gson;
    public static final String TABLE_NAME = "SyncLog";
    public static final String KEY_ID = "id";

    public static final String curr_time = "curr_time";
    public static final String lamp_id = "lamp_id";
    public static final String read_rtc = "read_rtc";
    public static final String mode = "mode";
    public static final String ip = "ip";
    public static final String desc = "desc";


    /**
     * Every column is NOT NULL, so an entry with any null text field cannot be stored.
     */
    public  static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS '"+TABLE_NAME+"' ("
            +"'"+KEY_ID+"' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            +"'"+curr_time+"' INTEGER NOT NULL, "
            +"'"+lamp_id+"' TEXT NOT NULL, "
            +"'"+read_rtc+"' TEXT NOT NULL, "
            +"'"+mode+"' INTEGER NOT NULL,  "
            +"'"+ip+"' TEXT NOT NULL, "
            +"'"+desc+"' TEXT NOT NULL"
            +");";

    public  SyncLogDAO(Context context){
        this.db = DatabaseManager.getInstance().openDatabase();
        this.mContext = context;
        this.gson = new Gson();
        //create table if not exists.
        db.execSQL(CREATE_TABLE);
    }



    public void clearTable(){
        String sql = String.format("delete from %s",TABLE_NAME);
        db.execSQL(sql);
        // Deleting this table's sqlite_sequence entry resets AUTOINCREMENT, so the next insert
        // after a clear gets id 1 again.
        sql = String.format("delete from sqlite_sequence where name='%s'",TABLE_NAME);
        db.execSQL(sql);
    }

    public void dropTable(){
        // Other methods on this instance fail once the table is gone, until a new instance
        // recreates it.
        String sql = "drop table "+TABLE_NAME;
        db.execSQL(sql);
    }

    public List<SyncLog> getAll(){
        List<SyncLog> items = new ArrayList<SyncLog>();
        // Ordered by id ascending, which is insertion order since insert always lets SQLite assign
        // ids.
        String sql = String.format("select * from %s order by %s ASC",TABLE_NAME,KEY_ID);
        Cursor res = db.rawQuery(sql,null);

        while(res.moveToNext()){
            items.add(getRecord(res));
        }
        res.close();
        return items;
    }

    /**
     * 清除 curr_time 早于 outofdate 的记录。
     * @param outofdate 时间下限
     * @return 删除的行数
     */
    public int  clearOutofdate(long outofdate){
        // Define 'where' part of query.
        String WHERE =  curr_time + " < ?";
        // The comparison is strictly less-than: with outofdate 1000, a row at 999 is deleted and
        // one at 1000 is kept.
        String[] args = {String.valueOf(outofdate)};
        return db.delete(TABLE_NAME, WHERE, args);
    }

    public SyncLog getRecord(Cursor res){
        SyncLog ret = new SyncLog();
        // The id is read as an int here, while insert stores the long row id.
        ret.setId(res.getInt(res.getColumnIndex(KEY_ID)));
        ret.setCurr_time(res.getLong(res.getColumnIndex(curr_time)));
        ret.setLamp_id(res.getString(res.getColumnIndex(lamp_id)));
        ret.setRead_rtc(res.getString(res.getColumnIndex(read_rtc)));
        ret.setMode(res.getInt(res.getColumnIndex(mode)));
        ret.setIp(res.getString(res.getColumnIndex(ip)));
        ret.setDesc(res.getString(res.getColumnIndex(desc)));
        return ret;
    }


    public SyncLog insert(SyncLog v){
        ContentValues contentValues = new ContentValues();

        contentValues.put(curr_time, v.getCurr_time());
        contentValues.put(lamp_id, v.getLamp_id());
        contentValues.put(read_rtc, v.getRead_rtc());
        contentValues.put(mode, v.getMode());
        contentValues.put(ip, v.getIp());
        contentValues.put(desc, v.getDesc());

        // No id is put, so SQLite always assigns it; insert returns -1 instead of throwing when
        // the row cannot be stored, for example on a null field.
        long rowId = db.insert(TABLE_NAME, null, contentValues);

        // The generated row id, or -1 on failure, is written back so the caller can tell the
        // stored entry's id.
        v.setId(rowId);

        return v;
    }


    /**
     * Releases the database handle obtained in the constructor through DatabaseManager.
     */
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }
}
