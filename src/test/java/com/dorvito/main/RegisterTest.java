/*
 * Takes a new account from the login screen's register button through RulesActivity to
 * RegActivity. Each submitAndExpect call adds or fixes one field, and the form must refuse for the
 * first field still missing or malformed, in the order phone, phone format, name, email format,
 * sex. Once the sex wheel has picked its second entry, the submission goes through. The account is
 * then read back from the server under its area-coded username and checked with the password the
 * form generated.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;
import com.dorvito.view.InfoItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** From the login screen through the rules to the registration form, whose checks each ask for their field; the stand-in then holds the account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private static final String USERS = "http://app.example:9090/plugins/AppPlugin/user";
	private Device device;

	@Test
	public void rulesThenFormCreateTheAccount() throws Exception {
		StandIn.start();
		device = new Device();
		device.launch();
		device.waitForScreen(LoginActivity.class);
		// The sex wheel is filled from SexDAO, so the test waits for its three zh entries before
		// the form needs them.
		device.waitFor("the basic data for the wheels", () -> SexDAO.getInstance().getDatas("zh").length == 3);

		device.click(R.id.registBtn);
		RulesActivity rules = device.top(RulesActivity.class);
		// The confirm button is GONE until the rules checkbox is ticked.
		assertEquals(View.GONE, rules.findViewById(R.id.btn_confirm).getVisibility());
		((CheckBox) rules.findViewById(R.id.cb)).setChecked(true);
		device.click(R.id.btn_confirm);
		RegActivity reg = device.top(RegActivity.class);

		submitAndExpect("toast_input_phone");
		((EditText) reg.findViewById(R.id.et_register_phone)).setText("12345");
		submitAndExpect("toast_phone_format");
		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13900000009");
		submitAndExpect("toast_input_name");
		((EditText) reg.findViewById(R.id.et_register_name)).setText("Dave");
		((EditText) reg.findViewById(R.id.et_register_email)).setText("dave@mail");
		submitAndExpect("toast_email_format");
		((EditText) reg.findViewById(R.id.et_register_email)).setText("dave@mail.example");
		submitAndExpect("toast_select_sex");

		device.click(R.id.iiv_register_sex);
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		// One tap on the down arrow moves the wheel from its first entry to the second, which is
		// index 1 of the zh data and is stored on the account as sex 1.
		wheel.findViewById(R.id.iv_arrow_down).performClick();
		wheel.findViewById(R.id.wheel_btn_confirm).performClick();
		device.idle();
		assertEquals(SexDAO.getInstance().getDatas("zh")[1], ((InfoItemView) reg.findViewById(R.id.iiv_register_sex)).getValue());

		device.click(R.id.btn_register_reg);
		device.waitForScreen(LoginActivity.class);
		// The username is the area code joined to the number by a hyphen, with the plus sign
		// URL-encoded as %2B.
		BlJSON account = ProfileSteps.userInfo("%2B86-13900000009");
		assertEquals("Dave", account.getString("name"));
		assertEquals(1, account.getInt("sex"));
		assertEquals("dave@mail.example", account.getString("email"));
		// The password the form made is the account's: the administrator hands it on.
		BlJSON check = new BlJSON(HttpRequest.sendPost(USERS, "type=checkAccount&jsonStr={account§:%2B86-13900000009§§password§:"
				+ reg.pwd + "§§resource§:r§§AppName§:HappyHome}"));
		assertTrue(check.getBoolean("result"));
		assertEquals(account.getString("username"), check.getString("username"));
	}

	/**
	 * Taps submit, then checks that the given toast appeared and RegActivity is still on top,
	 * meaning the form refused the submission.
	 */
	private void submitAndExpect(String toast) {
		device.click(R.id.btn_register_reg);
		assertEquals(Utils.getAppString(toast), ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() instanceof RegActivity);
	}
}
