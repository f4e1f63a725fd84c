/*
 * Packs a command header into 12 bytes: code, parametersSize and type, each written as a 4-byte
 * little-endian int in that order. For example, code 1 produces the leading bytes 01 00 00 00.
 */
package com.talmerex.robrtc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommandHead {
    private int code;
    private int parametersSize;
    private int type;

    public CommandHead(int code, int parametersSize, int type) {
        this.code = code;
        this.parametersSize = parametersSize;
        this.type = type;
    }

    public byte[] toBytes() {
        // 创建ByteBuffer并设置字节序为小端
        ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        // 写入成员变量，自动处理字节序
        buffer.putInt(code);
        buffer.putInt(parametersSize);
        buffer.putInt(type);
        // 返回字节数组
        return buffer.array();
    }
}
