/*
 * Debug listener that prints the XML of every packet Smack delivers to it on standard output.
 */
package com.dorvito.xmpp;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MyPacketLinstener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		System.out.println("========processPacket:"+packet.toXML());
	}

}
