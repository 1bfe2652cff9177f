/*
 * Builds the fifth Wi-Fi setup page, which asks the user to confirm the connection. It inflates
 * the layout, then picks the SSID shown in the text and the picture from the host activity's
 * connect type and the stored master record. Its back and next buttons get listeners that the host
 * supplies through the two setters. Those setters must be called before the view is created, since
 * the listeners are read only then.
 */
package com.zaldarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilor.R;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.datastruct.Master;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.SetUpWiFiManualActivity;

import java.lang.reflect.Field;

/**
 * Wifiセットアップの５ページ目<br/>
 * 接続確認
 */

public class Fragment_Step5 extends Fragment {

	private View.OnClickListener backEvent;

	private View.OnClickListener nextEvent;

    /**
     * Obtained once when the fragment is constructed and used to read the master record and set
     * image backgrounds.
     */
    private Func mFunc = FuncManager.getInstance().getFunc(null);
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fg_setupwifi_5,container,false);
        this.initUITextFamil(layout);

        return layout;
    }

	public void onDetach() {
		super.onDetach();
		try {
			// Clears the private child fragment manager field of the support Fragment by
			// reflection; if the field is absent or inaccessible, the exception is swallowed and
			// detaching continues normally.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException | IllegalAccessException e) {
		}
	}

    private void initUITextFamil(View layout){
        TextView informationText = (TextView) layout.findViewById(R.id.step_2_text);
        // The cast fails with ClassCastException unless the host is SetUpWiFiManualActivity.
        SetUpWiFiManualActivity activity = (SetUpWiFiManualActivity)getActivity();
        // The default text is kept when no master record exists, and also for any connect type not
        // matched below.
        String ssidName = getString(R.string.kdxxxxxxxx);
        ImageView imgResponse=(ImageView)layout.findViewById(R.id.image);
        Master master = mFunc.readMaster();
        if (activity.getType()== ConnectType.UseWiressRouter.getValue()){

            if (master!=null) ssidName= master.getSsid();
            mFunc.setBackgroundOfVersion(imgResponse, getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_02));
        }else if (activity.getType()== ConnectType.DirectConnect.getValue()){
            if(master!=null) ssidName =master.getSsid();
            mFunc.setBackgroundOfVersion(imgResponse, getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_01));
        }else if (activity.getType() == ConnectType.AddAnotherLamp.getValue()){
            // When adding another lamp, the picture follows the connect type stored in the master
            // record; with no record, no picture is set.
            if(master!=null) {
                ssidName = master.getSsid();
                if (master.getType() == ConnectType.UseWiressRouter.getValue()) {
                    mFunc.setBackgroundOfVersion(imgResponse, getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_02));
                }else{
                    mFunc.setBackgroundOfVersion(imgResponse, getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_01));

                }
            }
        }
        informationText.setText(String.format(getString(R.string.connect_to_wifi_ssid_detail), ssidName));
        Button btnBack = (Button) layout.findViewById(R.id.back);
        Button btnNext= (Button) layout.findViewById(R.id.next);

        // A setter not called beforehand leaves its listener null, so that button gets no click
        // handling.
        btnBack.setOnClickListener(backEvent);
        btnNext.setOnClickListener(nextEvent);
    }

	/**
	 * Wifiセットアップのページ５の次へボタンが押された時イベント読み込み
	 * @param onClickListener nextEvent
	 */
	public void setNextEvent(View.OnClickListener onClickListener) {
		// Only stored here; it takes effect the next time the view is created.
		this.nextEvent = onClickListener;
	}

	/**
	 * Wifiセットアップのページ５の戻るが押された時イベント読み込み
	 * @param onClickListener backEvent
	 */
	public void setBackEvent(View.OnClickListener onClickListener) {
		this.backEvent = onClickListener;
	}
}
