/*
 * Shows a popup with four tabbed pages for posture, speed, control mode and ground type. The
 * constructor builds each page view, seeds it from the passed RobotSetBean or stored settings, and
 * registers this popup as its listener. onCreate wires those views into a ViewPager driven by the
 * SlidingTabLayout. Every page callback is forwarded to the single IRobotSetModeListener. Speed
 * changes are also written to MMKV under KEY_MAX_SPEED, the same key the constructor reads to seed
 * the speed page.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.bean.RobotSetBean;
import com.flyco.tablayout.SlidingTabLayout;
import com.lxj.xpopup.core.AttachPopupView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器人设置弹窗
 */
public class RobotSetPopupView extends AttachPopupView implements RobotControlModeView.IControlModeListener,
        RobotPostureModeView.IRobotPostureModeListener, RobotLanModeView.IRobotLanModeListener, RobotSpeedModeView.IRobotSpeedModeListener {

    private List<View> viewList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * The tab titles must stay in the same order as the views added to viewList in the
     * constructor, because the adapter uses one position to index both.
     */
    public static final String[] TITLE = new String[]{"姿态控制", "速度调节", "模式控制","地面类型"};
    private IRobotSetModeListener mIRobotSetModeListener;
    private RobotSetBean robotSetBean;

    public interface IRobotSetModeListener {
        void onControlModeSelected(int position);

        void onPostureModeSelected(int posture);

        void onLanModeSelected(int position);

        void onProgressChange(int progress);
    }

    public RobotSetPopupView(Context context, RobotSetBean robotSetBean, IRobotSetModeListener IControlModeListener) {
        super(context);
        this.mIRobotSetModeListener = IControlModeListener;
        this.robotSetBean = robotSetBean;
        // The pages are built once here and reused for the life of the popup. The adapter attaches
        // and detaches these same instances.
        viewList = new ArrayList<>();

        RobotPostureModeView robotPostureModeView = new RobotPostureModeView(context);
        robotPostureModeView.setIControlModeListener(this);
        // body_height is used directly as the index of the checked posture label.
        robotPostureModeView.setPostureMode(robotSetBean.body_height);
        viewList.add(robotPostureModeView);

        RobotSpeedModeView robotSpeedModeView = new RobotSpeedModeView(context);
        robotSpeedModeView.setRobotSpeedModeListener(this);
        //设置进度
        float mCurrentMaxLinearSpeed = MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1);
        // The stored value is a fraction and the seek bar works in percent. The default 1 gives
        // 100, and a stored 0.35 gives 35.
        int progress = (int) (mCurrentMaxLinearSpeed * 100);
        robotSpeedModeView.setProgress(progress);
        viewList.add(robotSpeedModeView);

        RobotControlModeView robotControlModeView = new RobotControlModeView(context);
        robotControlModeView.setIControlModeListener(this);
        robotControlModeView.setControlMode(robotSetBean.controlMode);
        viewList.add(robotControlModeView);

        RobotLanModeView robotLanModeView = new RobotLanModeView(context);
        robotLanModeView.setIRobotLanModeListener(this);
        // The ground-type page gets no initial selection, so it opens with no box checked.
        viewList.add(robotLanModeView);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_robot_set;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        slidingTabLayout = findViewById(R.id.tl_1);
        viewPager = findViewById(R.id.view_pager);

        // Returning true consumes every touch on the pager, which stops swiping between pages, so
        // pages change only through the tab layout.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The page count comes from TITLE.length, so TITLE and viewList must have the same size.
        // An extra title would index past the end of viewList.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLE.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = viewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLE[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the cached view without discarding it, so instantiateItem can attach
                // the same instance again later.
                container.removeView(viewList.get(position));
            }
        });
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onControlModeSelected(int position) {
        mIRobotSetModeListener.onControlModeSelected(position);
    }

    public void setIControlModeListener(IRobotSetModeListener IControlModeListener) {
        mIRobotSetModeListener = IControlModeListener;
    }

    @Override
    public void onPostureModeSelected(int position) {
        mIRobotSetModeListener.onPostureModeSelected(position);
    }

    @Override
    public void onLanModeSelected(int position) {
        mIRobotSetModeListener.onLanModeSelected(position);
    }

    @Override
    public void onProgressChange(int progress) {
        // Converts the percent back to a fraction before storing it. For example, 35 is saved as
        // 0.35, which the constructor turns back into 35.
        float percent = progress / 100.0f;
        MMKV.defaultMMKV().encode("KEY_MAX_SPEED", percent);
        mIRobotSetModeListener.onProgressChange(progress);
    }
}
