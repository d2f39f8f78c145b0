package com.dorvito.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the login screen makes of the account field: a mobile number under the area code, or a user name. */
@RunWith(RobolectricTestRunner.class)
public class LoginIdTypeTest {
	private static String type(String zone, String name) {
		return Utils.getInstance().getLoginIDType(zone, name);
	}

	@Test
	public void mobileNumbersFollowTheAreaCode() {
		assertEquals("Mobile", type("+86", "13800000001"));
		assertEquals("Mobile", type("+852", "91234567"));
		assertEquals("Mobile", type("+1", "2025550123"));
		// Under +86 only an 11-digit mainland number is a mobile; other digits can be a user name.
		assertEquals("UserName", type("+86", "12345"));
		assertEquals("UserName", type("+86", "23800000001"));
	}

	@Test
	public void userNamesAreWhatAnAccountNameCanHold() {
		assertEquals("UserName", type("+86", "alice"));
		assertEquals("UserName", type("+852", "u1001"));
		assertEquals("", type("+86", "al ice"));
		assertEquals("", type("+86", "alice@mail.example"));
		assertEquals("", type("+86", null));
	}
}
