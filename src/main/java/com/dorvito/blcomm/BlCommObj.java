/*
 * Collects name/value pairs as strings, mapping null to "", and writes them inside braces as key,
 * MARK, ':', value, with two MARKs between pairs; BlJSON's constructors split such text back into
 * a map.
 */
package com.dorvito.blcomm;

import com.dorvito.constant.Const;

import java.util.HashMap;
import java.util.Map;

public class BlCommObj {
	private Map<String, String> attributes = new HashMap<String, String>();

	public void addAttribute(String name, String value) {
		if (value == null) {
			value = "";
		}
		this.attributes.put(name, value);
	}
	public void addAttribute(String name, int value) {
		this.attributes.put(name, value+"");
	}
	public void addAttribute(String name, boolean value) {
		this.attributes.put(name, value+"");
	}
	@Override
	public String toString() {
		String string = "";
		if (attributes != null && attributes.size() > 0) {		
			string = "{";
			for (String key : attributes.keySet()) {
				String value = attributes.get(key);
				string += key + Const.MARK + ":" + value + Const.MARK + Const.MARK;
			}
			// Cutting two characters removes the last pair's trailing marks only if Const.MARK is
			// one character long; pair order follows the HashMap.
			string = string.substring(0, string.length() - 2) + "}";
		}
		return string;
	}

}
