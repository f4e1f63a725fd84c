/*
 * A test screen for four socket channels (a UDP client, a UDP server, a TCP client and a TCP
 * server), each a link object created once with the activity. bindData gives each link a listener
 * that logs events and writes any received packet, as JSON, into tvResult on the UI thread. Button
 * clicks in onClick hand a link to the CommonDeviceInstance singleton to create, send on or
 * release its channel. The two UDP send buttons start 20 ms repeating timers whose Disposables are
 * kept in fields. onDestroy stops both timers and releases all four channels, and sendQuery builds
 * the framed XML payload the TCP client sends.
 */
package com.talmerex.robrtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.talmerex.libext.bean.TransparentBean;
import com.talmerex.libext.manage.CommonDeviceInstance;
import com.talmerex.libext.scoket.BaseLink;
import com.talmerex.libext.scoket.TcpLink;
import com.talmerex.libext.scoket.UdpLink;
import com.talmerex.robrtc.base.BaseActivity;
import com.talmerex.robrtc.base.BasePresent;
import com.talmerex.robrtc.constant.HostSettings;
import com.talmerex.robrtc.databinding.ActivitySocketPlayBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocketPlayActivity extends BaseActivity<ActivitySocketPlayBinding, BasePresent> implements View.OnClickListener {
     public static final String TAG = "SocketPlayActivity";
     public static final String PARAM_DEVICE ="PARAM_DEVICE";
     public static final String PARAM_LAND ="PARAM_LAND";
    /**
     * Created with no arguments; the destination host and port are passed on each send instead, as
     * in the UDP client send branch.
     */
    private UdpLink udpClientLink = new UdpLink();
    /**
     * Constructed with port 62001, the same number given to the TCP server link.
     */
    private UdpLink udpServerLink = new UdpLink(62001);
    /**
     * The target address is read from HostSettings once, when the field is initialised, so a later
     * change to that setting does not reach this link.
     */
    private TcpLink tcpClientLink = new TcpLink(HostSettings.INSTANCE.getSocketTestIp(),30000);
    private TcpLink tcpServerLink = new TcpLink(62001);
    /**
     * Launches this activity with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SocketPlayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public ActivitySocketPlayBinding getBinding() {
        return ActivitySocketPlayBinding.inflate(getLayoutInflater());
    }

    @Override
    public BasePresent getPresent() {
        return new BasePresent();
    }

    @Override
    protected void initParam() {

    }

    @Override
    protected void initView() {

        binding.tvUdpClient.setOnClickListener(this);
        binding.tvUdpService.setOnClickListener(this);
        binding.tvTcpClient.setOnClickListener(this);
        binding.tvTcpService.setOnClickListener(this);
        binding.tvUdpClientSend.setOnClickListener(this);
        binding.tvUdpServiceSend.setOnClickListener(this);
        binding.tvTcpClientSend.setOnClickListener(this);
        binding.tvTcpServiceSend.setOnClickListener(this);
        binding.tvUdpClientRelease.setOnClickListener(this);
        binding.tvUdpServiceRelease.setOnClickListener(this);
        binding.tvTcpClientRelease.setOnClickListener(this);
        binding.tvTcpServiceRelease.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // The four listeners below differ only in the link they are attached to: connect-state and
        // error events are only logged, while received data is also shown on screen.
        udpClientLink.setLinkCallBack(new BaseLink.ILinkListener() {
            @Override
            public void onConnectState(int state, String ip) {
                Log.d(TAG,"onConnectState: ");
            }

            @Override
            public void onError(int err, String reason) {
                Log.d(TAG,"onError: ");
            }

            @Override
            public void onDataReceive(TransparentBean responseBean) {
                // The bean is logged twice, once serialised to JSON and once as its decoded
                // payload.
                Log.d(TAG,"onDataReceive: " + JSON.toJSON(responseBean));
                Log.d(TAG,"onDataReceive: " + responseBean.getDecodeData());
                // The text update is posted through runOnUiThread so the view is touched on the UI
                // thread whichever thread delivers the data; each packet overwrites the previous
                // one in tvResult.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvResult.setText(JSON.toJSON(responseBean).toString());
                    }
                });
            }
        });
        udpServerLink.setLinkCallBack(new BaseLink.ILinkListener() {
            @Override
            public void onConnectState(int state, String ip) {
                Log.d(TAG,"onConnectState: ");
            }

            @Override
            public void onError(int err, String reason) {
                Log.d(TAG,"onError: ");
            }

            @Override
            public void onDataReceive(TransparentBean responseBean) {
                Log.d(TAG,"onDataReceive: " + JSON.toJSON(responseBean));
                Log.d(TAG,"onDataReceive: " + responseBean.getDecodeData());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvResult.setText(JSON.toJSON(responseBean).toString());
                    }
                });
            }
        });
        tcpClientLink.setLinkCallBack(new BaseLink.ILinkListener() {
            @Override
            public void onConnectState(int state, String ip) {
                Log.d(TAG,"onConnectState: ");
            }

            @Override
            public void onError(int err, String reason) {
                Log.d(TAG,"onError: ");
            }

            @Override
            public void onDataReceive(TransparentBean responseBean) {
                Log.d(TAG,"onDataReceive: " + JSON.toJSON(responseBean));
                Log.d(TAG,"onDataReceive: " + responseBean.getDecodeData());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvResult.setText(JSON.toJSON(responseBean).toString());
                    }
                });
            }
        });
        tcpServerLink.setLinkCallBack(new BaseLink.ILinkListener() {
            @Override
            public void onConnectState(int state, String ip) {
                Log.d(TAG,"onConnectState: ");
            }

            @Override
            public void onError(int err, String reason) {
                Log.d(TAG,"onError: ");
            }

            @Override
            public void onDataReceive(TransparentBean responseBean) {
                Log.d(TAG,"onDataReceive: " + JSON.toJSON(responseBean));
                Log.d(TAG,"onDataReceive: " + responseBean.getDecodeData());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvResult.setText(JSON.toJSON(responseBean).toString());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the binding; a click on any other view falls
        // through every branch and does nothing.
        if (view == binding.tvUdpClient){
            CommonDeviceInstance.getInstance().createUdp(udpClientLink);
        }else if (view == binding.tvUdpService){
            CommonDeviceInstance.getInstance().createUdp(udpServerLink);
        }else if (view == binding.tvTcpClient){
            CommonDeviceInstance.getInstance().createTcp(tcpClientLink);
        }else if (view == binding.tvTcpService){
            CommonDeviceInstance.getInstance().createTcp(tcpServerLink);
        }else if (view == binding.tvUdpClientSend){
            // Disposing any earlier timer first keeps at most one UDP client sender running, so
            // repeated taps restart sending instead of doubling the rate; the counter is not reset
            // and continues from its last value.
            if (udpClientSendDisposable != null) udpClientSendDisposable.dispose();
            // interval emits 0, 1, 2… every 20 ms, which is about 50 sends a second, and observeOn
            // moves each send onto an io thread.
            udpClientSendDisposable = Observable.interval(20, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            // The payload is the counter as decimal text, so the first packets
                            // carry "0", "1", "2"…; the destination is the robot host from
                            // HostSettings at port 43893.
                            CommonDeviceInstance.getInstance().sendUdpClientData(udpClientLink,HostSettings.INSTANCE.getRobotHost(),43893
                                    , String.valueOf(udpClientSendCount).getBytes(StandardCharsets.UTF_8));
                            udpClientSendCount ++;

                            // Logged after the increment, so the first log line shows 1 for the
                            // packet that carried "0".
                            Log.d("TransparentChannelManager", "DataChannel end send a： " + udpClientSendCount);
                        }
                    });
        }else if (view == binding.tvUdpServiceSend){
            // Same restart rule as the UDP client sender, applied to the server-side timer and
            // counter.
            if (udpServiceSendDisposable != null) udpServiceSendDisposable.dispose();
            // Unlike the client timer, each tick is delivered on the Android main thread, so these
            // sends run there.
            udpServiceSendDisposable = Observable.interval(20, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            CommonDeviceInstance.getInstance().sendUdpServerData(udpServerLink,HostSettings.INSTANCE.getRobotHost(),43893
                                    , String.valueOf(udpServiceSendCount).getBytes(StandardCharsets.UTF_8));
                            // Logged before the increment, so the logged value matches the number
                            // just sent.
                            Log.d("TransparentChannelManager", "DataChannel end send b： " + udpServiceSendCount);
                            udpServiceSendCount ++;

                        }
                    });
        }else if (view == binding.tvTcpClientSend){
            // One framed XML query per tap; sendQuery runs at click time, so its Time element
            // holds the moment of the tap.
            CommonDeviceInstance.getInstance().sendTCPClientData(tcpClientLink,sendQuery());
        }else if (view == binding.tvTcpServiceSend){
            CommonDeviceInstance.getInstance().sendTCPServerData(tcpServerLink,"127.0.0.1",62000
                    , ("hello tcp service" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        }else if (view == binding.tvUdpClientRelease){
            // Releasing a channel leaves its send timer running; timers are disposed only when
            // restarted or in onDestroy.
            CommonDeviceInstance.getInstance().releaseChannel(udpClientLink);
        }else if (view == binding.tvUdpServiceRelease){
            CommonDeviceInstance.getInstance().releaseChannel(udpServerLink);
        }else if (view == binding.tvTcpClientRelease){
            CommonDeviceInstance.getInstance().releaseChannel(tcpClientLink);
        }else if (view == binding.tvTcpServiceRelease){
            CommonDeviceInstance.getInstance().releaseChannel(tcpServerLink);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are disposed before the channels are released, so no new ticks are scheduled
        // against links that are about to be released.
        if (udpClientSendDisposable != null) udpClientSendDisposable.dispose();
        if (udpServiceSendDisposable != null) udpServiceSendDisposable.dispose();
        CommonDeviceInstance.getInstance().releaseChannel(udpClientLink);
        CommonDeviceInstance.getInstance().releaseChannel(udpServerLink);
        CommonDeviceInstance.getInstance().releaseChannel(tcpClientLink);
        CommonDeviceInstance.getInstance().releaseChannel(tcpServerLink);
    }
    /**
     * Sent-packet counters for the two UDP timers; they keep counting across timer restarts and
     * start again from zero only with a new activity instance.
     */
    private long udpClientSendCount;
    private long udpServiceSendCount;
    /**
     * Handles to the running send timers, null before the first tap; kept so a later tap or
     * onDestroy can stop them.
     */
    private Disposable udpClientSendDisposable;
    private Disposable udpServiceSendDisposable;
    /**
     * Writes each int as four bytes, lowest byte first: {0x12345678} becomes 78 56 34 12, and {1,
     * -1} becomes 01 00 00 00 FF FF FF FF. A null array yields an empty array.
     */
    public static byte[] toLittleEndianBytes(int[] array) {
        if (array == null) {
            return new byte[0]; // 返回一个长度为0的字节数组
        }

        byte[] bytes = new byte[array.length * 4]; // 每个 int 占用 4 个字节

        for (int i = 0; i < array.length; i++) {
            int value = array[i];
            int index = i * 4;

            // 小端序：低位字节在前
            bytes[index]     = (byte) (value);         // LSB
            // The byte cast keeps only the low 8 bits of each shifted value, so the sign bits that
            // an arithmetic shift brings in for negative numbers never reach the output.
            bytes[index + 1] = (byte) (value >> 8);
            bytes[index + 2] = (byte) (value >> 16);
            bytes[index + 3] = (byte) (value >> 24);   // MSB
        }

        return bytes;
    }
    /**
     * Builds a 16-byte binary header followed by a UTF-8 XML body with Command 1, an empty Items
     * element, the current time and Type 1007.
     */
    private byte[] sendQuery(){
        // Before Android O the java.time call is skipped and the Time element is left empty.
        String xmlBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<PatrolDevice>\n    <Command>1</Command>\n    <Items/>\n    <Time>"
                + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : "")
                + "</Time>\n    <Type>1007</Type>\n</PatrolDevice>";
        try {
            // getBytes with a charset name declares a checked exception, so the frame is built
            // inside try; on failure the stack trace is printed and an empty array is returned.
            byte[] bodyBytes = xmlBody.getBytes("UTF-8");
            // The length counts body bytes, not characters, so multi-byte UTF-8 text is measured
            // correctly.
            byte[] lengthBytes = toHexByteArray(bodyBytes.length);
            List<Byte> frame = new ArrayList<>();
            // A fixed four-byte start sequence, written the same on every call.
            frame.add((byte)0xEB);
            frame.add((byte)0x90);
            frame.add((byte)0xEB);
            frame.add((byte)0x90);
            // The length goes out high byte first: a 300-byte body (0x012C) gives 01 then 2C,
            // although toHexByteArray stores it low byte first.
            frame.add(lengthBytes[1]);
            frame.add(lengthBytes[0]);
            // Two fixed bytes, 01 and 00, then eight zero bytes complete the 16-byte header before
            // the body.
            frame.add((byte)0x01);
            frame.add((byte)0x00);
            for (int i = 0; i < 8; i++) {
                frame.add((byte)0x00);
            }

            for (byte b : bodyBytes)
            {
                frame.add(b);
            }
            return toByteArray(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }
    /**
     * Splits len into two bytes, the low byte at index 0 and the high byte at index 1; only the
     * low 16 bits survive, so 65536 becomes 00 00.
     */
    private byte[] toHexByteArray(int len)
    {
        byte[] result = new byte[2];
        result[0] =  (byte)(len & 0xFF);
        result[1] =  (byte)(len >> 8 & 0xFF);
        return result;
    }
    /**
     * Copies the boxed list into a primitive array of the same length, unboxing each element in
     * order.
     */
    private byte[] toByteArray(List<Byte> list) {
        byte[] arr = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = (byte) list.get(i);
        }
        return arr;
    }
}
