/*
 * Models one networked lamp: its identity, firmware text, group link, power state and a list of
 * calibration entries (66 by default), plus the socket queue used to reach it. findMe and setPower
 * build frames through CommandImp, and the send methods put frames on queueSOcket, either wrapped
 * as CommandPackage or CommandSingle or as raw bytes. When no queue is attached, a send only logs,
 * looks up the device's ip in the application's socket table and attaches the match. The frame of
 * that call is therefore not queued, and only later sends reach the socket. Parceling keeps
 * identity, flags and calibrations, but not the group, the queue or the command builder.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.lorrilor.MyApp;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.PackageCallback;
import com.lorrilor.network.QueueSOcket;
import com.lorrilor.value.Default_Calibration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Device implements Parcelable {
    private String sn;
    private String mac;
    private String ip;
    private String firmware;
    /**
     * This group object is the one whose power counters setPower adjusts. It is not parceled, so
     * it is null after unparceling.
     */
    public GroupStatus groupStatus;
    private long register_day;
    private int del;
    private int group_id = 0;
    private int power = 1;
    private boolean isCheck = false;
    private List<Calibration> calibrationList = new ArrayList<>();
    /**
     * A fresh builder is created per instance, including after unparceling, because field
     * initializers run before the parcel constructor body.
     */
    private CommandImp commandImp = new CommandImp();
    public QueueSOcket queueSOcket = null; // linked by ip from the app's socket list

    public QueueSOcket getQueueSOcket() {
        return queueSOcket;
    }

    public void setQueueSOcket(QueueSOcket queueSOcket) {
        this.queueSOcket = queueSOcket;
    }

    private boolean isShow = true;

    public Device(int del, String firmware, int group_id, String ip, String mac, long register_day, String sn) {
        this.del = del;
        this.firmware = firmware;
        this.group_id = group_id;
        this.ip = ip;
        this.mac = mac;
        this.register_day = register_day;
        this.sn = sn;
        initCalibrationData();
    }

    /**
     * Unlike the public constructors, this one does not build default calibrations: the list comes
     * from the parcel, and groupStatus and queueSOcket start as null. The read order must match
     * writeToParcel.
     */
    protected Device(Parcel in) {
        sn = in.readString();
        mac = in.readString();
        ip = in.readString();
        firmware = in.readString();
        register_day = in.readLong();
        del = in.readInt();
        group_id = in.readInt();
        power = in.readInt();
        isCheck = in.readByte() != 0;
        calibrationList = in.createTypedArrayList(Calibration.CREATOR);
        isShow = in.readByte() != 0;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The index is 1-based, with 0 treated as 1: index 5 updates list position 4, and both 0 and 1
     * update position 0. get becomes 1, unlike the 0 that initCalibrationData writes.
     */
    public void setCalibrationStr(int index, String calibStr) {
        if (index == 0) index = 1;
        Calibration calibration = calibrationList.get(index - 1);
        calibration.setCalibration(calibStr);
        calibration.setGet(1);
    }

    /**
     * Copies the references into a new array. The Calibration objects are still shared with this
     * device, so changes made through them affect its list.
     */
    public Calibration[] getCalibrationAllIntArray() {
        Calibration[] a = new Calibration[calibrationList.size()];
        calibrationList.toArray(a);
        return a;
    }

    /**
     * Unlike the other calibration accessors, this index is 0-based: index 0 returns the entry for
     * pattern 1.
     */
    public Calibration getCalibrationObject(int index) {
        return calibrationList.get(index);
    }

    /**
     * The index is 1-based with no remapping of 0, so index 0 reaches the list as -1 and throws.
     * The array is stored as Gson JSON text, for example {1,2} becomes [1,2].
     */
    public void setCalibration(int index, int[] calibration) {
        Gson gson = new Gson();
        Calibration cb = calibrationList.get(index - 1);
        cb.setCalibration(gson.toJson(calibration));
        cb.setGet(1);
    }

    public String getCalibrationStr(int index) {
        return calibrationList.get(index - 1).getCalibration();

    }

    /**
     * Parses the stored JSON into a new array on each call; index 1 reads list position 0.
     */
    public int[] getCalibration(int index) {
        Gson gson = new Gson();
        Calibration calibration = calibrationList.get(index - 1);

        return gson.fromJson(calibration.getCalibration(), int[].class);
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getPower() {
        return this.power;
    }

    /**
     * Passing true to sentSingleCmdRead makes it clear the queue before adding the power frame. On
     * every call the group counter is decremented for 0 and incremented for any other value,
     * whether or not the power actually changed.
     */
    public void setPower(int power) {
        this.power = power;
        // send command to FW
        sentSingleCmdRead(commandImp.PowerCMD((byte) this.power), true);
        if (this.groupStatus != null) {
            if (power == 0) {
                this.groupStatus.MinsPowerCounter();
            } else {
                this.groupStatus.IncPowerConter();
            }
        }
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public String getFirmware() {
        return firmware == null ? "" : firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getRegister_day() {
        return register_day;
    }

    public void setRegister_day(long register_day) {
        this.register_day = register_day;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setGoup(GroupStatus groupStatus) {
        this.groupStatus = groupStatus;
    }

    public GroupStatus getGroup() {
        return this.groupStatus;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public Device() {
        initCalibrationData();
    }

    /**
     * Fills positions 0 to 65 with pattern numbers 1 to 66, get set to 0 and the JSON of the
     * matching default channel array. The serial is copied only when non-empty. The no-argument
     * constructor therefore leaves every entry's sn null, while the full constructor assigns sn
     * before calling this.
     */
    private void initCalibrationData() {
        Default_Calibration defualtCalibration = new Default_Calibration();
        Gson gson = new Gson();
        for (int i = 0; i < 66; i++) {
            Calibration calibration = new Calibration();
            calibration.setGet(0);
            calibration.setPattern_number((i + 1));
            if (sn != null && sn.length() > 0) {
                calibration.setSn(sn);
            }
            calibration.setCalibration(gson.toJson(defualtCalibration.getCHANNEL_Index(i)));
            calibrationList.add(calibration);
        }
    }

    /**
     * Firmware text containing a comma is returned unchanged. Four-character text becomes v plus
     * its second and third characters, so 1234 gives v2.3. Any other length, or null, gives an
     * empty string.
     */
    public String getFirmwareStr() {
        String firm = "";

        if (this.firmware != null) {
            if (firmware.contains(",")) {
                firm = this.firmware;
            } else if (this.firmware.length() == 4) {
                firm = String.format("v%s.%s", this.firmware.charAt(1), this.firmware.charAt(2));
            }
        } else {
            firm = "";
        }
        return firm;
    }

    public void findMe() {
        sentSingleCmdRead(this.commandImp.Find_ME());
    }

    /**
     * Queues the frames as one CommandPackage with retry 1 and no callback. It first calls
     * clearQueue if the queue size is above the queue's threshold.
     */
    public void sentCmdRead(List<byte[]> mListCmd) {
        if (this.queueSOcket != null) {
            if (this.queueSOcket.getQueueDataSize() > this.queueSOcket.getQueueSizeThresould()) {
                this.queueSOcket.clearQueue();
            }
            CommandPackage cp = new CommandPackage(mListCmd, true, null, 1);
            this.queueSOcket.put(cp);
            return;
        } else {
            Log.d("Device", this.sn + " Socket is null");
        }
        // This lookup is reached only when no queue was attached. If the ip is found, the queue is
        // linked for later sends.
        Hashtable<String, QueueSOcket> queueSocketsList = ((MyApp) FacebookSdk.getApplicationContext()).getQueueSOcketList();
        String ip = getIp();
        if (queueSocketsList.containsKey(ip)) {
            QueueSOcket queueSOcket = queueSocketsList.get(ip);
            setQueueSOcket(queueSOcket);
            Log.d("Device", this.sn + " link socket");
        }
    }

    /**
     * Follows the same flow as sentCmdRead, but the package carries the caller's callback.
     */
    public void sentCmdResponse(List<byte[]> mListCmd, PackageCallback callback) {
        if (this.queueSOcket != null) {
            if (this.queueSOcket.getQueueDataSize() > this.queueSOcket.getQueueSizeThresould()) {
                this.queueSOcket.clearQueue();
            }
            CommandPackage cp = new CommandPackage(mListCmd, true, callback, 1);
            this.queueSOcket.put(cp);
            return;
        } else {
            Log.d("Device", this.sn + " Socket is null");
        }
        Hashtable<String, QueueSOcket> queueSocketsList = ((MyApp) FacebookSdk.getApplicationContext()).getQueueSOcketList();
        String ip = getIp();
        if (queueSocketsList.containsKey(ip)) {
            QueueSOcket queueSOcket = queueSocketsList.get(ip);
            setQueueSOcket(queueSOcket);
            Log.d("Device", this.sn + " link socket");
        }
    }

    /**
     * Hands the raw frame to put without wrapping it, so no retry count or callback travels with
     * it.
     */
    public void sentSingleCmd(byte[] mListCmd) {
        if (this.queueSOcket != null) {
            if (this.queueSOcket.getQueueDataSize() > this.queueSOcket.getQueueSizeThresould()) {
                this.queueSOcket.clearQueue();
            }
            this.queueSOcket.put(mListCmd);
            return;
        } else {
            Log.d("Device", this.sn + " Socket is null");
        }
        Hashtable<String, QueueSOcket> queueSocketsList = ((MyApp) FacebookSdk.getApplicationContext()).getQueueSOcketList();
        String ip = getIp();
        if (queueSocketsList.containsKey(ip)) {
            QueueSOcket queueSOcket = queueSocketsList.get(ip);
            setQueueSOcket(queueSOcket);
            Log.d("Device", this.sn + " link socket");
        }
    }

    public void sentSingleCmdRead(byte[] mListCmd) {
        sentSingleCmdRead(mListCmd, false);
    }

    /**
     * isForceDel calls clearQueue even when the queue is below the threshold, which setPower uses.
     * The frame is wrapped with retry 3 and an empty callback.
     */
    public void sentSingleCmdRead(byte[] mListCmd, boolean isForceDel) {
        if (this.queueSOcket != null) {
            if (this.queueSOcket.getQueueDataSize() > this.queueSOcket.getQueueSizeThresould() || isForceDel) {
                this.queueSOcket.clearQueue();
            }
            // read command with a no-op callback, retried 3 times
            CommandSingle cSingle = new CommandSingle(mListCmd, true, new PackageCallback() {
                @Override
                public void onRequestComplete(String s, String data) {

                }
            }, 3);

            this.queueSOcket.put(cSingle);
            return;
        } else {
            Log.d("Device", this.sn + " Socket is null");
        }
        Hashtable<String, QueueSOcket> queueSocketsList = ((MyApp) FacebookSdk.getApplicationContext()).getQueueSOcketList();
        String ip = getIp();
        if (queueSocketsList.containsKey(ip)) {
            QueueSOcket queueSOcket = queueSocketsList.get(ip);
            setQueueSOcket(queueSOcket);
            Log.d("Device", this.sn + " link socket");
        }
    }

    /**
     * Always calls clearQueue first, whatever the queue size, and enqueues with add rather than
     * put.
     */
    public void sentCmdOne(byte[] mListCmd) {
        if (this.queueSOcket != null) {
            this.queueSOcket.clearQueue();
            this.queueSOcket.add(mListCmd);
            return;
        } else {
            Log.d("Device", this.sn + " Socket is null");
        }
        Hashtable<String, QueueSOcket> queueSocketsList = ((MyApp) FacebookSdk.getApplicationContext()).getQueueSOcketList();
        String ip = getIp();
        if (queueSocketsList.containsKey(ip)) {
            QueueSOcket queueSOcket = queueSocketsList.get(ip);
            setQueueSOcket(queueSOcket);
            Log.d("Device", this.sn + " link socket");
        }
    }


    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the parcel constructor. groupStatus, queueSOcket and commandImp are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(mac);
        dest.writeString(ip);
        dest.writeString(firmware);
        dest.writeLong(register_day);
        dest.writeInt(del);
        dest.writeInt(group_id);
        dest.writeInt(power);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeTypedList(calibrationList);
        dest.writeByte((byte) (isShow ? 1 : 0));
    }
}
