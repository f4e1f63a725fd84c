package com.talmerex.robrtc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talmerex.robrtc.R;

/**
 * An on-screen joystick: the rocker (control_rocker) follows the finger inside the round
 * background (control_bg) and springs back to the centre on release. getLocation() is the
 * rocker's offset from the centre in pixels, y pointing down.
 */
public class MyRockerView extends View {
    private final Drawable mBackground;
    private final Drawable mRocker;
    private volatile int mX;
    private volatile int mY;

    public MyRockerView(Context context) {
        this(context, null);
    }

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRockerView);
        mBackground = a.getDrawable(R.styleable.MyRockerView_control_bg);
        mRocker = a.getDrawable(R.styleable.MyRockerView_control_rocker);
        a.recycle();
    }

    /** {x, y} offset of the rocker from the centre */
    public int[] getLocation() {
        return new int[]{mX, mY};
    }

    /** The dominant axis of an offset: 0 forward (up), 1 left, 2 back (down), 3 right */
    public int getDirection(int x, int y) {
        if (Math.abs(y) >= Math.abs(x)) {
            return y <= 0 ? 0 : 2;
        }
        return x < 0 ? 1 : 3;
    }

    /** How far an offset reaches towards the edge, from 0 to 1 */
    public float getPercent(int x, int y) {
        float radius = getRadius();
        return radius <= 0 ? 0f : Math.min(1f, (float) Math.sqrt((double) x * x + (double) y * y) / radius);
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.7f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                float scale = distance > getRadius() && distance > 0 ? getRadius() / distance : 1f;
                mX = Math.round(dx * scale);
                mY = Math.round(dy * scale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mX = 0;
                mY = 0;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        if (mBackground != null) {
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
        }
        if (mRocker != null) {
            int r = Math.min(getWidth(), getHeight()) / 6;
            mRocker.setBounds(cx + mX - r, cy + mY - r, cx + mX + r, cy + mY + r);
            mRocker.draw(canvas);
        }
    }
}
