package com.dorvito.function.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tab 5 → my group shows the members of the user's group from the server; the admin picks another
 * group to see its members, a member has no group picker. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest {
	@Test
	public void showsMyGroupThenThePickedGroup() throws Exception {
		StandIn.start();
		Device device = new Device();
		Tab5.open(device, "admin", "admin888");
		device.click(R.id.tv_other_group);
		MyGroupActivity screen = device.waitForScreen(MyGroupActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.chat_group_gridView);
		// bob is in no list admin has fetched, so his cell is the default one with no name
		device.waitFor("group 1's members", () -> names(grid).equals(Arrays.asList("", "Alice", "管理员")));

		device.click(R.id.tv_selectGroup);
		ListView groups = Screens.popup().findViewById(R.id.pop_listview);
		device.waitFor("the server's groups", () -> groups.getAdapter().getCount() == 3);
		Screens.tapRow(device, groups, o -> "第三组".equals(((ChatItem) o).nickname));
		device.waitFor("group 3's member", () -> names(grid).size() == 1);
		assertEquals("第三组", ((TextView) screen.findViewById(R.id.titleView)).getText().toString());

		device.back();
		device.click(R.id.tab4);
		Screens.pause(device);
		device.click(R.id.btn_logout);
		LogIn.type(device, device.waitForScreen(LoginActivity.class), "alice", "alice123");
		LogIn.signedIn(device);
		device.click(R.id.tab5);
		device.click(R.id.tv_other_group);
		MyGroupActivity mine = device.waitForScreen(MyGroupActivity.class);
		GridView mineGrid = (GridView) mine.findViewById(R.id.chat_group_gridView);
		device.waitFor("alice's group", () -> names(mineGrid).size() == 3);
		assertEquals(View.GONE, mine.findViewById(R.id.tv_selectGroup).getVisibility());
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		try {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View row = grid.getAdapter().getView(i, null, grid);
				names.add(((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
			}
		} catch (IndexOutOfBoundsException refilling) {
			// the screen's worker thread is refilling the list the grid shows
			return Collections.emptyList();
		}
		Collections.sort(names);
		return names;
	}
}
