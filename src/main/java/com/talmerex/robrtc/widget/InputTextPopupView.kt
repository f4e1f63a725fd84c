/*
 * Shows a centred popup with an optional title, a text field prefilled with content, and cancel
 * and confirm buttons. Confirm passes the current text to the listener set by
 * setOnConfirmListener. Both buttons then dismiss the popup.
 */
package com.talmerex.robrtc.widget

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import com.talmerex.robrtc.R
import com.talmerex.robrtc.utils.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

class InputTextPopupView(
    context: Context,
    val title: String = "",
    val hint: String = "",
    val content: String = "",
    val leftButton: String = "取消",
    val rightButton: String = "确定"
) : CenterPopupView(context) {

    private lateinit var mTvTitle: TextView
    private lateinit var mEditText: EditText
    private lateinit var mTvCancel: TextView
    private lateinit var mTvConfirm: TextView
    /**
     * The default does nothing, so confirm without a listener only dismisses.
     */
    private var confirmListener: (String) -> Unit = {}

    override fun getImplLayoutId(): Int = R.layout.popup_input_text

    override fun onCreate() {
        super.onCreate()
        mTvTitle = findViewById(R.id.tv_title)
        mEditText = findViewById(R.id.et_text)
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvConfirm = findViewById(R.id.tv_confirm)
        mTvTitle.text = title
        mTvTitle.visibility = if (title.isEmpty()) GONE else VISIBLE
        mEditText.hint = hint
        mEditText.setText(content)
        // Puts the cursor after the prefilled text, so typing appends to it.
        mEditText.setSelection(mEditText.text.length)
        mTvCancel.text = leftButton
        mTvConfirm.text = rightButton
        // An empty label hides its button; for example, rightButton "" leaves only cancel.
        mTvCancel.visibility = if (leftButton.isNotEmpty()) VISIBLE else GONE
        mTvConfirm.visibility = if (rightButton.isNotEmpty()) VISIBLE else GONE
        mTvCancel.setOnClickListener {
            dismiss()
        }
        mTvConfirm.setOnClickListener {
            confirmListener(mEditText.text.toString())
            dismiss()
        }
    }

    /**
     * 弹窗宽度为屏幕宽度的一半
     *
     * @return 宽度
     */
    override fun getPopupWidth(): Int {
        // For example, a 1080-pixel-wide screen gives a 540-pixel popup, with integer division
        // rounding down.
        return ScreenUtils.getScreenWidth(context) / 2
    }

    /**
     * Can be set after the popup is created, because the click handler reads this field on each
     * click.
     */
    fun setOnConfirmListener(listener: (String) -> Unit) {
        this.confirmListener = listener
    }
}
