/*
 * Creates the view binding in onCreateView. onViewCreated then resolves the ViewModel and runs
 * initParam, initView, the state and effect observers, and initData, in that order. State and
 * effects are collected on the view's lifecycle, so collection stops when the view is destroyed
 * and starts again on a new view. sendIntent feeds user actions back into the ViewModel.
 */
package com.talmerex.robrtc.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The fragment form of BaseMVIActivity. The binding is made anew on every onCreateView, because a
 * host may add the same fragment instance again after removing it.
 */
abstract class BaseMVIFragment<VB : ViewBinding, I : MVIIntent, S : MVIState, E : MVIEffect, VM : BaseMVIViewModel<I, S, E>> : Fragment() {

    protected lateinit var binding: VB
    protected lateinit var viewModel: VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asked for on each view: a fragment added again gets a new ViewModelStore.
        @Suppress("UNCHECKED_CAST")
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[4] as Class<VM>
        // type comes from the fifth type argument (VM) of the direct superclass. This works only
        // when the concrete fragment extends BaseMVIFragment directly with classes as arguments.
        // The provider is scoped to this fragment.
        viewModel = ViewModelProvider(this).get(type)
        initParam()
        initView()
        observeViewModel()
        initData()
    }

    private fun observeViewModel() {
        // Two coroutines, because collecting a StateFlow never completes and would keep a second
        // collect in the same coroutine from starting.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest { renderState(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effect.collectLatest { handleEffect(it) }
            }
        }
    }

    fun sendIntent(intent: I) {
        viewModel.handleIntent(intent)
    }

    protected abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    protected abstract fun initParam()
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun renderState(state: S)
    protected abstract fun handleEffect(effect: E)
}
