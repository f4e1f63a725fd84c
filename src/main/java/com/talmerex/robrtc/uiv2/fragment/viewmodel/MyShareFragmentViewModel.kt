/*
 * Loads share notices from DeviceShareMgr in pages and keeps in state those whose isReceiver is
 * not 0. A GetSharedCountList intent reaches getSharedCountList, which requests the current page.
 * The callback then updates the list and sends a FinishRefresh or FinishLoadMore effect matching
 * the request kind. mPage is shared between calls: a refresh resets it to 1, and each successful
 * response advances it by one.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRspItem
import kotlinx.coroutines.launch

class MyShareFragmentViewModel : BaseMVIViewModel<MyShareFragmentIntent, MyShareFragmentState, MyShareFragmentEffect>() {

    override fun initialState(): MyShareFragmentState = MyShareFragmentState()

    /**
     * Next page to request; starts at 1, is reset by a refresh and is advanced only after a
     * successful response.
     */
    private var mPage = 1

    override suspend fun processIntent(intent: MyShareFragmentIntent) {
        when(intent) {
            is MyShareFragmentIntent.GetSharedCountList -> {
                getSharedCountList(intent.isFresh)
            }
        }
    }

    private fun getSharedCountList(isRefresh: Boolean) {
        if (isRefresh) {
            mPage = 1
        }
        DeviceShareMgr.getShareNoticeList(
            GetShareNoticeListReq(
                mPage,
                200,
                "BATCH"
            ),
            object : IoTCallback {
                // On failure the list and mPage stay unchanged; only the finish effect for the
                // request kind is sent, so the pending refresh or load-more still ends.
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    viewModelScope.launch {
                        if (isRefresh) {
                            this@MyShareFragmentViewModel.sendEffect(MyShareFragmentEffect.FinishRefresh())
                        } else {
                            this@MyShareFragmentViewModel.sendEffect(MyShareFragmentEffect.FinishLoadMore())
                        }
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    // A refresh clears the list before the new page is appended below, so items
                    // from earlier pages never mix with the first page.
                    if (isRefresh) {
                        updateState {
                            it.copy(list = emptyList())
                        }
                        viewModelScope.launch {
                            this@MyShareFragmentViewModel.sendEffect(MyShareFragmentEffect.FinishRefresh())
                        }
                    } else {
                        viewModelScope.launch {
                            this@MyShareFragmentViewModel.sendEffect(MyShareFragmentEffect.FinishLoadMore())
                        }
                    }
                    val newList = ArrayList<GetShareNoticeListRspItem>()
                    (response.data as GetShareNoticeListRsp).data.forEach {
                        // Items whose isReceiver is 0 are dropped, and any other value is kept;
                        // for example, values 0, 1 and 2 keep the last two.
                        if (it.isReceiver == 0) {
                            return@forEach
                        } else {
                            newList.add(it)
                        }
                    }
                    updateState {
                        it.copy(
                            list = it.list + newList
                        )
                    }
                    // Advanced even when every item was filtered out, so the next load-more asks
                    // for the following page.
                    mPage++
                }
            }
        )
    }
}
