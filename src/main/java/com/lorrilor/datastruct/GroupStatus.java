/*
 * Holds a device group's settings (name, mode, intensity, angle, red, green, create time) and the
 * list of Device objects in it, and passes them through an Android Parcel. The group power flag
 * and device power are linked in two directions. setPower pushes one value down to every device.
 * IncPowerConter, MinsPowerCounter and setPowerCounter instead read device power and change only
 * the group flag, through setGroupViewPower. addDevice and removeDevice match devices by their
 * serial string.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;

import com.lorrilor.function.FuncManager;

import java.util.ArrayList;
import java.util.List;

public class GroupStatus implements Parcelable {
    /**
     * Public and also reached through its getter and setter; it is not written to the parcel, so
     * an instance rebuilt by CREATOR has it null.
     */
    public SwitchCompat switchCompat;
    private long id = -1L;//分組id
    private String group_name;//分組名稱
    private int mode;//模式
    /**
     * MinsPowerCounter sets it to 0 or 1 as an any-device-on flag; besides the parcel code, that
     * method is the only place it is read.
     */
    private int childPowerCount = 0;//計算群組view的計數器
    /**
     * Starts at 1, so a new group counts as on before any device has been checked.
     */
    private int power = 1;//分組電源開關
    private int intensity;//分組亮度
    private int angle;//分組角度
    private int red;//分組紅色比例
    private int green;//分組綠色比例
    private long create_time;//創建時間
    private List<Device> groupDevice = new ArrayList<>();//分組底下的裝置
    /**
     * Boxed so it can be null; the parcel keeps the null, true and false cases apart.
     */
    private Boolean isCheck = false;
    private boolean isExtend = true;
    /**
     * Starts at -1 and changes only through setLock or the parcel.
     */
    private int lock = -1;
    private boolean groupChange = true;//更改了群組選項

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added or moved in one
     * method but not the other makes every later value read from the wrong place.
     */
    protected GroupStatus(Parcel in) {
        id = in.readLong();
        group_name = in.readString();
        mode = in.readInt();
        childPowerCount = in.readInt();
        power = in.readInt();
        intensity = in.readInt();
        angle = in.readInt();
        red = in.readInt();
        green = in.readInt();
        create_time = in.readLong();
        groupDevice = in.createTypedArrayList(Device.CREATOR);
        byte tmpIsCheck = in.readByte();
        // Byte 0 gives null, 1 gives true, and any other value, such as the 2 written for false,
        // gives false.
        isCheck = tmpIsCheck == 0 ? null : tmpIsCheck == 1;
        isExtend = in.readByte() != 0;
        lock = in.readInt();
        groupChange = in.readByte() != 0;
    }

    public static final Creator<GroupStatus> CREATOR = new Creator<GroupStatus>() {
        @Override
        public GroupStatus createFromParcel(Parcel in) {
            return new GroupStatus(in);
        }

        @Override
        public GroupStatus[] newArray(int size) {
            return new GroupStatus[size];
        }
    };

    public Boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(Boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Device power is not touched; only the group flag can move, and only from 0 to 1.
     */
    public void IncPowerConter() {
        if (power == 0) {            // 只有原本power = 0的狀態下才打開
            setGroupViewPower(1);
        }
    }


    /**
     * Turns the group flag off once no device has power 1, without changing any device. Example:
     * devices with power 0 and 1 set childPowerCount to 1 and the group stays on; devices with
     * power 0 and 0 leave it at 0, so the flag becomes 0.
     */
    public void MinsPowerCounter() {

        // A group already off has nothing to turn off, so the device scan is skipped.
        if (power == 0) return;

        childPowerCount = 0;
        // Stops at the first powered device, since one is enough to keep the group on.
        for (Device device : groupDevice) {
            if (device.getPower() == 1) {
                childPowerCount = 1;
                break;
            }
        }

        if (childPowerCount == 0 && power == 1) {
            setGroupViewPower(0);
        }
    }

    /**
     * Recomputes the group flag from scratch: 1 if any device has power 1, else 0, so an empty
     * device list gives 0.
     */
    public void setPowerCounter(int counter) {
        power = 0;
        for (Device device : groupDevice) {
            if (device.getPower() == 1) {
                power = 1;
                break;
            }
        }
        setGroupViewPower(power);
    }

    public int getPower() {
        return power;
    }

    /**
     * Unlike setGroupViewPower, this also writes the same value into every device in the group.
     */
    public void setPower(int power) {
        this.power = power;
        for (Device device : getGroupDevice()) {
            device.setPower(power);
        }
    }

    /**
     * Changes only the group's own flag, which lets the counter methods follow device state
     * without writing back into the devices.
     */
    public void setGroupViewPower(int power) {
        this.power = power;


    }

    public boolean isExtend() {
        return isExtend;
    }

    public void setExtend(boolean extend) {
        isExtend = extend;
    }

    public GroupStatus() {
    }

    /**
     * The create_time argument is stored first and then replaced by getCurrentTimeStamp from the
     * FuncManager singleton, so the group's create time comes from that call.
     */
    public GroupStatus(int angle, long create_time, int green, String group_name, long id, int intensity, int mode, int red) {
        this.angle = angle;
        this.create_time = create_time;
        this.green = green;
        this.group_name = group_name;
        this.id = id;
        this.intensity = intensity;
        this.mode = mode;
        this.red = red;
        this.create_time = FuncManager.getInstance().getFunc(null).getCurrentTimeStamp();
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public void setSwitchCompat(SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }

    public boolean isGroupChange() {
        return groupChange;
    }

    public void setGroupChange(boolean change) {
        this.groupChange = change;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    /**
     * Returns the live list, so additions made by a caller skip the serial check in addDevice.
     */
    public List<Device> getGroupDevice() {
        return groupDevice;
    }

    public void clearGroupDevice() {
        groupDevice.clear();
    }

    public int getDeviceCount() {
        return groupDevice.size();
    }

    /**
     * Compares serials with equals; if a device with the same serial is already present, the new
     * object is dropped and the existing one is kept.
     */
    public void addDevice(Device device) {
        boolean isSame = false;
        for (Device local : groupDevice) {
            if (local.getSn().equals(device.getSn())) {
                isSame = true;
                break;
            }
        }
        if (!isSame)
            groupDevice.add(device);
    }

    public void removeDevice(Device device) {
        // Removes only the first entry with a matching serial; the break right after remove stops
        // the loop from going on over the changed list, which can throw
        // ConcurrentModificationException.
        for (Device local : groupDevice) {
            if (local.getSn().equals(device.getSn())) {
                groupDevice.remove(local);
                break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The device list goes out through writeTypedList, which pairs with createTypedArrayList in
     * the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(group_name);
        dest.writeInt(mode);
        dest.writeInt(childPowerCount);
        dest.writeInt(power);
        dest.writeInt(intensity);
        dest.writeInt(angle);
        dest.writeInt(red);
        dest.writeInt(green);
        dest.writeLong(create_time);
        dest.writeTypedList(groupDevice);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (isCheck == null ? 0 : isCheck ? 1 : 2));
        dest.writeByte((byte) (isExtend ? 1 : 0));
        dest.writeInt(lock);
        dest.writeByte((byte) (groupChange ? 1 : 0));
    }
}
