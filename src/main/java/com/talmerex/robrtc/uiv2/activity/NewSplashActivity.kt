/*
 * Splash screen that waits one second after each resume and then asks the view model where to go.
 * The GoLogin or GoMain effect starts that screen and finishes this one. The timer is bound to the
 * lifecycle until ON_PAUSE, so leaving within the second cancels it, and coming back restarts the
 * full delay.
 */
package com.talmerex.robrtc.uiv2.activity

import android.util.Log
import android.view.LayoutInflater
import androidx.lifecycle.Lifecycle
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityNewSplashBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.NewSplashEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.NewSplashIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.NewSplashState
import com.talmerex.robrtc.uiv2.activity.viewmodel.NewSplashViewModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class NewSplashActivity :
    BaseMVIActivity<ActivityNewSplashBinding, NewSplashIntent, NewSplashState, NewSplashEffect, NewSplashViewModel>() {

    companion object {
        val TAG: String = NewSplashActivity::class.simpleName.toString()
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityNewSplashBinding {
        return ActivityNewSplashBinding.inflate(layoutInflater)
    }

    override fun initParam() {}
    override fun initView() {}
    override fun initData() {}

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")
        // asOnMain delivers the tick on the main thread. Because the timer starts in onResume,
        // every return to the foreground schedules a fresh GoNextPage.
        Observable.timer(1, TimeUnit.SECONDS).to(RxLife.asOnMain(this, Lifecycle.Event.ON_PAUSE)).subscribe {
            Log.i(TAG, "GoNextPage")
            sendIntent(NewSplashIntent.GoNextPage)
        }
    }

    override fun renderState(state: NewSplashState) {
    }

    /**
     * finish() after each start removes the splash from the back stack, so pressing back from
     * login or main does not return here.
     */
    override fun handleEffect(effect: NewSplashEffect) {
        when (effect) {
            is NewSplashEffect.GoLogin -> {
                Log.i(TAG, "LoginActivity")
                LoginActivity.start(this)
                finish()
            }

            is NewSplashEffect.GoMain -> {
                Log.i(TAG, "MainActivity")
                MainActivity.start(this)
                finish()
            }
        }
    }
}
