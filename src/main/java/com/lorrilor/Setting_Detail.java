/*
 * Reads the setting_type extra once and uses it for two choices: the toolbar title and the cloud
 * fragment placed in frame_container. Value 0 means backup, and so does a missing extra; any other
 * value means restore. The fragment is added only when the activity is first created, because
 * after a recreation the fragment manager brings the old one back. mHandler is made when the
 * activity is built and is handed out through getmHandler.
 */
package com.lorrilor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorrilor.fragment.Fragment_backup_to_cloud;
import com.lorrilor.fragment.Fragment_restore_from_cloud;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

/**
 * Backup (extra setting_type 0) or restore (1) screen opened from the preferences.
 */
public class Setting_Detail extends AppCompatActivity {
    /**
     * A Handler built with no Looper argument is tied to the Looper of the thread that creates it,
     * which for an activity field is the main thread.
     */
    private Handler mHandler = new Handler();
    private Func mFunc;

    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_detail);
        mFunc = FuncManager.getInstance().getFunc(this);
        // A missing extra gives 0, so the screen opens as backup.
        int type = getIntent().getIntExtra("setting_type", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only 0 picks the backup title; every other value shows the restore title.
        toolbar.setTitle(type == 0 ? R.string.title_backup : R.string.title_restore);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFunc.changleToolbarTitleTextStyle(toolbar);

        // Without this check a recreation would add a second fragment on top of the one that was
        // restored.
        if (savedInstanceState == null) {
            // This uses the same test as the title, so the title and the fragment always match.
            Fragment fragment = type == 0 ? new Fragment_backup_to_cloud() : new Fragment_restore_from_cloud();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        if (((MyApp) getApplication()).checkNeedRebot(this)) {
            mFunc.restartAPP(this);
        }
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
