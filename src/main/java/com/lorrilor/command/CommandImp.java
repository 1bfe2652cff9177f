/*
 * Builds device command frames as byte arrays. Each command method lays out a payload, usually
 * 0x01, 0x00 and a per-command code byte followed by arguments, and hands it to getSentByte.
 * getSentByte prefixes a length byte, appends a checksum over length and payload, and wraps the
 * result in start and stop bytes. The only state is the two constant delimiters, so methods can be
 * called in any order. Nothing is transmitted here; callers receive the finished arrays.
 */
package com.lorrilor.command;

public class CommandImp implements CommandInterface,CommandFunc{

    /**
     * merge_checksum puts START_BYTE first and STOP_BYTE last in every frame, and neither byte is
     * covered by the checksum.
     */
    final byte START_BYTE=(byte) 0xA9;

    final byte STOP_BYTE=(byte) 0x5C;





//    power switch
    public byte[] PowerCMD(byte a){
        byte[] data={
                Byte.decode(""),
                Byte.decode(""),
                Byte.decode(""),
                a,
        };
        return getSentByte(data);
    }

//  拉动一个通道
    public byte[] IntensityCMD(byte p,byte i){
        // Worked example: p=0x02 and i=0x32 give length byte 6 and checksum
        // 0x100-(6+1+0+0x10+2+0x32)=0xB5, so the frame is A9 06 01 00 10 02 32 B5 5C.
        byte[] data={
            (byte)0x01,
            (byte)0x00,
            (byte)0x10,
            p,
                    i,
    };
        return getSentByte(data);
    }

//    set color and intensity
    public byte[] SET_COLOR_AND_INTENSITY(byte color,byte intensity){
        // Uses the same three leading bytes as IntensityCMD, so with equal arguments both methods
        // return identical frames.
        byte[] data={
                (byte)0x01,
                (byte)0x00,
                (byte)0x10,
                color,
                intensity,
        };
        return getSentByte(data);
    }

//    read all channel calibration value
public byte[] READ_ALL_CHANNEL_CALIBRATION_INDEX(byte index){
    byte[] data={
            (byte)0x01,
            (byte)0x00,
            (byte)0x03,
            index,
    };
        return getSentByte(data);
    }

    //set calibration value of all channels index
    public byte[] SET_ALL_CHANNEL_INDEX(byte data[],byte all_CALI){
        // Reads data[0] through data[23], so data needs at least 24 elements or an
        // ArrayIndexOutOfBoundsException is thrown. Five zero bytes follow, then all_CALI, for a
        // 33-byte payload.
        byte[] cmd={
                (byte)0x01,
                (byte)0x00,
                (byte)0x01,
                data[0],data[1],data[2],data[3],data[4],data[5],data[6],data[7],data[8],
                data[9],data[10],data[11],data[12],data[13],data[14],data[15],data[16],
                data[17],data[18],data[19],data[20],data[21],data[22],data[23],(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,all_CALI,
    };
            return getSentByte(cmd);
    }

//    preset programs
    public byte[] PRESETPROGRAM(byte a){
        byte[] data={
                (byte)0x01,
                (byte)0x00,
                (byte)0x18,
                a,
        };

        return getSentByte(data);
    }

//    get all device status
    public byte[] GET_ALL_DEVICE_STATUS(){
        // An empty payload still yields a four-byte frame: length byte 1 and checksum
        // 0x100-1=0xFF, giving A9 01 FF 5C, the same bytes as the other no-argument requests here.
        byte[] pp={};
        return getSentByte(pp);
    }

//    SCAN Access Point
    public byte[] SCAN_AP(){
        byte[] data={};

        return getSentByte(data);
    }

//    启动或者关闭ap模式
    public byte[] NOTICE_CHANGE_AP_MODE_TO_STATION_MODE(byte a,byte b){
        byte[] p={
                (byte)0x01,
                (byte)0x00,
                (byte)0x78,
                a,
                b,
        };
            return getSentByte(p);
    }


//    Set wlan station mode ssid
    public byte[] SET_WALN_STA_MODE_SSID(byte[] ssid){

        // p[3] holds the SSID size cast to byte, so only its low 8 bits survive; the SSID bytes
        // start at p[4].
        byte[] p=new byte[4+ssid.length];
        p[0]=(byte)0x01;
        p[1]=(byte)0x00;
        p[2]=(byte)0x79;
        p[3]=(byte)ssid.length;
        System.arraycopy(ssid,0,p,4,ssid.length);
        return getSentByte(p);

}

public byte[] SET_WALN_STA_MODE_PASSWORD(byte a,byte b,byte c,byte d,byte seccurity,byte data_len,byte[] password){
        // The payload is fixed at 41 bytes whatever the password length, and unused tail bytes
        // stay zero.
        byte[] p=new byte[41];
        p[0]=(byte)0x01;
        p[1]=(byte)0x00;
        p[2]=(byte)0x7b;
        p[3]=a;
        p[4]=b;
        p[5]=c;
        p[6]=d;
        p[7]=seccurity;
        p[8]=data_len;

        // Copies data_len bytes rather than password.length: data_len must be 0..32 to fit after
        // index 9, and password must hold that many bytes, otherwise arraycopy throws.
        System.arraycopy(password,0,p,9,data_len);

    return getSentByte(p);

}

//    get_modle_name
    public byte[] GET_MODEL_NAME(){
        byte[] p={};
        return getSentByte(p);
    }

//    set wlan ssid

    public byte[] SET_WLAN_SSID(String ssid){
        // Has the same leading bytes as SET_WALN_STA_MODE_SSID, but the String is first turned
        // into one byte per char, so an ASCII SSID gives the same frame through either method.
        byte[] bb=new byte[4];
        bb[0]=(byte)0x01;
        bb[1]=(byte)0x00;
        bb[2]=(byte)0x79;
        byte[] aa=String2ascii(ssid);
        bb[3]=(byte)aa.length;
        byte[] p=new byte[aa.length+bb.length];
        System.arraycopy(bb,0,p,0,bb.length);
        System.arraycopy(aa,0,p,4,aa.length);
        return getSentByte(p);
    }

//    set_wlan_mode
    public byte[] SET_WLAN_MODE(byte a){
        byte[] p={
                (byte)0x01,
                (byte)0x00,
                (byte)0x72,
                a,
        };
        return getSentByte(p);
    }

//    设置lan ip address

    public byte[] SET_WALN_LAN_IP_ADDRESS(byte[] address){
        // Address bytes are passed through as given, with their count in p[3]; no format is
        // imposed on them here.
        byte[] p=new byte[4+address.length];
        p[0]=(byte)0x01;
        p[1]=(byte)0x00;
        p[2]=(byte)0x7c;
        p[3]=(byte)address.length;
//  join ip address

        System.arraycopy(address,0,p,4,address.length);

        return getSentByte(p);
    }

//    get_serial_number
    public byte[] GET_SERIAL_NUMBER(){
        byte[] p={};
        return getSentByte(p);
    }

//    ssid of ap mode
    public byte[] SET_GET_WLAN_AP_MOD_SSID(byte[] a){

        byte[] p=new byte[4+a.length];
        p[0]=(byte)0x01;
        p[1]=(byte)0x00;
        p[2]=(byte)0x71;

//        ssid_len
        p[3]=(byte)a.length;
        System.arraycopy(a,0,p,4,a.length);

        return getSentByte(p);
    }

//    保存wlan_tcpb information

    public byte[] SAVE_WLAN_TCPB_INFORMATION(byte a_ssid,byte[] k_ssid,byte k_len,byte[] key,byte disabled_ssid){
        byte[] p={};
        return getSentByte(p);
    }

//    save user define program
    public byte[] SAVE_USER_DEFINE_PROGRAM(byte index,byte mode,byte intensity,byte wind_speed,byte cload_speed,
                                           byte FULASH_SPEED,byte LUNAR_CYCLE,byte TIME_UNIT_HIGH,byte TIME_UNIT_LOW,byte[] points,byte TEMPO,byte parma){
        // Fixed 38-byte payload: twelve header and setting bytes, a 24-byte points slot at indexes
        // 12..35, then TEMPO and parma.
        byte[] p=new byte[38];
        p[0]=(byte)0x01;
        p[1]=(byte)0x00;
        p[2]=(byte)0x19;
        p[3]=index;
        p[4]=mode;
        p[5]=intensity;
        p[6]=wind_speed;
        p[7]=cload_speed;
        p[8]=FULASH_SPEED;
        p[9]=LUNAR_CYCLE;
        p[10]=TIME_UNIT_HIGH;
        p[11]=TIME_UNIT_LOW;
        // points should hold at most 24 bytes. Up to 26 still fit, but their last bytes are
        // overwritten by TEMPO and parma; 27 or more make arraycopy throw. Shorter arrays leave
        // zeros.
        System.arraycopy(points,0,p,12,points.length);
        p[36]=TEMPO;
        p[37]=parma;
        return getSentByte(p);
    }

//    SAVE USER DEFINE PROGRAM EFFECT
    public byte[] SAVE_USER_DEFINE_PROGRAM_EFFECT(byte a,byte b,byte c,byte d,byte e,byte f,byte g,byte h){
        byte[] p={
                (byte)0x01,
                (byte)0x00,
                (byte)0x16,
                a,
                b,
                c,
                d,
                e,
                f,
                g,
                h,
        };
        return getSentByte(p);
    }

//    SAVE USER DEFINE PROGRAM LUNAR CYCLE
    public byte[] SAVE_USER_DEFINE_PROGRAM_LUNAR_CYCLE(byte a,byte b,byte c,byte d,byte e,byte f,byte g,byte h,byte i){
        byte[] p={
                (byte)0x01,
                (byte)0x00,
                (byte)0x15,
                a,
                b,
                c,
                d,
                e,
                f,
                g,
                h,
                i,
        };
        return getSentByte(p);
    }

//      Find ME

    public byte[] Find_ME(){
        byte[] data={};
        return getSentByte(data);
    }

//    save rtc

    public byte[] SAVE_RTC(byte[] t){
    // Unlike the other variable-length commands, p[3] is always 0x00 rather than the length of t;
    // t is copied from p[4].
    byte[] p=new byte[4+t.length];
    p[0]=(byte)0x01;
    p[1]=(byte)0x00;
    p[2]=(byte)0x6e;
    p[3]=(byte)0x00;
        System.arraycopy(t,0,p,4,t.length);
        return getSentByte(p);
    }

//    delete the user define program
    public byte[] Delete_the_user_define_program(byte num){
        byte[] b={
                (byte)0x01,
                (byte)0x00,
                (byte)0x1a,
               num ,
    };
        return getSentByte(b);
    }

    public byte[] GetRTC(){
        byte[] p={};
        return getSentByte(p);
    }

//    read fw version
    public byte[] READ_FW_VERSION(){
        byte[] p={};

        return getSentByte(p);
    }

//    read user define program
    public byte[] READ_USER_DEFINE_PROGRAM(byte a,byte b){
        byte[] p={
                (byte)0x01,
                (byte)0x00,
                (byte)0x1b,
                a,
                b,
        };
        return getSentByte(p);
    }


//  check sum
    @Override
    public byte productCheckSum(byte[] a,int len) {


        // Sums the first len bytes modulo 256 through byte overflow and returns the
        // two's-complement negation, so the covered bytes plus the checksum add to 0 mod 256.
        byte b = (byte)0x00;

        for(byte i=(byte)0x00;i<len;i++){
            b+=a[i];
        }

        // When b is negative the int result exceeds 0xFF, but the byte cast keeps the low 8 bits:
        // b=-16 (0xF0) gives 272, which casts to 0x10.
        return (byte)(0x100-b);
    }

//    frame: start byte, data, checksum, stop byte
    public byte[] merge_checksum(byte[] aa,byte a){
        // The output is three bytes longer than aa, with the checksum just before the stop byte.
        byte[] p=new byte[aa.length+3];
        System.arraycopy(aa,0,p,1,aa.length);
        p[0]=START_BYTE;
        p[aa.length+1]=a;
        p[aa.length+2]=STOP_BYTE;
        return p;
    }

    public byte culmessageLength(byte[] a){
        // Counts the payload plus the length byte itself. byteValue keeps only the low 8 bits, so
        // a 255-byte payload gives 0x00.
        return (new Integer(a.length+1)).byteValue();
    }

    public byte[][] getAllpoint(byte type){
            // Builds ten read requests sharing the type byte, where points[i] carries i+1 as its
            // second argument. They are only returned, not sent.
            byte[][] points=new byte[10][];
            for(byte i=0;i<10;i++){

                points[i]=READ_USER_DEFINE_PROGRAM(type,(byte)(i+0x01));

          }
        return points;
    }

    public byte[] mergerLenght(byte[] a){
        byte[] aa=null;
        try{
            // Any exception is caught and swallowed; for a null a, the NullPointerException leaves
            // aa null, and null is returned.
            aa=new byte[a.length+1];
//            0 index put the length

            aa[0]=culmessageLength(a);
            System.arraycopy(a,0,aa,1,a.length);

        }catch(Exception e){

        }

        return aa;
    }

    @Override
    public byte[] getSentByte(byte[] bytes) {
        // The length byte is added first so that the checksum, computed over the whole
        // length-prefixed array, covers it. Start and stop bytes are added last and stay outside
        // the checksum.
        byte[] bb=mergerLenght(bytes);
        bb=merge_checksum(bb,productCheckSum(bb,bb.length));
        return bb;
    }

//    ascii code to byte
        public byte[] String2ascii(String a){
            // Casts each UTF-16 char to byte, keeping its low 8 bits. ASCII text maps one to one,
            // other characters are truncated, and an empty string gives an empty array.
            byte[] aa=new byte[a.length()];
            for(int i=0;i<a.length();i++){
                aa[i]=(byte) a.charAt(i);
            }

            return aa;
        }

}
