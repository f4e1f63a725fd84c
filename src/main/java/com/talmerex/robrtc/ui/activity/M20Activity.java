/*
 * Turns this screen into a remote console for the device at the M20 host address: it plays that
 * device's RTSP video and sends it control commands as UDP datagrams on port 30000. Every command
 * follows one path: a PatrolDevice tree is filled in, serialized to JSON by fastjson, encoded as
 * UTF-8, prefixed with an M20ProtocolHeader holding the body length, a number from nextMsgId and
 * format byte 1, joined by concatBytes and handed to the shared UdpJsonSender. initView wires the
 * buttons, starts a 20 ms joystick poll and a 100 ms heartbeat, and sends one setup command;
 * onDestroy stops both timers and releases the player. The msgId counter is the state that clicks,
 * poll and heartbeat all share.
 */
package com.talmerex.robrtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talmerex.media.player.ArcPlayer;
import com.talmerex.robrtc.base.BaseActivity;
import com.talmerex.robrtc.base.BasePresent;
import com.talmerex.robrtc.bean.M20ProtocolHeader;
import com.talmerex.robrtc.bean.PatrolDevice;
import com.talmerex.robrtc.constant.HostSettings;
import com.talmerex.robrtc.databinding.ActivityM20Binding;
import com.talmerex.robrtc.utils.TimeFormatUtils;
import com.talmerex.robrtc.utils.ToastUtils;
import com.talmerex.robrtc.utils.UdpJsonSender;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Screen built on BaseActivity with ActivityM20Binding as its view binding; its control logic sits
 * in initView, with teardown in onDestroy.
 */
public class M20Activity extends BaseActivity<ActivityM20Binding, BasePresent> {


    /**
     * One sender instance carries every datagram from this screen, whether it comes from a click
     * on the main thread or from either timer.
     */
    private UdpJsonSender udpJsonSender=new UdpJsonSender();
    static  private  final  int s_speed_limit = 32767;
    /**
     * Sequence number for each outgoing header. Being a short it wraps: after 32767 is handed out,
     * the next value is -32768.
     */
    private  short msgId=0;

    /**
     * Called from the main thread (clicks and the setup command), from the io thread that runs the
     * joystick poll and from the thread the heartbeat ticks on, so the read-and-increment is
     * synchronized to keep two datagrams from getting the same number.
     */
    private synchronized short nextMsgId() {
        return msgId++;
    }
    /**
     * Opens this screen by an explicit Intent with no extras; the device address is read from
     * HostSettings instead.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, M20Activity.class);
        context.startActivity(starter);
    }


    @Override
    public ActivityM20Binding getBinding() {
        // Inflates a new binding from this activity's layout inflater on each call.
        return ActivityM20Binding.inflate(getLayoutInflater());
    }

    @Override
    public BasePresent getPresent() {
        return new BasePresent();
    }


    @Override
    protected void bindData() {

    }


    @Override
    protected void initParam() {

    }

    @Override
    protected void initView() {
        // Open, seek and read timeouts all get the same 100000 and are set before the stream is
        // opened below.
        binding.playerView.getPlayer().setOpenTimeout(100000);
        binding.playerView.getPlayer().setSeekTimeout(100000);
        binding.playerView.getPlayer().setReadTimeout(100000);

        // 配置播放器
        binding.playerView.getPlayer().setOption("hwaccel", "1");// 开启硬件加速
        binding.playerView.getPlayer().setOption("rtsp_transport", "tcp");//选择TCP通道
        binding.playerView.getPlayer().setOption("rtsp_flags", "prefer_tcp");//优选TCP通道

        // Playback is not started directly: the listener waits until the player reports
        // PLAYER_STATE_PREPARED, then plays and resizes the display view, and ignores every other
        // state. It is added before the stream is opened so the prepared notification has a
        // listener when it arrives.
        binding.playerView.getPlayer().addStateListener(new  ArcPlayer.StateListener(){
            @Override
            public void onStateChanged(int currentState, int extra) {
                if(currentState == ArcPlayer.PLAYER_STATE_PREPARED) {
                    binding. playerView.getPlayer().play(); // 播放
                   binding.playerView.resizeDisplayView();// 调整播放比例
                }
            }});
        // URL is built from the current M20 host address with fixed port 8554 and path video1; the
        // control datagrams go to the same host.
        binding.playerView.open("rtsp://" + HostSettings.INSTANCE.getM20Ip() + ":8554/video1");
        // The back icon only closes the screen; stopping the timers and the player is left to
        // onDestroy.
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // The three posture buttons build the same command, Type 2 and Command 22, and differ only
        // in MotionParam: 4 here, 1 for the stand button and 2 for the stop button.
        binding.tvLieDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastSuccess("坐下");
                // patrolDevice wraps deviceInfo, which holds itemsInfo; fastjson serializes this
                // whole nested tree.
                PatrolDevice patrolDevice = new PatrolDevice();
                PatrolDevice.PatrolDeviceInfo deviceInfo=new PatrolDevice.PatrolDeviceInfo();
                PatrolDevice.ItemsInfo itemsInfo=new PatrolDevice.ItemsInfo();
                patrolDevice.PatrolDevice=deviceInfo;
                deviceInfo.Type=2;
                deviceInfo.Command=22;
                itemsInfo.MotionParam=4;
                deviceInfo.Items=itemsInfo;
                // The JSON is encoded to UTF-8 before the header is built because the length field
                // must count bytes, not characters, and a non-ASCII character takes more than one
                // byte.
                byte[] send = JSONObject.toJSON(patrolDevice).toString().getBytes(StandardCharsets.UTF_8);
                M20ProtocolHeader protocolHeader = new M20ProtocolHeader();
                // The length is cast to 16 bits, so it is exact only for bodies up to 32767 bytes;
                // the header's own size is not included.
                protocolHeader.setLength((short) send.length);
                // nextMsgId hands out the current value and then increments it, so this datagram
                // keeps the old value and the next one gets the new value.
                protocolHeader.setMsgId(nextMsgId());
                // Format byte 1 is set on every datagram this class sends.
                protocolHeader.setAsduFormat((byte)1);
                // Header bytes come first and the JSON body follows. Both callbacks are empty, so
                // a failed send leaves no trace here and is not retried.
                udpJsonSender.sendJsonAsync(concatBytes(protocolHeader.toByteArray(),send),
                        HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            }
        });


        binding.tvStand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastSuccess("起立");
                PatrolDevice patrolDevice = new PatrolDevice();
                PatrolDevice.PatrolDeviceInfo deviceInfo=new PatrolDevice.PatrolDeviceInfo();
                PatrolDevice.ItemsInfo itemsInfo=new PatrolDevice.ItemsInfo();
                patrolDevice.PatrolDevice=deviceInfo;
                deviceInfo.Type=2;
                deviceInfo.Command=22;
                itemsInfo.MotionParam=1;
                deviceInfo.Items=itemsInfo;
                byte[] send = JSONObject.toJSON(patrolDevice).toString().getBytes(StandardCharsets.UTF_8);
                M20ProtocolHeader protocolHeader = new M20ProtocolHeader();
                protocolHeader.setLength((short) send.length);
                protocolHeader.setMsgId(nextMsgId());
                protocolHeader.setAsduFormat((byte)1);
                udpJsonSender.sendJsonAsync(concatBytes(protocolHeader.toByteArray(),send),
                        HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            }
        });

        // Unlike the other two posture buttons, this one shows no toast.
        binding.ivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatrolDevice patrolDevice = new PatrolDevice();
                PatrolDevice.PatrolDeviceInfo deviceInfo=new PatrolDevice.PatrolDeviceInfo();
                PatrolDevice.ItemsInfo itemsInfo=new PatrolDevice.ItemsInfo();
                patrolDevice.PatrolDevice=deviceInfo;
                deviceInfo.Type=2;
                deviceInfo.Command=22;
                itemsInfo.MotionParam=2;
                deviceInfo.Items=itemsInfo;
                byte[] send = JSONObject.toJSON(patrolDevice).toString().getBytes(StandardCharsets.UTF_8);
                M20ProtocolHeader protocolHeader = new M20ProtocolHeader();
                protocolHeader.setLength((short) send.length);
                protocolHeader.setMsgId(nextMsgId());
                protocolHeader.setAsduFormat((byte)1);
                udpJsonSender.sendJsonAsync(concatBytes(protocolHeader.toByteArray(),send),
                        HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            }
        });


        // Disposing any running poll before starting a new one means a repeat call of initView
        // replaces the timer instead of leaving two of them sending commands.
        if (stickTicker != null && !stickTicker.isDisposed()) {
            stickTicker.dispose();
        }
        // Every 20 ms both sticks are read and turned into motion commands; observeOn moves that
        // work onto an io thread, off the main thread. Ticks come whether or not a stick moved, so
        // a stick held outside its dead zone sends a command on every tick, about 50 per second
        // per stick.
        stickTicker = Observable.interval(20, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        // Each stick's position is read once per tick, and that one pair feeds the
                        // direction, the dead-zone check and the percent, so all three agree.
                        int[] leftLocation = binding.rockLeft.getLocation();
                        int leftDirection = binding.rockLeft.getDirection(leftLocation[0], leftLocation[1]);

                        int[] rightLocation = binding.rockRight.getLocation();
                        int rightDirection = binding.rockRight.getDirection(rightLocation[0], rightLocation[1]);


                        // A stick counts as idle only when both offsets are within 20 either way:
                        // (15, -18) sends nothing, while (25, 0) or (0, -21) goes on to the
                        // switch. The right stick is handled first, then the left, so one tick can
                        // send two commands.
                        if(Math.abs(rightLocation[0]) <= 20 && Math.abs(rightLocation[1]) <= 20){
                            //右侧摇杆不操作

                        }else{
                            // The right stick uses the percent as it comes, while the left stick
                            // halves it.
                            final float percent = binding.rockRight.getPercent(rightLocation[0], rightLocation[1]);
                            // Only directions 3 and 1 send anything for the right stick; 2 and 0
                            // break at once, and any other value matches no case.
                            switch (rightDirection) {
                                case 2:
                                 break;
                                case 0:
                                    break;
                                // Right-stick turns send Command 21 with only Yaw set plus a Time
                                // stamp; Yaw is negated for direction 3 and kept as-is for
                                // direction 1.
                                case 3: {
                                    PatrolDevice patrolDevice2 = new PatrolDevice();
                                    PatrolDevice.PatrolDeviceInfo deviceInfo2=new PatrolDevice.PatrolDeviceInfo();
                                    PatrolDevice.ItemsInfo itemsInfo2=new PatrolDevice.ItemsInfo();
                                    patrolDevice2.PatrolDevice=deviceInfo2;
                                    deviceInfo2.Type=2;
                                    deviceInfo2.Command=21;
                                    // Time is the current clock as formatted by TimeFormatUtils;
                                    // among stick commands it is set for both right-stick cases
                                    // and only for left-stick direction 2.
                                    deviceInfo2.Time=TimeFormatUtils.millisToDateTime( System.currentTimeMillis());
                                    // A percent of 0.6 sends Yaw -0.6 here and Yaw 0.6 for
                                    // direction 1.
                                    itemsInfo2.Yaw=-percent;
                                    deviceInfo2.Items=itemsInfo2;
                                    byte[]  send2= JSONObject.toJSON(patrolDevice2).toString().getBytes(StandardCharsets.UTF_8);
                                    M20ProtocolHeader protocolHeader2 = new M20ProtocolHeader();
                                    protocolHeader2.setLength((short) send2.length);
                                    protocolHeader2.setMsgId(nextMsgId());
                                    protocolHeader2.setAsduFormat((byte)1);
                                    udpJsonSender.sendJsonAsync(concatBytes(protocolHeader2.toByteArray(),send2),
                                            HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });

                                    break;
                                }
                                case 1: {
                                    PatrolDevice patrolDevice2 = new PatrolDevice();
                                    PatrolDevice.PatrolDeviceInfo deviceInfo2=new PatrolDevice.PatrolDeviceInfo();
                                    PatrolDevice.ItemsInfo itemsInfo2=new PatrolDevice.ItemsInfo();
                                    patrolDevice2.PatrolDevice=deviceInfo2;
                                    deviceInfo2.Type=2;
                                    deviceInfo2.Command=21;
                                    deviceInfo2.Time=TimeFormatUtils.millisToDateTime( System.currentTimeMillis());
                                    itemsInfo2.Yaw=percent;
                                    deviceInfo2.Items=itemsInfo2;
                                    byte[]  send2=JSONObject.toJSON(patrolDevice2).toString().getBytes(StandardCharsets.UTF_8);
                                    M20ProtocolHeader protocolHeader2 = new M20ProtocolHeader();
                                    protocolHeader2.setLength((short) send2.length);
                                    protocolHeader2.setMsgId(nextMsgId());
                                    protocolHeader2.setAsduFormat((byte)1);
                                    udpJsonSender.sendJsonAsync(concatBytes(protocolHeader2.toByteArray(),send2),
                                            HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });

                                    break;
                                }
                            }

                        }

                        // The left stick uses the same 20 limit on both offsets as the right
                        // stick.
                        if(Math.abs(leftLocation[0]) <= 20 && Math.abs(leftLocation[1]) <= 20){
                            //左侧摇杆不操作

                        }else{

                            // Halved before use, so a getPercent reading of 0.8 sends 0.4 or -0.4
                            // on one axis.
                            final float percent =  binding.rockLeft.getPercent(leftLocation[0], leftLocation[1]) / 2;
                            // Every left-stick direction sends Command 21 with a single axis set:
                            // 3 gives Y=-percent, 2 gives X=-percent, 0 gives X=percent and 1
                            // gives Y=percent; any other value sends nothing.
                            switch (leftDirection) {
                                // These cases have no braces and so share one scope, which is why
                                // each case names its locals with a different suffix.
                                case 3:

                                    PatrolDevice patrolDevice = new PatrolDevice();
                                    PatrolDevice.PatrolDeviceInfo deviceInfo=new PatrolDevice.PatrolDeviceInfo();
                                    PatrolDevice.ItemsInfo itemsInfo=new PatrolDevice.ItemsInfo();
                                    patrolDevice.PatrolDevice=deviceInfo;
                                    deviceInfo.Type=2;
                                    deviceInfo.Command=21;
                                    itemsInfo.Y=-percent;
                                    deviceInfo.Items=itemsInfo;
                                    byte[]  send=JSONObject.toJSON(patrolDevice).toString().getBytes(StandardCharsets.UTF_8);
                                    M20ProtocolHeader protocolHeader = new M20ProtocolHeader();
                                    protocolHeader.setLength((short) send.length);
                                    protocolHeader.setMsgId(nextMsgId());
                                    protocolHeader.setAsduFormat((byte)1);
                                    udpJsonSender.sendJsonAsync(concatBytes(protocolHeader.toByteArray(),send),
                                            HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });

                                    break;
                                case 2:

                                    PatrolDevice patrolDevice1 = new PatrolDevice();
                                    PatrolDevice.PatrolDeviceInfo deviceInfo1=new PatrolDevice.PatrolDeviceInfo();
                                    PatrolDevice.ItemsInfo itemsInfo1=new PatrolDevice.ItemsInfo();
                                    patrolDevice1.PatrolDevice=deviceInfo1;
                                    deviceInfo1.Type=2;
                                    deviceInfo1.Command=21;
                                    deviceInfo1.Time=TimeFormatUtils.millisToDateTime( System.currentTimeMillis());
                                    itemsInfo1.X=-percent;
                                    deviceInfo1.Items=itemsInfo1;
                                    byte[]  send1=JSONObject.toJSON(patrolDevice1).toString().getBytes(StandardCharsets.UTF_8);
                                    M20ProtocolHeader protocolHeader1 = new M20ProtocolHeader();
                                    protocolHeader1.setLength((short) send1.length);
                                    protocolHeader1.setMsgId(nextMsgId());
                                    protocolHeader1.setAsduFormat((byte)1);
                                    udpJsonSender.sendJsonAsync(concatBytes(protocolHeader1.toByteArray(),send1),
                                            HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });

                                    break;
                                case 0:

                                    PatrolDevice patrolDevice2 = new PatrolDevice();
                                    PatrolDevice.PatrolDeviceInfo deviceInfo2=new PatrolDevice.PatrolDeviceInfo();
                                    PatrolDevice.ItemsInfo itemsInfo2=new PatrolDevice.ItemsInfo();
                                    patrolDevice2.PatrolDevice=deviceInfo2;
                                    deviceInfo2.Type=2;
                                    deviceInfo2.Command=21;
                                    itemsInfo2.X=percent;
                                    deviceInfo2.Items=itemsInfo2;
                                    byte[]  send2=JSONObject.toJSON(patrolDevice2).toString().getBytes(StandardCharsets.UTF_8);
                                    M20ProtocolHeader protocolHeader2 = new M20ProtocolHeader();
                                    protocolHeader2.setLength((short) send2.length);
                                    protocolHeader2.setMsgId(nextMsgId());
                                    protocolHeader2.setAsduFormat((byte)1);
                                    udpJsonSender.sendJsonAsync(concatBytes(protocolHeader2.toByteArray(),send2),
                                            HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });


                                    break;
                                case 1:

                                    PatrolDevice patrolDevice3 = new PatrolDevice();
                                    PatrolDevice.PatrolDeviceInfo deviceInfo3=new PatrolDevice.PatrolDeviceInfo();
                                    PatrolDevice.ItemsInfo itemsInfo3=new PatrolDevice.ItemsInfo();
                                    patrolDevice3.PatrolDevice=deviceInfo3;
                                    deviceInfo3.Type=2;
                                    deviceInfo3.Command=21;
                                    itemsInfo3.Y=percent;
                                    deviceInfo3.Items=itemsInfo3;
                                    byte[]  send3=JSONObject.toJSON(patrolDevice3).toString().getBytes(StandardCharsets.UTF_8);
                                    M20ProtocolHeader protocolHeader3 = new M20ProtocolHeader();
                                    protocolHeader3.setLength((short) send3.length);
                                    protocolHeader3.setMsgId(nextMsgId());
                                    protocolHeader3.setAsduFormat((byte)1);
                                    udpJsonSender.sendJsonAsync(concatBytes(protocolHeader3.toByteArray(),send3),
                                            HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });

                                        break;

                            }
                        }






                    }
                });

        // Same replace-before-start guard as the joystick poll.
        if (heartbeatTicker != null && !heartbeatTicker.isDisposed()) {
            heartbeatTicker.dispose();
        }
       // Heartbeat every 100 ms, ten per second, for as long as the timer lives. It has no
       // observeOn, so it runs on the thread interval emits on, RxJava's computation scheduler by
       // default.
       heartbeatTicker= Observable.interval(100, TimeUnit.MILLISECONDS)

                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {

                        // The heartbeat body is Type 100 and Command 100 with no Items object, and
                        // it goes out whether or not the sticks are in use.
                        PatrolDevice patrolDevice = new PatrolDevice();
                        PatrolDevice.PatrolDeviceInfo deviceInfo=new PatrolDevice.PatrolDeviceInfo();
                        patrolDevice.PatrolDevice=deviceInfo;
                        deviceInfo.Type=100;
                        deviceInfo.Command=100;


                        byte[]  send2=JSONObject.toJSON(patrolDevice).toString().getBytes(StandardCharsets.UTF_8);
                        M20ProtocolHeader protocolHeader2 = new M20ProtocolHeader();
                        protocolHeader2.setLength((short) send2.length);
                        // Heartbeats draw from the same counter as the commands, so two commands
                        // sent in a row usually do not carry consecutive numbers.
                        protocolHeader2.setMsgId(nextMsgId());
                        protocolHeader2.setAsduFormat((byte)1);
                        udpJsonSender.sendJsonAsync(concatBytes(protocolHeader2.toByteArray(),send2),
                                HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(Exception e) {

                                    }
                                });



                    }
                });


            // Sent once each time initView runs, after both timers are started: Type 1101, Command
            // 7, with Sleep and Auto false and Time 30.0; no timer repeats it.
            PatrolDevice patrolDevice = new PatrolDevice();
            PatrolDevice.PatrolDeviceInfo deviceInfo = new PatrolDevice.PatrolDeviceInfo();
            PatrolDevice.ItemsInfo itemsInfo = new PatrolDevice.ItemsInfo();
            patrolDevice.PatrolDevice = deviceInfo;
            deviceInfo.Type = 1101;
            deviceInfo.Command = 7;
            itemsInfo.Sleep=false;
            itemsInfo.Auto=false;
            itemsInfo.Time=30.0f;
            deviceInfo.Items = itemsInfo;


            byte[] send2 = JSONObject.toJSON(patrolDevice).toString().getBytes(StandardCharsets.UTF_8);
            M20ProtocolHeader protocolHeader2 = new M20ProtocolHeader();
            protocolHeader2.setLength((short) send2.length);
            protocolHeader2.setMsgId(nextMsgId());
            protocolHeader2.setAsduFormat((byte) 1);
            udpJsonSender.sendJsonAsync(concatBytes(protocolHeader2.toByteArray(), send2),
                    HostSettings.INSTANCE.getM20Ip(), 30000, new UdpJsonSender.SendCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    });







    }

    /**
     * Handles for the joystick poll and the heartbeat; each is disposed before a restart in
     * initView and again in onDestroy.
     */
    private Disposable stickTicker,heartbeatTicker;


    /**
     * After super.onDestroy, both timers are disposed so no new ticks build or send commands once
     * the screen is gone, and then the video player is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (heartbeatTicker != null && !heartbeatTicker.isDisposed()) {
            heartbeatTicker.dispose();
        }
        if (stickTicker != null && !stickTicker.isDisposed()) {
            stickTicker.dispose();
        }
        binding.playerView.release();
    }

    /**
     * Joins two byte arrays into a new one, a first and b after it: a 3-byte a and a 5-byte b give
     * 8 bytes, with b at indexes 3 to 7.
     */
    public static byte[] concatBytes(byte[] a, byte[] b) {
        // With a null or empty first array the result is a copy of b, or an empty array when b is
        // null too; cloning means the caller never gets back one of its own arrays.
        if (a == null || a.length == 0) {
            return b == null ? new byte[0] : b.clone();
        }
        // With a null or empty second array the result is a copy of a.
        if (b == null || b.length == 0) {
            return a.clone();
        }

        byte[] result = new byte[a.length + b.length];

        // 复制第一个数组
        System.arraycopy(a, 0, result, 0, a.length);
        // 拼接第二个数组
        System.arraycopy(b, 0, result, a.length, b.length);

        return result;
    }
}
