/*
 * Keeps saved colour settings (angle, intensity, red, green and a time value) in their own table
 * on the database shared through DatabaseManager. The constructor opens that database and creates
 * the table if needed, without seeding any rows. insert stores or replaces a setting by id, getAll
 * returns every setting in id order through getRecord, and getCount reports how many are stored.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.SaveColor;

import java.util.ArrayList;
import java.util.List;

public class SaveColorDAO {
    private SQLiteDatabase db ;
        Context mContext;
        public Gson gson;
        public static final String TABLE_NAME = "SaveColor";
        public static final String KEY_ID = "id";
        public static final String ANGLE_COLUMN = "angle";
        public static final String RED_COLUMN = "red";
        public static final String GREEN_COLUMN = "green";
        public static final String TIME_COLUMN = "time";
        public static final String INTENSITY_COLUMN = "intensity";

        /**
         * Angle, intensity and time are required; red and green fall back to 0 when left out but
         * are not declared NOT NULL.
         */
        public  static final String CREATE_TABLE="CREATE TABLE if not exists '"+TABLE_NAME+"' (\n " +
                "'"+KEY_ID+"' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n'"+ANGLE_COLUMN+"' INTEGER NOT NULL,\n " +
                "'"+INTENSITY_COLUMN +"' INTEGER NOT NULL,\n " +
                "'"+RED_COLUMN+"' INTEGER DEFAULT 0, \n'"+GREEN_COLUMN+"' INTEGER DEFAULT 0, \n'"+TIME_COLUMN+"' INTEGER NOT NULL \n)" +
                ";";

        public SaveColorDAO(Context context){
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
         * Same id convention as the other DAOs here: -1 lets SQLite assign the id, any other id
         * replaces the row that has it; the returned object is the one passed in.
         */
        public SaveColor insert(SaveColor point) {
            ContentValues contentValues = new ContentValues();
            if (point.getId() != -1) {
                contentValues.put(KEY_ID, point.getId());
            }
            contentValues.put(ANGLE_COLUMN, point.getAngle());
            contentValues.put(INTENSITY_COLUMN, point.getIntensity());
            contentValues.put(RED_COLUMN, point.getRed());
            contentValues.put(GREEN_COLUMN, point.getGreen());
            contentValues.put(TIME_COLUMN, point.getTime());

            db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            return point;
        }

        public boolean delete(long id){
            // The id is written as a bare numeric literal; the method returns true when a row was
            // removed.
            String where=KEY_ID+"= "+id;
            return db.delete(TABLE_NAME,where,null)>0;
        }

        public List<SaveColor> getAll(){
            List<SaveColor> items = new ArrayList<SaveColor>();
            // Ordered by id ascending, which for autoincremented ids is insertion order.
            Cursor res =  db.query(TABLE_NAME,null,null,null,null,null,KEY_ID,null);
            while(res.moveToNext()){
                items.add(getRecord(res));
            }
            res.close();
            return items;
        }

        public SaveColor getRecord(Cursor res){
            SaveColor ret = new SaveColor();
            ret.setAngle(res.getInt(res.getColumnIndex(ANGLE_COLUMN)));
            ret.setGreen(res.getInt(res.getColumnIndex(GREEN_COLUMN)));
            ret.setId(res.getLong(res.getColumnIndex(KEY_ID)));
            ret.setIntensity(res.getInt(res.getColumnIndex(INTENSITY_COLUMN)));
            ret.setRed(res.getInt(res.getColumnIndex(RED_COLUMN)));
            // The time column is read as a long, unlike the int columns above it.
            ret.setTime(res.getLong(res.getColumnIndex(TIME_COLUMN)));
            return ret;
        }

        public void clearTable(){
            // Removes all rows but keeps the AUTOINCREMENT counter, so new ids do not restart at
            // 1.
            String sql = String.format("delete from %s",TABLE_NAME);
            db.execSQL(sql);
        }

        public int getCount(){
            int ret = -1;
            String sql = "select count(*) from  "+TABLE_NAME;
            // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds
            // the count, 0 for an empty table; the initial -1 is always overwritten.
            Cursor res = db.rawQuery(sql,null);
            res.moveToFirst();
            ret = (res.getInt(0));
            res.close();
            return ret;
        }
}
