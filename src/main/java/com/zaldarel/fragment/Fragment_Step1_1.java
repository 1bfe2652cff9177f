/*
 * Shows a setup step screen with back and next buttons and a looping frame animation. The click
 * listeners are passed in through the setters and attached when the view is built. onStart starts
 * the animation by posting a self-repeating Runnable on the handler owned by
 * SetUpWiFiManualActivity, and onPause removes that Runnable to stop it. onDetach clears the base
 * Fragment's private child fragment manager field by reflection.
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
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.SetUpWiFiManualActivity;

import java.lang.reflect.Field;

public class Fragment_Step1_1 extends Fragment{
    private Handler handler;
    private TypedArray images;
    private ImageView imageView;
    private View.OnClickListener nextEvent;
    private View.OnClickListener backEvent;
    private View rootView;
    private Func mFunc = FuncManager.getInstance().getFunc(null);
    private boolean isRun = true;
    /**
     * Position of the next frame to show. It is not reset in initAnimation, so after a pause the
     * animation resumes from the frame where it stopped.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_setupwifi_1_1, container, false);
        initUITextFamil(rootView);
        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();
        initAnimation(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both reflection failures are swallowed, so if the field is missing or not accessible,
        // detach simply carries on.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * The listeners are read here, during onCreateView, so setNextEvent and setBackEvent must be
     * called before the view is created. Setting them afterwards does not reach these buttons.
     */
    private void initUITextFamil(View v) {
        Button back = (Button) v.findViewById(R.id.back);
        Button next = (Button) v.findViewById(R.id.next);
        back.setOnClickListener(backEvent);
        next.setOnClickListener(nextEvent);
    }

    /**
     * Init and do animation
     */
    Runnable playImage = new Runnable() {
        // Shows one frame and reposts itself after 80 ms. With a three-frame array, index goes 0,
        // 1, 2 and then wraps back to 0. An entry without a resource id falls back to the first
        // step frame.
        public void run() {
            if (images != null) {
                imageView.setImageResource(images.getResourceId(index, R.mipmap.step_1_1_animation01));
                index++;
                if (index == images.length()) {
                    index = 0;
                }
            }
            // The loop reposts even while images is null, so it keeps running until onPause
            // removes it.
            handler.postDelayed(this, 80);
        }
    };

    public void initAnimation(View v) {
        // The activity shares this handler across the steps. removeCallbacks in onPause matches
        // only this instance's playImage object.
        handler = ((SetUpWiFiManualActivity) getActivity()).getHandler();
        imageView = (ImageView) v.findViewById(R.id.animation1_1);
        // The last start's array is done with: onPause removed the frame loop that read it.
        if (images != null) {
            images.recycle();
        }
        images = getResources().obtainTypedArray(R.array.animation_drawable_step1);
        try {
            handler.post(playImage);
        } catch (Exception e) {

        }


    }
    @Override
    public void onPause() {
        // handler was assigned in initAnimation during onStart, and onStart always runs before
        // onPause.
        handler.removeCallbacks(playImage);
        super.onPause();
    }

    public void setNextEvent(View.OnClickListener nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setBackEvent(View.OnClickListener backEvent) {
        this.backEvent = backEvent;
    }
}
