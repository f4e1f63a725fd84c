/*
 * Describes a UDP link: the no-argument constructor makes a client with no ip or port set, and the
 * port constructor makes a server.
 */
package com.talmerex.libext.scoket;

public class UdpLink extends BaseLink {

    public UdpLink() {
        super();
        role = "client";
    }


    public UdpLink(int port) {
        super();
        role = "server";
        this.port = port;
    }

    @Override
    public String type() {
        return "udp";
    }

    @Override
    public String toString() {
        return "UdpLink{" +
                "role='" + role + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", data_type=" + data_type +
                ", type=" + type() +
                '}';
    }
}
