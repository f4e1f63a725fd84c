/*
 * Shows the user's avatar, nickname, phone number and app version, and lets the user change the
 * avatar or nickname or open the password and account-removal screens. start() passes the current
 * values as extras, and initParam reads them; initView wires the clicks. A nickname edit or a
 * picked image becomes an intent to the view model. renderState draws the view model's state, and
 * handleEffect receives its one-off results. The picker's answer returns through onActivityResult,
 * matched by REQUEST_PICK_PHOTO.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.talmerex.robrtc.R
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityMineDataV2Binding
import com.talmerex.robrtc.event.ChangeHeadNameEvent
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserProfileEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserProfileIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserProfileState
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserProfileViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.InputTextPopupView
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * 个人信息：头像、昵称、手机号，修改密码与注销账号的入口
 */
class UserProfileActivity :
    BaseMVIActivity<ActivityMineDataV2Binding, UserProfileIntent, UserProfileState, UserProfileEffect, UserProfileViewModel>() {

    /** As MineActivity passed them; shown until a change succeeds. */
    private var headImg = ""
    private var nickname = ""

    override fun inflateBinding(inflater: LayoutInflater) = ActivityMineDataV2Binding.inflate(inflater)

    override fun initParam() {
        // A missing extra becomes an empty string, never null.
        headImg = intent.getStringExtra(KEY_HEAD_IMG) ?: ""
        nickname = intent.getStringExtra(KEY_NICKNAME) ?: ""
        binding.tvPhone.text = intent.getStringExtra(KEY_ACCOUNT) ?: ""
        // versionName can be null, so it falls back to an empty string.
        binding.tvVersion.text = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }

    override fun initView() {
        binding.ivBack.setOnClickListener { finish() }
        binding.ivHead.setOnClickListener {
            // The picker's answer comes back in onActivityResult under REQUEST_PICK_PHOTO.
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_PHOTO)
        }
        binding.llUserName.setOnClickListener {
            // The popup opens with the name now on screen, and confirming sends whatever text was
            // typed as ChangeName.
            val popup = InputTextPopupView(this, "修改昵称", "请输入昵称", binding.tvUserName.text.toString())
            popup.setOnConfirmListener { sendIntent(UserProfileIntent.ChangeName(it)) }
            XPopup.Builder(this).asCustom(popup).show()
        }
        binding.llChangePassword.setOnClickListener { ChangePasswordActivity.start(this) }
        binding.tvUnregister.setOnClickListener { UnRegisterActivity.start(this) }
    }

    override fun initData() {
    }

    override fun renderState(state: UserProfileState) {
        // State values win once they are non-empty: with a state nickName of "" and a passed
        // "abc", "abc" is shown.
        binding.tvUserName.text = state.nickName.ifEmpty { nickname }
        // The default avatar shows while loading and when the load fails.
        Glide.with(this).load(state.headUrl.ifEmpty { headImg }).error(R.mipmap.icon_avator_default)
            .placeholder(R.mipmap.icon_avator_default).into(binding.ivHead)
    }

    override fun handleEffect(effect: UserProfileEffect) {
        when (effect) {
            is UserProfileEffect.ShowSuccessToast -> ToastUtils.toastSuccess(effect.message)
            is UserProfileEffect.ShowErrorToast -> ToastUtils.toastError(effect.message)
            // MineActivity and MainActivity fetch the user info again on this event.
            is UserProfileEffect.ChangeHeadSuccess -> EventBus.getDefault().post(ChangeHeadNameEvent(headUrl = effect.headUrl))
            is UserProfileEffect.ChangeNameSuccess -> EventBus.getDefault().post(ChangeHeadNameEvent(name = effect.name))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result without a URI changes nothing.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || uri == null) {
            return
        }
        // ChangeAvatar decodes a file, so the picked picture is copied into the cache first.
        val file = File(cacheDir, "avatar")
        // Each pick overwrites the same cache file; if the stream cannot be opened nothing is
        // copied, and the intent below is sent either way.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        sendIntent(UserProfileIntent.ChangeAvatar(file.path))
    }

    companion object {
        private const val KEY_HEAD_IMG = "headImg"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_ACCOUNT = "account"
        /**
         * Request code of the image picker, checked in onActivityResult.
         */
        private const val REQUEST_PICK_PHOTO = 1

        @JvmStatic
        fun start(context: Context, headImg: String, nickname: String, account: String) {
            context.startActivity(
                Intent(context, UserProfileActivity::class.java)
                    .putExtra(KEY_HEAD_IMG, headImg)
                    .putExtra(KEY_NICKNAME, nickname)
                    .putExtra(KEY_ACCOUNT, account)
            )
        }
    }
}
