/*
 * Shows the third setup step screen, with back and next buttons and a frame animation from the
 * third drawable array. onCreateView attaches the listeners supplied through the setters. onStart
 * posts a self-repeating frame Runnable on the activity's handler, and onPause removes it.
 * onDetach clears the base Fragment's child fragment manager field by reflection.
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

public class Fragment_Step1_3 extends Fragment{


	private Handler handler;
	private TypedArray images;
	private ImageView imageView;
	private View.OnClickListener nextEvent;
	private View.OnClickListener backEvent;
	Func mFunc = FuncManager.getInstance().getFunc(null);
	private View rootView;
	/**
	 * Index of the next frame. It is kept across pauses, so the loop does not restart at frame 0.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_setupwifi_1_3, container, false);
		initUITextFamil(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		// initAnimation runs before super.onStart here. It only posts playImage, so the first
		// frame appears on a later pass of the handler, not inline.
		initAnimation(rootView);
		super.onStart();
	}

	@Override public void onDetach() {
		super.onDetach();
		// Any reflection exception is swallowed, and detach completes regardless.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * The listeners must be set before onCreateView, because they are read only once, here.
	 */
	private void initUITextFamil(View v) {
		Button back = (Button) v.findViewById(R.id.back);
		Button next = (Button) v.findViewById(R.id.next);
		back.setOnClickListener(backEvent);
		next.setOnClickListener(nextEvent);
	}

	@Override public void onPause() {
		// handler comes from onStart, which always precedes onPause.
		handler.removeCallbacks(playImage);
		super.onPause();
	}

	/**
	 * Init and do animation
	 */
	Runnable playImage = new Runnable() {
		// Shows a frame, advances the index with wrap-around at the array length, and reposts
		// after 80 ms. With two frames the sequence is 0, 1, 0, 1 and so on.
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

	private void initAnimation(View v) {
		handler = ((SetUpWiFiManualActivity) getActivity()).getHandler();
		imageView = (ImageView) v.findViewById(R.id.animation1_3);
		// The last start's array is done with: onPause removed the frame loop that read it.
		if (images != null) {
			images.recycle();
		}
		// A fresh array per start, paired with the recycle above, keeps exactly one array alive.
		images = getResources().obtainTypedArray(R.array.animation_drawable_step3);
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
