/*
 * Tracks whether the device's active network is Wi-Fi, cellular or none, and reports changes to a
 * listener. startMonitoring stores the listener and registers a ConnectivityManager callback for
 * internet-capable Wi-Fi or cellular networks. Every callback event schedules a Timer task 500 ms
 * later, which reclassifies the active network through getNetworkType and, if the label differs
 * from the cached currentNetwork, fires onNetworkSwitched and then one of the three specific
 * callbacks. stopMonitoring unregisters the callback and cancels the timer, and a later
 * startMonitoring creates a fresh timer.
 */
package com.talmerex.libext.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkMonitorUtil {

    // 核心依赖
    private final ConnectivityManager connectivityManager;

    // 缓存当前网络类型
    private volatile String currentNetwork = "NONE";
    private OnNetworkStatusChangeListener listener;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * This is the single background thread that runs the delayed checks; stopMonitoring sets it to
     * null, which makes handleNetworkChange drop incoming events.
     */
    private Timer timer ;

    // 网络状态变化回调接口
    public interface OnNetworkStatusChangeListener {
        void onWifiConnected();           // WiFi 连接
        void onMobileDataConnected();     // 流量连接
        void onNetworkDisconnected();     // 无网络
        void onNetworkSwitched(String oldNetwork, String newNetwork); // 网络切换
    }


    /**
     * The timer is created here, so startMonitoring only needs to rebuild it after stopMonitoring.
     */
    public NetworkMonitorUtil(Context context) {
        this.timer = new Timer();
        this.connectivityManager = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * 启动网络监听（显式监听 WiFi/流量切换）
     */
    public synchronized void startMonitoring(OnNetworkStatusChangeListener listener) {
        // A cancelled Timer cannot accept new tasks, so a restart after stopMonitoring needs a new
        // one.
        if (timer == null) {
            timer = new Timer();
        }
        // This replaces any listener from an earlier call.
        this.listener = listener;
        startNetworkCallback(); // 主动监听网络切换
    }

    /**
     * 监听 WiFi/流量 / 无网络等网络类型切换
     */
    private void startNetworkCallback() {
        // All three events go to handleNetworkChange, which ignores the Network passed in and
        // reads the active network afresh.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                handleNetworkChange(); // 网络可用（WiFi 或流量连接）
            }

            @Override
            public void onLost(Network network) {
                handleNetworkChange(); // 网络断开（无网络）
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                handleNetworkChange(); // 网络类型切换（WiFi ↔ 流量）
            }
        };

        // 注册网络监听（主动监听 WiFi/流量切换）
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        // Events arrive for any network that has the internet capability and either the Wi-Fi or
        // the cellular transport.
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    /**
     * 处理网络状态变化（自动判断 WiFi/流量/无网络
     */
    private synchronized void handleNetworkChange() {
        // Events that arrive after stopMonitoring are ignored.
        if (timer == null) {
            return;
        }
        // 延迟 500ms 后再检查当前网络类型
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                // The 500 ms delay lets the active network settle before it is read; a burst of
                // events schedules several checks, but only the first one that sees a new type
                // notifies. Example: the cache holds "WIFI", the check reads "MOBILE", so
                // onNetworkSwitched("WIFI","MOBILE") fires, then onMobileDataConnected.
                String newNetwork = getNetworkType(); // 获取最新网络类型

                synchronized (this) {
                    if (!currentNetwork.equals(newNetwork)) {
                        String oldNetwork = currentNetwork;
                        currentNetwork = newNetwork;

                        // The cache is updated even when no listener is set.
                        if (listener != null) {
                            // 通知网络切换
                            listener.onNetworkSwitched(oldNetwork, newNetwork);

                            // 细分通知
                            if ("WIFI".equals(newNetwork)) {
                                listener.onWifiConnected();
                            } else if ("MOBILE".equals(newNetwork)) {
                                listener.onMobileDataConnected();
                            } else {
                                // This is reached only for "NONE".
                                listener.onNetworkDisconnected();
                            }
                        }
                    }
                }
            }
        }, 500);

    }

    /**
     * 是否连接 WiFi
     */
    public boolean isWifiConnected() {
        // Only the active default network is checked; it returns false when there is none or when
        // its capabilities are null.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * 是否连接移动流量
     */
    public boolean isMobileDataConnected() {
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * 是否有有效网络（无论 WiFi 或流量）
     */
    public boolean isNetworkConnected() {
        // Any transport that has the internet capability counts here, not only Wi-Fi or cellular.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * 获取当前网络类型（用于内部缓存和切换通知）
     */
    private String getNetworkType() {
        // Wi-Fi is checked first, so a network that reports both transports is classed as "WIFI".
        if (isWifiConnected()) {
            return "WIFI";
        } else if (isMobileDataConnected()) {
            return "MOBILE";
        } else {
            return "NONE";
        }
    }

    /**
     * 停止监听，释放资源
     */
    public synchronized void stopMonitoring() {
        // Each step is null-guarded, so a second call does nothing; cancelling the timer also
        // discards pending checks.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if(timer != null){
        	timer.cancel();
        	timer = null;
        }
    }
}
