/*
 * Keeps program rows in one SQLite table keyed by program_id and converts them to and from Program
 * objects. Constructing the DAO opens the database through DatabaseManager, creates the table if
 * needed, rewrites template rows 1–3, and adds empty slots 4–8 only where they are missing.
 * close() hands the database back, so each instance is closed once. Reads map cursor rows through
 * getRecord. Writes go through insert, which replaces a whole row by id, or through formatted SQL.
 * The copy methods fill a slot with template or existing settings and name it "Quick Set" followed
 * by the id minus 3.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.Program;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramDAO {

    public static final String TABLE_NAME = "Program";
    public static final String KEY_ID = "program_id";
    public static final String PROGRAM_NAME_COLUMN = "program_name";
    public static final String EMPTY_COLUMN = "empty";
    public static final String IMAGE_COLUMN = "image";
    public static final String ACCLIMATION_COLUMN = "acclimation";
    public static final String LUNARCYCLE_COLUMN = "lunarcycle";
    public static final String PERIOD_DAYS_COLUMN = "period_days";
    public static final String START_PERENT_COLUMN = "start_percent";
    public static final String DUSK_TIME_COLUMN = "dusk_time";
    public static final String DAWN_TIME_COLUMN = "dawn_time";
    public static final String LUNAR_COLOR_COLUMN = "lunar_color";
    public static final String LUNARCYCLE_PHASE_COLUMN = "lunar_phase";
    public static final String TIME_COLUMN = "time";

    /**
     * Insert-or-replace statements for the fixed template rows 1, 2 and 3. They differ only in id,
     * name and the acclimation and lunarcycle flags. Because they replace, any changes to those
     * rows are reset each time a ProgramDAO is constructed.
     */
    private String standard_template = "INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
            " values( 1,'Standard',0,0,0,14,20,1260,540,0,0,'now' )";
    private String acclimation_template = "INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
            " values( 2,'Acclimation',0,1,0,14,20,1260,540,0,0,'now' )";
    private String lunarcycle_template = "INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
            " values( 3,'Lunar Cycle',0,0,1,14,20,1260,540,0,0,'now' )";

    private String sql = "INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
            " values( %s,'%s',0,%d,%d,%d,%d,%d,%d,%d,%d,'now' )";

    /**
     * program_id is the primary key, so insert and the copy methods overwrite an existing row with
     * the same id instead of adding a second one. empty defaults to 1, so a row written without it
     * counts as an empty slot and is hidden by getAllNonEmpty and getAll(int).
     */
    public static final String CREATE_TABLE  = "CREATE TABLE if not exists '"+TABLE_NAME+"' ( '"+KEY_ID+"' INTEGER NOT NULL, '"+PROGRAM_NAME_COLUMN+"' TEXT NOT NULL, \n"
            +"'"+EMPTY_COLUMN+"' INTEGER NOT NULL DEFAULT 1, \n"
            +"'"+IMAGE_COLUMN+"' BLOB, \n"
            +"'"+ACCLIMATION_COLUMN+"' INTEGER NOT NULL DEFAULT 0, "+"'"+LUNARCYCLE_COLUMN+"' INTEGER NOT NULL DEFAULT 0,"
            + " '"+PERIOD_DAYS_COLUMN+"' INTEGER NOT NULL DEFAULT 14,"+
            " '"+START_PERENT_COLUMN+"' INTEGER NOT NULL DEFAULT 20, '"+DUSK_TIME_COLUMN+"' INTEGER NOT NULL DEFAULT 1260,"+
            " '"+DAWN_TIME_COLUMN+"' INTEGER NOT NULL DEFAULT 540,"

            + " '"+LUNAR_COLOR_COLUMN+"' INTEGER NOT NULL DEFAULT 0, \n"

            + "'"+LUNARCYCLE_PHASE_COLUMN+"' INTEGER NOT NULL DEFAULT 0, \n"
            + "'"+TIME_COLUMN+"' INTEGER NOT NULL, "
            + "PRIMARY KEY("+KEY_ID+") \n"+");\n";


    Context mContext;
    private SQLiteDatabase db;

    public Gson gson;


    public ProgramDAO(Context context){

        mContext =  context;
        gson = new Gson();

        // Order matters here: the table must exist before the template rows and empty slots are
        // written into it.
        db = DatabaseManager.getInstance().openDatabase();
        db.execSQL(CREATE_TABLE);
        db.execSQL(standard_template);
        db.execSQL(acclimation_template);
        db.execSQL(lunarcycle_template);
        initEmptyProgram(db);


    }

    /**
     * Pairs with the openDatabase call made in the constructor, so call it once per instance when
     * done. The db field itself is not cleared.
     */
    public void close(){

        DatabaseManager.getInstance().closeDatabase();
        gson=null;
    }



    /**
     * Writes every column from the Program, image included, and replaces in full any existing row
     * with the same program_id. The passed object is returned unchanged rather than read back from
     * the table.
     */
    public  Program insert(Program program){

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_ID,program.getProgram_id());
        initialValues.put(PROGRAM_NAME_COLUMN,program.getProgram_name());
        initialValues.put(EMPTY_COLUMN,program.getEmpty());
        initialValues.put(IMAGE_COLUMN,program.getImage());
        initialValues.put(ACCLIMATION_COLUMN,program.getAcclimation());
        initialValues.put(LUNARCYCLE_COLUMN,program.getLnunarcycle());
        initialValues.put(PERIOD_DAYS_COLUMN,program.getPeriod_day());
        initialValues.put(START_PERENT_COLUMN,program.getStart_percent());
        initialValues.put(DUSK_TIME_COLUMN,program.getDusk_time());
        initialValues.put(DAWN_TIME_COLUMN,program.getDawn_time());
        initialValues.put(LUNAR_COLOR_COLUMN,program.getLunar_color());
        initialValues.put(LUNARCYCLE_PHASE_COLUMN,program.getLunar_phase());
        initialValues.put(TIME_COLUMN,program.getTime());

        db.insertWithOnConflict(TABLE_NAME,null,initialValues,SQLiteDatabase.CONFLICT_REPLACE);
        return program;
    }

    /**
     * Delete the program with the given id
     *
     * @param id id of program to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(int id) {

        String whereClause =KEY_ID+"= '"+id+"'";
        return db.delete(TABLE_NAME,whereClause,null) >0;
    }



    /**
     * Return all programs in the database, ordered by id
     *
     * @return list of all programs
     */
    public List<Program> getAll() {

        // Includes both empty slots and template rows. Rows come back in ascending id, so
        // templates 1–3 come first.
        String query = String.format("select * from %s  order by %s", TABLE_NAME,KEY_ID);

        List<Program> programs = new ArrayList<>();
        Cursor cursor = db.rawQuery(query,null);

        while (cursor.moveToNext()){
            programs.add(getRecord(cursor));

        }
        cursor.close();
        return programs;
    }

    public List<Program> getAllNonEmpty(){
        // Same as getAll() but keeps only rows whose empty flag is 0, which drops the unused slots
        // seeded by initEmptyProgram.
        String query = String.format("select * from %s where empty=0 order by %s", TABLE_NAME,KEY_ID);

        List<Program> programs = new ArrayList<>();
        Cursor cursor = db.rawQuery(query,null);

        while (cursor.moveToNext()){
            programs.add(getRecord(cursor));

        }
        cursor.close();
        return programs;

    }
    public Program getAll(int id) {
        List<Program> programs = new ArrayList<>();

        // Because empty=0 is required, an id that exists but is still an empty slot returns null,
        // just like an unknown id. Locale.US keeps %d as plain ASCII digits.
        String query = String.format(Locale.US,"select * from %s where empty=0 and program_id=%d", TABLE_NAME,id);

        Cursor cursor = db.rawQuery(query,null);

        while (cursor.moveToNext()){
            programs.add(getRecord(cursor));

        }
        cursor.close();
        if (programs.size()>0)
            return programs.get(0);
        else
            return null;
    }

    /**
     * Reads the row at the cursor's current position by column name, so it works with any select *
     * cursor on this table. The caller moves and closes the cursor.
     */
    public  Program getRecord(Cursor cursor){

        Program program = new Program();
        program.setProgram_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        program.setProgram_name(cursor.getString(cursor.getColumnIndex(PROGRAM_NAME_COLUMN)));
        program.setEmpty(cursor.getInt(cursor.getColumnIndex(EMPTY_COLUMN)));
        program.setAcclimation(cursor.getInt(cursor.getColumnIndex(ACCLIMATION_COLUMN)));
        program.setLnunarcycle(cursor.getInt(cursor.getColumnIndex(LUNARCYCLE_COLUMN)));

        program.setPeriod_day(cursor.getInt(cursor.getColumnIndex(PERIOD_DAYS_COLUMN)));
        program.setStart_percent(cursor.getInt(cursor.getColumnIndex(START_PERENT_COLUMN)));
        program.setDusk_time(cursor.getInt(cursor.getColumnIndex(DUSK_TIME_COLUMN)));
        program.setDawn_time(cursor.getInt(cursor.getColumnIndex(DAWN_TIME_COLUMN)));
        program.setLunar_color(cursor.getInt(cursor.getColumnIndex(LUNAR_COLOR_COLUMN)));
        program.setTime(cursor.getInt(cursor.getColumnIndex(TIME_COLUMN)));

        program.setLunar_phase(cursor.getInt(cursor.getColumnIndex(LUNARCYCLE_PHASE_COLUMN)));

        program.setImage(cursor.getBlob(cursor.getColumnIndex(IMAGE_COLUMN)));

        return program;
    }


    /**
     * Removes every row, templates included. Rows 1–3 and slots 4–8 come back only when a new
     * ProgramDAO is constructed.
     */
    public void clearTable() {
        String query = String.format("delete from %s", TABLE_NAME);
        db.execSQL(query);
    }

    /**
     * Seeds ids 4 through 8 (five rows) as unnamed empty slots with default settings. The
     * not-exists guard inserts a slot only when its id is missing, so a slot the user has already
     * filled survives each construction.
     */
    private void  initEmptyProgram(SQLiteDatabase db ){

        for (int i=4;i<9;i++){
            String sql = "INSERT  INTO  %s ( program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+

                    "select  %d,'',1,0,0,14,20,1260,540,0,0,'now' where not exists (select  1 from "+TABLE_NAME+" where  "+KEY_ID+" =%d )";

            String query = String.format(Locale.US,sql,TABLE_NAME,i,i);
            db.execSQL(query);
        }

    }

    /**
     * Overwrites slot program_id with the Standard template's settings and marks it non-empty. The
     * name is offset by 3, so id 4 becomes 'Quick Set 1' and id 8 becomes 'Quick Set 5'.
     */
    public void copyFromStandardTemplate(long program_id){


        String query = String.format(Locale.US,"INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
                " values( %d,'Quick Set %d',0,0,0,14,20,1260,540,0,0,'now' )",program_id,program_id-3);
        db.execSQL(query);

    }

    /**
     * Same as copyFromStandardTemplate, but with acclimation set to 1.
     */
    public void copyFromAcclimationTemplat(long program_id){


        String query = String.format(Locale.US,"INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
                " values( %d,'Quick Set %d',0,1,0,14,20,1260,540,0,0,'now' )",program_id,program_id-3);
        db.execSQL(query);

    }
    /**
     * Same again, with lunarcycle set to 1 instead of acclimation.
     */
    public void copyFromLunarCycle(long program_id){

        String query = String.format(Locale.US,"INSERT OR REPLACE INTO  "+TABLE_NAME+" (program_id,program_name,empty,acclimation,lunarcycle,period_days,start_percent,dusk_time,dawn_time,lunar_color,lunar_phase,time) "+
                " values( %d,'Quick Set %d',0,0,1,14,20,1260,540,0,0,'now' )",program_id,program_id-3);
        db.execSQL(query);

    }


    /**
     * Loads the source through getAll(int), so the source must exist and be non-empty. The copy
     * keeps all of its settings and image, and insert replaces whatever row held program_id.
     */
    public void copyFromCustom(long from_program_id,long program_id){
        Program program = getAll((int)from_program_id);
        program.setProgram_id((int)program_id);
        program.setProgram_name("Quick Set "+(program.getProgram_id()-3));
        insert(program);

    }



    /**
     * Copies row 1, the Standard template, into program_id under a 'Quick Set' name; for example,
     * id 6 becomes 'Quick Set 3'. Unlike copyFromStandardTemplate, it goes through insert, so row
     * 1's current values and image are what get copied.
     */
    public void CreatNewBlankProgram( long program_id){
        Program program = getAll(1);
        program.setProgram_id((int)program_id);
        program.setProgram_name("Quick Set "+(program.getProgram_id()-3));
        insert(program);


    }




}
