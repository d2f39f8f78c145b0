/*
 * Checks the message-permission answers against a database named rules, with one signed-in user
 * per case. me inserts the user with a role and sets every int flag of the single, center and
 * group permission tables to one value. friend stores a friendship row with its chat, see-him and
 * close-me switches. Each test asks CheckUserPermission about a target, a chat kind number and a
 * PermissionType, sometimes naming the other user, and checks the answer those switches lead to.
 */
package com.dorvito.function.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Friend;
import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.service.DorvitoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The message-permission rules (CheckUserPermission, CheckMsgPermission and the permission tables), on a fresh database: the
 * server's flags, overridden by a friend's or a room's own switches and by role 10. Each case is its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePermissionRulesTest {
	/**
	 * The raw inserts in the tests and in me go through this one handle.
	 */
	private SQLiteDatabase db;

	@Before
	public void database() {
		DBHelper.setDBName("rules");
		db = DBHelper.getInstance().getWritableDatabase();
	}

	/** Signs in as username with that role; every flag of the three permission tables is flag. */
	private void me(String username, int roleid, int flag) throws Exception {
		// Two tests call me twice and expect the later answers to follow the second user.
		DorvitoService.USER_NAME = username;
		db.execSQL("insert into tb_user(username, roleid) values(?, ?)", new Object[] { username, roleid });
		MsgPermissionItem item = new MsgPermissionItem();
		// Sets every public int field except id by reflection, so all flags of MsgPermissionItem
		// take the given value.
		for (Field f : MsgPermissionItem.class.getFields()) {
			if (f.getType() == int.class && !f.getName().equals("id")) {
				f.setInt(item, flag);
			}
		}
		item.username = username;
		// The same item is added to all three tables, so any one of them gives the same flags.
		SingePermissionDao.getInstance().add(item);
		CenterPermissionDao.getInstance().add(item);
		GroupPermissionDao.getInstance().add(item);
	}

	private static void friend(String username, String friend, int canChat, int seeHim, int closeMe) {
		Friend f = new Friend();
		// friend_id joins the two names, so dora-eve and a reverse row such as ivan-hana get
		// distinct ids.
		f.friend_id = username + "-" + friend;
		f.username = username;
		f.friend = friend;
		f.can_chat = canChat;
		f.see_him = seeHim;
		f.close_me = closeMe;
		FriendDAO.getInstance().saveFriend(f);
	}

	@Test
	public void aFriendsChatSwitchDecidesInASingleChatAndAStrangerNeedsAConversation() throws Exception {
		me("dora", 0, 0);
		friend("dora", "eve", 1, 0, 0);
		friend("dora", "fay", 0, 0, 0);
		// All server flags are 0 here, so eve's can_chat 1 allows the image share and fay's 0
		// refuses it. gus is no friend, so the text check fails.
		assertTrue(CheckUserPermission.checkPermission("eve", 0, PermissionType.MSG_TYPE_SHARE_IMG));
		assertFalse(CheckUserPermission.checkPermission("fay", 0, PermissionType.MSG_TYPE_SHARE_IMG));
		assertFalse(CheckUserPermission.checkPermission("gus", 0, PermissionType.MSG_TYPE_TEXT, "gus"));

		ChatItem fromGus = new ChatItem();
		fromGus.chatName = "gus";
		fromGus.username = "gus";
		fromGus.msg = "hello";
		fromGus.msgType = 1;
		fromGus.message_id = "gus-1";
		ChatMsgDAO.getInstance().saveChatMsg(fromGus);
		// With a stored message from gus, the same text check now passes.
		assertTrue(CheckUserPermission.checkPermission("gus", 0, PermissionType.MSG_TYPE_TEXT, "gus"));
		// Types with no relation check keep the server's flag.
		assertFalse(CheckUserPermission.checkPermission("eve", 0, PermissionType.MSG_TYPE_DEL_CHAT));
		assertFalse(CheckUserPermission.checkPermission("eve", 0, PermissionType.MSG_TYPE_LECTURE));
	}

	@Test
	public void roleTenMayDoAllButWhatHasNoOverride() throws Exception {
		me("root", 10, 0);
		// All flags are 0, yet role 10 passes these checks; the image-and-text check in a kind 4
		// room still fails.
		assertTrue(CheckUserPermission.checkPermission("eve", 0, PermissionType.MSG_TYPE_DEL_CHAT));
		assertTrue(CheckUserPermission.checkPermission("eve", 0, PermissionType.MSG_TYPE_FORWARD));
		assertTrue(CheckUserPermission.checkPermission("group1", 4, PermissionType.MSG_TYPE_LECTURE));
		assertTrue(CheckUserPermission.checkPermission("group1", 4, PermissionType.MSG_TYPE_SEE_INFO));
		assertFalse(CheckUserPermission.checkPermission("group1", 4, PermissionType.MSG_TYPE_IMG_TEXT));
		// CheckMsgPermission reads the room's flags alone.
		assertFalse(new CheckMsgPermission(10, 4).check(PermissionType.MSG_TYPE_DEL_CHAT));
	}

	@Test
	public void seeInfoFollowsTheFriendAndTheRoomMember() throws Exception {
		// hana has every flag at 1 and her own row shows ivan. ivan's row toward her, with
		// close_me 1, still makes see-info false. jon, with no friendship rows, keeps the server's
		// flag.
		me("hana", 0, 1);
		friend("hana", "ivan", 1, 1, 0);
		friend("ivan", "hana", 1, 1, 1); // ivan hides his page from hana
		assertFalse(CheckUserPermission.checkPermission("ivan", 0, PermissionType.MSG_TYPE_SEE_INFO, "ivan"));
		assertTrue(CheckUserPermission.checkPermission("jon", 0, PermissionType.MSG_TYPE_SEE_INFO, "jon"));

		me("kim", 0, 0);
		// kim has every flag at 0, and a tb_member row for group2 with can_see_info 1 turns the
		// answer true.
		assertFalse(CheckUserPermission.checkPermission("group2", 4, PermissionType.MSG_TYPE_SEE_INFO));
		db.execSQL("insert into tb_member(roomName, username, can_see_info) values('group2', 'kim', 1)");
		assertTrue(CheckUserPermission.checkPermission("group2", 4, PermissionType.MSG_TYPE_SEE_INFO));
	}

	@Test
	public void aRoomsQuietAndMeditationFlagsAreItsOwn() throws Exception {
		// With every flag at 1, quiet in a kind 5 room and meditation in a kind 4 room are
		// allowed; with every flag at 0, both are refused.
		me("lou", 0, 1);
		assertTrue(CheckUserPermission.checkPermission("center3", 5, PermissionType.MSG_TYPE_QUIET));
		assertTrue(CheckUserPermission.checkPermission("group3", 4, PermissionType.MSG_TYPE_MEDITATION));
		me("max", 0, 0);
		assertFalse(CheckUserPermission.checkPermission("center3", 5, PermissionType.MSG_TYPE_QUIET));
		assertFalse(CheckUserPermission.checkPermission("group3", 4, PermissionType.MSG_TYPE_MEDITATION));
	}
}
