/*
 * Builds the rows for a RecyclerView from a list of group statuses. Each group row is followed by
 * its devices, but only while that group is expanded. There are three row kinds: a manual group
 * (mode 0 or below), a program group (mode above 0) and a lamp. Row holders write power and expand
 * changes straight into the shared GroupStatus and Device objects. They then post a rebuild or
 * refresh through the Handler. Renaming, moving, deleting and opening detail screens go through
 * Func dialogs, or through mContext cast to SelectLampActivity, so the adapter must be created
 * with that activity.
 */
package com.lorrilor.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lorrilor.MainActivity;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.custom_enum.ResultType;
import com.lorrilor.custom_view.BoldTextView;
import com.lorrilor.custom_view.StatusView;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.LampDetialStruct;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.Program;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Pattle_RGB;
import com.zaldarel.LampDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ExandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes. getItemViewType produces only these three values, and onCreateViewHolder
     * and onBindViewHolder switch on them, so all three places must stay in step.
     */
    private final int LAMP = 2;
    private final int GropuManual = 0;
    private final int GroupProgram = 1;
    private Context mContext;
    private Handler handler;
    /**
     * These three fields are overwritten on every bind. They only ever point at the last holder of
     * each kind that was bound, and are used like local casts.
     */
    private GroupProgramViewHolder groupProgramViewHolder;
    private GroupManaulViewHolder groupManaulViewHolder;
    private ChildViewHolder childViewHolder;
    /**
     * The flat row list, with groups and devices mixed. It is one list object that dataConvert
     * clears and refills in place.
     */
    private List<Object> mItemList;
    private Func mFunc;
    private View view;
    private int lastFocussedPosition = -1;
    /**
     * The group list the rows are built from. Holders also search it for find-me, pass it to the
     * move dialog and hand it to the application object.
     */
    private List<GroupStatus> sourceData;
    /**
     * Optional placeholder that is shown when there are no rows. It stays null until
     * setEmpty_layout is called.
     */
    private LinearLayout empty_layout;

    /**
     * Shows or hides the placeholder at once, based on the current row count. Every later
     * dataConvert keeps it in step while it is attached.
     */
    public void setEmpty_layout(LinearLayout empty_layout) {
        this.empty_layout = empty_layout;

        if (mItemList.size() == 0) {
            this.empty_layout.setVisibility(View.VISIBLE);
        } else {
            this.empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the source groups and rebuilds the rows. The adapter is not notified here, so the
     * caller has to call notifyDataSetChanged before the RecyclerView redraws.
     */
    public void setData(List<GroupStatus> groupStatuses) {
        sourceData = groupStatuses;
        mItemList = dataConvert(sourceData);
    }


    //RecyclerliewAdapter構造
    public ExandableAdapter(Context mContext, List<GroupStatus> groups) {
        this.mContext = mContext;
        handler = new Handler();
        // The list has to exist before dataConvert runs, because dataConvert clears and fills
        // mItemList itself rather than making a new list.
        mItemList = new ArrayList<>();
        sourceData = groups;
        mItemList = dataConvert(sourceData);
        // Func is fetched after the rows are built. Nothing in dataConvert needs it, but every
        // holder's bind calls it.
        mFunc = FuncManager.getInstance().getFunc(mContext);
    }


    /**
     * Flattens the groups into rows. For example, group A expanded with devices d1 and d2,
     * followed by group B collapsed with three devices, gives [A, d1, d2, B], which is 4 rows. A
     * null list gives no rows.
     */
    private List<Object> dataConvert(List<GroupStatus> entities){
        //分群
        // dataConvert clears and refills the same list object that mItemList already holds and
        // returns it. Callers that assign the result back therefore keep one shared list, and a
        // caller's list passed in as mItemList would be emptied.
        mItemList.clear();
        // The early return on null skips the placeholder update below. If one is attached, it
        // keeps whatever visibility it had before.
        if(entities==null){
            return mItemList;
        }

        for (GroupStatus groupStatus:entities) {
            mItemList.add(groupStatus);

            if (groupStatus.isExtend()) {
                for (Device device:groupStatus.getGroupDevice()) {
                    // Gives each shown device a link back to its group. doInfo reads the group's
                    // angle, intensity, red, green and mode through this link.
                    device.setGoup(groupStatus);
                    mItemList.add(device);
                }
            }
            // Runs for every group, expanded or not, so each rebuild resets every group's power
            // counter to 0.
            groupStatus.setPowerCounter(0); //初始
        }
        if(empty_layout!=null){
            if (mItemList.size() == 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
        return mItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case GropuManual:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_manual, parent, false);
                return new GroupManaulViewHolder(view);
            case GroupProgram:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_program_status, parent, false);
                return new GroupProgramViewHolder(view);
            case LAMP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lamp, parent, false);
                return new ChildViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast of the row item always matches the holder kind, because getItemViewType chose
        // that kind by looking at the same item.
        switch (holder.getItemViewType()) {
            case GropuManual: {
                groupManaulViewHolder = (GroupManaulViewHolder) holder;
                GroupStatus groupStatus = (GroupStatus) mItemList.get(position);
                groupManaulViewHolder.bindData(groupStatus, position);
            }
            break;
            case GroupProgram: {
                groupProgramViewHolder = (GroupProgramViewHolder) holder;
                GroupStatus groupStatus = (GroupStatus) mItemList.get(position);
                groupProgramViewHolder.bindData(groupStatus, position);
            }
            break;
            case LAMP: {
                childViewHolder = (ChildViewHolder) holder;
                final Device device = (Device) mItemList.get(position);
                childViewHolder.bindData(device);
            }
            break;
        }
    }


    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = GropuManual;
        if (mItemList.get(position) instanceof GroupStatus) {
            if (((GroupStatus) mItemList.get(position)).getMode() > 0) {
                viewType = GroupProgram;
            }
        } else if (mItemList.get(position) instanceof Device) {
            viewType = LAMP;
        }
        return viewType;
    }




    /*Lamp!!!*/
    class ChildViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener {
        private TextView lampSn;//燈SN
        private SwitchCompat power;
        private ImageButton findMe;
        private ImageButton info;
        private LinearLayout lamp_layout;
        private SwipeLayout swipeLayout;
        private TextView delete;

        /**
         * The device from the latest bind. The listeners are the holder itself, so they act on
         * whichever device was bound last.
         */
        private Device device;

        public ChildViewHolder(View itemView) {
            super(itemView);
            lampSn = (TextView) itemView.findViewById(R.id.lamp_sn);
            power = (SwitchCompat) itemView.findViewById(R.id.power);
            findMe = (ImageButton) itemView.findViewById(R.id.find_me);
            info = (ImageButton) itemView.findViewById(R.id.info);
            lamp_layout = (LinearLayout) itemView.findViewById(R.id.lamp_layout);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.item_layout);
            delete = (TextView) itemView.findViewById(R.id.delete);

        }

        /**
         * Fills a lamp row. Right swipe, which shows delete, is turned off when the lamp's SN
         * equals the master SSID with its fixed prefix removed. If no master or no SSID is stored,
         * the swipe setting is left as the recycled row had it.
         */
        public void bindData(Device device) {
            lampSn.setText(device.getSn());
            // setChecked here does not write back to the device. onCheckedChanged ignores changes
            // unless the switch is pressed, so a programmatic change while rebinding is filtered
            // out.
            power.setChecked(device.getPower() != 0);
            this.device = device;
            Master master = mFunc.readMaster();
            if(master!=null&&master.getSsid()!=null&&master.getSsid().length()>0){
                if (device.getSn().equals(master.getSsid().replace("Kessil_", ""))) {
                    swipeLayout.setRightSwipeEnabled(false);
                } else {
                    swipeLayout.setRightSwipeEnabled(true);
                }
            }

            bindEvent(device);
        }

        /**
         * Listeners are attached again on every bind. That is harmless, because each one is this
         * holder and it reads the current device field.
         */
        private void bindEvent(Device device) {
            power.setOnCheckedChangeListener(this);
            findMe.setOnClickListener(this);
            info.setOnClickListener(this);
            lamp_layout.setOnLongClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only views in the pressed state act, so clicks that come from code and not from a
            // touch are ignored.
            if (v.isPressed()) {
                if (v.getId() == findMe.getId()) {
                    doFindMe(device);
                } else if (v.getId() == info.getId()) {
                    doInfo(device);
                } else if (v.getId() == delete.getId()) {
                    deleteLamp(device);
                }
            }
        }

        /**
         * Saves a snapshot of the lamp's SN and its group's colour settings through DataFunction,
         * then opens LampDetailActivity for a result. device.getGroup() must have been set by
         * dataConvert.
         */
        private void doInfo(Device device) {
            Intent intent = new Intent();
            intent.setClass(mContext, LampDetailActivity.class);
            //把參數設進去
            DataFunction dataFunction = new DataFunction(mContext);
            // The group values are read through the back-link set in dataConvert. A device bound
            // without that link would fail here.
            dataFunction.saveLampDetial(new LampDetialStruct(device.getSn(),device.getGroup().getAngle(),device.getGroup().getIntensity(),device.getGroup().getRed(),device.getGroup().getGreen(),device.getGroup().getMode()));
            ((SelectLampActivity) mContext).startActivityForResult(intent, ResultType.NEED_REFRESH.getValue());
        }

        private void doFindMe(Device device) {
            device.findMe();
        }

        /**
         * Reached by a long press on the row. The full source list goes to the dialog so it can
         * offer the target groups.
         */
        private void doMoveGroup(Device device) {
            mFunc.showMoveToGroupDialog(mContext,sourceData,device);
        }

        private void deleteLamp(Device device) {
            mFunc.showDeleteLampDialog(mContext,device);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a user toggle changes power. The refresh is posted so notifyDataSetChanged runs
            // after the switch's own callback has finished.
            if (buttonView.isPressed()) {
                device.setPower(buttonView.isChecked() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click is sent after it.
            doMoveGroup(device);
            return true;
        }
    }


    /*Group Custom Program*/
    class GroupProgramViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {
        private RelativeLayout exandlayout;
        private SwitchCompat power;
        private TextView groupName;
        private TextView pic3;
        private ImageView pic;
        private ImageView img;
        /**
         * StatusView that initProgrmaImage links to img and pic3 and gives the group's program id.
         */
        private StatusView program_status;
        private ImageButton findMe;
        private SwipeLayout swipeLayout;
        private TextView moveToDefaultGroup;
        private GroupStatus groupStatus;

        public GroupProgramViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.group_name);
            findMe = (ImageButton) itemView.findViewById(R.id.find_me);
            power = (SwitchCompat) itemView.findViewById(R.id.power);
            exandlayout = (RelativeLayout) itemView.findViewById(R.id.exandlayout);
            pic3 = (BoldTextView) itemView.findViewById(R.id.pic3);
            program_status = (StatusView) itemView.findViewById(R.id.program_status);
            img = (ImageView) itemView.findViewById(R.id.program_img);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.item_layout);
            moveToDefaultGroup = (TextView) itemView.findViewById(R.id.move_to_default_group);
        }


        /**
         * The arrow is at 0 degrees when expanded and 180 when collapsed. A group named exactly
         * "Default Group" loses right swipe, which holds the move-to-default action, and its name
         * cannot take focus.
         */
        public void bindData(GroupStatus groupStatus, int position) {
            this.groupStatus = groupStatus;
            exandlayout.setRotation(groupStatus.isExtend() ? 0 : 180);
            groupName.setText(groupStatus.getGroup_name());
            power.setChecked(groupStatus.getPower() != 0);

            if(groupStatus.getGroup_name().equals("Default Group")){
                swipeLayout.setRightSwipeEnabled(false);
                groupName.setFocusable(false);
            }else {
                swipeLayout.setRightSwipeEnabled(true);
                groupName.setFocusable(true);
            }
            // The badge shows the device count from GroupStatus, not the number of device rows
            // shown, so it stays correct while the group is collapsed.
            pic3.setText(String.valueOf(groupStatus.getDeviceCount()));
            initProgrmaImage();
            bindEvent(groupStatus, position);
        }

        /**
         * The rename touch listener goes only on groups that are not the default. Clearing it to
         * null matters because a recycled holder may still carry the listener from an earlier
         * group.
         */
        public void bindEvent(GroupStatus groupStatus, int position) {
            power.setOnCheckedChangeListener(this);
            exandlayout.setOnClickListener(this);
            program_status.setOnClickListener(this);
            moveToDefaultGroup.setOnClickListener(this);
            findMe.setOnClickListener(this);
            pic.setOnClickListener(this);
            if(!groupStatus.getGroup_name().equals("Default Group")){
                groupName.setOnTouchListener(this);
            }else{
                groupName.setOnTouchListener(null);
            }
        }


        @Override
        public void onClick(View v) {
            // The expander rotates and flips the flag at once. The rebuild is posted, and
            // dataConvert then adds or drops this group's device rows before the full refresh.
            if (v.isPressed()) {
                if (v.getId() == exandlayout.getId()) {
                    if (groupStatus.isExtend()) {
                        v.setRotation(180);
                        groupStatus.setExtend(false);
                    } else {
                        v.setRotation(0);
                        groupStatus.setExtend(true);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemList = dataConvert(sourceData);
                            notifyDataSetChanged();
                        }
                    });

                } else if (v.getId() == program_status.getId() || v.getId() == pic.getId() || v.getId() == img.getId()) {
                    // A tap on the program status, image or picture opens the main screen for this
                    // group.
                    goMainPage();
                } else if (v.getId() == moveToDefaultGroup.getId()) {
                    move_group(groupStatus);
                } else if (v.getId() == findMe.getId()) {
                    findMe(groupStatus);
                }
            }

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {
                groupStatus.setPower(buttonView.isChecked() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });


            }
        }

        /**
         * Stores the group id for MainActivity and puts the whole source list into the application
         * object. The manual holder's version stores only the id.
         */
        private void goMainPage() {
            //進入主頁面
            Intent intent = new Intent();
            intent.setClass(mContext, MainActivity.class);
            //把參數設進去
            DataFunction dataFunction = new DataFunction(mContext);
            dataFunction.saveGroupID(groupStatus.getId());
            MyApp myApp = (MyApp) mContext.getApplicationContext();
            myApp.setAllGroup(sourceData);
            ((SelectLampActivity) mContext).startActivityForResult(intent, ResultType.NEED_REFRESH.getValue());
        }

        private void move_group(GroupStatus groupStatus) {
            mFunc.showMoveToDefaultGroupDialog(mContext, groupStatus);
        }

        /**
         * Looks up the program by the group's mode, closing the DAO before the result is used. If
         * no program is found, or no small picture comes back, pic keeps the background it had
         * before.
         */
        private void initProgrmaImage() {
            ProgramDAO programDAO = new ProgramDAO(mContext);
            Program p = programDAO.getAll(groupStatus.getMode());
            programDAO.close();
            Bitmap bitmap = null;
            if (p != null) {
                bitmap = mFunc.getProgramPICSmall(groupStatus.getMode(),p);
            }
            if (bitmap != null) {
                mFunc.setBackgroundOfVersion(pic, new BitmapDrawable(bitmap));
            }
            // The image and badge views are handed to StatusView before the program id is set, so
            // it has its target views by the time it gets the id.
            program_status.setImageView(img);
            program_status.setPic3(pic3);
            program_status.SetProgramID(groupStatus.getMode());
        }

        /**
         * Matches by id in sourceData rather than using the bound object. It signals each device
         * of the first match, then stops.
         */
        private void findMe(GroupStatus groupStatus) {
            for (GroupStatus groupStatus1 : sourceData) {
                if (groupStatus1.getId() == groupStatus.getId()) {
                    for (Device device : groupStatus1.getGroupDevice()) {
                        device.findMe();
                    }
                    break;
                }
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId()==groupName.getId() && event.getAction()==MotionEvent.ACTION_UP){
                 mFunc.ProgramNameEditDialog(mContext,groupStatus,groupName).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyDataSetChanged();
                    }
                });
            }
            return false;
        }
    }


    /*Group Manual!!!*/
    class GroupManaulViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {
        private RelativeLayout exandlayout;
        private SwitchCompat power;
        private TextView groupName;
        private TextView pic3;
        /**
         * Colour swatch whose fill and text come from the group's angle, red, green and intensity.
         * Tapping it opens the main screen.
         */
        private TextView pic1;
        private ImageButton findMe;
        private TextView move_to_default_group;
        private SwipeLayout swipeLayout;
        private GroupStatus groupStatus;

        public GroupManaulViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.group_name);
            findMe = (ImageButton) itemView.findViewById(R.id.find_me);
            power = (SwitchCompat) itemView.findViewById(R.id.power);
            exandlayout = (RelativeLayout) itemView.findViewById(R.id.exandlayout);
            pic1 = (BoldTextView) itemView.findViewById(R.id.pic);
            pic3 = (BoldTextView) itemView.findViewById(R.id.pic3);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.item_layout);
            move_to_default_group = (TextView) itemView.findViewById(R.id.move_to_default_group);
        }

        /**
         * Binds like the program holder, but draws the swatch and badge from the group's colour
         * values instead of loading a program picture.
         */
        public void bindData(GroupStatus groupStatus, int position) {
            this.groupStatus=groupStatus;
            exandlayout.setRotation(groupStatus.isExtend() ? 0 : 180);
            groupName.setText(groupStatus.getGroup_name());
            power.setChecked(groupStatus.getPower() != 0);
            if(groupStatus.getGroup_name().equals("Default Group")){
                swipeLayout.setRightSwipeEnabled(false);
                groupName.setFocusable(false);
            }else{
               groupName.setFocusable(true);
                swipeLayout.setRightSwipeEnabled(true);
            }
            // initPic1 and initPic3 both read the groupStatus field, so it has to be assigned
            // first, as above.
            initPic1();
            initPic3();
            bindEvent(groupStatus, position);
        }

        public void bindEvent(GroupStatus groupStatus, int position) {
            power.setOnCheckedChangeListener(this);
            exandlayout.setOnClickListener(this);
            move_to_default_group.setOnClickListener(this);
            findMe.setOnClickListener(this);
            pic1.setOnClickListener(this);
            if(!groupStatus.getGroup_name().equals("Default Group")){
                groupName.setOnTouchListener(this);
            }else{
                groupName.setOnTouchListener(null);
            }

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {
                groupStatus.setPower(buttonView.isChecked() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

        }


        @Override
        public void onClick(View v) {
            if (v.isPressed()) {
                if (v.getId() == exandlayout.getId()) {
                    if (groupStatus.isExtend()) {
                        v.setRotation(180);
                        groupStatus.setExtend(false);
                    } else {
                        v.setRotation(0);
                        groupStatus.setExtend(true);
                    }

                    // Rebuilds the rows and refreshes once the click has finished. dataConvert
                    // reads the expand flag just changed above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mItemList = dataConvert(sourceData); //重設
                            notifyDataSetChanged();
                        }
                    });

                } else if (v.getId() == pic1.getId() || v.getId() == pic3.getId()) {
                    goMainPage();
                } else if (v.getId() == move_to_default_group.getId()) {
                    move_group(groupStatus);
                } else if (v.getId() == findMe.getId()) {
                    findMe(groupStatus);
                }
            }
        }

        /**
         * Same lookup as in the program holder: the first group in sourceData with a matching id
         * has each of its devices signalled.
         */
        private void findMe(GroupStatus groupStatus) {
            for (GroupStatus groupStatus1 : sourceData) {
                if (groupStatus1.getId() == groupStatus.getId()) {
                    for (Device device : groupStatus1.getGroupDevice()) {
                        device.findMe();
                    }
                    break;
                }
            }

        }

        private void move_group(GroupStatus groupStatus) {
            mFunc.showMoveToDefaultGroupDialog(mContext, groupStatus);
        }

        private void goMainPage() {
            //進入主頁面
            Intent intent = new Intent();
            intent.setClass(mContext, MainActivity.class);
            //把參數設進去
            DataFunction dataFunction = new DataFunction(mContext);
            dataFunction.saveGroupID(groupStatus.getId());
            ((SelectLampActivity) mContext).startActivityForResult(intent, ResultType.NEED_REFRESH.getValue());
        }

        /**
         * The palette is indexed by the angle, so the angle must lie within the palette array's
         * bounds.
         */
        private void initPic1() {
            int color = Pattle_RGB.pattle_rgb[groupStatus.getAngle()];
            GradientDrawable gradientDrawable = (GradientDrawable) pic1.getBackground();
            gradientDrawable.setColor(color);
            // Example: an angle of 120 lies strictly between 90 and 270. A red value of 2048 shows
            // as 2048/4095*100 = 50.01, which the int cast cuts to R+50, followed by the green
            // line and the intensity percent. An angle of 90 or 270 shows only the intensity
            // percent.
            if (groupStatus.getAngle() > 90 && groupStatus.getAngle() < 270) {
                pic1.setText("R+" + String.valueOf(((int) ((float) groupStatus.getRed() / 4095 * 100))) + "\nG+" + String.valueOf((int)
                        ((float) groupStatus.getGreen() / 4095 * 100)) + "\n" + String.valueOf(mFunc.getIntensityPercent(groupStatus.getIntensity()) + "%"));
            } else {
                pic1.setText(String.valueOf(mFunc.getIntensityPercent(groupStatus.getIntensity())) + "%");
            }

            // Angles strictly between 90 and 150 get a 1 px #CCCCCC outline and black text. Every
            // other angle gets a transparent outline and white text.
            if (groupStatus.getAngle() > 90 && groupStatus.getAngle() < 150) {
                gradientDrawable.setStroke(1, Color.parseColor("#CCCCCC"));  //Alpha 0xFF RGB
                pic1.setTextColor(Color.BLACK);
            } else {
                gradientDrawable.setStroke(1, 0);
                pic1.setTextColor(Color.WHITE);
            }
            // The text size is fixed at 12 sp on every bind, whether the text has three lines or
            // one.
            pic1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); //設字體大小
        }

        private void initPic3() {
            int color = Pattle_RGB.pattle_rgb[groupStatus.getAngle()];
            // Keeps the palette colour's RGB and sets alpha to 0xF4. For example, 0xFF3366CC
            // becomes 0xF43366CC.
            int badgeColor = 0xF4000000 | (color & 0x00ffffff);
            GradientDrawable gradientDrawable = (GradientDrawable) pic3.getBackground();
            gradientDrawable.setColor(badgeColor);
            // Shows the device count from GroupStatus, as the program holder's badge does.
            pic3.setText(String.valueOf(groupStatus.getDeviceCount()));

            // Uses the same angle range as the swatch, so the badge outline and text colour match
            // it.
            if (groupStatus.getAngle() > 90 && groupStatus.getAngle() < 150) {
                gradientDrawable.setStroke(1, Color.parseColor("#CCCCCC"));  //Alpha 0xFF RGB
                pic3.setTextColor(Color.BLACK);
            } else {
                gradientDrawable.setStroke(1, 0);
                pic3.setTextColor(Color.WHITE);
            }


        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same rename flow as the program holder. The listener is only attached to groups that
            // are not the default, so the default group never reaches this point.
            if(v.getId()==groupName.getId() && event.getAction()==MotionEvent.ACTION_UP){
                 mFunc.ProgramNameEditDialog(mContext,groupStatus,groupName).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyDataSetChanged();
                    }
                });
            }
            return false;
        }
    }

}
