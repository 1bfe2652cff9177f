package com.lorrilor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.Search_Call_back;
import com.lorrilor.custom_enum.PowerType;
import com.lorrilor.custom_view.EditProgramView;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramCache;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.function.PreViewImp;
import com.lorrilor.function.ProgramFunc;
import com.lorrilor.value.Utils;
import com.zaldarel.AddPtActivity;
import com.zaldarel.fragment.PersentDialogFragment;

import java.util.List;
import java.util.Locale;

/**
 * Program editor around EditProgramView. Every change is written to the program tables at once;
 * Back restores the snapshot ProgramAdapter cached before opening, and Save sends the tables to
 * the group's lamps. Templates (ids 1..3) are view-only.
 */
public class EditProgramActivity extends AppCompatActivity {
    private final int POINT_REQUEST = 66;
    private final int EFFECT_REQUEST = 88;
    private final int LUNAR_REQUEST = 77;
    // preview: PREVIEW_STEP minutes of the day every PREVIEW_DELAY ms
    private final int PREVIEW_STEP = 5;
    private final int PREVIEW_DELAY = 100;
    // last byte of SET_ALL_CHANNEL_INDEX, as Func sends it for a colour frame
    private final byte ALL_CALI = (byte) 0x01;

    private Func mFunc;
    private Handler eHandler;
    private EditProgramView editProgramView;
    private TextView timeText, periodText, startText;
    private Button btnAcclimation, btnLunar, btnPreview;
    private SeekBar periodBar, startBar;
    private LinearLayout effectLayout;
    private int programId;
    private boolean isTemplate;
    private GroupStatus groupStatus;
    private Program program;
    private List<ProgramPoint> pointList;
    private List<ProgramEffect> effectList;
    private boolean isPreview = false;
    private int previewMinute;
    private PreViewImp[] preViews;
    private CommandImp cmp = new CommandImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_program);
        mFunc = FuncManager.getInstance().getFunc(this);
        eHandler = new Handler();
        DataFunction dataFunction = new DataFunction(this);
        programId = (int) dataFunction.getProgramID();
        isTemplate = programId < 4;
        groupStatus = dataFunction.loadGroupStatus(this, dataFunction.getGroupID());
        loadData();
        initToolbar();
        initView();
        refreshUI(mFunc.getMinute_of_day());
    }

    @Override
    protected void onResume() {
        if (((MyApp) getApplication()).checkNeedRebot(this)) {
            mFunc.restartAPP(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    private void loadData() {
        ProgramDAO programDAO = new ProgramDAO(this);
        program = programDAO.getAll(programId);
        programDAO.close();
        ProgramPointDAO programPointDAO = new ProgramPointDAO(this);
        pointList = programPointDAO.getAll(programId);
        programPointDAO.close();
        ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(this);
        effectList = programEffectDAO.getAll(programId);
        programEffectDAO.close();
        // the index is the number shown in the point / effect titles
        for (int i = 0; i < pointList.size(); i++) {
            pointList.get(i).setIndex(i + 1);
        }
        for (int i = 0; i < effectList.size(); i++) {
            effectList.get(i).setIndex(i + 1);
        }
        // AddPtActivity and AddEffectPtActivity check overwrites against these lists
        ((MyApp) getApplication()).setProgramPointList(pointList);
        ((MyApp) getApplication()).setProgramEffectList(effectList);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(program.getProgram_name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFunc.changleToolbarTitleTextStyle(toolbar);
    }

    private void initView() {
        editProgramView = (EditProgramView) findViewById(R.id.edit_program_view);
        timeText = (TextView) findViewById(R.id.time_text);
        effectLayout = (LinearLayout) findViewById(R.id.effect_list);
        btnAcclimation = (Button) findViewById(R.id.acclimation);
        btnLunar = (Button) findViewById(R.id.lunar_cycle);
        btnPreview = (Button) findViewById(R.id.preview);
        periodText = (TextView) findViewById(R.id.period_day_text);
        startText = (TextView) findViewById(R.id.start_percent_text);
        periodBar = (SeekBar) findViewById(R.id.period_day);
        startBar = (SeekBar) findViewById(R.id.start_percent);
        Button btnAddPoint = (Button) findViewById(R.id.add_point);
        Button btnAddEffect = (Button) findViewById(R.id.add_effect);
        Button btnSave = (Button) findViewById(R.id.save);
        if (isTemplate) {
            btnAddPoint.setVisibility(View.GONE);
            btnAddEffect.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
            btnAcclimation.setEnabled(false);
            btnLunar.setEnabled(false);
        }

        btnAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastPointClick()) {
                    return;
                }
                startPoint(null);
            }
        });
        btnAddEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastEffectClick()) {
                    return;
                }
                startEffect(null);
            }
        });
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.islongin_preview_timeClick()) {
                    return;
                }
                if (isPreview) {
                    stopPreview();
                } else {
                    startPreview();
                }
            }
        });
        btnAcclimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastSetAcclimationClick()) {
                    return;
                }
                if (program.getAcclimation() == PowerType.PowerON.getValue()) {
                    program.setAcclimation(PowerType.PowerOFF.getValue());
                } else {
                    program.setAcclimation(PowerType.PowerON.getValue());
                }
                saveProgram();
                refreshUI(editProgramView.getMinute_of_day());
            }
        });
        btnLunar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastSetLunarCycleClick()) {
                    return;
                }
                stopPreview();
                Intent intent = new Intent(EditProgramActivity.this, SetLunarCycleActivity.class);
                startActivityForResult(intent, LUNAR_REQUEST);
            }
        });
        SeekBar.OnSeekBarChangeListener acclimationListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (seekBar.getId() == periodBar.getId()) {
                    program.setPeriod_day(progress);
                } else {
                    program.setStart_percent(progress);
                }
                showAcclimation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveProgram();
            }
        };
        periodBar.setOnSeekBarChangeListener(acclimationListener);
        startBar.setOnSeekBarChangeListener(acclimationListener);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.islongin_edit_timeClick()) {
                    return;
                }
                saveToLamps();
            }
        });
    }

    private void refreshUI(int minute) {
        editProgramView.setData(program, pointList, effectList, minute);
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", minute / 60, minute % 60));
        periodBar.setProgress(program.getPeriod_day());
        startBar.setProgress(program.getStart_percent());
        showAcclimation();
        if (program.getLnunarcycle() == PowerType.PowerON.getValue()) {
            btnLunar.setText(getString(R.string.edit_program_lunar_on, program.getDusk_timeStr(), program.getDawn_timeStr()));
        } else {
            btnLunar.setText(getString(R.string.edit_program_lunar_off));
        }
        String[] effectNames = getResources().getStringArray(R.array.effect_names);
        effectLayout.removeAllViews();
        for (final ProgramEffect effect : effectList) {
            Button button = new Button(this);
            button.setText(String.format(Locale.getDefault(), "%02d:%02d %s", effect.getMinute_of_day() / 60,
                    effect.getMinute_of_day() % 60, effectNames[effect.getEffect_type()]));
            button.setEnabled(!isTemplate);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastEffectClick()) {
                        return;
                    }
                    startEffect(effect);
                }
            });
            effectLayout.addView(button);
        }
    }

    private void showAcclimation() {
        boolean on = program.getAcclimation() == PowerType.PowerON.getValue();
        btnAcclimation.setText(on ? R.string.edit_program_acclimation_on : R.string.edit_program_acclimation_off);
        periodText.setText(getString(R.string.edit_program_period_day, program.getPeriod_day()));
        startText.setText(getString(R.string.edit_program_start_percent, program.getStart_percent()));
        periodBar.setEnabled(on && !isTemplate);
        startBar.setEnabled(on && !isTemplate);
    }

    private void saveProgram() {
        ProgramDAO programDAO = new ProgramDAO(this);
        programDAO.insert(program);
        programDAO.close();
    }

    /**
     * A null point / effect opens the screen for a new one (id -1).
     */
    private void startPoint(ProgramPoint point) {
        stopPreview();
        DataFunction dataFunction = new DataFunction(this);
        dataFunction.saveProgramPointID(point == null ? -1 : point.getId());
        dataFunction.saveProgramPointIndex(point == null ? 0 : point.getIndex());
        Intent intent = new Intent(this, AddPtActivity.class);
        startActivityForResult(intent, POINT_REQUEST);
    }

    private void startEffect(ProgramEffect effect) {
        stopPreview();
        DataFunction dataFunction = new DataFunction(this);
        dataFunction.savePrograEffectID(effect == null ? -1 : effect.getId());
        dataFunction.saveProgramPointIndex(effect == null ? 0 : effect.getIndex());
        Intent intent = new Intent(this, AddEffectPtActivity.class);
        startActivityForResult(intent, EFFECT_REQUEST);
    }

    /**
     * Reloads the tables after AddPtActivity (66), AddEffectPtActivity (88) or the lunar-cycle
     * screen, and marks the point or effect at the returned "time".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int minute = editProgramView.getMinute_of_day();
        if (data != null) {
            minute = data.getIntExtra("time", minute);
        }
        loadData();
        if (requestCode == POINT_REQUEST) {
            for (ProgramPoint point : pointList) {
                point.setIsClick(point.getMinute_of_day() == minute);
            }
        } else if (requestCode == EFFECT_REQUEST) {
            for (ProgramEffect effect : effectList) {
                effect.setIsClick(effect.getMinute_of_day() == minute);
            }
        }
        refreshUI(minute);
    }

    public Handler geteHander() {
        return eHandler;
    }

    public boolean isPreview() {
        return isPreview;
    }

    /**
     * Called by EditProgramView with the index of the tapped point in its list.
     */
    public void pointTuch(int index) {
        if (isTemplate || Utils.isFastPointClick()) {
            return;
        }
        for (int i = 0; i < pointList.size(); i++) {
            pointList.get(i).setIsClick(i == index);
        }
        startPoint(pointList.get(index));
    }

    /**
     * Runs the program through one day on the group's lamps: PreViewImp gives each lamp's 12
     * channels for the minute, sent as SET_ALL_CHANNEL_INDEX.
     */
    private void startPreview() {
        List<Device> devices = groupStatus.getGroupDevice();
        ProgramPoint[] points = pointList.toArray(new ProgramPoint[pointList.size()]);
        preViews = new PreViewImp[devices.size()];
        for (int i = 0; i < preViews.length; i++) {
            preViews[i] = new PreViewImp(this, devices.get(i), program, points);
            preViews[i].setLunarCycle(program.getLnunarcycle() == PowerType.PowerON.getValue());
            preViews[i].setLunarCycleDawn(program.getDawn_time());
            preViews[i].setLunarCycleDask(program.getDusk_time());
            // PreViewImp: 1 blue moon, 2 red moon; Program: lunar_color 0 blue, 1 red
            preViews[i].setLunarCycleType(program.getLunar_color() + 1);
        }
        isPreview = true;
        previewMinute = 0;
        btnPreview.setText(R.string.edit_program_stop);
        eHandler.post(previewRunnable);
    }

    private Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (previewMinute >= 1440) {
                stopPreview();
                return;
            }
            List<Device> devices = groupStatus.getGroupDevice();
            for (int i = 0; i < preViews.length; i++) {
                byte[] data = mFunc.genSet_Chanel_Array(preViews[i].getCalibrationData(previewMinute));
                devices.get(i).sentCmdOne(cmp.SET_ALL_CHANNEL_INDEX(data, ALL_CALI));
            }
            editProgramView.setMinute_of_day(previewMinute);
            timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", previewMinute / 60, previewMinute % 60));
            previewMinute += PREVIEW_STEP;
            eHandler.postDelayed(this, PREVIEW_DELAY);
        }
    };

    /**
     * Ends the preview and lets the lamps run the group's program again.
     */
    private void stopPreview() {
        if (!isPreview) {
            return;
        }
        eHandler.removeCallbacks(previewRunnable);
        isPreview = false;
        btnPreview.setText(R.string.edit_program_preview);
        byte[] start = cmp.PRESETPROGRAM((byte) groupStatus.getMode());
        for (Device device : groupStatus.getGroupDevice()) {
            device.sentSingleCmd(start);
        }
    }

    private void saveToLamps() {
        stopPreview();
        final PersentDialogFragment persentDialogFragment = PersentDialogFragment.newInstance(0);
        persentDialogFragment.show(getSupportFragmentManager(), "save");
        final ProgramFunc programFunc = new ProgramFunc(this);
        programFunc.savePoint(this, programId, groupStatus, new Search_Call_back() {
            @Override
            public void onRequestComplete() {
                persentDialogFragment.dismiss();
                finish();
            }
        });
        eHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!programFunc.SaveFinish()) {
                    persentDialogFragment.setPersent(programFunc.getSavePersent());
                    eHandler.postDelayed(this, 200);
                }
            }
        });
    }

    /**
     * Puts the cached snapshot back into the tables. For a new program the snapshot is the empty
     * slot with no points or effects.
     */
    private void restoreCache() {
        ProgramCache programCache = new DataFunction(this).getProgramCache();
        ProgramDAO programDAO = new ProgramDAO(this);
        programDAO.insert(programCache.getProgram());
        programDAO.close();
        ProgramPointDAO programPointDAO = new ProgramPointDAO(this);
        programPointDAO.deleteByProgram(programId);
        if (programCache.getPointList() != null) {
            for (ProgramPoint point : programCache.getPointList()) {
                programPointDAO.insert(point);
            }
        }
        programPointDAO.close();
        ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(this);
        programEffectDAO.deleteByProgram(programId);
        if (programCache.getEffectList() != null) {
            for (ProgramEffect effect : programCache.getEffectList()) {
                programEffectDAO.insert(effect);
            }
        }
        programEffectDAO.close();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        stopPreview();
        restoreCache();
        finish();
    }
}
