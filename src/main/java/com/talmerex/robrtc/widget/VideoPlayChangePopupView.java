/*
 * Attached popup that lists candidate video devices in a three-column grid, where the user toggles
 * which ones should play while keeping between MIN_COUNT and MAX_COUNT selected. Each accepted tap
 * flips that bean's select flag and sends the new selection to the listener; getSelectList
 * rebuilds the selection from the adapter items on every call.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.adapter.VideoPlayAdapter;
import com.talmerex.robrtc.bean.VideoPlayBean;
import com.talmerex.robrtc.utils.ToastUtils;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayChangePopupView extends AttachPopupView {



    public interface IVideoPlayChangePopupView{
        void onVideoPlayChange(List<VideoPlayBean> selectList);
    }

    /**
     * These bounds match the view counts, one to four, that SplitScreenFrameLayout can tile.
     */
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 4;

    private VideoPlayAdapter adapter;
    private List<VideoPlayBean> deviceList;
    private RecyclerView mRvList;
    private IVideoPlayChangePopupView listener;


    /**
     * The initial selection comes from the select flags already set on the passed beans.
     */
    public VideoPlayChangePopupView(@NonNull Context context,List<VideoPlayBean> deviceList,IVideoPlayChangePopupView listener) {
        super(context);
        this.deviceList = deviceList;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_video_change;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mRvList = findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(),3));
        adapter = new VideoPlayAdapter();
        mRvList.setAdapter(adapter);

        adapter.addAll(deviceList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<VideoPlayBean>() {
            @Override
            public void onClick(@NonNull BaseQuickAdapter<VideoPlayBean, ?> adapter, @NonNull View view, int position) {

                List<VideoPlayBean> selectList = getSelectList();

                // Example: with four selected, tapping an unselected item only warns, while
                // tapping a selected one is still allowed. With one selected, tapping that item
                // warns, so the last selection cannot be removed.
                if (selectList.size() >= MAX_COUNT && !VideoPlayChangePopupView.this.adapter.getItem(position).isSelect()){
                    ToastUtils.toastWarn("最多选择"+MAX_COUNT+"个");
                }else if (selectList.size()<=MIN_COUNT && VideoPlayChangePopupView.this.adapter.getItem(position).isSelect()){
                    ToastUtils.toastWarn("最少选择"+MIN_COUNT+"个");
                }else {
                    VideoPlayChangePopupView.this.adapter.getItem(position).setSelect(!VideoPlayChangePopupView.this.adapter.getItem(position).isSelect());
                    VideoPlayChangePopupView.this.adapter.notifyDataSetChanged();
                    // 回调
                    if (listener!=null){
                        // The list is rebuilt after the flip, so the callback sees the new state.
                        listener.onVideoPlayChange(getSelectList());
                    }
                }
            }
        });

    }

    /**
     * Needs onCreate to have run, since adapter is assigned there; returns a new list in adapter
     * order on each call.
     */
    public List<VideoPlayBean> getSelectList() {
        List<VideoPlayBean> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItem(i).isSelect()){
                list.add(adapter.getItem(i));
            }
        }
        return list;
    }
}
