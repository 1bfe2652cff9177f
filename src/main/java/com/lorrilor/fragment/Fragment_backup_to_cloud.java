/*
 * Settings screen for cloud backup: it turns automatic backup on or off, sets the backup period in
 * weeks, chooses between full data and program data, and offers two buttons for a manual upload.
 * Every setting is read from and written through the Func instance from FuncManager, which also
 * runs the network checks, dialogs and snackbars. A manual backup goes through several stages in
 * order: a local network check, a HostAvailabilityTask probe behind a progress dialog, a check
 * that AccountDAO holds at least one account, a confirmation dialog, then a second probe and a
 * BackupTask on the application's LIMITED_TASK_EXECUTOR, whose BackResponse code 0 means success.
 * Results are posted through the handler taken from the Setting_Detail host activity, so this
 * fragment must be hosted by Setting_Detail. The period is kept only as the number inside
 * period_text and is parsed back from that text whenever the switch or the period picker needs it.
 */
package com.lorrilor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.Setting_Detail;
import com.lorrilor.custom_callback.Backup_Call_back;
import com.lorrilor.custom_callback.Test_network_callback;
import com.lorrilor.custom_view.BoldTextView;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.backup.BackResponse;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.network.BackupTask;
import com.lorrilor.network.HostAvailabilityTask;
import com.zaldarel.fragment.ProgressDialogFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds views looked up after inflation and one progress dialog reference shared by every backup
 * flow; each new flow replaces the reference, so later dismiss calls act on the dialog shown most
 * recently.
 */
public class Fragment_backup_to_cloud extends Fragment {
    private LinearLayout period_layout, full_data_layout, program_data_layout, layout;
    private Func mFunc;
    private RadioButton program_data, full_data;
    private BoldTextView period_text;
    /**
     * Handler owned by the Setting_Detail activity; UI updates from task callbacks are posted
     * through it.
     */
    private Handler mHandler;
    private SwitchCompat auto_sw;
    private Button backup, backup_program;
    /**
     * isLogin is rewritten by checkLogin on each call and read by showFailMessage right after that
     * call.
     */
    boolean isNetwork = false, isLogin = false;
    /**
     * Week-picker dialog, kept in a field so that opening the picker again first dismisses a
     * previous one that is still showing.
     */
    AlertDialog dialog;
    private ProgressDialogFragment progressDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast on the next line requires the host activity to be Setting_Detail; any other
        // host throws ClassCastException there.
        View view = inflater.inflate(R.layout.backup_to_cloud, container, false);
        mHandler = ((Setting_Detail) getActivity()).getmHandler();
        initUITextFamil(view);


        return view;
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop() {
        // dismissAllowingStateLoss is used because onStop can come after onSaveInstanceState, and
        // a plain dismiss at that point commits a fragment transaction that throws
        // IllegalStateException.
        if (progressDialogFragment != null
                && progressDialogFragment.getShowsDialog()) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the support library's child fragment manager so it is not reused after detaching
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            // setAccessible is needed because the field is not public; if the lookup or the write
            // fails, the empty catch blocks let detaching finish normally.
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {

        }
    }

    private void initUITextFamil(View view) {
        // mFunc must be set before the init calls below, since each of them reads saved settings
        // from it.
        mFunc = FuncManager.getInstance().getFunc(getActivity());
        SwitchCompat auto_sw = (SwitchCompat) view.findViewById(R.id.auto_sw);
        auto_sw.setChecked(mFunc.readAutoBackupSwitch());
        // Order matters: initLayout sets the layout fields that initAuto_SWitch (through
        // enableLayoutChild) and initbackupPeriod use, and initAuto_SWitch sets the auto_sw field
        // that the period click listener reads.
        initLayout(view);
        initAuto_SWitch(view);
        initbackupType(view);
        initbackupPeriod(view);
        initbackupButton(view);
        checkPowerSave();

    }

    private void checkPowerSave() {
        mFunc.checkPowerSave(getActivity());
    }


    private void initLayout(View view) {
        full_data_layout = (LinearLayout) view
                .findViewById(R.id.full_data_layout);
        program_data_layout = (LinearLayout) view
                .findViewById(R.id.program_data_layout);
        period_layout = (LinearLayout) view.findViewById(R.id.period_layout);
        layout = (LinearLayout) view.findViewById(R.id.detail_layout);
    }

    private void initAuto_SWitch(View view) {

        auto_sw = (SwitchCompat) view.findViewById(R.id.auto_sw);

        auto_sw.setChecked(mFunc.readAutoBackupSwitch());
        // Enables or greys out the detail rows to match the saved switch state before any user
        // input.
        enableLayoutChild(auto_sw.isChecked());

        auto_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                auto_sw.setChecked(isChecked);
                // Collect the digits of the period text as the week count
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(period_text.getText()
                        .toString());
                // All digit runs are joined into one string, so a period text such as "2 weeks"
                // yields "2".
                StringBuilder weekStr = new StringBuilder();
                while (matcher.find()) {
                    weekStr.append(matcher.group());
                }
                // Saves the new switch state together with the period currently shown, so both
                // settings are written in one call.
                mFunc.wirteAutoBackup(auto_sw.isChecked(),
                        Integer.valueOf(weekStr.toString()));
                enableLayoutChild(isChecked);

            }
        });


    }

    private void initbackupButton(View view) {

        backup = (Button) view.findViewById(R.id.backup);
        backup_program = (Button) view.findViewById(R.id.backup_program);
        backup.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Local connectivity check; with no network, the fail snackbar appears and
                        // no task or progress dialog is started.
                        if (mFunc.isNetworkAvailable()) {
                            progressDialogFragment = new ProgressDialogFragment();
                            progressDialogFragment.show(getFragmentManager(),
                                    "loading");
                            // HostAvailabilityTask probes whether the server can be reached and
                            // reports the result to this callback; the progress dialog shown above
                            // covers the wait.
                            new HostAvailabilityTask(getActivity(), new Test_network_callback() {

                                @Override
                                public void onRequestComplete(boolean success) {

                                    if (success) {
                                        if (checkLogin()) {
                                            // Delayed by 100 ms so the confirmation dialog opens
                                            // after this callback returns, which includes the
                                            // progress dialog dismissal below.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    full_backup_function();
                                                }
                                            }, 100);


                                        } else {
                                            // Server reachable but no stored account: a snackbar
                                            // on backup_program asks the user to log in.
                                            mFunc.showSnackBar(backup_program, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
                                        }


                                    } else {
                                        // showFailMessage builds the no-network text and adds the
                                        // no-login text when no account exists.
                                        showFailMessage(backup_program);
                                    }
                                    // Runs on every outcome of the probe, success or failure.
                                    if (progressDialogFragment != null
                                            && progressDialogFragment.getShowsDialog()) {
                                        progressDialogFragment.dismiss();
                                    }

                                }
                            }).execute("");
                        } else {
                            showFailMessage(v);
                        }

                    }
                });
        // Same flow as the backup button, but the confirmed action is backup_program_function.
        backup_program.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mFunc.isNetworkAvailable()) {
                            progressDialogFragment = new ProgressDialogFragment();
                            progressDialogFragment.show(getFragmentManager(),
                                    "loading");
                            new HostAvailabilityTask(getActivity(), new Test_network_callback() {

                                @Override
                                public void onRequestComplete(boolean success) {
                                    if (success) {
                                        if (checkLogin()) {
                                            // Same 100 ms deferral as the full backup path, so the
                                            // confirmation follows the dismissal below.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    backup_program_function();
                                                }
                                            }, 100);


                                        } else {
                                            mFunc.showSnackBar(backup_program, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
                                        }


                                    } else {
                                        showFailMessage(backup_program);
                                    }
                                    if (progressDialogFragment != null
                                            && progressDialogFragment.getShowsDialog()) {
                                        progressDialogFragment.dismiss();
                                    }

                                }
                            }).execute("");
                        } else {
                            showFailMessage(v);
                        }

                    }
                });


    }

    private void full_backup_function() {
        // Shows a confirmation dialog through Func; the listener below starts the full-data upload
        // once the user confirms.
        mFunc.showAlertDialog(getActivity(), getString(R.string.backup_profile), getString(R.string.backup_profile_message), null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accounts are read again at confirmation time; with none, a toast is shown and no
                // upload starts. The DAO is closed right after getAll.
                AccountDAO accountDAO = new AccountDAO(getActivity());
                List<Account> accounts = accountDAO.getAll();
                accountDAO.close();
                if (accounts != null && accounts.size() > 0) {
                    backup();
                } else {
                    mFunc.showToast(getActivity(), getString(R.string.no_login_note), Toast.LENGTH_SHORT);
                }
            }
        }, getString(R.string.backup), getString(R.string.cancel));
    }

    private void backup_program_function() {
        // Program-data counterpart of full_backup_function, ending in backu＿program instead of
        // backup.
        mFunc.showAlertDialog(getActivity(), getString(R.string.backup_program), getString(R.string.backup_program_message), null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountDAO accountDAO = new AccountDAO(getActivity());
                List<Account> accounts = accountDAO.getAll();
                accountDAO.close();
                if (accounts != null && accounts.size() > 0) {
                    backu＿program();

                } else {
                    mFunc.showToast(getActivity(), getString(R.string.no_login_note), Toast.LENGTH_SHORT);
                }
            }
        }, getString(R.string.backup), getString(R.string.cancel));
    }

    private void backup() {
        // The data is read before any network work starts, so the upload sends what existed when
        // the user confirmed.
        final String backData = mFunc.getBackupData(getActivity());

        // The endpoint is the server base string followed by the backup path string.
        final String backup_url = getString(R.string.app_server_url) + getString(R.string.backup_url);
        final Setting_Detail setting_detail = (Setting_Detail) getActivity();
        // Repeats the local network check and host probe done by the button handler, this time
        // followed by the upload.
        if (mFunc.isNetworkAvailable()) {
            progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getFragmentManager(), "loading");
            new HostAvailabilityTask(getActivity(), new Test_network_callback() {
                @Override
                public void onRequestComplete(boolean success) {
                    if (success) {
                        // The upload starts only after the host probe succeeds; its BackResponse
                        // arrives in the callback below.
                        new BackupTask(getActivity(), backData, backup_url, new Backup_Call_back() {
                            @Override
                            public void onRequestComplete(final BackResponse backResponse) {
                                // A null response is reported as no internet; a non-null one is
                                // judged by its code.
                                if (backResponse != null) {
                                    // Posted to mHandler so the snackbar and dialog changes go
                                    // through the activity's handler instead of running directly
                                    // in the task callback.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Code 0 means the server accepted the backup; any
                                            // other code shows the failure reason text.
                                            if (backResponse.getCode() == 0) {
                                                mFunc.showSnackBar(backup_program, getString(R.string.backup_success), Snackbar.LENGTH_LONG);
                                            } else {
                                                mFunc.showSnackBar(backup_program, getString(R.string.backup_fail_reason), Snackbar.LENGTH_LONG);
                                            }
                                            if (progressDialogFragment != null
                                                    && progressDialogFragment.getShowsDialog()) {
                                                progressDialogFragment.dismiss();
                                            }
                                        }
                                    });


                                } else {

                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialogFragment != null
                                                    && progressDialogFragment.getShowsDialog()) {
                                                progressDialogFragment.dismiss();
                                            }
                                            mFunc.showSnackBar(backup_program, getString(R.string.no_internet), Snackbar.LENGTH_LONG);

                                        }
                                    });

                                }
                            }
                        }).executeOnExecutor(((MyApp) getActivity().getApplicationContext()).LIMITED_TASK_EXECUTOR);
                    } else {
                        // Probe failed: show no internet on the full backup button and dismiss the
                        // progress dialog.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFunc.showSnackBar(backup, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                                if (progressDialogFragment != null
                                        && progressDialogFragment.getShowsDialog()) {
                                    progressDialogFragment.dismiss();
                                }
                            }
                        });

                    }
                }
            }).execute();
        } else {
            // No local network: only a snackbar is shown; no progress dialog was opened on this
            // path, so there is none to dismiss.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFunc.showSnackBar(backup, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Mirrors backup() with program data and the program endpoint, except that the BackupTask is
     * created and started inside a Runnable posted to the activity's handler instead of directly
     * in the probe callback.
     */
    private void backu＿program() {
        final String backData = mFunc.getBackup_programData(getActivity());
        final String backup_url = getString(R.string.app_server_url) + getString(R.string.backup_program_url);
        final Setting_Detail setting_detail = (Setting_Detail) getActivity();
        if (mFunc.isNetworkAvailable()) {
            progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getFragmentManager(), "loading");
            new HostAvailabilityTask(getActivity(), new Test_network_callback() {
                @Override
                public void onRequestComplete(boolean success) {
                    if (success) {
                        setting_detail.getmHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                new BackupTask(getActivity(), backData, backup_url, new Backup_Call_back() {
                                    @Override
                                    public void onRequestComplete(final BackResponse backResponse) {
                                        if (backResponse != null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The repeated null test means a non-null response
                                                    // with code 0 is the only case shown as success.
                                                    if (backResponse != null && backResponse.getCode() == 0) {
                                                        mFunc.showSnackBar(backup_program, getString(R.string.backup_success), Snackbar.LENGTH_LONG);
                                                    } else {
                                                        mFunc.showSnackBar(backup_program, getString(R.string.backup_fail_reason), Snackbar.LENGTH_LONG);

                                                    }
                                                }
                                            });

                                        } else {

                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressDialogFragment != null
                                                            && progressDialogFragment.getShowsDialog()) {
                                                        progressDialogFragment.dismiss();
                                                    }
                                                    mFunc.showSnackBar(backup_program, getString(R.string.no_internet), Snackbar.LENGTH_LONG);

                                                }
                                            });

                                        }
                                        // Runs for every response, null or not, so the progress
                                        // dialog is also dismissed after success; in the null case
                                        // it follows the dismissal already posted above.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialogFragment != null
                                                        && progressDialogFragment.getShowsDialog()) {
                                                    progressDialogFragment.dismiss();
                                                }
                                            }
                                        });
                                    }
                                }).executeOnExecutor(((MyApp) getActivity().getApplicationContext()).LIMITED_TASK_EXECUTOR);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFunc.showSnackBar(backup, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                                if (progressDialogFragment != null
                                        && progressDialogFragment.getShowsDialog()) {
                                    progressDialogFragment.dismiss();
                                }
                            }
                        });

                    }
                }
            }).execute();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFunc.showSnackBar(backup, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }
            });
        }
    }

    private void showFailMessage(View view) {
        // The message always starts with the no-network text; when no account is stored, the
        // no-login text is appended directly after it.
        String errorMessage = getString(R.string.setting_no_network);
        // Called for its side effect on isLogin, which the next line reads.
        checkLogin();
        if (!isLogin) {
            errorMessage = errorMessage
                    + getString(R.string.setting_no_login);
        }
        mFunc.showSnackBar(view, errorMessage, Snackbar.LENGTH_LONG);
    }

    /**
     * Logged in means AccountDAO.getAll returns a non-null, non-empty list; null and empty both
     * count as logged out.
     */
    private boolean checkLogin() {
        isLogin = false;
        AccountDAO accountDAO = new AccountDAO(getActivity());
        List<Account> accounts = accountDAO.getAll();
        accountDAO.close();

        if (accounts != null
                && accounts.size() > 0) {
            isLogin = true;
        }
        return isLogin;
    }

    private void initbackupPeriod(View view) {
        period_text = (BoldTextView) view.findViewById(R.id.period_text);

        int backupTime = mFunc.readAutoBackupWeek();
        String weekString = getString(R.string.week);
        // The plural unit is used only above 1, so 1 gives "1" plus the week string and 3 gives
        // "3" plus the weeks string; 0 keeps the singular.
        if (backupTime > 1) {
            weekString = getString(R.string.weeks);
        }
        // Number and unit are joined with no separator; the digit parsing in the listeners reads
        // the number back from this text.
        String timeStr = backupTime + weekString;
        period_text.setText(timeStr);

        period_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens only while auto backup is on; the current period is parsed back
                // from the text, for example "4 weeks" gives 4, and becomes the picker's start
                // value.
                if (auto_sw.isChecked()) {
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(period_text.getText()
                            .toString());
                    StringBuilder weekStr = new StringBuilder();
                    while (matcher.find()) {
                        weekStr.append(matcher.group());
                    }

                    showSetBackupTimeDialog(
                            Integer.valueOf(weekStr.toString()), period_text);
                }
            }
        });

    }

    private void initbackupType(View view) {

        full_data = (RadioButton) view.findViewById(R.id.radio_full_data);
        program_data = (RadioButton) view.findViewById(R.id.radio_program_data);
        // true means full data; program_data is set to the opposite so exactly one button starts
        // checked.
        boolean backupType = mFunc.readBackupType();
        full_data.setChecked(backupType);
        program_data.setChecked(!full_data.isChecked());

        // Checking full_data sets program_data to false, which fires program_data's listener and
        // saves false first; control then returns here and saves true, so the last write matches
        // the checked button. setChecked with an unchanged value fires nothing, because
        // CompoundButton only notifies on a change.
        full_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                full_data.setChecked(isChecked);
                program_data.setChecked(!isChecked);
                mFunc.saveBackupType(true);

            }
        });

        // Mirror of the full_data listener: the nested save of true from full_data's listener
        // happens first, and this save of false comes last.
        program_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                program_data.setChecked(isChecked);
                full_data.setChecked(!isChecked);

                mFunc.saveBackupType(false);
            }
        });

    }

    /**
     * min is the current period and becomes the picker's starting value; the allowed range comes
     * from the set_backup_time_min and set_backup_time_max integer resources.
     */
    private void showSetBackupTimeDialog(int min, final TextView weektxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_numberpicker_setting, null);
        final NumberPicker numberPicker = (NumberPicker) view
                .findViewById(R.id.numberpicker);

        numberPicker.setMaxValue(getResources().getInteger(
                R.integer.set_backup_time_max));
        numberPicker.setMinValue(getResources().getInteger(
                R.integer.set_backup_time_min));
        final TextView unit = (TextView) view.findViewById(R.id.unit);
        // Keeps the unit label in step with the value: values above 1 show the plural.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                if (newVal > 1) {
                    unit.setText(getString(R.string.weeks));
                } else {
                    unit.setText(getString(R.string.week));
                }
            }
        });
        // Starts with the unit that fits the starting value. The listener only updates the unit
        // when the user changes the value.
        unit.setText(getString(min > 1 ? R.string.weeks : R.string.week));
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.set_backup_time);

        numberPicker.setValue(min);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button done = (Button) view.findViewById(R.id.done);

        mFunc.setTextFontFamily(title, true);
        mFunc.setTextFontFamily(done, false);
        mFunc.setTextFontFamily(cancel, false);

        builder.setView(view);

        // Only one picker dialog is kept: one that is still showing is dismissed and its reference
        // dropped before the new one is shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // builder.show() creates and shows the dialog; the buttons are wired afterwards and reach
        // this dialog through the field.
        dialog = builder.show();

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes the chosen value back into the period text in the same number-plus-unit
                // form that initbackupPeriod uses, for example 2 becomes "2" plus the weeks
                // string, so later parsing finds the number.
                weektxt.setText(String.valueOf(numberPicker.getValue())
                        + (numberPicker.getValue() > 1 ? getString(R.string.weeks) : getString(R.string.week)));

                // Saves the new period with the switch's current state.
                mFunc.wirteAutoBackup(auto_sw.isChecked(),
                        numberPicker.getValue());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Records the current time in seconds, then stores fresh data of the selected type
                // before posting the matching background backup.
                mFunc.setBackupTime(System.currentTimeMillis() / 1000L);
                // true selects full data, the same mapping the radio buttons use in
                // initbackupType.
                if (mFunc.readBackupType()) {
                    mFunc.setBackupStr(mFunc.getBackupData(getActivity()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFunc.backup_background(getActivity());
                        }
                    });

                } else {
                    mFunc.setBackupStr(mFunc.getBackup_programData(getActivity()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFunc.backu＿program_background(getActivity());
                        }
                    });

                }
            }
        });
    }

    private void enableLayoutChild(boolean isChecked) {
        // Walks only one level: each LinearLayout directly under detail_layout has its children
        // enabled or disabled, and other direct children are left as they are.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View nextChild;
            if (layout.getChildAt(i) instanceof LinearLayout) {
                nextChild = layout.getChildAt(i);
                LinearLayout linear = (LinearLayout) nextChild;
                for (int k = 0; k < linear.getChildCount(); k++) {
                    View child = linear.getChildAt(k);
                    child.setEnabled(isChecked);
                    // BoldTextView children also change colour: color_j when disabled, color_d
                    // when enabled.
                    if (child instanceof BoldTextView) {
                        if (!isChecked) {
                            ((BoldTextView) child)
                                    .setTextColor(getResources().getColor(
                                            R.color.color_j));
                        } else {
                            ((BoldTextView) child)
                                    .setTextColor(getResources().getColor(
                                            R.color.color_d));

                        }
                    }
                }
            }

        }
    }


}
