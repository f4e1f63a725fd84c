/*
 * Displays video from one ArcPlayer in a SurfaceView that fills this FrameLayout and is centered
 * in it. Surface callbacks give the player the surface when it is created and take it back when it
 * is destroyed. Options set on the view are kept and passed to the player on every open. Opening
 * with a different play type closes and releases the old player, then builds a new one.
 * resizeDisplayView fits the surface to the video's aspect ratio and then notifies the registered
 * layout listeners.
 */
package com.talmerex.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放显示类，封装了视频显示及播放提示信息<br>
 * ArcPlayerView create a view for play video
 */
public class ArcPlayerView extends FrameLayout
{
    /**
     * Replaced in open when the play type changes and set to null by release, so most methods
     * check it for null first.
     */
    private ArcPlayer arcPlayer;
    /**
     * Type of the current player, compared in open to decide whether to rebuild it; init uses the
     * no-argument constructor while this starts as PLAY_TYPE_AUDIO_VIDEO, so opening with that
     * type keeps the first player.
     */
    private ArcPlayer.PlayType playType = ArcPlayer.PlayType.PLAY_TYPE_AUDIO_VIDEO;
    private SurfaceView surfaceView;
    /**
     * Created on first add, holds no duplicates, and is set to null by release.
     */
    private List<SurfaceLayoutListener> surfaceLayoutListenerList;

    /**
     * Kept until clearOption or release and passed to the player again on every open, including
     * reopen.
     */
    private List<Option> options;

    public ArcPlayerView(Context context)
    {
        super(context);
        init();
    }

    public ArcPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ArcPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors.
     */
    private void init()
    {
        arcPlayer = new ArcPlayer();

        surfaceView = new SurfaceView(getContext());
        // Starts at full size; resizeDisplayView later shrinks the width or height to match the
        // video.
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(layoutParams);
        addView(surfaceView);

        // Ties the player to the surface lifecycle so it is never left holding a destroyed
        // surface.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (arcPlayer != null) {
                    arcPlayer.setSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (arcPlayer != null) {
                    arcPlayer.setSurface(null);
                }
            }
        });
    }

    /**
     * Notifies listeners in the order they were added; resizeDisplayView and setDisplayViewGravity
     * call it.
     */
    private void handleSurfaceChange()
    {
        if (surfaceLayoutListenerList != null)
        {
            for (SurfaceLayoutListener listener : surfaceLayoutListenerList)
            {
                listener.onSurfaceLayoutChange();
            }
        }
    }

    /**
     * 视频布局发生变化监听接口 <br>
     * Listener of VideoView layout change
     */
    public interface SurfaceLayoutListener
    {
        public void onSurfaceLayoutChange();
    }

    /**
     * 添加播放视频宽度及高度发生变化监听对象<br>
     * Add listener of VideoView layout change
     */
    public void addSurfaceChangeListener(SurfaceLayoutListener listener)
    {
        if (surfaceLayoutListenerList == null)
        {
            surfaceLayoutListenerList = new ArrayList<>();
        }

        // Uses equals, so adding the same listener twice has no effect.
        if (!surfaceLayoutListenerList.contains(listener))
        {
            surfaceLayoutListenerList.add(listener);
        }
    }

    /**
     * 删除视频显示宽度及高度发生变化监听对象<br>
     * Remove listener of VideoView layout change
     */
    public void removeSurfaceViewListener(SurfaceLayoutListener listener)
    {
        if (surfaceLayoutListenerList != null)
        {
            // Removing a listener that was never added does nothing.
            surfaceLayoutListenerList.remove(listener);
        }
    }

    /**
     * 设置opts选项，在open时应用<br>
     * Set opts, open function dependence
     */
    public void setOption(String key, String value)
    {
        // Created on first use.
        if (options == null)
        {
            options = new ArrayList<>();
        }

        // Each call appends an entry, so setting a key twice keeps both, and open passes both to
        // the player in order.
        Option option = new Option(key, value);
        options.add(option);
    }

    /**
     * 清空之前的设置的opts选择<br>
     * Reset to default Option
     */
    public void clearOption()
    {
        // Clears both the options stored here and the ones already given to the player.
        if (options != null)
        {
            options.clear();
            options = null;
        }

        if(arcPlayer != null)
        {
            arcPlayer.clearOption();
        }
    }

    /**
     * 打开视频地址，播放方式为PLAY_TYPE_AUDIO_VIDEO<br>
     * Open video player, playType is PLAY_TYPE_AUDIO_VIDEO
     */
    public void open(String url)
    {
        open(url, ArcPlayer.PlayType.PLAY_TYPE_AUDIO_VIDEO);
    }

    /**
     * 打开视频地址<br>
     * Open video player
     *
     * @param playType 播放配置<br>
     *                 Play Type
     */
    public void open(String url, ArcPlayer.PlayType playType)
    {
        // The player is rebuilt only when the type changes, and the old one is closed and released
        // before the new one is made.
        if (this.playType != playType)
        {
            if (arcPlayer != null)
            {
                arcPlayer.close();
                arcPlayer.release();

                arcPlayer = new ArcPlayer(playType);
                this.playType = playType;

                // surfaceCreated fires only when the surface is created, so a surface that already
                // exists must be handed to the new player here.
                if (surfaceView.getHolder().getSurface().isValid())
                {
                    arcPlayer.setSurface(surfaceView.getHolder().getSurface());
                }
            }
        }

        // Options go to the player before setDataSource on every open.
        if (options != null && options.size() > 0)
        {
            for (Option option : options)
            {
                arcPlayer.setOption(option.key, option.value);
            }
        }

        arcPlayer.setDataSource(url);
        // Returns before preparation finishes.
        arcPlayer.prepareAsync();
    }

    /**
     * 重连视频
     * reopen video
     */
    public void reopen()
    {
        if(arcPlayer != null)
        {
            // Keeps the stored play type, so the player is not rebuilt and the saved options are
            // applied again.
            open(arcPlayer.getUrl(), playType);
        }

    }

    /**
     * 发送数据
     * send data
     */
    public void sendData(byte[] data, int length)
    {
        if(arcPlayer != null)
        {
            arcPlayer.sendData(data, length);
        }
    }

    /**
     * 获取ArcPlayer对象
     * get ArcPlayer
     */
    public ArcPlayer getPlayer()
    {
        return arcPlayer;
    }

    /**
     * 获取当前播放流地址<br>
     * get open video Url
     *
     * @return 播放流的地址
     */
    public String getUrl()
    {
        if(arcPlayer != null)
        {
            return arcPlayer.getUrl();
        }
        return null;
    }

    /**
     * 获取视频当前状态<br>
     * get Video Player State
     *
     * @return 播放器状态，无播放器时为0
     */
    public int getPlayerState()
    {
        if(arcPlayer != null)
        {
            return arcPlayer.getPlayerState();
        }
        // 0 is also returned after release, when no player exists.
        return 0;
    }


    /**
     * 暂停或恢复播放<br>
     * pause or resume play
     */
    public void pause(boolean pause)
    {
        if(arcPlayer != null)
        {
            arcPlayer.pause(pause);
        }

    }

    /**
     * 跳转播放<br>
     * seek function, seek the play position
     *
     * @param msec 毫秒值<br>
     *             msec value
     */
    public void seek(long msec)
    {
        if(arcPlayer != null)
        {
            arcPlayer.seek(msec);
        }
    }

    /**
     * 关闭视频，并不释放播放器资源<br>
     * close video player
     */
    public void close()
    {
        if(arcPlayer != null)
        {
            arcPlayer.close();
        }
    }

    /**
     * 释放player资源 <br>
     * 此方法的使用将导致该对象不可用<br>
     * release ArcPlayer<br>
     * The use of this method will cause the object to be unavailable<br>
     */
    public void release()
    {
        if (surfaceLayoutListenerList != null)
        {
            surfaceLayoutListenerList.clear();
            surfaceLayoutListenerList = null;
        }

        if (options != null)
        {
            options.clear();
            options = null;
        }

        // Times only the player release, for the debug log.
        long beginTime = System.currentTimeMillis();
        
        if(arcPlayer != null)
        {
            arcPlayer.release();
            arcPlayer = null;
        }
        
        Log.d("ArcPlayerView", "关闭消耗时间release：" + (System.currentTimeMillis() - beginTime));
    }

    /**
     * 播放视频窗口依据播放视频原始宽高进行自适应大小调整<br>
     * Resize video window with media info size
     */
    public void resizeDisplayView()
    {
        if(arcPlayer != null)
        {
            resizeDisplayView(arcPlayer.getVideoWidth(), arcPlayer.getVideoHeight());
        }

    }

    /**
     * 播放视频窗口依据设定视频宽度及高度进行大小调整<br>
     * Resize video window with width&height
     *
     * @param videoWidth 设定目标宽度<br>
     *                   width
     * @param videoHeight 设定目标高度<br>
     *                    height
     */
    public void resizeDisplayView(int videoWidth, int videoHeight)
    {
        // Zero or negative video sizes, which can occur before the video size is known, leave the
        // layout unchanged.
        if (videoWidth > 0 && videoHeight > 0 && surfaceView != null)
        {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Despite its name, this is the aspect ratio of this view, not of the video.
            float realVideoRatio = viewWidth * 1.0f / viewHeight;
            float videoRatio = videoWidth * 1.0f / videoHeight;

            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            // A video wider than the view fills the width, e.g. view 1080x1920 and video 1920x1080
            // give 1080 x (int)(1080/1.7777778) = 1080x607; otherwise it fills the height, e.g.
            // view 1920x1080 and video 640x480 give (int)(1080*1.3333334)=1440 x 1080.
            if (realVideoRatio <= videoRatio)
            {
                layoutParams.width = viewWidth;
                layoutParams.height = (int)(viewWidth / videoRatio);
            } else {
                layoutParams.width = (int)(viewHeight * videoRatio);
                layoutParams.height = viewHeight;
            }

            surfaceView.requestLayout();

            // Posted instead of called directly, so listeners run after this method returns and
            // the requested layout has a chance to happen first.
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    handleSurfaceChange();
                }
            });
        }
    }

    /**
     * 设置视频显示方式，默认为Gravity.CENTER <br>
     * Set SurfaceView gravity, Default is Gravity.CENTER<br>
     * #reference Gravity class
     *
     * @hide
     */
    public void setDisplayViewGravity(int gravity)
    {
        // The cast relies on the FrameLayout.LayoutParams set in init.
        FrameLayout.LayoutParams layoutParams = (LayoutParams)surfaceView.getLayoutParams();
        layoutParams.gravity = gravity;

        surfaceView.requestLayout();

        // Listeners are notified right away here, before the new layout pass.
        handleSurfaceChange();
    }

    /**
     * 获取SurfaceView对象
     * get SurfaceView obj
     */
    public SurfaceView getSurfaceView()
    {
        return surfaceView;
    }

    /**
     * 获取显示窗口宽度<br>
     * get surface view width
     */
    public int getDisplayWidth()
    {
        if (surfaceView != null)
        {
            // Returns 0 until the surface has been laid out.
            return surfaceView.getWidth();
        }
        return 0;
    }

    /**
     * 获取显示窗口高度<br>
     * get surface view height
     */
    public int getDisplayHeight()
    {
        if (surfaceView != null)
        {
            return surfaceView.getHeight();
        }
        return 0;
    }

    /**
     * A key and value pair stored by setOption and passed to the player in open.
     */
    private static class Option
    {
        private String key;
        private String value;

        public Option(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }
}
