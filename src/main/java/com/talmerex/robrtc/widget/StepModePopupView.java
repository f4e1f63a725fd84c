/*
 * Attached popup that shows the given step modes in a four-column grid and marks the one whose
 * action equals the current gait as selected. Tapping an item reports it to the listener and moves
 * the single selection mark to that item.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.adapter.StepModeAdapter;
import com.talmerex.robrtc.bean.StepModeBean;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.Arrays;
import java.util.List;

public class StepModePopupView extends AttachPopupView {

    public interface IStepModeListener{
        void onStepModeChange(StepModeBean item);
    }

    private StepModeAdapter adapter;
    private RecyclerView mRvList;
    private StepModeBean[] stepModeBeans;
    private int mCurrentGait;
    private IStepModeListener listener;


    /**
     * The array is stored as given; onCreate writes the select flags on these same bean objects.
     */
    public StepModePopupView(@NonNull Context context, int currentGait, StepModeBean[] stepModeBeans,IStepModeListener listener) {
        super(context);
        this.listener = listener;
        this.stepModeBeans = stepModeBeans;
        mCurrentGait = currentGait;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_step_mode;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mRvList = findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(),4));
        adapter = new StepModeAdapter();
        mRvList.setAdapter(adapter);

        // Arrays.asList is backed by the array, so the select flags set below also change the
        // caller's beans.
        List<StepModeBean> list = Arrays.asList(stepModeBeans);
        for (StepModeBean item : list){
            // 恢复当前步态状态
            if (item.getAction() ==  mCurrentGait){
                item.setSelect(true);
            }else {
                item.setSelect(false);
            }
        }
        adapter.addAll(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<StepModeBean>() {
            @Override
            public void onClick(@NonNull BaseQuickAdapter<StepModeBean, ?> adapter, @NonNull View view, int position) {
                if (listener!=null){
                    // The listener runs before the flags change, so during the callback the old
                    // item still reads as selected.
                    listener.onStepModeChange(StepModePopupView.this.adapter.getItem(position));
                }
                // Clearing every item and then marking the tapped one leaves exactly one selected;
                // notifyDataSetChanged then redraws all cells.
                for (StepModeBean item : StepModePopupView.this.adapter.getItems()){
                    item.setSelect(false);
                }
                StepModePopupView.this.adapter.getItem(position).setSelect(true);
                StepModePopupView.this.adapter.notifyDataSetChanged();
            }
        });
    }
}
