package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The monologue (from the more-menu) and the goal are edited on tab 4, kept, sent, and resent after the server was away. */
@RunWith(RobolectricTestRunner.class)
public class EditMonologueActivityTest {
	@Test
	public void theTextsAreKeptAndSentEvenWhileTheServerIsAway() throws Exception {
		String accounts = System.getProperty("stubs.dir") + "/accounts";
		// The same state directory is passed to the second start, which is why the monologue saved
		// earlier is still there at the end.
		String state = Files.createTempDirectory("stand-in-state").toString();
		stub.server.Main.start(accounts, state);
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);

		device.click(R.id.info_iv_more);
		Screens.pause(device);
		Screens.tapInPopup(device, R.id.tv_item2);
		EditMonologueActivity edit = device.waitForScreen(EditMonologueActivity.class);
		EditText content = (EditText) edit.findViewById(R.id.monologue_tv_content);
		assertEquals("Hello", content.getText().toString());
		content.setText("Too short");
		device.click(R.id.iv_right);
		// The refusal keeps the same editor instance on top.
		assertEquals(Utils.getAppString("mologue_word_num"), ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() == edit);
		// Sixteen NULs are each replaced with the 16-character sentence, which gives 256
		// characters.
		String monologue = new String(new char[16]).replace("\0", "I like the sea. ");
		content.setText(monologue);
		device.click(R.id.iv_right);
		device.waitForScreen(MainActivity.class);
		assertEquals(monologue, text(device, R.id.tv_monologue_content));
		assertEquals(Utils.getAppString("toast_save_successful"), ShadowToast.getTextOfLatestToast());
		device.waitFor("the server to keep the monologue", () -> monologue.equals(server("intro")));

		stub.server.Main.stop();
		Screens.pause(device);
		device.click(R.id.tv_goal_edit);
		device.waitForScreen(EditMonologueActivity.class);
		((EditText) device.top().findViewById(R.id.monologue_tv_content)).setText("Plant a tree");
		device.click(R.id.iv_right);
		device.waitForScreen(MainActivity.class);
		assertEquals("Plant a tree", text(device, R.id.tv_goal_content));
		assertEquals(Utils.getAppString("toast_save_failed"), ShadowToast.getTextOfLatestToast());
		// The failed send leaves the goal in the "goal" preference, which is the copy that is
		// resent later.
		device.waitFor("the failed send", () -> "Plant a tree".equals(PreferenceUtils.getPrefString(device.app(), "goal", null)));

		stub.server.Main.start(accounts, state);
		// No user action triggers this send: the app sends the kept goal once the server is back,
		// and afterwards it clears the preference.
		device.waitFor("the goal resent", () -> "Plant a tree".equals(server("goal")), 60000);
		device.waitFor("the kept copy dropped", () -> PreferenceUtils.getPrefString(device.app(), "goal", null) == null);
		assertEquals(monologue, server("intro"));
	}

	private static String text(Device device, int id) {
		return ((TextView) device.top().findViewById(id)).getText().toString();
	}

	/**
	 * Any failure, such as a stopped server or a missing field, becomes null, so the waits keep
	 * polling instead of throwing.
	 */
	private static String server(String field) {
		try {
			return ProfileSteps.userInfo("alice").getString(field);
		} catch (Exception e) {
			return null;
		}
	}
}
