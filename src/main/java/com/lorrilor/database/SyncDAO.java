/*
 * Records sync times as rows of an autoincrement id and a required sync_time value, in a table on
 * the database shared through DatabaseManager. The constructor opens the database and creates the
 * table if needed; close releases it. Rows are written with replace-on-conflict and read back
 * through getRecord.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.Sync;

import java.util.ArrayList;
import java.util.List;

public class SyncDAO {


        private SQLiteDatabase db ;
        Context mContext;
        public Gson gson;
        public static final String TABLE_NAME = "Sync";
        public static final String KEY_ID = "id";

        public static final String SYNCTIME_COLUMN = "synctime";

        // Column name actually used by the table schema.
        private static final String SYNC_TIME_TABLE_COLUMN = "sync_time";

        /**
         * Besides the key, sync_time is the table's only column and may not be null.
         */
        public  static final String CREATE_TABLE="CREATE TABLE If NOT EXISTS '"+TABLE_NAME+"' ( \n'"+KEY_ID+"' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n'"+SYNC_TIME_TABLE_COLUMN+"' INTEGER NOT NULL \n);";

        public  SyncDAO(Context context){
            this.db = DatabaseManager.getInstance().openDatabase();
            this.mContext = context;
            this.gson = new Gson();
            //create table if not exists.
            db.execSQL(CREATE_TABLE);
        }

        public void close(){
            DatabaseManager.getInstance().closeDatabase();
        }


        /**
         * An id of -1 lets SQLite assign a new id, any other id replaces the row with that id; the
         * object is returned without its id being updated.
         */
        public Sync insert(Sync v){
            ContentValues contentValues = new ContentValues();
            if(v.getId() !=-1) {
                contentValues.put(KEY_ID, v.getId());
            }
            contentValues.put(SYNC_TIME_TABLE_COLUMN, v.getSync_time());
            db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            return v;
        }

        public boolean delete(int id){
            // The quoted id is converted through the id column's INTEGER affinity; true means a
            // row was deleted.
            String where=KEY_ID+"= '"+id+"'";
            return db.delete(TABLE_NAME,where,null)>0;
        }

        public List<Sync> getAll(){
            List<Sync> items = new ArrayList<Sync>();
            // No ORDER BY, so rows come back in SQLite's scan order.
            Cursor res =  db.query(TABLE_NAME,null,null,null,null,null,null,null);
            while(res.moveToNext()){
                items.add(getRecord(res));
            }
            res.close();
            return items;
        }

        public Sync getRecord(Cursor res){
            Sync ret = new Sync();
            ret.setId(res.getLong(res.getColumnIndex(KEY_ID)));
            // Reads sync_time by name, so the cursor must come from this table.
            ret.setSync_time(res.getLong(res.getColumnIndex(SYNC_TIME_TABLE_COLUMN)));
            return ret;
        }

        public void clearTable(){
            // Empties the table but keeps the AUTOINCREMENT counter, so ids keep growing.
            String sql = String.format("delete from %s",TABLE_NAME);
            db.execSQL(sql);
        }
}
