/*
 * Lets the user pick a light color on a wheel image and adjust intensity and red/green add-ons
 * with seek bars and repeat-press buttons, sending each change to every device in the current
 * group. A touch on the wheel becomes an angle through mFunc.getAngles. setColorWheelVar then
 * moves the marker using a precomputed position table, recolors the label from a palette indexed
 * by that angle and sends a command. setRed, setGreen and setIntensity write into the GroupStatus
 * taken from the hosting MainActivity and call sentCmd, which builds one byte command per device.
 * The wheel geometry and groupStatus are set only after the first layout pass. A dialog lists
 * saved colors read through SaveColorDAO and can delete checked ones.
 */
package com.zaldarel.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorrilor.Adapter.ColorAdapter_v2;
import com.lorrilor.MainActivity;
import com.lorrilor.R;
import com.lorrilor.custom_listener.RepeatListener;
import com.lorrilor.custom_view.BoldTextView;
import com.lorrilor.custom_view.RegularTextView;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Pattle_RGB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch, click and seek-bar listener, and each callback tells its source apart by
 * comparing view ids.
 */
public class Fragment_manual extends Fragment implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Obtained from the FuncManager singleton; supplies the step sizes for the plus and minus
     * buttons, the angle math, the intensity percent and the per-device command builder.
     */
    private Func mFunc = FuncManager.getInstance().getFunc(null) ;

    private double densityDpi ;
    private List<SaveColor> list;

    /**
     * Display density scale factor, used to turn dp sizes into pixels for the wheel radius and the
     * dialog size.
     */
    private double ppi;
    //colorwheel
    private int x0,y0;

   /**
    * Touch radius in pixels: 123 dp times density, e.g. 123 × 2.0 = 246 px; touches at or beyond
    * it leave the color unchanged.
    */
   private int colorWheel_R ;


    private RegularTextView color_text ;
    private GradientDrawable color_text_bg ;
    private BoldTextView intensitytxt,Redtext,Greentxt ;

    private ImageView colorWheel,sildeView ;
    /**
     * Measured width and height of the wheel; stay 0 until the first layout pass.
     */
    private int colorWheelX,colorWheelY ;

    private GridView gv;
    private MainActivity mainActivity ;
    private LinearLayout root_view,rgb_layout,intensity_layout ;
    private NestedScrollView topContainer ;
    private Handler mHandler ;
    private RecyclerView recyclerView ;

    private String rg_text ;
    private SeekBar intensitybar,redIntensity,greenIntensity ;
    private Button save,cancel,delete,useSaveColor,red_add ;
    private Button.OnClickListener  deleteEvent ;

    private ColorAdapter_v2 colorAdapter ;
    private ImageButton delete2;
    /**
     * True while the saved-color dialog is in delete mode; drives whether cancel and delete are
     * visible.
     */
    private boolean isDelete = false ;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener ;
    private long lastSent ;
    /**
     * Marker positions indexed by angle in degrees: slide[angle][0] is x and slide[angle][1] is y.
     */
    private int[][] slide ;
    /**
     * Status object held by MainActivity; the fragment writes color, intensity and angle changes
     * into it, and sentCmd reads them back.
     */
    private GroupStatus groupStatus;
    private List<Device> deviceList;
    private  EditText testAngel  ;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enters delete mode by hiding the trash icon and showing cancel and delete. It uses
        // delete2, colorAdapter and cancel, which are assigned only inside initUseSaveColor, so it
        // must be attached only after that dialog is built.
        deleteEvent = new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                isDelete = true;
                delete2.setVisibility(View.INVISIBLE);
                colorAdapter.setDelete(true);

                cancel.setVisibility(isDelete? View.VISIBLE:View.INVISIBLE);
                delete.setVisibility(isDelete? View.VISIBLE:View.INVISIBLE);
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_manual, container, false);
        initUITextFamil(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the support library's child fragment manager through reflection
        try {
            // The name must match the support Fragment's private field; if lookup or access fails,
            // the exception is swallowed and detach proceeds.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    private void  initUITextFamil(View view){
             // The cast truncates the density, e.g. 2.625 becomes 2.
             densityDpi = (int)getResources().getDisplayMetrics().density;
             // The no-argument Handler binds to the looper of the calling thread, here the UI
             // thread, and is used to defer dialog setup.
             mHandler = new Handler() ;
            initManual(view);
    }

    private void initManual(View v) {
        // The host must be MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity() ;
        root_view = (LinearLayout)v.findViewById(R.id.rootview) ;

        colorWheel = (ImageView)v.findViewById(R.id.color_wheel) ;
         sildeView  = (ImageView)v.findViewById(R.id.slide) ;
        topContainer  = (NestedScrollView)v.findViewById(R.id.scrollview) ;

        color_text = (RegularTextView)v.findViewById(R.id.color_text) ;
        // The layout must give the label a GradientDrawable background; a stroke of width 0
        // removes the border, and its fill is set per angle later.
        color_text_bg = (GradientDrawable)color_text.getBackground() ;
        color_text_bg.setStroke(0, 0);

        intensitybar = (SeekBar)v.findViewById(R.id.intensity) ;
        rgb_layout = (LinearLayout) v.findViewById(R.id.rgb_layout);
        intensity_layout = (LinearLayout) v.findViewById(R.id.intensity_layout);

        Redtext = (BoldTextView)v.findViewById(R.id.red_intensity_text) ;
        Greentxt = (BoldTextView)v.findViewById(R.id.green_intensity_text) ;
        redIntensity = (SeekBar)v.findViewById(R.id.red) ;
        greenIntensity = (SeekBar)v.findViewById(R.id.green) ;


        intensitytxt = (BoldTextView)v.findViewById(R.id.intesity_text) ;
        ppi = this.getResources().getDisplayMetrics().density ;

        save = (Button) v.findViewById(R.id.save);

        colorWheel_R  = (int)(123 * ppi);
        color_text.setOnClickListener(this);

       initAddSubButton(v);
        topContainer.setOnTouchListener(this);
        // The wheel and marker sizes are 0 until laid out, so geometry and the initial state are
        // applied on the first global layout. The listener removes itself so it runs once.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                colorWheelX = colorWheel.getWidth() ;
                colorWheelY = colorWheel.getHeight() ;
                initColorWheel(colorWheel,sildeView);

                // Before Jelly Bean only the deprecated remove method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    topContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    topContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                MainActivity act = (MainActivity)getActivity() ;
                // groupStatus is still null on this first pass, so these two calls only update the
                // +N texts and send nothing.
                setRed(act.getR());
                setGreen(act.getG());
                groupStatus = act.getGroupStatus();
                // Once groupStatus is assigned, moving a bar to a different value fires
                // onProgressChanged, which stores and sends that value.
                redIntensity.setProgress(groupStatus.getRed());
                greenIntensity.setProgress(groupStatus.getGreen());
                intensitybar.setProgress(groupStatus.getIntensity());
                // Moves the marker to the stored angle and sends the current state to the group.
                setColorWheelVar(act.getAngle(),false);

            }
        };
        topContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        useSaveColor = (Button)v.findViewById(R.id.usesavecolor);
        useSaveColor.setOnClickListener(this);
        save.setOnClickListener(this);
    }
    /**
     * Shows the saved-color dialog built from the given inflated view, sized 286 × 430 dp, and
     * starts it outside delete mode.
     */
    private void initUseSaveColor(View v ){
        isDelete = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        cancel = (Button)v.findViewById(R.id.cancel) ;
        cancel.setVisibility(View.INVISIBLE);

        delete = (Button)v.findViewById(R.id.delete) ;
        delete.setVisibility(View.INVISIBLE);

        delete2  = (ImageButton)v.findViewById(R.id.delete_2);
        builder.setView(v);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams() ;
        // Window attributes are read after show(); copyFrom keeps all other attributes and
        // replaces only the size.
        final AlertDialog dialog = builder.show();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width =  (int)(286 * ppi);
        params.height =   (int)(430 * ppi);

        dialog.getWindow().setAttributes(params);

        delete2.setOnClickListener(deleteEvent);
        // Posting defers the list setup until after the current message, when the shown dialog's
        // content can be found by id.
        mHandler.post( new Runnable() {
            @Override
            public void run() {
                final MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.removeLock();
                recyclerView = (RecyclerView) dialog.findViewById(R.id.colorgrid);
                SaveColorDAO saveColorDAO = new SaveColorDAO(getActivity());
                // The DAO is opened, read and closed each time the dialog opens, so the list
                // reflects the stored rows.
                list = saveColorDAO.getAll();
                saveColorDAO.close();
                colorAdapter = new ColorAdapter_v2(getActivity(),list, dialog);
                // Saved colors are laid out in three columns.
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                recyclerView.setAdapter(colorAdapter);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isDelete = false;
                        colorAdapter.setDelete(false);
                        cancel.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
                        delete.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
                        delete2.setVisibility(View.VISIBLE);
                        mainActivity.resetTime();

                    }
                });

                delete.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        SaveColorDAO savaColorDAO = new SaveColorDAO(getActivity());
                        // Deletes each row flagged by isDeleteChick, then reloads the full list
                        // from the database instead of removing entries locally, so the adapter
                        // matches what is stored.
                        for (SaveColor color : list) {
                            if (color.isDeleteChick()) {
                                savaColorDAO.delete(color.getId());
                            }
                        }

                        list = savaColorDAO.getAll();
                        savaColorDAO.close();
                        colorAdapter.setData(list);
                        isDelete = false;
                        colorAdapter.setDelete(false);
                        cancel.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
                        delete.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
                        delete2.setVisibility(View.VISIBLE);
                    }
                });

                // Closing the dialog by any path resets the activity timer.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg) {
                        mainActivity.resetTime();
                    }
                });

            }
        });
    }
    private void initAddSubButton(View v){
        red_add = (Button)v.findViewById(R.id.red_add);
        red_add.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The new value comes from mFunc. Setting the bar afterwards fires
                // onProgressChanged whenever the value changes, so setRed runs and sends a second
                // time.
                int progress =mFunc.addRGProgress(redIntensity.getProgress());
                setRed(progress);
                redIntensity.setProgress(progress);
                mainActivity.resetTime();
            }
        }));

        Button red_sub = (Button)v.findViewById(R.id.red_sub) ;
        red_sub.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int progress  =mFunc.subRGProgress(redIntensity.getProgress());
                // Results at or below 41 snap to 0, e.g. 30 becomes 0 and 42 stays 42, so stepping
                // down ends exactly at zero.
                progress = progress > 41? progress: 0;
                setRed(progress);
                redIntensity.setProgress(progress);

                mainActivity.resetTime();
            }
        }));

        Button green_add = (Button)v.findViewById(R.id.green_add);
        green_add.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int progress = mFunc.addRGProgress(greenIntensity.getProgress());
                setGreen(progress);
                greenIntensity.setProgress(progress);
                mainActivity.resetTime();

            }
        }));

        Button green_sub = (Button)v.findViewById(R.id.green_sub) ;
        green_sub.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int progress  = mFunc.subRGProgress(greenIntensity.getProgress());
                progress = progress > 41? progress: 0;
                setGreen(progress);
                greenIntensity.setProgress(progress);
                mainActivity.resetTime();

            }
        }));

        Button intensity_add = (Button)v.findViewById(R.id.intensity_add) ;
        intensity_add.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Intensity uses its own step functions and has no snap to zero.
                int progress  =mFunc.addProgress(intensitybar.getProgress());
                intensitybar.setProgress(progress);
                setIntensity(progress);
                mainActivity.resetTime();

            }
        }));

        Button intensity_sub = (Button)v.findViewById(R.id.intensity_sub) ;
        intensity_sub.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int progress = mFunc.subProgress(intensitybar.getProgress());
                intensitybar.setProgress(progress);
                setIntensity(progress);
                mainActivity.resetTime();

            }
        }));
        // All three bars share this fragment as their listener; the callbacks tell them apart by
        // id.
        intensitybar.setOnSeekBarChangeListener(this);
        redIntensity.setOnSeekBarChangeListener(this);
        greenIntensity.setOnSeekBarChangeListener(this);
    }
    private void initColorWheel(ImageView colorWheel,ImageView s){

        // Inner radius passed to the position table, e.g. a 650 px wide wheel gives 650 / 3.25 =
        // 200.
        int rx =(int)(colorWheelX/3.25);
        x0 = colorWheelX / 2 ;
        y0 = colorWheelY / 2 ;

        slide = FuncManager.getInstance().getFunc(null).getCulSlide360Postion(rx,x0,y0,s.getWidth(),s.getHeight());
        colorWheel.setOnTouchListener(this);

        // Every SeekBar under root_view resets the activity timer on press; returning false lets
        // the bar still handle the touch.
        ArrayList<View> views = mFunc.getAllChildren(root_view);
        mainActivity.resetTime();
        for (View child : views) {
            if(child instanceof SeekBar){
                ((SeekBar)child).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() ==  MotionEvent.ACTION_DOWN){
                            ((MainActivity) getActivity()).resetTime();
                        }
                        return false;
                    }
                });
            }
        }

    }


    /**
     * Shows "R<red text>" and "G<green text>" on two lines only for 90 ≤ angle < 270, otherwise
     * empty; e.g. "+50" and "+0" give "R+50" over "G+0".
     */
    private void updateColorText(int angle) {
        rg_text = String.format("R%s\nG%s", Redtext.getText().toString(), Greentxt.getText().toString());
        color_text.setText(angle >= 90? angle < 270? rg_text:"" : "");
    }

    /**
     * angle must be a valid index into slide and Pattle_RGB.pattle_rgb. The method updates the
     * marker, label and intensity bar tint, then sends, so groupStatus must be non-null by then.
     */
    private void setColorWheelVar(int angle,boolean isSaveData){
        if (angle > 89 && angle <= 270) {
            int r = (groupStatus.getRed());
            int g = (groupStatus.getGreen());
            if ((r > 0) || (g > 0)) {
            }
        }
        if (this.groupStatus != null) {
            this.groupStatus.setAngle(angle);
        }
        sildeView.setX(slide[angle][0]);
        sildeView.setY(slide[angle][1]);

        // Black text for angles 90 to 149, white for all others.
        color_text.setTextColor(angle >= 90 && angle < 150 ? Color.BLACK : Color.WHITE);
        color_text_bg.setColor(Pattle_RGB.pattle_rgb[angle]);
        updateColorText(angle);
        mFunc.setProcessbarColor(intensitybar,Pattle_RGB.pattle_rgb[angle]);

        // The red and green controls show only for angles 91 to 269, one degree narrower at the
        // low end than the label text.
        rgb_layout.setVisibility(angle > 90 && angle < 270?View.VISIBLE:View.GONE);
        sentData(angle,isSaveData);
    }

    private void setRed(int progress) {
        // Percent shown is progress / 4095 × 100 truncated, e.g. 2048 gives 50 and 40 gives 0.
        int value = (int) ((float) progress/4095f * 100) ;
        Redtext.setText("+" + String.valueOf(value)) ;
        // When the shown percent is 0 the stored value is forced to 0, so progress 40 stores 0
        // while the bar keeps 40.
        progress = value == 0? 0:progress ;
        if ( this.groupStatus != null) {
            // Redtext is already updated, so the label picks up the new value; the command uses
            // the current stored angle.
            updateColorText(groupStatus.getAngle());
            this.groupStatus.setRed(progress);
            sentCmd(groupStatus.getAngle(),true);

        }
    }
    private void setGreen(int progress) {
        int value = (int) ((float) progress/4095f * 100) ;
        Greentxt.setText("+" + String.valueOf(value)) ;
        progress = value == 0? 0:progress ;
        if (this.groupStatus != null) {
            updateColorText(groupStatus.getAngle());
            this.groupStatus.setGreen(progress);
            sentCmd(groupStatus.getAngle(),true);
        }

    }
    private void setIntensity(int progress) {
        // Only the text comes from mFunc's percent; the raw progress is what gets stored and sent.
        intensitytxt.setText(String.valueOf(mFunc.getIntensityPercent(progress)) + "%"  );




        if (this.groupStatus != null) {
            this.groupStatus.setIntensity(progress);
            sentCmd(groupStatus.getAngle(),true);

        }


    }


    /**
     * Stores the current state as a new saved color with a timestamp. Red and green are kept only
     * for angles 91 to 269 and are saved as 0 otherwise. Nothing is stored while groupStatus is
     * null.
     */
    public  void SaveColor(){
        SaveColor savColor = new SaveColor();
        if (this.groupStatus != null) {

            if(groupStatus.getAngle() >90 && groupStatus.getAngle() < 270){
                savColor.setGreen(groupStatus.getGreen());
                savColor.setRed(groupStatus.getRed());
            }else{
                savColor.setGreen(0);
                savColor.setRed(0);
            }

            savColor.setIntensity(groupStatus.getIntensity());
            savColor.setAngle(groupStatus.getAngle());
            savColor.setTime(mFunc.getCurrentTimeStamp());

            SaveColorDAO savaColorDAO = new SaveColorDAO(getActivity());
            savaColorDAO.insert(savColor);
            savaColorDAO.close();

        }

    }

    /**
     * Applies outside values. Each setter sends at once, and sentCmd reads intensity from the bar,
     * so sends before the bar is set carry the previous intensity. The later setProgress calls
     * resend through onProgressChanged when a value changes.
     */
    public void updateUI(int angle,int r, int g,int i) {
        setColorWheelVar(angle,true);
        setRed(r);
        setGreen(g);
        setIntensity(i);
        intensitybar.setProgress(i);
        greenIntensity.setProgress(g);
        redIntensity.setProgress(r);


    }


    private void sentData(int angle, boolean update) {
        sentCmd(angle,update);
    }
    /**
     * groupStatus must be non-null. With a null or empty device list nothing is sent and lastSent
     * keeps its old value. Intensity is read from its seek bar, so the bar must already hold the new
     * value; red and green from GroupStatus, where a value shown as +0 is stored as 0.
     */
    private void sentCmd(int angle,boolean isSaveData){
        deviceList = groupStatus.getGroupDevice();
        if( deviceList==null || deviceList.size() <= 0){
        }else{
            for (Device device : deviceList) {
                // Each device gets its own command built from its calibration array plus the
                // angle, intensity, red and green.
                byte cmd[] =  mFunc.getClibrationByAngle(getActivity(), angle,
                        intensitybar.getProgress(), device.getCalibrationAllIntArray(),
                        groupStatus.getRed(), groupStatus.getGreen());

                device.sentCmdOne(cmd);
            }

            // Stamped once per batch, after every device has been sent its command.
            lastSent = System.currentTimeMillis();
        }
    }

    /**
     * Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5; argument order does not
     * matter.
     */
    private  int distance(int x, int y,int x0,int y0){
        return  (int)Math.sqrt(Math.pow(x0-x,2)+Math.pow(y0-y,2));
    }
    /**
     * Set false when a wheel press starts inside the radius; while false the scroll view's handler
     * consumes moves, so the page does not scroll during a drag.
     */
    private boolean mScrollable = true;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
           if(v.getId() == topContainer.getId()){
               mainActivity.resetTime();
               if(event.getAction()==MotionEvent.ACTION_UP){
                   mScrollable = true;
               }else if(event.getAction()==MotionEvent.ACTION_MOVE){}
               else if(event.getAction()==MotionEvent.ACTION_DOWN){mScrollable = true;   }
               // Returning true consumes the event and blocks scrolling; an UP or a new DOWN sets
               // scrolling back on.
               return !mScrollable;

           }else if(v.getId() == colorWheel.getId()){
               int x,y,angle;
               int dist = distance(x0,y0,(int)event.getX(),(int)event.getY());

                mainActivity.resetTime();

                   // Releasing inside the radius applies the angle, which already sends, then
                   // sends once more.
                   if(event.getAction()==MotionEvent.ACTION_UP) {
                       if (dist < colorWheel_R) {
                           x = (int) event.getX();
                           y = (int) event.getY();
                           angle = (int) mFunc.getAngles( x,  y,  x0,  y0);
                           setColorWheelVar(angle,false);
                           sentCmd(angle,true); }
                   }
                   else if(event.getAction()==MotionEvent.ACTION_MOVE)
                   {
                       // Drags that leave the radius are ignored, so the last angle inside the
                       // wheel stays.
                       if (dist < colorWheel_R) {
                           x = (int) event.getX();
                           y = (int) event.getY();
                           angle = (int) mFunc.getAngles( x,  y,  x0,  y0);
                           setColorWheelVar(angle,false);
                       }
                   }
                   else if(event.getAction()==MotionEvent.ACTION_DOWN)
                   {

                       if (dist < colorWheel_R) {
                           mScrollable = false;
                           x = (int) event.getX();
                           y = (int) event.getY();
                           angle = (int) mFunc.getAngles( x,  y,  x0,  y0);
                           setColorWheelVar(angle,false);

                       }

                   }
               // The wheel consumes every event so it keeps receiving the rest of the gesture.
               return true;
           }
        return false;
    }


    @Override
    public void onClick(View v)
    {
           // Clicks on the color label do nothing.
           if(v.getId() != color_text.getId()){
                if(v.getId() == save.getId()){
                    mainActivity.resetTime();
                    // Saving is delegated to the activity's own save button.
                    mainActivity.btnSave.performClick();

                }
               else if (v.getId()==useSaveColor.getId()){
                    // A fresh dialog view is inflated on every open because initUseSaveColor hands
                    // it to a new AlertDialog.
                    View view = getActivity().getLayoutInflater() .inflate(R.layout.dialog_save_current_color_v2, null);
                    initUseSaveColor(view) ;
                }
           }

    }

    @Override
    public void onPause() {
        Log.d("go", "Save Group Status when Fragment Manual Pause") ;
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar changes before the first layout pass has set groupStatus are ignored.
        if (groupStatus== null) return;
        if(seekBar.getId() == intensitybar.getId()){
            int p =groupStatus.getAngle();
                        if(p > 90){
                p = groupStatus.getAngle();
            }
            // The bar already holds this value, so setting it again does not fire another change
            // callback.
            intensitybar.setProgress(progress);
            setIntensity(progress);
        }
        else if(seekBar.getId() == redIntensity.getId()){
            setRed(progress);
        }else if(seekBar.getId() == greenIntensity.getId()){
            setGreen(progress);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

       // On release the final value is stored and sent once more, after the sends made while
       // dragging.
       if(seekBar.getId() == intensitybar.getId()){
            int progress =intensitybar.getProgress();
            setIntensity(progress);
        }
        else if(seekBar.getId() == redIntensity.getId()){
            setRed(redIntensity.getProgress());
        }else if(seekBar.getId() == greenIntensity.getId()){
            setGreen(greenIntensity.getProgress());
        }

    }
}
