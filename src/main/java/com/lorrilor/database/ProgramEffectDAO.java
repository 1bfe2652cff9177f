/*
 * Stores timed effects in one SQLite table with an autoincrement id; each effect is tied to a
 * program id and a minute of the day. The constructor opens the database through DatabaseManager
 * and creates the table if needed. close() releases it, so each instance is closed once. Rows are
 * read into ProgramEffect objects by getRecord, either all together, per program ordered by
 * minute, or singly by id. They are written through insert or insertNewProgramEffect, and removed
 * by id or by program.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.ProgramEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramEffectDAO {

    public static final String TABLE_NAME = "ProgramEffect";

    public static final String KEY_ID = "id";
    public static final String PROGRAM_ID_COLUMN = "program_id";
    public static final String MINUTE_OF_DAY_COLUMN = "minute_of_day";
    public static final String EFFECT_TYPE_COLUMN = "effect_type";
    public static final String EFFECT_TIME_COLUMN = "effect_time";

    /**
     * No constraint ties program_id to the Program table, so removing a program leaves its effects
     * in place. deleteByProgram removes them.
     */
    public static  final  String CREATE_TABLE = "CREATE TABLE if not exists '"+TABLE_NAME+"' ( \n"
            + "'"+KEY_ID+"' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n"

            + ""+"'"+PROGRAM_ID_COLUMN+"' INTEGER NOT NULL, \n"

            +  ""+"'"+MINUTE_OF_DAY_COLUMN+"' INTEGER NOT NULL, \n"+ ""+"'"+EFFECT_TYPE_COLUMN+"' INTEGER NOT NULL, \n"+
            ""+"'"+EFFECT_TIME_COLUMN+"' INTEGER NOT NULL \n"

            + ");";

    Context mContext;
    private SQLiteDatabase db;

    public Gson gson;


    public ProgramEffectDAO(Context context){

        mContext =  context;
        gson = new Gson();

        db = DatabaseManager.getInstance().openDatabase();
        db.execSQL(CREATE_TABLE);




    }

    public void close(){

        DatabaseManager.getInstance().closeDatabase();
    }





    /**
     * With id -1 the key is left out and AUTOINCREMENT assigns one; any other id replaces the row
     * with that id in full. The returned object is the argument itself, so a new effect still
     * carries id -1 afterwards.
     */
    public  ProgramEffect insert(ProgramEffect programEffect){

        ContentValues initialValues = new ContentValues();
        // if id ==-1, then it is a new record
        if(programEffect.getId()!=-1) {
            initialValues.put(KEY_ID, programEffect.getId());
        }

        initialValues.put(PROGRAM_ID_COLUMN,programEffect.getProgram_id());
        initialValues.put(MINUTE_OF_DAY_COLUMN,programEffect.getMinute_of_day());
        initialValues.put(EFFECT_TYPE_COLUMN,programEffect.getEffect_type());
        initialValues.put(EFFECT_TIME_COLUMN,programEffect.getEffect_time());

        db.insertWithOnConflict(TABLE_NAME,null,initialValues,SQLiteDatabase.CONFLICT_REPLACE);
        return programEffect;
    }


    /**
     * Delete the effect with the given id
     *
     * @param id id of effect to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(int id) {

        String whereClause =KEY_ID+"= "+id;
        return db.delete(TABLE_NAME,whereClause,null) >0;
    }


    public List<ProgramEffect> getAll() {
        List<ProgramEffect> effects = new ArrayList<>();
        // Returns every column of every program's effects with no order clause, so row order is
        // whatever SQLite yields.
        final Cursor mtodoCursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        while (mtodoCursor.moveToNext()) {
            effects.add(getRecord(mtodoCursor));
        }
        mtodoCursor.close();
        return effects;
    }


    public List<ProgramEffect> getAll(int program_id) {
        List<ProgramEffect> effects = new ArrayList<>();

        String sql = "Select * from %s where "+PROGRAM_ID_COLUMN+"=%d order by %s";
        // Returns the effects of one program sorted by minute_of_day. An unknown program id gives
        // an empty list.
        String query = String.format(Locale.US,sql,TABLE_NAME,program_id,MINUTE_OF_DAY_COLUMN);
        final Cursor mtodoCursor = db.rawQuery(query,null);
        while (mtodoCursor.moveToNext()) {
            effects.add(getRecord(mtodoCursor));
        }
        mtodoCursor.close();
        return effects;
    }

    public ProgramEffect getAll(int program_id,int id) {
        List<ProgramEffect> effects = new ArrayList<>();

        String sql = "Select * from %s where "+PROGRAM_ID_COLUMN+"=%d and "+KEY_ID+"=%d limit 1";
        String query = String.format(Locale.US,sql,TABLE_NAME,program_id,id);

        final Cursor mtodoCursor = db.rawQuery(query,null);
        while (mtodoCursor.moveToNext()) {

            effects.add(getRecord(mtodoCursor));
        }

        mtodoCursor.close();

        return null;
    }

    public ProgramEffect getAllByID(int id) {
        List<ProgramEffect> effects = new ArrayList<>();

        // Looks up by primary key alone, whatever the program, and returns null when no row has
        // this id.
        String sql = "Select * from %s where "+KEY_ID+"=%d limit 1";
        String query = String.format(Locale.US,sql,TABLE_NAME,id);

        final Cursor mtodoCursor = db.rawQuery(query,null);
        while (mtodoCursor.moveToNext()) {

            effects.add(getRecord(mtodoCursor));
        }

        mtodoCursor.close();
        if (effects.size()>0)
            return effects.get(0);
        else
            return null;
    }

    /**
     * Maps the current cursor row, reading the id as a long. The caller moves and closes the
     * cursor.
     */
    public  ProgramEffect getRecord(Cursor cursor){

        ProgramEffect effect = new ProgramEffect();
        effect.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        effect.setProgram_id(cursor.getInt(cursor.getColumnIndex(PROGRAM_ID_COLUMN)));
        effect.setMinute_of_day(cursor.getInt(cursor.getColumnIndex(MINUTE_OF_DAY_COLUMN)));
        effect.setEffect_type(cursor.getInt(cursor.getColumnIndex(EFFECT_TYPE_COLUMN)));
        effect.setEffect_time(cursor.getInt(cursor.getColumnIndex(EFFECT_TIME_COLUMN)));
        return effect;
    }


    /**
     * Removes every effect of every program; the table itself stays.
     */
    public void clearTable() {
        String query = String.format("delete from %s", TABLE_NAME);
        db.execSQL(query);
    }


    /**
     * Adds the effect only when its program has no effect at that minute yet. An existing one is
     * left untouched rather than updated; for example, a second effect for program 4 at minute 600
     * is ignored. The effect's own id is not used, so AUTOINCREMENT always assigns one.
     */
    public void insertNewProgramEffect(ProgramEffect effect){
        String sql = "INSERT  INTO  %s ( program_id,minute_of_day , effect_type,effect_time)  select  %d,%d,%d,%d where not exists "
                +"(select  1 from "+TABLE_NAME+" where  "+PROGRAM_ID_COLUMN+" =%d and  "+MINUTE_OF_DAY_COLUMN+"=%d)";

        String query = String.format(Locale.US,sql,TABLE_NAME,effect.getProgram_id(),effect.getMinute_of_day(),effect.getEffect_type()
                ,effect.getEffect_time(),effect.getProgram_id(),effect.getMinute_of_day());
        db.execSQL(query);
    }



    /**
     * Removes all effects of one program. Returns true when at least one existed and false for a
     * program with none.
     */
    public boolean deleteByProgram(int program_id) {

        String whereClause =PROGRAM_ID_COLUMN+"= '"+program_id+"'";
        return db.delete(TABLE_NAME,whereClause,null) >0;
    }






}
