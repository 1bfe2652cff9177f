/*
 * Edits or creates one timed effect point of a program: an effect type picked from four toggles, a
 * minute of day set through a 24-hour time picker, and a duration set on a seek bar. onCreate
 * binds the time fields first, then initData loads the effect whose ID DataFunction reports, or
 * builds a new one at 12:00; the toolbar and toggles then read that object. Every control writes
 * straight into the shared programEffect field. The up arrow first looks for another effect at the
 * same minute in the app's list, while back saves through ProgramEffectDAO and returns the minute
 * of day with result code 88.
 */
package com.lorrilor;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.lorrilor.custom_enum.EffectType;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.util.List;
import java.util.Locale;

public class AddEffectPtActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Func mFunc;
    private ProgramEffect programEffect;
    /**
     * Passed to setResult in onBackPressed, together with the chosen minute of day under the
     * "time" extra.
     */
    private final int result_code = 88;
    private Button btnDelete;
    private EditText mHourText, mMinuteText;
    private int mHour, mMinute;
    /**
     * Read from DataFunction in initData and shown in the toolbar title only when an existing
     * effect is being edited.
     */
    private int pointIndex = 0;
    private ToggleButton Storm, Aurora, Cloud, Rainbow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_effect_pt);
        // Must run before initData, which writes into mHourText and mMinuteText; with the order
        // swapped those fields would still be null.
        initTimerPicker();
        initData();
        // initToolbar reads programEffect.getId(), so it needs the object that initData has just
        // built or loaded.
        initToolbar();
        // The toggles read programEffect, so they must come after initData.
        initToggerButton();
    }

    /**
     * The stored type is applied with setChecked before any listener is attached, so restoring the
     * state does not rewrite the type or trigger closeEffect; a type matching none of the four
     * leaves every toggle off.
     */
    private void initToggerButton() {
        Storm  = (ToggleButton) findViewById(R.id.storm);
        Aurora = (ToggleButton) findViewById(R.id.aurora);
        Cloud  = (ToggleButton) findViewById(R.id.cloud);
        Rainbow = (ToggleButton) findViewById(R.id.rainbow);

        if (programEffect.getEffect_type() == EffectType.Thunderstorm.getValue())
            Storm.setChecked(true);

        if (programEffect.getEffect_type() == EffectType.Aurora.getValue())
            Aurora.setChecked(true);

        if (programEffect.getEffect_type() == EffectType.Cloud.getValue())
            Cloud.setChecked(true);

        if (programEffect.getEffect_type() == EffectType.Rainbow.getValue())
            Rainbow.setChecked(true);

        // Together the four listeners make the toggles behave like a radio group. Checking Cloud
        // calls closeEffect, which turns off the others; their listeners see false and call
        // forceChoice, which finds Cloud already on and does nothing. Turning Cloud off directly
        // leaves none on, so forceChoice turns Storm on and Storm's listener records Thunderstorm.
        Cloud.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    closeEffect(Cloud.getId());
                    programEffect.setEffect_type(EffectType.Cloud.getValue());
                }else{
                    forceChoice();
                }
            }
        });

        Aurora.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    closeEffect(Aurora.getId());
                    programEffect.setEffect_type(EffectType.Aurora.getValue());
                }else{
                    forceChoice();
                }
            }
        });

        Storm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    closeEffect(Storm.getId());
                    programEffect.setEffect_type(EffectType.Thunderstorm.getValue());
                }else{
                    forceChoice();
                }
            }
        });

        Rainbow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    closeEffect(Rainbow.getId());
                    programEffect.setEffect_type(EffectType.Rainbow.getValue());
                }else{
                    forceChoice();
                }
            }
        });
    }

    /**
     * With no clash it goes through onBackPressed and saves. With a clash it hands both effects to
     * the overwrite dialog and saves nothing here. Returning true marks the up navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        ProgramEffect tmpPe = checkOverWriet(programEffect);
        if (tmpPe == null) {
            onBackPressed();
        } else {
            mFunc.showOverWriteEffectDialog(AddEffectPtActivity.this,programEffect,tmpPe);
        }
        return true;
    }

    @Override
    protected void onPostResume() {
        // Checked on every resume, so the app restart can also happen when returning from another
        // screen.
        if (((MyApp) getApplication()).checkNeedRebot(this)){
            mFunc.restartAPP(this);
        }
        super.onPostResume();
    }

    /**
     * The system back key reaches this method directly, without the same-minute check that
     * onSupportNavigateUp runs first.
     */
    @Override
    public void onBackPressed() {
        saveEffect();
        Intent intent = new Intent();
        // Minutes since midnight; for example, 13:45 gives 13 * 60 + 45 = 825.
        intent.putExtra("time",mHour * 60 + mMinute);
        setResult(result_code,intent);
        finish();
    }

    /**
     * An ID above 0 is written with insert over the existing row, and an ID of -1 goes to
     * insertNewProgramEffect. Any other ID, such as 0, saves nothing, although the DAO is still
     * opened and closed.
     */
    private void saveEffect() {
        if (programEffect != null){
            ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(this);
            if (programEffect.getId() > 0){
                programEffectDAO.insert(programEffect);
            }else if (programEffect.getId() == -1){
                programEffectDAO.insertNewProgramEffect(programEffect);
            }
            programEffectDAO.close();
        }
    }

    private void initData() {
        mFunc   = FuncManager.getInstance().getFunc(this);
        DataFunction dataFunction   = new DataFunction(this);
        long programEffectID    = dataFunction.getProgramEffectID();
        long programID          = dataFunction.getProgramID();
        // The index is narrowed to int for use in the toolbar title format.
        pointIndex              = (int) dataFunction.getProgramPointIndex();
        SeekBar time = (SeekBar) findViewById(R.id.effect_time);
        // An ID above 0 means an existing effect is being edited; otherwise, or when that row is
        // gone, a new one is built.
        if (programEffectID > 0){ //修改
            ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(this);
            programEffect = programEffectDAO.getAllByID((int) programEffectID);
            programEffectDAO.close();
            if (programEffect != null){
                // Splits the stored minute of day; for example, 825 gives hour 13 and minute 45,
                // and both are shown zero-padded.
                mHour   = programEffect.getMinute_of_day() / 60;
                mMinute = programEffect.getMinute_of_day() % 60;
                mHourText.setText(String.format(Locale.getDefault(),"%02d",mHour));
                mMinuteText.setText(String.format(Locale.getDefault(),"%02d",mMinute));
                // The seek bar position is the stored effect_time index itself, not a count of
                // seconds.
                time.setProgress(programEffect.getEffect_time());
            }
        }
        // Also reached when getAllByID returns null for an ID that no longer has a row.
        if (programEffect == null) {//新增
            programEffect = new ProgramEffect();
            programEffect.setProgram_id((int) programID);
            mHour   = 12;
            mMinute = 0;
            mHourText.setText(String.format(Locale.getDefault(),"%02d",mHour));
            mMinuteText.setText(String.format(Locale.getDefault(),"%02d",mMinute));
            // A new effect starts at 12:00, which is stored as 720. Its effect_time is whatever
            // the new object holds, and the seek bar keeps its layout position.
            programEffect.setMinute_of_day(mHour * 60 + mMinute);
        }
        final TextView effect_time_txt = (TextView) findViewById(R.id.effect_time_txt);
        mFunc.setTextFontFamily(effect_time_txt,true);
        // The label shows (index + 1) * 30 seconds, so index 0 shows "30 sec" and index 3 shows
        // "120 sec".
        effect_time_txt.setText(String.format(Locale.getDefault(),"%2d sec",(programEffect.getEffect_time() + 1)*30));
        time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This also fires for the setProgress calls from the +/- buttons, so both paths
                // keep the label and effect_time in step.
                effect_time_txt.setText(String.format(Locale.getDefault(),"%2d sec",(i + 1)*30));
                if (programEffect != null){
                    programEffect.setEffect_time(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button add = (Button) findViewById(R.id.intensity_add);
        Button sub = (Button) findViewById(R.id.intensity_sub);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps by one position; SeekBar clamps setProgress to its range, so repeated taps
                // stop at the ends.
                time.setProgress(time.getProgress() + 1);
            }
        });

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time.setProgress(time.getProgress() - 1);
            }
        });

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Existing effects get a title with the point number taken from pointIndex; new ones get a
        // fixed title.
        if (programEffect.getId() > 0){
            toolbar.setTitle(String.format(getString(R.string.program_effect_number),pointIndex));
        } else {
            toolbar.setTitle(getString(R.string.new_effect));
        }
        btnDelete = (Button) findViewById(R.id.delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the shared effect and the current title text.
                mFunc.showDeleteEffectDialog(AddEffectPtActivity.this,programEffect,toolbar.getTitle().toString());
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFunc.changleToolbarTitleTextStyle(toolbar);
    }

    private void initTimerPicker() {
        mHourText    = (EditText) findViewById(R.id.hour_txt);
        mMinuteText  = (EditText) findViewById(R.id.minu_txt);
        mHourText.setOnClickListener(timeClick);
        mMinuteText.setOnClickListener(timeClick);
    }
    private View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens in 24-hour mode at the last chosen time, which is 12:00 for a new effect.
            TimePickerDialog timePickerDialog = new TimePickerDialog(AddEffectPtActivity.this, R.style.CustomTheme, mTimerPickerListener, mHour, mMinute, true); //上次设置的時間
            timePickerDialog.show();
            // getButton returns the dialog's buttons only once the dialog has been created, which
            // is why this runs after show().
            Button postivelyButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            mFunc.setTextFontFamily(postivelyButton,false);
            mFunc.setTextFontFamily(negativeButton,false);

            postivelyButton.setText(getString(R.string.ok));
            negativeButton.setText(getString(R.string.cancel));
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimerPickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Updates the fields that onBackPressed reports and the effect's stored minute of day,
            // e.g. 7:05 becomes 425.
            mHour   = hour;
            mMinute = minute;

            mHourText.setText(String.format(Locale.getDefault(),"%02d",mHour));
            mMinuteText.setText(String.format(Locale.getDefault(),"%02d",mMinute));
            if (programEffect != null){
                programEffect.setMinute_of_day(mHour * 60 + mMinute);
            }
        }
    };

    /**
     * Turns on only the toggle whose view ID matches and turns off the rest; each change goes
     * through that toggle's listener.
     */
    private void closeEffect(int not_click_id) {
        Storm.setChecked(not_click_id == Storm.getId());
        Aurora.setChecked(not_click_id == Aurora.getId());
        Cloud.setChecked(not_click_id == Cloud.getId());
        Rainbow.setChecked(not_click_id == Rainbow.getId());
    }

    /**
     * Fallback that keeps one type selected: when all four are off, Storm is turned back on, and
     * its listener then sets Thunderstorm.
     */
    private void forceChoice(){
        boolean isAnySelected = false;
        isAnySelected = isAnySelected || Storm.isChecked();
        isAnySelected = isAnySelected || Aurora.isChecked();
        isAnySelected = isAnySelected || Cloud.isChecked();
        isAnySelected = isAnySelected || Rainbow.isChecked();

        if (isAnySelected == false){
            Storm.setChecked(true);
        }
    }

    /**
     * Returns another effect in the app's list that has the same minute of day but a different ID;
     * if several match, the last one wins. It returns null for a null or empty list or when
     * nothing matches. For example, editing ID 5 at 720 while the list holds ID 7 at 720 returns
     * ID 7.
     */
    private ProgramEffect checkOverWriet (ProgramEffect programEffect) {
        List<ProgramEffect> programEffects = ((MyApp) getApplication()).getProgramEffectList();
        ProgramEffect tmpPE = null;
        if (programEffects != null && programEffects.size() > 0 ) {
            for (ProgramEffect pe:programEffects){
                if (pe.getMinute_of_day() == programEffect.getMinute_of_day() && pe.getId() != programEffect.getId()){
                    tmpPE = pe;
                }
            }
        }
        return tmpPE;
    }
}
