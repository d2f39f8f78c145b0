/*
 * Walks through the three fragments of HappyActivity's happiness test, setting seek bars and
 * weights, then submits. The score shown, the server's stored value and the tab 3 dashboard are
 * all checked. A second attempt on the same day must end in the tested toast. view finds a
 * fragment's root view by type, and click taps a child and then idles, which each step needs
 * before it reads the next fragment.
 */
package com.dorvito.function.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;
import com.dorvito.view.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The happiness test from tab 3: meaning, the six plates' weights and values, submitted; the score and the dashboard show the server's value. */
@RunWith(RobolectricTestRunner.class)
public class HappyTestTest {
	@Test
	public void theTestIsScoredAndCharted() throws Exception {
		StandIn.start();
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_happytest);
		HappyActivity test = device.waitForScreen(HappyActivity.class);

		View yyxl = view(test, Happy_YYXL_Fragment.class);
		((SeekBar) yyxl.findViewById(R.id.seekBar1)).setProgress(80);
		((SeekBar) yyxl.findViewById(R.id.seekBar2)).setProgress(70);
		click(device, yyxl, R.id.btn_next);

		View plate = view(test, Happy_Plate_Fragment.class);
		// Pairs of view id and weight, read two at a time; the six weights sum to 100.
		int[] weights = { R.id.score1, 50, R.id.score2, 10, R.id.score3, 10, R.id.score4, 10, R.id.score5, 10, R.id.score6, 10 };
		for (int i = 0; i < weights.length; i += 2) {
			((EditText) plate.findViewById(weights[i])).setText(String.valueOf(weights[i + 1]));
		}
		click(device, plate, R.id.btn_next);

		View score = view(test, Happy_Score_Fragment.class);
		int[] bars = { R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.seekBar6, R.id.seekBar7, R.id.seekBar8 };
		// The first bar gets 90 and the other five get 60. Weighting these by the plates, 0.5 × 90
		// + 5 × 0.1 × 60 = 45 + 30 = 75, the score the check below expects.
		for (int bar : bars) {
			((SeekBar) score.findViewById(bar)).setProgress(bar == R.id.seekBar3 ? 90 : 60);
		}
		click(device, score, R.id.defen);
		TextView result = score.findViewById(R.id.description9);
		// startsWith allows for text after the number, such as a decimal part.
		device.waitFor("the score", () -> result.getText().toString().startsWith("75"));
		// The server must have stored the same 75 as hv_values.
		assertTrue(HttpRequest.sendPost("http://app.example:9090/plugins/ServerPlugin/happy",
				"type=getHappyData&jsonStr={username§:alice}").contains("hv_values§:75.0"));

		click(device, score, R.id.exit);
		device.waitForScreen(MainActivity.class);
		LoopView happy = main.findViewById(R.id.loop_test_happy);
		device.waitFor("the dashboard", () -> happy.getCount() == 75.0);
		// pp3 shows 50%, the same figure as the first weight set above.
		assertEquals("50%", ((TextView) main.findViewById(R.id.pp3)).getText().toString());

		// A second test on the same day is refused.
		device.click(R.id.begin_happytest);
		Screens.tapInPopup(device, R.id.bt_happytest);
		HappyActivity again = device.waitForScreen(HappyActivity.class);
		// The second attempt taps through without changing the first two pages, then sets every
		// score bar to 50.
		click(device, view(again, Happy_YYXL_Fragment.class), R.id.btn_next);
		click(device, view(again, Happy_Plate_Fragment.class), R.id.btn_next);
		View score2 = view(again, Happy_Score_Fragment.class);
		for (int bar : bars) {
			((SeekBar) score2.findViewById(bar)).setProgress(50);
		}
		click(device, score2, R.id.defen);
		String tested = Utils.getAppString("toast_happy_tested");
		// The refusal arrives as a toast and not as a new score, so the latest toast's text is
		// polled.
		device.waitFor("the refusal", () -> tested.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the root view of the first attached fragment of the given type, and fails with that
	 * type's name if none is attached.
	 */
	private static View view(HappyActivity activity, Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static void click(Device device, View parent, int id) {
		// Idling after the tap lets the next fragment or the submit's result appear before the
		// caller reads it.
		parent.findViewById(id).performClick();
		device.idle();
	}
}
