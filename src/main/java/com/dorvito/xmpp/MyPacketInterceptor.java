/*
 * Debug interceptor that prints every outgoing packet's XML to standard output before Smack sends
 * it.
 */
package com.dorvito.xmpp;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Packet;

public class MyPacketInterceptor implements PacketInterceptor{

	@Override
	public void interceptPacket(Packet packet) {
		System.out.println("========interceptPacket:"+packet.toXML());
	}

}
