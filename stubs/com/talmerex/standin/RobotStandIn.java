/*
 * Stand-in for a robot (a device), which can't be had here: it answers the app's LAN discovery and
 * its signaling link on this machine. Its state (battery, posture, gait, video streams, Wi-Fi, the
 * motion commands it was sent) lives in memory; motion commands are printed to stdout.
 *
 * LAN discovery (UDP, port 9000 by default): a datagram {"id", "method": "rtcx.discover"} is
 * answered to its sender with {"id", "method": "rtcx.discover.ack", "code": 200, "data": {
 * "netInfo": {"protocol": "tcp", "sigPort"}, "deviceInfo": {"productKey", "deviceName",
 * "isGateway": 0, "tslProperty": {deviceSdkAbility, VideoCodec, AudioCodec, LensCount, CodecList}}}}.
 *
 * Signaling (TCP): the line framing of the SigConnection stand-in (stubs/rtcx/im/sdk/SigConnection.java).
 * Every request (type 0) is answered (type 1, same cmdId and seq) with SignallingRsp {id, lensId,
 * method, sc, params: null, code, data}; code 200 is success, 404 an unknown method or service.
 *   thing.subdevice.list                     -> {subDevList: [{productKey, deviceName: <deviceName>_<stream>,
 *       online: 1, tslProperty}]}: one child per video stream, which the live screen plays
 *   thing.media.get {type, protocol, sdp, stream, ...} -> {sdp: the robot's answer to the offer, naming
 *       the data or media port of its RTC peer (RobotRtcPeer)}
 *   thing.service.Get_prop {propName: [...]} -> {code: 0, reason, data: {name: value}} for System_Stream
 *       {type, path, name}, System_Version {sdk_version}, RobrtState_battery {level},
 *       RobrtState_basic {basic, gait_state, control_mode, body_height}, RobrtState_statistics
 *       {uptime_s, motion_count}, Robot_Info {type}, Net_Info {interfaces: [{name, type, ip, mac,
 *       ssid, bssid, connected}], wifi_config {enable, ssid, connected}}
 *   thing.service.Get_config                 -> {code: 0, reason, data: "<JSON text of {stream: [...]}>"}
 *   thing.service.Set_config {stream: {action: add|remove|update, config, by_path}, flush}
 *                                            -> {code: 0 | 1, reason}
 *   thing.service.Get_wifiList               -> {code: 0, reason, data: {wifi_list: [{ssid, signal, security, bssid}]}}
 *   thing.service.Set_wifi {enable, ssid, password} -> {code: 0 | 1, reason} (the ssid must be in
 *       the list the robot sees; a secured network needs a password of 8 or more characters)
 *   thing.service.RobotMotion_* {speed | command} -> {code: 0, reason}; recorded and printed. standUp
 *       and lieDown change RobrtState_basic.basic (2 standing, 1 lying); the command of changeGait,
 *       changeMode and changeBodyHeight becomes its gait_state, control_mode and body_height
 *
 * Start: main [--host 127.0.0.1] [--discovery-port 9000] [--signaling-port 19100]
 *   [--product-key robot_pk] [--device-name robot1] [--type X30] [--battery 80]
 *   [--wifi ssid:signal:security]...
 * In-process: new RobotStandIn(), change the settings, start(discoveryPort, signalingPort) returns
 * both ports (0 picks a free one); stop(). The same robot shows as a cloud device when the cloud
 * stand-in registers it with the spec main prints (its signaling address is this robot's).
 */
package com.talmerex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

import rtcx.im.sdk.Message;

public class RobotStandIn {
    /** Settings, as the options of main set them; change them before start. */
    public String host = "127.0.0.1";
    public String productKey = "robot_pk";
    public String deviceName = "robot1";
    public String type = "X30";
    public String sdkVersion = "1.0.0";
    public int battery = 80;
    /** The networks the robot sees: {ssid, signal, security, bssid} */
    public final JSONArray wifiList = new JSONArray();

    // the robot's own state
    private int basic = 1;
    private int gaitState;
    private int controlMode;
    private int bodyHeight = 30;
    private final JSONObject wifiConfig = obj("enable", false, "ssid", "", "connected", false);
    private final JSONArray streams = new JSONArray();
    /** Every motion command: {service, speed, command, time} */
    public final List<JSONObject> motions = Collections.synchronizedList(new ArrayList<>());
    private final long started = System.currentTimeMillis();

    private DatagramSocket discovery;
    private ServerSocket signaling;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    /** The robot's end of the app's RTC links (data channel and video) */
    public final RobotRtcPeer rtcPeer = new RobotRtcPeer(this::prop);

    public RobotStandIn() {
        JSONObject input = obj("path", "video1", "protocol", "rtsp", "fps", 25, "encode_type", "H264",
                "width", 1280, "height", 720);
        JSONObject output = obj("encode_type", "H264", "bitrate", 2048, "width", 1280, "height", 720);
        streams.add(obj("name", "video1", "video", obj("input", new JSONArray(Collections.singletonList(input)), "output", output)));
    }

    /** Opens discovery (UDP) and signaling (TCP) on host; a port of 0 picks a free one. Returns {udp, tcp}. */
    public synchronized int[] start(int discoveryPort, int signalingPort) throws IOException {
        if (wifiList.isEmpty()) {
            wifiList.add(obj("ssid", "standin-ap", "signal", -45, "security", "WPA2", "bssid", "02:00:00:00:00:01"));
        }
        InetAddress address = InetAddress.getByName(host);
        signaling = new ServerSocket();
        signaling.bind(new InetSocketAddress(address, signalingPort));
        discovery = new DatagramSocket(new InetSocketAddress(address, discoveryPort));
        rtcPeer.start(host);
        daemon(this::discoveryLoop, "RobotStandIn-discovery");
        daemon(this::acceptLoop, "RobotStandIn-signaling");
        int[] ports = {discovery.getLocalPort(), signaling.getLocalPort()};
        log(productKey + "/" + deviceName + " discovery udp " + host + ":" + ports[0] + ", signaling tcp " + host + ":" + ports[1]);
        return ports;
    }

    public synchronized void stop() {
        if (discovery != null) {
            discovery.close();
            rtcPeer.stop();
            close(signaling);
            synchronized (clients) {
                clients.forEach(RobotStandIn::close);
            }
            discovery = null;
        }
    }

    /** The spec CloudStandIn.registerDevice takes for this robot. */
    public JSONObject cloudSpec() {
        return obj("productKey", productKey, "deviceName", deviceName, "productName", type,
                "properties", tslProperty(), "signaling", obj("protocol", "tcp", "ip", host, "port", signaling.getLocalPort()));
    }

    // ---- discovery

    private void discoveryLoop() {
        DatagramSocket socket = discovery;
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                JSONObject request = JSON.parseObject(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
                if (request == null || !"rtcx.discover".equals(request.getString("method"))) {
                    continue;
                }
                JSONObject deviceInfo = obj("productKey", productKey, "deviceName", deviceName, "isGateway", 0, "tslProperty", tslProperty());
                JSONObject data = obj("netInfo", obj("protocol", "tcp", "sigPort", signaling.getLocalPort()), "deviceInfo", deviceInfo);
                byte[] ack = JSON.toJSONString(obj("id", request.getString("id"), "method", "rtcx.discover.ack", "code", 200, "data", data))
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
                log("discovered by " + packet.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    log("discovery: " + e);
                }
            }
        }
    }

    private JSONObject tslProperty() {
        return obj("deviceSdkAbility", "[1,2]", "VideoCodec", "H264", "AudioCodec", "AAC", "LensCount", 1,
                "CodecList", "H264,AAC");
    }

    // ---- signaling

    private void acceptLoop() {
        ServerSocket server = signaling;
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                daemon(() -> serve(socket), "RobotStandIn-client");
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        String peer = String.valueOf(socket.getRemoteSocketAddress());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Message message = Message.fromJson(line);
                if (message.type == Message.TYPE_LOGIN) {
                    log("login of " + message.src + " from " + peer);
                    continue;
                }
                if (message.type != Message.TYPE_REQUEST) {
                    continue;
                }
                Message answer = new Message(Message.TYPE_RESPONSE, message.dstType, message.cmdId, message.seq, message.src,
                        JSON.toJSONString(answer(JSON.parseObject(message.data)), SerializerFeature.WriteMapNullValue));
                synchronized (out) {
                    out.write((answer.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            log("client " + peer + ": " + e);
        } finally {
            clients.remove(socket);
            close(socket);
        }
    }

    /** SignallingRsp for one SignallingReqParams */
    private JSONObject answer(JSONObject req) throws IOException {
        String method = req.getString("method");
        JSONObject rsp = obj("id", req.getString("id"), "lensId", req.getIntValue("lensId"), "method", method,
                "sc", null, "params", null, "code", 200, "data", null);
        JSONObject params = params(req.getJSONObject("params"));
        Object data;
        if ("thing.subdevice.list".equals(method)) {
            JSONArray children = new JSONArray();
            for (Object stream : streams) {
                children.add(obj("productKey", productKey, "deviceName", deviceName + "_" + ((JSONObject) stream).getString("name"),
                        "online", 1, "tslProperty", tslProperty()));
            }
            data = obj("subDevList", children);
        } else if ("thing.media.get".equals(method)) {
            data = obj("sdp", answerSdp(params.getString("sdp")));
        } else if (method != null && method.startsWith("thing.service.")) {
            data = service(method.substring("thing.service.".length()), params);
        } else {
            data = null;
        }
        if (data == null) {
            rsp.put("code", 404);
            rsp.put("sc", "unknown " + method);
        }
        rsp.put("data", data);
        return rsp;
    }

    /**
     * The robot's SDP answer to the app's offer: each m-line taken with the offer's mid, codecs and
     * SCTP lines, the direction turned round, and the robot's own ICE credentials and fingerprint.
     * Empty for an empty offer (the app counts that as a failed exchange).
     */
    private String answerSdp(String offer) {
        if (offer == null || offer.trim().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("v=0\r\no=robot " + System.currentTimeMillis() + " 2 IN IP4 " + host + "\r\ns=-\r\nt=0 0\r\n");
        String ice = "a=ice-ufrag:" + JsonHttpStandIn.randomHex(4) + "\r\na=ice-pwd:" + JsonHttpStandIn.randomHex(12)
                + "\r\na=fingerprint:sha-256 " + JsonHttpStandIn.randomHex(32).replaceAll("(..)(?!$)", "$1:").toUpperCase()
                + "\r\na=setup:passive\r\n";
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sb.append(line.startsWith("m=application") ? "m=application " + rtcPeer.dataPort() + " TCP/RTCX" : line).append("\r\nc=IN IP4 ").append(host).append("\r\n").append(ice);
            } else if (line.equals("a=recvonly") || line.equals("a=sendonly")) {
                sb.append(line.equals("a=recvonly") ? "a=sendonly" : "a=recvonly").append("\r\n");
            } else if (line.startsWith("a=group:") || line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")
                    || line.startsWith("a=fmtp:") || line.startsWith("a=sctp") || line.equals("a=rtcp-mux")
                    || line.equals("a=sendrecv")) {
                sb.append(line).append("\r\n");
            }
        }
        if (!offer.contains("m=application")) {
            sb.append("m=application ").append(rtcPeer.mediaPort()).append(" TCP/RTCX\r\nc=IN IP4 ").append(host).append("\r\n");
        }
        return sb.toString();
    }

    /** Unpacks {"compress", "compressData": Base64 of gzip} */
    private static JSONObject params(JSONObject params) throws IOException {
        if (params == null || !params.containsKey("compressData")) {
            return params == null ? new JSONObject() : params;
        }
        byte[] zipped = Base64.getDecoder().decode(params.getString("compressData"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return JSON.parseObject(new String(JsonHttpStandIn.readAll(in), StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject service(String identifier, JSONObject params) {
        switch (identifier) {
            case "Get_prop": {
                JSONObject props = new JSONObject(true);
                JSONArray names = params.getJSONArray("propName");
                for (String name : names == null ? Collections.<String>emptyList() : names.toJavaList(String.class)) {
                    Object value = prop(name);
                    if (value != null) {
                        props.put(name, value);
                    }
                }
                return ok(props);
            }
            case "Get_config":
                return ok(JSON.toJSONString(obj("stream", streams)));
            case "Set_config":
                return setConfig(params.getJSONObject("stream"));
            case "Get_wifiList":
                return ok(obj("wifi_list", wifiList));
            case "Set_wifi":
                return setWifi(params);
            default:
                if (!identifier.startsWith("RobotMotion_")) {
                    return null;
                }
                JSONObject motion = obj("service", identifier, "speed", params.get("speed"), "command", params.get("command"),
                        "time", System.currentTimeMillis());
                motions.add(motion);
                if (identifier.equals("RobotMotion_standUp")) {
                    basic = 2;
                } else if (identifier.equals("RobotMotion_lieDown")) {
                    basic = 1;
                } else if (params.containsKey("command")) {
                    int command = params.getIntValue("command");
                    gaitState = identifier.equals("RobotMotion_changeGait") ? command : gaitState;
                    controlMode = identifier.equals("RobotMotion_changeMode") ? command : controlMode;
                    bodyHeight = identifier.equals("RobotMotion_changeBodyHeight") ? command : bodyHeight;
                }
                log("motion " + identifier + " speed=" + params.get("speed") + " command=" + params.get("command"));
                return ok(null);
        }
    }

    private Object prop(String name) {
        switch (name) {
            case "System_Stream": {
                JSONObject first = streams.isEmpty() ? null : streams.getJSONObject(0);
                JSONArray inputs = first == null ? null : first.getJSONObject("video").getJSONArray("input");
                return first == null ? null : obj("type", "video", "path",
                        inputs == null || inputs.isEmpty() ? "" : inputs.getJSONObject(0).getString("path"), "name", first.getString("name"));
            }
            case "System_Version":
                return obj("sdk_version", sdkVersion);
            case "RobrtState_battery":
                return obj("level", battery);
            case "RobrtState_basic":
                return obj("basic", basic, "gait_state", gaitState, "control_mode", controlMode, "body_height", bodyHeight);
            case "RobrtState_statistics":
                return obj("uptime_s", (System.currentTimeMillis() - started) / 1000, "motion_count", motions.size());
            case "Robot_Info":
                return obj("type", type);
            case "Net_Info":
                return obj("interfaces", interfaces(), "wifi_config", wifiConfig);
            default:
                return null;
        }
    }

    /** This machine's interfaces, and the robot's Wi-Fi as wlan0 */
    private JSONArray interfaces() {
        JSONArray list = new JSONArray();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                InetAddress ip = null;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    ip = ip == null || (a instanceof Inet4Address && !(ip instanceof Inet4Address)) ? a : ip;
                }
                byte[] mac = ni.getHardwareAddress();
                list.add(obj("name", ni.getName(), "type", ni.isLoopback() ? "loopback" : "ethernet",
                        "ip", ip == null ? "" : ip.getHostAddress(), "mac", mac == null ? "" : mac(mac),
                        "ssid", "", "bssid", "", "connected", ni.isUp()));
            }
        } catch (IOException e) {
            log("interfaces: " + e);
        }
        JSONObject ap = connectedAp();
        list.add(obj("name", "wlan0", "type", "wifi", "ip", "", "mac", "02:00:00:00:00:99",
                "ssid", wifiConfig.getString("ssid"), "bssid", ap == null ? "" : ap.getString("bssid"), "connected", ap != null));
        return list;
    }

    private JSONObject connectedAp() {
        return wifiConfig.getBooleanValue("connected") ? find(wifiList, "ssid", wifiConfig.getString("ssid")) : null;
    }

    private JSONObject setWifi(JSONObject params) {
        if (!params.getBooleanValue("enable")) {
            wifiConfig.put("enable", false);
            wifiConfig.put("connected", false);
            return ok(null);
        }
        String ssid = params.getString("ssid");
        String password = params.getString("password");
        JSONObject ap = find(wifiList, "ssid", ssid);
        if (ap == null) {
            return fail("no network " + ssid);
        }
        boolean open = "none".equalsIgnoreCase(ap.getString("security")) || "open".equalsIgnoreCase(ap.getString("security"));
        if (!open && (password == null || password.length() < 8)) {
            return fail("wrong password for " + ssid);
        }
        wifiConfig.put("enable", true);
        wifiConfig.put("ssid", ssid);
        wifiConfig.put("connected", true);
        log("wifi joined " + ssid);
        return ok(null);
    }

    private JSONObject setConfig(JSONObject stream) {
        String action = stream == null ? "" : String.valueOf(stream.getString("action"));
        switch (action) {
            case "add":
                for (Object o : stream.getJSONArray("config")) {
                    JSONObject config = (JSONObject) o;
                    streams.remove(find(streams, "name", config.getString("name")));
                    streams.add(config);
                }
                break;
            case "remove":
                for (Object path : stream.getJSONArray("by_path")) {
                    JSONObject found = byPath(String.valueOf(path));
                    if (found == null) {
                        return fail("no stream " + path);
                    }
                    streams.remove(found);
                }
                break;
            case "update": {
                JSONObject found = byPath(stream.getString("by_path"));
                if (found == null) {
                    return fail("no stream " + stream.getString("by_path"));
                }
                JSONObject config = stream.getJSONObject("config");
                found.put("name", config.getString("name"));
                JSONObject video = found.getJSONObject("video");
                video.put("input", config.getJSONObject("video").getJSONArray("input"));
                break;
            }
            default:
                return fail("unknown action " + action);
        }
        log("streams " + streams);
        return ok(null);
    }

    /** The stream with that name or input path */
    private JSONObject byPath(String path) {
        for (Object o : streams) {
            JSONObject s = (JSONObject) o;
            JSONArray inputs = s.getJSONObject("video") == null ? null : s.getJSONObject("video").getJSONArray("input");
            if (path.equals(s.getString("name")) || (inputs != null && find(inputs, "path", path) != null)) {
                return s;
            }
        }
        return null;
    }

    // ---- helpers

    private static JSONObject ok(Object data) {
        return obj("code", 0, "reason", "ok", "data", data);
    }

    private static JSONObject fail(String reason) {
        return obj("code", 1, "reason", reason);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (o instanceof JSONObject && value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String mac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void log(String message) {
        System.out.println("[robot] " + message);
    }

    public static void main(String[] args) throws Exception {
        RobotStandIn robot = new RobotStandIn();
        int discoveryPort = 9000;
        int signalingPort = 19100;
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--host": robot.host = value; break;
                case "--discovery-port": discoveryPort = Integer.parseInt(value); break;
                case "--signaling-port": signalingPort = Integer.parseInt(value); break;
                case "--product-key": robot.productKey = value; break;
                case "--device-name": robot.deviceName = value; break;
                case "--type": robot.type = value; break;
                case "--battery": robot.battery = Integer.parseInt(value); break;
                case "--wifi": {
                    String[] parts = value.split(":", 3);
                    robot.wifiList.add(obj("ssid", parts[0], "signal", parts.length > 1 ? Integer.parseInt(parts[1]) : -50,
                            "security", parts.length > 2 ? parts[2] : "WPA2", "bssid", String.format("02:00:00:00:01:%02x", robot.wifiList.size())));
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        robot.start(discoveryPort, signalingPort);
        log("cloud stand-in spec: " + robot.cloudSpec());
        new CountDownLatch(1).await();
    }
}
