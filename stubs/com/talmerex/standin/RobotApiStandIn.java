/*
 * Stand-in for the app's own robot API server (http/ApiService.kt behind RetrofitClient), which
 * can't be had here: users, SMS codes, tokens and the robots bound to each user live in memory.
 * Codes are printed to stdout. Every answer is HTTP 200 with BaseResponse {code, message, data},
 * code 0 on success.
 *
 * POST paths (bodies as the app's beans serialise them):
 *   api/auth/send-code       {identifier, type}             -> data null; the code is logged
 *   api/auth/register        {name, password, phone, code}  -> data null; the code is checked against
 *                                                               phone (or name when phone is empty)
 *   api/auth/username-login  {name, phone, password, clientId} -> LoginResponse
 *   api/auth/phone-login     {phone, code}                  -> LoginResponse
 *   api/auth/device/list     {keyword, onlineMode, pageNo, pageSize} -> {data: [Data], pageNo, pageSize, total}
 *   api/auth/device/update   {serialNumber}                 -> data null; binds "<productKey>_<deviceName>"
 *   api/device/user/deleteByUserNameAndSerialNumber {serialNumber} -> data null; unbinds it
 * LoginResponse: {authCode, expiresIn (seconds), token, user: {id, name, phone}}. The device calls
 * need the header "Authorization: Bearer <token>". authCode is signed with the shared secret
 * (--auth-secret, the same default as CloudStandIn's), so the cloud stand-in can check it when the
 * SDK logs in with it; a Data item's iotId is productKey + deviceName, as the cloud names devices.
 * Error codes: 400 bad request, 401 not logged in, 404 unknown account, 403 wrong password,
 * 409 already registered or bound elsewhere, 410 wrong or expired code.
 *
 * Start: main [--port 18081] [--auth-secret s]
 */
package com.talmerex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RobotApiStandIn extends JsonHttpStandIn {
    public static final String DEFAULT_AUTH_SECRET = "talmerex-stand-in-auth";
    static final long CODE_TTL_MS = 5 * 60_000L;
    static final long TOKEN_TTL_S = 7 * 24 * 3600L;

    static class User {
        long id;
        String name;
        String phone;
        String password;
        final Map<String, Long> serials = new LinkedHashMap<>(); // serial number -> bound at
    }

    private final String authSecret;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Object[]> codes = new HashMap<>(); // identifier -> {code, expiry}
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> serialOwners = new HashMap<>();
    private long nextId = 1;

    public RobotApiStandIn(String authSecret) {
        this.authSecret = authSecret;
    }

    @Override
    protected String name() {
        return "robot-api";
    }

    /** The last code sent to an identifier, as its SMS would show it; null when none. */
    public synchronized String lastCode(String identifier) {
        Object[] c = codes.get(identifier);
        return c == null ? null : (String) c[0];
    }

    @Override
    protected Object[] answer(HttpExchange exchange, String path, byte[] body) {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject reply = new JSONObject(true);
        try {
            Object data = handle(path, parse(body), auth);
            reply.put("code", 0);
            reply.put("message", "success");
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("message", f.getMessage());
            reply.put("data", null);
        }
        log("POST " + path + " -> " + reply.getIntValue("code") + " " + reply.getString("message"));
        return json(reply);
    }

    private synchronized Object handle(String path, JSONObject req, String auth) {
        switch (path) {
            case "/api/auth/send-code": {
                String identifier = need(req, "identifier");
                String code = digits(6);
                codes.put(identifier, new Object[]{code, System.currentTimeMillis() + CODE_TTL_MS});
                log("SMS code for " + identifier + ": " + code);
                return null;
            }
            case "/api/auth/register": {
                String name = str(req, "name");
                String phone = str(req, "phone");
                String password = need(req, "password");
                if (name.isEmpty() && phone.isEmpty()) {
                    throw new Fail(400, "账号不能为空");
                }
                if (find(name) != null || find(phone) != null) {
                    throw new Fail(409, "账号已注册");
                }
                checkCode(phone.isEmpty() ? name : phone, str(req, "code"));
                User u = new User();
                u.id = nextId++;
                u.name = name.isEmpty() ? phone : name;
                u.phone = phone;
                u.password = password;
                users.add(u);
                log("registered user " + u.id + " " + u.name);
                return null;
            }
            case "/api/auth/username-login": {
                String account = str(req, "name").isEmpty() ? str(req, "phone") : str(req, "name");
                User u = find(account);
                if (u == null) {
                    throw new Fail(404, "账号未注册");
                }
                if (!u.password.equals(str(req, "password"))) {
                    throw new Fail(403, "用户名或密码错误");
                }
                return login(u);
            }
            case "/api/auth/phone-login": {
                String phone = need(req, "phone");
                User u = find(phone);
                if (u == null) {
                    throw new Fail(404, "账号未注册");
                }
                checkCode(phone, str(req, "code"));
                return login(u);
            }
            case "/api/auth/device/list":
                return deviceList(user(auth), req);
            case "/api/auth/device/update": {
                User u = user(auth);
                String serial = serial(req);
                User owner = serialOwners.get(serial);
                if (owner != null && owner != u) {
                    throw new Fail(409, "设备已被其他用户绑定");
                }
                serialOwners.put(serial, u);
                u.serials.putIfAbsent(serial, System.currentTimeMillis());
                log("user " + u.name + " bound " + serial);
                return null;
            }
            case "/api/device/user/deleteByUserNameAndSerialNumber": {
                User u = user(auth);
                String serial = serial(req);
                if (u.serials.remove(serial) == null) {
                    throw new Fail(404, "设备未绑定");
                }
                serialOwners.remove(serial);
                log("user " + u.name + " unbound " + serial);
                return null;
            }
            default:
                throw new Fail(404, "unknown path " + path);
        }
    }

    private Object deviceList(User u, JSONObject req) {
        String keyword = str(req, "keyword");
        int pageNo = Math.max(1, req.getIntValue("pageNo"));
        int pageSize = req.getIntValue("pageSize") > 0 ? req.getIntValue("pageSize") : 100;
        List<JSONObject> all = new ArrayList<>();
        long id = 0;
        for (Map.Entry<String, Long> e : u.serials.entrySet()) {
            id++;
            String serial = e.getKey();
            if (!keyword.isEmpty() && !serial.contains(keyword)) {
                continue;
            }
            int cut = serial.indexOf('_');
            JSONObject d = new JSONObject(true);
            d.put("id", id);
            d.put("serialNumber", serial);
            d.put("productKey", serial.substring(0, cut));
            d.put("deviceName", serial.substring(cut + 1));
            d.put("iotId", serial.substring(0, cut) + serial.substring(cut + 1));
            d.put("createdTime", e.getValue());
            d.put("description", "");
            d.put("deviceInfo", new JSONObject());
            d.put("deviceSubTypeids", "");
            d.put("deviceType", "robot");
            d.put("lastLocationTime", 0L);
            d.put("lastOfflineTime", 0L);
            d.put("lastOnlineTime", e.getValue());
            d.put("latitude", "");
            d.put("longitude", "");
            d.put("onlineMode", true);
            all.add(d);
        }
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        JSONObject page = new JSONObject(true);
        page.put("data", new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)))));
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("total", all.size());
        return page;
    }

    private JSONObject login(User u) {
        String token = randomHex(16);
        tokens.put(token, u);
        JSONObject user = new JSONObject(true);
        user.put("id", u.id);
        user.put("name", u.name);
        user.put("phone", u.phone);
        JSONObject data = new JSONObject(true);
        data.put("authCode", authCode(u.phone.isEmpty() ? u.name : u.phone, authSecret));
        data.put("expiresIn", TOKEN_TTL_S);
        data.put("token", token);
        data.put("user", user);
        log("user " + u.name + " logged in");
        return data;
    }

    private User user(String auth) {
        User u = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (u == null) {
            throw new Fail(401, "未登录或登录已过期");
        }
        return u;
    }

    private User find(String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (account.equals(u.name) || account.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private void checkCode(String identifier, String code) {
        Object[] c = codes.get(identifier);
        if (c == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis()) {
            throw new Fail(410, "验证码错误或已失效");
        }
        codes.remove(identifier);
    }

    private static String serial(JSONObject req) {
        String serial = need(req, "serialNumber");
        int cut = serial.indexOf('_');
        if (cut <= 0 || cut == serial.length() - 1) {
            throw new Fail(400, "序列号应为 productKey_deviceName");
        }
        return serial;
    }

    private static String need(JSONObject req, String key) {
        String v = str(req, key);
        if (v.isEmpty()) {
            throw new Fail(400, "缺少参数 " + key);
        }
        return v;
    }

    /** A code naming the account until it expires (5 minutes), signed with the shared secret. */
    public static String authCode(String account, String secret) {
        String payload = account + "|" + (System.currentTimeMillis() + CODE_TTL_MS);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(hmac(secret, payload));
    }

    /** The account an auth code names, or null when it is forged, malformed or expired. */
    public static String verifyAuthCode(String code, String secret) {
        try {
            int dot = code.indexOf('.');
            String payload = new String(Base64.getUrlDecoder().decode(code.substring(0, dot)), StandardCharsets.UTF_8);
            byte[] sign = Base64.getUrlDecoder().decode(code.substring(dot + 1));
            int bar = payload.lastIndexOf('|');
            if (!java.security.MessageDigest.isEqual(sign, hmac(secret, payload))
                    || Long.parseLong(payload.substring(bar + 1)) < System.currentTimeMillis()) {
                return null;
            }
            return payload.substring(0, bar);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 18081;
        String secret = DEFAULT_AUTH_SECRET;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--auth-secret".equals(args[i])) {
                secret = args[i + 1];
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        new RobotApiStandIn(secret).start(port);
    }
}
