/*
 * Shows a single-choice group of posture labels, one per CONTROL_MODE entry, in an inflated
 * FlowLayout. The selection can be set from code through setPostureMode or by tapping a row. Rows
 * are built in array order, and checkBoxList holds their boxes in that same order, so a list index
 * is the posture value. A tap checks the tapped box, clears the rest and passes its index to
 * IRobotPostureModeListener. setPostureMode only updates the boxes and does not call the listener.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.utils.SizeUtils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class RobotPostureModeView extends FrameLayout {
    private static final String[] CONTROL_MODE = {"正常","匍匐"};

    private LinearLayout.LayoutParams params;
    private List<CheckBox> checkBoxList = new ArrayList<>();
    private FlowLayout mFlowLayout;
    private IRobotPostureModeListener mIRobotPostureModeListener;
    /**
     * The selected index. It is still 0 while the constructor builds the rows, so the first label
     * starts checked.
     */
    private int mCurrentPostureMode;

    public RobotPostureModeView(Context context) {
        super(context);
        initView(context);
    }

    public RobotPostureModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RobotPostureModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.robot_control_mode_view, this);
        mFlowLayout = findViewById(R.id.flow_layout);
        mFlowLayout.setChildSpacing(SizeUtils.dp2px(15));

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SizeUtils.dp2px(9);
        ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < CONTROL_MODE.length; i++) {
            String text = CONTROL_MODE[i];
            // At this point mCurrentPostureMode is always its default 0, because initView runs
            // inside the constructor before any setter can be called.
            mFlowLayout.addView(getTextView(text,i==mCurrentPostureMode), childLayoutParams);
        }
    }

    private View getTextView(String text, boolean checked) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);//设置为水平布局
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox ivIcon = new CheckBox(getContext());
        ivIcon.setLayoutParams(new LinearLayout.LayoutParams(SizeUtils.dp2px(15), SizeUtils.dp2px(15)));
        ivIcon.setBackgroundResource(R.drawable.check_box_blue_transparent);
        ivIcon.setButtonDrawable(null);
        ivIcon.setClickable(false);
        ivIcon.setEnabled(false);
        // Applies the initial state. Later changes go through the click handler or setPostureMode.
        ivIcon.setChecked(checked);

        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        //添加到容器中
        linearLayout.addView(ivIcon);
        linearLayout.addView(view, params);

        checkBoxList.add(ivIcon);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every box except the tapped one, so exactly one is checked after a tap.
                for (CheckBox checkBox : checkBoxList) {
                    if (ivIcon == checkBox) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
                // The listener is called without a null check, so setIControlModeListener must be
                // called before a row can be tapped. The index is the position of this row's box,
                // for example 1 for the second label.
                mIRobotPostureModeListener.onPostureModeSelected(checkBoxList.indexOf(ivIcon));
            }
        });
        return linearLayout;
    }

    public void setIControlModeListener(IRobotPostureModeListener IRobotPostureModeListener) {
        mIRobotPostureModeListener = IRobotPostureModeListener;
    }

    public interface IRobotPostureModeListener {
        void onPostureModeSelected(int position);
    }

    /**
     * Stores the value and checks only the box whose index equals it. For example, 1 checks the
     * second box. A value outside 0 to 1 leaves every box unchecked.
     */
    public void setPostureMode(int posture) {
        this.mCurrentPostureMode = posture;
        for (int i = 0; i < checkBoxList.size(); i++) {
            CheckBox checkBox = checkBoxList.get(i);
            checkBox.setChecked(mCurrentPostureMode == i);
        }
    }
}
