/*
 * A NestedScrollView that never intercepts touch events from its children. It still passes down,
 * up and cancel events to the superclass's touch handling, so a child keeps the gesture while this
 * view sees where it starts and ends.
 */
package com.lorrilor.custom_view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Do not intercept
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                return false;
            // Move events are not handed to the superclass here, so they reach this view's
            // scrolling only when it receives them directly.
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_UP:
                super.onTouchEvent(ev);
                return false;
            case  MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Claims the rest of the gesture whenever an event reaches this view directly, whatever
        // the superclass returned.
        return true;
    }

}
