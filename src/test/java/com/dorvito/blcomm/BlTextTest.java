/*
 * Pins down the text format BlCommObj and BlJSON share: keys and values paired by §:, pairs split
 * by §§, list items joined by §. Writing and reading are checked against each other, and the reply
 * getters are checked for the defaults the login code relies on: false or 0 for a missing key, the
 * marker 卍 read as an empty item, and the word null read as a null item.
 */
package com.dorvito.blcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The text form the app and the server exchange: {key§:value§§key§:value}, lists joined by §, 卍 for an empty item. */
@RunWith(RobolectricTestRunner.class)
public class BlTextTest {
	@Test
	public void requestWrittenByBlCommObjReadsBackPairByPair() {
		BlCommObj request = new BlCommObj();
		// The %2B escape is kept as written: neither writing nor reading decodes it.
		request.addAttribute("mobile", "%2B86-13900000009");
		// A null value is written so that it reads back as an empty string.
		request.addAttribute("name", (String) null);
		request.addAttribute("sex", 1);
		request.addAttribute("check", true);
		request.addAttribute("avatar", "http://app.example/images/avatar/1.jpg");
		String text = request.toString();
		assertTrue(text.startsWith("{") && text.endsWith("}"));

		Map<String, String> pairs = new HashMap<>();
		pairs.put("mobile", "%2B86-13900000009");
		pairs.put("name", "");
		pairs.put("sex", "1");
		pairs.put("check", "true");
		pairs.put("avatar", "http://app.example/images/avatar/1.jpg");
		assertEquals(pairs, new BlJSON(text).getAttributes());
		// An object with no attributes writes as an empty string, not as "{}".
		assertEquals("", new BlCommObj().toString());
	}

	@Test
	public void replyValuesAreReadAsTheLoginReadsThem() {
		// The reply mixes the spellings true, false and False, a key with no value, a literal null
		// and the empty marker.
		BlJSON reply = new BlJSON("{result§:true§§username§:alice§§locked§:0§§AppAllow§:false§§logined§:False"
				+ "§§AllowAPPs§:HappyHome,Management§§LeakMsgTime§:1700000000000§§Info§:§§intro§:null§§goal§:卍}");
		assertTrue(reply.getBoolean("result"));
		assertFalse(reply.getBoolean("AppAllow"));
		assertFalse(reply.getBoolean("logined"));
		// A missing key reads as false, and on the next lines as 0 for getInt.
		assertFalse(reply.getBoolean("missing"));
		assertEquals("alice", reply.getString("username"));
		assertEquals(0, reply.getInt("locked"));
		assertEquals(0, reply.getInt("missing"));
		assertEquals(1700000000000L, reply.getLong("LeakMsgTime"));
		assertTrue(reply.getString("AllowAPPs").contains("Management"));
		assertEquals("", reply.getStr("Info"));
		// getStr turns the text null into a real null, while getString on the next lines returns
		// the raw text "null".
		assertNull(reply.getStr("intro"));
		// The marker 卍 reads back as an empty string.
		assertEquals("", reply.getStr("goal"));
		assertEquals("null", reply.getString("intro"));
	}

	@Test
	public void listsKeepTheirEmptyAndNullItems() {
		BlJSON written = new BlJSON();
		written.addJoinAttrib("usernames", "alice");
		// The empty item must survive the round trip, as the next list comparison checks.
		written.addJoinAttrib("usernames", "");
		written.addJoinAttrib("usernames", "bob");
		written.addJoinAttrib("scores", 5);
		written.addJoinAttrib("scores", 12);
		written.addAttrib("intro", (String) null);
		BlJSON read = new BlJSON(written.toString());
		assertEquals(Arrays.asList("alice", "", "bob"), read.getList("usernames"));
		assertEquals("bob", read.getStr("usernames", 2));
		// An index past the last item gives "" rather than an exception.
		assertEquals("", read.getStr("usernames", 3));
		assertEquals(12, read.getInt("scores", 1));
		assertNull(read.getStr("intro"));
		// Inside a list, null becomes a null item and 卍 an empty one.
		assertEquals(Arrays.asList("a", null, ""), new BlJSON("{x§:a§null§卍}").getList("x"));
		// An empty list comes back as one empty item: the parsers test the first item.
		assertEquals(Arrays.asList(""), new BlJSON("{x§:}").getList("x"));
	}
}
