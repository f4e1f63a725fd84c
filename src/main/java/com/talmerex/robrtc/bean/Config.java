/*
 * Models a nested device configuration with five sections (stream, rtc, motion, wifi, debug) that
 * converts to and from org.json objects. Each class has a no-argument constructor that fills in
 * built-in defaults, a JSONObject constructor that reads every key, and a toJson that writes the
 * same keys back. Because of this, toJson output passed to Config(JSONObject) rebuilds the same
 * field values. Stream nests StreamConfig, which nests Video, which nests VideoOutput, and each
 * level hands its child to the child's constructor or toJson. The section classes are
 * java.io.Serializable, and Video writes by hand the one field that default serialization skips.
 */
package com.talmerex.robrtc.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors leave every section non-null. The setters accept any value, including null,
 * and a null section makes toJson throw NullPointerException when it calls that section's toJson.
 */
public class Config {
    private Stream stream;
    private Rtc rtc;
    private Motion motion;
    private Wifi wifi;
    private Debug debug;

    // 默认构造函数
    public Config() {
        // Each section builds its own defaults, so a fresh Config can go straight to toJson.
        this.stream = new Stream();
        this.rtc = new Rtc();
        this.motion = new Motion();
        this.wifi = new Wifi();
        this.debug = new Debug();
    }

    // 从JSON对象构造函数
    public Config(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when a key is missing or is not an object, so all
        // five sections must be present. Missing sections never fall back to defaults, and a
        // failure in any nested getter aborts the whole constructor.
        this.stream = new Stream(json.getJSONObject("stream"));
        this.rtc = new Rtc(json.getJSONObject("rtc"));
        this.motion = new Motion(json.getJSONObject("motion"));
        this.wifi = new Wifi(json.getJSONObject("wifi"));
        this.debug = new Debug(json.getJSONObject("debug"));
    }

    // 转换为JSON对象的方法
    public JSONObject toJson() throws JSONException {
        // Each call builds new JSONObjects from the current field values, using the keys that
        // Config(JSONObject) reads.
        JSONObject json = new JSONObject();
        json.put("stream", this.stream.toJson());
        json.put("rtc", this.rtc.toJson());
        json.put("motion", this.motion.toJson());
        json.put("wifi", this.wifi.toJson());
        json.put("debug", this.debug.toJson());
        return json;
    }

    // Getter and Setter for stream
    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    // Getter and Setter for rtc
    public Rtc getRtc() {
        return rtc;
    }

    public void setRtc(Rtc rtc) {
        this.rtc = rtc;
    }

    // Getter and Setter for motion
    public Motion getMotion() {
        return motion;
    }

    public void setMotion(Motion motion) {
        this.motion = motion;
    }

    // Getter and Setter for wifi
    public Wifi getWifi() {
        return wifi;
    }

    public void setWifi(Wifi wifi) {
        this.wifi = wifi;
    }

    // Getter and Setter for debug
    public Debug getDebug() {
        return debug;
    }

    public void setDebug(Debug debug) {
        this.debug = debug;
    }

    // 内部类 - Stream配置
    public static class Stream implements java.io.Serializable  {
        private String action;
        private StreamConfig config;

        public Stream() {
            // The default chain is fully non-null: StreamConfig builds a default Video, which
            // builds a default VideoOutput.
            this.action = "add";
            this.config = new StreamConfig();
        }

        public Stream(JSONObject json) throws JSONException {
            // A missing "action" or "config" throws JSONException, and no partly filled Stream is
            // returned.
            this.action = json.getString("action");
            this.config = new StreamConfig(json.getJSONObject("config"));
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", this.action);
            json.put("config", this.config.toJson());
            return json;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public StreamConfig getConfig() {
            return config;
        }

        /**
         * setConfig(null) is accepted but makes Stream.toJson throw NullPointerException.
         */
        public void setConfig(StreamConfig config) {
            this.config = config;
        }
    }

    // 内部类 - 流配置
    public static class StreamConfig implements java.io.Serializable {
        /**
         * Underscored field names match the JSON keys exactly, and the accessors keep that
         * spelling, for example isAlways_start.
         */
        private boolean enable;
        private String name;
        private boolean always_start;
        private Video video;

        public StreamConfig() {
            this.enable = true;
            this.name = "camera_0";
            this.always_start = false;
            this.video = new Video();
        }

        public StreamConfig(JSONObject json) throws JSONException {
            // A missing key or a value of the wrong type for getBoolean, getString or
            // getJSONObject throws JSONException.
            this.enable = json.getBoolean("enable");
            this.name = json.getString("name");
            this.always_start = json.getBoolean("always_start");
            this.video = new Video(json.getJSONObject("video"));
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enable", enable);
            json.put("name", name);
            json.put("always_start", always_start);
            json.put("video", video.toJson());
            return json;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isAlways_start() {
            return always_start;
        }

        public void setAlways_start(boolean always_start) {
            this.always_start = always_start;
        }

        public Video getVideo() {
            return video;
        }

        /**
         * A null video set here, or a null output set on Video, makes the enclosing toJson throw
         * NullPointerException.
         */
        public void setVideo(Video video) {
            this.video = video;
        }
    }

    // 内部类 - 视频配置
    public static class Video implements java.io.Serializable  {
        private boolean enable;
        private String type;
        /**
         * input is transient, so defaultWriteObject skips it; writeObject and readObject carry it
         * separately as JSON text.
         */
        private transient JSONArray input;
        private VideoOutput output;

        public Video() {
            this.enable = true;
            this.type = "V4L2";
            // The default input is a one-element array holding one object with path, encode_type,
            // width, height and fps. Its 1920x1080 size matches VideoOutput's default width and
            // height.
            this.input = new JSONArray();
            try {
                JSONObject inputItem = new JSONObject();
                inputItem.put("path", "/dev/video0");
                inputItem.put("encode_type", "YUYV");
                inputItem.put("width", 1920);
                inputItem.put("height", 1080);
                inputItem.put("fps", 30);
                this.input.put(inputItem);
            } catch (JSONException e) {
                // A put failure is only printed. Because the item is appended last, input then
                // stays an empty array, and construction goes on to build output.
                e.printStackTrace();
            }
            this.output = new VideoOutput();
        }

        public Video(JSONObject json) throws JSONException {
            this.enable = json.getBoolean("enable");
            this.type = json.getString("type");
            // input is kept as a raw JSONArray with no check of its entries, unlike output, which
            // is parsed field by field into VideoOutput.
            this.input = json.getJSONArray("input");
            this.output = new VideoOutput(json.getJSONObject("output"));
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enable", enable);
            json.put("type", type);
            json.put("input", input);
            json.put("output", output.toJson());
            return json;
        }

        /**
         * Writes the default fields (enable, type, output) first, then input as a JSON string, or
         * null when input is null. readObject must read them back in this same order.
         */
        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            out.defaultWriteObject();
            out.writeObject(input == null ? null : input.toString());
        }

        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            // defaultReadObject has to run first so that the default fields are consumed before
            // the extra string.
            in.defaultReadObject();
            String s = (String) in.readObject();
            try {
                // A null string restores a null input. Text that cannot be parsed, such as "[1,",
                // becomes an InvalidObjectException carrying the parser's message.
                input = s == null ? null : new JSONArray(s);
            } catch (JSONException e) {
                throw new java.io.InvalidObjectException(e.getMessage());
            }
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public JSONArray getInput() {
            // Returns the stored array itself, not a copy, so edits made through it change this
            // Video's state and later toJson output.
            return input;
        }

        public void setInput(JSONArray input) {
            this.input = input;
        }

        public VideoOutput getOutput() {
            return output;
        }

        public void setOutput(VideoOutput output) {
            this.output = output;
        }
    }

    // 内部类 - 视频输出配置
    public static class VideoOutput implements java.io.Serializable  {
        private String encode_type;
        private String encode_mode;
        /**
         * qp and bitrate are both stored and written whatever encode_mode is. Nothing here checks
         * that either value suits the mode or is positive.
         */
        private int qp;
        private int bitrate;
        private int width;
        private int height;
        private boolean enable_transcode;

        public VideoOutput() {
            this.encode_type = "H264";
            this.encode_mode = "CQP";
            this.qp = 25;
            this.bitrate = 2000;
            this.width = 1920;
            this.height = 1080;
            this.enable_transcode = false;
        }

        public VideoOutput(JSONObject json) throws JSONException {
            this.encode_type = json.getString("encode_type");
            this.encode_mode = json.getString("encode_mode");
            // getInt throws JSONException when the key is missing or the value cannot be read as a
            // number. A fractional number such as 25.7 is cut to 25.
            this.qp = json.getInt("qp");
            this.bitrate = json.getInt("bitrate");
            this.width = json.getInt("width");
            this.height = json.getInt("height");
            this.enable_transcode = json.getBoolean("enable_transcode");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("encode_type", encode_type);
            json.put("encode_mode", encode_mode);
            json.put("qp", qp);
            json.put("bitrate", bitrate);
            json.put("width", width);
            json.put("height", height);
            json.put("enable_transcode", enable_transcode);
            return json;
        }

        public String getEncode_type() {
            return encode_type;
        }

        public void setEncode_type(String encode_type) {
            this.encode_type = encode_type;
        }

        public String getEncode_mode() {
            return encode_mode;
        }

        public void setEncode_mode(String encode_mode) {
            this.encode_mode = encode_mode;
        }

        public int getQp() {
            return qp;
        }

        public void setQp(int qp) {
            this.qp = qp;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isEnable_transcode() {
            return enable_transcode;
        }

        public void setEnable_transcode(boolean enable_transcode) {
            this.enable_transcode = enable_transcode;
        }
    }

    // 内部类 - RTC配置
    public static class Rtc implements java.io.Serializable {
        private boolean enable;
        private String device_name;
        private String device_secret;
        /**
         * net_mode is a plain int defaulting to 0; nothing here limits its range.
         */
        private int net_mode;

        public Rtc() {
            this.enable = true;
            this.device_name = "robot_001";
            this.device_secret = "your_secret";
            this.net_mode = 0;
        }

        public Rtc(JSONObject json) throws JSONException {
            this.enable = json.getBoolean("enable");
            this.device_name = json.getString("device_name");
            this.device_secret = json.getString("device_secret");
            this.net_mode = json.getInt("net_mode");
        }

        /**
         * toJson writes device_secret as stored text alongside the other fields, so every JSON or
         * serialized copy of an Rtc carries it.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enable", enable);
            json.put("device_name", device_name);
            json.put("device_secret", device_secret);
            json.put("net_mode", net_mode);
            return json;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getDevice_name() {
            return device_name;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public String getDevice_secret() {
            return device_secret;
        }

        public void setDevice_secret(String device_secret) {
            this.device_secret = device_secret;
        }

        public int getNet_mode() {
            return net_mode;
        }

        public void setNet_mode(int net_mode) {
            this.net_mode = net_mode;
        }
    }

    // 内部类 - 运动配置
    public static class Motion implements java.io.Serializable {
        private boolean enable;
        /**
         * target_ip is an unchecked string; neither the JSON constructor nor setTarget_ip checks
         * its format.
         */
        private String target_ip;
        private String type;

        public Motion() {
            this.enable = true;
            this.target_ip = "192.168.1.100";
            this.type = "Go2";
        }

        public Motion(JSONObject json) throws JSONException {
            this.enable = json.getBoolean("enable");
            this.target_ip = json.getString("target_ip");
            this.type = json.getString("type");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enable", enable);
            json.put("target_ip", target_ip);
            json.put("type", type);
            return json;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getTarget_ip() {
            return target_ip;
        }

        public void setTarget_ip(String target_ip) {
            this.target_ip = target_ip;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    // 内部类 - WiFi配置
    public static class Wifi implements java.io.Serializable  {
        private boolean enable;
        private String ssid;
        /**
         * Like Rtc's device_secret, password is stored, serialized and written by toJson as plain
         * text.
         */
        private String password;

        public Wifi() {
            this.enable = true;
            this.ssid = "your_wifi_name";
            this.password = "your_wifi_password";
        }

        public Wifi(JSONObject json) throws JSONException {
            this.enable = json.getBoolean("enable");
            this.ssid = json.getString("ssid");
            this.password = json.getString("password");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enable", enable);
            json.put("ssid", ssid);
            json.put("password", password);
            return json;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    // 内部类 - 调试配置
    public static class Debug implements java.io.Serializable {
        /**
         * All three are plain ints with defaults 2, 100 and 10. No bounds are checked, so zero or
         * negative values pass through both constructors and toJson unchanged.
         */
        private int log_level;
        private int log_max_file_size_mb;
        private int log_max_files;

        public Debug() {
            this.log_level = 2;
            this.log_max_file_size_mb = 100;
            this.log_max_files = 10;
        }

        public Debug(JSONObject json) throws JSONException {
            this.log_level = json.getInt("log_level");
            this.log_max_file_size_mb = json.getInt("log_max_file_size_mb");
            this.log_max_files = json.getInt("log_max_files");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("log_level", log_level);
            json.put("log_max_file_size_mb", log_max_file_size_mb);
            json.put("log_max_files", log_max_files);
            return json;
        }

        public int getLog_level() {
            return log_level;
        }

        public void setLog_level(int log_level) {
            this.log_level = log_level;
        }

        public int getLog_max_file_size_mb() {
            return log_max_file_size_mb;
        }

        public void setLog_max_file_size_mb(int log_max_file_size_mb) {
            this.log_max_file_size_mb = log_max_file_size_mb;
        }

        public int getLog_max_files() {
            return log_max_files;
        }

        public void setLog_max_files(int log_max_files) {
            this.log_max_files = log_max_files;
        }
    }
}
