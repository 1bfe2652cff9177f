package com.zaldarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorrilor.R;

/**
 * Wifi setup page 4: the lamp has joined; finish, or add another lamp.
 */
public class Fragment_Step4 extends Fragment {

    private View.OnClickListener doneEvent;

    private View.OnClickListener anothorEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fg_setupwifi_4, container, false);
        // Like Step5, the listeners must be set before the view is built.
        Button btnDone = (Button) layout.findViewById(R.id.done);
        Button btnAnother = (Button) layout.findViewById(R.id.another);
        // A null listener leaves the button with no click action.
        btnDone.setOnClickListener(doneEvent);
        btnAnother.setOnClickListener(anothorEvent);
        return layout;
    }

    /**
     * This is only stored here, so it reaches the button at the next onCreateView and not a view
     * already built.
     */
    public void setDoneEvent(View.OnClickListener onClickListener) {
        this.doneEvent = onClickListener;
    }

    /**
     * Like setDoneEvent, it applies only to a view built after this call.
     */
    public void setAnothorEvent(View.OnClickListener onClickListener) {
        this.anothorEvent = onClickListener;
    }
}
