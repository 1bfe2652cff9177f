/*
 * Lets the user pick how a lamp will connect while it is being added: directly, or through a
 * wireless router. Both choices go through startAddLamp. It stores the fromType read in onCreate
 * and the chosen add type in DataFunction, opens SetUpWiFiManualActivity, and closes this screen.
 * Cancel returns to SelectLampActivity. The know-more row opens TERMS_OF_SERVICE_Activity as a
 * Know_More web page. onPostResume restarts the app when MyApp reports that a reboot is needed.
 */
package com.zaldarel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.TERMS_OF_SERVICE_Activity;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.custom_enum.WebPageType;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class SetUpWiFiActivity extends AppCompatActivity {
    private DataFunction dataFunction;
    /**
     * Read from DataFunction in onCreate and written back unchanged in startAddLamp, so the stored
     * origin survives the hop to the manual setup screen.
     */
    private int fromType;
    private Func mFunc;

    /**
     * Uses mFunc, which init assigns during onCreate, so it is already set before any resume
     * reaches this method.
     */
    protected void onPostResume() {
        if(((MyApp)getApplication()).checkNeedRebot(this)){
            mFunc.restartAPP(this);
        }
        super.onPostResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_wi_fi);

        dataFunction = new DataFunction(this);
        fromType = dataFunction.getFromType();

        //初始化UI的部分
        init();
    }

    private void init(){
        mFunc = FuncManager.getInstance().getFunc(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.set_up_wifi));
        mFunc.changleToolbarTitleTextStyle(toolbar);
        setSupportActionBar(toolbar);

        //Setting Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // With the up button disabled and the icon cleared, the toolbar shows only its title.
        toolbar.setNavigationIcon(null);

        //Cancel BT
        Button cancelBT =(Button) findViewById(R.id.cancel);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(SetUpWiFiActivity.this,SelectLampActivity.class);
                startActivity(mIntent);
                // Finishing here keeps this screen off the back stack behind the lamp list.
                SetUpWiFiActivity.this.finish();
            }
        });

        //Connect direct BT
        Button directconnect =(Button) findViewById(R.id.connect_direct);
        directconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddLamp(ConnectType.DirectConnect.getValue());
            }
        });

        //Use wireless router BT
        Button use_wireless_router =(Button) findViewById(R.id.use_wireless_router);
        use_wireless_router.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddLamp(ConnectType.UseWiressRouter.getValue());
            }
        });

        //Know more page
        LinearLayout recommand_layout =(LinearLayout) findViewById(R.id.recommand_layout);
        recommand_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextIntent = new Intent();
                nextIntent.setClass(SetUpWiFiActivity.this, TERMS_OF_SERVICE_Activity.class);
                nextIntent.putExtra("type", WebPageType.Know_More.getValue());
                startActivity(nextIntent);
            }
        });

        TextView recommnd =(TextView) findViewById(R.id.recommnd);

    }



    /**
     * Start SetUpWiFiManualActivity
     */
    private void startAddLamp(int addType){

        Intent mIntent =  new Intent();
        mIntent.setClass(this,SetUpWiFiManualActivity.class);

        // The intent carries no extras, so these two saved values are the only data this method
        // hands forward to the next screen.
        dataFunction.saveFromType(fromType);

        dataFunction.saveAddType(addType);

        startActivity(mIntent);
        this.finish();
        //Finish this page.
    }
}
