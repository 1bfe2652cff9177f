/*
 * Edits one timed lighting program point (a time of day, a color-wheel angle, an intensity and
 * red/green offsets) and sends each change live to the devices of the current group. onCreate
 * loads the point from the database or builds a default new one, then wires the wheel, seek bars,
 * +/- buttons and time picker; a posted runnable then pushes the stored values into the widgets.
 * Every setter writes into programPoint and resends commands, so programPoint is the shared state
 * that the widgets and device commands read from. Leaving via Back or Up saves the point, unless
 * another point sits at the same minute, in which case a confirm dialog decides whether to
 * overwrite it.
 */
package com.zaldarel;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrilor.Adapter.ColorAdapter_v2;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.custom_callback.Angle_Callback;
import com.lorrilor.custom_interface.NoticeDialogListener;
import com.lorrilor.custom_listener.RepeatListener;
import com.lorrilor.custom_view.ColorWheel;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Pattle_RGB;
import com.zaldarel.fragment.ConfirmDialogFragment;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own touch, click, seek-bar and confirm-dialog listener, so each callback below
 * branches on the view id to tell the three seek bars or the buttons apart.
 */
public class AddPtActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, NoticeDialogListener {

    private ColorWheel colorWheel;

    /**
     * Passed to setResult as the result code, together with the minute-of-day extra, on both the
     * normal save path and the overwrite path.
     */
    private final int requestcode=66;

    private int angle;
    /**
     * Time in milliseconds of the last command batch; sentCmd updates it only when at least one
     * device was sent to.
     */
    long lastSent = 0;

    private SeekBar intensitybar;
    private SeekBar redIntensity;
    private SeekBar greenIntensity;

    private TextView intensitytxt,Redtext,Greentxt;

    /**
     * The point being edited, and the single source for what gets saved and sent; id -1 marks a
     * point not yet in the database. It stays null when an existing id is given but the lookup
     * finds nothing, and most methods guard for that.
     */
    private ProgramPoint programPoint;

    private LinearLayout rgb_layout;
    private LinearLayout intensity_layout;
    private String rg_text;



    /**
     * Re-read from groupStatus on every send, so changes to the group's devices show up without
     * reloading.
     */
    private List<Device> deviceList;
    private GroupStatus groupStatus;

    private Button useSaveColor,btnDelete;

    private GridView gv;
    private RecyclerView recyclerView;
    private ColorAdapter_v2 colorAdapter;

    private NestedScrollView topContainer;

    private Button cancel;
    private Button delete;
    private ImageButton delete2;

    /**
     * Helper obtained from FuncManager that builds device commands, step values, dialogs and text
     * styling for this screen.
     */
    private Func mFunc=FuncManager.getInstance().getFunc(null);

    /**
     * Whether the saved-colors dialog is in delete mode; drives the visibility of its cancel and
     * delete buttons.
     */
    private boolean isDelete =false;

    /**
     * Saved colors shown in the dialog, reloaded from the database after each batch delete.
     */
    private List<SaveColor>list;

    private boolean initOK=false;

    private int PointclickIndex=0;

    /**
     * Set by the Up handler to the clashing point found by checkOverWriet; the confirm dialog's
     * positive click deletes it by id.
     */
    ProgramPoint overWrietPoint ;

    /**
     * Position of the point, shown in the toolbar title when an existing point is edited.
     */
    private long pointIndex;

    @Override
    protected void onResume() {

        // Checked before super.onResume; when the application reports that a restart is needed,
        // mFunc restarts the app from this activity.
        if (((MyApp)getApplication()).checkNeedRebot(this)){
            mFunc.restartAPP(this);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the time and angle survive recreation. initData reapplies them over the database
        // copy, but only on the existing-point path, so a recreated new point starts again from
        // 12:00 and the default angle.
        savedInstanceState.putInt("getMinute_of_day",programPoint.getMinute_of_day());
        savedInstanceState.putInt("angle",programPoint.getAngle());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_pt_v2);
        // Order matters: initTimerPicker must find the hour and minute fields before initData
        // writes text into them, and initToolbar reads the id that initData sets.
        // initManaulCompoment must also find the wheel, bars and scroll view before the listener
        // setup calls that use them.
        initTimerPicker();
        if (savedInstanceState == null) {
            Log.d("go","first ");
            initData(null);
        } else {
            Log.d("go","save instancestate");
            // restore saved data and initialize app in default way.
            initData(savedInstanceState);
        }
        initToolbar();
        initManaulCompoment();
        initSeekbarEvent();
        initAddSubButton();
        initbutton();
        initTouchEvent();

    }


    private void initTouchEvent() {
        topContainer.setOnTouchListener(this);

        // Angle changes from the wheel go through setColorWheelVar, the same path that the posted
        // setup and updateUI use.
        colorWheel.setCallback(new Angle_Callback() {
            @Override
            public void onRequestComplete(int hsvColor, boolean byUser) {
                setColorWheelVar(hsvColor, byUser);

            }
        });

    }

    private void initbutton() {
        useSaveColor = findViewById(R.id.usesavecolor);
        useSaveColor.setOnClickListener(this);
    }

    private void initSeekbarEvent() {
        // 調整亮度
        intensitybar.setOnSeekBarChangeListener(this);

        // 調整紅色
        redIntensity.setOnSeekBarChangeListener(this);

        // 調整綠色
        greenIntensity.setOnSeekBarChangeListener(this);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // app life cycle
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // data
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initData(Bundle savedInstanceState) {
        DataFunction dataFunction = new DataFunction(this);
        long Programpht_id,program_id,group_id;

        Programpht_id =dataFunction.getProgramPointID();
        program_id=dataFunction.getProgramID();
        group_id=dataFunction.getGroupID();
        pointIndex = dataFunction.getProgramPointIndex();

        // A positive stored id means an existing point is being edited; anything else builds a new
        // one with defaults.
        if (Programpht_id> 0) {
            ProgramPointDAO programPointDAO = new ProgramPointDAO(this);
            programPoint = programPointDAO.getAllByPointID(Programpht_id);

            programPointDAO.close();
            if (programPoint != null) {
                // On recreation, the saved time and angle replace the values just loaded from the
                // database.
                if (savedInstanceState!=null){

                    programPoint.setMinute_of_day(savedInstanceState.getInt("getMinute_of_day"));
                    programPoint.setAngle(savedInstanceState.getInt("angle"));
                }

                // Splits minutes since midnight into the two text fields; for example, 615 gives
                // 10 and 15, and 65 is shown as "01" and "05".
                mHour = programPoint.getMinute_of_day() / 60;
                mMinute = programPoint.getMinute_of_day() % 60;
                mHourText.setText(String.format(Locale.getDefault(),"%02d", mHour));
                mMinuteText.setText(String.format(Locale.getDefault(),"%02d", mMinute));

                angle = programPoint.getAngle();
            }
        } else {
            programPoint = new ProgramPoint();
            // 初始時間
            mHour = 12;
            mMinute = 0;
            // Id -1 marks the point as unsaved. savePoint and the overwrite dialog then call
            // insertNewProgramPoint instead of insert, and initToolbar keeps the new-point title.
            programPoint.setId(-1);
            mHourText.setText(String.format(Locale.getDefault(),"%02d", mHour));
            mMinuteText.setText(String.format(Locale.getDefault(),"%02d", mMinute));

            // Default angle and intensity for a new point; with the default time of 12:00, the
            // stored minute of day becomes 720.
            programPoint.setAngle(265);
            programPoint.setIntensity(127);
            programPoint.setProgram_id((int) program_id);

            // 儲存時間
            programPoint.setMinute_of_day(mHour * 60 + mMinute);

        }


        // Loaded on either path; if it is null, deviceList stays unset and no commands are sent.
        groupStatus = dataFunction.loadGroupStatus(this,group_id);


        if (groupStatus != null) {
            deviceList = groupStatus.getGroupDevice();
        }
    }

    private void initManaulCompoment() {
        colorWheel = findViewById(R.id.color_wheel);

        topContainer = findViewById(R.id.scrollview);
        intensitybar = findViewById(R.id.intensity);

        rgb_layout = findViewById(R.id.rgb_layout);
        intensity_layout = findViewById(R.id.intensity_layout);

        Redtext = findViewById(R.id.red_intensity_text);
        Greentxt = findViewById(R.id.green_intensity_text);

        redIntensity = findViewById(R.id.red);
        greenIntensity = findViewById(R.id.green);

        intensitytxt = findViewById(R.id.intesity_text);

        // Deferred with post so it runs after the wheel is attached and laid out. By then the seek
        // bar listeners are wired, so each setProgress that changes a value also fires
        // onProgressChanged and sends to the devices.
        colorWheel.post(new Runnable() {
            @Override
            public void run() {

                if (programPoint != null) {
                    colorWheel.setAngle(programPoint.getAngle());
                    // intensity position
                    intensitybar.setProgress(programPoint.getIntensity());

                    redIntensity.setProgress(programPoint.getRed());
                    greenIntensity.setProgress(programPoint.getGreen());

                    // Also called directly so the labels and wheel reflect the stored red and
                    // green even when setProgress leaves a bar unchanged and fires no callback.
                    setRed(programPoint.getRed());
                    setGreen(programPoint.getGreen());
                    initOK=true;

                    // Applies the stored angle with byUser false, which sets the RGB panel
                    // visibility and the bar tint, then sends once more.
                    setColorWheelVar(programPoint.getAngle(), false);

                }
            }
        });

    }


    /**
     * Builds the saved-colors dialog from an inflated view; the cancel and batch-delete buttons
     * start hidden, and only the delete-mode icon is shown.
     */
    private void initUseSaveColor(View view) {
        isDelete =false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        cancel=(Button)view.findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        delete=(Button)view.findViewById(R.id.delete);
        delete.setVisibility(View.INVISIBLE);
        delete2=(ImageButton)view.findViewById(R.id.delete_2);
        dialog.setView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final AlertDialog dialogUseSaveColor =dialog.show();
        lp.copyFrom(dialogUseSaveColor.getWindow().getAttributes());
        // Fixes the dialog window at 286 by 430 density-independent units converted to pixels; at
        // density 2.0 that is 572 by 860. The attributes are copied after show(), once the window
        // exists.
        double d = getResources().getDisplayMetrics().density;
        lp.width = (int) (286 * d);
        lp.height = (int) (430 * d);
        dialogUseSaveColor.getWindow().setAttributes(lp);


        delete2.setOnClickListener(deleteEvent);

        // Posted so the grid is looked up and filled after the dialog has been shown; colorAdapter
        // is created here, so deleteEvent relies on this having run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView=(RecyclerView)dialogUseSaveColor.findViewById(R.id.colorgrid);

                SaveColorDAO scsql = new SaveColorDAO(AddPtActivity.this);

                list= scsql.getAll();
                scsql.close();

                colorAdapter= new ColorAdapter_v2(AddPtActivity.this,list,dialogUseSaveColor);
                recyclerView.setLayoutManager(new GridLayoutManager(AddPtActivity.this,3));
                recyclerView.setAdapter(colorAdapter);


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isDelete =false;
                        colorAdapter.setDelete(false);
                        cancel.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
                        delete.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
                        delete2.setVisibility(View.VISIBLE);
                    }
                });
                // Deletes every saved color whose delete flag is set, then reloads from the
                // database so the grid shows what is actually stored, and turns the adapter's
                // delete mode off.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SaveColorDAO saveColorDAO=new SaveColorDAO(AddPtActivity.this);
                        for (SaveColor saveColor:list){
                            if (saveColor.isDeleteChick()){
                                saveColorDAO.delete(saveColor.getId());
                            }
                        }
                        list=saveColorDAO.getAll();
                        saveColorDAO.close();
                        colorAdapter.setData(list);
                        colorAdapter.setDelete(false);
                        cancel.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
                        delete.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
                        delete2.setVisibility(View.VISIBLE);
                    }
                });
            }
        });



    }
    /**
     * Enters delete mode: hides the mode icon, shows the cancel and batch-delete buttons, and
     * switches the adapter to selection.
     */
    private  View.OnClickListener deleteEvent=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isDelete =true;
            delete2.setVisibility(View.INVISIBLE);
            colorAdapter.setDelete(true);
            cancel.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
            delete.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
        }
    };



    /**
     * Each +/- button goes through RepeatListener; red and green use the RG step functions, while
     * intensity uses the general ones.
     */
    private void initAddSubButton() {
        // 红色
        Button btn_red_add = (Button) findViewById(R.id.red_add);
        btn_red_add.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = redIntensity.getProgress();
                val = mFunc.addRGProgress(val);

                // setRed runs before the bar moves, so it redraws the wheel with the old bar
                // value. The following setProgress fires onProgressChanged, which calls setRed
                // again with the new value and brings the wheel up to date.
                setRed(val);
                redIntensity.setProgress(val);

            }
        }));

        Button btn_red_sub = (Button) findViewById(R.id.red_sub);
        btn_red_sub.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = redIntensity.getProgress();
                val = mFunc.subRGProgress(val);
                // After stepping down, any value of 41 or less snaps to 0; for example, 30 becomes
                // 0 while 50 stays 50.
                val = val <= 41 ? 0 : val;

                setRed(val);
                redIntensity.setProgress(val);

            }
        }));





        // 绿色
        Button btn_green_add = (Button) findViewById(R.id.green_add);
        btn_green_add.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = greenIntensity.getProgress();
                val = mFunc.addRGProgress(val);

                setGreen(val);
                greenIntensity.setProgress(val);

            }
        }));

        Button btn_green_sub = (Button) findViewById(R.id.green_sub);
        btn_green_sub.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = greenIntensity.getProgress();
                val = mFunc.subRGProgress(val);
                // Same snap to 0 at 41 or below as the red button.
                val = val <= 41 ? 0 : val;

                setGreen(val);
                greenIntensity.setProgress(val);

            }
        }));







        // 调整亮度
        Button btn_add = (Button) findViewById(R.id.intensity_add);
        btn_add.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = intensitybar.getProgress();
                val = mFunc.addProgress(val);
                // Here the bar moves first and setIntensity follows, so the label and command use
                // the new value; the setProgress callback has already sent once, so this sends a
                // second time.
                intensitybar.setProgress(val);
                setIntensity(val);


            }
        }));

        Button btn_sub = (Button) findViewById(R.id.intensity_sub);
        btn_sub.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = intensitybar.getProgress();
                val = mFunc.subProgress(val);
                intensitybar.setProgress(val);
                setIntensity(val);

            }
        }));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.new_program_point));
        // Only an existing point (id other than -1) gets the numbered title; a null point keeps
        // the new-point title.
        if (programPoint != null && programPoint.getId() != -1) {
           toolbar.setTitle(getString(R.string.program_point)+" "+ pointIndex);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        btnDelete = (Button) findViewById(R.id.delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title decides the branch. A new point is passed to the delete dialog as
                // null. An existing point cannot be deleted while the application's list holds
                // only one point; a snackbar is shown instead.
                if (toolbar.getTitle().toString().equals(getString(R.string.new_program_point))) {
                    mFunc.showDeletePointDialog(AddPtActivity.this, null, toolbar.getTitle().toString());
                } else {

                    if (((MyApp) getApplication()).getProgramPointList().size() == 1) {
                        mFunc.showSnackBar(btnDelete, getString(R.string.must_one_point), Snackbar.LENGTH_LONG);
                        return;
                    }

                    mFunc.showDeletePointDialog(AddPtActivity.this, programPoint, toolbar.getTitle().toString());
                }
            }
        });

        mFunc.changleToolbarTitleTextStyle(toolbar);

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // time picker
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private EditText mHourText, mMinuteText;
    private int mHour;
    private int mMinute;
    private void  initTimerPicker(){
        mHourText =  findViewById(R.id.hour_txt);
        mMinuteText = findViewById(R.id.minu_txt);
        findViewById(R.id.time_click_view).setOnClickListener(timeClick);
    }


    /**
     * The picker is 24-hour, so hourOfDay runs from 0 to 23; 7:05 is stored as 7*60+5 = 425
     * minutes of day.
     */
    private TimePickerDialog.OnTimeSetListener mTimerPickerListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;

            mHourText.setText(String.format("%02d", mHour));
            mMinuteText.setText(String.format("%02d", mMinute));

            programPoint.setMinute_of_day(mHour * 60 + mMinute);
        }


    };
    private View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opens at the current time; the last argument selects 24-hour mode.
            TimePickerDialog timePickerDialog = new TimePickerDialog(AddPtActivity.this, R.style.CustomTheme, mTimerPickerListener, mHour, mMinute, true);
            timePickerDialog.show();
            // Buttons are fetched after show() because an AlertDialog creates them only when it is
            // shown; before that, getButton returns null.
            Button positiveButton = timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE);
            Button negativeButton = timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE);

            mFunc.setTextFontFamily(positiveButton,false);
            mFunc.setTextFontFamily(negativeButton,false);
            positiveButton.setText(getString(R.string.ok));
            negativeButton.setText(getString(R.string.cancel));

        }
    };
    @Override
    public boolean onSupportNavigateUp() {
        // checkOverWriet returns another point at the same minute. With none, Back saves and
        // closes; otherwise dialog type 2 asks to overwrite the point with the shown index, and
        // the answer arrives in onDialogPositiveClick or onDialogNegativeClick.
        overWrietPoint= checkOverWriet(programPoint);
        if (overWrietPoint==null){
            onBackPressed();
        }else {
            ConfirmDialogFragment confirmDialogFragment=ConfirmDialogFragment.newInstance(2,
                    getString(R.string.overwirte),
                    String.format(getString(R.string.overwritept),String.valueOf(overWrietPoint.getIndex())),
                    getString(R.string.overwirte),
                    getString(R.string.cancel)
                    );
            confirmDialogFragment.show(getSupportFragmentManager(),"Overwrite");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Another point at the same minute takes the same overwrite question as the Up button.
        if (programPoint != null && checkOverWriet(programPoint) != null) {
            onSupportNavigateUp();
            return;
        }

        // Reached only with no clash, either directly or via Up. It saves, returns the minute of
        // day as the time extra (12:00 gives 720), and finishes.
        savePoint();
        Intent intent= new Intent();
        intent.putExtra("time",mHour * 60 + mMinute);
        setResult(requestcode,intent);
        finish();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // user action
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setColorWheelVar(int colorWheelDegree, boolean byUser) {

        // 顯示rgb的seekbar
        if (colorWheelDegree > 90 && colorWheelDegree < 270) {
            // The red/green panel is shown only for angles strictly between 90 and 270; 90 and 270
            // themselves hide it, while the default 265 shows it.
            rgb_layout.setVisibility(View.VISIBLE);
        } else {
            rgb_layout.setVisibility(View.GONE);
        }

        if (programPoint != null) {
            colorWheel.setRG(programPoint.getRed(),programPoint.getGreen());
        }

        // Tints the intensity bar with the palette entry indexed by the angle, so the angle must
        // be a valid index into Pattle_RGB.pattle_rgb.
        mFunc.setProcessbarColor(intensitybar, Pattle_RGB.pattle_rgb[colorWheelDegree]);

        if (programPoint != null) {
            programPoint.setAngle(colorWheelDegree);

        }
        // Sending needs both the group and its device list; the angle is stored on the point
        // first, so later red, green and intensity changes send with it.
        if (groupStatus != null && deviceList != null) {
            sentData(colorWheelDegree, byUser);
        }
    }

    private void sentData(int colorwheelAngle, boolean byUser){
        sentCmd(colorwheelAngle,byUser);
    }

    private void sentCmd(int colorwheelAngle, boolean byUser) {
        // With no group status there are no devices to send to.
        if (groupStatus == null) {
            return;
        }
        // Each device gets its own command, built from the angle, the current bar values and that
        // device's calibration array.
        deviceList = groupStatus.getGroupDevice();
        if (deviceList != null && deviceList.size() > 0) {
            for (Device device : deviceList) {
                byte[] sentCmd = mFunc.getClibrationByAngle(AddPtActivity.this, colorwheelAngle, intensitybar.getProgress(), device.getCalibrationAllIntArray(),redIntensity.getProgress(),greenIntensity.getProgress());
                device.sentCmdOne(sentCmd);
            }
            // Stamped once per batch, after all devices, and only when the list was non-empty.
            lastSent=System.currentTimeMillis();
        }
    }
    private void setRed(int Redprogress){
        // Shows the offset as a whole percent of 4095 with a plus sign; 2048 gives 2048/4095*100 =
        // 50.01, truncated to "+50".
        Redtext.setText("+"+String.valueOf((int)(((float)Redprogress/4095)*100)));
        if (programPoint!=null){
            programPoint.setRed(Redprogress);
            sentCmd(programPoint.getAngle(),true);
        }
        // Uses the bar positions, not the argument, for both channels.
        colorWheel.setRG(redIntensity.getProgress(),greenIntensity.getProgress());

    }
    private void setGreen(int Greenprogress){
        Greentxt.setText("+"+String.valueOf((int)(((float)Greenprogress/4095)*100)));
        if (programPoint!=null){
            programPoint.setGreen(Greenprogress);
            sentCmd(programPoint.getAngle(),true);
        }

        colorWheel.setRG(redIntensity.getProgress(),greenIntensity.getProgress());

    }
    private void setIntensity(int intensityprogress){
        // The label's percent comes from mFunc.getIntensityPercent, not from the fixed 4095
        // divisor that red and green use.
        intensitytxt.setText(String.valueOf(mFunc.getIntensityPercent(intensityprogress))+"%");
        if (programPoint!=null){
            programPoint.setIntensity(intensityprogress);
            sentCmd(programPoint.getAngle(),true);
        }

    }
    /**
     * Applies a full color at once. The wheel angle goes first, so the RGB panel and tint match;
     * then each setter stores and sends. Last, the bars are moved, and their callbacks repeat the
     * setters with the same values.
     */
    public void updateUI(int angle, int red, int green, int intensity) {
        colorWheel.setAngle(angle);

        setColorWheelVar(angle, false);
        setRed(red);
        setGreen(green);
        setIntensity(intensity);

        intensitybar.setProgress(intensity);
        redIntensity.setProgress(red);
        greenIntensity.setProgress(green);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // db action
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void savePoint() {
        // An id above 0 goes through insert and -1 through insertNewProgramPoint; an id of 0 or
        // any other negative id writes nothing.
        if (programPoint != null) {
            ProgramPointDAO programPointDAO = new ProgramPointDAO(this);
            if (programPoint.getId() > 0) {
                programPointDAO.insert(programPoint);
            } else if (programPoint.getId() == -1) {
                programPointDAO.insertNewProgramPoint(programPoint);
            }
            programPointDAO.close();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // private function
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private ProgramPoint checkOverWriet(ProgramPoint programPoint){
        // Scans the application's point list for another point (different id) at the same minute;
        // when several match, the last one wins. For example, editing id 5 at 480 while id 7 is
        // also at 480 returns id 7. A null or empty list gives null.
        ProgramPoint overwritePoint=null;
        List<ProgramPoint> pointList= ((MyApp) getApplication()).getProgramPointList();
        if (pointList!=null&&pointList.size()>0){
            for (ProgramPoint point :pointList) {
                if (point.getMinute_of_day() == programPoint.getMinute_of_day()&&programPoint.getId()!=point.getId()){
                    overwritePoint=point;
                }
            }

        }


        return overwritePoint;
    }

    /**
     * Euclidean distance truncated to int; (0,0) to (3,4) gives 5.
     */
    private int  distance(int x1,int y1, int x2, int y2){
        return (int)Math.sqrt( Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));
    }
/////////////////////////////////////ON TOUCH////////////////////////////////////////////////////


    private boolean mScrollable = true;



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // For the scroll view, both down and up set mScrollable true and nothing sets it false, so
        // the method returns false and the scroll view handles the touch itself.
        if (v.getId() == topContainer.getId()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mScrollable = true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mScrollable = true;


            }

            return !mScrollable;
        }

        return false;
    }
/////////////////////////////////////ON CLICK////////////////////////////////////////////////////


    @Override
    public void onClick(View v) {
        // Inflates a fresh dialog layout on every tap, so each opening gets new cancel and delete
        // views.
        if (v.getId() == useSaveColor.getId()) {
            LayoutInflater inflater=getLayoutInflater();
            View view=inflater.inflate(R.layout.dialog_save_current_color_v2,null);
            initUseSaveColor(view);
        } else if (v.getId() == topContainer.getId()) {

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes from the user and from code both land here and are stored and sent;
        // each bar maps to its own setter.
        if(seekBar.getId() == intensitybar.getId()) {

             intensitybar.setProgress(progress);

            setIntensity(progress);

        }else if (seekBar.getId()==redIntensity.getId()){
            setRed(progress);

        }else if (seekBar.getId()==greenIntensity.getId()){
            setGreen(progress);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the final position is applied again, which sends one more command.
        if(seekBar.getId() == intensitybar.getId()) {
        setIntensity(seekBar.getProgress());

        }else if (seekBar.getId()==redIntensity.getId()){

            setRed(seekBar.getProgress());

        }else if (seekBar.getId()==greenIntensity.getId()){

            setGreen(seekBar.getProgress());

        }
    }

    @Override
    public void onDialogPositiveClick() {
        // Removes the clashing point by id first, then stores this one, using
        // insertNewProgramPoint for an unsaved (-1) point. The result carries the minute of day,
        // as on the normal Back path.
        if (programPoint!=null){
            if (programPoint.getId() != -1) {
                ProgramPointDAO programPointDAO = new ProgramPointDAO(this);
                programPointDAO.delete((int)overWrietPoint.getId());
                programPointDAO.insert(programPoint);
                programPointDAO.close();
            } else {

                ProgramPointDAO programPointDAO2 = new ProgramPointDAO(this);
                programPointDAO2.delete((int)overWrietPoint.getId());
                programPointDAO2.insertNewProgramPoint(programPoint);
                programPointDAO2.close();
            }
        }

        Intent intent= new Intent();
        intent.putExtra("time",programPoint.getMinute_of_day());
        setResult(requestcode,intent);
        finish();
    }

    /**
     * Declining the overwrite leaves the screen open with nothing saved.
     */
    @Override
    public void onDialogNegativeClick() {

    }

}
