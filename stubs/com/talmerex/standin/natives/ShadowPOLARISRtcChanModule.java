// Stand-in (Robolectric shadow, named in robolectric.properties) for the native play/push channel of
// the RTC library behind POLARISRtcChanModule. It is built on the stream channels whose handles
// createChannel receives (P2P first, then CMS): once one of them is connected, start reports the
// channel in use (OnChannelCurrent), connected, then playing; a push channel first asks the device
// to start talk (OnSignallingOutCb 10005) and reports POLARIS_RTC_PUSH_SUCCEEDED, and stop ends it
// (10010); a playback start asks for the device's recording (10004). Media frames of the link go to
// OnEncodedVideoData / OnEncodedAudioData, a video size change to OnChangeResolution. Recording
// writes the received video frames to the given file with progress each second; a snapshot is a
// blank bitmap of the video size. No decoding or rendering happens here.
package com.talmerex.standin.natives;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(POLARISRtcChanModule.class)
public class ShadowPOLARISRtcChanModule {

    private static final Map<Long, Channel> CHANNELS = new ConcurrentHashMap<>();

    private static final class Channel implements RtcLink.MediaSink {
        final long p2p;
        final long cms;
        final boolean push;
        volatile POLARISRtcChanModule.POLARISChanCtxRtc ctx;
        volatile RtcLink link;
        int width;
        int height;
        final Map<Integer, Long> options = new ConcurrentHashMap<>();
        FileOutputStream record;
        String recordPath;
        long recordStart;
        int recordSeconds;

        Channel(long p2p, long cms, boolean push) {
            this.p2p = p2p;
            this.cms = cms;
            this.push = push;
        }

        String stream() {
            JSONObject json = new JSONObject();
            json.put("stream", ctx.OnTraceId());
            json.put("lensId", 0);
            return json.toJSONString();
        }

        @Override
        public void onFrame(short cmd, JSONObject header, byte[] payload) {
            POLARISRtcChanModule.POLARISChanCtxRtc c = ctx;
            if (c == null) {
                return;
            }
            long pts = header.getLongValue("pts");
            if (cmd == RtcLink.AUDIO) {
                c.OnEncodedAudioData(header.getIntValue("codec"), header.getIntValue("sampleRate"),
                        header.getIntValue("channels"), pts, payload, payload.length);
                return;
            }
            int w = header.getIntValue("width");
            int h = header.getIntValue("height");
            if (w > 0 && h > 0 && (w != width || h != height)) {
                width = w;
                height = h;
                c.OnChangeResolution(w, h, 0);
            }
            c.OnEncodedVideoData(header.getIntValue("codec"), pts, header.getLongValue("frameType"), payload, payload.length);
            writeRecord(payload);
        }

        synchronized void writeRecord(byte[] payload) {
            if (record == null) {
                return;
            }
            try {
                record.write(payload);
            } catch (IOException e) {
                ctx.OnRecordErrorCb(-1, e.toString());
            }
        }
    }

    @Implementation
    protected static long createChannel(int receiveVideo, int receiveAudio, int sendVideo, int sendAudio,
                                        int videoWidth, int videoHeight, int videoFramerate, int engine,
                                        String iceServers, String tracePointServers, long transmitMode, long playType,
                                        String resolution, boolean disableP2pMute) {
        long handle = RtcLink.NEXT_HANDLE.getAndIncrement();
        CHANNELS.put(handle, new Channel(transmitMode, playType, sendAudio > 0 || sendVideo > 0));
        return handle;
    }

    @Implementation
    protected static void deleteChannel(long handle) {
        Channel channel = CHANNELS.remove(handle);
        if (channel != null && channel.link != null) {
            channel.link.sinks.remove(channel);
        }
    }

    @Implementation
    protected static String getVersion() {
        return "rtc-standin";
    }

    @Implementation
    protected void setCtxPolarisNative(long handle, POLARISRtcChanModule.POLARISChanCtxRtc ctx) {
        Channel channel = CHANNELS.get(handle);
        if (channel != null) {
            channel.ctx = ctx;
        }
    }

    @Implementation
    protected int startPolarisNative(long handle, Object config) {
        Channel channel = CHANNELS.get(handle);
        if (channel == null || channel.ctx == null) {
            return POLARISRtcChanModule.POLARIS_RTC_CONNECT_FAILED;
        }
        long startTime = config instanceof POLARISRtcConfigOfStrmChn ? ((POLARISRtcConfigOfStrmChn) config).startTime : 0;
        RtcLink.EXEC.execute(() -> run(channel, startTime));
        return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    private static void run(Channel channel, long startTime) {
        RtcLink link = null;
        for (int i = 0; i < 150 && link == null && CHANNELS.containsValue(channel); i++) {
            for (long h : new long[]{channel.p2p, channel.cms}) {
                RtcLink l = RtcLink.LINKS.get(h);
                if (link == null && l != null && l.connected) {
                    link = l;
                }
            }
            if (link == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        POLARISRtcChanModule.POLARISChanCtxRtc ctx = channel.ctx;
        if (ctx == null || !CHANNELS.containsValue(channel)) {
            return;
        }
        if (link == null) {
            ctx.OnStatus(POLARISRtcChanModule.POLARIS_RTC_CONNECT_FAILED, "no connected stream channel");
            return;
        }
        channel.link = link;
        link.sinks.addIfAbsent(channel);
        ctx.OnChannelCurrent(link.label);
        ctx.OnStatus(POLARISRtcChanModule.POLARIS_RTC_CONNECT_SUCCESS, "connected");
        if (channel.push) {
            ctx.OnSignallingOutCb(link.label, 10005, channel.stream(), "");
            ctx.OnStatus(POLARISRtcChanModule.POLARIS_RTC_PUSH_SUCCEEDED, "pushing");
            return;
        }
        if (startTime > 0) {
            JSONObject json = JSONObject.parseObject(channel.stream());
            json.put("mode", 1);
            ctx.OnSignallingOutCb(link.label, 10004, json.toJSONString(), "");
        }
        ctx.OnStatus(POLARISRtcChanModule.POLARIS_RTC_SUCCESS, "playing");
    }

    @Implementation
    protected int stopPolarisNative(long handle) {
        Channel channel = CHANNELS.get(handle);
        if (channel == null) {
            return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
        }
        RtcLink link = channel.link;
        if (link != null) {
            link.sinks.remove(channel);
            channel.link = null;
            if (channel.push && channel.ctx != null) {
                channel.ctx.OnSignallingOutCb(link.label, 10010, channel.stream(), "");
            }
        }
        stopRecordPolarisNative(handle);
        return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected int startRecordPolarisNative(long handle, String pathOfFile, int bWithWaterMark) {
        Channel channel = CHANNELS.get(handle);
        if (channel == null || channel.link == null) {
            return POLARISRtcChanModule.POLARIS_RTC_CONNECT_FAILED;
        }
        synchronized (channel) {
            try {
                File file = new File(pathOfFile);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                channel.record = new FileOutputStream(file);
            } catch (IOException e) {
                return POLARISRtcChanModule.POLARIS_RTC_RESUORCE_NOT_ENOUGH;
            }
            channel.recordPath = pathOfFile;
            channel.recordStart = System.currentTimeMillis();
            channel.recordSeconds = 0;
        }
        RtcLink.EXEC.execute(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (channel) {
                    if (channel.record == null || channel.ctx == null) {
                        return;
                    }
                    channel.recordSeconds++;
                    channel.ctx.OnRecordProgressCb((int) (System.currentTimeMillis() / 1000), channel.recordSeconds);
                }
            }
        });
        return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected int stopRecordPolarisNative(long handle) {
        Channel channel = CHANNELS.get(handle);
        if (channel == null) {
            return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
        }
        String path;
        synchronized (channel) {
            if (channel.record == null) {
                return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
            }
            try {
                channel.record.close();
            } catch (IOException ignored) {
            }
            channel.record = null;
            path = channel.recordPath;
        }
        if (channel.ctx != null) {
            channel.ctx.OnPathOfRecordedFile(path);
        }
        return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected int takeSnapshotPolarisNative(long handle, boolean bWithWatermark) {
        Channel channel = CHANNELS.get(handle);
        if (channel == null || channel.link == null) {
            return POLARISRtcChanModule.POLARIS_RTC_CONNECT_FAILED;
        }
        RtcLink.EXEC.execute(() -> {
            if (channel.ctx != null) {
                channel.ctx.OnSnapshotTaken(Bitmap.createBitmap(Math.max(channel.width, 1), Math.max(channel.height, 1), Bitmap.Config.ARGB_8888));
            }
        });
        return POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected void setOptionLongPolarisNative(long handle, int configType, long configValue) {
        Channel channel = CHANNELS.get(handle);
        if (channel != null) {
            channel.options.put(configType, configValue);
        }
    }

    @Implementation
    protected int getOptionLongPolarisNative(long handle, int configType, long[] configValue) {
        Channel channel = CHANNELS.get(handle);
        Long value = channel == null ? null : channel.options.get(configType);
        if (value == null) {
            return -1;
        }
        configValue[0] = value;
        return 0;
    }
}
