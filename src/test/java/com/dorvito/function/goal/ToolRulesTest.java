/*
 * Checks the local rules the sync tools rest on. freshDatabase points DBHelper at the rules
 * database and closes any open handle before each test. One test stores a goal per sync flag and
 * reads back what the DAO lists, sends and takes as its last sync time. Another feeds
 * Utils.getDeletedID local and server id sets. The third shows a friend's profile popup and checks
 * which tool rows his flags leave visible.
 */
package com.dorvito.function.goal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dorvito.R;
import com.dorvito.function.chat.model.Friend;
import com.dorvito.helper.DBHelper;
import com.dorvito.host.Screens;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.PopuwindowUtils;
import com.dorvito.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the tools rest on, on a fresh database: the sync flags, the ids deleted elsewhere, and what a friend's view offers. */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {
	@Before
	public void freshDatabase() {
		// Set first so any code that reads the signed-in user sees alice.
		DorvitoService.USER_NAME = "alice";
		DBHelper.setDBName("rules");
		DBHelper.getInstance().closeDB();
	}

	@Test
	public void syncFlagsDecideWhatIsListedAndSent() {
		GoalDAO dao = GoalDAO.getInstance();
		String[] contents = { "synced", "added", "edited", "deleted", "pushed", "purged" };
		// The flag is the array index, so contents[3] is the deleted goal and contents[5] the
		// purged one.
		for (int flag = 0; flag < contents.length; flag++) {
			GoalItem goal = new GoalItem();
			goal.username = "alice";
			goal.content = contents[flag];
			goal.flag = flag;
			// Flag 1, the local add, gets no server id and no time. Every other goal gets id 10
			// followed by its flag, for example 104 for flag 4, and a time whose day grows with
			// the flag.
			goal.goal_id = flag == 1 ? null : "10" + flag;
			goal.time = flag == 1 ? null : "2026-12-0" + (flag + 1) + " 10:00:00";
			dao.add(goal);
		}
		// Listed: all but the deleted (3) and the purged (5), new local ones first; the time of a local add is not the last sync time.
		assertEquals(Arrays.asList("added", "pushed", "edited", "synced"), contents(dao.findAllGoals("alice")));
		assertEquals(Arrays.asList("added"), contents(dao.findGoalsForAdd()));
		assertEquals(Arrays.asList("edited"), contents(dao.findGoalsForEdit()));
		assertEquals(Arrays.asList("deleted"), contents(dao.findGoalsForDel()));
		// This is flag 4's time even though flag 5's is later, so the purged row is left out of
		// the reckoning.
		assertEquals("2026-12-05 10:00:00", dao.getLastTime("alice"));
		// A user with no goals gets the string "0".
		assertEquals("0", dao.getLastTime("bob"));
	}

	@Test
	public void idsMissingFromTheServerAreTheDeletedOnes() {
		// Worked case: local 5, 7, 8, 9 against server 5, " 8", 11 gives 7 and 9. The 8 matches
		// despite its leading space, and the server-only 11 is ignored.
		assertEquals(Arrays.asList("7", "9"), Utils.getDeletedID(Arrays.asList("5", "7", "8", "9"), new String[] { "5", " 8", "11" }));
		assertEquals(Collections.emptyList(), Utils.getDeletedID(Arrays.asList("5"), new String[] { "5" }));
		// A null server array counts every local id as deleted.
		assertEquals(Arrays.asList("5"), Utils.getDeletedID(Arrays.asList("5"), (String[]) null));
	}

	@Test
	public void aFriendsViewOffersWhatHisFlagsAllow() throws Exception {
		User me = new User();
		// Every public String field still null is set to the empty string before the save, so the
		// save meets no null strings.
		for (java.lang.reflect.Field field : User.class.getFields()) {
			if (field.getType() == String.class && field.get(me) == null) {
				field.set(me, "");
			}
		}
		me.username = "alice";
		me.roleid = 20;
		UserDAO.getInstance().save(me, "ToolRulesTest");
		Friend bob = new Friend();
		bob.see_target = 1;
		bob.see_plan = 2; // only exactly 1 allows
		bob.inside_note = 1;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		// Screens.popup below reads the content of the popup this call shows for bob.
		PopuwindowUtils.getPop(activity, anchor, bob, "bob");
		View menu = Screens.popup();
		int[] rows = { R.id.lv_target, R.id.lv_happytest, R.id.lv_todo, R.id.lv_ABO, R.id.lv_result, R.id.lv_Sentiment, R.id.lv_ic_note,
				R.id.lv_inside_note };
		List<Integer> shown = new ArrayList<>();
		for (int row : rows) {
			if (menu.findViewById(row).getVisibility() == View.VISIBLE) {
				shown.add(row);
			}
		}
		// Of the eight rows, only target and inside-note show: see_plan 2 does not open its row,
		// and the flags left unset keep the rest hidden.
		assertEquals(Arrays.asList(R.id.lv_target, R.id.lv_inside_note), shown);
	}

	private static List<String> contents(List<GoalItem> goals) {
		List<String> list = new ArrayList<>();
		for (GoalItem goal : goals) {
			list.add(goal.content);
		}
		return list;
	}
}
