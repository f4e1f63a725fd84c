package com.talmerex.robrtc.uiv2

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.RobotAdapterV2
import com.talmerex.robrtc.ui.activity.SocketPlayActivity
import com.talmerex.robrtc.uiv2.activity.LanRobotActivity
import com.talmerex.robrtc.uiv2.activity.LivePlayActivity
import com.talmerex.standin.RobotStandIn
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The socket test screen, opened over a live screen's data channel: the robot stand-in carries its TCP and UDP links. */
@RunWith(RobolectricTestRunner::class)
class SocketJobTest {
    @Test
    fun tcpClientAndUdpClientSendAndReceiveThroughTheRobot() {
        val robot = RobotStandIn()
        robot.start(9000, 0)
        val loopback = InetAddress.getByName("127.0.0.1")
        // Backlog 1: only the one connection from the robot is expected.
        ServerSocket(30000, 1, loopback).use { listener ->
        DatagramSocket(InetSocketAddress(loopback, 43893)).use { udp ->
            // the live screen of the robot found on the LAN screen opens the data channel
            val lan = Robolectric.buildActivity(LanRobotActivity::class.java).setup().get()
            lan.findViewById<EditText>(R.id.et_ip).setText("127.0.0.1")
            val cards = lan.findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = cards.adapter as RobotAdapterV2
            // Tries up to three refreshes, each waiting up to 3 s for a card, and stops early once
            // one appears. If none appears, the holder lookup below is null and the !! throws.
            for (attempt in 0 until 3) {
                lan.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                val end = System.currentTimeMillis() + 3000
                while (adapter.items.isEmpty() && System.currentTimeMillis() < end) {
                    // idleFor moves the looper clock forward 20 ms, so delayed tasks run as well
                    // as ones already due.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                    Thread.sleep(20)
                }
                if (adapter.items.isNotEmpty()) break
            }
            // The list sits in no window, so it is measured and laid out at 1000×1000 by hand
            // before any view holder exists to click.
            cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            cards.layout(0, 0, 1000, 1000)
            cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // The live screen is built from the intent the card click started, so it gets that
            // robot's extras.
            val live = Robolectric.buildActivity(LivePlayActivity::class.java, shadowOf(lan).nextStartedActivity).setup().get()
            // The socket screen sends through this data channel, so the test waits until it is
            // valid.
            runUntil { CommonDeviceInstance.getInstance()?.operateByDataChannel?.isValidChannel == true }
            SocketPlayActivity.start(live)
            val screen = Robolectric.buildActivity(SocketPlayActivity::class.java, shadowOf(live).nextStartedActivity).setup().get()
            val result = screen.findViewById<TextView>(R.id.tv_result)

            // TCP client: the robot connects to socketTestIp:30000 and sends the query frame; the reply shows
            var query = ""
            // A daemon thread accepts the robot's single connection. It reads once, up to 4096
            // bytes, and answers with fixed text.
            thread(isDaemon = true) {
                listener.accept().use { peer ->
                    val buffer = ByteArray(4096)
                    val n = peer.getInputStream().read(buffer)
                    // Drops the first 16 bytes read and keeps the rest as text. For example, a
                    // 100-byte read leaves bytes 16 to 99, 84 characters.
                    query = String(buffer, 16, n - 16)
                    peer.getOutputStream().write("tcp answer".toByteArray())
                }
            }
            // Each mode is selected first and then sent, in that order.
            listOf(R.id.tv_tcp_client, R.id.tv_tcp_client_send).forEach { screen.findViewById<View>(it).performClick() }
            runUntil { result.text.contains("\"decodeData\":\"tcp answer\"") }
            // The received text is passed as the assertion message, so a failure shows what
            // arrived.
            assertTrue(query, query.contains("<Type>1007</Type>"))

            // UDP client: the counter goes to robotHost:43893; the answer comes back to the screen
            listOf(R.id.tv_udp_client, R.id.tv_udp_client_send).forEach { screen.findViewById<View>(it).performClick() }
            val packet = DatagramPacket(ByteArray(64), 64)
            // receive blocks for at most 10 s, then throws SocketTimeoutException.
            udp.soTimeout = 10_000
            udp.receive(packet)
            // The first datagram is expected to carry the counter's first value, "0".
            assertEquals("0", String(packet.data, 0, packet.length))
            // The answer goes back to the address the counter came from, so it returns by the same
            // path.
            udp.send(DatagramPacket("udp answer".toByteArray(), 10, packet.socketAddress))
            runUntil { result.text.contains("\"decodeData\":\"udp answer\"") }
        }
        }
        robot.stop()
    }
}
