/*
 * Stand-in for the RTC SDK's signaling client (rtcx.im.sdk.SigConnection), outside code that can't
 * be had here. It carries the app's JSON signaling messages over plain TCP.
 *
 * Addresses: createClient and route take Base64 (standard, UTF-8) of a JSON array of
 * SignalAddressInfo [{"protocol":"tcp","ip":"127.0.0.1","port":19000}]; the first entry is used.
 *
 * Framing: one JSON object per line (UTF-8, ending "\n"), both ways, on one TCP connection per
 * address:
 *   {"type":0|1|2, "dstType":int, "cmdId":int, "seq":long, "src":string, "dst":string, "data":string}
 *   type 2 (login) is the client's first line: src = userId, data = {"appId","token","extra"}; no answer.
 *   type 0 is a request or notification, either way. From the app, dst = productKey + deviceName
 *   and data = SignallingReqParams {productKey, deviceName, lensId, id, method, params, sys}
 *   (params may be {"compress", "compressData": Base64 of gzip} when sys.compressAck is 1). A
 *   thing service's method is "thing.service." + identifier (Get_prop, Set_wifi, ...); on
 *   subscribing to a device the app also sends "thing.topic.register" {iotId} (and
 *   "thing.topic.unregister"). A peer's request or notification has the same fields, with a
 *   unique, non-empty id: "thing.event.property.post" {iotId, lensId, items: {identifier: value}},
 *   "thing.status.notify" {iotId, status}, "thing.delete.notify" {iotId} (device unbound),
 *   "thing.service.devTransMsg" {...}. A server pushes a user's notifications on each connection
 *   that logged in with the user's token (the app opens one per signaling channel).
 *   type 1 answers a request: the same cmdId and seq, data = SignallingRsp {id (the request's),
 *   lensId, method (the request's), sc, params, code, data}; code 200 is success, another code is
 *   an error with sc as its text. For a thing service, data is the device's answer object, as
 *   the app parses it: Get_prop {"code":0,"data":{...}}, Get_config {"data":"<JSON text>"}.
 *   "data" may also be sent as a JSON object instead of its text.
 */
package rtcx.im.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SigConnection {

    public interface Listener {
        void onOpen(int status, String message);

        void onClose(int code, String reason, boolean remote);

        void onMessage(Message message);
    }

    private final String defaultAddress;
    private final String userId;
    private final Map<String, String> routes = new ConcurrentHashMap<>();
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private volatile Listener listener;
    private volatile String login;
    private volatile boolean closed;

    private SigConnection(String defaultAddress, String userId) {
        this.defaultAddress = defaultAddress;
        this.userId = userId;
    }

    public static SigConnection createClient(String encodedAddress, String userId, String cacheDir, String extra) {
        return new SigConnection(decode(encodedAddress), userId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens the default address (if any); later links open on their first send. */
    public void connect(String appId, String token, String extra) {
        JSONObject data = new JSONObject(true);
        data.put("appId", appId);
        data.put("token", token);
        data.put("extra", extra);
        Message message = new Message(Message.TYPE_LOGIN, 0, 0, 0, "", data.toJSONString());
        message.src = userId;
        login = message.toJson();
        if (defaultAddress != null) {
            link(defaultAddress);
        }
    }

    /** Messages for dst go to this address from now on. */
    public void route(String dst, String encodedAddress) {
        String address = decode(encodedAddress);
        if (address != null) {
            routes.put(dst, address);
        }
    }

    /** Queues the message until its link is open; false when there is no address or the client is closed. */
    public boolean send(Message message) {
        String address = message.dst == null ? null : routes.get(message.dst);
        if (address == null) {
            address = defaultAddress;
        }
        if (address == null || closed || login == null) {
            return false;
        }
        message.src = userId;
        link(address).write(message.toJson());
        return true;
    }

    public boolean isConnected() {
        for (Link link : links.values()) {
            if (link.out != null) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        closed = true;
        for (Link link : links.values()) {
            link.close();
        }
        links.clear();
    }

    private synchronized Link link(String address) {
        Link link = links.get(address);
        if (link == null) {
            link = new Link(address);
            links.put(address, link);
            new Thread(link, "SigConnection-" + address).start();
        }
        return link;
    }

    private static String decode(String encodedAddress) {
        try {
            String json = new String(Base64.getDecoder().decode(encodedAddress), StandardCharsets.UTF_8);
            JSONObject first = JSON.parseArray(json).getJSONObject(0);
            return first.getString("ip") + ":" + first.getIntValue("port");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private class Link implements Runnable {
        final String address;
        final List<String> pending = new ArrayList<>();
        volatile Socket socket;
        volatile OutputStream out;

        Link(String address) {
            this.address = address;
        }

        synchronized void write(String line) {
            if (out == null) {
                pending.add(line);
                return;
            }
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            int colon = address.lastIndexOf(':');
            String reason = "closed";
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1))), 5000);
                synchronized (this) {
                    out = socket.getOutputStream();
                    write(login);
                    for (String line : pending) {
                        write(line);
                    }
                    pending.clear();
                }
                Listener l = listener;
                if (l != null) {
                    l.onOpen(0, address);
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    l = listener;
                    if (l != null) {
                        l.onMessage(Message.fromJson(line));
                    }
                }
            } catch (IOException | RuntimeException e) {
                reason = String.valueOf(e.getMessage());
            } finally {
                out = null;
                close();
                links.remove(address, this);
                Listener l = listener;
                if (l != null) {
                    l.onClose(-1, reason, !closed);
                }
            }
        }
    }
}
