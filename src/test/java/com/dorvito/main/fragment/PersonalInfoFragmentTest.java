/*
 * Logs alice in, waits until the login's user sync has stored her edit_time, and then changes her
 * profile and adds a story straight through the server. Only after that is tab 4 opened, so every
 * value it shows has to come from the server at open time. The editTime helper reads the local
 * user table directly and serves only as the gate for that first wait.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.helper.DBHelper;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.ProfileSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 4 shows the own profile, and what the server holds when it opens (changed from another device). */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoFragmentTest {
	@Test
	public void theProfileTabShowsTheServersProfile() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		// the login's own fetch of every known user is done (it alone stores edit_time)
		device.waitFor("the login's user sync", () -> editTime("alice") != null);

		// meanwhile alice renames herself and adds a story on another device
		HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user", "type=set&jsonStr={username§:alice§§name§:Alicia§§goal§:Run a marathon}");
		// Adds one story with the current time, which is the single item the gallery strip must
		// show later.
		HttpRequest.sendPost("http://app.example:8080/BLServlet/UploadServlet", "username=alice&title=Trip&content=Sea&photo_type=0&time="
				+ System.currentTimeMillis() + "&add_filePaths=/gallery/alice/sea.jpg");

		device.click(R.id.tab4);
		// Only the name is waited for; the later fields are asserted without waiting, so they must
		// be filled by the time the name shows.
		device.waitFor("the name from the server", () -> "Alicia".equals(ProfileSteps.row(device, R.id.iiv_nickname)));
		assertEquals("Run a marathon", text(device, R.id.tv_goal_content));
		// The monologue, score, center and birth date are not set by this test, so they come from
		// the server's data for alice.
		assertEquals("Hello", text(device, R.id.tv_monologue_content));
		assertEquals("100", text(device, R.id.tv_score));
		assertEquals("北京中心", ProfileSteps.row(device, R.id.iiv_center));
		assertEquals("1990-05-06", ProfileSteps.row(device, R.id.iiv_born_modification));
		RecyclerView stories = (RecyclerView) device.top().findViewById(R.id.rv_fragment4_gallery);
		// The adapter may still be null right after the tab opens, which is why it is checked
		// before its count.
		device.waitFor("the story strip", () -> stories.getAdapter() != null && stories.getAdapter().getItemCount() == 1);
	}

	private static String text(Device device, int id) {
		return ((TextView) device.top().findViewById(id)).getText().toString();
	}

	/**
	 * Returns null while alice has no row, so the earlier wait keeps polling; try-with-resources
	 * closes the cursor on every path.
	 */
	private static String editTime(String user) {
		try (Cursor c = DBHelper.getInstance().getReadableDatabase().rawQuery("select edit_time from tb_user where username=?",
				new String[] { user })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
