/*
 * Lets the user restore app data from a server backup, either in full or for the program part
 * only. When the view is created, a progress dialog is shown and an existence query runs; its
 * reply decides which restore buttons and labels are enabled. Each button first checks the local
 * network, then host reachability, then that at least one account is stored locally. Only then
 * does it ask for confirmation, and confirming fetches the backup with a RestoreTask and passes it
 * to the Func helper to apply. UI changes go through the handler of the hosting Setting_Detail
 * activity, and every step shares the one progressDialogFragment field.
 */
package com.lorrilor.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.Setting_Detail;
import com.lorrilor.custom_callback.Exist_Call_back;
import com.lorrilor.custom_callback.Restore_Call_back;
import com.lorrilor.custom_callback.Test_network_callback;
import com.lorrilor.custom_view.BoldTextView;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.backup.BackUp;
import com.lorrilor.datastruct.backup.Exist;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.network.ExistTask;
import com.lorrilor.network.HostAvailabilityTask;
import com.lorrilor.network.RestoreTask;
import com.zaldarel.fragment.ProgressDialogFragment;

import java.lang.reflect.Field;
import java.util.List;

public class Fragment_restore_from_cloud extends Fragment {

    /**
     * Handler taken from the host activity in onCreateView. Background callbacks post their view
     * changes to it instead of touching views directly.
     */
    private Handler mHandler;
    /**
     * Helper from FuncManager for network checks, snackbars, dialogs and applying backups. It is
     * set in onCreateView before initUITextFamil, which already needs it through checkPowerSave.
     */
    private Func mFunc;
    /**
     * Full-restore button. It also serves as the snackbar anchor for most messages in this file,
     * including those from the program-restore path.
     */
    private Button resotre;

    private BoldTextView full_data_txt;
    private BoldTextView program_txt;
    private Button restore_program;
    /**
     * Takes three states: VISIBLE when the server answers with a non-zero code, GONE when only a
     * program backup exists, and INVISIBLE otherwise.
     */
    private BoldTextView restore_note;

    /**
     * Shared by the existence check, the host test and both restore requests. Each new request
     * replaces the reference, so later dismiss calls act only on the latest dialog.
     */
    private ProgressDialogFragment progressDialogFragment;
    /**
     * Kept in a field so onDestroy can cancel a restore that is still pending or running.
     */
    private RestoreTask restoreTask;

    /**
     * Written by checkLogin and read by showFailMessage straight after it refreshes the value.
     */
    private boolean isLogin = false;
    /**
     * Becomes true only when a full restore is confirmed in full_restore_function.
     */
    private boolean isRestart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resotre_from_cloud, container, false);

        mFunc = FuncManager.getInstance().getFunc(getActivity());

        // The cast means this fragment can only be hosted by Setting_Detail; any other activity
        // causes a ClassCastException here.
        mHandler = ((Setting_Detail) getActivity()).getmHandler();

        initUITextFamil(view);

        // Must run after initUITextFamil, because its callback enables and disables the views that
        // step looks up.
        checkbackup();

        return view;
    }

    @Override
    public void onStop() {
        // dismissAllowingStateLoss is used because the activity state may already be saved at this
        // point, and a plain dismiss could then throw IllegalStateException.
        if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A task that is still PENDING or RUNNING is cancelled here, so its callback never runs
        // for a destroyed fragment.
        if (restoreTask != null && (restoreTask.getStatus() == AsyncTask.Status.RUNNING
                || restoreTask.getStatus() == AsyncTask.Status.PENDING)) {
            restoreTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the support library's child fragment manager so it is recreated on the next attach
        try {
            // The lookup is by field name on the support Fragment class. If the field is absent or
            // not writable, the exception is swallowed and nothing is reset.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {}
    }

    /**
     * Sends the stored restore data to the existence endpoint and sets the buttons from the reply.
     * With code 0 and backuptype 0, only program restore is enabled. With code 0 and any other
     * type except -1, both restores are enabled. A non-zero code disables both and shows the note.
     */
    private void checkbackup() {
        progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(getActivity().getSupportFragmentManager(), "loading");

        String url = getActivity().getString(R.string.app_server_url)
                + getActivity().getString(R.string.exist_url);
        String restoreData = mFunc.getRestoreData();
        ExistTask task = new ExistTask(getActivity(), restoreData, url, new Exist_Call_back() {
            @Override
            public void onRequestComplete(final Exist exist) {
                // The reply is handled on mHandler, so the view changes below run on that
                // handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply changes no view. Both buttons stay disabled from
                        // initialisation, and only the dialog is closed.
                        if (exist != null) {
                            if (exist.getCode() == 0) {
                                // With backuptype -1 the initial state stays: both buttons
                                // disabled and the note invisible.
                                if (exist.getBackuptype() != -1) {
                                    if (exist.getBackuptype() == 0) {
                                        resotre.setEnabled(false);
                                        full_data_txt.setEnabled(false);

                                        restore_program.setEnabled(true);
                                        program_txt.setEnabled(true);
                                        restore_note.setVisibility(View.GONE);
                                    } else {
                                        resotre.setEnabled(true);
                                        full_data_txt.setEnabled(true);

                                        restore_program.setEnabled(true);
                                        program_txt.setEnabled(true);
                                        restore_note.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                resotre.setEnabled(false);
                                full_data_txt.setEnabled(false);

                                restore_program.setEnabled(false);
                                program_txt.setEnabled(false);
                                restore_note.setVisibility(View.VISIBLE);
                            }
                        }

                        // This runs for every reply, null included, so the loading dialog never
                        // stays open after the check.
                        if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                            progressDialogFragment.dismiss();
                        }
                    }
                });
            }
        });
        // Runs on the executor that MyApp exposes as LIMITED_TASK_EXECUTOR, not the AsyncTask
        // default.
        task.executeOnExecutor(((MyApp)getActivity().getApplicationContext()).LIMITED_TASK_EXECUTOR);
    }

    /**
     * Both buttons and both labels start disabled. They change only when checkbackup receives a
     * reply.
     */
    private void initUITextFamil(View root) {
        initButton(root);
        initTextView(root);
    }

    private void initTextView(View root) {
        full_data_txt = (BoldTextView) root.findViewById(R.id.full_data_txt);
        full_data_txt.setEnabled(false);

        program_txt = (BoldTextView) root.findViewById(R.id.program_txt);
        program_txt.setEnabled(false);
    }

    private void initButton(View root) {
        resotre = (Button) root.findViewById(R.id.restore);
        resotre.setEnabled(false);

        restore_program = (Button) root.findViewById(R.id.restore_program);
        restore_program.setEnabled(false);

        restore_note = (BoldTextView) root.findViewById(R.id.restore_note);
        restore_note.setVisibility(View.INVISIBLE);

        // The full-restore chain goes through the network check, the HostAvailabilityTask test and
        // checkLogin. Only if all pass is the confirmation dialog shown, posted to mHandler with a
        // 100 ms delay.
        resotre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mFunc.isNetworkAvailable()) {
                    progressDialogFragment = new ProgressDialogFragment();
                    progressDialogFragment.show(getFragmentManager(), "loading");
                    new HostAvailabilityTask(getActivity(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean success) {
                            if (success) {
                                if (checkLogin()) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            full_restore_function();
                                        }
                                    }, 100);
                                } else {
                                    // The host is reachable but no account is stored locally, so
                                    // only the login note is shown.
                                    mFunc.showSnackBar(resotre, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
                                }
                            } else {
                                // Host unreachable: showFailMessage adds the login note when no
                                // account is stored.
                                showFailMessage(resotre);
                            }

                            // The loading dialog closes after every host-test outcome, even when a
                            // delayed confirmation is still queued.
                            if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                progressDialogFragment.dismiss();
                            }
                        }
                    }).execute("");
                } else {
                    showFailMessage(v);
                }
            }
        });

        // Same chain as the full-restore button, but it ends in program_restore_function. Its
        // snackbars are anchored on resotre rather than on the clicked view.
        restore_program.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mFunc.isNetworkAvailable()) {
                    progressDialogFragment = new ProgressDialogFragment();
                    progressDialogFragment.show(getFragmentManager(), "loading");
                    new HostAvailabilityTask(getActivity(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean success) {
                            if (success) {
                                if (checkLogin()) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            program_restore_function();
                                        }
                                    }, 100);
                                } else {
                                    mFunc.showSnackBar(resotre, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
                                }
                            } else {
                                showFailMessage(resotre);
                            }

                            if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                progressDialogFragment.dismiss();
                            }
                        }
                    }).execute("");
                } else {
                    showFailMessage(v);
                }
            }
        });
        // Runs once per view creation, after both click listeners are attached.
        checkPowerSave();
    }

    private void checkPowerSave() {
        mFunc.checkPowerSave(getActivity());
    }

    /**
     * Builds the message from setting_no_network, and appends setting_no_login when checkLogin
     * finds no stored account. For example, with an empty account table the user sees both strings
     * joined together.
     */
    private void showFailMessage(View v) {
        String message = getString(R.string.setting_no_network);
        checkLogin();

        if (!isLogin) {
            message += getString(R.string.setting_no_login);
        }

        mFunc.showSnackBar(v, message, Snackbar.LENGTH_LONG);
    }

    /**
     * Fetches the full backup from the restore endpoint. Network and host reachability are checked
     * again here before the RestoreTask is created, with a fresh loading dialog.
     */
    private void restore() {
        final String restoreData = mFunc.getRestoreData();

        final String url = getString(R.string.app_server_url)
                + getString(R.string.restore_url);

        final Setting_Detail setting_detail = (Setting_Detail) getActivity();
        if (mFunc.isNetworkAvailable()) {
            progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getFragmentManager(), "loading");
            new HostAvailabilityTask(getActivity(), new Test_network_callback() {
                @Override
                public void onRequestComplete(boolean success) {
                    if (success) {
                        // The RestoreTask is created and started inside a post to the activity's
                        // handler rather than directly in the host-test callback.
                        setting_detail.getmHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                restoreTask = new RestoreTask(setting_detail, restoreData, url, new Restore_Call_back() {
                                    @Override
                                    public void onRequestComplete(final BackUp backUp) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A null backup means the request failed. A non-null
                                                // backup is applied by restoreProcess, and an
                                                // exception it throws is reported as a failed restore.
                                                if (backUp != null) {
                                                    try {
                                                        mFunc.restoreProcess(setting_detail, backUp);
                                                    } catch (Exception e) {
                                                        mFunc.showSnackBar(resotre, setting_detail.getString(R.string.restore_fail_reason), Snackbar.LENGTH_LONG);
                                                    }
                                                } else {
                                                    mFunc.showSnackBar(resotre, setting_detail.getString(R.string.restore_fail_reason), Snackbar.LENGTH_LONG);
                                                }

                                                if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                                    progressDialogFragment.dismiss();
                                                }
                                            }
                                        });
                                    }
                                });
                                // restoreTask is assigned before it executes, so onDestroy can
                                // cancel it from this point on.
                                restoreTask.executeOnExecutor(((MyApp) setting_detail.getApplicationContext()).LIMITED_TASK_EXECUTOR);
                            }
                        });
                    } else {
                        // Unreachable host: the no_internet snackbar and a dialog dismissal are
                        // posted to mHandler, and the dialog is also dismissed directly below.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFunc.showSnackBar(resotre, setting_detail.getString(R.string.no_internet), Snackbar.LENGTH_LONG);

                                if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                    progressDialogFragment.dismiss();
                                }
                            }
                        });

                        if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                            progressDialogFragment.dismiss();
                        }
                    }
                }
            }).execute("");
        } else {
            // This call uses the short duration and an explicit show(), unlike the other snackbar calls
            // in this file.
            mFunc.showSnackBar(resotre, getString(R.string.no_internet), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like restore but targets restore_program_url and applies the result with
     * restore_Program_Process. After applying, it checks the master record's SSID.
     */
    private void restore_program() {
        final String restoreData = mFunc.getRestoreData();

        final String url = getString(R.string.app_server_url)
                + getString(R.string.restore_program_url);

        final Setting_Detail setting_detail = (Setting_Detail) getActivity();
        if (mFunc.isNetworkAvailable()) {
            progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getFragmentManager(), "loading");
            new HostAvailabilityTask(getActivity(), new Test_network_callback() {
                @Override
                public void onRequestComplete(final boolean success) {
                    // The host-test result is handled inside a post to mHandler, so both branches
                    // below run from that handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                setting_detail.getmHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreTask = new RestoreTask(setting_detail, restoreData, url, new Restore_Call_back() {
                                            @Override
                                            public void onRequestComplete(BackUp backUp) {
                                                // This callback runs its body directly, without
                                                // posting to mHandler as the callback in restore
                                                // does.
                                                if (backUp != null) {
                                                    try {
                                                        mFunc.restore_Program_Process(setting_detail, backUp);

                                                        // After the backup is applied, the master record is
                                                        // read back. A non-empty SSID opens the change-SSID
                                                        // dialog. A null master, null SSID or empty SSID
                                                        // (length 0) shows restore_fail_reason, even though
                                                        // restore_Program_Process returned without an
                                                        // exception.
                                                        Master master = mFunc.readMaster();
                                                        if (master != null && master.getSsid() != null && master.getSsid().length() > 0) {
                                                            mFunc.showChangeSSIDDialog(setting_detail, master.getSsid());
                                                        } else {
                                                            mFunc.showSnackBar(resotre, setting_detail.getString(R.string.restore_fail_reason), Snackbar.LENGTH_LONG);
                                                        }
                                                    } catch (Exception e) {
                                                        mFunc.showSnackBar(resotre, setting_detail.getString(R.string.restore_fail_reason), Snackbar.LENGTH_LONG);
                                                    }
                                                } else {
                                                    mFunc.showSnackBar(resotre, setting_detail.getString(R.string.restore_fail_reason), Snackbar.LENGTH_LONG);
                                                }

                                                if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                                    progressDialogFragment.dismiss();
                                                }
                                            }
                                        });
                                        restoreTask.executeOnExecutor(((MyApp) setting_detail.getApplicationContext()).LIMITED_TASK_EXECUTOR);
                                    }
                                });
                            } else {
                                // Failure path: the snackbar and dialog dismissal are posted to
                                // mHandler twice over before they run.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mFunc.showSnackBar(resotre, setting_detail.getString(R.string.no_internet), Snackbar.LENGTH_LONG);

                                                if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                                    progressDialogFragment.dismiss();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }).execute("");
        } else {
            mFunc.showSnackBar(resotre, getString(R.string.no_internet), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a confirmation dialog with restore and cancel labels. Accounts are read again when the
     * user confirms, so an empty account table at that moment shows no_login_note instead of
     * starting the restore.
     */
    private void full_restore_function() {
        mFunc.showAlertDialog(getActivity(), getString(R.string.restore_profiles), getString(R.string.restore_profile_message), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountDAO accountDAO = new AccountDAO(getActivity());
                        List<Account> accountList = accountDAO.getAll();
                        // The DAO is closed right after reading, as in checkLogin below.
                        accountDAO.close();
                        if (accountList != null && accountList.size() > 0) {
                            // The flag is set before restore starts the network checks.
                            isRestart = true;
                            restore();
                        } else {
                            mFunc.showSnackBar(resotre, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
                        }
                    }
                }, getString(R.string.restore), getString(R.string.cancel));
    }

    /**
     * Same confirmation flow as full_restore_function, but it calls restore_program and leaves
     * isRestart unchanged.
     */
    private void program_restore_function() {
        mFunc.showAlertDialog(getActivity(), getString(R.string.restore_program), getString(R.string.restore_program_message), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountDAO accountDAO = new AccountDAO(getActivity());
                        List<Account> accountList = accountDAO.getAll();
                        accountDAO.close();

                        if (accountList != null && accountList.size() > 0) {
                            restore_program();
                        } else {
                            mFunc.showSnackBar(resotre, getString(R.string.no_login_note), Snackbar.LENGTH_LONG);
                        }
                    }
                }, getString(R.string.restore), getString(R.string.cancel));
    }

    private boolean checkLogin() {
        // isLogin is reset first, so a null or empty account list leaves it false. For example, a
        // list with 2 accounts sets it to true, while null or 0 accounts keeps it false.
        isLogin = false;
        AccountDAO accountDAO = new AccountDAO(getActivity());
        List<Account> accountList = accountDAO.getAll();
        accountDAO.close();
        if (accountList != null && accountList.size() > 0) {
            isLogin = true;
        }

        return isLogin;
    }
}
