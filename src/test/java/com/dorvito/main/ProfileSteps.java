package com.dorvito.main;

import com.dorvito.host.Device;
import com.dorvito.view.InfoItemView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps the own-profile tests share: read a profile row, and talk to the stand-in as another client would. */
public final class ProfileSteps {
	private ProfileSteps() {
	}

	/** The value an InfoItemView row of the top screen shows. */
	public static String row(Device device, int id) {
		return ((InfoItemView) device.top().findViewById(id)).getValue();
	}

	/** A request to the stand-in from outside the app (another device of the user); fields are form-encoded. */
	public static String post(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8").replace("+", "%20"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** The stand-in's UserInfo of a user (BlJSON text). */
	public static String userInfo(String user) throws Exception {
		return post("http://app.example:9090/plugins/AppPlugin/user", "type", "UserInfo", "username", user);
	}
}
