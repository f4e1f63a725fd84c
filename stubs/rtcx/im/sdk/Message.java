/*
 * Stand-in for the RTC SDK's signaling message (rtcx.im.sdk.Message), outside code that can't be
 * had here. One frame of the line protocol that SigConnection documents.
 */
package rtcx.im.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class Message {
    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_RESPONSE = 1;
    public static final int TYPE_LOGIN = 2;

    public int type;
    public int dstType;
    public int cmdId;
    public long seq;
    public String src;
    public String dst;
    /** JSON text of the app's payload */
    public String data;

    public Message(int type, int dstType, int cmdId, long seq, String dst, String data) {
        this.type = type;
        this.dstType = dstType;
        this.cmdId = cmdId;
        this.seq = seq;
        this.dst = dst;
        this.data = data;
    }

    public String toJson() {
        JSONObject json = new JSONObject(true);
        json.put("type", type);
        json.put("dstType", dstType);
        json.put("cmdId", cmdId);
        json.put("seq", seq);
        json.put("src", src);
        json.put("dst", dst);
        json.put("data", data);
        return json.toJSONString();
    }

    /** A frame whose data is a JSON object rather than its text is taken too. */
    public static Message fromJson(String line) {
        JSONObject json = JSON.parseObject(line);
        Object data = json.get("data");
        Message message = new Message(json.getIntValue("type"), json.getIntValue("dstType"),
                json.getIntValue("cmdId"), json.getLongValue("seq"), json.getString("dst"),
                data == null || data instanceof String ? (String) data : JSON.toJSONString(data));
        message.src = json.getString("src");
        return message;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
