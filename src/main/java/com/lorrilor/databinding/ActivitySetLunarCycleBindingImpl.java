/*
 * Concrete binding that copies a Program's lunar settings onto the screen's toggle buttons, switch
 * and time labels. Changes are tracked in a bit mask: setProgram sets bit 0x1 and invalidateAll
 * sets bit 0x2, and each then requests a rebind. executeBindings takes and clears the mask under a
 * lock and reads the program's times, colour, phase and cycle count. It maps each value to checked
 * and enabled states and pushes them onto the widgets only when bit 0x1 or 0x2 was set. Widgets
 * are located once, in the constructor, through mapBindings.
 */
package com.lorrilor.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrilor.R;

public class ActivitySetLunarCycleBindingImpl extends ActivitySetLunarCycleBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots in the bindings array; ids listed here fill slots 10 to 24, while
     * slots 0 to 9 hold the root and the views that carry binding expressions.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.main_content, 11);
        sViewsWithIds.put(R.id.on_text, 12);
        sViewsWithIds.put(R.id.dawnlayout, 13);
        sViewsWithIds.put(R.id.dawn_text, 14);
        sViewsWithIds.put(R.id.dusklayout, 15);
        sViewsWithIds.put(R.id.dusk_text, 16);
        sViewsWithIds.put(R.id.starting_text, 17);
        sViewsWithIds.put(R.id.new_moon_text, 18);
        sViewsWithIds.put(R.id.first_text, 19);
        sViewsWithIds.put(R.id.three_text, 20);
        sViewsWithIds.put(R.id.full_text, 21);
        sViewsWithIds.put(R.id.color_text, 22);
        sViewsWithIds.put(R.id.blue_text, 23);
        sViewsWithIds.put(R.id.red_text, 24);
    }
    /**
     * Root CoordinatorLayout, held only so its tag can be cleared; it is not updated during
     * binding.
     */
    @NonNull
    private final android.support.design.widget.CoordinatorLayout mboundView0;

    /**
     * 25 is the size of the bindings array, one slot for each index 0 through 24 that the private
     * constructor reads.
     */
    public ActivitySetLunarCycleBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each bindings slot to its widget type in the order the parent constructor expects; for
     * example slot 1 becomes switchCompat and slots 4 to 9 become the six toggle buttons.
     */
    private ActivitySetLunarCycleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.lorrilor.custom_view.RegularTextView) bindings[23]
            , (com.lorrilor.custom_view.BoldTextView) bindings[22]
            , (com.lorrilor.custom_view.BoldTextView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (com.lorrilor.custom_view.BoldTextView) bindings[2]
            , (com.lorrilor.custom_view.BoldTextView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (com.lorrilor.custom_view.BoldTextView) bindings[3]
            , (com.lorrilor.custom_view.RegularTextView) bindings[19]
            , (android.widget.ToggleButton) bindings[7]
            , (com.lorrilor.custom_view.RegularTextView) bindings[21]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ToggleButton) bindings[8]
            , (android.widget.ToggleButton) bindings[9]
            , (android.widget.ToggleButton) bindings[4]
            , (com.lorrilor.custom_view.RegularTextView) bindings[18]
            , (com.lorrilor.custom_view.BoldTextView) bindings[12]
            , (android.widget.ToggleButton) bindings[5]
            , (com.lorrilor.custom_view.RegularTextView) bindings[24]
            , (com.lorrilor.custom_view.BoldTextView) bindings[17]
            , (android.support.v7.widget.SwitchCompat) bindings[1]
            , (android.widget.ToggleButton) bindings[6]
            , (com.lorrilor.custom_view.RegularTextView) bindings[20]
            , (android.support.v7.widget.Toolbar) bindings[10]
            );
        // Clears the tag on each view that has a binding expression, and on the root, now that the
        // tag is no longer needed to locate it.
        this.dawntxt.setTag(null);
        this.dusktxt.setTag(null);
        this.fullMood.setTag(null);
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.moonBlue.setTag(null);
        this.moonRed.setTag(null);
        this.newMoon.setTag(null);
        this.oneStMoon.setTag(null);
        this.switchCompat.setTag(null);
        this.threeMoon.setTag(null);
        // Tags the root with this binding before the first pass is scheduled, so the binding can
        // later be recovered from the view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Overwrites the mask with 0x2 instead of OR-ing, which still falls inside the 0x3 test in
     * executeBindings and so forces every widget to be refreshed.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit is set; since the mask starts as all ones, this is true
     * until the first binding pass clears it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 1 is the same id setProgram passes to notifyPropertyChanged; any other id leaves state
     * untouched and returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setProgram((com.lorrilor.datastruct.Program) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the program before setting bit 0x1, so the next executeBindings reads the new value;
     * observers of property 1 are told before the rebind request.
     */
    @Override
    public void setProgram(@Nullable com.lorrilor.datastruct.Program Program) {
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Always returns false, matching the zero local fields passed to the parent constructor, so no
     * observed field change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Reads every value first and then writes the widgets, all inside one 0x3 check, so a pass
     * triggered by setProgram or invalidateAll updates every widget together.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the mask in one locked step; a setProgram arriving during the pass sets
        // a bit again and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String programDawnTimeStr = null;
        com.lorrilor.datastruct.Program program = mProgram;
        java.lang.String programDuskTimeStr = null;
        int programLunarColor = 0;
        int programLunarPhase = 0;
        int programLnunarcycle = 0;
        boolean programLunarColorRed = false;
        boolean programLunarCycleOn = false;
        boolean programLunarPhaseThirdQuarter = false;
        boolean programLunarColorBlue = false;
        boolean programLunarPhaseNewMoon = false;
        boolean programLunarPhaseFullMoon = false;
        boolean programLunarPhaseFirstQuarter = false;

        // Bits 0x1 or 0x2 mean the program changed or everything was invalidated; otherwise
        // nothing is recomputed or written.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null program the defaults stay: strings null and every int 0. That gives
                // colour 0 (blue checked), phase 0 (new moon checked) and cycle 0 (switch off,
                // toggles disabled).
                if (program != null) {
                    // read program.dawnTimeStr
                    programDawnTimeStr = program.getDawn_timeStr();
                    // read program.duskTimeStr
                    programDuskTimeStr = program.getDusk_timeStr();
                    // read program.lunarColor
                    programLunarColor = program.getLunar_color();
                    // read program.lunarPhase
                    programLunarPhase = program.getLunar_phase();
                    // read program.lnunarcycle
                    programLnunarcycle = program.getLnunarcycle();
                }


                // read program.lunarColor == 1
            programLunarColorRed = programLunarColor == 1;
                // read program.lunarPhase == 2
            programLunarPhaseThirdQuarter = programLunarPhase == 2;
                // read program.lunarColor == 0
            programLunarColorBlue = programLunarColor == 0;
                // read program.lunarPhase == 0
            programLunarPhaseNewMoon = programLunarPhase == 0;
                // read program.lunarPhase == 3
            programLunarPhaseFullMoon = programLunarPhase == 3;
                // read program.lunarPhase == 1
            programLunarPhaseFirstQuarter = programLunarPhase == 1;
                // read program.lnunarcycle  >  0
            programLunarCycleOn = (programLnunarcycle) > (0);
            // These blocks mark each comparison's outcome in a bit of the local mask, for example
            // 0x8000 when the colour is red and 0x4000 when it is not; the widget updates below
            // use the booleans directly.
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarColorRed) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarPhaseThirdQuarter) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarColorBlue) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarPhaseNewMoon) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarPhaseFullMoon) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarPhaseFirstQuarter) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(programLunarCycleOn) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // Phase 0 checks newMoon, 1 checks oneStMoon, 2 checks threeMoon and 3 checks fullMood, so
        // for phase 3 only fullMood is checked. Colour 0 checks moonBlue and 1 checks moonRed; any
        // other value leaves all of that group unchecked.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.dawntxt, programDawnTimeStr);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dusktxt, programDuskTimeStr);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.fullMood, programLunarPhaseFullMoon);
            // Each toggle is enabled only when the lunar cycle count is above zero, so with a
            // count of 0 the phase and colour buttons still show their checked state but cannot be
            // pressed.
            this.fullMood.setEnabled(programLunarCycleOn);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.moonBlue, programLunarColorBlue);
            this.moonBlue.setEnabled(programLunarCycleOn);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.moonRed, programLunarColorRed);
            this.moonRed.setEnabled(programLunarCycleOn);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.newMoon, programLunarPhaseNewMoon);
            this.newMoon.setEnabled(programLunarCycleOn);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.oneStMoon, programLunarPhaseFirstQuarter);
            this.oneStMoon.setEnabled(programLunarCycleOn);
            // The switch is never disabled and is checked exactly when the cycle count is
            // positive, the same condition that enables the toggles.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchCompat, programLunarCycleOn);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.threeMoon, programLunarPhaseThirdQuarter);
            this.threeMoon.setEnabled(programLunarCycleOn);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
