/*
 * Holds one message of the pass-through socket channel, with the payload kept Base64-encoded in
 * data until getDecodeData turns it back into text.
 */
package com.talmerex.libext.bean;

import android.text.TextUtils;
import android.util.Base64;

public class TransparentBean {
    public String method;
    public String channel_id;

    public long accept_channel_id;

    @Override
    public String toString() {
        return "TransparentBean{" +
                "method='" + method + '\'' +
                ", channel_id=" + channel_id +
                ", timestamp=" + timestamp +
                ", data='" + data + '\'' +
                ", remote_host='" + remote_host + '\'' +
                ", remote_port=" + remote_port +
                '}';
    }

    public long timestamp;
    public String data;
    public String remote_host;
    public int remote_port;

    public String getDecodeData() {
        if(TextUtils.isEmpty(data)){
            return "";
        }
        // Decodes with NO_WRAP, the same flag the senders use to encode, and builds the String
        // with the platform default charset; null or empty data gives "".
        return new String(Base64.decode(data,Base64.NO_WRAP));
    }
}
