/*
 * Shows up to four live video views tiled in a split screen, with white divider lines between the
 * cells. setPlayDeviceInfo reconciles the child PointCloudVideoViews against a new list of beans:
 * it reuses views whose device matches, creates views for new devices, destroys views that no bean
 * matches, and then calls updateLayout. updateLayout sets each child's size and margins from the
 * measured size, and onSizeChanged posts it again so the tiling follows size changes. Most
 * remaining public methods forward one control (lifecycle, talk, record, mute, live, VR360,
 * screenshot) to the views; a few stop or return at the first view that reports true. Follow
 * requests from any view go to the single listener set through setIMoreListener.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talmerex.robrtc.bean.VideoPlayBean;
import com.talmerex.robrtc.utils.SizeUtils;
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplitScreenFrameLayout extends FrameLayout {

      /**
       * Views in display order; the index of a view here decides its cell in updateLayout.
       * setPlayDeviceInfo replaces the whole list rather than editing it.
       */
      private List<PointCloudVideoView> pointCloudVideoViews = new ArrayList<>();



    public SplitScreenFrameLayout(Context context) {
        this(context,null);
    }

    public SplitScreenFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SplitScreenFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The dividers are added in initView before any video view, so video views added later draw
     * over them; updateLayout calls bringToFront on them for that reason.
     */
    private View verticalDivider;
    private View horizontalDivider;
    private void initView() {
        // 横着的分割线，高设置线条的宽度，layout_gravity = center_vertical
        // 竖着的分割线，宽设置线条的宽度，layout_gravity = center_horizontal
        verticalDivider = new View(getContext());
        // One dp wide and full height, centred horizontally: the line between the left and right
        // columns.
        LayoutParams verticalDividerParams = new LayoutParams(SizeUtils.dp2px(1), LayoutParams.MATCH_PARENT);

        verticalDividerParams.gravity = Gravity.CENTER_HORIZONTAL;
        verticalDivider.setLayoutParams(verticalDividerParams);
        verticalDivider.setBackgroundColor(Color.WHITE);
        addView(verticalDivider);
        // Both dividers start hidden and only updateLayout shows or hides them, depending on how
        // many views there are.
        verticalDivider.setVisibility(View.GONE);

        horizontalDivider = new View(getContext());
        LayoutParams horizontalDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(1));

        horizontalDividerParams.gravity = Gravity.CENTER_VERTICAL;
        horizontalDivider.setLayoutParams(horizontalDividerParams);
        horizontalDivider.setBackgroundColor(Color.WHITE);
        addView(horizontalDivider);
        horizontalDivider.setVisibility(View.GONE);
    }

    /**
     * The new list follows the order of videoPlayBeans, so passing the same beans in another order
     * moves the views to other cells. A bean only matches views from the previous list; two equal
     * new beans therefore create two views.
     */
    public void setPlayDeviceInfo(@NonNull List<VideoPlayBean> videoPlayBeans) {
        List<PointCloudVideoView> newVideoViewList = new ArrayList<>();

        for (VideoPlayBean bean : videoPlayBeans) {
            PointCloudVideoView videoView = null;
            boolean found = false;

            // 查找是否已有对应的 view
            for (PointCloudVideoView view : pointCloudVideoViews) {
                // A match needs the same IoT id and the same "url" thing property; see
                // isDeviceInfoMatch.
                if(isDeviceInfoMatch(bean.getDeviceInfo(), view.getIotDeviceInfo())){
                    videoView = view;
                    found = true;
                    newVideoViewList.add(videoView);
                    Log.d("SplitScreenFrameLayout", "Found matching view for device: " + bean.getDeviceInfo().getIotId());
                    break;
                }
            }

            if (!found) {
                Log.d("SplitScreenFrameLayout", "Creating new view for device: " + bean.getDeviceInfo().getIotId());
                videoView = new PointCloudVideoView(getContext());
                newVideoViewList.add(videoView);
                // The forwarding listener reads mIMoreListener when it is called, so
                // setIMoreListener still takes effect for views created before it.
                videoView.setIMoreListener(new PointCloudVideoView.IMoreListener() {
                    @Override
                    public void startFollow(IoTDeviceInfo iotInfo) {
                        if (mIMoreListener!=null){
                            mIMoreListener.startFollow(iotInfo);
                        }
                    }

                    @Override
                    public void stopFollow() {
                        if (mIMoreListener!=null){
                            mIMoreListener.stopFollow();
                        }
                    }
                });
                // MATCH_PARENT here is only a starting value; updateLayout overwrites width,
                // height and margins right after the loops.
                addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            // A reused view that is already playing keeps its stream; refreshLiveDevice runs only
            // on new views or ones that stopped.
            if (!videoView.isPlaying()) {
                videoView.refreshLiveDevice(bean.getDeviceInfo());
            }
            Log.d("SplitScreenFrameLayout", "refreshLiveDevice :"+bean.getDeviceInfo().getIotId());
        }

        // 移除多余的 pointCloudVideoViews
        for (PointCloudVideoView view : pointCloudVideoViews) {
            boolean inNewList = false;
            for (VideoPlayBean bean : videoPlayBeans) {
                if(isDeviceInfoMatch(bean.getDeviceInfo(), view.getIotDeviceInfo())){
                    inNewList = true;
                    break;
                }
            }

            if (!inNewList) {
                Log.d("SplitScreenFrameLayout", "Removing and destroying view for device: " + view.getIotDeviceInfo().getIotId());
                removeView(view);
                view.destroy();
            }
        }

        pointCloudVideoViews = newVideoViewList;
        Log.d("SplitScreenFrameLayout", "Updated view list, total views: " + pointCloudVideoViews.size());
        updateLayout();
    }

    /**
     * 更新分屏布局，自适应
     */
    private void updateLayout(){
        // Before the first measure pass the measured width and height are 0, so cells get zero
        // size until onSizeChanged runs this again. With a count of 0 or more than 4, nothing is
        // resized and the dividers keep their previous visibility.
        int count = pointCloudVideoViews.size();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();


        // One view fills the whole frame and no divider is shown.
        if (count == 1) {
            PointCloudVideoView view = pointCloudVideoViews.get(0);
            LayoutParams layoutParams = (LayoutParams)view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            view.setLayoutParams(layoutParams);

            verticalDivider.setVisibility(View.GONE);
            horizontalDivider.setVisibility(View.GONE);
        } else if (count == 2) {
            // 横向均分两个
            int cellWidth = width / 2;
            for (int i = 0; i < count; i++) {
                PointCloudVideoView view = pointCloudVideoViews.get(i);
                FrameLayout.LayoutParams layoutParams = (LayoutParams)view.getLayoutParams();
                layoutParams.width = cellWidth;
                layoutParams.height = height;
                // Example: width 1080 gives cellWidth 540, so view 0 sits at left 0 and view 1 at
                // left 540. With an odd width such as 1081, the last pixel column stays uncovered.
                layoutParams.leftMargin = cellWidth * i;
                layoutParams.topMargin = 0;
                view.setLayoutParams(layoutParams);
            }
            verticalDivider.setVisibility(View.VISIBLE);
            // Video views were added after the divider and would otherwise cover it.
            verticalDivider.bringToFront();
            horizontalDivider.setVisibility(View.GONE);
        } else if (count == 3 || count == 4) {
            // 按 2x2 网格排列
            int cellWidth = width / 2;
            int cellHeight = height / 2;
            for (int i = 0; i < count; i++) {
                PointCloudVideoView view = pointCloudVideoViews.get(i);
                FrameLayout.LayoutParams layoutParams = (LayoutParams)view.getLayoutParams();
                layoutParams.width = cellWidth;
                layoutParams.height = cellHeight;
                // Index i goes to column i % 2 and row i / 2; for example, i = 2 lands bottom-left
                // at (0, cellHeight). With three views the bottom-right cell stays empty, yet both
                // dividers still span the full frame.
                layoutParams.leftMargin = (i % 2) * cellWidth;
                layoutParams.topMargin = (i / 2) * cellHeight;
                view.setLayoutParams(layoutParams);
            }
            verticalDivider.setVisibility(View.VISIBLE);
            verticalDivider.bringToFront();
            horizontalDivider.setVisibility(View.VISIBLE);
            horizontalDivider.bringToFront();
        }
    }


    /**
     * The cells are sized from the measured size, so they are sized again after each change of it,
     * once the layout pass that changed it is over.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::updateLayout);
    }

    /**
     * Returns true only when both infos are non-null, their IoT ids are equal by TextUtils.equals
     * (two null ids count as equal), both thing-property maps are non-null and contain "url", and
     * the two url values are equal.
     */
    private boolean isDeviceInfoMatch(DeviceInfo deviceInfo1, DeviceInfo deviceInfo2) {
        if (deviceInfo1 == null || deviceInfo2 == null) {
            return false;
        }

        // 比较 Iot ID
        if (!TextUtils.equals(deviceInfo1.getIotId(), deviceInfo2.getIotId())) {
            return false;
        }

        // 比较 thingProperties 中的 "url"
        Map<String, Object> thingProperties1 = deviceInfo1.getThingProperties();
        Map<String, Object> thingProperties2 = deviceInfo2.getThingProperties();

        if (thingProperties1 == null || thingProperties2 == null ||
                !thingProperties1.containsKey("url") || !thingProperties2.containsKey("url")) {
            return false;
        }

        // The cast throws ClassCastException if a "url" value is present but is not a String.
        String url1 = (String) thingProperties1.get("url");
        String url2 = (String) thingProperties2.get("url");

        return TextUtils.equals(url1, url2);
    }



    /**
     * Destroys each view but leaves it attached and in pointCloudVideoViews.
     */
    public void release(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.destroy();
        }

    }

    public void onResume(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.onResume();
        }
    }

    public void onPause(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.onPause();
        }
    }

    /**
     * Stops at the first view whose startTalk returns true, so one call starts talk on at most one
     * view, the earliest in list order.
     */
    public void startTalk(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            if (view.startTalk()){
                break;
            }
        }
    }
    public void stopTalk(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.stopTalk();
        }
    }
    /**
     * True if any view is talking; isMsgVisible, isRecording and isVR360 use the same any-view
     * rule.
     */
    public boolean isTalk(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            if (view.isTalking()){
                return true;
            }
        }
        return false;
    }

    public void setMsgVisible(boolean visible){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.setMsgVisible(visible);
        }
    }
    public boolean isMsgVisible(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            if (view.isMsgVisible()){
                return true;
            }
        }
        return false;
    }

    public void screenShot(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.screenShot();
        }
    }


    public void startLive(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.startLive();
        }
    }
    public void stopLive(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.stopLive();
        }
    }

    public void setMute(boolean mute){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.setMute(mute);
        }
    }

    public boolean isRecording(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            if (view.isRecording()){
                return true;
            }
        }
        return false;
    }

    public void stopRecord(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            view.stopRecord();
        }
    }

    /**
     * Unlike startTalk, this tries every view and returns true if at least one of them started
     * recording.
     */
    public boolean startRecord(){
        boolean result = false;
        for (PointCloudVideoView view:pointCloudVideoViews){
            if (view.startRecord()){
                result = true;
            }
        }
        return result;
    }


    public void setVR360(boolean vr360){
        for (PointCloudVideoView view:pointCloudVideoViews){
            // VR360 is set on each view's player rather than on the view itself.
            view.getPlayer().setVR360(vr360);
        }
    }

    public boolean isVR360(){
        for (PointCloudVideoView view:pointCloudVideoViews){
            if (view.getPlayer().isVR360()){
                return true;
            }
        }
        return false;
    }


    /**
     * One outer listener shared by every per-view forwarding listener; while it is null, follow
     * requests from the views are dropped.
     */
    private PointCloudVideoView.IMoreListener mIMoreListener;
    public void setIMoreListener(PointCloudVideoView.IMoreListener moreListener) {
        mIMoreListener = moreListener;
    }
}
