/*
 * setBattery clamps the level and invalidates the view. onDraw derives every size from the view's
 * current size on each draw, drawing the outline, cap and fill with one reused paint and
 * rectangle.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline with a cap on the right, filled in proportion to the level (0 to 100): green,
 * or red at 20 and below.
 */
public class BatteryView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mBattery;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBattery(int battery) {
        mBattery = Math.max(0, Math.min(100, battery));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // With a 100 x 40 view, the stroke is 4, the cap is 10 wide and the body ends at 90.
        float stroke = Math.max(1f, height / 10f);
        float capWidth = width / 10f;
        float bodyRight = width - capWidth;

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // Inset by half the stroke so the outline stays inside the view.
        mRect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, height - stroke / 2);
        canvas.drawRoundRect(mRect, stroke, stroke, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The cap fills the middle third of the height, to the right of the body.
        mRect.set(bodyRight, height / 3f, width, height * 2f / 3f);
        canvas.drawRect(mRect, mPaint);

        mPaint.setColor(mBattery <= 20 ? Color.RED : Color.GREEN);
        float inner = stroke * 1.5f;
        float fullWidth = bodyRight - 2 * inner;
        // The fill starts 1.5 strokes in; at 50% in the 100 x 40 view it runs from 6 to 6 + 78 *
        // 0.5 = 45.
        mRect.set(inner, inner, inner + fullWidth * mBattery / 100f, height - inner);
        canvas.drawRect(mRect, mPaint);
    }
}
