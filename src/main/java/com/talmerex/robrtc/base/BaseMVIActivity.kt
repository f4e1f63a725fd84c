/*
 * Base activity for screens built on an intent/state/effect loop: onCreate inflates the view
 * binding, sets a transparent status and navigation bar, obtains the ViewModel from the fifth type
 * argument, and then runs the subclass hooks in a fixed order. States and effects from the
 * ViewModel are collected only while the activity is at least STARTED, and go to renderState and
 * handleEffect. The UI sends intents back through sendIntent. The activity is added to
 * ActivityStack on create and removed on destroy, and it registers with EventBus only when
 * useEventBus returns true.
 */
package com.talmerex.robrtc.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.talmerex.robrtc.utils.StatusBarHideUtils
import com.gyf.immersionbar.ImmersionBar
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

abstract class BaseMVIActivity<VB : ViewBinding, I : MVIIntent, S : MVIState, E : MVIEffect, VM : BaseMVIViewModel<I, S, E>> : AppCompatActivity() {

    protected lateinit var binding: VB
    protected lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().push(this)
        binding = inflateBinding(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).run {
            statusBarDarkFont(true) // 状态栏字体是深色，不写默认为亮色
            transparentStatusBar()
            transparentNavigationBar()
            transparentBar() // 透明状态栏和导航栏
        }.init()

        // The ViewModel must exist before the hooks below run, because observeViewModel and
        // sendIntent read the lateinit field.
        viewModel = createViewModel()
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        // The collectors launched by observeViewModel only begin once the activity reaches
        // STARTED, which happens after onCreate returns.
        initParam()
        initView()
        observeViewModel()
        initData()
    }

    protected open fun useEventBus(): Boolean = false

    /** 创建 ViewModel，默认通过泛型反射 */
    protected open fun createViewModel(): VM {
        @Suppress("UNCHECKED_CAST")
        return ViewModelProvider(this).get(getViewModelClass())
    }

    /** 通过泛型获取 ViewModel 类型 */
    private fun getViewModelClass(): Class<VM> {
        // This reads only the direct superclass, so a subclass must extend BaseMVIActivity itself
        // with concrete type arguments; otherwise the cast fails and this throws.
        val superClass = javaClass.genericSuperclass
        val type = superClass as? ParameterizedType
            ?: throw IllegalStateException("Generic type argument not found")
        // Index 4 is the fifth type parameter, VM, following VB, I, S and E.
        @Suppress("UNCHECKED_CAST")
        return type.actualTypeArguments[4] as Class<VM>
    }

    /** 🔽 每次窗口获取焦点时自动隐藏导航栏 */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        StatusBarHideUtils.hideNavigationBar(this)
    }

    /** 🔽 确保 Activity 恢复到前台时隐藏导航栏 */
    override fun onResume() {
        super.onResume()
        // 隐藏状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        StatusBarHideUtils.hideNavigationBar(this)
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts from the flow's
            // current value when it returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest { state ->
                    renderState(state)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effect.collectLatest { effect ->
                    handleEffect(effect)
                }
            }
        }
    }

    /**
     * This can only be called after onCreate, because viewModel is lateinit until then.
     */
    fun sendIntent(intent: I) {
        viewModel.handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().remove(this)
        // useEventBus must return the same value here as in onCreate, so that every register is
        // paired with an unregister.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** -------- 子类必须实现的方法 -------- */
    protected abstract fun inflateBinding(inflater: LayoutInflater): VB
    protected abstract fun initParam()
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun renderState(state: S)
    protected abstract fun handleEffect(effect: E)
}
