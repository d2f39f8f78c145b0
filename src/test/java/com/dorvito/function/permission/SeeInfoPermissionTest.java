/*
 * Checks CheckUserPermission.checkPermission for seeing a member's info in steps on one database
 * for bob: a stranger, friend rows from bob's side and the friend's side, member rights saved for
 * one center, and finally bob's role raised. Each step adds rows on top of the earlier ones, so
 * the assertions depend on their order. Every check asks about center1 through see(), except the
 * two that ask about center2.
 */
package com.dorvito.function.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Friend;
import com.dorvito.function.chat.model.Member;
import com.dorvito.helper.DBHelper;
import com.dorvito.host.Device;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule behind the member menus and the unlock: who may see a member's info (type 13) in a
 * center, on a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public class SeeInfoPermissionTest {
	@Test
	public void whoMaySeeAMembersInfo() throws Exception {
		Device device = new Device();
		// The user name and the database name are set before any DAO is used, so every row below
		// lands in bob's database.
		DorvitoService.USER_NAME = "bob";
		DBHelper.setDBName("bob");
		User me = user("bob", 1);
		UserDAO.getInstance().save(me, "test");
		MsgPermissionItem center = new MsgPermissionItem();
		center.username = "bob";
		// The center permission item for bob is added with every field except username left at its
		// default.
		CenterPermissionDao.getInstance().add(center);
		assertFalse("a stranger is locked", see("admin"));

		FriendDAO.getInstance().saveFriend(friend("1", "bob", "alice", 0));
		// With see_him 0 and no see_plan set, this row alone does not open alice.
		assertFalse("a friend row that lets bob see nothing is no friendship", see("alice"));
		Friend alice = friend("2", "bob", "alice", 0);
		alice.see_plan = 1;
		FriendDAO.getInstance().saveFriend(alice);
		assertTrue("a friend who lets bob see something is open", see("alice"));

		// Bob's own row for carol has see_him 1; together with carol's row for bob below, carol is
		// open.
		FriendDAO.getInstance().saveFriend(friend("3", "bob", "carol", 1));
		FriendDAO.getInstance().saveFriend(friend("4", "carol", "bob", 0));
		assertTrue(see("carol"));
		Friend closed = friend("5", "carol", "bob", 0);
		closed.close_me = 1;
		FriendDAO.getInstance().saveFriend(closed);
		assertFalse("a friend who closed herself to bob is locked", see("carol"));

		Member rights = new Member();
		rights.roomName = "center1";
		rights.username = "bob";
		rights.can_see_info = 1;
		MemberDAO.getInstance().saveMember(rights);
		// Waits until the saved rights read back, so the check below finds them.
		device.waitFor("bob's member rights", () -> MemberDAO.getInstance().getMemberForUsername("center1", "bob").can_see_info == 1);
		assertTrue("the center's rights for bob open its members", see("admin"));
		// Same member and type, but there is no rights row for bob in center2.
		assertFalse("but only in that center", CheckUserPermission.checkPermission("center2", 5, 13, "admin"));

		// Role 10 on the saved user opens center2 too, where bob has no member rights.
		me.roleid = 10;
		UserDAO.getInstance().save(me, "test");
		assertTrue("an admin sees all", CheckUserPermission.checkPermission("center2", 5, 13, "admin"));
	}

	private static boolean see(String member) {
		return CheckUserPermission.checkPermission("center1", 5, 13, member);
	}

	private static User user(String username, int roleid) throws IllegalAccessException {
		User user = new User();
		for (Field field : User.class.getFields()) {
			// Every public String field that is still null is set to an empty string before the
			// caller saves the user.
			if (field.getType() == String.class && field.get(user) == null) {
				field.set(user, "");
			}
		}
		user.username = username;
		user.roleid = roleid;
		return user;
	}

	private static Friend friend(String id, String username, String friend, int seeHim) {
		Friend row = new Friend();
		row.friend_id = id;
		row.username = username;
		row.friend = friend;
		row.see_him = seeHim;
		return row;
	}
}
