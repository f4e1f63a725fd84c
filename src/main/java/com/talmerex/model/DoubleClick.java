/*
 * Recognises taps and double taps from MotionEvents. isClick stores the last down event and its
 * time, then judges the next up against them. isDoubleClick adds a 500 ms window between taps on
 * top of that, so every event of a gesture must be fed in order.
 */
package com.talmerex.model;

import android.util.Log;
import android.view.MotionEvent;

/**
 * 对单击类事件的判断
 */

public class DoubleClick {

    public MotionEvent lastMotionEvent;
    public long lastTouchTime;
    public static final String TAG = "DoubleClick";

    public boolean isClick(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(TAG, "surfaceView down");
            lastMotionEvent = MotionEvent.obtain(event);
            lastTouchTime = System.currentTimeMillis();
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i(TAG, "surfaceView diffTime" + (System.currentTimeMillis() - lastTouchTime));
            Log.i(TAG, "surfaceView diffX" + Math.abs(event.getRawX() - lastMotionEvent.getRawX()));
            Log.i(TAG, "surfaceView diffY" + Math.abs(event.getRawY() - lastMotionEvent.getRawY()));
            // Tap rule: the up comes within 200 ms of the down and moves under 60 raw pixels on
            // each axis; e.g. down at 1000 ms and up at 1150 ms with 10 px drift is a tap.
            if (System.currentTimeMillis() - lastTouchTime <= 200
                    && Math.abs(event.getRawX() - lastMotionEvent.getRawX()) < 60
                    && Math.abs(event.getRawY() - lastMotionEvent.getRawY()) < 60) {
                Log.i(TAG, "surfaceView onclick");
                return true;
            }
        }
        return false;
    }

    public long lastClickTime = 0;

    public boolean isDoubleClick(MotionEvent event) {
        if (isClick(event)) {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                // Resetting to 0 makes a third quick tap start a new pair rather than form another
                // double tap.
                lastClickTime = 0;
                Log.i(TAG, "surfaceView double");
                return true;
            }
            lastClickTime = System.currentTimeMillis();
        }
        return false;
    }
}
