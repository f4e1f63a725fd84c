// Stand-in (Robolectric shadow, named in robolectric.properties) for the native URL/file player behind
// POLARISMediaPlayer. It decodes and renders nothing: prepare opens the source (http(s), file or
// content URL) and reports prepared, or error 100 / 60004 when it can't be opened; start reports
// rendering start (info 900); stop reports stopped. Duration is the timeline's end - begin, the
// position the time played since start. Events go through postEventFromNativeLayer as the native
// player's would.
package com.talmerex.standin.natives;

import com.ixleto.MediaPlayer.POLARISMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

@Implements(POLARISMediaPlayer.class)
public class ShadowPOLARISMediaPlayer {
    private Object playerRef;
    private String source;
    private long begin;
    private long end;
    private long startedAt;
    private long playedBefore;

    private void post(int what, int arg1, int arg2) {
        Object ref = playerRef;
        RtcLink.EXEC.execute(() -> {
            try {
                Method m = POLARISMediaPlayer.class.getDeclaredMethod("postEventFromNativeLayer",
                        Object.class, int.class, int.class, int.class, Object.class);
                m.setAccessible(true);
                m.invoke(null, ref, what, arg1, arg2, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Implementation
    protected void native_polaris_setup(Object mediaplayerThis, int loglevel, String configpath) {
        playerRef = mediaplayerThis;
    }

    @Implementation
    protected void native_polaris_setDataSource(String path, Map<String, String> headers) {
        source = path;
    }

    @Implementation
    protected void native_polaris_setDataSource(int fd, long offset, long length) {
        source = "fd:" + fd;
    }

    @Implementation
    protected void native_polaris_setTimelineList(long[] timelineList) {
        if (timelineList != null && timelineList.length >= 3 && timelineList[0] == 1) {
            begin = timelineList[1];
            end = timelineList[2];
        }
    }

    @Implementation
    protected void native_polaris_prepareAsync() {
        String src = source;
        RtcLink.EXEC.execute(() -> {
            boolean ok = src != null && src.startsWith("fd:");
            if (!ok && src != null) {
                try (InputStream in = new URL(src).openStream()) {
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
            }
            if (ok) {
                post(POLARISMediaPlayer.POLARIS_MEDIA_PREPARED, 0, 0);
            } else {
                post(POLARISMediaPlayer.POLARIS_MEDIA_ERROR, POLARISMediaPlayer.POLARIS_ERROR_PLAYER_SOURCE_NETWORK_CONNECTION, 0);
            }
        });
    }

    @Implementation
    protected void native_polaris_start() {
        startedAt = System.currentTimeMillis();
        post(POLARISMediaPlayer.POLARIS_MEDIA_INFO, POLARISMediaPlayer.POLARIS_PLAYER_INFO_RENDERING_START, 0);
    }

    @Implementation
    protected void native_polaris_pause() {
        playedBefore += System.currentTimeMillis() - startedAt;
        startedAt = 0;
    }

    @Implementation
    protected void native_polaris_stop() {
        post(POLARISMediaPlayer.POLARIS_MEDIA_STOPPED, 0, 0);
    }

    @Implementation
    protected int native_polaris_getDuration() {
        return (int) Math.max(end - begin, 0);
    }

    @Implementation
    protected int native_polaris_getCurrentPosition() {
        return (int) (playedBefore + (startedAt == 0 ? 0 : System.currentTimeMillis() - startedAt));
    }

    @Implementation
    protected long native_polaris_getPositionUTC() {
        return begin + native_polaris_getCurrentPosition();
    }
}
