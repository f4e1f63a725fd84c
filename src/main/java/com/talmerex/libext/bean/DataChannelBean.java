package com.talmerex.libext.bean;

/**
 * A PassThroughSocket reply on the data channel: code, reason and the socket message
 */
public class DataChannelBean {
    public int code;
    public String reason;
    public TransparentBean data;
}
