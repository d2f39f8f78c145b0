/*
 * Checks that every reference table the server's getBasicData action returns reaches the matching
 * DAO, and that a profile picker offers the server's rows. The test reads the server's reply
 * itself, then launches the app and polls each DAO until its Chinese entries, minus the leading
 * one, equal the server's Chinese names in reply order. It then waits for the app-lock config row,
 * opens the profile editor and picks a want-children entry through the wheel dialog. Both sides
 * are flattened to the same "a|b|" text by names() and shown(), so one string comparison covers a
 * whole table.
 */
package com.dorvito.basic;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvito.R;
import com.dorvito.basic.dao.*;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.ProfileSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A new install fetches every reference table into the basic database; the profile's pickers offer those rows. */
@RunWith(RobolectricTestRunner.class)
public class BasicDataTest {
	@Test
	public void theReferenceTablesReachTheBasicDatabaseAndThePickers() throws Exception {
		StandIn.start();
		// Insertion order is kept, so the tables are awaited in the listed order and the first one
		// that never matches is the one named in the failure.
		Map<String, Supplier<String[]>> tables = new LinkedHashMap<>();
		tables.put("sex", () -> SexDAO.getInstance().getDatas("zh"));
		tables.put("marital", () -> MaritalDAO.getInstance().getDatas("zh"));
		tables.put("education", () -> EducationDAO.getInstance().getDatas("zh"));
		tables.put("monthly", () -> MonthlyDAO.getInstance().getDatas("zh"));
		tables.put("experience", () -> ExperienceDAO.getInstance().getDatas("zh"));
		tables.put("have_children", () -> HaveChildrenDAO.getInstance().getDatas("zh"));
		tables.put("drink", () -> DrinkDAO.getInstance().getDatas("zh"));
		tables.put("how_marital", () -> HowMaritalDAO.getInstance().getDatas("zh"));
		tables.put("smoke", () -> SmokeDAO.getInstance().getDatas("zh"));
		tables.put("want_children", () -> WantChildrenDAO.getInstance().getDatas("zh"));
		tables.put("house", () -> HouseDAO.getInstance().getDatas("zh"));
		tables.put("car", () -> CarDAO.getInstance().getDatas("zh"));
		tables.put("nation", () -> NationDAO.getInstance().getDatas("zh"));
		tables.put("constellation", () -> ConstellationDAO.getInstance().getDatas("zh"));
		tables.put("company_size", () -> CompanySizeDAO.getInstance().getDatas("zh"));
		tables.put("company_type", () -> CompanyTypeDAO.getInstance().getDatas("zh"));
		tables.put("character", () -> CharacterDAO.getInstance().getDatas("zh"));
		tables.put("country", () -> CountryDAO.getInstance().getDatas("zh"));
		tables.put("shape", () -> ShapeDAO.getInstance().getDatas("zh"));
		tables.put("sport", () -> SportDAO.getInstance().getDatas("zh"));
		// the two multi-choice lists have no "please choose" entry
		tables.put("movie", () -> ("-|" + String.join("|", MovieDAO.getInstance().getDatas("zh"))).split("\\|"));
		tables.put("music", () -> ("-|" + String.join("|", MusicDAO.getInstance().getDatas("zh"))).split("\\|"));
		tables.put("pet", () -> PetDAO.getInstance().getDatas("zh"));
		tables.put("houseword", () -> HouseWordDAO.getInstance().getDatas("zh"));
		tables.put("temper", () -> TemperDAO.getInstance().getDatas("zh"));
		// Fetched once, before the app starts; every table's expected text comes from this one
		// reply.
		JSONObject server = JSONObject.parseObject(HttpRequest.sendPost("http://app.service.example:8080/BLServlet/basic", "action=getBasicData&jsonStr={}"));

		Device device = new Device();
		device.launch();
		device.waitForScreen(LoginActivity.class);
		for (Map.Entry<String, Supplier<String[]>> table : tables.entrySet()) {
			// Computed outside the lambda so only the DAO side is read again on each poll.
			String expected = names(server, table.getKey());
			// The supplier runs on every poll, so the check keeps reading the DAO until the app's
			// own fetch has written it.
			device.waitFor(table.getKey() + " in the basic database", () -> expected.equals(shown(table.getValue().get())));
		}
		device.waitFor("the app-lock config", () -> BasicConfigDAO.getInstance().findBasicConfigForName(PlateItem.BASIC_CONFIG_APP_LOCK) != null);

		ProfileSteps.edit(device);
		device.click(R.id.match_data_iiv_is_want_children);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_arrow_down).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_arrow_down).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wheel_btn_confirm).performClick();
		// The expected value is the Chinese name of element 1 of the server's want_children array,
		// reached by two arrow-down taps and a confirm.
		assertEquals(zh(server.getJSONArray("want_children").getJSONObject(1)),
				ProfileSteps.row(device, R.id.match_data_iiv_is_want_children));
	}

	/** The Chinese names of a table in the server's reply, in id order. */
	private static String names(JSONObject server, String table) {
		JSONArray rows = server.getJSONArray(table);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			// Each row adds its name and a '|', so rows A and B give "A|B|", the same shape
			// shown() builds.
			out.append(zh(rows.getJSONObject(i))).append('|');
		}
		return out.toString();
	}

	private static String zh(JSONObject row) {
		// Returns the value of the first key in iteration order that ends in "_zh", such as
		// sex_zh; a row with none gives null, which the caller's append writes as "null".
		for (String key : row.keySet()) {
			if (key.endsWith("_zh")) {
				return row.getString(key);
			}
		}
		return null;
	}

	/** A picker's entries after its "please choose" entry. */
	private static String shown(String[] entries) {
		StringBuilder out = new StringBuilder();
		// Index 0 is skipped; an empty array makes subList(1, 0) throw, so the caller's check
		// cannot pass for it.
		for (String s : Arrays.asList(entries).subList(1, entries.length)) {
			out.append(s).append('|');
		}
		return out.toString();
	}
}
