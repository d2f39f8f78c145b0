package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The language chosen on the login screen is the language of the screens that follow, the form's checks included. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	private Device device;

	@Test
	public void switchingLanguageChangesTheNextScreens() throws Exception {
		StandIn.start();
		device = new Device();
		device.launch();
		device.waitForScreen(LoginActivity.class);
		assertEquals(text(Locale.SIMPLIFIED_CHINESE, R.string.login_login_btn_text), shown(R.id.loginBtn));

		choose(R.id.select_english);
		assertEquals(text(Locale.ENGLISH, R.string.login_login_btn_text), shown(R.id.loginBtn));
		device.click(R.id.registBtn);
		assertEquals(text(Locale.ENGLISH, R.string.rule_0), shown(R.id.tv_rule_0));
		((CheckBox) device.top().findViewById(R.id.cb)).setChecked(true);
		device.click(R.id.btn_confirm);
		RegActivity reg = device.top(RegActivity.class);
		assertEquals(text(Locale.ENGLISH, R.string.sure), shown(R.id.btn_register_reg));
		// The untouched sex row is refused in English too.
		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13900000008");
		((EditText) reg.findViewById(R.id.et_register_name)).setText("Erin");
		((EditText) reg.findViewById(R.id.et_register_email)).setText("erin@mail.example");
		device.click(R.id.btn_register_reg);
		assertEquals(text(Locale.ENGLISH, R.string.toast_select_sex), ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() instanceof RegActivity);
		device.back();

		choose(R.id.select_chinese);
		assertEquals(text(Locale.SIMPLIFIED_CHINESE, R.string.login_login_btn_text), shown(R.id.loginBtn));
		assertEquals(text(Locale.SIMPLIFIED_CHINESE, R.string.register_complete), shown(R.id.registBtn));
		// One login screen is left after the switches, and its login opens one tab screen: back leaves the app.
		LogIn.type(device, device.top(), "carol", "carol123");
		LogIn.signedIn(device);
		device.back();
		assertNull(device.top());
	}

	/** Login screen, switch_language, then the language: a new login screen opens in place of the old one. */
	private void choose(int language) {
		device.top(LoginActivity.class);
		device.click(R.id.switch_language);
		device.top(Switch_language_Activity.class);
		device.click(language);
		device.top(LoginActivity.class);
	}

	private String shown(int id) {
		return ((TextView) device.top().findViewById(id)).getText().toString();
	}

	private static String text(Locale locale, int id) {
		Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		config.setLocale(locale);
		return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(id);
	}
}
