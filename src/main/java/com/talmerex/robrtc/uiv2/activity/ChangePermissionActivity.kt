/*
 * Edits the share permissions of one record. The caller passes a record id and a list of
 * permission names; initData ticks five checkboxes from those names. On confirm, the list is
 * rebuilt from the checked boxes and sent with the id as a GetSharePermission intent. The view
 * model answers with success or error toasts, and FinishActivity closes the screen.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityChangePermissionV2Binding
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePermissionEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePermissionIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePermissionState
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePermissionViewModel
import com.talmerex.robrtc.utils.ToastUtils

class ChangePermissionActivity :
    BaseMVIActivity<ActivityChangePermissionV2Binding, ChangePermissionIntent, ChangePermissionState, ChangePermissionEffect, ChangePermissionViewModel>() {
    /**
     * Record id from the launch intent; 0 when the extra is missing.
     */
    var mRecordId: Long = 0
    var mPermission: List<String> = emptyList()

    override fun inflateBinding(inflater: LayoutInflater) =
        ActivityChangePermissionV2Binding.inflate(layoutInflater)

    override fun initView() {
        mRecordId = intent.getLongExtra(PARAM_RECORD_ID, 0)
        // start() stores an ArrayList, which is Serializable, so it comes back through
        // getSerializableExtra. initData reads both fields to tick the boxes.
        mPermission = intent.getSerializableExtra(PARAM_PERMISSION_LIST) as List<String>
    }

    override fun initParam() {

    }

    override fun initData() {
        binding.apply {
            // Each box maps to one fixed name, and names outside these five are never sent back.
            // For example, ["live","ptz","x"] ticks Live and CloudControl, and confirming without
            // changes sends ["live","ptz"].
            cbLive.isChecked = mPermission.contains("live")
            cbTalk.isChecked = mPermission.contains("voiceIntercom")
            cbMessage.isChecked = mPermission.contains("notification")
            cbCloudControl.isChecked = mPermission.contains("ptz")
            cbLookback.isChecked = mPermission.contains("record")
        }
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.tvConfirm.setOnClickListener {
            // The list is always built in the order live, record, ptz, voiceIntercom,
            // notification, whatever the incoming order was. With no boxes checked, an empty list
            // is still sent.
            val newPermissionSet = ArrayList<String>()
            if (binding.cbLive.isChecked)
                newPermissionSet.add("live")
            if (binding.cbLookback.isChecked)
                newPermissionSet.add("record")
            if (binding.cbCloudControl.isChecked)
                newPermissionSet.add("ptz")
            if (binding.cbTalk.isChecked)
                newPermissionSet.add("voiceIntercom")
            if (binding.cbMessage.isChecked)
                newPermissionSet.add("notification")
            sendIntent(ChangePermissionIntent.GetSharePermission(mRecordId, newPermissionSet))
        }

    }

    override fun renderState(state: ChangePermissionState) {
    }

    /**
     * Toast effects leave the screen open; only FinishActivity closes it.
     */
    override fun handleEffect(effect: ChangePermissionEffect) {
        when (effect) {
            is ChangePermissionEffect.ShowSuccessToast -> {
                ToastUtils.toastSuccess(effect.msg)
            }

            is ChangePermissionEffect.ShowErrorToast -> {
                ToastUtils.toastError(effect.msg)
            }

            is ChangePermissionEffect.FinishActivity -> {
                finish()
            }
        }
    }

    companion object {
        const val PARAM_RECORD_ID = "param_record_id"
        const val PARAM_PERMISSION_LIST = "param_permission_list"

        @JvmStatic
        fun start(context: Context, recordId: Long, permissions: ArrayList<String>) {
            context.startActivity(Intent(context, ChangePermissionActivity::class.java).apply {
                putExtra(PARAM_PERMISSION_LIST, permissions)
                putExtra(PARAM_RECORD_ID, recordId)
            })
        }
    }
}
