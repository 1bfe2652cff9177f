/*
 * Runs a multi-step Wi-Fi setup wizard inside one activity by swapping step fragments into a
 * single frame layout. TransitionFragment shows a step, records it in nowFragment and wires that
 * step's back/next buttons to listeners that call TransitionFragment again, so navigation is a
 * chain of these calls. The type read at creation picks the path through step 2 and the connect
 * steps: wireless router, direct connect or adding another lamp. Connection calls run on worker
 * threads, while dialogs and transitions are posted to mHandler on the main thread; the pd
 * countdown dialog and the Directcheck flag carry state between them. The visible step is saved in
 * onSaveInstanceState and restored in onCreate.
 */
package com.zaldarel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.SelectLamp_LoginActivity;
import com.lorrilor.custom_enum.AddLampFromType;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.PasswordOPcode;
import com.lorrilor.datastruct.Wi_Fi_list;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Utils;
import com.zaldarel.fragment.Fragment_Step1_1;
import com.zaldarel.fragment.Fragment_Step1_2;
import com.zaldarel.fragment.Fragment_Step1_3;
import com.zaldarel.fragment.Fragment_Step2;
import com.zaldarel.fragment.Fragment_Step3;
import com.zaldarel.fragment.Fragment_Step3_direct_connect;
import com.zaldarel.fragment.Fragment_Step4;
import com.zaldarel.fragment.Fragment_Step5;
import com.zaldarel.fragment.ProgressDialogFragment;
import com.zaldarel.fragment.SaveDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one instance of each step fragment; each initStep method reassigns its field to the
 * fragment it wires, so the field names the instance that carries the current listeners.
 */
public class SetUpWiFiManualActivity extends AppCompatActivity {
    private CoordinatorLayout rootview;
	private Func mFunc;
	private Context context;
	private FragmentTransaction ft;
	/**
	 * nowFragment is the step last passed to TransitionFragment; onBackPressed and
	 * onSaveInstanceState both read it.
	 */
	private Fragment lastFragment,nowFragment;
	private FragmentManager mFragmentMgr;
	private Handler mHandler;
	private Fragment_Step1_1 fg_step_1_1;
	private Fragment_Step1_2 fg_step_1_2;
	private Fragment_Step1_3 fg_step_1_3;
	private Fragment_Step2 fg_step_2;
	private Fragment_Step3 fg_step_3;
	private Fragment_Step3_direct_connect fg_step_3_direct_connect;
	private Fragment_Step4 fg_step_4;
	private Fragment_Step5 fg_step_5;
	/**
	 * type is compared with ConnectType values to choose branches and can change to AddAnotherLamp
	 * at step 4; fromType is compared with AddLampFromType and is saved again before returning to
	 * SetUpWiFiActivity.
	 */
	private int type,fromType;
    private Dialog dialog = null;
	private ProgressDialog pd;
    /**
     * Result of the most recent connect attempt, written on worker threads and read there right
     * after the blocking call returns.
     */
    private boolean Directcheck = false;
	/**
	 * Loading indicator shown during the one-second wait before the direct-connect step in
	 * AddAnotherLamp mode.
	 */
	private ProgressDialogFragment progressDialogFragment;

	@Override
	public void onBackPressed() {
		// Hardware back mirrors the back buttons of steps 1_2, 1_3, 2, 3 and 5; step 4 and the
		// direct-connect step have no case, so back does nothing there. On the first step the
		// activity finishes if a master is stored, otherwise it opens SetUpWiFiActivity without
		// finishing.
		if (nowFragment instanceof Fragment_Step1_1) {
            if(mFunc.readMaster()!= null){
                finish();
            }else{
                Intent intent = new Intent();
                intent.setClass(context, SetUpWiFiActivity.class);
                startActivity(intent);
            }
			
		}else if (nowFragment instanceof Fragment_Step1_2) {
			TransitionFragment(fg_step_1_1);
		} else if (nowFragment instanceof Fragment_Step1_3) {
			TransitionFragment(fg_step_1_2);
		} else if (nowFragment instanceof Fragment_Step2) {
			TransitionFragment(fg_step_1_3);
		} else if (nowFragment instanceof Fragment_Step3) {
			TransitionFragment(fg_step_2);
        } else if (nowFragment instanceof Fragment_Step5) {
            TransitionFragment(fg_step_4);
        }

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_up_wi_fi_manual);
        DataFunction dataFunction = new DataFunction(this);
        // type and fromType are read before any step is shown because the step listeners consult
        // them.
        type  = dataFunction.getAddType();
        fromType = dataFunction.getFromType();
		// init must run first: initToolbar uses mFunc, and initFragment shows a step whose
		// listeners use mFunc, context and mHandler.
		init();
		initToolbar();
		initFragment(savedInstanceState);
	}

	@Override
	protected void onStop() {
		// dismissAllowingStateLoss is used because onStop can follow onSaveInstanceState, where a
		// plain dismiss of a DialogFragment could throw IllegalStateException.
		if (null != progressDialogFragment && progressDialogFragment.getShowsDialog()) {
			progressDialogFragment.dismissAllowingStateLoss();
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onDestroy() {
		try {
			// pd may be showing from a countdown posted by a worker; any exception from dismissing
			// it while the window is going away is swallowed so onDestroy still reaches super.
			if (pd != null && pd.isShowing()){
				pd.dismiss();
			}
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	public void setPasswordNote(String ssid) {
		// Forwards to whichever Fragment_Step3 instance was last wired by initStep_3_event.
		fg_step_3.setPasswordNote(ssid);
	}

	public int getType() {
		return type;
	}
	private void init() {
		context = this;
        rootview = (CoordinatorLayout) findViewById(R.id.rootview);
		mFunc = FuncManager.getInstance().getFunc(context);
		// Created on the main thread, so every runnable posted to it runs on the UI thread in the
		// order it was posted.
		mHandler = new Handler();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// ARGB value: opaque white title text.
		toolbar.setTitleTextColor(0xFFFFFFFF);

		toolbar.setTitle(getString(R.string.set_up_wifi));
		setSupportActionBar(toolbar);
		mFunc.changleToolbarTitleTextStyle(toolbar);
		// No up arrow or navigation icon is shown; if up navigation is still triggered,
		// onSupportNavigateUp routes it to onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		toolbar.setNavigationIcon(null);
	}

	private void initFragment(Bundle savedInstanceState) {
		mFragmentMgr = getSupportFragmentManager();
		// Fresh instances are made on every creation; on restore, the fragment the manager brought
		// back replaces the matching fresh one so later transitions reuse it.
		fg_step_1_1 = new Fragment_Step1_1();
		fg_step_1_2 = new Fragment_Step1_2();
		fg_step_1_3 = new Fragment_Step1_3();
		fg_step_2 = new Fragment_Step2();
		fg_step_3 = new Fragment_Step3();
		fg_step_3_direct_connect = new Fragment_Step3_direct_connect();
		fg_step_4 = new Fragment_Step4();
		fg_step_5 = new Fragment_Step5();

		if (savedInstanceState !=null) {
			// Returns the instance stored under the "nowFragment" key in onSaveInstanceState.
			Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState,"nowFragment");
			// TransitionFragment also reassigns the matching field through its initStep method;
			// the chain below repeats that assignment for the restored type.
			TransitionFragment(fragment);

			if (fragment instanceof Fragment_Step1_1) {
				fg_step_1_1 = (Fragment_Step1_1) fragment;
			} else if (fragment instanceof Fragment_Step1_2) {
				fg_step_1_2 = (Fragment_Step1_2) fragment;
			} else if (fragment instanceof Fragment_Step1_3) {
				fg_step_1_3 = (Fragment_Step1_3) fragment;
			} else if (fragment instanceof Fragment_Step2) {
				fg_step_2 = (Fragment_Step2) fragment;
			} else if (fragment instanceof Fragment_Step3) {
				fg_step_3 = (Fragment_Step3) fragment;
			} else if (fragment instanceof Fragment_Step4) {
				fg_step_4 = (Fragment_Step4) fragment;
            }else if (fragment instanceof Fragment_Step3_direct_connect) {
                fg_step_3_direct_connect = (Fragment_Step3_direct_connect) fragment;
            }else if (fragment instanceof Fragment_Step5) {
                fg_step_5 = (Fragment_Step5) fragment;
            }
		} else {
			TransitionFragment(fg_step_1_1);
		}

	}

	private void TransitionFragment(Fragment fragment) {
		// Each call builds a new transaction; commitAllowingStateLoss lets transitions posted from
		// delayed runnables run even after state was saved, at the cost that such a change may not
		// survive a restore.
		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.myframlayout, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
		// Set straight away although the commit runs asynchronously, so back handling and saving
		// see the requested step at once.
		nowFragment = fragment;

		// Listeners are attached again on every show, so each step always receives fresh listener
		// objects bound to the current activity fields.
		if (fragment instanceof Fragment_Step1_1) {
			initStep_1_1_event(fragment);
			Log.d("go","initStep_1_1_event");
		} else if (fragment instanceof Fragment_Step1_2) {
			initStep_1_2_event(fragment);
			Log.d("go","initStep_1_2_event");
		} else if (fragment instanceof Fragment_Step1_3) {
			initStep_1_3_event(fragment);
			Log.d("go","initStep_1_3_event");
		} else if (fragment instanceof Fragment_Step2) {
			initStep_2_event(fragment);
			Log.d("go","initStep_2_event");
		} else if (fragment instanceof Fragment_Step3) {
			initStep_3_event(fragment);
			Log.d("go","initStep_3_event");
		} else if (fragment instanceof Fragment_Step4) {
			initStep_4_event(fragment);
			Log.d("go","initStep_4_event");
		}else if (fragment instanceof Fragment_Step3_direct_connect) {
			initStep_3_direct_connect_event(fragment );
			Log.d("go","initStep_3_direct_event");
		}else if (fragment instanceof Fragment_Step5) {
            initStep5_event(fragment);
            Log.d("go","initStep_5_event");
        }else{
			Log.d("go","not match any type");
		}

	}

	private void initStep_1_1_event(Fragment fragment) {
		View.OnClickListener OnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Outside AddAnotherLamp mode, back saves fromType and returns to
                // SetUpWiFiActivity. In AddAnotherLamp mode, entered from step 4, it goes back to
                // step 4 when the app's search flag is set, and otherwise finishes.
                if(SetUpWiFiManualActivity.this.type != ConnectType.AddAnotherLamp.getValue()) {
					Intent intent = new Intent();
					intent.setClass(context, SetUpWiFiActivity.class);
					DataFunction dataFunction = new DataFunction(SetUpWiFiManualActivity.this);
					dataFunction.saveFromType(SetUpWiFiManualActivity.this.fromType);
					startActivity(intent);
					finish();
				}else{
                    if(((MyApp)getApplicationContext()).isSearch()){
                        TransitionFragment(fg_step_4);
                    }else {
                        finish();
                    }
				}
			}
		};

		View.OnClickListener OnNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_1_2);
			}
		};
		fg_step_1_1 = (Fragment_Step1_1) fragment;
		fg_step_1_1.setBackEvent(OnBack);
		fg_step_1_1.setNextEvent(OnNext);
	}

	private void initStep_1_2_event(Fragment fragment) {
		View.OnClickListener OnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_1_1);
			}
		};

		View.OnClickListener OnNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_1_3);
			}
		};
		fg_step_1_2 = (Fragment_Step1_2) fragment;
		fg_step_1_2.setBackEvent(OnBack);
		fg_step_1_2.setNextEvent(OnNext);
	}

	private void initStep_1_3_event(Fragment fragment) {
		View.OnClickListener OnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_1_2);
			}
		};

		View.OnClickListener OnNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_2);
			}
		};
		fg_step_1_3 = (Fragment_Step1_3) fragment;
		fg_step_1_3.setBackEvent(OnBack);
		fg_step_1_3.setNextEvent(OnNext);
	}

	private void initStep_2_event(Fragment fragment) {
		View.OnClickListener OnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_1_3);
			}
		};

		View.OnClickListener OnNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next from step 2 requires the phone to be on a network whose SSID, with quotes
				// removed, starts with the ssid_start_str resource; for example a reported
				// "\"AB12\"" is tested as AB12. Otherwise a dialog asks the user to select that
				// Wi-Fi.
				if(SetUpWiFiManualActivity.this.type == ConnectType.UseWiressRouter.getValue() ){
					String ssid = mFunc.getCurrentSsid(context);
					if( ssid != null && ssid.replace("\"","").startsWith(getString(R.string.ssid_start_str))){
					    TransitionFragment(fg_step_3);
                    }else {

				        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ( dialog != null ) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            }
                        };
						if (dialog == null || !dialog.isShowing()) {
							mFunc.showPleaseSelectWifiDialog(context,"");
                        }
                    }
				}else if(SetUpWiFiManualActivity.this.type == ConnectType.DirectConnect.getValue()){
                    String ssid = mFunc.getCurrentSsid(context);
                    if( ssid != null && ssid.replace("\"","").startsWith(getString(R.string.ssid_start_str))){
                        // The transition is posted rather than run inline, so it happens on a
                        // later pass of the main loop after this click returns.
                        mHandler.post( new Runnable() {
                            @Override
                            public void run() {
                                TransitionFragment(fg_step_3_direct_connect);
                            }
                        });
                    }else {
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ( dialog != null ) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            }
                        };
                        if (dialog == null || !dialog.isShowing()) {
                            mFunc.showPleaseSelectWifiDialog(context,"");
                        }
                    }
                }else if(SetUpWiFiManualActivity.this.type == ConnectType.AddAnotherLamp.getValue()) {
					String ssid = mFunc.getCurrentSsid(context);
                    Master master = mFunc.readMaster();
					// In AddAnotherLamp mode the current network must match the prefix and must
					// differ from the stored master SSID, both compared without quotes; readMaster
					// must return non-null here because getSsid is called on it unconditionally.
					if( ssid != null && ssid.replace("\"","").startsWith(getString(R.string.ssid_start_str)) &&
                            ! (master.getSsid().replace("\"","").equals(ssid.replace("\"",""))) ){

                        // Shows a loading fragment, then after 1000 ms switches to the
                        // direct-connect step and dismisses it.
                        progressDialogFragment = new ProgressDialogFragment();
                        progressDialogFragment.show(getSupportFragmentManager(), "loading");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TransitionFragment(fg_step_3_direct_connect);
                                if(null != progressDialogFragment && progressDialogFragment.getShowsDialog()){
                                    progressDialogFragment.dismiss();
                                }
                            }
                        }, 1000);

                    }else {
						if (dialog == null || !dialog.isShowing()) {
							// The message is formatted with the master SSID so the user is told
							// which network not to pick.
							mFunc.showPleaseSelectWifiDialog(context,
									String.format(getString(R.string.select_wifi_except),master.getSsid().replace("\"","")));
                        }
                    }
				}
			}
		};
		fg_step_2 = (Fragment_Step2) fragment;
		fg_step_2.setBackEvent(OnBack);
		fg_step_2.setNextEvent(OnNext);
	}

	private void initStep_3_event(final Fragment fg) {
		View.OnClickListener OnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_2);
			}
		};

		View.OnClickListener OnNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Utils.islong_router_time() is true the click is ignored; otherwise a
				// password with disallowed characters shows an error and a valid one starts
				// useWirelessRouter on a new worker thread.
				if(Utils.islong_router_time()){
					return;
				}
				if( fg_step_3.haveErrorChar ){
					new MessageDialogFragment( getString(R.string.password_no_f_k_p)).show(getSupportFragmentManager(), "Error");
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							useWirelessRouter(fg);
						}
					}).start();
				}
			}
		};

		fg_step_3 = (Fragment_Step3) fg;
		fg_step_3.setBackEvent(OnBack);
		fg_step_3.setNextEvent(OnNext);
	}

	/**
	 * Runs on a worker thread. The SSID must pass checkSSID; a password is then required unless
	 * the security opcode is all zero, e.g. ASC=0, SecIndex=0, EncIndex=0 skips the password
	 * check, while any non-zero field with a failing checkPassword shows the error.
	 */
	private void useWirelessRouter( Fragment fg) {
		fg_step_3 = (Fragment_Step3) fg;
        if(!fg_step_3.checkSSID()){
            return;
        }

        fg_step_3.hideListView();

        PasswordOPcode pcode = mFunc.getSecurityPasswordOPcode(fg_step_3.getSelectWifi().getSecurity());
		if( (!fg_step_3.checkPassword())&&(pcode.ASC != 0 || pcode.SecIndex != 0 || pcode.EncIndex != 0) ){
			fg_step_3.showError();
		}else{
            final  Wi_Fi_list selectItem = fg_step_3.getSelectWifi();
            if(selectItem != null){
                // The countdown dialog and the move to step 4 are posted to the UI thread while
                // this worker carries on with the blocking connect.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pd = mFunc.showCountDownDialog(SetUpWiFiManualActivity.this,20);
                        TransitionFragment(fg_step_4);
                    }
                });
                Directcheck = false;

                // The chosen network is stored as master first and read back, so the connect call
                // uses the stored SSID and password.
                mFunc.saveMaster(selectItem.getSSID(), fg_step_3.getPasswordString(), selectItem.getSecurity());
                Log.d("go","call read Master");
                Master m = mFunc.readMaster();
                Log.d("go","call connect to Router");
                // Blocking call. On success the app search flag is set, the ping failure list is
                // cleared and the dialog closes after 1000 ms; on failure the dialog closes after
                // 2000 ms, an indefinite snackbar reports it and the wizard returns to step 2.
                Directcheck = mFunc.setAP700_ConnectRounter(this,m.getSsid(),m.getPassword(),true);
                if(Directcheck){
                    ((MyApp)getApplication()).setSearch(true);
                    ((MyApp)getApplication()).clearPingFailList();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception ex) {

                            }
                        }
                    },1000);

                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception ex) {

                            }

                            mFunc.showSnackBar(rootview,getString(R.string.add_lamp_fail),Snackbar.LENGTH_INDEFINITE);
                            TransitionFragment(fg_step_2);
                        }
                    },2000);

                }
            }else {
                // Reached when no network is selected in the step-3 list.
                mFunc.showSnackBar(rootview,getString(R.string.please_choice_one_ssid),Snackbar.LENGTH_LONG);
            }
		}
	}


    @Override
    protected void onResume() {
        // Restarts the app when MyApp reports it must; forceStopService is true while this screen
        // is in the foreground and reset in onPause.
        if(((MyApp)getApplication()).checkNeedRebot(this) )
        {
            mFunc.restartAPP(this);
        }

        ((MyApp)getApplication()).forceStopService = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        ((MyApp)getApplication()).forceStopService = false;
        // The countdown dialog is closed on pause so it is not left attached to a window that is
        // going away.
        if ( pd != null && pd.isShowing() )
            pd.dismiss();
        super.onPause();
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the visible step under the key that initFragment reads back; putFragment needs
		// nowFragment to be added to this fragment manager.
		getSupportFragmentManager().putFragment(outState,"nowFragment",nowFragment);

		super.onSaveInstanceState(outState);
	}

	private void initStep_3_direct_connect_event(Fragment fragment) {
      	final Fragment_Step3_direct_connect f3 = (Fragment_Step3_direct_connect) fragment;
        // In AddAnotherLamp mode the fields are filled from the stored master and direct_3_next
        // runs once, 300 ms later, on the Timer's thread, which then cancels the timer. In
        // DirectConnect mode the SSID field shows the current network, so getCurrentSsid must not
        // return null here.
        if(type == ConnectType.AddAnotherLamp.getValue()){
            Master master = mFunc.readMaster();
            f3.setSsidStr(master.getSsid());
            f3.setPasswordStr(master.getPassword());
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    direct_3_next(f3);
                    timer.cancel();
                    timer.purge();
                }
            },300);
        }else if(type == ConnectType.DirectConnect.getValue()) {
            f3.setSsidStr(mFunc.getCurrentSsid(context).replace("\"",""));
        }



        View.OnClickListener OnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitionFragment(fg_step_2);
			}
		};


		View.OnClickListener OnNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gating as step 3: clicks are ignored while Utils.islong_master_time() is
                // true, and passwords with disallowed characters only show an error.
                if(Utils.islong_master_time()){
                    return;
                }
                if (f3.haveErrorChar) {
                    new MessageDialogFragment(getString(R.string.password_no_f_k_p)).show(getSupportFragmentManager(), "Error");
                } else {
                    direct_3_next(f3);
                }
            }
		};

        fg_step_3_direct_connect = f3;
		fg_step_3_direct_connect.setBackEvent(OnBack);
		fg_step_3_direct_connect.setNextEvent(OnNext);

	}


	/**
	 * After a password check, a worker thread queues the countdown dialog and the step-4
	 * transition, runs the blocking connect for the current type and then posts the outcome to the
	 * UI.
	 */
	public void direct_3_next(final Fragment_Step3_direct_connect f3) {
		if(!f3.checkPassword()){
            f3.showError();
        }else {
			new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd = mFunc.showCountDownDialog(SetUpWiFiManualActivity.this, 20);
                        }
                    });
                    Directcheck = false;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TransitionFragment(fg_step_4);
                        }
                    });


                    if (type == ConnectType.DirectConnect.getValue()) {

                        // DirectConnect: an inner daemon thread saves the current SSID and
                        // configures the master with it and the typed password; join makes the
                        // outer thread wait, so Directcheck is read only after that call returns.
                        // If the join is interrupted, the trace is printed and Directcheck keeps
                        // whatever value it has.
                        Thread p = new Thread(new Runnable() {
														@Override
														public void run() {
														    String mssid = mFunc.getCurrentSsid(SetUpWiFiManualActivity.this).replace("\"","");
														    new DataFunction(SetUpWiFiManualActivity.this).saveSSID(mssid);
                                                            String mPassword = f3.getPasswordString();
                                                            Directcheck = mFunc.setAP700_Master(SetUpWiFiManualActivity.this, mssid, mPassword);
                                                          }
                                                      }
                        );
                        p.setDaemon(true);
                        p.start();
                        try {
                            p.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    } else if (type == ConnectType.AddAnotherLamp.getValue()) {
                        // AddAnotherLamp: connects using the stored master's SSID and password.
                        Master master = mFunc.readMaster();
                        Directcheck = mFunc.setAP700_ConnectRounter(SetUpWiFiManualActivity.this, master.getSsid(), master.getPassword(), true);
                    }

                    if (Directcheck) {
                        ((MyApp) getApplication()).setSearch(true);
                        ((MyApp) getApplication()).clearPingFailList();
                        if (type == ConnectType.DirectConnect.getValue()) {
                            DataFunction dataFunction = new DataFunction(SetUpWiFiManualActivity.this);
                            // Reads back the SSID saved by the inner thread and stores the master
                            // record for direct connection with the typed password.
                            String ssid = dataFunction.getSSID();
                            mFunc.saveMasterDirectConnect(ssid.replace("\"", ""), f3.getPasswordString());
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // pd is set by the runnable posted earlier on this thread; since
                                // mHandler runs posts in order, it exists by now. The dialog shows
                                // 100% and closes after 2000 ms.
                                TextView persent = (TextView) pd.findViewById(R.id.persenttext);
                                if (persent != null) {
                                    persent.setText("100%");
                                }
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                    }
                                }, 2000);
                            }
                        });

                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the dialog shows 100%, closes at once, an indefinite
                                // snackbar reports it, and the wizard returns to step 2 in
                                // DirectConnect or AddAnotherLamp mode.
                                TextView persent = (TextView) pd.findViewById(R.id.persenttext);
                                if (persent != null) {
                                    persent.setText("100%");
                                }
                                pd.dismiss();
                                mFunc.showSnackBar(rootview, getString(R.string.add_lamp_fail), Snackbar.LENGTH_INDEFINITE);
                                if (type == ConnectType.AddAnotherLamp.getValue() || type == ConnectType.DirectConnect.getValue()) {
                                    TransitionFragment(fg_step_2);
                                }
                            }
                        });

                    }

                }
            }).start();
		}
	}

	private void initStep_4_event(Fragment fragment) {

		// Done waits for a stored master through checkMasterReady, then shows step 5.
		View.OnClickListener OnDone = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                checkMasterReady();
			}
		};

		View.OnClickListener OnAnother = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another shows a save dialog and polls readMaster once per second on the UI
				// thread, by reposting itself, until the master has a non-empty SSID; it then
				// switches to AddAnotherLamp mode and restarts at step 1_1. Polling stops only
				// when such a master appears.
				final SaveDialogFragment saveDialogFragment = SaveDialogFragment.newInstance("100%");
				saveDialogFragment.show(getSupportFragmentManager(), "");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Master master = mFunc.readMaster();
						if (master != null && master.getSsid() != null && master.getSsid().length() > 0) {
							try {
								saveDialogFragment.dismiss();
								// This mode change alters step 2's Next branch and step 1_1's Back
								// from here on.
								type = ConnectType.AddAnotherLamp.getValue();
								lastFragment = fg_step_4;
								TransitionFragment(fg_step_1_1);
							} catch (Exception ex) {
							}
						}else {
							mHandler.postDelayed(this, 1000);
						}
					}
				});
			}
		};
		fg_step_4 = (Fragment_Step4) fragment;
		fg_step_4.setDoneEvent(OnDone);
		fg_step_4.setAnothorEvent(OnAnother);
	}

	private void initStep5_event(Fragment fragment) {

        View.OnClickListener OnDone = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The current SSID is compared with the master SSID as returned, without removing
                // quotes. On a match, search is enabled; a Login origin opens SelectLampActivity,
                // any other origin finishes and launches SelectLamp_LoginActivity through
                // isCallable. Otherwise a dialog asks the user to join the master's network.
                if(mFunc.getCurrentSsid(context).equals(mFunc.readMaster().getSsid())){
                    ((MyApp) getApplication()).setSearch(true);
                    ((MyApp) getApplication()).clearPingFailList();
                    if(fromType == AddLampFromType.Login.getValue()) {
                        Intent intent = new Intent();
                        intent.setClass(context, SelectLampActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        finish();
                        mFunc.isCallable(context, new Intent(context, SelectLamp_LoginActivity.class));
                    }
                }else{
                    if(type == ConnectType.AddAnotherLamp.getValue()) {
                        Master master = mFunc.readMaster();
                        if(master != null) {
                            try {
                                mFunc.showPleaseSelectWifiDialogSSID(context, master.getSsid(), "");
                            } catch (Exception ex) {
                            }
                        }
                    }else{
                        Master master = mFunc.readMaster();
                        if(master != null) {
                            try {
                                mFunc.showPleaseSelectWifiDialogSSID(context, master.getSsid(), "");
                            } catch (Exception ex) {
                            }
                        }
                    }
                }


			}
		};

		// Back from step 5 returns to step 4.
		View.OnClickListener OnAnother = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                TransitionFragment(fg_step_4);
			}
		};


        fg_step_5 = (Fragment_Step5) fragment;
        fg_step_5.setBackEvent(OnAnother);
        fg_step_5.setNextEvent(OnDone);
	}


	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation goes through the same back rules as the hardware key.
		onBackPressed();
		return true;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void reScanAP() {
		fg_step_3.reScanAP();
	}

	/**
	 * All three opcode fields zero is the case that needs no password, so the field is hidden; any
	 * non-zero field shows it, and a null pcode leaves the field as it is.
	 */
	public void checkNeedInputPassword(PasswordOPcode pcode)
	{
		if(pcode != null){
			if( pcode.EncIndex == 0 && pcode.SecIndex==0 && pcode.ASC  == 0  )
				fg_step_3.hidePassword();
			else
				fg_step_3.showPassword();
		}
	}


	/**
	 * Shows a save dialog and polls once per second on the UI thread until readMaster returns a
	 * master with a non-empty SSID, then dismisses the dialog and shows step 5; exceptions from
	 * that dismissal or transition are swallowed.
	 */
	private void checkMasterReady() {
        final SaveDialogFragment saveDialogFragment = SaveDialogFragment.newInstance("100%");
        saveDialogFragment.show(getSupportFragmentManager(), "");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Master master = mFunc.readMaster();
                if (master != null && master.getSsid() != null && master.getSsid().length() > 0){
                    try {
                        saveDialogFragment.dismiss();
                            TransitionFragment(fg_step_5);
                    } catch (Exception ex) {
                    }
                }else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        });
    }
}
