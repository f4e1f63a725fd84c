// Stand-in (Robolectric shadow, named in robolectric.properties) for the native stream-to-MP4
// converter behind POLARISStream2Mp4. It does not remux: open copies the source URL's bytes into
// <path>/<base name>.mp4 (base name "record_<timeline begin>" unless set), reporting onProgress
// (percent, finished) and then onFilePath, or onError(60004) when the source can't be read. Close
// stops a running copy.
package com.talmerex.standin.natives;

import com.ixleto.MediaPlayer.POLARISMediaPlayer;
import com.ixleto.Stream2Mp4.POLARISStream2Mp4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@Implements(POLARISStream2Mp4.class)
public class ShadowPOLARISStream2Mp4 {
    private POLARISStream2Mp4.PolarisStream2Mp4Listener listener;
    private String path = ".";
    private String baseName;
    private long begin;
    private volatile boolean closed;

    @Implementation
    protected long Native_Stream2Mp4Create(int logLvl, String logPath, POLARISStream2Mp4.PolarisStream2Mp4Listener listener) {
        this.listener = listener;
        return RtcLink.NEXT_HANDLE.getAndIncrement();
    }

    @Implementation
    protected int Native_Stream2Mp4SetPath(long handle, String path) {
        this.path = path;
        return 0;
    }

    @Implementation
    protected int Native_Stream2Mp4SetBaseFileName(long handle, String fileName) {
        baseName = fileName;
        return 0;
    }

    @Implementation
    protected int Native_Stream2Mp4SetTimeline(long handle, long[] timeline) {
        if (timeline != null && timeline.length >= 3 && timeline[0] == 1) {
            begin = timeline[1];
        }
        return 0;
    }

    @Implementation
    protected int Native_Stream2Mp4Open(long handle, String source, boolean useSrcVideoCodec, boolean useSrcAudioCodec,
                                        int streamType, int streamWidth) {
        closed = false;
        File out = new File(path, (baseName != null ? baseName : "record_" + begin) + ".mp4");
        RtcLink.EXEC.execute(() -> {
            try {
                URLConnection connection = new URL(source).openConnection();
                long total = connection.getContentLengthLong();
                out.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[64 * 1024];
                    long copied = 0;
                    int n;
                    while (!closed && (n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                        copied += n;
                        if (total > 0) {
                            listener.onProgress(copied * 100 / total, false);
                        }
                    }
                }
                if (!closed) {
                    listener.onProgress(100, true);
                    listener.onFilePath(out.getAbsolutePath());
                }
            } catch (Exception e) {
                listener.onError(POLARISMediaPlayer.POLARIS_ERROR_PLAYER_SOURCE_NETWORK_CONNECTION);
            }
        });
        return 0;
    }

    @Implementation
    protected boolean Native_Stream2Mp4Close(long handle) {
        closed = true;
        return true;
    }
}
