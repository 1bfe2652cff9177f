/*
 * Shows the step that tells the user which Wi-Fi network to join. It fills a formatted message and
 * an image according to the connection type held by SetUpWiFiManualActivity. The back and next
 * listeners come from the setters and are attached while the view is built, so they must be set
 * before onCreateView. onDetach clears the base Fragment's child fragment manager field by
 * reflection.
 */
package com.zaldarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorrilor.R;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.custom_view.RegularTextView;
import com.lorrilor.datastruct.Master;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.SetUpWiFiManualActivity;

import java.lang.reflect.Field;

public class Fragment_Step2 extends Fragment {
    private View.OnClickListener backEvent;
    private View.OnClickListener nextEvent;
    /**
     * Obtained with a null argument while the fragment object is being constructed, before any
     * activity is attached.
     */
    private Func mFunc = FuncManager.getInstance().getFunc(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fg_setupwifi_2, container, false);
        initUITextFamil(root);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // If the field cannot be found or set, the exception is swallowed and detach continues.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Called from onCreateView, so the host activity must be SetUpWiFiManualActivity or the cast
     * throws.
     */
    private void initUITextFamil(View v) {
        RegularTextView text = (RegularTextView) v.findViewById(R.id.step_2_text);
        SetUpWiFiManualActivity activity = ((SetUpWiFiManualActivity) getActivity());
        // Default value. It is kept when the type matches none of the branches below, or when no
        // Master is stored.
        String ssid = getString(R.string.kdxxxxxxxx);
        final ImageView image = (ImageView) v.findViewById(R.id.image);
        // The activity's type integer is compared against each ConnectType value in turn, and only
        // the first match sets the text and the image.
        if (activity.getType() == ConnectType.UseWiressRouter.getValue()) {
            ssid = getString(R.string.kdxxxxxxxx);
            mFunc.setBackgroundOfVersion(image
                    , this.getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_01));
        }
        else if (activity.getType() == ConnectType.DirectConnect.getValue()) {
            ssid = getString(R.string.kdxxxxxxxx);
            mFunc.setBackgroundOfVersion(image
                    , this.getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_01));
        }
        else if (activity.getType() == ConnectType.AddAnotherLamp.getValue()) {
            // When adding another lamp, the choice follows the stored Master's type instead of the
            // activity's. Any Master type other than UseWiressRouter takes the else branch. A null
            // Master leaves the default text and the layout's own image.
            Master m = mFunc.readMaster();
            if (m != null) {
                if (m.getType() == ConnectType.UseWiressRouter.getValue()) {
                    ssid = getString(R.string.kdxxxxxxxx);
                    mFunc.setBackgroundOfVersion(image
                            , this.getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_01));
                } else {
                    ssid = getString(R.string.kdxxxxxxxx);
                    mFunc.setBackgroundOfVersion(image
                            , this.getActivity().getResources().getDrawable(R.mipmap.loging_img_select_wifi_01));
                }
            }
        }
        // The chosen ssid fills the format placeholder in connect_to_wifi_ssid_detail.
        text.setText(String.format(getString(R.string.connect_to_wifi_ssid_detail), ssid));
        Button back = (Button) v.findViewById(R.id.back);
        Button next = (Button) v.findViewById(R.id.next);
        // These are the listeners stored by the setters at this moment. A null listener leaves the
        // button without a click action.
        back.setOnClickListener(backEvent);
        next.setOnClickListener(nextEvent);
    }

    public void setNextEvent(View.OnClickListener nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setBackEvent(View.OnClickListener backEvent) {
        this.backEvent = backEvent;
    }
}
