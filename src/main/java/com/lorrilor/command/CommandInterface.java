/*
 * Declares the command builders, one method per device request, each returning a complete framed
 * byte array. CommandImp implements it together with CommandFunc, so callers can depend on this
 * type alone without touching the framing helpers.
 */
package com.lorrilor.command;

public interface CommandInterface {

    byte[] PowerCMD(byte a);
    byte[] IntensityCMD(byte p,byte i);
    byte[] SET_COLOR_AND_INTENSITY(byte color,byte intensity);
    byte[] READ_ALL_CHANNEL_CALIBRATION_INDEX(byte index);
    /**
     * In CommandImp, data must hold at least 24 bytes, and all_CALI is placed last in the payload.
     */
    byte[] SET_ALL_CHANNEL_INDEX(byte data[],byte all_CALI);
    byte[] PRESETPROGRAM(byte a);
    byte[] GET_ALL_DEVICE_STATUS();
    byte[] SCAN_AP();
    byte[] NOTICE_CHANGE_AP_MODE_TO_STATION_MODE(byte a,byte b);
    byte[] SET_WALN_STA_MODE_SSID(byte[] ssid);
    byte[] SET_WALN_STA_MODE_PASSWORD(byte a,byte b,byte c,byte d,byte seccurity,byte data_len,byte[] password);
    byte[] GET_MODEL_NAME();
    byte[] SET_WLAN_SSID(String ssid);
    byte[] SET_WLAN_MODE(byte a);
    byte[] SET_WALN_LAN_IP_ADDRESS(byte[] address);
    byte[] GET_SERIAL_NUMBER();
    byte[] SET_GET_WLAN_AP_MOD_SSID(byte[] a);
    byte[] SAVE_WLAN_TCPB_INFORMATION(byte a_ssid,byte[] k_ssid,byte k_len,byte[] key,byte disabled_ssid);
    /**
     * In CommandImp, points is copied into a fixed 24-byte slot, so longer arrays do not fit.
     */
    byte[] SAVE_USER_DEFINE_PROGRAM(byte index,byte mode,byte intensity,byte wind_speed,byte cload_speed,
                                           byte FULASH_SPEED,byte LUNAR_CYCLE,byte TIME_UNIT_HIGH,byte TIME_UNIT_LOW,byte[] points,byte TEMPO,byte parma);
    byte[] SAVE_USER_DEFINE_PROGRAM_EFFECT(byte a,byte b,byte c,byte d,byte e,byte f,byte g,byte h);
    byte[] SAVE_USER_DEFINE_PROGRAM_LUNAR_CYCLE(byte a,byte b,byte c,byte d,byte e,byte f,byte g,byte h,byte i);
    byte[] Find_ME();
    byte[] SAVE_RTC(byte[] t);
    byte[] Delete_the_user_define_program(byte num);
    byte[] GetRTC();
    byte[] READ_FW_VERSION();
    byte[] READ_USER_DEFINE_PROGRAM(byte a,byte b);
}
