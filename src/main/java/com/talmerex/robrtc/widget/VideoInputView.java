/*
 * Compound view that displays one video input stream's settings from a config entry: a numbered
 * title, path, encode type, width, height and frame rate, with the encode type picked from a
 * bottom list popup.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmerex.libext.bean.ConfigData;
import com.talmerex.robrtc.R;
import com.lxj.xpopup.XPopup;

public class VideoInputView extends LinearLayout {

    private TextView mTvName;
    private TextView mTvPath;
    private TextView mTvEncodeType;
    private EditText mEtWidth;
    private EditText mEtHeight;
    private EditText mEtFps;

    public VideoInputView(Context context) {
        this(context, null);
    }

    public VideoInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 加载布局
        inflate(context, R.layout.view_video_input, this);
        
        // 初始化控件
        mTvName = findViewById(R.id.tv_video_title);
        mTvPath = findViewById(R.id.et_video_path);
        mTvEncodeType = findViewById(R.id.sp_encode_type);
        mEtWidth = findViewById(R.id.et_width);
        mEtHeight = findViewById(R.id.et_height);
        mEtFps = findViewById(R.id.et_fps);

        mTvEncodeType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择输入源类型
                new XPopup.Builder(getContext())
                        .asBottomList("选择输入源类型", new String[]{"H264", "MJEPG", "YUYV"}, new int[0], 0,
                                (position, text) -> {
                                    // The picked text is written only to the view; nothing here
                                    // copies it back into a config object.
                                    mTvEncodeType.setText(text);
                                })
                        .show();
            }
        });

    }

    /**
     * The index is zero-based, so index 0 gives the title "视频流1". Numbers are concatenated with ""
     * because setText(int) would treat them as a string resource id. inputDTO must not be null.
     */
    public void setData(ConfigData.StreamDTO.VideoDTO.InputDTO inputDTO, int index) {
        mTvName.setText("视频流" + (index + 1));
        mTvPath.setText(inputDTO.path);
        mTvEncodeType.setText(inputDTO.encode_type);
        mEtWidth.setText(inputDTO.width + "");
        mEtHeight.setText(inputDTO.height + "");
        mEtFps.setText(inputDTO.fps + "");
    }
}
