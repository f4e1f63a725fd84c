/*
 * Describes a TCP link: the port-only constructor makes a server with no ip, the ip-and-port
 * constructor makes a client, and toString lists the fields for logging.
 */
package com.talmerex.libext.scoket;

public class TcpLink extends BaseLink {

    public TcpLink(int port) {
        super();
        role = "server";
        this.port = port;
    }

    public TcpLink(String ip, int port) {
        super();
        role = "client";
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String type() {
        return "tcp";
    }

    @Override
    public String toString() {
        return "TcpLink{" +
                "role='" + role + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", data_type=" + data_type +
                ", type=" + type() +
                '}';
    }
}
