/*
 * Draws an animated row of vertical bars with random heights, like a voice level meter. Colors,
 * bar count, redraw interval and gap come from XML attributes, with defaults used when those are
 * absent. onSizeChanged works out the bar width and the gradient shader from the view size. onDraw
 * then draws every bar from a random top down to the bottom edge and schedules the next frame
 * after mSpeed milliseconds.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talmerex.robrtc.R;

public class SpeechRadarView extends View {
    //矩形的数量
    private int mRectCount;
    //速度
    private int mSpeed;
    //每个矩形的宽度
    private int mRectWidth;
    //矩形的高度
    private int mRectHeight;
    //矩形的画笔
    private Paint mRectPaint;
    //渐变的最顶色
    private int topColor;
    //渐变的最底色
    private int downColor;
    //矩形之间的间距
    private int offset;

    public SpeechRadarView(Context context) {
        super(context);
        setPaint(context, null);
    }

    public SpeechRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaint(context, attrs);
    }

    public SpeechRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPaint(context, attrs);
    }

    public void setPaint(Context context, AttributeSet attrs) {
        // The single-argument constructor passes null attrs, so every value below falls back to
        // its default: 10 bars, 300 ms and a 5-pixel offset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpeechRadarView);
        mRectPaint = new Paint();
        //颜色
        mRectPaint.setColor(array.getColor(R.styleable.SpeechRadarView_AFTopColor, ContextCompat.getColor(context, R.color.top_color)));
        topColor = array.getColor(R.styleable.SpeechRadarView_AFTopColor, ContextCompat.getColor(context, R.color.top_color));
        downColor = array.getColor(R.styleable.SpeechRadarView_AFDownColor,ContextCompat.getColor(context, R.color.down_color));
        mRectCount = array.getInt(R.styleable.SpeechRadarView_AFCount, 10);
        mSpeed = array.getInt(R.styleable.SpeechRadarView_AFSpeed, 300);
        offset = array.getInt(R.styleable.SpeechRadarView_AFOffset, 5);
        array.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getWidth();
        mRectHeight = getHeight();
        // AFCount must not be 0, since it divides the width. With a width of 105, an offset of 5
        // and 10 bars, each slot is 10 pixels wide. Integer division drops any remainder.
        mRectWidth = (width - offset) / mRectCount;
        //渐变
        // (float x0, float y0, float x1, float y1, int color0, int color1, Shader.TileMode tile)
        LinearGradient lg = new LinearGradient(0, 0, mRectWidth,  getHeight(), topColor, downColor, Shader.TileMode.CLAMP);
        mRectPaint.setShader(lg);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mRectCount; i++) {
            double v = Math.random();
            //left,top,right,bottom, paint
            canvas.drawRect(mRectWidth * i + offset, (float) (v * mRectHeight), (mRectWidth * (i + 1)), mRectHeight, mRectPaint);
        }
        // Each draw schedules the next one, so the bars keep re-randomizing every mSpeed
        // milliseconds for as long as the view is being drawn.
        postInvalidateDelayed(mSpeed);
    }
}
