/*
 * Holds an IndicatorSeekBar plus add and reduce buttons and a progress label for adjusting a speed
 * percentage. Dragging updates the label while it moves and reports the final value only when the
 * touch ends. Each button tap moves the bar by 5 within 0 to 100 and reports the new value right
 * away. setProgress lets the owner seed the bar and label without calling the listener itself.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmerex.robrtc.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class RobotSpeedModeView extends FrameLayout {
    private TextView mTvReduce, mTvAdd, mTvProgress;
    private IndicatorSeekBar mIndicatorSeekBar;

    public RobotSpeedModeView(Context context) {
        this(context, null);
    }

    public RobotSpeedModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotSpeedModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.robot_speed_mode_view, this);
        mTvReduce = findViewById(R.id.tv_progress_reduce);
        mTvAdd = findViewById(R.id.tv_progress_add);
        mTvProgress = findViewById(R.id.tv_progress);
        mIndicatorSeekBar = findViewById(R.id.seek_bar);


        mIndicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only refreshes the text during a drag. The listener is not called until the drag
                // ends.
                mTvProgress.setText(seekParams.progress + "");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (iRobotSpeedModeListener != null) {
                    // Reports once per drag, with the value where the bar came to rest.
                    iRobotSpeedModeListener.onProgressChange(seekBar.getProgress());
                }
            }
        });

        mTvAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by 5 and caps the result at 100. For example, 97 becomes 100.
                mIndicatorSeekBar.setProgress(Math.min(mIndicatorSeekBar.getProgress() + 5, 100));
                if (iRobotSpeedModeListener != null) {
                    iRobotSpeedModeListener.onProgressChange(mIndicatorSeekBar.getProgress());
                }
            }
        });
        mTvReduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 5 using the float progress and floors the result at 0. For
                // example, 3 becomes 0 and 40 becomes 35.
                mIndicatorSeekBar.setProgress(Math.max(mIndicatorSeekBar.getProgressFloat() - 5, 0));
                if (iRobotSpeedModeListener != null) {
                    iRobotSpeedModeListener.onProgressChange(mIndicatorSeekBar.getProgress());
                }
            }
        });
    }

    /**
     * Sets the label and the bar together so they agree. This method does not call
     * iRobotSpeedModeListener itself.
     */
    public void setProgress(int progress) {
        mTvProgress.setText(progress + "");
        mIndicatorSeekBar.setProgress(progress);
    }

    public interface IRobotSpeedModeListener {
        void onProgressChange(int progress);
    }

    /**
     * May be null. Every call site checks it before use.
     */
    private IRobotSpeedModeListener iRobotSpeedModeListener;

    public void setRobotSpeedModeListener(IRobotSpeedModeListener iRobotSpeedModeListener) {
        this.iRobotSpeedModeListener = iRobotSpeedModeListener;
    }

}
