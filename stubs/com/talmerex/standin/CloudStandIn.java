/*
 * Stand-in for the IoT cloud platform the SDK talks to, which can't be had here: the data-centre
 * bootstrap and the gateway behind IoTAPIClientImpl / HttpAPIDNS. Users, SMS codes (printed to
 * stdout), tokens, devices and their bindings, shares, thing properties, TSL, entities and OTA
 * state live in memory; devices are registered at start. Services travel over signaling, whose
 * addresses it hands out; it links to a device only to forward a property set (see Signaling hub).
 *
 * Every call is POST {id, request: {requestApiVersion, token | bizToken, ifReturnUrl,
 * clientUniqueKey}, params: {...}} and is answered {id, code, message, data}; 200 = success.
 * Paths marked [open] need no token; every other path needs a live request.token (or bizToken),
 * else 30314. An unknown path is HTTP 404. With --app-key/--app-secret every call must carry
 * x-ca-key = the key, Content-MD5 = Base64(MD5(body)) and x-ca-signature =
 * Base64(HmacSHA256(secret, "POST\n" + Accept + "\n" + Content-MD5 + "\n" + Content-Type + "\n"
 * + Date + "\n" + for each signed header, sorted by name: name + ":" + value + "\n" + path)),
 * the signed headers being those listed in x-ca-signature-headers (comma separated), else
 * x-ca-key, x-ca-nonce, x-ca-timestamp; a wrong key or signature answers 30607.
 *
 * Enumerations on the wire: verifyCodeType "LOGIN" | "REGISTER" | "RESET_PWD" | "UNREGISTER";
 * authenticationType "PASSWORD" (authenticationCode = MD5 of the password, hex) | "MOBILE_CODE";
 * identifyType "MOBILE" | "EMAIL" (the numbers 1.. stand for the same in that order). Device
 * status 1 ONLINE, 2 OFFLINE, 3 SLEEP, 4 NOT_ACTIVE. Share status 0 INIT, 1 ACCEPT, 2 REFUSE,
 * 3 CANCEL, 4 EXPIRED (an unanswered share after 7 days). iotId = productKey + deviceName.
 * Session = {userId, nickname, avatarUrl, headImg, userAccount, accountList: [{account}], token,
 * accessTokenExpireTime (epoch ms), refreshToken, refreshTokenExpireTime}.
 * DeviceItem = {iotId, productKey, deviceName, productName, nickName, status, nodeType
 * "DEVICE"|"GATEWAY", region, owned "1"|"0", sharePermissionList (null when owned), gmtCreate}.
 * SigAddress = {region, addresses: [{protocol, ip, port}]}.
 *
 * Bootstrap
 *  [open] /client/datacenter/get {services, clientUniqueKey, domainAbbreviation}
 *  [open] /client/datacenter/getByRegionId {services, regionId}   (only region 1; else 36110)
 *         -> {regionId, addresses: [{name: "gateway"|"stun"|"webH5", domain, protocol}]}
 * Account
 *  [open] /client/account/sendCode {identifierName, verifyCodeType} -> null (30303 bad account,
 *         30313 unknown for LOGIN/RESET_PWD/UNREGISTER, 30321 known for REGISTER, 30319 bad type)
 *  [open] /client/account/login {identifyType, identifierName, authenticationType,
 *         authenticationCode, appKey, deviceFingerprint} -> Session (30313, 30316 wrong password,
 *         30315 wrong code, 30320 expired code, 30309 bad authenticationType, 30302 bad identifyType)
 *  [open] /client/account/loginByAuthCode {authCode} -> Session (100007 invalid code; the code is
 *         RobotApiStandIn's, signed with the shared --auth-secret; the account is made on first use)
 *  [open] /client/account/register {identifyType, identifierName, authType, md5Pwd, verifyCode,
 *         nickname, avatarUrl} -> {userId, nickname, avatarUrl, headImg, userAccount} (30321, 30315, 30310)
 *  [open] /client/account/password/reset {account, md5Pwd, code} -> {retBool: true} (30313, 30315)
 *  [open] /client/account/token/refresh {refreshToken} -> Session (30326 unknown, 30327 expired)
 *         /client/account/password/modify {oldMd5, newMd5} -> null (30323, 30324, 30325)
 *         /client/account/delete {code} (an UNREGISTER code) -> null
 *         /client/account/logout {} -> null (the token dies)
 *         /client/account/profile/get {} -> {userId, nickname, avatarUrl, headImg, userAccount}
 *         /client/account/profile/nickname/update {nickname} -> null (30332 over 128)
 *         /client/account/profile/avatar/upload {imageBase64} -> {avatarUrl} (an http URL this
 *         stand-in serves with GET; 30331 when not Base64)
 * Devices and binding
 *         /client/uc/listBindingByAccount {pageNo, pageSize, keyword} -> {data: [DeviceItem], pageNo, pageSize, total}
 *         /client/uc/setDeviceNickName {iotId, nickName} -> null
 *         /client/uc/unbindAccountAndDev {iotId} -> null (owner: unbinds and cancels its shares;
 *         receiver: drops the share; 31006 otherwise; thing.delete.notify to the users who lose it)
 *         /client/subdevices/list {iotId} -> {data: [DeviceItem], total}
 *         /client/qrcode/quick/bind {productKey, deviceName, origin} -> {orderKey, orderName, queryTag}
 *         (5005 unknown product, 31018 unknown device, 31065 bound to another user)
 *         /client/qrcode/quick/order/get {token, iotId, orderKey, orderName, queryTag}
 *         -> {taskStatus: 1 (done), failedDiff: null, previousDevices: [DeviceItem],
 *         devices: [DeviceItem + code 200]}   (the poll of GetDeviceListApi)
 *         /client/living/awss/token/create {productKeyList, devIdList, scene} -> {token, random}
 *         /client/awss/token/user/bind {productKey, deviceName, token, clientUniqueKey}
 *         -> {iotId, productKey, deviceName} (31008 unknown or expired token)
 *         /client/test/device/quick/bind {productKey, deviceName} -> {iotId, productKey, deviceName}
 *         /client/thing/allProductInfo/getByProductKey {productKey} -> {productKey, productName, nodeType, thumb}
 *         /client/net-bootable/product/thumbs {productKeys} -> {thumbs: {productKey: url}} (no keys: every
 *         product with a thumb)
 *         /client/device/wakeup {iotId} -> null (SLEEP becomes ONLINE; thing.status.notify to its users)
 *         /client/electric/quantity/timeline/get {iotId, beginTime, endTime}
 *         -> {iotId, timeline: [{time, value}]} (the BatteryPercentage values set so far)
 * Thing model (unknown iotId 36111, missing iotId 32803)
 *         /client/thing/info/get {iotId} -> {iotId, productKey, deviceName, sn, productName, nodeType, status, region, gmtCreate}
 *         /client/thing/tsl/getByProductKey {productKey, deviceName}
 *         -> {productKey, properties: [{identifier, name, accessMode, dataType: {type, specs}}], services: [{identifier}], events: []}
 *         /client/thing/properties/get/all {iotId} -> {iotId, propertyMap: {identifier: [{value, time}] (one per lens)}}
 *         /client/thing/properties/set {iotId, items: {identifier: value}, lensId} -> null
 *         (30113 when the product has a registered TSL without that identifier). A device with a
 *         signaling address gets the set (see Signaling hub) and its property push sets the values;
 *         its refusal is answered with its code, no answer in 5 s with 6221. Else the values are set here.
 *         /client/thing/status/get {iotId} -> {status, time}
 *         /client/thing/service/invoke {iotId, identifier, args, lensId} -> 6221 when the device is
 *         not online, else 34696: the cloud stand-in has no channel to devices (use signaling)
 *         /client/thing/events/get {iotId} -> {iotId, eventList: []}
 *         /client/thing/entity/get {iotId, attributeIdList, entityType, lastUpdateTime}
 *         /client/user/entity/get {attributeIdList, lastUpdateTime}
 *         -> {attributeMap: {"id": {id, value, updateTime}}, maxUpdateTimeValue} (only newer than lastUpdateTime)
 *         /client/thing/entity/set {iotId, attributeList: [{id, value}], entityType} -> null
 *         /client/user/entity/set {attributeList: [{id, value}]} -> null
 *         /client/pns/schedule/get {iotId} -> the schedule last set (null when none)
 *         /client/pns/schedule/set {iotId, schedule} -> null
 *         /client/pns/registerClient {clientAppVersion, clientOsVersion, clientExt, ...} -> null
 *         /client/pns/unregisterClient {} -> null
 * OTA (a device registered with firmware {moduleName, version, newVersion}; an upgrade takes 10 s)
 *         /client/living/ota/firmware/file/get {iotId, moduleName}
 *         -> {iotId, moduleName, currentVersion, firmwareVersion}, or null when up to date
 *         /client/living/ota/confirm/single {iotId, moduleName} -> null (33216 nothing to upgrade)
 *         /client/living/ota/confirm {devices: [{iotId}]} -> null
 *         /client/living/ota/progress/get {iotId, moduleName} -> {iotId, moduleName, step (0..100),
 *         status "IDLE"|"UPGRADING"|"SUCCEEDED", currentVersion}
 *         /client/app/ota/check {moduleName, version} -> {moduleName, version}: the version published for
 *         the module (apps, --app moduleName:version) when it isn't the caller's, else null
 * Regions and signaling
 *         /client/region/all {serviceNameList} -> {regionList: [{region, gatewayHost: {protocol, domain}}]}
 *         /client/thing/region/history {iotId, beginTime, endTime, serviceNameList, origin}
 *         -> {regionList: [{region, gatewayHost, startTime, endTime: null}]} (startTime: the device's
 *         registration or its earliest reported record or event, whichever is first)
 *         /client/thing/region/current {iotId, serviceNameList} -> {region, gatewayHost}
 *         /client/signaling/user/assign {group} -> SigAddress (the --signaling address)
 *         /client/signaling/thing/assign {group, iotId, region} -> SigAddress (the device's own
 *         signaling address when registered with one, else the --signaling address)
 * Playback (Clip = what a device reported; times in epoch ms; unknown iotId 36111)
 *  [open] /client/thing/playback/report {iotId, records: [{beginTime, endTime, media (Base64)}],
 *         events: [{beginTime, endTime, eventType, picture (Base64), desc}]} -> null (report(JSON) in-process)
 *         /client/playback/record/query {iotId, beginTime, endTime, pageSize (at most 100)}
 *         -> {recordFileList: [{beginTime, endTime}], nextValid, nextEndTime}: those beginning in the
 *         range, newest first; nextValid when more are left, nextEndTime = the last one's beginTime
 *         /client/playback/event/query, /client/playback/msg/event/query {..., eventTypes (none = all)}
 *         -> {eventList: [{beginTime, endTime, eventType, pictureId "local/iotId/beginTime"}], nextValid, nextEndTime}
 *         /client/playback/vod/url/get, /client/playback/event/url/get {iotId, beginTime, endTime, lensId}
 *         -> {vodUrl}: an http URL this stand-in serves with GET, the media of the records overlapping
 *         the range joined in time order (36120 when none overlaps)
 *         /client/playback/record/month/query, /client/playback/event/month/query,
 *         /client/playback/msg/month/query {iotId, month "yyyyMM"} -> {dayList: [day of month]}: the days
 *         (in this machine's time zone) on which a record, or an event, began (32803 month not yyyyMM)
 *         /client/playback/event/desc/get, /client/playback/msg/desc/get {productKey} -> {descMap:
 *         {eventType: desc}}: each type the product's devices reported, with the desc of its last report
 *         (else the type) (5005 unknown product)
 *         /client/playback/picture/get {pictureIdList} -> {pictureList: [{pictureId, url}]} (unknown ids left out)
 *         /client/playback/record/delete {iotId, beginTime, endTime} -> null
 *         /client/playback/event/batch/delete, /client/playback/msg/batch/delete {iotId, eventIds
 *         (their beginTimes)} -> null
 *         /client/playback/service/current/get {iotId} -> null (no storage plan: every report is kept)
 * Sharing (owner = the user a device is bound to)
 *         /client/share/qrcode/generate {iotIdList, permissionList}
 *         -> {qrKey, expireTime (epoch ms, 10 min), failList: [{iotId, code}]}
 *         /client/share/qrcode/scanBind {qrKey} -> {iotIdList} (31067 unknown or expired key)
 *         /client/share/devices {iotIdList, account, receiverType "MOBILE"|"EMAIL", permissionList,
 *         description} -> {batchId, failList: [{iotId, code}]} (30313 unknown receiver)
 *         /client/share/sharedUser/list {iotId, pageNo, pageSize}
 *         -> {items: [{recordId, receiverAlias, receiverAccount, permissionList, status, gmtCreate}], total}
 *         /client/share/cancel {recordIdList} -> null
 *         /client/share/permission/set {recordId, permissionList} -> null
 *         /client/share/sharedCount/list {pageNo, pageSize} -> {items: [{iotId, productKey, deviceName, nickName, shareCount}], total}
 *         /client/share/notice/list {pageNo, pageSize, type "BATCH"}
 *         -> {data: [{batchId, gmtCreate, initiatorAlias, receiverAlias, isReceiver, batchInfo: {recordCount}}], total}
 *         /client/share/record/queryByBatch {batchId, pageNo, pageSize}
 *         -> {data: [{recordId, iotId, productKey, deviceName, receiverAlias, initiatorAlias, permissionList, status, gmtCreate}], total}
 *         /client/share/confirm {recordIdList, agree 1|0} -> null (the receiver answers INIT records)
 *
 * Signaling hub (TCP at the --signaling address, the framing of stubs/rtcx/im/sdk/SigConnection.java)
 *   A connection's login (type 2) must carry a live token, else it is closed. The hub pushes (type 0,
 *   dst = userId, data {productKey, deviceName, lensId, id, method, params}) to every connection of
 *   the users a device is bound or shared to: thing.delete.notify {iotId} on unbind, thing.status.notify
 *   {iotId, status} on a status change, and each notification the device sends on the hub's link to it,
 *   iotId added (thing.event.property.post {iotId, lensId, items} also sets the values here). A request
 *   to the hub is answered code 200 for thing.topic.register / unregister, else 6221 (no route: devices
 *   are reached at the address /client/signaling/thing/assign gives).
 *   To a device: the hub opens a link to its signaling address (login src "cloud") and sends
 *   thing.property.set {iotId, lensId, items} with the id of the HTTP request; the device answers, then pushes.
 *
 * Start: main [--port 18080] [--host 127.0.0.1] [--stun 127.0.0.1:3478]
 *   [--signaling tcp://127.0.0.1:19000] [--app-key k --app-secret s] [--auth-secret s] [--app moduleName:version]...
 *   [--token-ttl seconds] [--device productKey:deviceName[:id=value,id=value...]]... [--devices file.json]
 * The devices file holds a JSON array of {productKey, deviceName, productName, status, properties:
 * {id: value}, tsl, services: [identifier], signaling: {protocol, ip, port}, gateway: iotId,
 * firmware: {moduleName, version, newVersion}, thumb}; registerDevice takes the same in-process.
 */
package com.talmerex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import rtcx.im.sdk.Message;

public class CloudStandIn extends JsonHttpStandIn {
    static final int REGION_ID = 1;
    static final String REGION = "local";
    static final long CODE_TTL_MS = 5 * 60_000L;
    static final long SHARE_QR_TTL_MS = 10 * 60_000L;
    static final long SHARE_EXPIRY_MS = 7 * 24 * 3600_000L;
    static final long REFRESH_TTL_MS = 30L * 24 * 3600_000L;
    static final long OTA_MS = 10_000L;
    static final int INIT = 0, ACCEPT = 1, REFUSE = 2, CANCEL = 3, EXPIRED = 4;
    static final List<String> CODE_TYPES = Arrays.asList("LOGIN", "REGISTER", "RESET_PWD", "UNREGISTER");
    static final Pattern PHONE = Pattern.compile("\\+?\\d{5,15}");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static class User {
        long id;
        String account;
        String md5Pwd;
        String nickname;
        String avatarUrl;
        final Map<Integer, JSONObject> entities = new HashMap<>();
    }

    static class Session {
        long userId;
        String token;
        String refreshToken;
        long expireAt;
        long refreshExpireAt;
    }

    static class Product {
        String productKey;
        String name;
        String thumb;
        JSONObject tsl;
        final List<String> services = new ArrayList<>();
    }

    static class Device {
        String iotId;
        String productKey;
        String deviceName;
        String gateway;
        String nodeType = "DEVICE";
        int status = 1;
        long created = System.currentTimeMillis();
        Long owner;
        long boundAt;
        JSONObject signaling;
        JSONObject firmware;
        long upgradeStart;
        Object schedule;
        final Map<String, JSONArray> props = new LinkedHashMap<>();
        final List<JSONObject> history = new ArrayList<>();
        final Map<Integer, JSONObject> entities = new HashMap<>();
        final List<Clip> records = new ArrayList<>();
        final List<Clip> events = new ArrayList<>();
    }

    /** A record or an event a device reported: times in ms, its media or picture bytes. */
    static class Clip {
        long begin;
        long end;
        String eventType;
        String desc;
        byte[] data;
    }

    static class Share {
        long id;
        long batchId;
        String iotId;
        long from;
        long to;
        List<String> perms;
        int status = INIT;
        long gmtCreate = System.currentTimeMillis();
    }

    /** One call: the signed-in user (null on open paths), its token and the params. */
    static class Call {
        String id;
        User user;
        String token;
        JSONObject params;
    }

    interface Api {
        Object call(Call c);
    }

    private final Map<String, Api> openApis = new HashMap<>();
    private final Map<String, Api> authApis = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshes = new HashMap<>();
    private final Map<String, Object[]> codes = new HashMap<>(); // account|type -> {code, expiry}
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> nicknames = new HashMap<>(); // userId|iotId -> nickname
    private final Map<Long, Share> shares = new LinkedHashMap<>();
    private final Map<String, Object[]> shareQrs = new HashMap<>(); // qrKey -> {from, iotIds, perms, expiry}
    private final Map<String, Object[]> orders = new HashMap<>(); // orderKey -> {userId, iotId, previous}
    private final Map<String, Object[]> bindTokens = new HashMap<>(); // token -> {userId, expiry}
    private final Map<Long, JSONObject> pushClients = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private ServerSocket hub;
    private final Map<Socket, Long> hubClients = new ConcurrentHashMap<>(); // app connections -> userId
    private final Map<String, Socket> deviceLinks = new ConcurrentHashMap<>(); // iotId -> the hub's link to it
    private final Map<Long, CompletableFuture<JSONObject>> pending = new ConcurrentHashMap<>(); // seq -> answer
    private final AtomicLong hubSeq = new AtomicLong(1);
    private long nextUserId = 10001;
    private long nextShareId = 1;
    private long nextBatchId = 1;

    /** Settings, as the options of main set them; change them before start. */
    public String host = "127.0.0.1";
    public String stun = "127.0.0.1:3478";
    /** The signaling hub's address; port 0 picks a free one at start (main's default is 19000). */
    public JSONObject signaling = address("tcp://127.0.0.1:0");
    public String appKey;
    public String appSecret;
    public String authSecret = RobotApiStandIn.DEFAULT_AUTH_SECRET;
    public long tokenTtlMs = 24 * 3600_000L;
    /** The app versions published for /client/app/ota/check: moduleName -> version. */
    public final Map<String, String> apps = new HashMap<>();

    public CloudStandIn() {
        openApis.put("/client/datacenter/get", c -> dataCenter(c, false));
        openApis.put("/client/datacenter/getByRegionId", c -> dataCenter(c, true));
        openApis.put("/client/account/sendCode", this::sendCode);
        openApis.put("/client/account/login", this::login);
        openApis.put("/client/account/loginByAuthCode", this::loginByAuthCode);
        openApis.put("/client/account/register", this::register);
        openApis.put("/client/account/password/reset", this::resetPassword);
        openApis.put("/client/account/token/refresh", this::refreshToken);
        authApis.put("/client/account/password/modify", this::modifyPassword);
        authApis.put("/client/account/delete", this::deleteUser);
        authApis.put("/client/account/logout", c -> {
            sessions.remove(c.token);
            return null;
        });
        authApis.put("/client/account/profile/get", c -> profile(c.user));
        authApis.put("/client/account/profile/nickname/update", c -> {
            String nickname = required(c.params, "nickname");
            if (nickname.length() > 128) {
                throw new Fail(30332, "nickName longer than 128");
            }
            c.user.nickname = nickname;
            return null;
        });
        authApis.put("/client/account/profile/avatar/upload", this::uploadAvatar);

        authApis.put("/client/uc/listBindingByAccount", this::listBinding);
        authApis.put("/client/uc/setDeviceNickName", c -> {
            Device d = device(c);
            String nickName = str(c.params, "nickName");
            if (nickName.length() > 128) {
                throw new Fail(30332, "nickName longer than 128");
            }
            nicknames.put(c.user.id + "|" + d.iotId, nickName);
            return null;
        });
        authApis.put("/client/uc/unbindAccountAndDev", this::unbind);
        authApis.put("/client/subdevices/list", this::subDevices);
        authApis.put("/client/qrcode/quick/bind", this::quickBind);
        authApis.put("/client/qrcode/quick/order/get", this::quickBindOrder);
        authApis.put("/client/living/awss/token/create", c -> {
            String token = randomHex(16);
            String random = randomHex(8);
            bindTokens.put(token, new Object[]{c.user.id, System.currentTimeMillis() + SHARE_QR_TTL_MS});
            return obj("token", token, "random", random);
        });
        authApis.put("/client/awss/token/user/bind", c -> {
            Object[] t = bindTokens.get(str(c.params, "token"));
            if (t == null || !t[0].equals(c.user.id) || (Long) t[1] < System.currentTimeMillis()) {
                throw new Fail(31008, "bind token expired or unknown");
            }
            return bindResult(bindTo(c.user, required(c.params, "productKey"), required(c.params, "deviceName")));
        });
        authApis.put("/client/test/device/quick/bind",
                c -> bindResult(bindTo(c.user, required(c.params, "productKey"), required(c.params, "deviceName"))));
        authApis.put("/client/thing/allProductInfo/getByProductKey", c -> {
            Product p = product(required(c.params, "productKey"));
            return obj("productKey", p.productKey, "productName", p.name, "nodeType", "DEVICE", "thumb", p.thumb);
        });
        authApis.put("/client/net-bootable/product/thumbs", c -> {
            JSONObject thumbs = new JSONObject(true);
            JSONArray keys = c.params.getJSONArray("productKeys");
            List<String> wanted = keys == null || keys.isEmpty() ? new ArrayList<>(products.keySet()) : strings(keys);
            for (String key : wanted) {
                Product p = products.get(key);
                if (p != null && p.thumb != null) {
                    thumbs.put(p.productKey, p.thumb);
                }
            }
            return obj("thumbs", thumbs);
        });
        authApis.put("/client/device/wakeup", c -> {
            Device d = device(c);
            if (d.status == 3) {
                d.status = 1;
                log("device " + d.iotId + " woke up");
                push(users(d), d, "thing.status.notify", randomHex(8), obj("iotId", d.iotId, "status", d.status));
            }
            return null;
        });
        authApis.put("/client/electric/quantity/timeline/get", this::electricQuantity);

        authApis.put("/client/thing/info/get", c -> thingInfo(device(c)));
        authApis.put("/client/thing/tsl/getByProductKey", c -> tsl(product(required(c.params, "productKey"))));
        authApis.put("/client/thing/properties/get/all", c -> {
            Device d = device(c);
            return obj("iotId", d.iotId, "propertyMap", new JSONObject(new LinkedHashMap<>(d.props)));
        });
        authApis.put("/client/thing/properties/set", this::setProperties);
        authApis.put("/client/thing/status/get", c -> obj("status", device(c).status, "time", System.currentTimeMillis()));
        authApis.put("/client/thing/service/invoke", c -> {
            Device d = device(c);
            log("service " + str(c.params, "identifier") + " for " + d.iotId + " has no cloud route");
            if (d.status != 1) {
                throw new Fail(6221, "device not online");
            }
            throw new Fail(34696, "the cloud stand-in has no channel to devices; services go over signaling");
        });
        authApis.put("/client/thing/events/get", c -> obj("iotId", device(c).iotId, "eventList", new JSONArray()));
        authApis.put("/client/thing/entity/get", c -> entities(device(c).entities, c.params));
        authApis.put("/client/thing/entity/set", c -> setEntities(device(c).entities, c.params));
        authApis.put("/client/user/entity/get", c -> entities(c.user.entities, c.params));
        authApis.put("/client/user/entity/set", c -> setEntities(c.user.entities, c.params));
        authApis.put("/client/pns/schedule/get", c -> device(c).schedule);
        authApis.put("/client/pns/schedule/set", c -> {
            Object schedule = c.params.get("schedule");
            device(c).schedule = schedule instanceof String && JSON.isValid((String) schedule) ? JSON.parse((String) schedule) : schedule;
            return null;
        });
        authApis.put("/client/pns/registerClient", c -> {
            pushClients.put(c.user.id, c.params);
            return null;
        });
        authApis.put("/client/pns/unregisterClient", c -> {
            pushClients.remove(c.user.id);
            return null;
        });

        authApis.put("/client/living/ota/firmware/file/get", c -> {
            Device d = device(c);
            return upgradable(d) ? obj("iotId", d.iotId, "moduleName", d.firmware.getString("moduleName"),
                    "currentVersion", d.firmware.getString("version"), "firmwareVersion", d.firmware.getString("newVersion")) : null;
        });
        authApis.put("/client/living/ota/confirm/single", c -> {
            startUpgrade(device(c));
            return null;
        });
        authApis.put("/client/living/ota/confirm", c -> {
            JSONArray list = c.params.getJSONArray("devices");
            for (int i = 0; list != null && i < list.size(); i++) {
                startUpgrade(device(list.getJSONObject(i).getString("iotId")));
            }
            return null;
        });
        authApis.put("/client/living/ota/progress/get", c -> otaProgress(device(c)));
        authApis.put("/client/app/ota/check", c -> {
            String module = required(c.params, "moduleName");
            String version = apps.get(module);
            return version == null || version.equals(str(c.params, "version")) ? null : obj("moduleName", module, "version", version);
        });

        authApis.put("/client/region/all", c -> obj("regionList", new JSONArray(Collections.singletonList(region()))));
        authApis.put("/client/thing/region/history", c -> {
            JSONObject r = region();
            r.put("startTime", since(device(c)));
            r.put("endTime", null);
            return obj("regionList", new JSONArray(Collections.singletonList(r)));
        });
        authApis.put("/client/thing/region/current", c -> {
            device(c);
            return region();
        });
        authApis.put("/client/signaling/user/assign", c -> sigAddress(signaling));
        authApis.put("/client/signaling/thing/assign", c -> {
            Device d = device(c);
            return sigAddress(d.signaling != null ? d.signaling : signaling);
        });

        openApis.put("/client/thing/playback/report", c -> {
            report(device(c), c.params);
            return null;
        });
        authApis.put("/client/playback/record/query", c -> timeline(device(c), c.params, false));
        authApis.put("/client/playback/event/query", c -> timeline(device(c), c.params, true));
        authApis.put("/client/playback/msg/event/query", c -> timeline(device(c), c.params, true));
        authApis.put("/client/playback/vod/url/get", c -> vodUrl(device(c), c.params));
        authApis.put("/client/playback/event/url/get", c -> vodUrl(device(c), c.params));
        authApis.put("/client/playback/picture/get", this::pictures);
        authApis.put("/client/playback/record/month/query", c -> days(device(c), c.params, false));
        authApis.put("/client/playback/event/month/query", c -> days(device(c), c.params, true));
        authApis.put("/client/playback/msg/month/query", c -> days(device(c), c.params, true));
        authApis.put("/client/playback/event/desc/get", this::eventDescs);
        authApis.put("/client/playback/msg/desc/get", this::eventDescs);
        authApis.put("/client/playback/record/delete", c -> {
            long begin = c.params.getLongValue("beginTime");
            long end = c.params.getLongValue("endTime");
            device(c).records.removeIf(r -> r.begin >= begin && r.begin <= end);
            return null;
        });
        authApis.put("/client/playback/service/current/get", c -> {
            device(c);
            return null;
        });
        authApis.put("/client/playback/event/batch/delete", this::deleteEvents);
        authApis.put("/client/playback/msg/batch/delete", this::deleteEvents);

        authApis.put("/client/share/qrcode/generate", this::shareQrGenerate);
        authApis.put("/client/share/qrcode/scanBind", this::shareQrScan);
        authApis.put("/client/share/devices", this::shareDevices);
        authApis.put("/client/share/sharedUser/list", this::sharedUsers);
        authApis.put("/client/share/cancel", c -> {
            for (Share s : records(c.params.getJSONArray("recordIdList"))) {
                if (s.from != c.user.id && s.to != c.user.id) {
                    throw new Fail(2065, "not your share " + s.id);
                }
                s.status = CANCEL;
            }
            return null;
        });
        authApis.put("/client/share/permission/set", c -> {
            Share s = shares.get(c.params.getLong("recordId"));
            if (s == null || s.from != c.user.id) {
                throw new Fail(2065, "no such share of yours");
            }
            s.perms = strings(c.params.getJSONArray("permissionList"));
            return null;
        });
        authApis.put("/client/share/sharedCount/list", this::sharedCounts);
        authApis.put("/client/share/notice/list", this::shareNotices);
        authApis.put("/client/share/record/queryByBatch", this::shareBatchRecords);
        authApis.put("/client/share/confirm", c -> {
            int agree = c.params.getIntValue("agree");
            for (Share s : records(c.params.getJSONArray("recordIdList"))) {
                if (s.to != c.user.id) {
                    throw new Fail(2065, "not shared with you " + s.id);
                }
                if (status(s) == INIT) {
                    s.status = agree == 1 ? ACCEPT : REFUSE;
                }
            }
            return null;
        });
    }

    @Override
    protected String name() {
        return "cloud";
    }

    /** The last code sent to an account for a verifyCodeType name, as its SMS would show it. */
    public synchronized String lastCode(String account, String type) {
        Object[] c = codes.get(account + "|" + type);
        return c == null ? null : (String) c[0];
    }

    /** Only while started: the address this stand-in gives out as the gateway. */
    String gatewayDomain() {
        return host + ":" + port();
    }

    @Override
    protected Object[] answer(HttpExchange exchange, String path, byte[] body) {
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            return file == null ? null : new Object[]{file, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg"};
        }
        Api open = openApis.get(path);
        Api authed = authApis.get(path);
        if (!"POST".equals(method) || (open == null && authed == null)) {
            log(method + " " + path + " -> 404");
            return null;
        }
        JSONObject reply = new JSONObject(true);
        String who = "-";
        try {
            JSONObject envelope = parse(body);
            reply.put("id", envelope.getString("id"));
            checkSignature(exchange.getRequestHeaders(), path, body);
            Call c = new Call();
            c.id = str(envelope, "id").isEmpty() ? randomHex(8) : str(envelope, "id");
            c.params = envelope.getJSONObject("params") != null ? envelope.getJSONObject("params") : new JSONObject();
            Object data;
            synchronized (this) {
                if (authed != null) {
                    JSONObject request = envelope.getJSONObject("request");
                    c.token = str(request, "token").isEmpty() ? str(request, "bizToken") : str(request, "token");
                    Session s = sessions.get(c.token);
                    if (s == null || s.expireAt < System.currentTimeMillis() || !users.containsKey(s.userId)) {
                        throw new Fail(30314, "token invalid");
                    }
                    c.user = users.get(s.userId);
                    who = c.user.account;
                    data = authed.call(c);
                } else {
                    data = open.call(c);
                }
            }
            reply.put("code", 200);
            reply.put("message", "success");
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("message", f.getMessage());
            reply.put("data", null);
        }
        log("POST " + path + " user=" + who + " -> " + reply.getIntValue("code")
                + (reply.getIntValue("code") == 200 ? "" : " " + reply.getString("message")));
        return json(reply);
    }

    private void checkSignature(Headers h, String path, byte[] body) {
        if (appKey == null) {
            return;
        }
        if (!appKey.equals(h.getFirst("x-ca-key"))) {
            throw new Fail(30607, "unknown app key");
        }
        if (!b64(digest("MD5", body)).equals(h.getFirst("Content-MD5"))) {
            throw new Fail(30607, "Content-MD5 does not match the body");
        }
        StringBuilder s = new StringBuilder("POST\n");
        for (String k : new String[]{"Accept", "Content-MD5", "Content-Type", "Date"}) {
            s.append(nz(h.getFirst(k))).append('\n');
        }
        String listed = h.getFirst("x-ca-signature-headers");
        List<String> keys = new ArrayList<>(listed == null || listed.isEmpty()
                ? Arrays.asList("x-ca-key", "x-ca-nonce", "x-ca-timestamp") : Arrays.asList(listed.split(",")));
        Collections.sort(keys);
        for (String k : keys) {
            s.append(k.trim()).append(':').append(nz(h.getFirst(k.trim()))).append('\n');
        }
        s.append(path);
        if (!b64(RobotApiStandIn.hmac(appSecret, s.toString())).equals(h.getFirst("x-ca-signature"))) {
            throw new Fail(30607, "signature invalid");
        }
    }

    // ---- bootstrap

    private Object dataCenter(Call c, boolean byRegion) {
        if (byRegion && c.params.getIntValue("regionId") != REGION_ID) {
            throw new Fail(36110, "no data centre " + c.params.get("regionId"));
        }
        JSONArray wanted = c.params.getJSONArray("services");
        JSONArray addresses = new JSONArray();
        String[][] all = {{"gateway", gatewayDomain(), "http"}, {"stun", stun, "stun"}, {"webH5", gatewayDomain(), "http"}};
        for (String[] a : all) {
            if (wanted == null || wanted.contains(a[0])) {
                addresses.add(obj("name", a[0], "domain", a[1], "protocol", a[2]));
            }
        }
        return obj("regionId", REGION_ID, "addresses", addresses);
    }

    // ---- account

    private Object sendCode(Call c) {
        String account = account(c.params.getString("identifierName"));
        String type = enumName(c.params.get("verifyCodeType"), CODE_TYPES, 30319);
        boolean known = findUser(account) != null;
        if (type.equals("REGISTER") && known) {
            throw new Fail(30321, "account already registered");
        }
        if (!type.equals("REGISTER") && !known) {
            throw new Fail(30313, "account not registered");
        }
        String code = digits(6);
        codes.put(account + "|" + type, new Object[]{code, System.currentTimeMillis() + CODE_TTL_MS});
        log("SMS code for " + account + " (" + type + "): " + code);
        return null;
    }

    private void checkCode(String account, String type, String code) {
        Object[] c = codes.get(account + "|" + type);
        if (c == null || !c[0].equals(code)) {
            throw new Fail(30315, "verification code wrong");
        }
        if ((Long) c[1] < System.currentTimeMillis()) {
            throw new Fail(30320, "verification code expired");
        }
        codes.remove(account + "|" + type);
    }

    private Object login(Call c) {
        enumName(c.params.get("identifyType"), Arrays.asList("MOBILE", "EMAIL"), 30302);
        String account = account(c.params.getString("identifierName"));
        String how = enumName(c.params.get("authenticationType"), Arrays.asList("PASSWORD", "MOBILE_CODE"), 30309);
        User u = findUser(account);
        if (u == null) {
            throw new Fail(30313, "account not registered");
        }
        String secret = str(c.params, "authenticationCode");
        if (how.equals("PASSWORD")) {
            if (u.md5Pwd == null || !u.md5Pwd.equalsIgnoreCase(secret)) {
                throw new Fail(30316, "wrong account or password");
            }
        } else {
            checkCode(account, "LOGIN", secret);
        }
        return newSession(u);
    }

    private Object loginByAuthCode(Call c) {
        String account = RobotApiStandIn.verifyAuthCode(str(c.params, "authCode"), authSecret);
        if (account == null) {
            throw new Fail(100007, "invalid auth code");
        }
        User u = findUser(account);
        return newSession(u != null ? u : newUser(account, null));
    }

    private Object register(Call c) {
        String account = account(c.params.getString("identifierName"));
        if (findUser(account) != null) {
            throw new Fail(30321, "account already registered");
        }
        String md5Pwd = str(c.params, "md5Pwd");
        if (md5Pwd.isEmpty()) {
            throw new Fail(30310, "password invalid");
        }
        checkCode(account, "REGISTER", str(c.params, "verifyCode"));
        User u = newUser(account, md5Pwd);
        if (!str(c.params, "nickname").isEmpty()) {
            u.nickname = str(c.params, "nickname");
        }
        if (!str(c.params, "avatarUrl").isEmpty()) {
            u.avatarUrl = str(c.params, "avatarUrl");
        }
        return profile(u);
    }

    private Object resetPassword(Call c) {
        String account = account(c.params.getString("account"));
        User u = findUser(account);
        if (u == null) {
            throw new Fail(30313, "account not registered");
        }
        String md5Pwd = str(c.params, "md5Pwd");
        if (md5Pwd.isEmpty()) {
            throw new Fail(30310, "password invalid");
        }
        checkCode(account, "RESET_PWD", str(c.params, "code"));
        u.md5Pwd = md5Pwd;
        sessions.values().removeIf(s -> s.userId == u.id);
        log("password reset for " + account);
        return obj("retBool", true);
    }

    private Object refreshToken(Call c) {
        Session old = refreshes.remove(str(c.params, "refreshToken"));
        if (old == null || !users.containsKey(old.userId)) {
            throw new Fail(30326, "refreshToken invalid");
        }
        sessions.remove(old.token);
        if (old.refreshExpireAt < System.currentTimeMillis()) {
            throw new Fail(30327, "refreshToken expired");
        }
        return newSession(users.get(old.userId));
    }

    private Object modifyPassword(Call c) {
        String oldMd5 = str(c.params, "oldMd5");
        String newMd5 = str(c.params, "newMd5");
        if (c.user.md5Pwd == null || !c.user.md5Pwd.equalsIgnoreCase(oldMd5)) {
            throw new Fail(30323, "old password wrong");
        }
        if (newMd5.isEmpty()) {
            throw new Fail(30324, "new password invalid");
        }
        if (newMd5.equalsIgnoreCase(oldMd5)) {
            throw new Fail(30325, "new password equals the old one");
        }
        c.user.md5Pwd = newMd5;
        return null;
    }

    private Object deleteUser(Call c) {
        User u = c.user;
        checkCode(u.account, "UNREGISTER", str(c.params, "code"));
        for (Device d : devices.values()) {
            if (u.id == (d.owner == null ? -1 : d.owner)) {
                release(d);
            }
        }
        for (Share s : shares.values()) {
            if (s.to == u.id && s.status < REFUSE) {
                s.status = CANCEL;
            }
        }
        users.remove(u.id);
        sessions.values().removeIf(s -> s.userId == u.id);
        log("user " + u.account + " deleted");
        return null;
    }

    private Object uploadAvatar(Call c) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(required(c.params, "imageBase64"));
        } catch (IllegalArgumentException e) {
            throw new Fail(30331, "avatar is not Base64");
        }
        String path = "/files/avatar/" + c.user.id + "-" + randomHex(4) + ".jpg";
        files.put(path, image);
        c.user.avatarUrl = "http://" + gatewayDomain() + path;
        return obj("avatarUrl", c.user.avatarUrl);
    }

    private User newUser(String account, String md5Pwd) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.md5Pwd = md5Pwd;
        u.nickname = account;
        users.put(u.id, u);
        log("user " + u.id + " " + account + " registered");
        return u;
    }

    private User findUser(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private static String account(String identifier) {
        String account = identifier == null ? "" : identifier.trim();
        if (!PHONE.matcher(account).matches() && !EMAIL.matcher(account).matches()) {
            throw new Fail(30303, "account is not a phone number or e-mail: " + account);
        }
        return account;
    }

    private JSONObject profile(User u) {
        return obj("userId", u.id, "nickname", u.nickname, "avatarUrl", u.avatarUrl, "headImg", u.avatarUrl,
                "userAccount", u.account);
    }

    private JSONObject newSession(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.token = randomHex(16);
        s.refreshToken = randomHex(16);
        s.expireAt = System.currentTimeMillis() + tokenTtlMs;
        s.refreshExpireAt = System.currentTimeMillis() + REFRESH_TTL_MS;
        sessions.put(s.token, s);
        refreshes.put(s.refreshToken, s);
        JSONObject d = profile(u);
        d.put("accountList", new JSONArray(Collections.singletonList(obj("account", u.account))));
        d.put("token", s.token);
        d.put("accessTokenExpireTime", s.expireAt);
        d.put("refreshToken", s.refreshToken);
        d.put("refreshTokenExpireTime", s.refreshExpireAt);
        log("user " + u.account + " signed in");
        return d;
    }

    // ---- devices

    /** Registers (or replaces) a device, as the --device and --devices options do. */
    public synchronized String registerDevice(JSONObject spec) {
        String pk = required(spec, "productKey");
        String dn = required(spec, "deviceName");
        Product p = products.get(pk);
        if (p == null) {
            p = new Product();
            p.productKey = pk;
            p.name = pk;
            products.put(pk, p);
        }
        if (!str(spec, "productName").isEmpty()) {
            p.name = str(spec, "productName");
        }
        if (!str(spec, "thumb").isEmpty()) {
            p.thumb = str(spec, "thumb");
        }
        if (spec.getJSONObject("tsl") != null) {
            p.tsl = spec.getJSONObject("tsl");
        }
        for (String service : strings(spec.getJSONArray("services"))) {
            if (!p.services.contains(service)) {
                p.services.add(service);
            }
        }
        Device d = new Device();
        d.iotId = pk + dn;
        d.productKey = pk;
        d.deviceName = dn;
        if (spec.containsKey("status")) {
            d.status = spec.getIntValue("status");
        }
        d.signaling = spec.getJSONObject("signaling");
        d.firmware = spec.getJSONObject("firmware");
        d.gateway = spec.getString("gateway");
        Device parent = d.gateway == null ? null : devices.get(d.gateway);
        if (parent != null) {
            parent.nodeType = "GATEWAY";
        }
        JSONObject props = spec.getJSONObject("properties");
        if (props != null) {
            for (Map.Entry<String, Object> e : props.entrySet()) {
                setProperty(d, e.getKey(), e.getValue(), 0);
            }
        }
        devices.put(d.iotId, d);
        log("device " + d.iotId + " registered (" + pk + "/" + dn + ", " + d.props.size() + " properties)");
        return d.iotId;
    }

    private Device device(Call c) {
        String iotId = str(c.params, "iotId");
        JSONObject info = c.params.getJSONObject("deviceInfo");
        if (iotId.isEmpty() && info != null) {
            iotId = str(info, "iotId");
        }
        if (iotId.isEmpty() && !str(c.params, "productKey").isEmpty()) {
            iotId = str(c.params, "productKey") + str(c.params, "deviceName");
        }
        if (iotId.isEmpty()) {
            throw new Fail(32803, "missing iotId");
        }
        return device(iotId);
    }

    private Device device(String iotId) {
        Device d = devices.get(iotId);
        if (d == null) {
            throw new Fail(36111, "unknown device " + iotId);
        }
        return d;
    }

    private Product product(String productKey) {
        Product p = products.get(productKey);
        if (p == null) {
            throw new Fail(5005, "unknown product " + productKey);
        }
        return p;
    }

    /** The devices the user sees: bound ones, then accepted shares, each with the share (or null). */
    private List<Object[]> visible(User u) {
        List<Object[]> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.owner != null && d.owner == u.id) {
                list.add(new Object[]{d, null, d.boundAt});
            }
        }
        for (Share s : shares.values()) {
            if (s.to == u.id && status(s) == ACCEPT && devices.containsKey(s.iotId)) {
                list.add(new Object[]{devices.get(s.iotId), s, s.gmtCreate});
            }
        }
        list.sort((a, b) -> Long.compare((Long) a[2], (Long) b[2]));
        return list;
    }

    private JSONObject item(User u, Device d, Share share) {
        String nick = nicknames.get(u.id + "|" + d.iotId);
        return obj("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName,
                "productName", products.get(d.productKey).name, "nickName", nick == null || nick.isEmpty() ? d.deviceName : nick,
                "status", d.status, "nodeType", d.nodeType, "region", REGION, "owned", share == null ? "1" : "0",
                "sharePermissionList", share == null ? null : new JSONArray(new ArrayList<>(share.perms)),
                "gmtCreate", share == null ? d.boundAt : share.gmtCreate);
    }

    private Object listBinding(Call c) {
        String keyword = str(c.params, "keyword");
        List<JSONObject> all = new ArrayList<>();
        for (Object[] v : visible(c.user)) {
            JSONObject it = item(c.user, (Device) v[0], (Share) v[1]);
            if (it.getString("nickName").contains(keyword) || it.getString("deviceName").contains(keyword)) {
                all.add(it);
            }
        }
        return page(c.params, all, "data");
    }

    private Object subDevices(Call c) {
        Device gateway = device(c);
        JSONArray data = new JSONArray();
        for (Object[] v : visible(c.user)) {
            if (gateway.iotId.equals(((Device) v[0]).gateway)) {
                data.add(item(c.user, (Device) v[0], (Share) v[1]));
            }
        }
        for (Device d : devices.values()) {
            if (gateway.iotId.equals(d.gateway) && d.owner == null) {
                data.add(item(c.user, d, null));
            }
        }
        return obj("data", data, "total", data.size());
    }

    private Object unbind(Call c) {
        Device d = device(c);
        if (d.owner != null && d.owner == c.user.id) {
            List<Long> losers = users(d);
            release(d);
            log("user " + c.user.account + " unbound " + d.iotId);
            push(losers, d, "thing.delete.notify", c.id, obj("iotId", d.iotId));
            return null;
        }
        for (Share s : shares.values()) {
            if (s.to == c.user.id && s.iotId.equals(d.iotId) && status(s) == ACCEPT) {
                s.status = CANCEL;
                log("user " + c.user.account + " dropped the share of " + d.iotId);
                push(Collections.singletonList(c.user.id), d, "thing.delete.notify", c.id, obj("iotId", d.iotId));
                return null;
            }
        }
        throw new Fail(31006, "device not bound to you");
    }

    private void release(Device d) {
        for (Share s : shares.values()) {
            if (s.iotId.equals(d.iotId) && status(s) <= ACCEPT) {
                s.status = CANCEL;
            }
        }
        nicknames.remove(d.owner + "|" + d.iotId);
        d.owner = null;
    }

    private Device bindTo(User u, String productKey, String deviceName) {
        product(productKey);
        Device d = devices.get(productKey + deviceName);
        if (d == null) {
            throw new Fail(31018, "no device " + productKey + "/" + deviceName);
        }
        if (d.owner != null && d.owner != u.id) {
            throw new Fail(31065, "device bound to another user");
        }
        if (d.owner == null) {
            d.owner = u.id;
            d.boundAt = System.currentTimeMillis();
            log("user " + u.account + " bound " + d.iotId);
        }
        return d;
    }

    private static JSONObject bindResult(Device d) {
        return obj("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName);
    }

    private Object quickBind(Call c) {
        String pk = required(c.params, "productKey");
        String dn = required(c.params, "deviceName");
        JSONArray previous = new JSONArray();
        for (Object[] v : visible(c.user)) {
            previous.add(item(c.user, (Device) v[0], (Share) v[1]));
        }
        Device d = bindTo(c.user, pk, dn);
        String orderKey = randomHex(8);
        orders.put(orderKey, new Object[]{c.user.id, d.iotId, previous});
        return obj("orderKey", orderKey, "orderName", d.iotId, "queryTag", randomHex(4));
    }

    private Object quickBindOrder(Call c) {
        Object[] order = orders.get(str(c.params, "orderKey"));
        if (order == null || !order[0].equals(c.user.id)) {
            throw new Fail(32802, "unknown order");
        }
        Device d = device((String) order[1]);
        JSONArray done = new JSONArray();
        if (d.owner != null && d.owner == c.user.id) {
            JSONObject it = item(c.user, d, null);
            it.put("code", 200);
            done.add(it);
        }
        return obj("taskStatus", 1, "failedDiff", null, "previousDevices", order[2], "devices", done);
    }

    private Object electricQuantity(Call c) {
        Device d = device(c);
        long begin = c.params.getLongValue("beginTime");
        long end = c.params.containsKey("endTime") ? c.params.getLongValue("endTime") : Long.MAX_VALUE;
        JSONArray timeline = new JSONArray();
        for (JSONObject h : d.history) {
            long t = h.getLongValue("time");
            if ("BatteryPercentage".equals(h.getString("identifier")) && t >= begin && t <= end) {
                timeline.add(obj("time", t, "value", h.get("value")));
            }
        }
        return obj("iotId", d.iotId, "timeline", timeline);
    }

    // ---- thing model

    private JSONObject thingInfo(Device d) {
        return obj("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName, "sn", d.deviceName,
                "productName", products.get(d.productKey).name, "nodeType", d.nodeType, "status", d.status,
                "region", REGION, "gmtCreate", d.created);
    }

    private JSONObject tsl(Product p) {
        if (p.tsl != null) {
            JSONObject t = (JSONObject) p.tsl.clone();
            t.put("productKey", p.productKey);
            return t;
        }
        Map<String, Object> seen = new LinkedHashMap<>();
        for (Device d : devices.values()) {
            if (d.productKey.equals(p.productKey)) {
                for (Map.Entry<String, JSONArray> e : d.props.entrySet()) {
                    seen.putIfAbsent(e.getKey(), e.getValue().getJSONObject(0).get("value"));
                }
            }
        }
        JSONArray properties = new JSONArray();
        for (Map.Entry<String, Object> e : seen.entrySet()) {
            properties.add(obj("identifier", e.getKey(), "name", e.getKey(), "accessMode", "rw",
                    "dataType", obj("type", typeOf(e.getValue()), "specs", new JSONObject())));
        }
        JSONArray services = new JSONArray();
        for (String s : p.services) {
            services.add(obj("identifier", s, "name", s));
        }
        return obj("productKey", p.productKey, "properties", properties, "services", services, "events", new JSONArray());
    }

    private static String typeOf(Object value) {
        String v = String.valueOf(value);
        if (v.matches("-?\\d+")) {
            return "int";
        }
        if (v.matches("-?\\d*\\.\\d+")) {
            return "double";
        }
        if (v.equals("true") || v.equals("false")) {
            return "bool";
        }
        return v.startsWith("{") ? "struct" : v.startsWith("[") ? "array" : "text";
    }

    private Object setProperties(Call c) {
        Device d = device(c);
        JSONObject items = c.params.getJSONObject("items");
        if (items == null || items.isEmpty()) {
            throw new Fail(32803, "missing items");
        }
        Product p = products.get(d.productKey);
        for (String id : items.keySet()) {
            if (p.tsl != null && !declared(p.tsl, id)) {
                throw new Fail(30113, "no property " + id + " in the TSL of " + p.productKey);
            }
        }
        int lens = c.params.getIntValue("lensId");
        if (d.signaling != null) {
            JSONObject rsp = deviceRequest(d, "thing.property.set", c.id, obj("iotId", d.iotId, "lensId", lens, "items", items));
            if (rsp.getIntValue("code") != 200) {
                throw new Fail(rsp.getIntValue("code"), "device refused: " + rsp.getString("sc"));
            }
            log("properties of " + d.iotId + " sent to the device: " + items.toJSONString());
            return null;
        }
        for (Map.Entry<String, Object> e : items.entrySet()) {
            setProperty(d, e.getKey(), e.getValue(), lens);
        }
        log("properties of " + d.iotId + " set: " + items.toJSONString());
        return null;
    }

    private static boolean declared(JSONObject tsl, String identifier) {
        JSONArray properties = tsl.getJSONArray("properties");
        for (int i = 0; properties != null && i < properties.size(); i++) {
            if (identifier.equals(properties.getJSONObject(i).getString("identifier"))) {
                return true;
            }
        }
        return false;
    }

    private static void setProperty(Device d, String identifier, Object value, int lens) {
        long now = System.currentTimeMillis();
        String text = value instanceof JSONObject || value instanceof JSONArray || value instanceof Map || value instanceof List
                ? JSON.toJSONString(value) : String.valueOf(value);
        JSONArray values = d.props.computeIfAbsent(identifier, k -> new JSONArray());
        JSONObject v = obj("value", text, "time", now);
        if (lens >= 0 && lens < values.size()) {
            values.set(lens, v);
        } else {
            values.add(v);
        }
        d.history.add(obj("identifier", identifier, "value", text, "time", now));
    }

    private static JSONObject entities(Map<Integer, JSONObject> store, JSONObject params) {
        long since = params.getLongValue("lastUpdateTime");
        List<Integer> ids = new ArrayList<>();
        JSONArray wanted = params.getJSONArray("attributeIdList");
        for (int i = 0; wanted != null && i < wanted.size(); i++) {
            ids.add(wanted.getInteger(i));
        }
        JSONObject map = new JSONObject(true);
        long max = 0;
        for (Map.Entry<Integer, JSONObject> e : store.entrySet()) {
            long t = e.getValue().getLongValue("updateTime");
            max = Math.max(max, t);
            if ((wanted == null || ids.contains(e.getKey())) && t > since) {
                map.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return obj("attributeMap", map, "maxUpdateTimeValue", max);
    }

    private static Object setEntities(Map<Integer, JSONObject> store, JSONObject params) {
        JSONArray list = params.getJSONArray("attributeList");
        if (list == null) {
            throw new Fail(32803, "missing attributeList");
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject a = list.getJSONObject(i);
            Integer id = a.getInteger("id");
            if (id == null) {
                throw new Fail(32803, "attribute without id");
            }
            store.put(id, obj("id", id, "value", a.getString("value"), "updateTime", System.currentTimeMillis()));
        }
        return null;
    }

    // ---- OTA

    private static boolean upgradable(Device d) {
        return d.firmware != null && !str(d.firmware, "newVersion").isEmpty()
                && !str(d.firmware, "newVersion").equals(str(d.firmware, "version"));
    }

    private void startUpgrade(Device d) {
        otaProgress(d);
        if (!upgradable(d)) {
            throw new Fail(33216, "no firmware to upgrade " + d.iotId + " to");
        }
        if (d.upgradeStart == 0) {
            d.upgradeStart = System.currentTimeMillis();
            log("OTA of " + d.iotId + " to " + d.firmware.getString("newVersion") + " started");
        }
    }

    private JSONObject otaProgress(Device d) {
        String module = d.firmware == null ? "default" : str(d.firmware, "moduleName");
        int step = 0;
        String status = "IDLE";
        if (d.upgradeStart > 0) {
            step = (int) Math.min(100, (System.currentTimeMillis() - d.upgradeStart) * 100 / OTA_MS);
            status = "UPGRADING";
            if (step == 100) {
                d.firmware.put("version", d.firmware.getString("newVersion"));
                d.upgradeStart = 0;
                status = "SUCCEEDED";
                log("OTA of " + d.iotId + " finished");
            }
        } else if (d.firmware != null && !upgradable(d)) {
            step = 100;
            status = "SUCCEEDED";
        }
        return obj("iotId", d.iotId, "moduleName", module, "step", step, "status", status,
                "currentVersion", d.firmware == null ? null : d.firmware.getString("version"));
    }

    // ---- regions and signaling

    private JSONObject region() {
        return obj("region", REGION, "gatewayHost", obj("protocol", "http", "domain", gatewayDomain()));
    }

    private static JSONObject sigAddress(JSONObject address) {
        return obj("region", REGION, "addresses", new JSONArray(Collections.singletonList(address)));
    }

    /** "protocol://ip:port" as a SignalAddressInfo {protocol, ip, port}. */
    static JSONObject address(String uri) {
        int scheme = uri.indexOf("://");
        int colon = uri.lastIndexOf(':');
        return obj("protocol", uri.substring(0, scheme), "ip", uri.substring(scheme + 3, colon),
                "port", Integer.parseInt(uri.substring(colon + 1)));
    }

    // ---- signaling hub

    @Override
    public synchronized int start(int port) throws IOException {
        ServerSocket server = hub = new ServerSocket();
        server.bind(new InetSocketAddress(signaling.getString("ip"), signaling.getIntValue("port")));
        signaling.put("port", server.getLocalPort());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serveHub(socket), "cloud-signaling-client");
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        log("signaling accept: " + e);
                    }
                }
            }
        }, "cloud-signaling");
        log("signaling hub on " + signaling.getString("protocol") + "://" + signaling.getString("ip") + ":" + server.getLocalPort());
        return super.start(port);
    }

    @Override
    public synchronized void stop() {
        super.stop();
        if (hub != null) {
            closeQuietly(hub);
            hubClients.keySet().forEach(CloudStandIn::closeQuietly);
            deviceLinks.values().forEach(CloudStandIn::closeQuietly);
            hub = null;
        }
    }

    /** An app's connection: its login, then requests to the hub; pushes reach it while it stays. */
    private void serveHub(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Message m = Message.fromJson(line);
                if (m.type == Message.TYPE_LOGIN) {
                    Session s;
                    synchronized (this) {
                        s = sessions.get(str(JSON.parseObject(m.data), "token"));
                    }
                    if (s == null || s.expireAt < System.currentTimeMillis()) {
                        log("signaling login of " + m.src + " refused: token invalid");
                        return;
                    }
                    hubClients.put(socket, s.userId);
                    log("signaling login of user " + s.userId);
                } else if (m.type == Message.TYPE_REQUEST && hubClients.containsKey(socket)) {
                    JSONObject req = JSON.parseObject(m.data);
                    boolean topic = str(req, "method").startsWith("thing.topic.");
                    JSONObject rsp = obj("id", req.getString("id"), "lensId", req.getIntValue("lensId"), "method", req.getString("method"),
                            "sc", topic ? null : "no signaling route to " + m.dst, "params", null, "code", topic ? 200 : 6221, "data", null);
                    write(socket, new Message(Message.TYPE_RESPONSE, m.dstType, m.cmdId, m.seq, m.src, rsp.toJSONString()));
                }
            }
        } catch (IOException | RuntimeException e) {
            log("signaling client: " + e);
        } finally {
            hubClients.remove(socket);
            closeQuietly(socket);
        }
    }

    /** The users who see a device: its owner and those it is shared to. */
    private List<Long> users(Device d) {
        List<Long> ids = new ArrayList<>();
        if (d.owner != null) {
            ids.add(d.owner);
        }
        for (Share s : shares.values()) {
            if (s.iotId.equals(d.iotId) && status(s) == ACCEPT) {
                ids.add(s.to);
            }
        }
        return ids;
    }

    /** Pushes a notification about a device to every signaling connection of the users. */
    private void push(List<Long> userIds, Device d, String method, String id, JSONObject params) {
        String data = obj("productKey", d.productKey, "deviceName", d.deviceName, "lensId", params.getIntValue("lensId"),
                "id", id, "method", method, "params", params).toJSONString();
        int sent = 0;
        for (Map.Entry<Socket, Long> e : hubClients.entrySet()) {
            if (userIds.contains(e.getValue())) {
                Message m = new Message(Message.TYPE_REQUEST, 0, 0, hubSeq.getAndIncrement(), String.valueOf(e.getValue()), data);
                m.src = "cloud";
                try {
                    write(e.getKey(), m);
                    sent++;
                } catch (IOException ex) {
                    closeQuietly(e.getKey());
                }
            }
        }
        log(method + " of " + d.iotId + " pushed on " + sent + " signaling connection(s)");
    }

    /** Sends a request on the hub's link to the device and waits up to 5 s for its SignallingRsp. */
    private JSONObject deviceRequest(Device d, String method, String id, JSONObject params) {
        long seq = hubSeq.getAndIncrement();
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        pending.put(seq, answer);
        try {
            Message m = new Message(Message.TYPE_REQUEST, 1, 0, seq, d.iotId, obj("productKey", d.productKey,
                    "deviceName", d.deviceName, "lensId", params.getIntValue("lensId"), "id", id, "method", method, "params", params).toJSONString());
            m.src = "cloud";
            write(deviceLink(d), m);
            return answer.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new Fail(6221, "device " + d.iotId + " not reachable: " + e);
        } finally {
            pending.remove(seq);
        }
    }

    /** The hub's link to a device's signaling address: answers complete requests, notifications go to its users. */
    private Socket deviceLink(Device d) throws IOException {
        Socket link = deviceLinks.get(d.iotId);
        if (link != null && !link.isClosed()) {
            return link;
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(d.signaling.getString("ip"), d.signaling.getIntValue("port")), 3000);
        Message login = new Message(Message.TYPE_LOGIN, 0, 0, 0, "", obj("appId", "cloud", "token", "", "extra", "").toJSONString());
        login.src = "cloud";
        write(socket, login);
        deviceLinks.put(d.iotId, socket);
        daemon(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    Message m = line.trim().isEmpty() ? null : Message.fromJson(line);
                    CompletableFuture<JSONObject> waiting = m != null && m.type == Message.TYPE_RESPONSE ? pending.get(m.seq) : null;
                    if (waiting != null) {
                        waiting.complete(JSON.parseObject(m.data));
                    } else if (m != null && m.type == Message.TYPE_REQUEST) {
                        fromDevice(d, JSON.parseObject(m.data));
                    }
                }
            } catch (IOException | RuntimeException e) {
                log("signaling link to " + d.iotId + ": " + e);
            } finally {
                deviceLinks.remove(d.iotId, socket);
                closeQuietly(socket);
            }
        }, "cloud-signaling-" + d.iotId);
        return socket;
    }

    /** A device's own notification: a property push sets the values here; then its users get it. */
    private synchronized void fromDevice(Device d, JSONObject req) {
        String method = str(req, "method");
        JSONObject params = req.getJSONObject("params") == null ? new JSONObject(true) : req.getJSONObject("params");
        JSONObject items = params.getJSONObject("items");
        if ("thing.event.property.post".equals(method) && items != null) {
            for (Map.Entry<String, Object> e : items.entrySet()) {
                setProperty(d, e.getKey(), e.getValue(), params.getIntValue("lensId"));
            }
        }
        params.put("iotId", d.iotId);
        push(users(d), d, method, str(req, "id").isEmpty() ? randomHex(8) : str(req, "id"), params);
    }

    private static void write(Socket socket, Message message) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write((message.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // ---- playback

    /** In-process form of /client/thing/playback/report: the device (iotId) reports records and events. */
    public synchronized void report(JSONObject report) {
        Call c = new Call();
        c.params = report;
        report(device(c), report);
    }

    private void report(Device d, JSONObject params) {
        for (String key : new String[]{"records", "events"}) {
            JSONArray list = params.getJSONArray(key);
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject o = list.getJSONObject(i);
                Clip clip = new Clip();
                clip.begin = o.getLongValue("beginTime");
                clip.end = o.containsKey("endTime") ? o.getLongValue("endTime") : clip.begin;
                clip.eventType = o.getString("eventType");
                clip.desc = o.getString("desc");
                String data = str(o, key.equals("records") ? "media" : "picture");
                clip.data = Base64.getMimeDecoder().decode(data);
                (key.equals("records") ? d.records : d.events).add(clip);
            }
        }
        log("device " + d.iotId + " reported " + d.records.size() + " records, " + d.events.size() + " events");
    }

    /** A device is taken to have been in the region since it was registered or since its first report. */
    private static long since(Device d) {
        long since = d.created;
        for (Clip clip : d.records) {
            since = Math.min(since, clip.begin);
        }
        for (Clip clip : d.events) {
            since = Math.min(since, clip.begin);
        }
        return since;
    }

    /** One page of records or events beginning in [beginTime, endTime], newest first. */
    private JSONObject timeline(Device d, JSONObject params, boolean events) {
        long begin = params.getLongValue("beginTime");
        long end = params.getLongValue("endTime");
        int pageSize = Math.min(100, params.getIntValue("pageSize") > 0 ? params.getIntValue("pageSize") : 20);
        List<String> types = strings(params.getJSONArray("eventTypes"));
        List<Clip> found = new ArrayList<>();
        for (Clip clip : events ? d.events : d.records) {
            if (clip.begin >= begin && clip.begin <= end && (types.isEmpty() || types.contains(clip.eventType))) {
                found.add(clip);
            }
        }
        found.sort((a, b) -> Long.compare(b.begin, a.begin));
        JSONArray list = new JSONArray();
        for (Clip clip : found.subList(0, Math.min(pageSize, found.size()))) {
            JSONObject o = obj("beginTime", clip.begin, "endTime", clip.end);
            if (events) {
                o.put("eventType", clip.eventType);
                o.put("pictureId", REGION + "/" + d.iotId + "/" + clip.begin);
            }
            list.add(o);
        }
        Long next = list.isEmpty() ? null : list.getJSONObject(list.size() - 1).getLong("beginTime");
        return obj(events ? "eventList" : "recordFileList", list, "nextValid", found.size() > pageSize, "nextEndTime", next);
    }

    /** A URL (served with GET) of the media of the records overlapping [beginTime, endTime], in time order. */
    private JSONObject vodUrl(Device d, JSONObject params) {
        long begin = params.getLongValue("beginTime");
        long end = params.getLongValue("endTime");
        List<Clip> found = new ArrayList<>();
        for (Clip clip : d.records) {
            if (clip.begin <= end && clip.end >= begin) {
                found.add(clip);
            }
        }
        if (found.isEmpty()) {
            throw new Fail(36120, "no record of " + d.iotId + " in " + begin + ".." + end);
        }
        found.sort((a, b) -> Long.compare(a.begin, b.begin));
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        for (Clip clip : found) {
            media.write(clip.data, 0, clip.data.length);
        }
        String path = "/files/vod/" + d.iotId + "-" + begin + "-" + end + "-" + randomHex(4) + ".mp4";
        files.put(path, media.toByteArray());
        return obj("vodUrl", "http://" + gatewayDomain() + path);
    }

    /** The days of a month ("yyyyMM", this machine's time zone) on which a record or an event began. */
    private static JSONObject days(Device d, JSONObject params, boolean events) {
        YearMonth month;
        try {
            month = YearMonth.parse(str(params, "month"), DateTimeFormatter.ofPattern("yyyyMM"));
        } catch (DateTimeParseException e) {
            throw new Fail(32803, "month must be yyyyMM");
        }
        TreeSet<Integer> days = new TreeSet<>();
        for (Clip clip : events ? d.events : d.records) {
            LocalDate day = Instant.ofEpochMilli(clip.begin).atZone(ZoneId.systemDefault()).toLocalDate();
            if (YearMonth.from(day).equals(month)) {
                days.add(day.getDayOfMonth());
            }
        }
        return obj("dayList", new JSONArray(new ArrayList<>(days)));
    }

    /** The event types the product's devices reported, each with the desc of its last report. */
    private Object eventDescs(Call c) {
        Product p = product(required(c.params, "productKey"));
        JSONObject descs = new JSONObject(true);
        for (Device d : devices.values()) {
            if (!d.productKey.equals(p.productKey)) {
                continue;
            }
            for (Clip e : d.events) {
                if (e.eventType != null) {
                    descs.put(e.eventType, e.desc == null ? e.eventType : e.desc);
                }
            }
        }
        return obj("descMap", descs);
    }

    private Object pictures(Call c) {
        JSONArray list = new JSONArray();
        for (String id : strings(c.params.getJSONArray("pictureIdList"))) {
            String[] parts = id.split("/");
            Device d = parts.length == 3 ? devices.get(parts[1]) : null;
            for (Clip clip : d == null ? Collections.<Clip>emptyList() : d.events) {
                if (String.valueOf(clip.begin).equals(parts[2])) {
                    String path = "/files/picture/" + d.iotId + "-" + clip.begin + ".jpg";
                    files.put(path, clip.data);
                    list.add(obj("pictureId", id, "url", "http://" + gatewayDomain() + path));
                }
            }
        }
        return obj("pictureList", list);
    }

    private Object deleteEvents(Call c) {
        JSONArray ids = c.params.getJSONArray("eventIds");
        List<Long> begins = ids == null ? Collections.emptyList() : ids.toJavaList(Long.class);
        device(c).events.removeIf(e -> begins.contains(e.begin));
        return null;
    }

    // ---- sharing

    private int status(Share s) {
        if (s.status == INIT && s.gmtCreate + SHARE_EXPIRY_MS < System.currentTimeMillis()) {
            s.status = EXPIRED;
        }
        return s.status;
    }

    private String alias(long userId) {
        User u = users.get(userId);
        return u == null ? String.valueOf(userId) : u.nickname;
    }

    private List<Share> records(JSONArray ids) {
        List<Share> list = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            Share s = shares.get(ids.getLong(i));
            if (s == null) {
                throw new Fail(32802, "no share record " + ids.get(i));
            }
            list.add(s);
        }
        return list;
    }

    /** Splits the ids into the user's own devices and a failList of the others. */
    private List<String> owned(User u, JSONArray iotIds, JSONArray failList) {
        List<String> ok = new ArrayList<>();
        for (String iotId : strings(iotIds)) {
            Device d = devices.get(iotId);
            if (d == null || d.owner == null || d.owner != u.id) {
                failList.add(obj("iotId", iotId, "code", d == null ? 36111 : 31006));
            } else {
                ok.add(iotId);
            }
        }
        return ok;
    }

    private long share(long from, long to, List<String> iotIds, List<String> perms, int status) {
        long batch = nextBatchId++;
        for (String iotId : iotIds) {
            for (Share old : shares.values()) {
                if (old.iotId.equals(iotId) && old.to == to && status(old) <= ACCEPT) {
                    old.status = CANCEL;
                }
            }
            Share s = new Share();
            s.id = nextShareId++;
            s.batchId = batch;
            s.iotId = iotId;
            s.from = from;
            s.to = to;
            s.perms = perms;
            s.status = status;
            shares.put(s.id, s);
        }
        log("user " + alias(from) + " shared " + iotIds + " with " + alias(to) + " (batch " + batch + ")");
        return batch;
    }

    private Object shareQrGenerate(Call c) {
        JSONArray failList = new JSONArray();
        List<String> ok = owned(c.user, c.params.getJSONArray("iotIdList"), failList);
        String qrKey = randomHex(12);
        long expire = System.currentTimeMillis() + SHARE_QR_TTL_MS;
        if (!ok.isEmpty()) {
            shareQrs.put(qrKey, new Object[]{c.user.id, ok, strings(c.params.getJSONArray("permissionList")), expire});
        }
        return obj("qrKey", ok.isEmpty() ? null : qrKey, "expireTime", expire, "failList", failList);
    }

    @SuppressWarnings("unchecked")
    private Object shareQrScan(Call c) {
        Object[] qr = shareQrs.get(str(c.params, "qrKey"));
        if (qr == null || (Long) qr[3] < System.currentTimeMillis()) {
            throw new Fail(31067, "share QR key unknown or expired");
        }
        if (qr[0].equals(c.user.id)) {
            throw new Fail(2000, "a device can't be shared with its owner");
        }
        List<String> iotIds = new ArrayList<>();
        for (String iotId : (List<String>) qr[1]) {
            Device d = devices.get(iotId);
            if (d != null && qr[0].equals(d.owner)) {
                iotIds.add(iotId);
            }
        }
        share((Long) qr[0], c.user.id, iotIds, (List<String>) qr[2], ACCEPT);
        return obj("iotIdList", new JSONArray(new ArrayList<>(iotIds)));
    }

    private Object shareDevices(Call c) {
        User to = findUser(str(c.params, "account"));
        if (to == null) {
            throw new Fail(30313, "receiver not registered");
        }
        if (to.id == c.user.id) {
            throw new Fail(2000, "a device can't be shared with its owner");
        }
        JSONArray failList = new JSONArray();
        List<String> ok = owned(c.user, c.params.getJSONArray("iotIdList"), failList);
        Long batch = ok.isEmpty() ? null : share(c.user.id, to.id, ok, strings(c.params.getJSONArray("permissionList")), INIT);
        return obj("batchId", batch, "failList", failList);
    }

    private Object sharedUsers(Call c) {
        Device d = device(c);
        if (d.owner == null || d.owner != c.user.id) {
            throw new Fail(31006, "device not bound to you");
        }
        List<JSONObject> items = new ArrayList<>();
        for (Share s : shares.values()) {
            if (s.iotId.equals(d.iotId) && status(s) <= ACCEPT) {
                items.add(obj("recordId", s.id, "receiverAlias", alias(s.to), "receiverAccount",
                        users.containsKey(s.to) ? users.get(s.to).account : null,
                        "permissionList", new JSONArray(new ArrayList<>(s.perms)), "status", s.status, "gmtCreate", s.gmtCreate));
            }
        }
        return page(c.params, items, "items");
    }

    private Object sharedCounts(Call c) {
        List<JSONObject> items = new ArrayList<>();
        for (Object[] v : visible(c.user)) {
            Device d = (Device) v[0];
            if (v[1] != null) {
                continue;
            }
            int count = 0;
            for (Share s : shares.values()) {
                if (s.iotId.equals(d.iotId) && status(s) <= ACCEPT) {
                    count++;
                }
            }
            JSONObject it = item(c.user, d, null);
            items.add(obj("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName,
                    "nickName", it.getString("nickName"), "shareCount", count));
        }
        return page(c.params, items, "items");
    }

    private Object shareNotices(Call c) {
        Map<Long, JSONObject> batches = new LinkedHashMap<>();
        for (Share s : shares.values()) {
            if (s.to != c.user.id && s.from != c.user.id) {
                continue;
            }
            JSONObject b = batches.get(s.batchId);
            if (b == null) {
                b = obj("batchId", s.batchId, "gmtCreate", s.gmtCreate, "initiatorAlias", alias(s.from),
                        "receiverAlias", alias(s.to), "isReceiver", s.to == c.user.id, "batchInfo", obj("recordCount", 0));
                batches.put(s.batchId, b);
            }
            JSONObject info = b.getJSONObject("batchInfo");
            info.put("recordCount", info.getIntValue("recordCount") + 1);
        }
        List<JSONObject> list = new ArrayList<>(batches.values());
        Collections.reverse(list);
        return page(c.params, list, "data");
    }

    private Object shareBatchRecords(Call c) {
        long batch = c.params.getLongValue("batchId");
        List<JSONObject> list = new ArrayList<>();
        for (Share s : shares.values()) {
            if (s.batchId == batch && (s.to == c.user.id || s.from == c.user.id)) {
                Device d = devices.get(s.iotId);
                list.add(obj("recordId", s.id, "iotId", s.iotId, "productKey", d == null ? null : d.productKey,
                        "deviceName", d == null ? s.iotId : d.deviceName, "receiverAlias", alias(s.to),
                        "initiatorAlias", alias(s.from), "permissionList", new JSONArray(new ArrayList<>(s.perms)),
                        "status", status(s), "gmtCreate", s.gmtCreate));
            }
        }
        return page(c.params, list, "data");
    }

    private static JSONObject page(JSONObject params, List<JSONObject> all, String key) {
        int pageNo = Math.max(1, params.getIntValue("pageNo"));
        int pageSize = params.getIntValue("pageSize") > 0 ? params.getIntValue("pageSize") : 20;
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return obj(key, new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)))),
                "pageNo", pageNo, "pageSize", pageSize, "total", all.size());
    }

    // ---- helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    /** Reads an enumeration sent by name or by number (1 = the first name). */
    private static String enumName(Object value, List<String> names, int failCode) {
        String v = value == null ? "" : value.toString().trim().toUpperCase();
        if (names.contains(v)) {
            return v;
        }
        if (v.matches("\\d+") && Integer.parseInt(v) >= 1 && Integer.parseInt(v) <= names.size()) {
            return names.get(Integer.parseInt(v) - 1);
        }
        throw new Fail(failCode, "unsupported value " + value + ", expected one of " + names);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        cloud.signaling = address("tcp://127.0.0.1:19000");
        int port = 18080;
        List<JSONObject> specs = new ArrayList<>();
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value); break;
                case "--host": cloud.host = value; break;
                case "--stun": cloud.stun = value; break;
                case "--signaling": cloud.signaling = address(value); break;
                case "--app-key": cloud.appKey = value; break;
                case "--app-secret": cloud.appSecret = value; break;
                case "--auth-secret": cloud.authSecret = value; break;
                case "--token-ttl": cloud.tokenTtlMs = Long.parseLong(value) * 1000L; break;
                case "--app": cloud.apps.put(value.split(":", 2)[0], value.split(":", 2)[1]); break;
                case "--devices":
                    for (Object o : JSON.parseArray(new String(Files.readAllBytes(Paths.get(value)), StandardCharsets.UTF_8))) {
                        specs.add((JSONObject) o);
                    }
                    break;
                case "--device": {
                    String[] parts = value.split(":", 3);
                    JSONObject props = new JSONObject(true);
                    for (String kv : parts.length > 2 ? parts[2].split(",") : new String[0]) {
                        int eq = kv.indexOf('=');
                        props.put(kv.substring(0, eq), kv.substring(eq + 1));
                    }
                    specs.add(obj("productKey", parts[0], "deviceName", parts[1], "properties", props));
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if ((cloud.appKey == null) != (cloud.appSecret == null)) {
            throw new IllegalArgumentException("--app-key and --app-secret go together");
        }
        for (JSONObject spec : specs) {
            cloud.registerDevice(spec);
        }
        cloud.start(port);
    }
}
