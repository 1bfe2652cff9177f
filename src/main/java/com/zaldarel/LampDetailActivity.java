/*
 * Shows the details of one lamp. onCreate reads the stored lamp detail record from DataFunction
 * and looks up the matching Device by its serial number. onStart then fills the views from that
 * record, but only if the device was found. onResume asks the lamp for its firmware version, then
 * saves the reply and shows it. The delete button opens a confirm dialog, and is hidden when the
 * lamp's serial matches the first stored master's SSID.
 */
package com.zaldarel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.PackageCallback;
import com.lorrilor.custom_view.ManualCircle;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.MasterDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.LampDetialStruct;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.Program;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Pattle_RGB;

import java.util.ArrayList;
import java.util.List;

public class LampDetailActivity extends AppCompatActivity{

    private Intent intent;
    /**
     * Detail record loaded in onCreate; it supplies the serial used to find the device, and the
     * mode, angle, colour and intensity that onStart shows.
     */
    private LampDetialStruct lampDetialStruct;
    /**
     * Null when no stored device has the record's serial; onStart and getFW then do nothing.
     */
    private Device device;
    private Func mFunc;
    /**
     * Created in onCreate on the UI thread, so Runnables posted to it from the firmware callback
     * run on that thread.
     */
    private Handler mHandler;

    @Override
    protected void onStart() {
        super.onStart();
        // device and lampDetialStruct are both set in onCreate, so checking device alone is enough
        // here.
        if (device != null) {
            int angle = lampDetialStruct.getAngle();
            int intensity = lampDetialStruct.getIntensity();
            int red = lampDetialStruct.getRed();
            int green = lampDetialStruct.getGreen();
            initData(lampDetialStruct.getMode(), red, green,
                    device, angle, intensity);
        }
    }

    /**
     * Sends one READ_FW_VERSION command and handles the reply in a callback. The callback checks
     * device again because the reply arrives later.
     */
    private void getFW() {
        if (device == null) {
            return;
        }
        List<byte[]> listCMD = new ArrayList<>();
        listCMD.add(new CommandImp().READ_FW_VERSION());
        device.sentCmdResponse(listCMD, new PackageCallback() {
            @Override
            public void onRequestComplete(String akStr, String ip) {
                if(device==null){return;}
                try {
                    Gson gson = new Gson();
                    // The reply string is JSON for an array of byte arrays; only the first one is
                    // parsed.
                    byte[][] source = gson.fromJson(akStr, byte[][].class);
                    // A first packet of five bytes or fewer is dropped before it reaches
                    // getParserSN.
                    if (source == null || source[0] == null || source[0].length <= 5) {
                        return;
                    }
                    final String FW = mFunc.getParserSN(source[0]);
                    // A parsed string of two characters or fewer is treated as no firmware, so
                    // nothing is saved or shown.
                    if (FW == null || FW.length() <= 2) {
                        return;
                    }
                    Log.d("go", "IP:" + ip + " FW:" + FW);
                    DeviceDAO deviceDAO = new DeviceDAO(LampDetailActivity.this);
                    device.setFirmware(FW);
                    // Saves the device with its new firmware value, so later reads of the device
                    // return the version just read.
                    deviceDAO.insert(device);
                    deviceDAO.close();
                    final TextView fwtxt = (TextView)findViewById(R.id.lamp_fw);
                    if (fwtxt != null) {
                        // Posting through mHandler keeps setText on the UI thread, whatever thread
                        // the callback runs on.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fwtxt.setText(device.getFirmwareStr());
                            }
                        });
                    }
                    else {
                        Log.d("go","fwtxt is null");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The restart check runs before super.onResume; getFW still runs afterwards either way.
        if(((MyApp)getApplication()).checkNeedRebot(LampDetailActivity.this)){
            mFunc.restartAPP(LampDetailActivity.this);
        }
        super.onResume();
        // onStart has already filled lamp_fw from the stored value, so this read only refreshes it
        // when a valid reply comes in.
        getFW();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp_detail);
        mFunc = FuncManager.getInstance().getFunc(this);
        mHandler = new Handler();
        initToolbar();
        intent = getIntent();
        DataFunction dataFunc = new DataFunction(this);
        lampDetialStruct = dataFunc.getLampDetail();
        String device_sn = lampDetialStruct.getDevice_sn();
        DeviceDAO deviceDAO = new DeviceDAO(LampDetailActivity.this);
        device = deviceDAO.getBySN(device_sn);
        deviceDAO.close();
    }

    /**
     * Fills the colour or program preview, the text fields and the delete button. It is called
     * from each onStart, so the listener and the views are set again every time the screen
     * returns.
     */
    private void initData(int mode, int red, int green, Device device, int angle, int intensity) {
        TextView color = (TextView) findViewById(R.id.color_image);
        RelativeLayout programPicLayout = (RelativeLayout) findViewById(R.id.program_pic_layout);
        ImageView pic = (ImageView) findViewById(R.id.pic);
        // A mode of zero or less shows a colour swatch from the angle; a positive mode shows that
        // program's picture and hides nothing.
        if (mode <= 0) {
            if (angle > 90 && angle < 270) {
                int percentIntensity = mFunc.getIntensityPercent(intensity);
                // Red and green are shown as whole percents of 4095, cut down to an int. For
                // example red 2048 gives 2048/4095*100 = 50.01, which shows as "+50".
                String show = String.format("R%s\nG%s\n%s%%",
                        "+" + (int) ((float) red / (float) 4095 * 100), "+" + (int) ((float) green / (float) 4095 * 100), percentIntensity);
                color.setText(show);
                // The text turns black only for angles in the lower part of the 90–270 range.
                if (angle > 90 && angle < 150) {
                    color.setTextColor(Color.BLACK);
                }
            } else {
                color.setText(mFunc.getIntensityPercent(intensity) + "%");
            }
            // The swatch colour is read from the palette table at index angle.
            ManualCircle r = new ManualCircle(Pattle_RGB.pattle_rgb[angle]);
            mFunc.setBackgroundOfVersion(color, r);
            programPicLayout.setVisibility(View.INVISIBLE);
        } else {
            ProgramDAO programDAO = new ProgramDAO(this);
            Program pro = programDAO.getAll(mode);
            programDAO.close();
            Bitmap icon = null;
            if (pro != null) {
                icon = mFunc.getProgramPICSmall(mode, pro);
            }
            if (icon != null) {
                // The icon is scaled to 114 by 68 dp, turned into pixels for this screen, with no
                // filtering.
                Bitmap pictureSmall = Bitmap.createScaledBitmap(icon, (int) mFunc.convertDpToPixel(114f, this), (int) mFunc.convertDpToPixel(68f, this), false);
                mFunc.setBackgroundOfVersion(pic, new BitmapDrawable(pictureSmall));
            }
        }
        ((TextView) findViewById(R.id.lamp_sn)).setText(device.getSn());
        ((TextView) findViewById(R.id.lamp_ssid)).setText("Kessil_" + device.getSn());
        ((TextView) findViewById(R.id.lamp_fw)).setText(device.getFirmwareStr());
        ((TextView) findViewById(R.id.lamp_ssnumber)).setText(device.getSn());
        ((TextView) findViewById(R.id.lamp_rgst_day)).setText(mFunc.unixTimeToDataString((device.getRegister_day())));

        final Button btn = ((Button) findViewById(R.id.lamp_delete));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFunc.showDeleteLampDialogInfo(LampDetailActivity.this, device);
            }
        });
        // The lamp acting as master cannot be deleted
        MasterDAO masterDAO = new MasterDAO(this);
        List<Master> mas = masterDAO.getAll();
        masterDAO.close();
        // Only the first stored master is checked.
        if (mas != null && mas.size() > 0) {
            Master ms = mas.get(0);
            // The fixed SSID prefix is removed, and what is left must equal this lamp's serial for
            // the button to be hidden.
            if (device.getSn().equals(ms.getSsid().replace("Kessil_", ""))) {
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.infomation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFunc.changleToolbarTitleTextStyle(toolbar);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back, so it returns to the screen that opened this one and does
        // not start a parent activity.
        onBackPressed();
        return true;
    }
}
