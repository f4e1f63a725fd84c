/*
 * Builds JSON commands for a "PassThroughSocket" service that carries TCP and UDP sockets over a
 * device data channel, and routes the replies back to the link objects. Each link's channel_id is
 * its System.identityHashCode as text. The create and send builders register the link in
 * mSocketLinkMap, releaseChannel removes it, and onNotify finds the link by channel_id and calls
 * it on the main thread. The builders only return JSON; the caller must turn it into a string and
 * pass it to sendMessage to transmit it. onDestroy clears the registry and any pending main-thread
 * dispatch.
 */
package com.talmerex.libext.manage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmerex.libext.bean.TransparentBean;
import com.talmerex.libext.scoket.BaseLink;
import com.talmerex.libext.scoket.TcpLink;
import com.talmerex.libext.scoket.UdpLink;
import com.ixleto.iot.appsdk.libplayer.datachannel.OperateByDataChannel;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

public class TransparentChannelManager {

    private static final String TAG = "TransparentChannelManager";

    /**
     * Concurrent map so registration by the builders and lookups in onNotify can overlap without
     * extra locking.
     */
    private final ConcurrentHashMap<String, BaseLink> mSocketLinkMap = new ConcurrentHashMap<>();

    /**
     * Main-looper handler, so every BaseLink callback from onNotify runs on the main thread
     * whatever thread delivered the notification.
     */
    private final Handler mainHandler=new Handler(Looper.getMainLooper());

    public void onNotify(int code, String msg, TransparentBean transparentBean) {
        Log.d("TransparentChannelManager","onNotify: "+ JSON.toJSON(transparentBean));
        if(transparentBean==null){
            return;
        }

        // Notifications for a channel_id never registered here, or already released, are dropped.
        if(!mSocketLinkMap.containsKey(transparentBean.channel_id)){
            return;
        }

        final BaseLink baseLink = mSocketLinkMap.get(transparentBean.channel_id);

        if(baseLink==null){
            return;
        }

        // code, msg and the bean are captured now and dispatched later; onDestroy can cancel the
        // dispatch before it runs.
        mainHandler.post(()->{
            // Code 0: create reports connected with 0, close and release report a disconnect as
            // -10003 and -10004, recv hands the bean to the link, and send replies are ignored.
            if(code==0){
                if(TextUtils.equals(transparentBean.method,Method.create.name())){
                    baseLink.onConnect(0,"success");
                }else if(TextUtils.equals(transparentBean.method,Method.close.name())){
                    baseLink.onConnect(-10003,"close socket");
                }else if(TextUtils.equals(transparentBean.method,Method.release.name())){
                    baseLink.onConnect(-10004,"release socket");
                }else if(TextUtils.equals(transparentBean.method,Method.recv.name())){
                    baseLink.onDataReceive(transparentBean);
                }
            }else{
                // For a non-zero code only create and recv are reported; failures of send, close
                // and release reach no link.
                if(TextUtils.equals(transparentBean.method,Method.create.name())){
                    baseLink.onConnect(code,msg);
                }else if(TextUtils.equals(transparentBean.method,Method.recv.name())){
                    baseLink.onError(code,msg);
                }
            }
        });

    }

    public JSONObject createUdp(UdpLink udpLink) {
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        // The same link object always yields the same id, which is how the send and release
        // builders address it later.
        String socketId=""+System.identityHashCode(udpLink);
        dataJsonObj.put("channel_id", socketId);
        dataJsonObj.put("method", Method.create.name());
        dataJsonObj.put("role",udpLink.getRole());
        dataJsonObj.put("type",udpLink.type());
        // A server passes its own port as local_port and a client its getLocalPort; any other role
        // sends no local_port at all.
        if("server".equals(udpLink.getRole())){
            dataJsonObj.put("local_port",udpLink.getPort());
        }else if("client".equals(udpLink.getRole())){
            dataJsonObj.put("local_port",udpLink.getLocalPort());
        }
        dataJsonObj.put("data_type", 2);
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        // Registered before the command is sent, so a reply that arrives quickly already finds its
        // link.
        mSocketLinkMap.put(socketId,udpLink);
        return content;
    }

    public JSONObject createTcp(TcpLink tcpLink){
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        String socketId=""+System.identityHashCode(tcpLink);
        dataJsonObj.put("channel_id", socketId);
        dataJsonObj.put("method", Method.create.name());
        dataJsonObj.put("role",tcpLink.getRole());
        dataJsonObj.put("type","tcp");
        // A TCP client also names the peer to connect to; a server names only the port it listens
        // on.
        if("client".equals(tcpLink.getRole())){
            dataJsonObj.put("remote_host",tcpLink.getIp());
            dataJsonObj.put("remote_port",tcpLink.getPort());
            dataJsonObj.put("local_port",tcpLink.getLocalPort());
        }else if("server".equals(tcpLink.getRole())){
            dataJsonObj.put("local_port",tcpLink.getPort());
        }
        dataJsonObj.put("data_type", 2);
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        mSocketLinkMap.put(socketId,tcpLink);
        return content;
    }

    public JSONObject releaseChannel(BaseLink baseLink){
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        String socketId=""+System.identityHashCode(baseLink);
        dataJsonObj.put("method",Method.release.name());
        dataJsonObj.put("channel_id", socketId);
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        // The link is removed as soon as the command is built, so onNotify ignores any later
        // notification for this channel_id, the release reply included.
        removeSocketLink(baseLink);
        return content;
    }

    public JSONObject sendTCPClientData(TcpLink tcpLink,byte[] bytes){
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        String socketId=""+System.identityHashCode(tcpLink);
        dataJsonObj.put("method", Method.send.name());
        dataJsonObj.put("channel_id", socketId);
        dataJsonObj.put("timestamp",System.currentTimeMillis());
        // Payload is Base64 with NO_WRAP so it fits in one JSON string;
        // TransparentBean.getDecodeData reverses it.
        dataJsonObj.put("data",Base64.encodeToString(bytes,Base64.NO_WRAP));
        dataJsonObj.put("role", tcpLink.getRole());
        dataJsonObj.put("type", tcpLink.type());
        dataJsonObj.put("remote_host", tcpLink.getIp());
        dataJsonObj.put("remote_port", tcpLink.getPort());
        dataJsonObj.put("data_type", 2);
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        // Putting the link again re-registers it if it was released, so replies to this send still
        // reach it.
        mSocketLinkMap.put(socketId,tcpLink);
        return content;
    }

    /**
     * 发送tcp服务器数据
     */
    public JSONObject sendTCPServerData(TcpLink tcpLink,String remoteHost,int remotePort,byte[] bytes){
        // A TCP server sends to a peer the caller names, and gives its own listening port as
        // local_port.
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        String socketId=""+System.identityHashCode(tcpLink);
        dataJsonObj.put("method", Method.send.name());
        dataJsonObj.put("channel_id", socketId);
        dataJsonObj.put("timestamp",System.currentTimeMillis());
        dataJsonObj.put("role", tcpLink.getRole());
        dataJsonObj.put("type", tcpLink.type());
        dataJsonObj.put("remote_host", remoteHost);
        dataJsonObj.put("remote_port", remotePort);
        dataJsonObj.put("data",Base64.encodeToString(bytes,Base64.NO_WRAP));
        dataJsonObj.put("local_port", tcpLink.getPort());
        dataJsonObj.put("data_type", 2);
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        mSocketLinkMap.put(socketId,tcpLink);
        return content;
    }

    /**
     * A UDP client names the target of each datagram on every send, since no peer is fixed at
     * create.
     */
    public JSONObject sendUdpClientData(UdpLink udpLink,byte[] bytes,String remoteHost,int remotePort){
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        String socketId=""+System.identityHashCode(udpLink);
        dataJsonObj.put("method", Method.send.name());
        dataJsonObj.put("channel_id", socketId);
        dataJsonObj.put("timestamp",System.currentTimeMillis());
        dataJsonObj.put("data",Base64.encodeToString(bytes,Base64.NO_WRAP));
        dataJsonObj.put("remote_host", remoteHost);
        dataJsonObj.put("remote_port", remotePort);
        dataJsonObj.put("role",udpLink.getRole());
        dataJsonObj.put("type", udpLink.type());
        dataJsonObj.put("data_type", 2);
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        mSocketLinkMap.put(socketId,udpLink);
        return content;
    }

    /**
     * Like the client send, but adds the server's port as local_port so the socket is found by the
     * port it is bound to.
     */
    public JSONObject sendUdpServerData(UdpLink udpLink,String remoteHost,int remotePort,byte[] bytes){
        JSONObject content = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        String socketId=""+System.identityHashCode(udpLink);
        dataJsonObj.put("method", Method.send.name());
        dataJsonObj.put("channel_id", socketId);
        dataJsonObj.put("remote_host", remoteHost);
        dataJsonObj.put("remote_port", remotePort);
        dataJsonObj.put("timestamp",System.currentTimeMillis());
        dataJsonObj.put("role",udpLink.getRole());
        dataJsonObj.put("type", udpLink.type());
        dataJsonObj.put("data_type", 2);
        dataJsonObj.put("local_port", udpLink.getPort());
        dataJsonObj.put("data",Base64.encodeToString(bytes,Base64.NO_WRAP));
        content.put("serviceId", "PassThroughSocket");
        content.put("data", dataJsonObj);
        mSocketLinkMap.put(socketId, udpLink);
        return content;
    }

    /**
     * Returns -10001 for a null channel, -10002 for an invalid one, and 0 once the bytes are
     * handed over; 0 does not mean the device received them.
     */
    public int sendMessage(OperateByDataChannel operateByDataChannel, String content){
        Log.d(TAG,"DataChannel send start： "+content);
        if (null == operateByDataChannel) {
            Log.d(TAG,"DataChannel  == null");
            return -10001;
        } else if (!operateByDataChannel.isValidChannel()) {
            Log.d(TAG,"DataChannel isValidChannel = false");
            return -10002;
        } else {
            // The content is sent as UTF-8 bytes, with the current time in milliseconds as text
            // for the first argument.
            operateByDataChannel.sendCmdData(System.currentTimeMillis()+"", 100, content.getBytes(StandardCharsets.UTF_8));
        }
        Log.d(TAG,"DataChannel send end： "+content);
        return 0;
    }

    /**
     * Returns the live map, not a copy; changes made by the caller change what onNotify can route.
     */
    public ConcurrentHashMap<String, BaseLink> getSocketLinkMap() {
        return mSocketLinkMap;
    }

    /**
     * After this, notifications for every earlier channel are dropped, and dispatches already
     * posted but not yet run are cancelled.
     */
    public void onDestroy() {
        if(!mSocketLinkMap.isEmpty()){
            mSocketLinkMap.clear();
        }

        if(mainHandler!=null){
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeSocketLink(BaseLink baseLink){
        if(mSocketLinkMap.isEmpty()){
            return;
        }
        // Builds the id the same way as the builders, so removal matches the key used at
        // registration.
        String socketId=""+System.identityHashCode(baseLink);
        mSocketLinkMap.remove(socketId);
    }

    /**
     * The constant names are sent as the "method" strings and compared with incoming ones, so
     * renaming a constant changes the messages.
     */
    public enum Method{
        create,send,recv,close,release
    }
}
