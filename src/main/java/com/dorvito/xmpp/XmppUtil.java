/*
 * Sends a custom IQ that carries a command type and a JSON string to the server, then blocks the
 * calling thread until the reply with the same packet ID arrives or Smack's packet reply timeout
 * runs out. It returns the reply's JSON. The get variant sends IQ GET and prints errors; the set
 * variant sends IQ SET and ignores errors. Both return null if there is no connection, on timeout
 * or on any failure.
 */
package com.dorvito.xmpp;

import com.dorvito.blcomm.BlCommIQ;
import com.dorvito.blcomm.BlJSON;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class XmppUtil {

    public static BlJSON getBlComm(String blCommType, String JSONValue) {
        BlJSON result_blJson = null;
        if (XmppConnection.connection == null)
            return result_blJson;
        try {
            BlCommIQ blComm = new BlCommIQ();
            blComm.setType(IQ.Type.GET);
            blComm.setTo(XmppConnection.connection.getServiceName());
            blComm.addAttribute("blCommType", blCommType);
            blComm.addAttribute("JSONValue", JSONValue);
            // Filters on this request's packet ID and on IQ type, so only its reply is collected.
            // The collector is created before sending so that a fast reply is not missed.
            PacketFilter filter = new AndFilter(new PacketIDFilter(blComm.getPacketID()), new PacketTypeFilter(IQ.class));
            PacketCollector collector = XmppConnection.connection.createPacketCollector(filter);
            Object reply;
            try {
                XmppConnection.connection.sendPacket(blComm);
                reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                // Cancelled in finally so the collector is unregistered even if sending fails.
                collector.cancel();
            }
            // An IQ reply of another class, such as an error parsed by a different provider,
            // throws ClassCastException here. It is caught, and null is returned.
            BlCommIQ result = (BlCommIQ) reply;
            if (result == null) {
                result_blJson = null;
            } else {
                result_blJson = result.getBlJSON();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_blJson;
    }


    /**
     * Same round trip as getBlComm but sent as IQ SET. Exceptions are dropped without printing, so
     * a failure looks the same as a timeout: null.
     */
    public static BlJSON setBlComm(String blCommType, String JSONValue) {
        BlJSON result_blJson = null;
        if (XmppConnection.connection == null)
            return result_blJson;
        try {
            BlCommIQ blComm = new BlCommIQ();
            blComm.setType(IQ.Type.SET);
            blComm.setTo(XmppConnection.connection.getServiceName());
            blComm.addAttribute("blCommType", blCommType);
            blComm.addAttribute("JSONValue", JSONValue);
            PacketFilter filter = new AndFilter(new PacketIDFilter(blComm.getPacketID()), new PacketTypeFilter(IQ.class));
            PacketCollector collector = XmppConnection.connection.createPacketCollector(filter);
            Object reply;
            try {
                XmppConnection.connection.sendPacket(blComm);
                reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                collector.cancel();
            }
            BlCommIQ result = (BlCommIQ) reply;
            if (result == null) {
                result_blJson = null;
            } else {
                result_blJson = result.getBlJSON();
            }
        } catch (Exception e) {
        }
        return result_blJson;
    }

}
