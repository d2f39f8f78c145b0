package com.dorvito.xmpp.ping;

import com.dorvito.service.DorvitoService;
import com.dorvito.xmpp.XmppConnection;

import java.util.TimerTask;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Pings the server (urn:xmpp:ping) every DorvitoService.PING_DELAY while logged in. A ping left
 * without an answer (DorvitoService.PONG_TIMEOUT) closes the session, which DorvitoService then
 * logs in again. DorvitoService.pingStart is true while a ping waits.
 */
public class PingTask extends TimerTask {

	@Override
	public void run() {
		XMPPConnection conn = XmppConnection.connection;
		if (conn == null || !conn.isAuthenticated()) {
			return;
		}
		DorvitoService.pingStart = true;
		try {
			IQ ping = new IQ() {
				@Override
				public String getChildElementXML() {
					return "<ping xmlns=\"urn:xmpp:ping\"/>";
				}
			};
			ping.setType(IQ.Type.GET);
			ping.setTo(conn.getServiceName());
			PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
			Packet pong;
			try {
				conn.sendPacket(ping);
				pong = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				collector.cancel();
			}
			if (pong == null && conn == XmppConnection.connection) {
				System.out.println("PingTask: " + DorvitoService.PONG_TIMEOUT);
				XmppConnection.getInstance().closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DorvitoService.pingStart = false;
		}
	}
}
