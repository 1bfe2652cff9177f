/*
 * Defines the typed binding for the lunar-cycle settings screen: final fields hold each widget of
 * the layout, and one bindable property holds the Program they show. Callers get an instance from
 * one of the static inflate or bind methods. These methods route through DataBindingUtil or
 * ViewDataBinding.bind with the activity_set_lunar_cycle layout, and that path yields the concrete
 * subclass. After that, the caller hands over a Program through setProgram, and the subclass turns
 * its fields into widget state.
 */
package com.lorrilor.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.lorrilor.R;
import com.lorrilor.custom_view.BoldTextView;
import com.lorrilor.custom_view.RegularTextView;
import com.lorrilor.datastruct.Program;

/**
 * Abstract so that the view fields and the Program accessor are fixed here, while dirty tracking
 * and the actual widget updates live in the subclass that implements setProgram.
 */
public abstract class ActivitySetLunarCycleBinding extends ViewDataBinding {
  @NonNull
  public final RegularTextView blueText;

  @NonNull
  public final BoldTextView colorText;

  @NonNull
  public final BoldTextView dawnText;

  @NonNull
  public final LinearLayout dawnlayout;

  @NonNull
  public final BoldTextView dawntxt;

  @NonNull
  public final BoldTextView duskText;

  @NonNull
  public final LinearLayout dusklayout;

  @NonNull
  public final BoldTextView dusktxt;

  @NonNull
  public final RegularTextView firstText;

  @NonNull
  public final ToggleButton fullMood;

  @NonNull
  public final RegularTextView fullText;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final ToggleButton moonBlue;

  @NonNull
  public final ToggleButton moonRed;

  @NonNull
  public final ToggleButton newMoon;

  @NonNull
  public final RegularTextView newMoonText;

  @NonNull
  public final BoldTextView onText;

  @NonNull
  public final ToggleButton oneStMoon;

  @NonNull
  public final RegularTextView redText;

  @NonNull
  public final BoldTextView startingText;

  @NonNull
  public final SwitchCompat switchCompat;

  @NonNull
  public final ToggleButton threeMoon;

  @NonNull
  public final RegularTextView threeText;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected Program mProgram;

  /**
   * Receives widgets already found in the inflated tree and stores them in order; the local field
   * count is passed straight to ViewDataBinding, which sizes its tracking of observable fields
   * from it.
   */
  protected ActivitySetLunarCycleBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RegularTextView blueText, BoldTextView colorText,
      BoldTextView dawnText, LinearLayout dawnlayout, BoldTextView dawntxt, BoldTextView duskText,
      LinearLayout dusklayout, BoldTextView dusktxt, RegularTextView firstText,
      ToggleButton fullMood, RegularTextView fullText, LinearLayout mainContent,
      ToggleButton moonBlue, ToggleButton moonRed, ToggleButton newMoon,
      RegularTextView newMoonText, BoldTextView onText, ToggleButton oneStMoon,
      RegularTextView redText, BoldTextView startingText, SwitchCompat switchCompat,
      ToggleButton threeMoon, RegularTextView threeText, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blueText = blueText;
    this.colorText = colorText;
    this.dawnText = dawnText;
    this.dawnlayout = dawnlayout;
    this.dawntxt = dawntxt;
    this.duskText = duskText;
    this.dusklayout = dusklayout;
    this.dusktxt = dusktxt;
    this.firstText = firstText;
    this.fullMood = fullMood;
    this.fullText = fullText;
    this.mainContent = mainContent;
    this.moonBlue = moonBlue;
    this.moonRed = moonRed;
    this.newMoon = newMoon;
    this.newMoonText = newMoonText;
    this.onText = onText;
    this.oneStMoon = oneStMoon;
    this.redText = redText;
    this.startingText = startingText;
    this.switchCompat = switchCompat;
    this.threeMoon = threeMoon;
    this.threeText = threeText;
    this.toolbar = toolbar;
  }

  /**
   * Implementations must store the program and schedule a rebind, so widgets reflect it on the
   * next binding pass; null is allowed.
   */
  public abstract void setProgram(@Nullable Program program);

  /**
   * Returns whatever setProgram last stored, or null before any call.
   */
  @Nullable
  public Program getProgram() {
    return mProgram;
  }

  /**
   * Convenience overload that uses the default binding component; attachToRoot decides whether the
   * inflated tree is added to root.
   */
  @NonNull
  public static ActivitySetLunarCycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Inflates the fixed layout through DataBindingUtil, which builds the binding subclass; the cast
   * only narrows to this abstract type.
   */
  @NonNull
  public static ActivitySetLunarCycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ActivitySetLunarCycleBinding)DataBindingUtil.inflate(inflater, R.layout.activity_set_lunar_cycle, root, attachToRoot, bindingComponent);
  }
  /**
   * Inflates without a parent, so the tree is detached and sized without layout params from a
   * container.
   */
  @NonNull
  public static ActivitySetLunarCycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Same as the parent-less overload but with an explicit binding component; root is null and
   * attachToRoot is false.
   */
  @NonNull
  public static ActivitySetLunarCycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivitySetLunarCycleBinding>inflate(inflater, R.layout.activity_set_lunar_cycle, null, false, bindingComponent);
  }
  /**
   * Wraps an already inflated view of this layout, using the default binding component.
   */
  public static ActivitySetLunarCycleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Delegates to ViewDataBinding.bind with the layout id, so the view must come from
   * activity_set_lunar_cycle for the cast to hold.
   */
  public static ActivitySetLunarCycleBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (ActivitySetLunarCycleBinding)bind(bindingComponent, view, R.layout.activity_set_lunar_cycle);
  }
}
