/*
 * Stand-in for the robot's side of the RTC links (a device, which can't be had here): the peer that
 * the RTC library stand-in (stubs/com/talmerex/standin/natives/RtcLink.java) connects to when the
 * robot's answer SDP names it, in RtcLink's frame layout. RobotStandIn puts the data port into the
 * answer to a data-channel offer and the media port into the answer to a video offer.
 *   data port: every second RobrtState_basic and RobrtState_battery ({"serviceId", "data"}, cmd 100);
 *     an "echo" is sent back as it came; PassThroughSocket create and release are answered
 *     {"serviceId": "PassThroughSocket", "code": 0, "reason", "data": {channel_id, method}}; every
 *     JSON message received is kept in dataMessages.
 *   media port: a 1280x720 H264 video frame (a few placeholder bytes) every 100 ms.
 */
package com.talmerex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class RobotRtcPeer {
    private static final short VIDEO = 0x7F01;
    /** Data-channel messages the robot received */
    public final List<JSONObject> dataMessages = Collections.synchronizedList(new ArrayList<>());
    private final Function<String, Object> props;
    private ServerSocket data;
    private ServerSocket media;

    /** props: the robot's current value of a property by name */
    public RobotRtcPeer(Function<String, Object> props) {
        this.props = props;
    }

    public void start(String host) throws IOException {
        data = new ServerSocket();
        data.bind(new InetSocketAddress(host, 0));
        media = new ServerSocket();
        media.bind(new InetSocketAddress(host, 0));
        accept(data, true);
        accept(media, false);
    }

    public int dataPort() {
        return data.getLocalPort();
    }

    public int mediaPort() {
        return media.getLocalPort();
    }

    public void stop() {
        for (ServerSocket s : new ServerSocket[]{data, media}) {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void accept(ServerSocket server, boolean isData) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    if (isData) {
                        daemon(() -> read(socket, out));
                    }
                    daemon(() -> isData ? report(out) : video(out));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private boolean report(DataOutputStream out) {
        for (String name : new String[]{"RobrtState_basic", "RobrtState_battery"}) {
            JSONObject message = RobotStandIn.obj("serviceId", name, "data", props.apply(name));
            if (!send(out, (short) 100, new byte[0], message.toJSONString().getBytes(StandardCharsets.UTF_8))) {
                return false;
            }
        }
        return pause(1000);
    }

    private boolean video(DataOutputStream out) {
        byte[] header = JSON.toJSONBytes(RobotStandIn.obj("codec", 1, "pts", System.currentTimeMillis(),
                "width", 1280, "height", 720, "frameType", 1));
        return send(out, VIDEO, header, new byte[]{0, 0, 0, 1, 0x65, 0x11, 0x22}) && pause(100);
    }

    private void read(Socket socket, DataOutputStream out) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int length = in.readInt();
                short cmd = in.readShort();
                byte[] header = new byte[in.readInt()];
                in.readFully(header);
                byte[] payload = new byte[length - 6 - header.length];
                in.readFully(payload);
                JSONObject message = JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
                if (message == null) {
                    continue;
                }
                dataMessages.add(message);
                String service = message.getString("serviceId");
                JSONObject body = message.getJSONObject("data");
                String method = body == null ? null : body.getString("method");
                if ("echo".equals(service)) {
                    send(out, cmd, header, payload);
                } else if ("PassThroughSocket".equals(service) && ("create".equals(method) || "release".equals(method))) {
                    JSONObject reply = RobotStandIn.obj("serviceId", service, "code", 0, "reason", "ok",
                            "data", RobotStandIn.obj("channel_id", body.getString("channel_id"), "method", method));
                    send(out, cmd, new byte[0], reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | RuntimeException e) {
            close(socket);
        }
    }

    private static boolean send(DataOutputStream out, short cmd, byte[] header, byte[] payload) {
        try {
            synchronized (out) {
                out.writeInt(2 + 4 + header.length + payload.length);
                out.writeShort(cmd);
                out.writeInt(header.length);
                out.write(header);
                out.write(payload);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean pause(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Runs step until it returns false */
    private interface Step {
        boolean run();
    }

    private static void daemon(Step step) {
        Thread t = new Thread(() -> {
            while (step.run()) {
                Thread.yield();
            }
        }, "RobotRtcPeer");
        t.setDaemon(true);
        t.start();
    }

    private static void daemon(Runnable r) {
        daemon(() -> {
            r.run();
            return false;
        });
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
