/*
 * Stores devices keyed by serial number in the Device table of the shared database. The
 * constructor creates the table on a separate thread, and insert() also writes on a separate
 * thread. Both wait by polling a volatile flag until the worker finishes, so callers see the work
 * done when the method returns. The list and lookup queries return only rows whose del column is
 * 0. Group and power updates, the row count and the distinct group list act on every row.
 */
package com.lorrilor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorrilor.datastruct.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceDAO {

    Context mContext;
    public Gson gson;
    /**
     * sn is the only primary key, so a second insert with the same serial replaces the earlier
     * row. A new row gets group_id 0 and power 1 when those columns are not given.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists 'Device' (\n" +
            " 'mac' TEXT" +
            "," +
            "\n 'sn' TEXT NOT NULL, \n" +
            "'ip' TEXT NOT NULL, \n" + "'firmware' TEXT NOT NULL, \n" +
            "'register_date' INTEGER, \n" +
            "'del' INTEGER, \n" +
            "'group_id' INTEGER DEFAULT 0, \n" +
            "'power' INTEGER DEFAULT 1, \n" +
            "PRIMARY KEY(sn) );";
    public static final String TABLE_NAME = "Device";

    public static final String KEY_ID = "sn";
    public static final String MAC_COLUMN = "mac";
    public static final String IP_COLUMN = "ip";
    public static final String FIRMWARE_COLUMN = "firmware";
    public static final String REGISTER_DATE_COLUMN = "register_date";
    public static final String DEL_COLUMN = "del";
    public static final String GROUP_ID_COLUMN = "group_id";
    public static final String POWER_COLUMN = "power";
    // Variable to hold the database instance
    private SQLiteDatabase db;
    /**
     * Each flag is true while its background statement is running, and the waiting loops poll it
     * every millisecond.
     */
    volatile boolean execSQL = false, insert = false;

    public DeviceDAO(Context context) {
        mContext = context;
        db = DatabaseManager.getInstance().openDatabase();
        gson = new Gson();
        execSQL = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.execSQL(CREATE_TABLE);
                execSQL = false;
            }
        }).start();
        while (execSQL){
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The row is built and written on a worker thread while the caller sleeps in one-millisecond
     * steps until insert becomes false. The item itself is returned, and it may have been changed.
     */
    public Device insert(final Device item) {
        insert = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();

                values.put(MAC_COLUMN, item.getMac());
                values.put(KEY_ID, item.getSn());
                if (item.getIp() == null)
                    item.setIp("0.0.0.0");
                values.put(IP_COLUMN, item.getIp());

                values.put(FIRMWARE_COLUMN, item.getFirmware());

                values.put(REGISTER_DATE_COLUMN, item.getRegister_day());

                values.put(DEL_COLUMN, item.getDel());

                values.put(GROUP_ID_COLUMN, item.getGroup_id());

                values.put(POWER_COLUMN, item.getPower());

                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                insert = false;
            }
        }).start();
        while (insert){
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns true when a device with this serial existed and was removed.
     */
    public boolean delete(String id) {
        String where = KEY_ID + "= ?";
        int count = db.delete(TABLE_NAME, where, new String[]{String.valueOf(id)});
        if (count > 0)
            return true;
        else
            return false;
    }

    public List<Device> getAll() {
        List<Device> devices = new ArrayList<Device>();
        // A row whose del is NULL is also left out, because NULL=0 does not match.
        Cursor cursor = db.query(TABLE_NAME, null, "del=?", new String[]{"0"}, null, null, null, null);

        while (cursor.moveToNext()) {
            Device device = getRecord(cursor);
            devices.add(device);
        }

        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device device, Device t1) {
                return device.getIp().compareTo(t1.getIp());
            }
        });
        cursor.close();
        return devices;
    }

    public List<Device> getByGroup(long groupId) {
        List<Device> devices = new ArrayList<Device>();
        String sql = String.format(Locale.US, "select * from %s where %s=%d and del=0", TABLE_NAME, GROUP_ID_COLUMN, groupId);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Device device = getRecord(cursor);
            devices.add(device);
        }
        cursor.close();
        return devices;
    }

    /**
     * The aggregate query always returns exactly one row, so moveToFirst() succeeds and an empty
     * group gives 0.
     */
    public int getCountByGroup(long groupId){
        String sql = String.format(Locale.US, "SELECT count(%s)\n" +
                "FROM %s where %s=%d and del=0;",KEY_ID,TABLE_NAME, GROUP_ID_COLUMN, groupId);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Because sn is the primary key, at most one row matches. The method returns null when the
     * serial is missing or the device has a del value other than 0.
     */
    public Device getBySN(String sn) {
        List<Device> devices = new ArrayList<Device>();
        String sql = String.format("select * from %s where %s=? and del=0", TABLE_NAME, KEY_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sn)});

        while (cursor.moveToNext()) {
            Device device = getRecord(cursor);
            devices.add(device);
        }
        cursor.close();
        return (devices.size() != 0) ? devices.get(0) : null;
    }

    public Device getRecord(Cursor cursor) {
        Device record = new Device();
        record.setMac(cursor.getString(cursor.getColumnIndex(MAC_COLUMN)));
        record.setSn(cursor.getString(cursor.getColumnIndex(KEY_ID)));
        record.setIp(cursor.getString(cursor.getColumnIndex(IP_COLUMN)));
        record.setFirmware(cursor.getString(cursor.getColumnIndex(FIRMWARE_COLUMN)));
        record.setRegister_day(cursor.getLong(cursor.getColumnIndex(REGISTER_DATE_COLUMN)));
        record.setDel(cursor.getInt(cursor.getColumnIndex(DEL_COLUMN)));
        record.setGroup_id(cursor.getInt(cursor.getColumnIndex(GROUP_ID_COLUMN)));
        record.setPower(cursor.getInt(cursor.getColumnIndex(POWER_COLUMN)));
        return record;
    }

    /**
     * Reads only group_id from the current row, for the distinct-group query in getAllGroupID().
     */
    public int getRecordGropuID(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(GROUP_ID_COLUMN));
    }

    public void clearTable() {
        String sql = String.format("delete from %s", TABLE_NAME);
        db.execSQL(sql);
    }

    /**
     * Sets the device's group and also sets power back to 1, matching the device by its serial.
     */
    public void MoveGroup(long groupID, String id) {
        String sql = String.format(Locale.US, "update %s set %s=%d,%s=%d  where %s=?", TABLE_NAME, GROUP_ID_COLUMN, groupID, POWER_COLUMN, 1, KEY_ID);
        db.execSQL(sql, new Object[]{String.valueOf(id)});
    }

    /**
     * Moves every device in oldGroup to defaultGroup, including rows with del set. It returns at
     * once when the two groups are the same.
     */
    public void moveToDefaultGroup(long defaultGroup, long oldGroup) {
        if (oldGroup == defaultGroup) return;
        String sql = String.format(Locale.US, "update %s set %s=%d where %s=%d", TABLE_NAME, GROUP_ID_COLUMN, defaultGroup, GROUP_ID_COLUMN, oldGroup);
        db.execSQL(sql);
    }

    /**
     * The id is written into the SQL as a number and compared with the text column sn.
     */
    public void updatePowerStatus(int status, long id) {
        String sql = String.format(Locale.US, "update  %s set %s=%d where %s=%d", TABLE_NAME, POWER_COLUMN, status, KEY_ID, id);
        db.execSQL(sql);
    }

    /**
     * Counts all rows, including those with del set, unlike getAll() and getCountByGroup().
     */
    public long getCounter() {
        return db.compileStatement("select count(*) from " + TABLE_NAME).simpleQueryForLong();
    }

    /**
     * Returns each group_id found in any row, including rows with del set. The order is whatever
     * SQLite returns.
     */
    public List<Integer> getAllGroupID() {
        String sql = String.format("select distinct %s from %s", GROUP_ID_COLUMN, TABLE_NAME);
        Cursor cursor = db.rawQuery(sql, null);
        List<Integer> ids = new ArrayList<Integer>();

        while (cursor.moveToNext()) {
            int id = getRecordGropuID(cursor);
            ids.add(id);
        }
        cursor.close();
        return ids;
    }

}
