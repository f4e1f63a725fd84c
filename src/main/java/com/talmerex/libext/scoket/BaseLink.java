/*
 * Base for socket link descriptions. It holds role, address, port, data type and local port, and
 * forwards connection, error and data events to a single registered listener. Events are dropped
 * while no listener is set. Subclasses fill in role, ip and port in their constructors and name
 * their transport through type().
 */
package com.talmerex.libext.scoket;

import com.talmerex.libext.bean.TransparentBean;

public abstract class BaseLink {
    /**
     * Set by the subclass constructors to either "server" or "client".
     */
    protected String role;
    protected String ip;
    protected int port;
    protected int data_type = 0x02;
    protected ILinkListener listener;

    /**
     * Not set by any constructor; it stays 0 until setLocalPort is called.
     */
    protected int localPort;

    /**
     * Setting a new listener replaces the old one; passing null silences all events.
     */
    public void setLinkCallBack(ILinkListener listener) {
        this.listener = listener;
    }

    public void onConnect(int connect, String ip) {
        if (listener == null) return;
        listener.onConnectState(connect, ip);
    }

    public void onError(int err, String reason) {
        if (listener == null) return;
        listener.onError(err, reason);
    }

    /**
     * 通用的数据回调
     */
    public void onDataReceive(TransparentBean bean) {
        if (listener == null) return;
        listener.onDataReceive(bean);
    }

    public interface ILinkListener {
        void onConnectState(int connect, String ip);

        void onError(int err, String reason);

        void onDataReceive(TransparentBean bean);
    }

    public abstract String type();

    public String getRole() {
        return role;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getData_type() {
        return data_type;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }
}
