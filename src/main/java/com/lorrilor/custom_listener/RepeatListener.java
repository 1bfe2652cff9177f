/*
 * A Handler runnable reschedules itself and then clicks, so once it first fires after
 * initialInterval it keeps firing every normalInterval until onTouch removes it. Example: with 400
 * and 100, clicks happen at 0, 400, 500, 600 ms and so on while the button is held. downView keeps
 * the pressed view between DOWN and UP so the repeated clicks go to it.
 */
package com.lorrilor.custom_listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on press, then again after initialInterval and every normalInterval while the
 * button is held. Stops on UP or CANCEL.
 */
public class RepeatListener implements View.OnTouchListener {

    private Handler handler = new Handler();

    private int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;

    private View downView;

    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling here is what makes the clicks repeat, and removeCallbacks in onTouch is
            // the only thing that stops them.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any chain left over from an earlier press, so two chains never run
                // together.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                downView.setPressed(true);
                clickListener.onClick(view);
                // Returning true claims the gesture, so the later UP or CANCEL comes back to this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                view.setPressed(false);
                downView = null;
                return true;
        }
        // Other actions, such as MOVE, are not handled and return false.
        return false;
    }
}
