package com.dorvito.blcomm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The BlComm request and reply: a query element in NAMESPACE whose children are the attributes
 * (blCommType and JSONValue), each holding escaped text.
 */
public class BlCommIQ extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "com:bolaaw:blcomm";

	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public BlCommIQ() {
	}

	public void addAttribute(String name, String value) {
		if (value == null) {
			value = "";
		}
		attributes.put(name, value);
	}

	/**
	 * The JSONValue attribute read as BlJSON text; throws when it is shorter than two characters.
	 */
	public BlJSON getBlJSON() {
		return new BlJSON(attributes.get("JSONValue"));
	}

	@Override
	public String getChildElementXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			xml.append("<").append(entry.getKey()).append(">");
			xml.append(StringUtils.escapeForXML(entry.getValue()));
			xml.append("</").append(entry.getKey()).append(">");
		}
		xml.append("</").append(ELEMENT).append(">");
		return xml.toString();
	}
}
