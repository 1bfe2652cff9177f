/*
 * Hosts three tabs (manual, effect, program) for the current device group and keeps that group's
 * GroupStatus in step with them. It loads the status on create, swaps the tab's fragment and the
 * toolbar buttons on each tab change, and saves the status on pause and on leaving. Choosing a tab
 * also sets the sign of the mode: manual stores it negative and program stores it positive. A
 * delayed lock message, re-armed by resetTime and cancelled in onPause, later moves the user to
 * the program tab when locked, or from effect to manual when unlocked. The program tab adds a
 * server backup check, a restore flow and a snackbar-driven delete mode.
 */
package com.lorrilor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.custom_callback.Exist_Call_back;
import com.lorrilor.custom_callback.Restore_Call_back;
import com.lorrilor.custom_callback.Test_network_callback;
import com.lorrilor.custom_enum.OSType;
import com.lorrilor.custom_enum.PowerType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.backup.BackUp;
import com.lorrilor.datastruct.backup.Exist;
import com.lorrilor.fragment.Fragment_effect;
import com.lorrilor.fragment.Fragment_program;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.function.ProgramFunc;
import com.lorrilor.network.ExistTask;
import com.lorrilor.network.HostAvailabilityTask;
import com.lorrilor.network.RestoreTask;
import com.zaldarel.fragment.Fragment_manual;
import com.zaldarel.fragment.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends AppCompatActivity implements Observer {
	/**
	 * Static, so these fragments are shared by every instance of the activity; initTablayout
	 * replaces all three on each create.
	 */
	private static Fragment fg_manual, fg_effect, fg_program;
	private ProgramFunc programFunc;
	private Func mFunc;
	private Snackbar snackbar;
	private RelativeLayout delete_layout;
	private TabLayout tabLayout;
	private Toolbar toolbar;
	/**
	 * Loaded in initData and shared by the tabs, the lock handler and the getters below; its mode
	 * sign and lock value are changed here and written back through GroupStatusDAO.
	 */
	private GroupStatus groupStatus;
	private SharedPreferences settings;
	private Handler mHandler;
	private View rootView;

	public Button btnSave;
	private Button btnDelete;
	boolean isLogin = false;
	private Button btnlock, btnSync;
	private int densityDpi;
	private FragmentTransaction ft;
	private NestedScrollView scrollView;
	private boolean mScrollable = true;
	/**
	 * Must equal LockHandler's own constant, because resetTime posts with this value and the
	 * handler compares against its copy.
	 */
	private final int LOCK_QUERY = 0x00001010;
	private ProgressDialogFragment progressDialogFragment;
	private LockHandler mLockHandler;


	/**
	 * True while delete mode is on; the delete button toggles it, and the snackbar's cancel button
	 * and its dismissal callback clear it.
	 */
	private boolean isDelte = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back by initTablayout, so the same tab is reselected after the activity is
		// recreated.
		outState.putInt("tab_index", tabLayout.getSelectedTabPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		super.onCreate(paramBundle);
		setContentView(R.layout.activity_main);
		// Order matters: initLockButton inside initToolBar reads groupStatus, which initData sets,
		// and setCurrentTabFragment in initTablayout uses the buttons that initToolBar finds.
		initData();
		initToolBar();
		// Both branches pass the bundle on unchanged, including null.
		if (paramBundle != null) {
			initTablayout(paramBundle);
		} else {
			initTablayout(null);
		}

	}


	@Override
	protected void onPause() {
		// Stops the pending lock switch from firing while paused; onResume re-arms it through
		// resetTime.
		mLockHandler.removeMessages(LOCK_QUERY);
		((MyApp) getApplication()).removeQueueuinit(this);
		if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {

			progressDialogFragment.dismiss();

		}
		// Persists the current group status on every pause, so mode and lock changes made through
		// the tabs survive.
		GroupStatusDAO groupStatusDAO = new GroupStatusDAO(this);
		groupStatusDAO.insert(groupStatus);

		groupStatusDAO.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// When the app reports a restart is needed, restartAPP is called, and the rest of onResume
		// still runs afterwards.
		if (((MyApp) getApplication()).checkNeedRebot(this)) {
			mFunc.restartAPP(this);
		}
		// Until the app's queue is initialised, this activity is registered with it and a loading
		// dialog is shown; update() dismisses that dialog when notified.
		if (!((MyApp) getApplication()).isInitQueue()) {
			((MyApp) getApplication()).AddWQueueinit(this);
			progressDialogFragment = new ProgressDialogFragment();
			progressDialogFragment.show(getSupportFragmentManager(), "loading");
		}

		super.onResume();
		resetTime();
	}


	private void initSycnButton() {
		// Asks the server whether a newer backup exists and reveals btnSync only then;
		// setCurrentTabFragment(2) hides the button before calling this.
		String url = getString(R.string.app_server_url) + getString(R.string.exist_url);
		String send_Json = mFunc.getRestoreData();
		ExistTask task = new ExistTask(MainActivity.this, send_Json, url, new Exist_Call_back() {
			@Override
			public void onRequestComplete(final Exist exist) {
				// The reply arrives in a callback, so the view change is posted to the main-thread
				// handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (exist != null) {
								if (exist.getCode() == 0) {
									long imei_backup_time = exist.getBackuptime();
									// Edits that came from a source below web are judged by backup
									// time, all others by edit time. Example: local backup time
									// 1000, server backup time 1500 and editfrom below web shows
									// the button; editfrom web with edit time 900 leaves it
									// hidden.
									if (exist.getEditfrom() < OSType.web.getValue()) {
										long local_backup_time = mFunc.getBackupTime();
										if (imei_backup_time > local_backup_time) {
											btnSync.setVisibility(View.VISIBLE);
										}
									} else {
										long local_backup_time = mFunc.getBackupTime();
										if (exist.getEdittime() > local_backup_time) {
											btnSync.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		// Runs on the app's limited executor rather than the default AsyncTask one.
		task.executeOnExecutor(((MyApp) getApplicationContext()).LIMITED_TASK_EXECUTOR);

	}

	private void initData() {
		mFunc = FuncManager.getInstance().getFunc(this);
		mLockHandler = new LockHandler();
		mHandler = new Handler();
		programFunc = new ProgramFunc(this);
		DataFunction dataFunction = new DataFunction(this);
		// The status loaded here is for the group id that DataFunction currently reports.
		long nowGrpID = dataFunction.getGroupID();
		Log.d("go", "Group ID" + nowGrpID);
		groupStatus = dataFunction.loadGroupStatus(this, nowGrpID);
		// Gives each device a link back to its group and the group's id as an int, so device code
		// can reach the group.
		if (groupStatus.getGroupDevice() != null) {
			for (Device device : groupStatus.getGroupDevice()) {
				device.setGoup(groupStatus);
				device.setGroup_id((int) groupStatus.getId());
			}
		}

		((MyApp) getApplication()).setNowGroup(groupStatus);

	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.main_title));
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.manual));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.effect));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.program));
		// The tab order added above fixes the indices used throughout: 0 manual, 1 effect, 2
		// program.
		tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tabcolor));

		mFunc.changeTabsFont(tabLayout);
		/*
		 * 设置一个ToolBar替代原来的ActionBar
		 */
		setSupportActionBar(toolbar);
		// Up navigation goes to onSupportNavigateUp, which saves the status and finishes.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initSaveButton();
		initDeleteButton();
		initLockButton();
		mFunc.changleToolbarTitleTextStyle(toolbar);
	}

	private void initLockButton() {
		btnlock = (Button) findViewById(R.id.lock);
		// The icon starts from the stored lock value; the click handler below toggles the value
		// and then redraws the icon.
		if (groupStatus.getLock() == PowerType.PowerON.getValue()) {
			mFunc.setBackgroundOfVersion(btnlock, getResources().getDrawable(R.mipmap.mode_icon_lock));
		} else {
			mFunc.setBackgroundOfVersion(btnlock, getResources().getDrawable(R.mipmap.mode_icon_unlock));
		}

		btnlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				if (groupStatus.getLock() == PowerType.PowerON.getValue()) {
					groupStatus.setLock(PowerType.PowerOFF.getValue());
				} else {
					groupStatus.setLock(PowerType.PowerON.getValue());
				}
				if (groupStatus.getLock() == PowerType.PowerON.getValue()) {
					mFunc.setBackgroundOfVersion(btnlock, getResources().getDrawable(R.mipmap.mode_icon_lock));

					if (tabLayout.getSelectedTabPosition() == 0) {
						// readData() is the same millisecond delay resetTime uses, divided into
						// whole minutes; 300000 shows 5, and 90000 truncates to 1. The effect tab
						// shows the manual text too.
						mFunc.showSnackBar(btnlock, String.format(getString(R.string.lock_note_manual), mFunc.readData() / 60000), Snackbar.LENGTH_LONG);
					} else if (tabLayout.getSelectedTabPosition() == 1) {
						mFunc.showSnackBar(btnlock, String.format(getString(R.string.lock_note_manual), mFunc.readData() / 60000), Snackbar.LENGTH_LONG);
					}
				} else {
					mFunc.setBackgroundOfVersion(btnlock, getResources().getDrawable(R.mipmap.mode_icon_unlock));

					if (tabLayout.getSelectedTabPosition() == 0) {
						mFunc.showSnackBar(btnlock, getString(R.string.unlock_note_manual), Snackbar.LENGTH_LONG);
					} else if (tabLayout.getSelectedTabPosition() == 1) {
						mFunc.showSnackBar(btnlock, getString(R.string.unlock_note_effect), Snackbar.LENGTH_LONG);
					}
				}
			}
		});


		btnSync = (Button) findViewById(R.id.sync);
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Checks the local network, then host reachability, then that an account is
				// stored; only then, after 100 ms, does it open the restore confirmation. The
				// progress dialog is dismissed whatever the result.
				if (mFunc.isNetworkAvailable()) {
					final ProgressDialog pd = mFunc.showRungDownDialog(MainActivity.this);
					final TextView percentText = (TextView) pd.findViewById(R.id.persenttext);
					percentText.setText(getString(R.string.loading));
					percentText.setVisibility(View.VISIBLE);
					mFunc.setTextFontFamily(percentText, false);
					new HostAvailabilityTask(MainActivity.this, new Test_network_callback() {
						@Override
						public void onRequestComplete(boolean has_connect) {

							if (has_connect) {
								if (checkLogin()) {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											program_restore_function();
										}
									}, 100);
								} else {
									mFunc.showSnackBar(btnSync, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
								}

							} else {

								showFailMessage(btnSync);
							}
							pd.dismiss();
						}
					}).execute("");
				} else {
					showFailMessage(view);
				}
			}
		});


	}

	/**
	 * Always reports no network, and adds the no-login text when no account row exists.
	 */
	private void showFailMessage(View view) {
		String message = getString(R.string.setting_no_network);
		checkLogin();
		if (!isLogin) {
			message += getString(R.string.setting_no_login);
		}
		mFunc.showSnackBar(view, message, Snackbar.LENGTH_LONG);
	}

	/**
	 * Counts as logged in when at least one Account row is stored; it also updates the isLogin
	 * field that showFailMessage reads.
	 */
	private boolean checkLogin() {
		isLogin = false;
		AccountDAO accountDAO = new AccountDAO(this);

		List<Account> list = accountDAO.getAll();
		accountDAO.close();
		if (list != null && list.size() > 0) {
			isLogin = true;
		}
		return isLogin;
	}

	private void program_restore_function() {

		// The positive button checks again for a stored account before restoring, since the
		// account could be gone once the dialog is answered.
		mFunc.showAlertDialog(this, getString(R.string.restore_program), getString(R.string.backup_program_message), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AccountDAO accountDAO = new AccountDAO(MainActivity.this);

				List<Account> list = accountDAO.getAll();
				accountDAO.close();
				if (list != null && list.size() > 0) {
					restore_program();
				} else {
					mFunc.showToast(MainActivity.this, getString(R.string.no_login_note), Toast.LENGTH_LONG);
				}
			}
		}, getString(R.string.restore), getString(R.string.cancel));


	}

	/**
	 * Checks the network again, shows a progress dialog and, one second later, pings the server.
	 * On success it posts a RestoreTask to the main handler. The dialog is dismissed on both
	 * outcomes.
	 */
	private void restore_program() {
		final String send_Json = mFunc.getRestoreData();


		final String url = getString(R.string.app_server_url) + getString(R.string.restore_program_url);
		if (mFunc.isNetworkAvailable()) {
			final ProgressDialog pd = mFunc.showRungDownDialog(this);
			final TextView percentText = (TextView) pd.findViewById(R.id.persenttext);
			percentText.setText(getString(R.string.loading));
			percentText.setVisibility(View.VISIBLE);
			mFunc.setTextFontFamily(percentText, false);
			final MainActivity mainActivity = this;
			mHandler.postDelayed(mFunc.pingRunnable(new Test_network_callback() {
				@Override
				public void onRequestComplete(boolean has_connect) {
					if (has_connect) {
						mainActivity.getmHandler().post(new Runnable() {
							@Override
							public void run() {
								RestoreTask task = new RestoreTask(MainActivity.this, send_Json, url, new Restore_Call_back() {
									@Override
									public void onRequestComplete(BackUp backup) {
										if (backup != null) {
											// Applies the downloaded backup and returns the
											// message shown to the user; the restore sign is then
											// set and the program list reloaded.
											String msg = mFunc.restore_Program_Process(MainActivity.this, backup);
											mFunc.wirteRestoreSignALL(true);
											mFunc.showSnackBar(btnSync, msg, Snackbar.LENGTH_LONG);
											Fragment_program fragment_program = (Fragment_program) fg_program;
											fragment_program.refreshData();
										} else {
											mFunc.showSnackBar(btnSync, getString(R.string.backup_fail_reason), Snackbar.LENGTH_LONG);
										}
										if (pd.isShowing()) {
											pd.dismiss();
										}

										// Runs after every restore reply, the failed ones
										// included; its body is empty, so it has no effect now.
										writeProgram();
									}
								});
								task.executeOnExecutor(((MyApp) getApplicationContext()).LIMITED_TASK_EXECUTOR);


							}
						});
					} else {

						Toast.makeText(MainActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
						if (pd.isShowing()) {
							pd.dismiss();
						}

					}
				}
			}), 1000);

		} else {
			Toast.makeText(MainActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
	}

	private void initDeleteButton() {
		btnDelete = (Button) findViewById(R.id.delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering delete mode hides this button and shows the delete snackbar; in both
				// cases the program list is told the new flag.
				isDelte = !isDelte;
				if (isDelte) {
					btnDelete.setVisibility(View.INVISIBLE);
					snackbar = showDelteProgramSnakebar(btnDelete);
				} else {
					btnDelete.setVisibility(View.VISIBLE);
				}
				refreshProgramList();

			}
		});
	}

	private void refreshProgramList() {
		Fragment_program fragment_program = (Fragment_program) fg_program;
		// Passes the delete flag on so the program list can show or hide its selection state.
		fragment_program.setIsDelete(isDelte);
	}

	private void initSaveButton() {
		btnSave = (Button) findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = "";
				// Only the manual tab saves anything. Colours are capped at 20 stored rows: with
				// 19 the colour is saved, making 20, and with 20 only the limit message is shown.
				switch (tabLayout.getSelectedTabPosition()) {
					case 0:
						if (fg_manual != null) {
							Fragment_manual fragment_manual = (Fragment_manual) fg_manual;


							SaveColorDAO saveColorDAO = new SaveColorDAO(MainActivity.this);
							int count = saveColorDAO.getCount();
							saveColorDAO.close();
							if (count >= 20) {
								msg = getString(R.string.max_12_point);
								mFunc.showSnackBar(btnSave, msg, Snackbar.LENGTH_SHORT);
							} else {
								fragment_manual.SaveColor();
								msg = getString(R.string.color_already_save);
								mFunc.showSnackBar(btnSave, msg, Snackbar.LENGTH_SHORT);
							}


						}


						break;
					case 1:
						break;
					case 2:
						break;
					default:
						break;
				}

			}
		});
	}

	private void initTablayout(Bundle savedInstanceState) {
		// Fresh fragment instances on each call replace the static ones.
		fg_manual = new Fragment_manual();
		fg_effect = new Fragment_effect();
		fg_program = new Fragment_program();
		int tabSelect = 0;
		if (savedInstanceState == null) {
			if (groupStatus != null) {

				// On a fresh start the stored mode picks the tab: -3 or 0 opens manual, 2 opens
				// program. When groupStatus is null no tab is set here.
				if (groupStatus.getMode() <= 0) {
					setCurrentTabFragment(0);
					// The tab listener is attached only after this block, so these selections do
					// not call setCurrentTabFragment a second time.
					tabLayout.getTabAt(0).select();
				} else {
					setCurrentTabFragment(2);
					tabLayout.getTabAt(2).select();
				}
			}
		} else {
			// Without a saved value getInt returns 0, the manual tab.
			tabSelect = savedInstanceState.getInt("tab_index");
			setCurrentTabFragment(tabSelect);
			tabLayout.getTabAt(tabSelect).select();
		}


		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				setCurrentTabFragment(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Swaps the fragment and sets which toolbar buttons show for the tab. Manual flips a positive
	 * mode negative (5 becomes -5); program turns 0 into 1 and a negative mode positive (-5
	 * becomes 5); effect leaves the mode as it is.
	 */
	private void setCurrentTabFragment(int tabIndex) {

		switch (tabIndex) {
			case 0:
				// manual tab works with a negative mode value
				if (groupStatus.getMode() > 0) {
					groupStatus.setMode(groupStatus.getMode() * -1);
				}
				replaceFragment(fg_manual);

				btnSave.setVisibility(View.GONE);
				// Leaving the program tab dismisses the delete snackbar, and its onDismissed
				// callback then clears delete mode.
				if (isDelte && snackbar != null) {
					snackbar.dismiss();
				}
				btnDelete.setVisibility(View.GONE);
				btnlock.setVisibility(View.VISIBLE);
				btnSync.setVisibility(View.GONE);
				break;
			case 1:
				replaceFragment(fg_effect);
				btnSave.setVisibility(View.GONE);
				btnSync.setVisibility(View.GONE);
				if (isDelte && snackbar != null) {
					snackbar.dismiss();
				}
				btnDelete.setVisibility(View.GONE);
				btnlock.setVisibility(View.VISIBLE);
				break;
			case 2:
				// program tab works with a positive mode value
				if (groupStatus.getMode() == 0) {
					groupStatus.setMode(1);
				} else if (groupStatus.getMode() < 0) {
					groupStatus.setMode(groupStatus.getMode() * -1);
				}

				replaceFragment(fg_program);
				btnSave.setVisibility(View.GONE);
				btnDelete.setVisibility(View.VISIBLE);
				btnlock.setVisibility(View.GONE);
				// Stays invisible until initSycnButton's reply finds a newer server backup.
				btnSync.setVisibility(View.INVISIBLE);
				initSycnButton();
				// Entering the program tab forces the lock on and sets the lock icon, even though
				// the lock button is hidden here.
				groupStatus.setLock(PowerType.PowerON.getValue());
				mFunc.setBackgroundOfVersion(btnlock, getResources().getDrawable(R.mipmap.mode_icon_lock));
				// Builds the time-sync command and sends it to every device in the group on a
				// separate thread, keeping the sends off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						byte[] synCMD = mFunc.getSyncTimeData();

						for (Device device : groupStatus.getGroupDevice()) {
							device.sentSingleCmd(synCMD);
						}

					}
				}).start();

				break;
			default:
				break;
		}

	}

	/**
	 * Each switch replaces the container and is added to the back stack; onBackPressed is
	 * overridden, so the back key finishes the activity instead of popping it.
	 */
	public void replaceFragment(Fragment fragment) {
		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_container, fragment);
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// When locked, the mode is turned into program form before saving (-2 becomes 2, 0 becomes
		// 1), so the next start opens the program tab under initTablayout's rule.
		if (groupStatus.getLock() == PowerType.PowerON.getValue()) {
			if (groupStatus.getMode() < 0) {
				groupStatus.setMode(groupStatus.getMode() * -1);
			} else if (groupStatus.getMode() == 0) {
				groupStatus.setMode(1);
			}
		}
		SaveGroupStatus();
		finish();
		return true;
	}

	/**
	 * With no group status these getters fall back to fixed defaults: angle 265, and 0 for the
	 * colour and intensity values.
	 */
	public int getAngle() {

		if (groupStatus != null) {
			return groupStatus.getAngle();
		} else {
			return 265;
		}
	}

	public int getR() {

		if (groupStatus != null) {
			return groupStatus.getRed();
		} else {
			return 0;
		}
	}

	public int getG() {

		if (groupStatus != null) {
			return groupStatus.getGreen();
		} else {
			return 0;
		}
	}


	public int getIntensity() {

		if (groupStatus != null) {
			return groupStatus.getIntensity();
		} else {
			return 0;
		}
	}

	public GroupStatus getGroupStatus() {

		return groupStatus;
	}

	public Fragment getFragmentManual() {
		return fg_manual;
	}

	/**
	 * Null-guarded write of the current status, used when navigating up.
	 */
	public void SaveGroupStatus() {
		if (groupStatus != null) {
			GroupStatusDAO groupStatusDAO = new GroupStatusDAO(this);
			groupStatusDAO.insert(groupStatus);
			groupStatusDAO.close();
		}

	}

	/**
	 * Builds an indefinite snackbar whose layout gets the inflated delete view inserted at index
	 * 0, with cancel and delete buttons wired to this activity's state.
	 */
	private Snackbar showDelteProgramSnakebar(View view) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		final Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(getResources().getColor(R.color.color_e));
		View delete_popup = inflater.inflate(R.layout.delete_program_sankebar, null);
		Button btnCancel = (Button) delete_popup.findViewById(R.id.cancel);
		mFunc.setTextFontFamily(btnCancel, false);
		btnCancel.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				isDelte = false;
				snackbar.dismiss();
				if (tabLayout.getSelectedTabPosition() == 2) {
					btnDelete.setVisibility(View.VISIBLE);
				} else {
					btnDelete.setVisibility(View.GONE);
				}
				refreshProgramList();
			}
		});

		Button btnDelte = (Button) delete_popup.findViewById(R.id.delete);
		mFunc.setTextFontFamily(btnDelte, false);
		btnDelte.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// Reads the checked state straight from the program fragment's list, so the
				// choices the user made in delete mode are used.
				List<Program> mProgramList = ((Fragment_program) fg_program).getProgramList();

				ProgramDAO programDAO = new ProgramDAO(MainActivity.this);
				ProgramPointDAO programPointDAO = new ProgramPointDAO(MainActivity.this);
				ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(MainActivity.this);

				mFunc.getDeviceListIP(groupStatus.getGroupDevice());
				List<byte[]> checkers = new ArrayList<byte[]>();
				int index_delete;
				// Each checked program is marked empty and rewritten, its points and effects are
				// removed, and one lamp delete command is queued; program id 5 maps to lamp slot
				// 2. The whole list of commands then goes to each device in one call.
				for (Program program : mProgramList) {
					if (program.isCheck()) {
						program.setEmpty(1);
						index_delete = program.getProgram_id();
						program.setProgram_id(index_delete);
						programDAO.insert(program);
						programPointDAO.deleteByProgram(index_delete);
						programEffectDAO.deleteByProgram(index_delete);

						// lamp program slots are offset by 3 from the local program ids
						checkers.add(mFunc.deleteLampProgramByID(index_delete - 3));

					}
				}
				for (Device device : groupStatus.getGroupDevice()) {
					device.sentCmdRead(checkers);
				}

				programDAO.close();
				programPointDAO.close();
				programEffectDAO.close();
				refreshProgramList();
				// Dismissing runs onDismissed, which clears delete mode and refreshes the list
				// again.
				snackbar.dismiss();

			}
		});
		snackbarLayout.addView(delete_popup, 0);
		// Runs on any dismissal, by a button or by leaving the tab, and restores the delete button
		// only when the program tab is still selected.
		snackbar.setCallback(new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				isDelte = false;
				snackbar.dismiss();
				if (tabLayout.getSelectedTabPosition() == 2) {
					btnDelete.setVisibility(View.VISIBLE);
				} else {
					btnDelete.setVisibility(View.GONE);
				}
				refreshProgramList();
			}

			@Override
			public void onShown(Snackbar snackbar) {

			}
		});

		snackbar.show();
		return snackbar;
	}

	/**
	 * Forwards the position to the program fragment, doing nothing while that fragment is null.
	 */
	public void setStartIndex(int viewPosition) {
		//get the program fragment
		Fragment_program fragment_program = (Fragment_program) fg_program;
		if (fragment_program != null) {
			fragment_program.setStartIndex(viewPosition);
		}
	}

	public void updateUI(int angle, int red, int green, int intensity) {
		((Fragment_manual) fg_manual).updateUI(angle, red, green, intensity);
	}

	/**
	 * Created on the main thread in initData, so it runs there. When the timer fires, a locked
	 * group is moved to the program tab, and an unlocked one still on the effect tab is moved to
	 * manual.
	 */
	class LockHandler extends Handler {
		final int LOCK_QUERY = 0x00001010;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOCK_QUERY) {
				Log.i("lock", "run**********************");
				if (groupStatus != null) {
					if (groupStatus.getLock() == PowerType.PowerON.getValue()) {
						if (tabLayout.getSelectedTabPosition() != 2) {
							setCurrentTabFragment(2);
	tabLayout.getTabAt(2).select();
						}

					} else if (tabLayout.getSelectedTabPosition() == 1) {
	setCurrentTabFragment(0);
	tabLayout.getTabAt(0).select();
					}
				}
			}
		}
	}

	/**
	 * Removes any pending message before posting a new one, so at most one countdown of readData()
	 * milliseconds is pending and each call restarts it.
	 */
	public void resetTime() {
		mLockHandler.removeMessages(LOCK_QUERY);
		Message msg = mLockHandler.obtainMessage(LOCK_QUERY);
		mLockHandler.sendMessageDelayed(msg, mFunc.readData());


	}

	/**
	 * Cancels the countdown without re-arming it; the next resetTime or onResume starts it again.
	 */
	public void removeLock() {
		mLockHandler.removeMessages(LOCK_QUERY);
	}


	@Override
	public void onBackPressed() {
		// Back behaves like up: it saves the status and finishes.
		onSupportNavigateUp();

	}

	public Handler getmHandler() {
		// Created lazily, so callers get a handler even before initData has run.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		return mHandler;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer callback from the app's queue; it closes the loading dialog that onResume
		// opened.
		if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {

			progressDialogFragment.dismiss();

		}
	}

	public void writeProgram() {

	}
}
