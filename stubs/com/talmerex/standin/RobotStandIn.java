/*
 * Stand-in for a robot (a device), which can't be had here: it answers the app's LAN discovery and
 * its signaling link on this machine. Its state (battery, posture, gait, video streams, Wi-Fi, the
 * motion commands it was sent) lives in memory; motion commands are printed to stdout. Its streams
 * are its camera streams (the stream config) and its lidar (type "pointcloud"), each a sub-device
 * <deviceName>_<stream name>.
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
 *       online: 1, tslProperty}]}: one child per stream, which the live screen plays
 *   thing.property.set {iotId, lensId, items: {identifier: value}} (the cloud stand-in forwards a set)
 *       -> the items, kept in properties; then, on the same connection, the property push:
 *       thing.event.property.post {iotId, lensId, items} with the id of the set
 *   thing.media.get {type, protocol, sdp, stream, ...} -> {sdp: the robot's answer to the offer, its
 *       m-lines at the port of the media/data link of the sub-device's stream (the robot's own link
 *       for the robot)}
 *   thing.service.Get_prop {propName: [...]} -> {code: 0, reason, data: {name: value}} for System_Stream
 *       {type "video" | "pointcloud", path, name} (the sub-device's stream; the first for the robot), System_Version {sdk_version}, RobrtState_battery {level},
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
 *   thing.service.QueryRecordList, thing.service.QueryRecordTimeList {beginTime, endTime}
 *                                            -> {recordFileList: the sdRecords beginning in the range, oldest
 *       first, nextValid: false} (sdRecords: {fileName, beginTime, endTime, size}, filled in-process)
 *   thing.service.QueryEventList {beginTime, endTime} -> {eventList: the sdEvents ({beginTime, endTime,
 *       eventType, pictureId}) beginning in the range, oldest first, nextValid: false}
 *   thing.service.QueryMonthRecord {month "yyyyMM"} -> {dayList: the days (this machine's time zone) on
 *       which sdRecords begin}. The Query* services answer for the robot's own productKey/deviceName
 *       only: another device's (a stream's) is 404
 *
 * Media/data link (TCP, the framing of the RTC transport stand-in, stubs/com/talmerex/standin/natives/
 * RtcLink.java): on connect the robot pushes {"serviceId": "RobrtState_basic" | "RobrtState_battery",
 * "data"} (cmd 100), and RobrtState_basic again when its posture changes. "echo*" frames come back
 * as they went. Data-channel signalling (cmd 1001 and up, the request JSON in the frame header) is
 * answered on the same cmd with {id, lensId, method, code 200 | 404, data}: GetSDCardPicture {PicIds: [id]}
 * -> data {picSize} and the picture's bytes (sdPictures, JPEG by id, filled in-process) as payload, 404
 * for an id it lacks; StartPanoramicStitching -> data {picNum: panoramaPictures, hfov: 360 / picNum},
 * then picNum pushes, one each 100 ms, header {id, method "PanoramicPictureArrived", params {index,
 * picNum}} (no code) with a plain grey 640x360 JPEG (RobotMedia) as payload; StopPanoramicStitching ends the
 * pushes. PassThroughSocket {channel_id, method create|send|close|release|heartbeat, role
 * client|server, type tcp|udp, local_port, remote_host, remote_port, data (Base64)}: the robot opens
 * that socket on this machine and answers {serviceId, code (0, or -1 with reason), data: {method
 * create|recv|close|release, channel_id, data, remote_host, remote_port}}. Each stream has a link
 * port of its own, where the robot also sends what the stream gives while the link is open: camera
 * frames or lidar scans (sendStream; RobotMedia makes them).
 *
 * M20 control (UDP, port 30000): datagrams of a 16-byte header (EB 91 EB 90, body length as a
 * little-endian short at byte 4) and a JSON body {PatrolDevice: {Type, Command, Time, Items}};
 * each body is recorded in m20Messages and printed, but heartbeats (Type 100).
 * TTS (HTTP, port 59201): POST /rpc/aimdk.protocol.TTSService/PlayTTS {text, ...}: the text is
 * recorded in spoken and printed; answered {code: 0, message: "ok"}.
 *
 * Start: main [--host 127.0.0.1] [--m20-port 30000] [--tts-port 59201] [--discovery-port 9000] [--signaling-port 19100]
 *   [--product-key robot_pk] [--device-name robot1] [--type X30] [--battery 80]
 *   [--wifi ssid:signal:security]... [--devices-file robot-devices.json]
 * In-process: new RobotStandIn(), change the settings, start(discoveryPort, signalingPort) returns
 * the ports {discovery, signaling, media/data link} (0 picks a free one); stop(). The same robot shows
 * as a cloud device, with its streams as sub-devices, when the cloud stand-in registers the devices
 * of cloudSpec(), which main prints and writes to --devices-file (their signaling address is this robot's).
 */
package com.talmerex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.talmerex.standin.natives.RtcLink;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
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
    private int bodyHeight;
    private final JSONObject wifiConfig = obj("enable", false, "ssid", "", "connected", false);
    private final JSONArray streams = new JSONArray();
    /** The lidar, a stream of type pointcloud beside the camera streams */
    private final JSONObject lidar = obj("name", "lidar", "type", "pointcloud", "path", "/dev/lidar0", "hz", 10);
    /** Every motion command: {service, speed, command, time} */
    public final List<JSONObject> motions = Collections.synchronizedList(new ArrayList<>());
    /** The thing properties set on the robot (thing.property.set) */
    public final JSONObject properties = new JSONObject(true);
    /** The recordings on the robot's SD card: {fileName, beginTime, endTime, size} */
    public final List<JSONObject> sdRecords = Collections.synchronizedList(new ArrayList<>());
    /** The events on its SD card: {beginTime, endTime, eventType, pictureId}; its pictures (JPEG) by id */
    public final List<JSONObject> sdEvents = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> sdPictures = new ConcurrentHashMap<>();
    /** The pictures a panorama takes, turning 360 / panoramaPictures degrees between them */
    public int panoramaPictures = 4;
    private final long started = System.currentTimeMillis();

    private DatagramSocket discovery;
    private ServerSocket signaling;
    private ServerSocket dataLinks;
    private final List<DataOutputStream> links = Collections.synchronizedList(new ArrayList<>());
    /** The media/data link port of each stream, by its name, opened when the stream is first asked for */
    private final Map<String, ServerSocket> mediaPorts = new ConcurrentHashMap<>();
    private final Map<String, Tunnel> tunnels = new ConcurrentHashMap<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    public RobotStandIn() {
        JSONObject input = obj("path", "video1", "protocol", "rtsp", "fps", 25, "encode_type", "H264",
                "width", 1280, "height", 720);
        JSONObject output = obj("encode_type", "H264", "bitrate", 2048, "width", 1280, "height", 720);
        streams.add(obj("name", "video1", "video", obj("input", new JSONArray(Collections.singletonList(input)), "output", output)));
    }

    /**
     * Opens discovery (UDP), signaling (TCP) and the media/data link (TCP, a free port) on host; a
     * port of 0 picks a free one. Returns {udp, signaling, data link}.
     */
    public synchronized int[] start(int discoveryPort, int signalingPort) throws IOException {
        if (wifiList.isEmpty()) {
            wifiList.add(obj("ssid", "standin-ap", "signal", -45, "security", "WPA2", "bssid", "02:00:00:00:00:01"));
        }
        InetAddress address = InetAddress.getByName(host);
        signaling = new ServerSocket();
        signaling.bind(new InetSocketAddress(address, signalingPort));
        dataLinks = new ServerSocket();
        dataLinks.bind(new InetSocketAddress(address, 0));
        discovery = new DatagramSocket(new InetSocketAddress(address, discoveryPort));
        daemon(this::discoveryLoop, "RobotStandIn-discovery");
        daemon(() -> acceptLoop(signaling, this::serve), "RobotStandIn-signaling");
        daemon(() -> acceptLoop(dataLinks, socket -> serveLink(socket, null)), "RobotStandIn-data");
        int[] ports = {discovery.getLocalPort(), signaling.getLocalPort(), dataLinks.getLocalPort()};
        log(productKey + "/" + deviceName + " discovery udp " + host + ":" + ports[0] + ", signaling tcp " + host + ":" + ports[1]
                + ", media/data link tcp " + host + ":" + ports[2]);
        return ports;
    }

    public synchronized void stop() {
        close(m20Control);
        if (tts != null) {
            tts.stop(0);
        }
        if (discovery != null) {
            discovery.close();
            close(signaling);
            close(dataLinks);
            mediaPorts.values().forEach(RobotStandIn::close);
            mediaPorts.clear();
            tunnels.values().forEach(Tunnel::close);
            synchronized (clients) {
                clients.forEach(RobotStandIn::close);
            }
            discovery = null;
        }
    }

    /**
     * The devices file of CloudStandIn (--devices) for this robot: the robot, then each of its streams
     * as its sub-device; CloudStandIn.registerDevice takes each in that order.
     */
    public JSONArray cloudSpec() {
        JSONArray specs = new JSONArray();
        specs.add(obj("productKey", productKey, "deviceName", deviceName, "productName", type,
                "properties", tslProperty(), "signaling", obj("protocol", "tcp", "ip", host, "port", signaling.getLocalPort())));
        for (JSONObject stream : subStreams()) {
            specs.add(obj("productKey", productKey, "deviceName", deviceName + "_" + stream.getString("name"), "productName", type,
                    "properties", tslProperty(), "signaling", obj("protocol", "tcp", "ip", host, "port", signaling.getLocalPort()),
                    "gateway", productKey + deviceName));
        }
        return specs;
    }

    /** Each stream the robot gives, as System_Stream describes it: {type, path, name}; the camera streams, then the lidar */
    private synchronized List<JSONObject> subStreams() {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : streams) {
            JSONObject stream = (JSONObject) o;
            JSONArray inputs = stream.getJSONObject("video") == null ? null : stream.getJSONObject("video").getJSONArray("input");
            list.add(obj("type", "video", "path", inputs == null || inputs.isEmpty() ? "" : inputs.getJSONObject(0).getString("path"),
                    "name", stream.getString("name")));
        }
        list.add(obj("type", lidar.getString("type"), "path", lidar.getString("path"), "name", lidar.getString("name")));
        return list;
    }

    /** The stream the sub-device of that name gives, or null for the robot itself */
    private JSONObject subStream(String device) {
        for (JSONObject stream : subStreams()) {
            if ((deviceName + "_" + stream.getString("name")).equals(device)) {
                return stream;
            }
        }
        return null;
    }

    // ---- M20 control (UDP) and TTS (HTTP)

    /** Every M20 control message body; every text the TTS endpoint was asked to speak. */
    public final List<JSONObject> m20Messages = Collections.synchronizedList(new ArrayList<>());
    public final List<String> spoken = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket m20Control;
    private com.sun.net.httpserver.HttpServer tts;

    /** Opens the M20 control port (UDP) and the TTS endpoint (HTTP) on host; 0 picks a free port. */
    public synchronized void startM20(int controlPort, int ttsPort) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        DatagramSocket socket = m20Control = new DatagramSocket(new InetSocketAddress(address, controlPort));
        daemon(() -> {
            byte[] buffer = new byte[64 * 1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    int length = (buffer[4] & 0xFF) | (buffer[5] & 0xFF) << 8;
                    JSONObject body = JSON.parseObject(new String(buffer, 16, Math.min(length, packet.getLength() - 16), StandardCharsets.UTF_8));
                    m20Messages.add(body);
                    JSONObject device = body.getJSONObject("PatrolDevice");
                    if (device == null || device.getIntValue("Type") != 100) {
                        log("M20 control " + body);
                    }
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) {
                        log("M20 control: " + e);
                    }
                }
            }
        }, "RobotStandIn-m20");
        tts = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(address, ttsPort), 0);
        tts.createContext("/rpc/aimdk.protocol.TTSService/PlayTTS", exchange -> {
            String text = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("text");
            byte[] reply = JSON.toJSONString(obj("code", 0, "message", "ok")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
            spoken.add(text);
            log("TTS says: " + text);
        });
        tts.start();
        log("M20 control udp " + host + ":" + socket.getLocalPort() + ", TTS http " + host + ":" + tts.getAddress().getPort());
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

    private void acceptLoop(ServerSocket server, java.util.function.Consumer<Socket> handler) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                daemon(() -> handler.accept(socket), "RobotStandIn-client");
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
                JSONObject req = JSON.parseObject(message.data);
                JSONObject rsp = answer(req);
                Message answer = new Message(Message.TYPE_RESPONSE, message.dstType, message.cmdId, message.seq, message.src,
                        JSON.toJSONString(rsp, SerializerFeature.WriteMapNullValue));
                synchronized (out) {
                    out.write((answer.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
                    if ("thing.property.set".equals(req.getString("method")) && rsp.getIntValue("code") == 200) {
                        out.write((propertyPost(req, message.src).toJson() + "\n").getBytes(StandardCharsets.UTF_8));
                    }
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
            for (JSONObject stream : subStreams()) {
                children.add(obj("productKey", productKey, "deviceName", deviceName + "_" + stream.getString("name"),
                        "online", 1, "tslProperty", tslProperty()));
            }
            data = obj("subDevList", children);
        } else if ("thing.property.set".equals(method)) {
            data = params.getJSONObject("items");
            if (data != null) {
                synchronized (this) {
                    properties.putAll((JSONObject) data);
                }
                log("properties set " + data);
            }
        } else if ("thing.media.get".equals(method)) {
            data = obj("sdp", answerSdp(params.getString("sdp"), mediaPort(subStream(req.getString("deviceName")))));
        } else if (method != null && method.startsWith("thing.service.Query")
                && !(productKey.equals(req.getString("productKey")) && deviceName.equals(req.getString("deviceName")))) {
            // the SD card is the robot's own: another device's is not here
            rsp.put("code", 404);
            rsp.put("sc", "no SD card of " + req.getString("productKey") + "/" + req.getString("deviceName"));
            return rsp;
        } else if (method != null && method.startsWith("thing.service.")) {
            data = service(method.substring("thing.service.".length()), params, subStream(req.getString("deviceName")));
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
     * The port of the media/data link of a stream (its own, opened on first use), or of the robot's
     * own link for the robot itself (stream null).
     */
    private synchronized int mediaPort(JSONObject stream) throws IOException {
        if (stream == null) {
            return dataLinks.getLocalPort();
        }
        String name = stream.getString("name");
        ServerSocket server = mediaPorts.get(name);
        if (server == null) {
            ServerSocket opened = server = new ServerSocket();
            opened.bind(new InetSocketAddress(InetAddress.getByName(host), 0));
            mediaPorts.put(name, opened);
            daemon(() -> acceptLoop(opened, socket -> serveLink(socket, name)), "RobotStandIn-media-" + name);
            log("stream " + name + " media/data link tcp " + host + ":" + opened.getLocalPort());
        }
        return server.getLocalPort();
    }

    /**
     * The robot's SDP answer to the app's offer (SDP text, or JSON {sdp}): each m-line at the given
     * media/data link port, with the offer's mid, codecs and SCTP lines, the direction turned round,
     * and the robot's own ICE credentials and fingerprint.
     * Empty for an empty offer (the app counts that as a failed exchange).
     */
    private String answerSdp(String offer, int port) {
        if (offer != null && offer.trim().startsWith("{")) {
            offer = JSON.parseObject(offer).getString("sdp");
        }
        if (offer == null || offer.trim().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("v=0\r\no=robot " + System.currentTimeMillis() + " 2 IN IP4 " + host + "\r\ns=-\r\nt=0 0\r\n");
        String ice = "a=ice-ufrag:" + JsonHttpStandIn.randomHex(4) + "\r\na=ice-pwd:" + JsonHttpStandIn.randomHex(12)
                + "\r\na=fingerprint:sha-256 " + JsonHttpStandIn.randomHex(32).replaceAll("(..)(?!$)", "$1:").toUpperCase()
                + "\r\na=setup:passive\r\n";
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sb.append(line.replaceFirst("^(m=\\S+) \\d+", "$1 " + port)).append("\r\nc=IN IP4 ").append(host).append("\r\n").append(ice);
            } else if (line.equals("a=recvonly") || line.equals("a=sendonly")) {
                sb.append(line.equals("a=recvonly") ? "a=sendonly" : "a=recvonly").append("\r\n");
            } else if (line.startsWith("a=group:") || line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")
                    || line.startsWith("a=fmtp:") || line.startsWith("a=sctp") || line.equals("a=rtcp-mux")
                    || line.equals("a=sendrecv")) {
                sb.append(line).append("\r\n");
            }
        }
        return sb.toString();
    }

    /** The robot's push of the properties a set gave it, back to the one who set them */
    private Message propertyPost(JSONObject set, String to) throws IOException {
        JSONObject params = params(set.getJSONObject("params"));
        JSONObject data = obj("productKey", productKey, "deviceName", deviceName, "lensId", params.getIntValue("lensId"),
                "id", set.getString("id"), "method", "thing.event.property.post",
                "params", obj("iotId", productKey + deviceName, "lensId", params.getIntValue("lensId"), "items", params.getJSONObject("items")));
        Message post = new Message(Message.TYPE_REQUEST, 0, 0, System.nanoTime(), to, data.toJSONString());
        post.src = productKey + deviceName;
        return post;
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

    /** A thing service of the robot, or of one of its streams (stream not null) */
    private synchronized JSONObject service(String identifier, JSONObject params, JSONObject stream) {
        switch (identifier) {
            case "Get_prop": {
                JSONObject props = new JSONObject(true);
                JSONArray names = params.getJSONArray("propName");
                for (String name : names == null ? Collections.<String>emptyList() : names.toJavaList(String.class)) {
                    Object value = stream != null && name.equals("System_Stream") ? stream : prop(name);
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
            case "QueryRecordList":
            case "QueryRecordTimeList":
                return obj("recordFileList", sdFound(sdRecords, params.getLongValue("beginTime"), params.getLongValue("endTime")), "nextValid", false);
            case "QueryEventList":
                return obj("eventList", sdFound(sdEvents, params.getLongValue("beginTime"), params.getLongValue("endTime")), "nextValid", false);
            case "QueryMonthRecord": {
                ZonedDateTime month;
                try {
                    month = YearMonth.parse(String.valueOf(params.getString("month")), DateTimeFormatter.ofPattern("yyyyMM")).atDay(1).atStartOfDay(ZoneId.systemDefault());
                } catch (DateTimeParseException e) {
                    return null;
                }
                Set<Integer> days = new TreeSet<>();
                for (Object o : sdFound(sdRecords, month.toInstant().toEpochMilli(), month.plusMonths(1).toInstant().toEpochMilli() - 1)) {
                    days.add(Instant.ofEpochMilli(((JSONObject) o).getLongValue("beginTime")).atZone(ZoneId.systemDefault()).getDayOfMonth());
                }
                return obj("dayList", days);
            }
            default:
                if (!identifier.startsWith("RobotMotion_")) {
                    return null;
                }
                JSONObject motion = obj("service", identifier, "speed", params.get("speed"), "command", params.get("command"),
                        "time", System.currentTimeMillis());
                motions.add(motion);
                if (identifier.equals("RobotMotion_standUp") || identifier.equals("RobotMotion_lieDown")) {
                    basic = identifier.equals("RobotMotion_standUp") ? 2 : 1;
                    push("RobrtState_basic", prop("RobrtState_basic"));
                } else if (params.containsKey("command")) {
                    int command = params.getIntValue("command");
                    gaitState = identifier.equals("RobotMotion_changeGait") ? command : gaitState;
                    controlMode = identifier.equals("RobotMotion_changeMode") ? command : controlMode;
                    bodyHeight = identifier.equals("RobotMotion_changeBodyHeight") ? command : bodyHeight;
                    push("RobrtState_basic", prop("RobrtState_basic"));
                }
                log("motion " + identifier + " speed=" + params.get("speed") + " command=" + params.get("command"));
                return ok(null);
        }
    }

    /** What of an SD-card list begins in [begin, end], oldest first */
    private static JSONArray sdFound(List<JSONObject> list, long begin, long end) {
        JSONArray found = new JSONArray();
        synchronized (list) {
            list.stream().filter(r -> r.getLongValue("beginTime") >= begin && r.getLongValue("beginTime") <= end)
                    .sorted((a, b) -> Long.compare(a.getLongValue("beginTime"), b.getLongValue("beginTime"))).forEach(found::add);
        }
        return found;
    }

    private Object prop(String name) {
        switch (name) {
            case "System_Stream":
                return subStreams().get(0);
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

    // ---- media/data link (the framing of stubs/com/talmerex/standin/natives/RtcLink.java)

    /**
     * One data-channel peer: pushes the robot's state, answers echo and PassThroughSocket. On the link
     * of a stream (stream the name of it, else null) the robot also sends what that stream gives.
     */
    private void serveLink(Socket socket, String stream) {
        DataOutputStream out = null;
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            out = new DataOutputStream(socket.getOutputStream());
            links.add(out);
            if (stream != null) {
                DataOutputStream link = out;
                daemon(() -> sendStream(socket, link, stream), "RobotStandIn-stream-" + stream);
            }
            synchronized (this) {
                send(out, (short) 100, null, obj("serviceId", "RobrtState_basic", "data", prop("RobrtState_basic")));
                send(out, (short) 100, null, obj("serviceId", "RobrtState_battery", "data", prop("RobrtState_battery")));
            }
            while (true) {
                int length = in.readInt();
                short cmd = in.readShort();
                byte[] header = new byte[in.readInt()];
                in.readFully(header);
                byte[] payload = new byte[length - 6 - header.length];
                in.readFully(payload);
                if (cmd > 1000) {
                    signal(out, cmd, JSON.parseObject(new String(header, StandardCharsets.UTF_8)));
                    continue;
                }
                JSONObject json = JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
                String serviceId = json == null ? "" : String.valueOf(json.getString("serviceId"));
                if (serviceId.startsWith("echo")) {
                    send(out, cmd, header, json);
                } else if (serviceId.equals("PassThroughSocket")) {
                    passThrough(out, json.getJSONObject("data"));
                } else {
                    log("data channel " + cmd + ": " + json);
                }
            }
        } catch (IOException | RuntimeException e) {
            log("data link " + socket.getRemoteSocketAddress() + " closed: " + e);
        } finally {
            links.remove(out);
            for (Tunnel tunnel : tunnels.values()) {
                if (tunnel.out == out && tunnels.remove(tunnel.id, tunnel)) {
                    tunnel.close();
                }
            }
            close(socket);
        }
    }

    /**
     * What a stream gives while its link is open. A camera stream: a VIDEO frame (cmd 0x7F01, header
     * {codec 1 H264 | 2 H265, pts in ms, width, height}) each 1/fps s, with the codec and size of its
     * output config and the fps of its input; each frame is a plain grey picture (RobotMedia). The
     * lidar: each 1/hz s its pose as {"serviceId": "tf", "data": [{frame_id "camera_init",
     * child_frame_id "body", translation {x, y, z}, rotation {x, y, z, w}}]} (cmd 100) and a scan
     * (cmd 101): points of x, y, z, intensity as little-endian float32, in metres from the robot.
     */
    private void sendStream(Socket socket, DataOutputStream out, String name) {
        long start = System.currentTimeMillis();
        for (int frame = 0; !socket.isClosed(); frame++) {
            JSONObject config;
            synchronized (this) {
                config = name.equals(lidar.getString("name")) ? lidar : find(streams, "name", name);
            }
            if (config == null) {
                return;
            }
            double rate;
            if (config == lidar) {
                rate = lidar.getDoubleValue("hz");
                // the lidar sits higher when the robot stands
                float height = basic == 2 ? 0.5f : 0.2f;
                send(out, (short) 100, null, obj("serviceId", "tf", "data", Collections.singletonList(obj("frame_id", "camera_init",
                        "child_frame_id", "body", "translation", obj("x", 0, "y", 0, "z", height),
                        "rotation", obj("x", 0, "y", 0, "z", 0, "w", 1)))));
                send(out, (short) 101, null, RobotMedia.scan(3.0f, height));
            } else {
                JSONObject video = config.getJSONObject("video");
                JSONObject output = video.getJSONObject("output");
                JSONArray inputs = video.getJSONArray("input");
                rate = inputs == null || inputs.isEmpty() ? 25 : inputs.getJSONObject(0).getDoubleValue("fps");
                boolean h265 = "H265".equalsIgnoreCase(output.getString("encode_type"));
                int width = output.getIntValue("width");
                int height = output.getIntValue("height");
                long pts = System.currentTimeMillis() - start;
                send(out, RtcLink.VIDEO, JSON.toJSONString(obj("codec", h265 ? 2 : 1, "pts", pts, "width", width, "height", height))
                        .getBytes(StandardCharsets.UTF_8), h265 ? RobotMedia.h265(width, height) : RobotMedia.h264(width, height, frame));
            }
            try {
                Thread.sleep((long) (1000 / (rate > 0 ? rate : 25)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A data-channel request (cmd 1001 and up, its SignallingReqParams in the header), answered on the
     * same cmd with {id, lensId, method, sc, params, code 200 | 404, data}; a picture's bytes are the payload.
     */
    private void signal(DataOutputStream out, short cmd, JSONObject req) throws IOException {
        String method = String.valueOf(req.getString("method"));
        JSONObject rsp = obj("id", req.getString("id"), "lensId", req.getIntValue("lensId"), "method", method,
                "sc", null, "params", null, "code", 200, "data", null);
        byte[] picture = new byte[0];
        switch (method) {
            case "GetSDCardPicture": {
                JSONArray ids = params(req.getJSONObject("params")).getJSONArray("PicIds");
                byte[] found = ids == null || ids.isEmpty() ? null : sdPictures.get(ids.getString(0));
                if (found == null) {
                    rsp.put("code", 404);
                    rsp.put("sc", "no picture " + ids);
                } else {
                    rsp.put("data", obj("picSize", found.length));
                    picture = found;
                }
                break;
            }
            case "StartPanoramicStitching": {
                int count = panoramaPictures;
                Object run = new Object();
                panoramas.put(out, run);
                rsp.put("data", obj("picNum", count, "hfov", 360f / count));
                daemon(() -> panorama(out, cmd, run, count), "RobotStandIn-panorama");
                break;
            }
            case "StopPanoramicStitching":
                panoramas.remove(out);
                break;
            default:
                rsp.put("code", 404);
                rsp.put("sc", "unknown " + method);
        }
        log("data channel " + method + " " + rsp.getIntValue("code"));
        send(out, cmd, JSON.toJSONString(rsp, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8), picture);
    }

    /** The link of each panorama being taken, with its run; a stop or a new start ends a run */
    private final Map<DataOutputStream, Object> panoramas = new ConcurrentHashMap<>();

    /**
     * A panorama's pictures, one each 100 ms: {productKey, deviceName, id, method "PanoramicPictureArrived",
     * params {index, picNum}} with a plain JPEG picture (RobotMedia.jpeg) as payload.
     */
    private void panorama(DataOutputStream out, short cmd, Object run, int count) {
        for (int i = 0; i < count; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            if (panoramas.get(out) != run) {
                return;
            }
            JSONObject header = obj("productKey", productKey, "deviceName", deviceName, "lensId", 0, "id", run.hashCode() + "-" + i,
                    "method", "PanoramicPictureArrived", "params", obj("index", i, "picNum", count));
            send(out, cmd, header.toJSONString().getBytes(StandardCharsets.UTF_8), RobotMedia.jpeg(640, 360));
        }
        panoramas.remove(out, run);
    }

    private void push(String serviceId, Object data) {
        synchronized (links) {
            for (DataOutputStream out : links) {
                send(out, (short) 100, null, obj("serviceId", serviceId, "data", data));
            }
        }
    }

    private static void send(DataOutputStream out, short cmd, byte[] header, JSONObject json) {
        send(out, cmd, header, JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(DataOutputStream out, short cmd, byte[] header, byte[] payload) {
        byte[] h = header == null ? new byte[0] : header;
        synchronized (out) {
            try {
                out.writeInt(2 + 4 + h.length + payload.length);
                out.writeShort(cmd);
                out.writeInt(h.length);
                out.write(h);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                log("data link send: " + e);
            }
        }
    }

    /** A PassThroughSocket answer on the link: {serviceId, code, reason, data: {method, channel_id, ...}} */
    private static void reply(DataOutputStream out, int code, String reason, JSONObject data) {
        send(out, (short) 100, null, obj("serviceId", "PassThroughSocket", "code", code, "reason", reason, "data", data));
    }

    /**
     * A socket the robot opens on the app's behalf (PassThroughSocket): tcp or udp, client or
     * server; what arrives goes back as "recv" with the sender's address, "close" when the peer
     * closes.
     */
    private class Tunnel {
        final String id;
        final DataOutputStream out;
        final Map<String, Socket> peers = new ConcurrentHashMap<>();
        volatile java.io.Closeable socket;

        Tunnel(String id, DataOutputStream out) {
            this.id = id;
            this.out = out;
        }

        void open(JSONObject d) throws IOException {
            boolean server = "server".equals(d.getString("role"));
            int localPort = d.getIntValue("local_port");
            if ("udp".equals(d.getString("type"))) {
                DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, server ? localPort : 0));
                socket = udp;
                daemon(() -> receive(udp), "RobotStandIn-udp-" + id);
            } else if (server) {
                ServerSocket listening = new ServerSocket();
                listening.bind(new InetSocketAddress(host, localPort));
                socket = listening;
                daemon(() -> {
                    while (!listening.isClosed()) {
                        try {
                            Socket peer = listening.accept();
                            peers.put(key(peer.getInetAddress().getHostAddress(), peer.getPort()), peer);
                            daemon(() -> receive(peer), "RobotStandIn-tcp-" + id);
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "RobotStandIn-accept-" + id);
            } else {
                Socket peer = new Socket();
                peer.connect(new InetSocketAddress(d.getString("remote_host"), d.getIntValue("remote_port")), 5000);
                socket = peer;
                daemon(() -> receive(peer), "RobotStandIn-tcp-" + id);
            }
        }

        void send(JSONObject d) throws IOException {
            byte[] bytes = Base64.getDecoder().decode(String.valueOf(d.getString("data")));
            String remote = d.getString("remote_host");
            int port = d.getIntValue("remote_port");
            if (socket instanceof DatagramSocket) {
                ((DatagramSocket) socket).send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress(remote, port)));
            } else {
                Socket peer = socket instanceof Socket ? (Socket) socket : peers.get(key(remote, port));
                if (peer == null) {
                    throw new IOException("no peer " + remote + ":" + port);
                }
                peer.getOutputStream().write(bytes);
                peer.getOutputStream().flush();
            }
        }

        private void receive(DatagramSocket udp) {
            byte[] buffer = new byte[64 * 1024];
            while (!udp.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(packet);
                } catch (IOException e) {
                    return;
                }
                recv(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()),
                        packet.getAddress().getHostAddress(), packet.getPort());
            }
        }

        private void receive(Socket peer) {
            String remote = peer.getInetAddress().getHostAddress();
            byte[] buffer = new byte[16 * 1024];
            try {
                for (int n; (n = peer.getInputStream().read(buffer)) > 0; ) {
                    recv(Arrays.copyOf(buffer, n), remote, peer.getPort());
                }
            } catch (IOException ignored) {
            }
            peers.remove(key(remote, peer.getPort()));
            if (tunnels.containsKey(id)) {
                reply(out, 0, "ok", obj("method", "close", "channel_id", id, "remote_host", remote, "remote_port", peer.getPort()));
            }
        }

        private void recv(byte[] bytes, String remote, int port) {
            reply(out, 0, "ok", obj("method", "recv", "channel_id", id, "data", Base64.getEncoder().encodeToString(bytes),
                    "remote_host", remote, "remote_port", port, "timestamp", System.currentTimeMillis()));
        }

        void close() {
            RobotStandIn.close(socket);
            peers.values().forEach(RobotStandIn::close);
        }
    }

    private static String key(String host, int port) {
        return host + ":" + port;
    }

    private void passThrough(DataOutputStream out, JSONObject d) {
        String method = d == null ? "" : String.valueOf(d.getString("method"));
        String id = d == null ? "" : String.valueOf(d.getString("channel_id"));
        try {
            switch (method) {
                case "create": {
                    Tunnel tunnel = new Tunnel(id, out);
                    tunnel.open(d);
                    Tunnel old = tunnels.put(id, tunnel);
                    if (old != null) {
                        old.close();
                    }
                    log("pass-through " + id + " " + d.getString("type") + " " + d.getString("role") + " open");
                    reply(out, 0, "ok", obj("method", "create", "channel_id", id));
                    break;
                }
                case "send": {
                    Tunnel tunnel = tunnels.get(id);
                    if (tunnel == null) {
                        throw new IOException("no channel " + id);
                    }
                    tunnel.send(d);
                    break;
                }
                case "close":
                case "release": {
                    Tunnel tunnel = tunnels.remove(id);
                    if (tunnel != null) {
                        tunnel.close();
                    }
                    reply(out, 0, "ok", obj("method", method, "channel_id", id));
                    break;
                }
                default: // heartbeat: the channels stay open
                    break;
            }
        } catch (IOException | RuntimeException e) {
            reply(out, -1, String.valueOf(e.getMessage()), obj("method", method.equals("create") ? "create" : "recv", "channel_id", id));
        }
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
        int m20Port = 30000;
        int ttsPort = 59201;
        String devicesFile = null;
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--host": robot.host = value; break;
                case "--discovery-port": discoveryPort = Integer.parseInt(value); break;
                case "--signaling-port": signalingPort = Integer.parseInt(value); break;
                case "--m20-port": m20Port = Integer.parseInt(value); break;
                case "--tts-port": ttsPort = Integer.parseInt(value); break;
                case "--product-key": robot.productKey = value; break;
                case "--device-name": robot.deviceName = value; break;
                case "--type": robot.type = value; break;
                case "--battery": robot.battery = Integer.parseInt(value); break;
                case "--devices-file": devicesFile = value; break;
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
        robot.startM20(m20Port, ttsPort);
        String devices = robot.cloudSpec().toJSONString();
        log("cloud stand-in devices (--devices): " + devices);
        if (devicesFile != null) {
            java.nio.file.Files.write(java.nio.file.Paths.get(devicesFile), devices.getBytes(StandardCharsets.UTF_8));
        }
        new CountDownLatch(1).await();
    }
}
