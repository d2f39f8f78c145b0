/*
 * Covers three rules of the basic data: the app-lock config names whole plates, a fetch drops
 * local rows the server no longer sends, and a top function module's children never spill into the
 * next module. The first and last tests write rows straight through the DAOs; the middle one runs
 * two real fetches after StandIn.start().
 */
package com.dorvito.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvito.basic.dao.BasicConfigDAO;
import com.dorvito.basic.dao.FunctionDAO;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.basic.model.BasicConfig;
import com.dorvito.basic.model.Function;
import com.dorvito.basic.model.FunctionItem;
import com.dorvito.basic.model.Sex;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Rules the basic data rests on: the app-lock list, the sync that follows the server's tables, and the
 * function tree the profession picker shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicRulesTest {
	@Test
	public void theAppLockNamesWholePlates() {
		// Before any lock config is saved, no plate counts as locked.
		assertFalse(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_ABO));
		BasicConfig lock = new BasicConfig();
		lock.setConfig_id(2);
		lock.setName(PlateItem.BASIC_CONFIG_APP_LOCK);
		lock.setValue("ABO,Contact");
		BasicConfigDAO.getInstance().save(lock);
		assertTrue(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_ABO));
		assertTrue(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_CONTACT));
		// "AB" is a prefix of "ABO" yet stays unlocked, so the comma list is matched name by name,
		// not by substring.
		assertFalse(BasicManager.getInstance().isPlateOpenLock("AB"));
		assertFalse(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_PERSONAL));
	}

	@Test
	public void aRowTheServerNoLongerHoldsIsDroppedOnTheNextFetch() throws Exception {
		StandIn.start();
		// Id 9 is a row the server does not send, saved locally before the first fetch.
		Sex stale = new Sex();
		stale.setSex_id(9);
		stale.setSex_zh("旧");
		stale.setSex_en("Old");
		stale.setCreate_time("1");
		stale.setEdit_time("1");
		SexDAO.getInstance().save(stale);
		BasicManager.getInstance().getBasicData();
		// After one fetch only the server's ids 1 and 2 remain; the stale row is gone.
		assertEquals(Arrays.asList("1", "2"), SexDAO.getInstance().getAllSexId());
		BasicManager.getInstance().getBasicData();
		// A second fetch adds no duplicates: the entries after the leading one are just the two
		// server rows.
		assertEquals(Arrays.asList("男", "女"), Arrays.asList(SexDAO.getInstance().getDatas("zh")).subList(1, 3));
		// Three entries: the leading one plus the two rows.
		assertEquals(3, SexDAO.getInstance().getDatas("zh").length);
	}

	@Test
	public void aTopModuleWithoutChildrenShowsNoneOfTheModuleBeforeIt() {
		FunctionDAO dao = FunctionDAO.getInstance();
		dao.reMoveAll();
		// Two top modules (pid 0, sid 1 and 2) and one child of the first (pid 1, sid 11).
		dao.save(Arrays.asList(function(1, 1, 0, "研发"), function(2, 11, 1, "软件开发"), function(3, 2, 0, "行政")));
		FunctionItem[][] functions = dao.getFunctions();
		// Row 0 lists the top modules, so its second entry is the second top module.
		assertEquals("行政", functions[0][1].function_zh);
		assertEquals(1, functions[1].length);
		// The row for the childless second module is empty instead of repeating the first module's
		// one child.
		assertEquals(0, functions[2].length);
	}

	/**
	 * Builds a shown function with the same text for both languages; pid 0 marks a top module in
	 * these rows.
	 */
	private static Function function(int id, int sid, int pid, String zh) {
		Function function = new Function();
		function.setFunction_id(id);
		function.setSid(sid);
		function.setPid(pid);
		function.setFunction_zh(zh);
		function.setFunction_en(zh);
		function.setShow("1");
		function.setCreate_time("1");
		function.setEdit_time("1");
		return function;
	}
}
