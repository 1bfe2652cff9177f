/*
 * Shows the settings screen: backup and restore rows that open Setting_Detail only when an account
 * is stored, and a switch-time row whose value is kept through mFunc in milliseconds but shown and
 * edited in whole minutes. Login state is held in isLogin, set when the view is built, re-queried
 * on each resume and again on each backup or restore tap, because accounts can change while the
 * screen is hidden. The switch-time dialog is tracked in the dialog field so opening it again
 * dismisses the earlier one.
 */
package com.lorrilor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.Setting_Detail;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.lang.reflect.Field;
import java.util.List;

public class Fragment_preferences extends  Fragment{
	
	/**
	 * Root of the inflated settings_v2 layout, assigned in onCreateView.
	 */
	View v;
	CheckBox autobackupswitch;
	
	Button full_restore;
	Button program_restore;
	Button program_backup;

	private boolean isRestart = false;
	
	/**
	 * The switch-time dialog currently or last shown; its button listeners read this field to
	 * dismiss it.
	 */
	AlertDialog dialog;
	Handler mHandler;
/**
 * Shared Func from FuncManager, fetched when the fragment is constructed; it stores the switch
 * time and shows snackbars.
 */
Func mFunc= FuncManager.getInstance().getFunc(null);
/**
 * True when at least one Account row exists in the database.
 */
boolean isLogin=false;
	TextView set_minute_unit;
	TextView set_week_unit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.settings_v2, container,false);
		// The cast means this fragment can only be hosted by SelectLampActivity; any other host
		// throws ClassCastException.
		mHandler=((SelectLampActivity)getActivity()).getmHandler();
		initUITextFamil(v);

		return v;
	}
	

	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child fragment manager after detach, so a
			// later attach does not keep the old one; if the field is absent or inaccessible the
			// exception is dropped and detach proceeds normally.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}


	@Override
 	public void onResume() {
 		super.onResume();
		isLogin=isLogingCheck();
 	}

	/**
	 * Opens an AccountDAO, loads every account and closes it again; a null or empty list means not
	 * logged in. Callers store the result themselves.
	 */
	private boolean isLogingCheck( ){
		AccountDAO accountDAO =new AccountDAO(getActivity());
		List<Account> list=accountDAO.getAll();
		boolean log=false;
		if(list!=null&&list.size()>0){
			log=true;
		}
		accountDAO.close();
		return log;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	/**
	 * Sets isLogin only to true here; the false case is left to the later checks on resume and on
	 * click.
	 */
	private void initUITextFamil(View view) {
		AccountDAO accountDAO =new AccountDAO(getActivity());
		List<Account> list=accountDAO.getAll();
		accountDAO.close();
		if(list!=null&&list.size()>0){
			isLogin=true;
		}
		final LinearLayout backup_layout=(LinearLayout) view.findViewById(R.id.backup_layout);
		backup_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Get Account
				isLogin=isLogingCheck();
				if(!isLogin){
					showFailMessage(backup_layout,true);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), Setting_Detail.class);
				// setting_type tells Setting_Detail which screen to show: 0 from the backup row, 1
				// from the restore row.
				intent.putExtra("setting_type", 0);
				startActivity(intent);
			}
		});
		final LinearLayout restore_layout=(LinearLayout) view.findViewById(R.id.restore_layout);
		restore_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Get Account
				isLogin=isLogingCheck();
				if(!isLogin){
					showFailMessage(backup_layout,true);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), Setting_Detail.class);
				intent.putExtra("setting_type", 1);
				startActivity(intent);
			}
		});

		final TextView textView;
		LinearLayout switch_layout = (LinearLayout)view.findViewById(R.id.switch_layout);
		textView = (TextView)view.findViewById(R.id.minute);
		// Stored value is milliseconds; integer division truncates, so 300000 gives "5 minutes",
		// 60000 gives "1 minute" and 59999 gives "0 minute", since only values above 1 take the
		// plural.
		int min=mFunc.readData()/60000;
		textView.setText( String.valueOf(min) +" "+ (min>1?getString(R.string.minutes):getString(R.string.minute)));
		switch_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stored value is read again at tap time, so the dialog starts from what was
				// last saved, not from the label text.
				showSetSwitchTimeDialog(mFunc.readData()/60000,textView);
			}
		});

	}
/**
 * Builds a NumberPicker dialog preset to time minutes; DONE updates minuteTxt and saves the
 * choice, Cancel only closes.
 */
private void showSetSwitchTimeDialog(final int time, final TextView minuteTxt){
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	LayoutInflater inflater = getActivity().getLayoutInflater();
	View dialogView = inflater.inflate(R.layout.dialog_numberpicker_setting, null);
	final NumberPicker minutePicker = (NumberPicker) dialogView.findViewById(R.id.numberpicker);
	// Bounds come from integer resources and are set before setValue, so the preset is applied
	// within this range.
	minutePicker.setMaxValue(getResources().getInteger(R.integer.set_switch_time_max));
	minutePicker.setMinValue(getResources().getInteger(R.integer.set_switch_time_min));
	final TextView unit=(TextView)dialogView.findViewById(R.id.unit);
	minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
			if(newVal>1) {
				unit.setText(getString(R.string.minutes));
			}else {
				unit.setText(getString(R.string.minute));
			}
		}
	});
	// Set here because setValue does not fire the change listener, so the initial label follows
	// the preset: singular for 1, plural above 1.
	unit.setText(getString(time>1?R.string.minutes:R.string.minute));
	TextView title=(TextView)dialogView.findViewById(R.id.title);
title.setText(R.string.set_switch_time);
	minutePicker.setValue(time);

	Button cancel = (Button)dialogView.findViewById(R.id.cancel);
	Button DONE = (Button)dialogView.findViewById(R.id.done);

	builder.setView(dialogView);

	// Dismisses a dialog still on screen so the field ends up pointing only at the one about to be
	// shown.
	if(dialog != null && dialog.isShowing())
	{
		dialog.dismiss();
		dialog = null;
	}

	// Assigned before the listeners are attached, so both buttons dismiss this new dialog.
	dialog = builder.show();
	cancel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();

			}
		}
	});
	DONE.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			String switch_time_unit=getString(R.string.minutes);
			// Same rule as the row label: 1 or less is singular.
			if(minutePicker.getValue()<=1){
				switch_time_unit=getString(R.string.minute);
			}
		minuteTxt.setText(String.valueOf(minutePicker.getValue())+" "+switch_time_unit);
			// Converted back to milliseconds for storage, e.g. 3 minutes becomes 180000.
			mFunc.saveData(minutePicker.getValue() * 60000);

			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();

			}
		}
	});
}



	/**
	 * Shows the no-login alert as a long Snackbar anchored to the given view.
	 */
	private void showFailMessage(View view,boolean isLogin) {
		mFunc.showSnackBar(view, getString(R.string.no_login_alert), Snackbar.LENGTH_LONG);
	}
		private boolean checkLogin(){
			AccountDAO accountDAO =new AccountDAO(getActivity());
			List<Account> list=accountDAO.getAll();
			if(list!=null&&list.size()>0){
				isLogin=true;
			}
			return isLogin;
		}


	public boolean isRestartAPP() {
		return isRestart;
	}
}
