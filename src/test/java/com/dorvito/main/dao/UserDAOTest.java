/*
 * Saves a full alice row into the dorvito_alice database, then calls updateUser with a User that
 * holds only username and goal. Read back by username, goal must match the new text exactly,
 * semicolon and double quotes included. name, intro, sex, city and profession must keep their
 * saved values.
 */
package com.dorvito.main.dao;

import static org.junit.Assert.assertEquals;

import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile editors write only what they edit: updateUser leaves unset fields, and keeps quotes in the text. */
@RunWith(RobolectricTestRunner.class)
public class UserDAOTest {
	@Test
	public void anUpdateWithOneFieldKeepsTheRest() {
		// The database name is set before any DAO is used.
		DBHelper.setDBName("dorvito_alice");
		User alice = new User();
		alice.username = "alice";
		alice.name = "Alice";
		alice.first_name = alice.last_name = alice.born = alice.avatar = alice.email = alice.mobile = "";
		alice.happyValue = alice.viptime = alice.goal = alice.whatdo = alice.id_card_num = alice.movie = alice.music = "";
		alice.intro = "Hello";
		alice.sex = 2;
		alice.city = 302;
		alice.profession = 3;
		UserDAO.getInstance().save(alice, "test");

		User edit = new User();
		edit.username = "alice";
		edit.goal = "I'm planting trees; \"all\" of them";
		// Only username and goal are set on edit; the other fields keep their defaults, and those
		// are what updateUser must skip.
		UserDAO.getInstance().updateUser(edit, "test");

		User stored = UserDAO.getInstance().findByUsername("alice");
		assertEquals(edit.goal, stored.goal);
		assertEquals("Alice", stored.name);
		assertEquals("Hello", stored.intro);
		assertEquals(2, stored.sex);
		assertEquals(302, stored.city);
		assertEquals(3, stored.profession);
	}
}
