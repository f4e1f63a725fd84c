/*
 * Shows a centered confirmation dialog, half the screen wide, whose title, body and button texts
 * are fixed at construction. An empty title or button text hides that view, but the body shows
 * even when empty. Confirm runs the listener set by setOnConfirmListener and then dismisses, while
 * cancel only dismisses.
 */
package com.talmerex.robrtc.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.talmerex.robrtc.R
import com.talmerex.robrtc.utils.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

class ConfirmPopupView(
    context: Context,
    val title: String = "",
    val content: String = "",
    val leftButton: String = "取消",
    val rightButton: String = "确定"
): CenterPopupView(context) {

    /**
     * Read at click time, so it may be set any time before the press; if it is never set, confirm
     * only dismisses.
     */
    private var confirmListener: () -> Unit = {}

    private lateinit var mTvTitle: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mTvCancel: TextView
    private lateinit var mTvConfirm: TextView

    override fun getImplLayoutId(): Int {
        return R.layout.popup_confirm
    }

    override fun onCreate() {
        super.onCreate()
        mTvTitle = findViewById(R.id.tv_title)
        mTvContent = findViewById(R.id.tv_content)
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvConfirm = findViewById(R.id.tv_confirm)
        mTvTitle.text = title
        mTvTitle.visibility = if(title.isEmpty()) View.GONE else View.VISIBLE
        mTvContent.text = content
        mTvCancel.text = leftButton
        mTvConfirm.text = rightButton
        mTvCancel.visibility = if(leftButton.isEmpty()) View.GONE else View.VISIBLE
        mTvConfirm.visibility = if(rightButton.isEmpty()) View.GONE else View.VISIBLE

        mTvCancel.setOnClickListener {
            dismiss()
        }
        mTvConfirm.setOnClickListener {
            confirmListener()
            dismiss()
        }
    }

    override fun getPopupWidth(): Int {
        // Half the width ScreenUtils reports, e.g. 1080 gives 540, with integer division dropping
        // any remainder.
        return ScreenUtils.getScreenWidth(context) / 2
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        this.confirmListener = listener
    }
}
