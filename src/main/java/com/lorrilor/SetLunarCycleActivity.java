/*
 * Every edit on this screen changes the one Program object loaded in onCreate and then calls
 * binding.setProgram, so the layout is always redrawn from that object rather than from the
 * widgets' own state. The database is touched twice: once to read the row and once in
 * onBackPressed, which the Up arrow also goes through, to hand the edited Program to
 * ProgramDAO.insert. Dawn and dusk are kept as minutes since midnight and split into hour and
 * minute only for the picker.
 */
package com.lorrilor;

import android.app.TimePickerDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.lorrilor.custom_enum.PowerType;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.databinding.ActivitySetLunarCycleBinding;
import com.lorrilor.datastruct.Program;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

/**
 * Lunar-cycle settings of the program being edited (DataFunction.getProgramID()): on/off, moon
 * phase, moon colour, dawn and dusk. The binding shows the Program; a change goes into the
 * Program, which is bound again, and that also keeps the phase and colour toggles exclusive.
 * Leaving writes the Program row; EditProgramActivity sends it with the program.
 */
public class SetLunarCycleActivity extends AppCompatActivity {
    private Func mFunc;
    private ActivitySetLunarCycleBinding binding;
    /**
     * The single Program that every handler changes and binds again; it is written back only in
     * onBackPressed.
     */
    private Program program;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_set_lunar_cycle);
        mFunc = FuncManager.getInstance().getFunc(this);
        ProgramDAO programDAO = new ProgramDAO(this);
        // The program id is narrowed to int for the DAO, and the DAO is closed right after the
        // read because from here on only the in-memory Program is used.
        program = programDAO.getAll((int) new DataFunction(this).getProgramID());
        programDAO.close();
        binding.setProgram(program);

        binding.toolbar.setTitle(getString(R.string.lunar_cycle_title));
        setSupportActionBar(binding.toolbar);
        // getSupportActionBar is not null here because the toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFunc.changleToolbarTitleTextStyle(binding.toolbar);

        // a drag of the thumb changes the switch without a click
        binding.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The field stores the PowerType int, not a boolean, so any reader has to compare
                // it with PowerON's or PowerOFF's value.
                program.setLnunarcycle(isChecked ? PowerType.PowerON.getValue() : PowerType.PowerOFF.getValue());
                binding.setProgram(program);
            }
        });
        // All six toggles share one listener, which tells them apart by comparing the view with
        // each binding field.
        binding.newMoon.setOnClickListener(settingClick);
        binding.oneStMoon.setOnClickListener(settingClick);
        binding.threeMoon.setOnClickListener(settingClick);
        binding.fullMood.setOnClickListener(settingClick);
        binding.moonBlue.setOnClickListener(settingClick);
        binding.moonRed.setOnClickListener(settingClick);
        binding.dawnlayout.setOnClickListener(timeClick);
        binding.dusklayout.setOnClickListener(timeClick);
    }

    @Override
    protected void onResume() {
        // A restart is requested before super.onResume, so it runs ahead of the normal resume
        // work.
        if (((MyApp) getApplication()).checkNeedRebot(this)) {
            mFunc.restartAPP(this);
        }
        super.onResume();
    }

    private View.OnClickListener settingClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == binding.newMoon) {
                // Phases are numbered 0 to 3 in the order the four phase buttons are tested below,
                // and colours are numbered 0 and 1 in the same way.
                program.setLunar_phase(0);
            } else if (view == binding.oneStMoon) {
                program.setLunar_phase(1);
            } else if (view == binding.threeMoon) {
                program.setLunar_phase(2);
            } else if (view == binding.fullMood) {
                program.setLunar_phase(3);
            } else if (view == binding.moonBlue) {
                program.setLunar_color(0);
            } else if (view == binding.moonRed) {
                program.setLunar_color(1);
            }
            // a click on a checked toggle unchecks it; binding again checks it back
            binding.setProgram(program);
            // executePendingBindings applies the new state at once instead of on the next frame,
            // so the toggle's own unchecking never shows.
            binding.executePendingBindings();
        }
    };

    private View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Final because the picker's callback reads it later to know which of the two times to
            // write.
            final boolean isDawn = view == binding.dawnlayout;
            // Example: a stored 390 opens the picker at 390 / 60 = 6 and 390 % 60 = 30, which is
            // 06:30 in 24-hour mode.
            int time = isDawn ? program.getDawn_time() : program.getDusk_time();
            new TimePickerDialog(SetLunarCycleActivity.this, R.style.CustomTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    if (isDawn) {
                        // Stored back as minutes, so 18:45 becomes 18 * 60 + 45 = 1125.
                        program.setDawn_time(hour * 60 + minute);
                    } else {
                        program.setDusk_time(hour * 60 + minute);
                    }
                    binding.setProgram(program);
                    binding.executePendingBindings();
                }
            }, time / 60, time % 60, true).show();
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so that both ways of leaving save the Program.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        ProgramDAO programDAO = new ProgramDAO(this);
        // The whole Program, with every change from this visit, goes to insert even if nothing was
        // edited.
        programDAO.insert(program);
        programDAO.close();
        // finish is called instead of super.onBackPressed, and the saved row is what
        // EditProgramActivity picks up afterwards.
        finish();
    }
}
