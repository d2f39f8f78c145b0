package com.dorvito.version;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the update server's reply, e.g.
 * <pre>
 * &lt;info&gt;
 *   &lt;version&gt;1.0&lt;/version&gt;
 *   &lt;url&gt;http://host/app.apk&lt;/url&gt;
 *   &lt;description&gt;what changed&lt;/description&gt;
 *   &lt;open_updata&gt;true&lt;/open_updata&gt;
 * &lt;/info&gt;
 * </pre>
 * An element that is missing leaves its field null.
 */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		if (is == null) {
			throw new IllegalArgumentException("no update information");
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText());
				} else if ("open_updata".equals(name)) {
					info.setOpen_updata(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
