/*
 * Checks the contacts screen opened from tab 2's message list: rooms, friends and address-book
 * entries whose number belongs to a server user all appear, and each way of picking a row opens a
 * chat with the right chatName. The PhoneBook provider, registered under the contacts authority,
 * answers every query with one fixed row, which must be linked to dave from StandIn's user data.
 * The test then checks a list refresh during a typed search, and the floating button that opens
 * FriendSearch. It returns with back between chats.
 */
package com.dorvito.function.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.basic.PlateItem;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceProvider;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.fragment.MsgListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/** Tab2's contacts list the rooms, the friends and the phone's contacts that are users; rows and FriendSearch open chats. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/** The phone's address book: one contact whose number is dave's (a user the phone does not know yet). */
	public static class PhoneBook extends DeviceProvider {
		/**
		 * The columns come from the caller's projection and the four values fill them by position.
		 * MatrixCursor.addRow throws if the projection has other than four columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "Davy", "138 0000 0004", "Davy" });
			return cursor;
		}
	}

	@Test
	public void contactsOpenChats() throws Exception {
		StandIn.start();
		// dave exists only on the server. His mobile carries the same digits as Davy's number,
		// plus a country prefix, and the match step below expects the screen to link the two.
		StandIn.data("user\tusername=dave\tpassword=dave123\tname=Dave\tmobile=+86-13800000004");
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Registered before login so the contacts screen's queries reach PhoneBook.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new PhoneBook());
		MainActivity main = LogIn.as(device, "alice", "alice123");
		// Both waits cover the sync the contact list is built from: the contact module enabled for
		// alice and her three friends stored.
		device.waitFor("alice's modules", () -> UserDAO.getInstance().checkModule(PlateItem.PLATE_CONTACT));
		device.waitFor("alice's friends", () -> FriendDAO.getInstance().getFriends("alice").size() == 3);
		Screens.lockedTab(device, R.id.tab2);
		// Only the MsgListFragment's rightBtn is clicked; the other fragments are skipped.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof MsgListFragment) {
				tab.getView().findViewById(R.id.rightBtn).performClick();
			}
		}
		device.idle();
		ContactActivity contacts = device.waitForScreen(ContactActivity.class);
		ListView list = contacts.findViewById(R.id.list_view);
		// Waits on the screen's backing list size, not on rows drawn, since the rows are filled in
		// after the screen opens.
		device.waitFor("the contacts", () -> contacts.list.size() == 7);
		assertNotNull(Screens.rowShowing(list, "北京中心"));
		assertNotNull(Screens.rowShowing(list, "第一组"));
		assertNotNull(Screens.rowShowing(list, "Carol"));

		// The phone contact gets chat_name dave only once it is matched against the server, so the
		// tap below has to wait for that.
		device.waitFor("dave matched on the first open", () -> contacts.list.stream().anyMatch(cv -> "dave".equals(cv.getAsString("chat_name"))));
		Screens.pick(device, list, "Davy");
		ChatActivity chat = device.waitForScreen(ChatActivity.class);
		assertEquals("dave", chat.getIntent().getStringExtra("chatName"));
		device.back();

		device.waitForScreen(ContactActivity.class);
		// top is cast because back returns to a ContactActivity. Holding it as again keeps the
		// lambdas below bound to that instance.
		ContactActivity again = (ContactActivity) device.top();
		// A message-list update while a search is typed keeps the search's rows, the ones a tap reads.
		((EditText) again.findViewById(R.id.searchText)).setText("Car");
		// before holds the old list object, and the wait passes once the broadcast has replaced it
		// with a new one.
		Object before = again.list;
		again.sendBroadcast(new Intent("msg_list_update"));
		device.waitFor("the contacts read again", () -> again.list != before);
		Screens.pick(device, again.findViewById(R.id.list_view), "Carol");
		chat = device.waitForScreen(ChatActivity.class);
		assertEquals("carol", chat.getIntent().getStringExtra("chatName"));
		device.back();
		device.waitForScreen(ContactActivity.class);
		// The floating search button sits in its own window above the list.
		ReflectionHelpers.<View>getField(again, "suspend_search").performClick();
		device.idle();
		// FriendSearch gets its own query, and its row must still open carol's chat.
		FriendSearch search = device.waitForScreen(FriendSearch.class);
		((EditText) search.findViewById(R.id.et_friend_search)).setText("Car");
		Screens.pick(device, search.findViewById(R.id.lv_friend_search), "Carol");
		chat = device.waitForScreen(ChatActivity.class);
		assertEquals("carol", chat.getIntent().getStringExtra("chatName"));
	}
}
