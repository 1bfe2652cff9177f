/*
 * Shows the second setup step screen, with back and next buttons and a frame animation drawn from
 * its own drawable array. The listeners come from the setters and are attached in onCreateView.
 * Each onStart obtains a fresh frame array and posts a self-repeating Runnable on the activity's
 * handler, and each onPause removes that Runnable. onDetach clears the base Fragment's child
 * fragment manager field by reflection.
 */
package com.zaldarel.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorrilor.R;
import com.zaldarel.SetUpWiFiManualActivity;

import java.lang.reflect.Field;

public class Fragment_Step1_2 extends Fragment {
    private Handler handler;
    private TypedArray images;
    private ImageView imageView;
    private View.OnClickListener nextEvent;
    private View.OnClickListener backEvent;
    /**
     * Index of the next frame. It survives pause and restart, so the loop picks up from the frame
     * it was on.
     */
    private int index = 0;
    private View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_setupwifi_1_2, container, false);
        initUITextFamil(rootView);
        return rootView;
    }

    @Override public void onDetach() {
        super.onDetach();
        // A missing or inaccessible field is ignored, and detach proceeds normally.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        initAnimation(rootView);
    }

    /**
     * This runs inside onCreateView, so the host must be SetUpWiFiManualActivity and both
     * listeners must already be set. A listener set later is never attached.
     */
    private void initUITextFamil(View v) {
        Button back = (Button) v.findViewById(R.id.back);
        Button next = (Button) v.findViewById(R.id.next);
        Handler h = ((SetUpWiFiManualActivity)getActivity()).getHandler();
        back.setOnClickListener(backEvent);
        next.setOnClickListener(nextEvent);
    }

    @Override public void onPause() {
        // Stops the frame loop. Because the handler belongs to the activity, the loop would
        // otherwise keep running after this screen is paused.
        handler.removeCallbacks(playImage);
        super.onPause();
    }

    Runnable playImage = new Runnable() {
        // Advances one frame every 80 ms and wraps to 0 at the array length. For example, with
        // four frames, index runs 0 to 3 and then starts again at 0.
        public void run() {
            if (images != null) {
                imageView.setImageResource(images.getResourceId(index, R.mipmap.step_1_1_animation01));
                index++;
                if (index == images.length()) {
                    index = 0;
                }
            }
            handler.postDelayed(this, 80);
        }
    };

    /**
     * Init and do animation
     */
    private void initAnimation(View v) {
        // The handler is fetched again on each start, from the activity that currently hosts the
        // fragment.
        handler = ((SetUpWiFiManualActivity) getActivity()).getHandler();
        imageView = (ImageView) v.findViewById(R.id.animation1_2);
        // The last start's array is done with: onPause removed the frame loop that read it.
        if (images != null) {
            images.recycle();
        }
        // A new array is obtained on every start and paired with the recycle above, so only one
        // array is held per start/pause cycle.
        images = getResources().obtainTypedArray(R.array.animation_drawable_step2);
        try {
            handler.post(playImage);
        } catch (Exception e) {

        }


    }

    public void setNextEvent(View.OnClickListener nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setBackEvent(View.OnClickListener backEvent) {
        this.backEvent = backEvent;
    }

}
