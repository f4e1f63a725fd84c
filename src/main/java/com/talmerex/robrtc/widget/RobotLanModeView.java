/*
 * Builds a row of tappable labels, one per entry in CONTROL_MODE, inside an inflated FlowLayout,
 * and makes them behave as a single-choice group. Each row pairs a decorative CheckBox with a
 * TextView. The rows are created in array order, so a label's array index is also its CheckBox's
 * index in checkBoxList. Tapping a row checks only that row's box and reports the index to the
 * registered IRobotLanModeListener. No row is checked until the first tap.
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

public class RobotLanModeView extends FrameLayout {
    /**
     * The order of these labels fixes the index passed to onLanModeSelected: the first label
     * reports 0, the second 1, and the third 2.
     */
    private static final String[] CONTROL_MODE = {"普通地面","无踢面楼梯","镂空地面"};

    /**
     * A single instance is shared by the TextView of every row and gives each label a 9 dp gap
     * after its box.
     */
    private LinearLayout.LayoutParams params;
    private List<CheckBox> checkBoxList = new ArrayList<>();
    private FlowLayout mFlowLayout;
    private IRobotLanModeListener mIRobotLanModeListener;

    public RobotLanModeView(Context context) {
        super(context);
        initView(context);
    }

    public RobotLanModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RobotLanModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.robot_control_mode_view, this);
        mFlowLayout = findViewById(R.id.flow_layout);
        mFlowLayout.setChildSpacing(SizeUtils.dp2px(15));

        // Built before the loop below, because getTextView reads params while creating each row.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SizeUtils.dp2px(9);
        ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (String text : CONTROL_MODE) {
            mFlowLayout.addView(getTextView(text), childLayoutParams);
        }
    }

    /**
     * Creates one horizontal row holding a 15 dp box and a white label. It registers the box in
     * checkBoxList and wires the row's click handler, which captures this row's box.
     */
    private View getTextView(String text) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);//设置为水平布局
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox ivIcon = new CheckBox(getContext());
        ivIcon.setLayoutParams(new LinearLayout.LayoutParams(SizeUtils.dp2px(15), SizeUtils.dp2px(15)));
        ivIcon.setBackgroundResource(R.drawable.check_box_blue_transparent);
        ivIcon.setButtonDrawable(null);
        // With the box neither clickable nor enabled, taps land on the enclosing row, and only
        // code changes its checked state.
        ivIcon.setClickable(false);
        ivIcon.setEnabled(false);

        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        //添加到容器中
        linearLayout.addView(ivIcon);
        linearLayout.addView(view, params);

        // Appending in creation order keeps the list index equal to the label's position in
        // CONTROL_MODE.
        checkBoxList.add(ivIcon);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio-style update: the box captured for this row is checked and every other box
                // is cleared, so at most one stays checked.
                for (CheckBox checkBox : checkBoxList) {
                    if (ivIcon == checkBox) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
                // The listener is called without a null check, so it must be registered before any
                // row can be tapped. The index is looked up by identity, for example 1 for the
                // second label.
                mIRobotLanModeListener.onLanModeSelected(checkBoxList.indexOf(ivIcon));
            }
        });
        return linearLayout;
    }

    public void setIRobotLanModeListener(IRobotLanModeListener IRobotLanModeListener) {
        mIRobotLanModeListener = IRobotLanModeListener;
    }

    public interface IRobotLanModeListener {
        void onLanModeSelected(int position);
    }

}
