/*
 * Shows a list of share records with pull-to-refresh and load-more. Both gestures send
 * GetSharedCountList: true for refresh and false for load more. initData calls autoRefresh, which
 * fires the refresh listener, so the first load goes through the same path. The view model answers
 * with a state carrying the list and with FinishRefresh or FinishLoadMore effects that stop the
 * matching spinner. renderState uses the adapter created in initView, and reading it before
 * initView has run throws.
 */
package com.talmerex.robrtc.uiv2.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.talmerex.robrtc.adapter.ShareMessageAdapterV2
import com.talmerex.robrtc.base.BaseMVIFragment
import com.talmerex.robrtc.databinding.FragmentMyShareV2Binding
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyShareFragmentEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyShareFragmentIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyShareFragmentState
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyShareFragmentViewModel

class ShareMessageFragment :
    BaseMVIFragment<FragmentMyShareV2Binding, MyShareFragmentIntent, MyShareFragmentState, MyShareFragmentEffect, MyShareFragmentViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(): ShareMessageFragment {
            return ShareMessageFragment()
        }
    }

    private lateinit var adapter: ShareMessageAdapterV2

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMyShareV2Binding {
        return FragmentMyShareV2Binding.inflate(inflater)
    }

    override fun initView() {
        binding.smartRefreshLayout.apply {
            setOnLoadMoreListener {
                sendIntent(MyShareFragmentIntent.GetSharedCountList(false))
            }
            setOnRefreshListener {
                sendIntent(MyShareFragmentIntent.GetSharedCountList(true))
            }
        }
        adapter = ShareMessageAdapterV2()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified name is needed because inside apply, a bare adapter would mean the
            // RecyclerView's own adapter property.
            adapter = this@ShareMessageFragment.adapter
        }
    }

    override fun initData() {
        binding.smartRefreshLayout.autoRefresh()
    }

    override fun renderState(state: MyShareFragmentState) {
        // Each render passes the state's entire list to the adapter.
        adapter.submitList(state.list)
    }

    override fun handleEffect(effect: MyShareFragmentEffect) {
        when (effect) {
            is MyShareFragmentEffect.FinishLoadMore -> {
                binding.smartRefreshLayout.finishLoadMore()
            }

            is MyShareFragmentEffect.FinishRefresh -> {
                binding.smartRefreshLayout.finishRefresh()
            }
        }
    }

    override fun initParam() {
    }
}
