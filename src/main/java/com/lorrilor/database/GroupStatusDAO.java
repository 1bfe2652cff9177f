/*
 * Reads and writes lamp-group rows in the GroupStatus SQLite table, mapping each row to and from a
 * GroupStatus object. The constructor takes the shared database from DatabaseManager, creates the
 * table if it is absent and seeds a row named "Default Group", so later queries can rely on both;
 * close() hands the connection back to DatabaseManager and belongs last. Rows are written by
 * insert, delete, updatePowerStatus and moveToDefaultGroup, and every query turns its cursor rows
 * into objects through getRecord. "Default Group" is the one special row, which moveToDefaultGroup
 * will not remove.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.GroupStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupStatusDAO {

    public static final String TABLE_NAME = "GroupStatus";

    public static final String KEY_ID = "id";
    public static final String GROUP_NAME_COLUMN = "group_name";
    public static final String MODE_COLUMN = "mode";
    public static final String POWER_COLUMN = "power";
    public static final String INTENSITY_COLUMN = "intensity";
    public static final String ANGLE_COLUMN = "angle";
    public static final String RED_COLUMN = "red";
    public static final String GREEN_COLUMN = "green";
    public static final String CREATE_TIME_COLUMN = "create_time";
    public static final String LOCK_COLUMN = "lock";
    private SQLiteDatabase db;
    Context mContext;

    public Gson gson;
/**
 * Column defaults matter for the seed row, which supplies only group_name and create_time, so it
 * starts with power 1, intensity 127, angle 265, red 0 and lock 0.
 */
public static final String CREATE_TABLE = "CREATE TABLE if not exists 'GroupStatus' ( "+"\n"+ "'id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
        "'group_name' TEXT,"+"'mode' TEXT NOT NULL DEFAULT 0, 'power' INTEGER NOT NULL DEFAULT 1, "+"\n"+ "'intensity' INTEGER NOT NULL DEFAULT 127, 'angle' INTEGER NOT NULL DEFAULT 265, 'red' INTEGER DEFAULT 0, 'green' INTEGER, 'create_time' INTEGER NOT NULL , 'lock' INTEGER DEFAULT 0);";

    public GroupStatusDAO(Context context) {
        mContext  = context;
        gson = new Gson();
        db = DatabaseManager.getInstance().openDatabase();
        // The table must exist before the seed insert that follows; that insert's WHERE NOT EXISTS
        // makes it do nothing once a "Default Group" row is present, so building many DAOs adds no
        // second default row.
        db.execSQL(CREATE_TABLE);
        // 若預設群組不存在則建立
        db.execSQL("insert into GroupStatus (group_name , create_time) select 'Default Group','now'  where not exists (Select 1 from GroupStatus where group_name ='Default Group');");
    }
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Stores every field and writes the resulting row id back into the same object before
     * returning it; when the insert fails Android returns -1, and that becomes the object's id.
     */
    public GroupStatus insert(GroupStatus group_status) {

        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();
        // An id of -1 means "not stored yet": leaving the key out lets AUTOINCREMENT choose it,
        // while a real id together with CONFLICT_REPLACE overwrites the existing row with that id.
        if (group_status.getId() != -1) {
            cv.put(KEY_ID, group_status.getId());
        }
        cv.put(GROUP_NAME_COLUMN, group_status.getGroup_name());
        cv.put(MODE_COLUMN, group_status.getMode());
        cv.put(POWER_COLUMN, group_status.getPower());
        cv.put(INTENSITY_COLUMN, group_status.getIntensity());
        cv.put(ANGLE_COLUMN, group_status.getAngle());
        cv.put(RED_COLUMN, group_status.getRed());
        cv.put(GREEN_COLUMN, group_status.getGreen());
        cv.put(CREATE_TIME_COLUMN,group_status.getCreate_time());
        cv.put(LOCK_COLUMN, group_status.getLock());


        // 新增資料到資料庫
        long group_status_id=  db.insertWithOnConflict(TABLE_NAME, null, cv,SQLiteDatabase.CONFLICT_REPLACE );
        // 設定GroupsStatus的ID
        group_status.setId(group_status_id);

        // 回傳結果
        return group_status;
    }

    /**
     * True only when at least one row with this id was removed.
     */
    public boolean delete(int id) {
        // 設定條件為編號，格式為「欄位名稱=資料」
        String where = KEY_ID + "= '"+ id +"'";

        // 刪除指定編號資料並回傳刪除是否成功
        return db.delete(TABLE_NAME, where , null) > 0;
    }

    /**
     * Newest rows first, since ids grow with each insert.
     */
    public List<GroupStatus> getAll() {
        List<GroupStatus> result = new ArrayList<>();
        String sql = String.format("select * from %s order by %s DESC", TABLE_NAME,KEY_ID);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
                result.add(getRecord(cursor));

        }

        cursor.close();
        return result;
    }


    /**
     * The id is the primary key, so at most one row matches; null when none does.
     */
    public GroupStatus getByGroup(long id) {
        List<GroupStatus> result = new ArrayList<>();
        String sql = String.format(Locale.US,"select * from %s where %s=%d", TABLE_NAME, KEY_ID, id);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {

                result.add(getRecord(cursor));


        }

        cursor.close();
        return result.size()>0 ? result.get(0):null;
    }
    /**
     * Despite its name this only reports whether any row has exactly this name, using SQLite's
     * case-sensitive = comparison.
     */
    public boolean getByGroup(String name) {
        List<GroupStatus> result = new ArrayList<>();
        String sql = String.format("select * from %s where %s=?", TABLE_NAME, GROUP_NAME_COLUMN);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }
        cursor.close();
        return result.size()>0 ?  true : false;
    }
    /**
     * Returns the id of the first row with this name, or -1 when there is none; with duplicate
     * names the order is SQLite's, as there is no ORDER BY.
     */
    public long  getIDByGroup(String name) {
        List<GroupStatus> result = new ArrayList<>();
        String sql = String.format("select * from %s where %s=?", TABLE_NAME, GROUP_NAME_COLUMN);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }
        cursor.close();
        return result.size()>0  ? result.get(0).getId() : -1;
    }


    /**
     * Columns are looked up by name, so the column order of select * does not matter; the caller
     * must have moved the cursor onto a row.
     */
    public GroupStatus getRecord(Cursor cursor) {

        // 準備回傳結果用的物件
        GroupStatus result = new GroupStatus();
        // 寫入物件
        result.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        result.setGroup_name(cursor.getString(cursor.getColumnIndex(GROUP_NAME_COLUMN)));
        result.setMode(cursor.getInt(cursor.getColumnIndex(MODE_COLUMN)));
        result.setPower(cursor.getInt(cursor.getColumnIndex(POWER_COLUMN)));
        result.setIntensity(cursor.getInt(cursor.getColumnIndex(INTENSITY_COLUMN)));
        result.setAngle(cursor.getInt(cursor.getColumnIndex(ANGLE_COLUMN)));
        result.setRed(cursor.getInt(cursor.getColumnIndex(RED_COLUMN)));
        result.setGreen(cursor.getInt(cursor.getColumnIndex(GREEN_COLUMN)));
        result.setCreate_time(cursor.getLong(cursor.getColumnIndex(CREATE_TIME_COLUMN)));
        result.setLock(cursor.getInt(cursor.getColumnIndex(LOCK_COLUMN)));


        // 回傳結果
        return result;
    }

    /**
     * Also deletes the table's sqlite_sequence entry so AUTOINCREMENT restarts at 1; the Default
     * Group row goes too and is only seeded again when a new GroupStatusDAO is constructed.
     */
    public void clearTable(){
        String sql = String.format("delete from %s",TABLE_NAME);
        db.execSQL(sql);
        sql  = String.format("delete from sqlite_sequence where name='%s'",TABLE_NAME);
        db.execSQL(sql);
    }

    /**
     * Deletes the group row with this id unless it is the Default Group's id: if Default Group has
     * id 1, a call with 1 does nothing and a call with 5 removes row 5. Nothing else is moved or
     * reassigned here.
     */
    public void moveToDefaultGroup(long id) {
        if(id == getIDByGroup("Default Group")){
            // id 為預設群組 return
            return;
        }
        String sql = String.format(Locale.US,"delete from %s where %s=%d",TABLE_NAME,KEY_ID,id);
        db.execSQL(sql);
    }
    /**
     * Sets the power column of one group to status; an id with no row changes nothing and reports
     * nothing.
     */
    public void updatePowerStatus(int status,long group_id){
        String sql = String.format(Locale.US,"update  %s set %s=%d where %s=%d",TABLE_NAME,POWER_COLUMN,status,KEY_ID,group_id);
        db.execSQL(sql);
    }
    /**
     * The %% becomes a literal % in the LIKE pattern, so names starting with "Group" match and
     * "Default Group" does not. Sorting is by text, so "Group 10" comes before "Group 2".
     */
    public List<GroupStatus> getAllGroup() {
        List<GroupStatus> result = new ArrayList<>();
        String sql = String.format(Locale.US,"select * from %s where %s like '%s%%' order by %s ", TABLE_NAME,GROUP_NAME_COLUMN, "Group",GROUP_NAME_COLUMN);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {

            result.add(getRecord(cursor));

        }
        cursor.close();
        return result;
    }
}
