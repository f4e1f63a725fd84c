/*
 * Shows the three control modes in a FlowLayout, each as a row with a non-interactive check box
 * and a white label. Tapping a row checks its box, unchecks the rest and reports the row's index
 * to the listener. setControlMode checks the box at a given index without notifying anyone. Boxes
 * sit in checkBoxList in the same order as CONTROL_MODE, so list positions and mode numbers match.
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

public class RobotControlModeView extends FrameLayout {
    /**
     * 手动 导航 辅助
     */
    private static final String[] CONTROL_MODE = {"手动", "导航", "辅助"};
    private FlowLayout mFlowLayout;
    private IControlModeListener mIControlModeListener;
    /**
     * One shared instance for every label, putting 9dp between the box and its text.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Index of the selected mode; it is still 0 during initView, so the first mode starts checked.
     */
    private int mCurrentControlMode;
    /**
     * Filled in creation order by getTextView, so position i holds the box for mode i.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();
    public RobotControlModeView(Context context) {
        super(context);
        initView(context);
    }

    public RobotControlModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RobotControlModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.robot_control_mode_view, this);

        mFlowLayout = findViewById(R.id.flow_layout);
        // Puts 15dp between the mode rows.
        mFlowLayout.setChildSpacing(SizeUtils.dp2px(15));

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SizeUtils.dp2px(9f);
        ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the row whose index equals mCurrentControlMode, which is 0 here, starts checked.
        for (int i = 0; i < CONTROL_MODE.length; i++) {
            mFlowLayout.addView(getTextView(CONTROL_MODE[i], i == mCurrentControlMode), childLayoutParams);
        }
    }

    /**
     * Builds one row from a 15dp check box and its label. The box is disabled and not clickable,
     * so only the row's click listener changes it.
     */
    private View getTextView(String text, boolean check) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        final CheckBox checkBox = new CheckBox(getContext());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(SizeUtils.dp2px(15), SizeUtils.dp2px(15)));
        checkBox.setBackgroundResource(R.drawable.check_box_blue_transparent);
        checkBox.setButtonDrawable(null);
        checkBox.setClickable(false);
        checkBox.setEnabled(false);
        checkBox.setChecked(check);

        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);


        linearLayout.addView(checkBox);
        linearLayout.addView(textView, params);

        // Adding the box here fixes its index, which indexOf in the click handler and
        // setControlMode rely on.
        checkBoxList.add(checkBox);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the tapped row's box and unchecks all others, then reports the mode once.
                for (CheckBox box : checkBoxList) {
                    if (checkBox == box) {
                        checkBox.setChecked(true);
                    } else {
                        box.setChecked(false);
                    }
                }
                // indexOf gives the row's mode number, so tapping the third row reports 2. The
                // listener must be set before any tap, because this call does not check for null.
                mIControlModeListener.onControlModeSelected(checkBoxList.indexOf(checkBox));
            }
        });
        return linearLayout;
    }

    public void setIControlModeListener(IControlModeListener iControlModeListener) {
        mIControlModeListener = iControlModeListener;
    }

    /**
     * Updates the checks without calling the listener; an index outside 0 to 2 leaves every box
     * unchecked.
     */
    public void setControlMode(int currentControlMode) {
        mCurrentControlMode = currentControlMode;

        for (int i = 0; i < checkBoxList.size(); i++) {
            final CheckBox checkBox = checkBoxList.get(i);
            checkBox.setChecked(mCurrentControlMode == i);
        }
    }


    public interface IControlModeListener {
        void onControlModeSelected(int mode);
    }
}
