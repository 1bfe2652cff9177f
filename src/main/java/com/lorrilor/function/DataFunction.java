/*
 * Persists app state in a private SharedPreferences file named "DATA", with keys taken from string
 * resources, and reads it back with fixed defaults. Ids, indexes, types and the SSID are stored as
 * longs, ints or strings, while LampDetialStruct and ProgramCache are flattened to Parcel bytes
 * and stored as Base64 text. Each save uses commit(), so the write finishes before the call
 * returns. loadGroupStatus joins the group, device and calibration DAOs into one GroupStatus,
 * falling back to the group named "Default Group", and the URL helpers keep a single webview page
 * address.
 */
package com.lorrilor.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.google.gson.Gson;
import com.lorrilor.R;
import com.lorrilor.database.CalibrationDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.LampDetialStruct;
import com.lorrilor.datastruct.ProgramCache;

import java.util.List;

public class DataFunction {

    /**
     * Preference file name, shared by every instance of this class.
     */
    private static final String data = "DATA";
    private Context mContext;
    private SharedPreferences settings;
    private Gson gson;
    public DataFunction(Context cx){
        // The Context is needed both to open the preferences and to resolve the resource strings
        // used as keys.
        mContext = cx;
        settings = mContext.getSharedPreferences(data, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void saveGroupID(long id){
        settings.edit().putLong(mContext.getString(R.string.group_id), id).commit();
    }

    public long getGroupID(){
        // -1 marks a group id that was never saved; in that case the id of "Default Group" is
        // looked up in the database and returned without being stored. It passes through an int
        // cast, so only its low 32 bits come back.
        long id = settings.getLong(mContext.getString(R.string.group_id), -1);
        if(id == -1){
            //Return Default Group ID
            GroupStatusDAO groupStatusDAO = new GroupStatusDAO(mContext);
            long newID = groupStatusDAO.getIDByGroup("Default Group");
            groupStatusDAO.close();
            return (int)newID;
        }
        return id;
    }


    public void saveProgramID(long id){
        settings.edit().putLong(mContext.getString(R.string.program_id), id).commit();
    }

    public long getProgramID(){
        // Program, point and effect ids default to 1 when never saved; the point index and the
        // fragment ids below default to 0.
        return settings.getLong(mContext.getString(R.string.program_id), 1);
    }

    public void saveProgramPointID(long id){
        settings.edit().putLong(mContext.getString(R.string.programpoint_id), id).commit();
    }

    public long getProgramPointID(){
        return settings.getLong(mContext.getString(R.string.programpoint_id), 1);
    }

    public void savePrograEffectID(long id){
        settings.edit().putLong(mContext.getString(R.string.programeffect_id), id).commit();
    }
    public long getProgramEffectID(){
        return settings.getLong(mContext.getString(R.string.programeffect_id), 1);
    }

    public void saveProgramPointIndex(long index){
        settings.edit().putLong(mContext.getString(R.string.programpointindex_id), index).commit();
    }

    public long getProgramPointIndex(){
        return settings.getLong(mContext.getString(R.string.programpointindex_id), 0);
    }

    public void saveAddLampFrgmentID(long sn){
        settings.edit().putLong(mContext.getString(R.string.add_lamp_fragment_id), sn).commit();
    }

    public long getAddLampFragmentID(){
        return settings.getLong(mContext.getString(R.string.add_lamp_fragment_id), 0);
    }

    public void saveSelectLampFrgmentID(long id){
        settings.edit().putLong(mContext.getString(R.string.select_lamp_fragment_id), id).commit();
    }

    public long getASelectLampFragmentID(){
        return settings.getLong(mContext.getString(R.string.select_lamp_fragment_id), 0);
    }



    /**
     * Load Lamp Device Detail.
     * @return LampDetialStruct
     */
    public LampDetialStruct getLampDetail(){
        // Reverses saveLampDetial: Base64 text becomes bytes, the bytes become a Parcel, and the
        // Parcel becomes the struct through its CREATOR. The stored bytes only read back correctly
        // while the struct reads its fields in the same order it wrote them when saved.
        String jsonUrlStringUnMarshallFromXml = settings.getString(mContext.getString(R.string.title_activity_lamp_detail), "");

        byte[] dataOfA2ParcelFromXml = Base64.decode(jsonUrlStringUnMarshallFromXml, Base64.DEFAULT);
        Parcel parcel = ParcelableUtil.unmarshall(dataOfA2ParcelFromXml);
        return LampDetialStruct.CREATOR.createFromParcel(parcel);
    }

    public void saveLampDetial(LampDetialStruct lampDetialStruct){
        // Marshals the struct to raw Parcel bytes, then Base64-encodes them, because preferences
        // hold only text and scalar values.
        byte[] parcelableInBytes = ParcelableUtil.marshall(lampDetialStruct);

        String jsonParcelableString = Base64.encodeToString(parcelableInBytes, Base64.DEFAULT);
        settings.edit().putString(mContext.getString(R.string.title_activity_lamp_detail), jsonParcelableString).commit();
    }


    /**
     * Load Program Cache.
     * @return ProgramCache
     */
    public ProgramCache getProgramCache(){
        // Same Base64 and Parcel round trip as getLampDetail, but under the program cache key.
        String jsonUrlStringUnMarshallFromXml = settings.getString(mContext.getString(R.string.program_cache), "");

        byte[] dataOfA2ParcelFromXml = Base64.decode(jsonUrlStringUnMarshallFromXml, Base64.DEFAULT);
        Parcel parcel = ParcelableUtil.unmarshall(dataOfA2ParcelFromXml);
        return ProgramCache.CREATOR.createFromParcel(parcel);
    }

    public void saveProgramCache( ProgramCache d){
        byte[] parcelableInBytes = ParcelableUtil.marshall(d);

        String jsonProgramCache = Base64.encodeToString(parcelableInBytes, Base64.DEFAULT);
        settings.edit().putString(mContext.getString(R.string.program_cache), jsonProgramCache).commit();
    }

    public int  getFromType(){
        // From type and add type are plain ints that default to 0; the SSID defaults to an empty
        // string.
        return settings.getInt(mContext.getString(R.string.from_type), 0);
    }
    public void saveFromType(int fromType){
        settings.edit().putInt(mContext.getString(R.string.from_type), fromType).commit();
    }

    public int  getAddType(){
        return settings.getInt(mContext.getString(R.string.add_type), 0);
    }
    public void saveAddType(int addType){
        settings.edit().putInt(mContext.getString(R.string.add_type), addType).commit();
    }

    public String getSSID(){
        return settings.getString(mContext.getString(R.string.save_ssid), "");
    }
    public void saveSSID(String ssid){
        settings.edit().putString(mContext.getString(R.string.save_ssid), ssid).commit();
    }

    /**
     * Builds the group with its devices. It looks up the group by id; then, for each device, it
     * sets the group id and copies in each calibration whose get flag is 1, keyed by pattern
     * number. Returns null when neither the id nor "Default Group" matches a group.
     */
    public GroupStatus loadGroupStatus(Context context, long id) {
        GroupStatus gs = null;
        GroupStatusDAO gsd = new GroupStatusDAO(context);
        //check if group exist
        gs = gsd.getByGroup(id);
        gsd.close();

        // Opened once for both branches and closed only at the end of the method.
        CalibrationDAO calibrationDAO = new CalibrationDAO(context);
        List<Calibration> calibrationList;
        if(gs !=null){
            DeviceDAO deviceDAO = new DeviceDAO(context);
            List<Device> deviceList = deviceDAO.getByGroup(gs.getId());
            deviceDAO.close();
            if(deviceList!=null){
                for(int i=0; i < deviceList.size(); i++){
                    Device temp = deviceList.get(i);

                    temp.setGroup_id((int)gs.getId());

                    //find calibration data and put to Device array.
                    calibrationList = calibrationDAO.getAll(temp.getSn());
                    for(Calibration a: calibrationList){

                        // A failing calibration entry is skipped silently, so the device's other
                        // calibrations still load.
                        try{
                            if(a.getGet()==1){
                                temp.setCalibrationStr( a.getPattern_number(), a.getCalibration());
                            }
                        }catch (Exception e){}


                    }

                    gs.addDevice(temp);
                }
            }
        }

        // Fallback when the id matched no group: repeats the same device and calibration loading
        // for "Default Group", and the DAO stays open until those devices are loaded.
        if(gs == null){
            //if not exist, get the group name "Default Group"
            gsd = new GroupStatusDAO(context);
            long newID = gsd.getIDByGroup("Default Group");
            gs = gsd.getByGroup(newID);
            if(gs !=null){
                DeviceDAO deviceDAO = new DeviceDAO(context);
                List<Device> deviceList = deviceDAO.getByGroup(gs.getId());
                deviceDAO.close();
                if(deviceList!=null){
                    for(int i=0; i < deviceList.size(); i++){
                        Device temp = deviceList.get(i);


                        //find calibration data and put to Device array.
                        calibrationList = calibrationDAO.getAll(temp.getSn());
                        for(Calibration a: calibrationList){

                            try{
                                if(a.getGet()==1){
                                    temp.setCalibrationStr( a.getPattern_number(), a.getCalibration());
                                }
                            }catch (Exception e){}


                        }
                        temp.setGroup_id((int)gs.getId());
                        gs.addDevice(temp);
                    }
                }
            }
            gsd.close();
        }
        calibrationDAO.close();
        return gs;
    }


    /**
     * Each Activity's webview.
     * @return url
     */
    public String getURL(){
        // Returns the page last stored by setURL, or the terms-of-service page if none was stored.
        return settings.getString("webviewurl", "file:///android_asset/html/ap700_phone_terms_service_v1.html"); //default term page.
    }
    public void setURL( int type){
        // Resolves the page id through the private overload and stores the result, replacing the
        // previous page.
        String url = getURL( type);
        settings.edit().putString("webviewurl", url).commit();
        return;
    }

    /**
     * get url by source page.
     * @param pageID int
     * @return url
     */
    private String getURL(int pageID){
        String url = "";
        // Page ids 1 to 4 map to the terms, privacy, know-more and user-manual asset pages; any
        // other id yields an empty string, which setURL then stores.
        switch (pageID) {
            case 1:// term of service.
                url = "file:///android_asset/html/ap700_phone_terms_service_v1.html";
                break;
            case 2:// privacy.
                url = "file:///android_asset/html/ap700_phone_privacy_policy.html";
                break;
            case 3:// Know More.
                url = "file:///android_asset/html/ap700_phone_know_more.html";

                break;
            case 4:// User Manual.
                url = "file:///android_asset/html/ap700_user_manual_phone.html";
                break;

        }
        return url;
    }
}
