/*
 * Turns one stored program, loaded by its index from the point, effect and program tables, into
 * device command byte arrays, and sends time commands to devices. savePoint builds one command
 * sequence per device in a group, sends each sequence through its own SavePointSocket task, and
 * uses a Timer to poll those tasks. The polling updates Savepersent and SavePoint, and it posts
 * the completion callback once no task is running. getSaveProgramData builds the same kind of
 * sequence for a single device and returns it as a list. That list starts with a delete command
 * and is not sent. The color-region table ht is filled once in the constructor and is passed to
 * every channel lookup.
 */
package com.lorrilor.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorrilor.EditProgramActivity;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.Search_Call_back;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.ColorRegion_DataStruct;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.network.SavePointSocket;
import com.lorrilor.value.ColorRegion_value;
import com.lorrilor.value.Define_Value;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The instance keeps the progress state of its latest savePoint call, so callers poll
 * getSavePersent and SaveFinish on the same object that started the save.
 */
public class ProgramFunc {

    private Context _context;
    private CommandImp _cmp;
    /**
     * Filled by initColorPickData from ColorRegion_value and handed to both Func channel-lookup
     * methods for every program point.
     */
    private Hashtable<String, ColorRegion_DataStruct> ht;// 檢查點是屬於哪個區域內
    /**
     * Indexed as [device position in group][slot][command bytes]: slot 0 holds the lunar command,
     * slots 1..n hold the points, and the following slots hold the effects.
     */
    byte[][][] data;
    int count = 0;
    /**
     * Set to true only by the polling timer once no socket task is running, and nothing in this
     * class sets it back to false.
     */
    private boolean SavePoint = false;
    /**
     * Percentage from 0 to 100 of socket tasks not in the RUNNING state, rewritten on every timer
     * tick.
     */
    private int Savepersent = 0;
    private Func mFunc;
    private ProgressDialog progressDialog;

    /**
     * mFunc and ht are set here before any other method runs, because every command builder below
     * depends on both.
     */
    public ProgramFunc(Context context) {
        _context = context;
        _cmp = new CommandImp();
        mFunc = FuncManager.getInstance().getFunc(context);
        ht = new Hashtable<>();
        initColorPickData();
    }

    /**
     * Ratio of the end-start span to the mid-start span, both as absolute milliseconds; e.g. start
     * 01/01/2020, mid 11/01/2020 (10 days), end 06/01/2020 (5 days) gives 0.5.
     */
    public double gettimePart(String start_time, String mid_time, String end_time) {
        double total, y;
        Date startdate = getStringToDate(start_time);
        Date middate = getStringToDate(mid_time);
        Date enddate = getStringToDate(end_time);
        // An unparseable date comes back null and throws a NullPointerException here; equal start
        // and mid dates make total 0, so the double division yields Infinity or NaN.
        total = Math.abs(middate.getTime() - startdate.getTime());
        y = Math.abs(enddate.getTime() - startdate.getTime());
        return y / total;
    }

    /**
     * Parses day/month/year with a new formatter on every call, and on a ParseException it prints
     * the trace and returns null.
     */
    private Date getStringToDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date mdate = null;
        try {
            mdate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mdate;
    }

    /**
     * Loads the points, effects and program stored under index, builds every device's command
     * slots, starts one socket task per device, and reports completion via search_call_back on the
     * activity's handler.
     */
    public void savePoint(final Context context, final int index, GroupStatus mgs, Search_Call_back search_call_back) {
        ProgramPointDAO mProgramPointDAO = new ProgramPointDAO(context);
        List<ProgramPoint> mPointList = mProgramPointDAO.getAll(index);
        mProgramPointDAO.close();
        ProgramEffectDAO mProgramEffectDAO = new ProgramEffectDAO(context);
        List<ProgramEffect> mEffectList = mProgramEffectDAO.getAll(index);
        mProgramEffectDAO.close();
        ProgramDAO mProgramDAO = new ProgramDAO(context);
        Program pg = mProgramDAO.getAll(index);
        mProgramDAO.close();
        // At least one effect slot is always reserved, because an empty effect list is replaced
        // below by a single placeholder effect command.
        int lunar_total = 1;
        if (mEffectList.size() > 0) {
            lunar_total = mEffectList.size();
        } else {
            lunar_total = 1;
        }
        // Slot count example: 3 points and 0 effects give 3+1+1 = 5 slots (lunar, three points,
        // placeholder); 3 points and 2 effects give 6.
        int pcount = mPointList.size() + 1 + lunar_total;//加上一個Lunar Cycle
        data = new byte[mgs.getDeviceCount()][pcount][];

        // Minute-of-day values split into hour and minute, e.g. 390 becomes 6 and 30.
        int dawn = pg.getDawn_time() / 60;//ddm-> dd hr mm mn
        int dawmin = pg.getDawn_time() % 60;
        int dusk = pg.getDusk_time() / 60;//ddm-> dd hr mm mn
        int duskmin = pg.getDusk_time() % 60;
        int lc = pg.getLunar_color();
        int lp = pg.getLunar_phase();

        // Built once and shared by reference across all devices; the program number byte in every
        // command here is index minus 3, so index 4 sends 1.
        byte[] g_lunar = _cmp.SAVE_USER_DEFINE_PROGRAM_LUNAR_CYCLE(
                (byte) (index - 3), (byte) pg.getLnunarcycle(),
                (byte) lp, (byte) dusk, (byte) duskmin,
                (byte) dawn, (byte) dawmin, (byte) lc,
                (byte) 2
        );
        for (int d_index = 0; d_index < mgs.getDeviceCount(); d_index++) {

            try {
                data[d_index][0] = g_lunar;

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Point p_num goes into slot p_num+1, and its sequence number p_num+1 is sent next to
            // the total point count.
            for (int p_num = 0; p_num < mPointList.size(); p_num++) {
                try {

                    ProgramPoint pp = mPointList.get(p_num);
                    int hr = pp.getMinute_of_day() / 60;
                    int min = pp.getMinute_of_day() % 60;

                    int angle = pp.getAngle();
                    int intensity = pp.getIntensity();
                    int red = pp.getRed();
                    int green = pp.getGreen();
                    String[] color = mFunc.angleToColor(angle);
                    int[] Finshi_chanel;
                    // Calibration comes from the device at the same position in the group, so the
                    // same point can yield different channel values on each device.
                    Calibration[] cal = mgs.getGroupDevice().get(d_index).getCalibrationAllIntArray();

                    // Angles below 90 or above 270 use the two-color lookup with both names from
                    // angleToColor; angles 90 to 270 inclusive use the single-color lookup, where
                    // a positive red or green value overrides channel 11 or channel 5.
                    if (angle < 90 || angle > 270) {
                        Finshi_chanel = mFunc.getTouchChanelindex_271_90(_context, angle, intensity, ht, color[0], color[1], cal);

                    } else {
                        Finshi_chanel = mFunc.getTouchChanelindex(_context, angle, intensity, ht, color[0], cal);

                        if (red > 0) {
                            Finshi_chanel[11] = pp.getRed();
                        }
                        if (green > 0) {
                            Finshi_chanel[5] = pp.getGreen();
                        }
                    }

                    // Every field is narrowed with a byte cast, so any value above 127 is sent as
                    // a negative byte.
                    data[d_index][p_num + 1] = _cmp.SAVE_USER_DEFINE_PROGRAM(
                            (byte) (index - 3), (byte) pg.getAcclimation(), (byte) mPointList.size(),
                            (byte) (p_num + 1), (byte) hr, (byte) min,
                            (byte) pg.getStart_percent(), (byte) pg.getPeriod_day(), (byte) 0x00,
                            mFunc.genSet_Chanel_Array(Finshi_chanel),
                            (byte) intensity, (byte) 0
                    );


                } catch (Exception e) {
                    // A point that throws leaves its slot null, and the loop goes on with the next
                    // point.
                    e.printStackTrace();
                }

            }

            try {
                // Effects follow the points, so effect l_index lands in slot l_index + points + 1;
                // e.g. with 3 points the first effect goes to slot 4.
                for (int l_index = 0; l_index < mEffectList.size(); l_index++) {
                    ProgramEffect pe = mEffectList.get(l_index);
                    int eh = pe.getMinute_of_day() / 60;//ddm-> dd hr mm mn
                    int em = pe.getMinute_of_day() % 60;
                    int ep = pe.getEffect_time();
                    int ef = pe.getEffect_type();
                    data[d_index][l_index + mPointList.size() + 1] = _cmp.SAVE_USER_DEFINE_PROGRAM_EFFECT(
                            (byte) (index - 3), (byte) 1, (byte) mEffectList.size(), (byte) (l_index + 1),
                            (byte) eh, (byte) em, (byte) ep, (byte) ef
                    );
                }

                // With no stored effects, a fixed placeholder effect whose second argument is 0
                // instead of 1 fills the one slot reserved by lunar_total.
                if (mEffectList.size() == 0) {
                    byte[] temp = _cmp.SAVE_USER_DEFINE_PROGRAM_EFFECT(
                            (byte) (index - 3), (byte) 0, (byte) 1,
                            (byte) 1, (byte) 10, (byte) 16, (byte) 1, (byte) 1
                    );


                    data[d_index][mPointList.size() + 1] = temp;


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mFunc.getAllDevice();
        // One task per device, each given only its own row of data and that device's IP, and run
        // on the application's LIMITED_TASK_EXECUTOR, so that executor limits how many run at
        // once.
        final SavePointSocket[] spsarray = new SavePointSocket[mgs.getDeviceCount()];
        for (int i = 0; i < spsarray.length; i++) {
            String mip = mgs.getGroupDevice().get(i).getIp();
            spsarray[i] = new SavePointSocket(_context, data[i], mip, Define_Value.Default_Port);
            spsarray[i].executeOnExecutor(((MyApp) _context.getApplicationContext()).LIMITED_TASK_EXECUTOR, 0);
        }

        // Poll the sockets to report progress and notify once all have finished
        final Timer timer = new Timer();
        // The first check runs after 50 ms and then every 200 ms on the Timer's own thread, until
        // the task cancels the timer.
        timer.schedule(new TimerTask() {

            boolean isRun = false;
            double count = 0;

            @Override
            public void run() {

                // count starts at the task total and drops by one for each RUNNING task, so it
                // counts tasks that are pending or finished; e.g. 4 tasks with 1 running give 3/4,
                // which is 75 percent.
                count = spsarray.length;
                isRun = false;
                for (int i = 0; i < spsarray.length; i++) {
                    if (spsarray[i].getStatus() == AsyncTask.Status.RUNNING) {
                        isRun = true;
                        count--;
                    }

                }
                // Keeps an empty group from computing 0/0.
                if (spsarray.length == 0) {

                    Savepersent = 0;
                } else {
                    Savepersent = (int) (count / spsarray.length * 100);
                }


                // No task in the RUNNING state means the save is treated as done: progress is
                // forced to 100 and the finished flag is set.
                if (!isRun) {
                    Savepersent = 100;

                    SavePoint = true;

                    ((EditProgramActivity) context).geteHander().post(new Runnable() {
                        @Override
                        public void run() {
                            search_call_back.onRequestComplete();
                        }
                    });

                    // Cancelling stops any later ticks, so the callback is posted only once.
                    timer.cancel();
                }
            }
        }, 50, 200);
    }

    /**
     * Returns, in send order, a delete command, the lunar command, one command per point, then the
     * effect commands or the placeholder. It returns null when no program row exists for index or
     * when its empty flag is 1.
     */
    public List<byte[]> getSaveProgramData(final Context context, final int index, Device mdevice) {

        List<byte[]> mData = new ArrayList<byte[]>();
        ProgramPointDAO mProgramPointDAO = new ProgramPointDAO(context);
        List<ProgramPoint> mPointList = mProgramPointDAO.getAll(index);
        mProgramPointDAO.close();
        ProgramEffectDAO mProgramEffectDAO = new ProgramEffectDAO(context);
        List<ProgramEffect> mEffectList = mProgramEffectDAO.getAll(index);
        mProgramEffectDAO.close();
        ProgramDAO mProgramDAO = new ProgramDAO(context);
        Program pg = mProgramDAO.getAll(index);
        mProgramDAO.close();
        int lunar_total = 1;
        if (pg != null) {
            if (pg.getEmpty() != 1) {
                if (mEffectList.size() > 0) {
                    lunar_total = mEffectList.size();
                }

                int dawn = pg.getDawn_time() / 60;//ddm-> dd hr mm mn
                int dawmin = pg.getDawn_time() % 60;
                int dusk = pg.getDusk_time() / 60;//ddm-> dd hr mm mn
                int duskmin = pg.getDusk_time() % 60;
                int lc = pg.getLunar_color();
                int lp = pg.getLunar_phase();

                //刪除設置點
                mData.add(_cmp.Delete_the_user_define_program((byte) (index - 3)));
                byte[] g_lunar = _cmp.SAVE_USER_DEFINE_PROGRAM_LUNAR_CYCLE(
                        (byte) (index - 3), (byte) pg.getLnunarcycle(),
                        (byte) lp, (byte) dusk, (byte) duskmin,
                        (byte) dawn, (byte) dawmin, (byte) lc,
                        (byte) 2
                );
                try {
                    mData.add(g_lunar);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                for (int p_num = 0; p_num < mPointList.size(); p_num++) {
                    try {

                        ProgramPoint pp = mPointList.get(p_num);
                        int hr = pp.getMinute_of_day() / 60;
                        int min = pp.getMinute_of_day() % 60;

                        int angle = pp.getAngle();
                        int intensity = pp.getIntensity();
                        int red = pp.getRed();
                        int green = pp.getGreen();
                        String[] color = mFunc.angleToColor(angle);
                        int[] Finshi_chanel;
                        // Only this one device's calibration is used for every point.
                        Calibration[] cal = mdevice.getCalibrationAllIntArray();
                        // Unlike savePoint, the 90 to 270 branch here raises a zero intensity to 1
                        // when red or green was added, so the two methods can send different
                        // intensity bytes for the same point.
                        if (angle < 90 || angle > 270) {
                            Finshi_chanel = mFunc.getTouchChanelindex_271_90(_context, angle, intensity, ht, color[0], color[1], cal);
                        } else {
                            Finshi_chanel = mFunc.getTouchChanelindex(_context, angle, intensity, ht, color[0], cal);

                            if (red > 0) {
                                Finshi_chanel[11] = pp.getRed();
                            }
                            if (green > 0) {
                                Finshi_chanel[5] = pp.getGreen();
                            }

                            //如果原始強度=0，但是有加上紅色和綠色的比例，則調整為原始強度=1
                            if (intensity == 0) {
                                if (red > 0 || green > 0) {
                                    intensity = 1;
                                }
                            }


                        }

                        mData.add(_cmp.SAVE_USER_DEFINE_PROGRAM(
                                (byte) (index - 3), (byte) pg.getAcclimation(), (byte) mPointList.size(),
                                (byte) (p_num + 1), (byte) hr, (byte) min,
                                (byte) pg.getStart_percent(), (byte) pg.getPeriod_day(), (byte) 0x00,
                                mFunc.genSet_Chanel_Array(Finshi_chanel),
                                (byte) intensity, (byte) 0
                        ));


                    } catch (Exception e) {
                        // A point that throws is left out of the list, while the other points
                        // still carry the total count and sequence numbers taken from the full
                        // point list.
                        e.printStackTrace();
                    }
                }

                try {
                    for (int l_index = 0; l_index < mEffectList.size(); l_index++) {
                        ProgramEffect pe = mEffectList.get(l_index);
                        int eh = pe.getMinute_of_day() / 60;//ddm-> dd hr mm mn
                        int em = pe.getMinute_of_day() % 60;
                        int ep = pe.getEffect_time();
                        int ef = pe.getEffect_type();
                        mData.add(_cmp.SAVE_USER_DEFINE_PROGRAM_EFFECT(
                                (byte) (index - 3), (byte) 1, (byte) mEffectList.size(), (byte) (l_index + 1),
                                (byte) eh, (byte) em, (byte) ep, (byte) ef
                        ));
                    }

                    if (mEffectList.size() == 0) {
                        byte[] temp = _cmp.SAVE_USER_DEFINE_PROGRAM_EFFECT(
                                (byte) (index - 3), (byte) 0, (byte) 1,
                                (byte) 1, (byte) 10, (byte) 16, (byte) 1, (byte) 1
                        );
                        mData.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The caller gets the list and is responsible for sending it; nothing here opens a
                // socket.
                return mData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Formats the current local time as yyyyMMddHHmmss, converts it to ASCII bytes and sends one
     * RTC-save command to each IP without waiting for a reply. A null array does nothing.
     */
    public void syncTime(final String[] ip) {
        if (ip != null) {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String mddd = inputFormat.format(new Date());
                    byte[] mDate = mFunc.String2ascii(mddd);
                    byte[] _mData = _cmp.SAVE_RTC(mDate);
                    for (int i = 0; i < ip.length; i++) {
                        // The port comes from the defalut_port resource, not from
                        // Define_Value.Default_Port, which savePoint uses.
                        mFunc.sentSingeCommandNonResponse(_context, ip[i], _context.getResources().getInteger(R.integer.defalut_port), _mData);
                    }

                }
            };
            // run() is called directly, so the sends happen one after another on the caller's
            // thread and not on a new thread.
            mRunnable.run();
        }
    }

    /**
     * Sends the RTC-read command to each IP in turn on the caller's thread, using
     * sentSingeCommand, the responding variant, instead of the non-response send used by syncTime.
     */
    public void getRTC(final String[] ip) {
        if (ip != null) {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {

                    byte[] _mData = _cmp.GetRTC();
                    for (int i = 0; i < ip.length; i++) {
                        mFunc.sentSingeCommand(_context, ip[i], _context.getResources().getInteger(R.integer.defalut_port), _mData);
                    }

                }
            };
            mRunnable.run();
        }
    }


    /**
     * Replaces ht with the table returned by setColorRegion, which is filled from the empty table
     * created in the constructor.
     */
    private void initColorPickData() {

        ColorRegion_value mcpvalue = new ColorRegion_value();
        ht = mcpvalue.setColorRegion(ht);
    }


    /**
     * Holds the value from the most recent timer tick and reaches 100 only after every socket task
     * has left the RUNNING state.
     */
    public int getSavePersent() {
        return Savepersent;
    }

    /**
     * Becomes true in the same timer tick that sets progress to 100 and posts the completion
     * callback.
     */
    public boolean SaveFinish() {
        return SavePoint;
    }

}
