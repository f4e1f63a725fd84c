// Stand-in for the transport inside the RTC library (the native side of POLARISRtStreamChanModule),
// which can't run on a JVM. A stream channel "connects" when the device's answer SDP arrives: if
// that SDP names a TCP address (lines "c=IN IP4 <ip>" and "m=application <port> ..."), the link
// opens a socket there and carries data-channel and media frames over it; without an address the
// channel connects with no peer and what it sends is only logged.
// Frame on the wire, both ways: int32 length of the rest, int16 cmd, int32 header length, header
// (UTF-8 JSON, may be empty), payload. cmd 1..1000 is business data, 1001 and up data-channel
// signalling, VIDEO (0x7F01) and AUDIO (0x7F02) are media frames whose header holds codec (1 H264,
// 2 H265 / 1 AAC .. 5 OPUS), pts, and width/height or sampleRate/channels.
package com.talmerex.standin.natives;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RtcLink {
    private static final String TAG = "RtcLinkStandIn";
    public static final short VIDEO = 0x7F01;
    public static final short AUDIO = 0x7F02;

    /** Handles of every native channel (stream, play and player), never 0 and never reused. */
    static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    static final Map<Long, RtcLink> LINKS = new ConcurrentHashMap<>();
    static final ExecutorService EXEC = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "rtc-standin");
        t.setDaemon(true);
        return t;
    });

    /** Receives the media frames of a link (a play channel built on it). */
    public interface MediaSink {
        void onFrame(short cmd, JSONObject header, byte[] payload);
    }

    final long handle;
    final String label;
    final boolean dataChannel;
    /** The stream channel's callbacks, as the module registered them. */
    volatile POLARISRtStreamChanModule.POLARISChanCtxRtc ctx;
    volatile boolean connected;
    final CopyOnWriteArrayList<MediaSink> sinks = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private DataOutputStream out;

    RtcLink(String label, boolean dataChannel) {
        this.handle = NEXT_HANDLE.getAndIncrement();
        this.label = label;
        this.dataChannel = dataChannel;
        LINKS.put(handle, this);
    }

    /** Connects to the address the answer SDP names, then reports the connection (and data channel). */
    void connect(String remoteSdp) {
        Matcher ip = Pattern.compile("c=IN IP[46] ([^\\s]+)").matcher(remoteSdp);
        Matcher port = Pattern.compile("m=application (\\d+)").matcher(remoteSdp);
        if (ip.find() && port.find()) {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(ip.group(1), Integer.parseInt(port.group(1))), 5000);
                synchronized (this) {
                    socket = s;
                    out = new DataOutputStream(s.getOutputStream());
                }
                EXEC.execute(() -> read(s));
            } catch (IOException e) {
                Log.w(TAG, label + " " + handle + " connect failed: " + e);
                report(-2, "connect failed");
                return;
            }
        }
        connected = true;
        report(-10, "connected");
        if (dataChannel) {
            report(-100, "data channel opened");
        }
    }

    private void report(int code, String msg) {
        POLARISRtStreamChanModule.POLARISChanCtxRtc c = ctx;
        if (c != null) {
            c.OnStatus(code, msg);
        }
    }

    /** 0 when sent (or logged without a peer), -4 when the channel is closed. */
    int send(short cmd, byte[] header, byte[] payload, int length) {
        if (!connected) {
            return -4;
        }
        byte[] h = header == null ? new byte[0] : header;
        int n = payload == null ? 0 : Math.min(length, payload.length);
        synchronized (this) {
            if (out == null) {
                Log.i(TAG, label + " " + handle + " no peer, cmd " + cmd + ": " + new String(payload == null ? new byte[0] : payload, 0, n, StandardCharsets.UTF_8));
                return 0;
            }
            try {
                out.writeInt(2 + 4 + h.length + n);
                out.writeShort(cmd);
                out.writeInt(h.length);
                out.write(h);
                out.write(payload == null ? new byte[0] : payload, 0, n);
                out.flush();
                return 0;
            } catch (IOException e) {
                Log.w(TAG, label + " " + handle + " send failed: " + e);
                return -5;
            }
        }
    }

    private void read(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                int length = in.readInt();
                short cmd = in.readShort();
                byte[] header = new byte[in.readInt()];
                in.readFully(header);
                byte[] payload = new byte[length - 6 - header.length];
                in.readFully(payload);
                if (cmd == VIDEO || cmd == AUDIO) {
                    JSONObject json = header.length == 0 ? new JSONObject() : JSON.parseObject(new String(header, StandardCharsets.UTF_8));
                    for (MediaSink sink : sinks) {
                        sink.onFrame(cmd, json, payload);
                    }
                } else if (ctx != null) {
                    ctx.OnData(cmd, header, payload);
                }
            }
        } catch (IOException e) {
            if (connected) {
                connected = false;
                report(dataChannel ? -101 : -2, "peer closed");
            }
        }
    }

    void close() {
        connected = false;
        sinks.clear();
        synchronized (this) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }
}
