/*
 * Builds and parses a fixed 16-byte frame header made of four sync bytes, a little-endian length,
 * a little-endian message id, one format byte and seven reserved bytes. toByteArray writes this
 * layout, and fromByteArray checks the size and sync bytes before reading the same offsets back
 * into a new instance. The sync and reserved arrays are final and only copied in or out, so
 * callers cannot change them through the getters.
 */
package com.talmerex.robrtc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class M20ProtocolHeader {

  private final byte[] syncChars = {
    (byte) 0xEB, (byte) 0x91, (byte) 0xEB, (byte) 0x90
  }; // 固定同步字符
  private short length = 0; // 数据包长度（小端字节序）
  private short msgId = 0; // 消息ID（小端字节序）
  private byte asduFormat = 0x01; // ASDU格式标识
  private final byte[] reserved = new byte[7]; // 预留字段（全0填充）

  // 构造函数
  public M20ProtocolHeader() {
    // 初始化预留字段为全0
    for (int i = 0; i < reserved.length; i++) {
      reserved[i] = 0x00;
    }
  }

  public M20ProtocolHeader(short length, short msgId, byte asduFormat) {
    this();
    this.length = length;
    this.msgId = msgId;
    this.asduFormat = asduFormat;
  }

  /** 将short转换为小端字节数组 */
  private byte[] shortToLittleEndian(short value) {
    // Example: 0x0102 becomes bytes 02 01, and littleEndianToShort reverses this.
    ByteBuffer buffer = ByteBuffer.allocate(2);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putShort(value);
    return buffer.array();
  }

  /** 将小端字节数组转换为short */
  private short littleEndianToShort(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getShort();
  }

  /** 将当前协议头转换为16字节的字节数组 */
  public byte[] toByteArray() {
    // 16字节总长度（4+2+2+1+7）
    ByteBuffer buffer = ByteBuffer.allocate(16);

    // 同步字符（大端）
    buffer.order(ByteOrder.BIG_ENDIAN);
    // Byte-array puts ignore the buffer's order, so BIG_ENDIAN has no effect here; the
    // little-endian shorts come from shortToLittleEndian.
    buffer.put(syncChars);

    // Length和MsgId（小端）
    buffer.put(shortToLittleEndian(length));
    buffer.put(shortToLittleEndian(msgId));

    // ASDU格式标识
    buffer.put(asduFormat);

    // 预留字段
    buffer.put(reserved);

    // The offsets are sync 0-3, length 4-5, msgId 6-7, asduFormat 8 and reserved 9-15, so the
    // buffer is exactly full.
    return buffer.array();
  }

  /** 从16字节的字节数组解析为协议头 */
  public static M20ProtocolHeader fromByteArray(byte[] data) {
    // A null array throws NullPointerException here, and a wrong size is rejected before any
    // parsing.
    if (data.length != 16) {
      throw new IllegalArgumentException("协议头字节数组长度必须为16字节，当前：" + data.length);
    }

    M20ProtocolHeader header = new M20ProtocolHeader();
    ByteBuffer buffer = ByteBuffer.wrap(data);
    buffer.order(ByteOrder.BIG_ENDIAN);

    // 验证同步字符
    byte[] sync = new byte[4];
    buffer.get(sync);
    if (!isSyncCharsValid(sync)) {
      throw new IllegalArgumentException("同步字符不匹配，无效的协议头");
    }

    // 解析数据包长度（小端字节序）
    byte[] lengthBytes = new byte[2];
    buffer.get(lengthBytes);
    // length is signed, so bytes FF FF read back as -1; the unsigned value is length & 0xFFFF.
    header.length = header.littleEndianToShort(lengthBytes);

    // 解析消息ID（小端字节序）
    byte[] msgIdBytes = new byte[2];
    buffer.get(msgIdBytes);
    header.msgId = header.littleEndianToShort(msgIdBytes);

    // 解析ASDU格式标识
    header.asduFormat = buffer.get();

    // 解析预留字段
    buffer.get(header.reserved);

    // Reserved bytes are copied into the header's own array, so the header keeps no reference to
    // data.
    return header;
  }

  // 校验同步字符
  private static boolean isSyncCharsValid(byte[] bytes) {
    return bytes[0] == (byte) 0xEB
        && bytes[1] == (byte) 0x91
        && bytes[2] == (byte) 0xEB
        && bytes[3] == (byte) 0x90;
  }

  // Getter和Setter
  public byte[] getSyncChars() {
    return syncChars.clone(); // 返回克隆防止外部修改
  }

  public short getLength() {
    return length;
  }

  public void setLength(short length) {
    this.length = length;
  }

  public short getMsgId() {
    return msgId;
  }

  public void setMsgId(short msgId) {
    this.msgId = msgId;
  }

  public byte getAsduFormat() {
    return asduFormat;
  }

  public void setAsduFormat(byte asduFormat) {
    this.asduFormat = asduFormat;
  }

  public byte[] getReserved() {
    return reserved.clone(); // 返回克隆防止外部修改
  }

  public void setReserved(byte[] reserved) {
    // A null array throws NullPointerException; only exactly seven bytes are accepted, and they
    // are copied in.
    if (reserved.length != 7) {
      throw new IllegalArgumentException("预留字段必须为7字节");
    }
    System.arraycopy(reserved, 0, this.reserved, 0, 7);
  }

  @Override
  public String toString() {
    // The & 0xFF mask makes a value such as 0x80 print as 80 rather than ffffff80.
    return "M20ProtocolHeader{"
        + "syncChars=0x"
        + bytesToHex(syncChars)
        + ", length="
        + length
        + ", msgId="
        + msgId
        + ", asduFormat=0x"
        + Integer.toHexString(asduFormat & 0xFF)
        + ", reserved=0x"
        + bytesToHex(reserved)
        + '}';
  }

  // 辅助方法：字节数组转十六进制字符串
  private String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      // %02x on a byte prints its unsigned two-digit form; for example, 0xEB gives eb.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
