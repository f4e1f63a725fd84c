/*
 * Mutable holder for a gateway reply. IoTJsonCallback builds one with the converted data, then
 * sets rawData separately because the constructor does not take it.
 */
package com.ixleto.iot.appsdk.libapiclient.callback;

public class IoTResponseImpl implements IoTResponse {
    /**
     * Parsed or class-converted payload; may be null.
     */
    private Object data;
    private int code;
    private String message;
    /**
     * Unparsed reply text, set only through setRawData.
     */
    private String rawData;

    public IoTResponseImpl() {
    }

    public IoTResponseImpl(Object data, int code, String message) {
        this.data = data;
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        // rawData is left out of this text.
        return "IoTResponseImpl{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
