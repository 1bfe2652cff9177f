/*
 * Stores timed schedule points in a SQLite table, one row per point, each tied to a program id and
 * holding a minute of day, angle, intensity, red and green value. The constructor gets the shared
 * database from DatabaseManager, creates the table if needed and seeds default points for programs
 * 1 to 3, so each new instance leaves those defaults in place. Writes use either ContentValues
 * with replace-on-conflict or formatted SQL, and every read maps cursor rows through getRecord.
 * Each instance opens the database in its constructor and releases it through close.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.ProgramPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramPointDAO {

        private SQLiteDatabase db ;
        Context mContext;
        public Gson gson;
        public static final String TABLE_NAME = "ProgramPoint";
        public static final String KEY_ID = "id";
        public static final String PROGRAM_ID_COLUMN = "program_id";
        public static final String MINUTE_OF_DAY_COLUMN = "minute_of_day";
        public static final String ANGLE_COLUMN = "angle";
        public static final String INTENSITY_COLUMN = "intensity";
        public static final String RED_COLUMN = "red";
        public static final String GREEN_COLUMN = "green";

        /**
         * Only program_id and minute_of_day lack defaults (angle 0, intensity 127, red and green
         * 0), and nothing makes the (program_id, minute_of_day) pair unique, which is why the
         * seeding and insertNewProgramPoint add their own NOT EXISTS guard.
         */
        public  static final String CREATE_TABLE="CREATE TABLE if not exists '"+TABLE_NAME+"' ( \n'"+KEY_ID+"' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, '"+PROGRAM_ID_COLUMN+"' INTEGER NOT NULL, \n'"+MINUTE_OF_DAY_COLUMN+"' INTEGER NOT NULL, \n'"+ANGLE_COLUMN+"' INTEGER NOT NULL  DEFAULT 0, \n'"+INTENSITY_COLUMN+"' INTEGER NOT NULL DEFAULT 127, \n'"+RED_COLUMN+"' INTEGER NOT NULL DEFAULT 0, \n'"+GREEN_COLUMN+"' INTEGER NOT NULL DEFAULT 0 );";

        public  ProgramPointDAO(Context context){
            this.db = DatabaseManager.getInstance().openDatabase();
            this.mContext = context;
            this.gson = new Gson();
            //create table if not exists.
            db.execSQL(CREATE_TABLE);
            // Runs on every construction, but each seeded insert is skipped when its program and
            // minute already have a row, so repeated construction adds no duplicates.
            initTemplatePoint(db);
        }

        public void close(){
            DatabaseManager.getInstance().closeDatabase();
        }


        /**
         * An id of -1 marks an unsaved point: the id column is left out and SQLite assigns the
         * next autoincrement value, while any other id is written and CONFLICT_REPLACE overwrites
         * the row with that id instead of failing. The same object is returned, and its id is not
         * updated with the generated row id.
         */
        public ProgramPoint insert(ProgramPoint programPoint){
            ContentValues contentValues = new ContentValues();
            if(programPoint.getId() !=-1) {
                contentValues.put(KEY_ID, programPoint.getId());
            }
            contentValues.put(PROGRAM_ID_COLUMN, programPoint.getProgram_id());
            contentValues.put(MINUTE_OF_DAY_COLUMN, programPoint.getMinute_of_day());
            contentValues.put(ANGLE_COLUMN, programPoint.getAngle());
            contentValues.put(INTENSITY_COLUMN, programPoint.getIntensity());
            contentValues.put(RED_COLUMN, programPoint.getRed());
            contentValues.put(GREEN_COLUMN, programPoint.getGreen());

            db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

            return programPoint;
        }

        /**
         * Always adds a new row with an id chosen by SQLite, ignoring the point's own id and not
         * checking for an existing point at the same program and minute; Locale.US keeps the %d
         * values as ASCII digits in the SQL.
         */
        public ProgramPoint insertForce(ProgramPoint programPoint){
            ContentValues contentValues = new ContentValues();
            String sql = String.format(Locale.US," insert into "+TABLE_NAME+" ("+PROGRAM_ID_COLUMN+","+MINUTE_OF_DAY_COLUMN+","+ANGLE_COLUMN+","+INTENSITY_COLUMN+","+RED_COLUMN+","+GREEN_COLUMN+") Values (%d,%d,%d,%d,%d,%d);"
            ,programPoint.getProgram_id(),programPoint.getMinute_of_day()
                        ,programPoint.getAngle(),programPoint.getIntensity()
                        ,programPoint.getRed()
                        ,programPoint.getGreen());
            db.execSQL(sql);


            return programPoint;
        }

        public boolean delete(int ppId){
            // The id is quoted as text; the INTEGER affinity of the id column converts it for the
            // comparison, so '5' matches id 5.
            String where=KEY_ID+"= '"+ppId+"'";
            // True when at least one row was removed, false when no point had that id.
            return db.delete(TABLE_NAME,where,null)>0;
        }

        /**
         * Removes every point of one program and returns false if that program had none.
         */
        public boolean deleteByProgram(int programId){
            String where=PROGRAM_ID_COLUMN+"= '"+programId+"'";
            return db.delete(TABLE_NAME,where,null)>0;
        }

        public List<ProgramPoint> getAll(){
            List<ProgramPoint> array_list = new ArrayList<ProgramPoint>();
            // No ORDER BY is given, so rows come back in whatever order SQLite scans them.
            Cursor res =  db.query(TABLE_NAME,null,null,null,null,null,null,null);
            while(res.moveToNext()){
                array_list.add(getRecord(res));
            }
            res.close();
            return array_list;
        }

        public List<ProgramPoint> getAll(int programId){
            List<ProgramPoint> array_list = new ArrayList<ProgramPoint>();
            // Sorted by minute_of_day ascending, so callers get one program's points in time
            // order; an unknown program yields an empty list.
            String sql = String.format(Locale.US, "Select * from %s where program_id=%d order by minute_of_day",TABLE_NAME,programId);
            Cursor res =  db.rawQuery(sql,null);
            while(res.moveToNext()){
                array_list.add(getRecord(res));
            }
            res.close();
            return array_list;
        }

            public ProgramPoint getAll(int programId, int id){

                    List<ProgramPoint> array_list = new ArrayList<ProgramPoint>();
                    String sql = String.format(Locale.US, "Select * from %s where program_id=%d and id=%d limit 1",TABLE_NAME,programId,id);
                    Cursor res = db.rawQuery(sql,null);
                    while(res.moveToNext()){
                        array_list.add(getRecord(res));
                    }
                    res.close();
                return null;
            }

        /**
         * With limit 1 the list holds at most one row; null is returned when no point has this id.
         */
        public ProgramPoint getAllByPointID(long id){
            List<ProgramPoint> array_list = new ArrayList<ProgramPoint>();
            String sql = String.format(Locale.US, "Select * from %s where %s=%d limit 1",TABLE_NAME,KEY_ID,id);
            Cursor res =  db.rawQuery(sql,null);
            while(res.moveToNext()){
                array_list.add(getRecord(res));
            }
            res.close();
            return (array_list.size()>0?array_list.get(0):null);
        }

        /**
         * Reads the cursor's current row by column name, so it works for both query() and "select
         * *" cursors whatever the column order; the caller must have moved onto a row and keeps
         * the job of closing the cursor.
         */
        public ProgramPoint getRecord(Cursor res){
            ProgramPoint ret = new ProgramPoint();
            ret.setId(res.getLong(res.getColumnIndex(ProgramPointDAO.KEY_ID)));
            ret.setProgram_id(res.getInt(res.getColumnIndex(ProgramPointDAO.PROGRAM_ID_COLUMN)));
            ret.setMinute_of_day(res.getInt(res.getColumnIndex(ProgramPointDAO.MINUTE_OF_DAY_COLUMN)));
            ret.setAngle(res.getInt(res.getColumnIndex(ProgramPointDAO.ANGLE_COLUMN)));
            ret.setIntensity(res.getInt(res.getColumnIndex(ProgramPointDAO.INTENSITY_COLUMN)));
            ret.setRed(res.getInt(res.getColumnIndex(ProgramPointDAO.RED_COLUMN)));
            ret.setGreen(res.getInt(res.getColumnIndex(ProgramPointDAO.GREEN_COLUMN)));
            return ret;
        }

        public void clearTable(){
            // Removes all rows but keeps the table and its AUTOINCREMENT counter, so later ids
            // continue past the highest ever used; the seed points return only when a new instance
            // is constructed.
            String sql = String.format("delete from %s",TABLE_NAME);
            db.execSQL(sql);
        }

        // Seeds six default points for programs 1 to 3 unless they already exist.
        private void initTemplatePoint(SQLiteDatabase db){
            // Parallel arrays: the i-th minute gets the i-th intensity, e.g. minute 540 (540 / 60
            // = 9:00) gets 25 and minute 1260 (21:00) gets 0.
            int[] minutes = {540,660,780, 1020,1140,1260};
            int[] intensities = {25,50,203,203,50,0};
            for(int program_id=1;program_id<4;program_id++){
                // i runs from 1 to 6 and indexes the arrays at i-1, giving up to 18 rows over
                // programs 1 to 3, all with angle 265 and red and green 0.
                for(int i=1;i<7;i++){
                    // INSERT ... SELECT ... WHERE NOT EXISTS inserts nothing when the program
                    // already has any point at that minute, even with other values, so edited
                    // points at those minutes are kept.
                    db.execSQL(String.format(Locale.US,"INSERT  INTO  "+TABLE_NAME+"   ( program_id,minute_of_day , angle,intensity,red,green) select  %d,%d,265,%d,0,0 where not exists (select  1 from "+TABLE_NAME+" where  program_id =%d and  minute_of_day=%d)",program_id,minutes[i-1],intensities[i-1],program_id, minutes[i-1]));
                }
            }
        }

        public void insertNewProgramPoint(ProgramPoint newPoint){
            // Uses the same guard as the seeding: a point whose program and minute already exist
            // is dropped instead of replacing the old row, and unlike insert the point's id is
            // never written.
            String sql = String.format(Locale.US,"INSERT  INTO  "+TABLE_NAME+"   ( "+PROGRAM_ID_COLUMN+","+MINUTE_OF_DAY_COLUMN+" , "+ANGLE_COLUMN+","+INTENSITY_COLUMN+",red,green) select  %d,%d,%d,%d,%d,%d where not exists (select  1 from "+TABLE_NAME+" where  program_id =%d and  minute_of_day=%d)"
                    ,newPoint.getProgram_id(),newPoint.getMinute_of_day(),newPoint.getAngle(),newPoint.getIntensity(),newPoint.getRed(),newPoint.getGreen(),newPoint.getProgram_id(),newPoint.getMinute_of_day() );
            db.execSQL(sql);
        }
}
