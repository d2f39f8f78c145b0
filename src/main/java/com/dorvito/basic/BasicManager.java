/*
 * Keeps local lookup tables in step with a server, one DAO singleton per table, where each row
 * carries an id, zh and en labels and create and edit times. getBasicData sends every table's
 * stored time in one POST and applies the combined JSON reply through the private set* helpers.
 * Each get*FromWeb method instead sends one GET per table and rebuilds rows from separator-joined
 * parallel strings. Both paths delete local ids the server no longer lists before saving returned
 * rows. getBaseData runs the per-table fetches in a fixed order between an anonymous XMPP login
 * and a connection close.
 */
package com.dorvito.basic;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvito.basic.dao.AppStrDAO;
import com.dorvito.basic.dao.BasicConfigDAO;
import com.dorvito.basic.dao.CarDAO;
import com.dorvito.basic.dao.CharacterDAO;
import com.dorvito.basic.dao.CompanySizeDAO;
import com.dorvito.basic.dao.CompanyTypeDAO;
import com.dorvito.basic.dao.ConstellationDAO;
import com.dorvito.basic.dao.CountryDAO;
import com.dorvito.basic.dao.DrinkDAO;
import com.dorvito.basic.dao.EducationDAO;
import com.dorvito.basic.dao.ExperienceDAO;
import com.dorvito.basic.dao.FunctionDAO;
import com.dorvito.basic.dao.HaveChildrenDAO;
import com.dorvito.basic.dao.HouseDAO;
import com.dorvito.basic.dao.HouseWordDAO;
import com.dorvito.basic.dao.HowMaritalDAO;
import com.dorvito.basic.dao.IndustryDAO;
import com.dorvito.basic.dao.MaritalDAO;
import com.dorvito.basic.dao.MonthlyDAO;
import com.dorvito.basic.dao.MovieDAO;
import com.dorvito.basic.dao.MusicDAO;
import com.dorvito.basic.dao.NationDAO;
import com.dorvito.basic.dao.PetDAO;
import com.dorvito.basic.dao.ProfessionDAO;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.basic.dao.ShapeDAO;
import com.dorvito.basic.dao.SmokeDAO;
import com.dorvito.basic.dao.SportDAO;
import com.dorvito.basic.dao.TemperDAO;
import com.dorvito.basic.dao.WantChildrenDAO;
import com.dorvito.basic.model.AppStr;
import com.dorvito.basic.model.BasicConfig;
import com.dorvito.basic.model.Car;
import com.dorvito.basic.model.Character;
import com.dorvito.basic.model.CompanySize;
import com.dorvito.basic.model.CompanyType;
import com.dorvito.basic.model.Constellation;
import com.dorvito.basic.model.Country;
import com.dorvito.basic.model.Drink;
import com.dorvito.basic.model.Education;
import com.dorvito.basic.model.Experience;
import com.dorvito.basic.model.Function;
import com.dorvito.basic.model.HaveChildren;
import com.dorvito.basic.model.House;
import com.dorvito.basic.model.HouseWord;
import com.dorvito.basic.model.HowMarital;
import com.dorvito.basic.model.Industry;
import com.dorvito.basic.model.Marital;
import com.dorvito.basic.model.Monthly;
import com.dorvito.basic.model.Movie;
import com.dorvito.basic.model.Music;
import com.dorvito.basic.model.Nation;
import com.dorvito.basic.model.Pet;
import com.dorvito.basic.model.Profession;
import com.dorvito.basic.model.Sex;
import com.dorvito.basic.model.Shape;
import com.dorvito.basic.model.Smoke;
import com.dorvito.basic.model.Sport;
import com.dorvito.basic.model.Temper;
import com.dorvito.basic.model.WantChildren;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.http.HttpRequest;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync methods keep no state of their own: each reads its DAO's stored time, makes one request
 * and writes back through the DAO singletons, so running a method again just repeats that round
 * trip against the current local data.
 */
public class BasicManager {
	/**
	 * Sole instance, created lazily by getInstance; the constructor is private, so getInstance is
	 * the only way code outside the class can obtain a manager.
	 */
	private static BasicManager BLCOMM_MANAGER;

	private BasicManager() {

	}

	/**
	 * 获取单例
	 */
	public static BasicManager getInstance() {
		// The first call creates the instance and stores it; every later call returns that same
		// stored object.
		if (BLCOMM_MANAGER == null) {
			BLCOMM_MANAGER = new BasicManager();
		}
		return BLCOMM_MANAGER;
	}
	
	/**
	 * @Description: 从服务器中查询全部基础资料
	 */
	public void getBasicData() {
		// The request body maps each table key to the value its DAO returns from getLastTime. The
		// reply is read back under the same keys, and the table's id list under the key with an
		// _all_ids suffix.
		JSONObject blJson = new JSONObject();
		blJson.put("config", BasicConfigDAO.getInstance().getLastTime());
		blJson.put("str", AppStrDAO.getInstance().getLastTime());
		blJson.put("sex", SexDAO.getInstance().getLastTime());
		blJson.put("marital", MaritalDAO.getInstance().getLastTime());
		blJson.put("function", FunctionDAO.getInstance().getLastTime());
		blJson.put("industry", IndustryDAO.getInstance().getLastTime());
		blJson.put("profession", ProfessionDAO.getInstance().getLastTime());
		blJson.put("education", EducationDAO.getInstance().getLastTime());
		blJson.put("monthly", MonthlyDAO.getInstance().getLastTime());
		blJson.put("experience", ExperienceDAO.getInstance().getLastTime());
		blJson.put("have_children", HaveChildrenDAO.getInstance().getLastTime());
		blJson.put("drink", DrinkDAO.getInstance().getLastTime());
		blJson.put("how_marital", HowMaritalDAO.getInstance().getLastTime());
		blJson.put("smoke", SmokeDAO.getInstance().getLastTime());
		blJson.put("want_children", WantChildrenDAO.getInstance().getLastTime());
		blJson.put("house", HouseDAO.getInstance().getLastTime());
		blJson.put("car", CarDAO.getInstance().getLastTime());
		blJson.put("nation", NationDAO.getInstance().getLastTime());
		blJson.put("constellation", ConstellationDAO.getInstance()
				.getLastTime());
		blJson.put("company_size", CompanySizeDAO.getInstance().getLastTime());
		blJson.put("company_type", CompanyTypeDAO.getInstance().getLastTime());
		blJson.put("character", CharacterDAO.getInstance().getLastTime());
		blJson.put("country", CountryDAO.getInstance().getLastTime());
		blJson.put("shape", ShapeDAO.getInstance().getLastTime());
		blJson.put("sport", SportDAO.getInstance().getLastTime());
		blJson.put("movie", MovieDAO.getInstance().getLastTime());
		blJson.put("music", MusicDAO.getInstance().getLastTime());
		blJson.put("pet", PetDAO.getInstance().getLastTime());
		blJson.put("houseword", HouseWordDAO.getInstance().getLastTime());
		blJson.put("temper", TemperDAO.getInstance().getLastTime());

		// The JSON text is appended to a form-style body as jsonStr. The reply is the return
		// value, so this call holds the calling thread until HttpRequest returns.
		String response = HttpRequest.sendPost("http://app.service.example:8080/BLServlet/basic", "action=getBasicData"
				+ "&jsonStr=" + blJson.toJSONString());

		// A null or empty reply leaves every table untouched, so an unreachable server never
		// causes local rows to be deleted.
		if (!TextUtils.isEmpty(response)) {
			// Text that is not JSON makes parseObject throw. There is no catch in this method, so
			// the exception goes to the caller and no table is updated.
			JSONObject reJson = JSONObject.parseObject(response);
			if (reJson != null) {
				// all_ids holds each table's complete server id list as one joined string. Every
				// key read from it below has to be present, because getString returns null for a
				// missing key and the split on that null throws.
				JSONObject all_ids_obj = (JSONObject) reJson.get("all_ids");
				
				// Tables are applied one after another, config first and temper last. They are
				// independent of each other, but an exception in one stops every later table from
				// being applied in this run.
				String[] configAllIdsArr = all_ids_obj.getString("config_all_ids")
						.split(Const.MARK);
				// JSON.parseArray maps the table's JSON array onto model objects. setBasicConfig
				// skips saving when this list is null; the other set* helpers read size() on their
				// list and so need a non-null one.
				List<BasicConfig> configList  = JSON.parseArray(reJson.getString("config"), BasicConfig.class);
				setBasicConfig(configAllIdsArr, configList);

				// App strings follow the same pattern: the id list decides deletions and the str
				// array supplies the rows to save.
				String[] strAllIdsArr = all_ids_obj.getString("str_all_ids").split(
						Const.MARK);
				List<AppStr> strList = JSON.parseArray(reJson.getString("str"), AppStr.class);
				setAppStr(strAllIdsArr, strList);
				
				String[] sexAllIdsArr = all_ids_obj.getString("sex_all_ids").split(
						Const.MARK);
				List<Sex> sexList = JSON.parseArray(reJson.getString("sex"), Sex.class);
				setSex(sexAllIdsArr, sexList);
				
				String[] maritalAllIdsArr = all_ids_obj.getString("marital_all_ids").split(
						Const.MARK);
				List<Marital> maritalList = JSON.parseArray(reJson.getString("marital"), Marital.class);
				setMarital(maritalAllIdsArr, maritalList);
				
				String[] functionAllIdsArr = all_ids_obj.getString("function_all_ids").split(
						Const.MARK);
				List<Function> functionList = JSON.parseArray(reJson.getString("function"), Function.class);
				setFunction(functionAllIdsArr, functionList);
				
				String[] industryAllIdsArr = all_ids_obj.getString("industry_all_ids").split(
						Const.MARK);
				List<Industry> industryList = JSON.parseArray(reJson.getString("industry"), Industry.class);
				setIndustry(industryAllIdsArr, industryList);
				
				String[] professionAllIdsArr = all_ids_obj.getString("profession_all_ids").split(
						Const.MARK);
				List<Profession> professionList = JSON.parseArray(reJson.getString("profession"), Profession.class);
				setProfession(professionAllIdsArr, professionList);
				
				String[] educationAllIdsArr = all_ids_obj.getString("education_all_ids").split(
						Const.MARK);
				List<Education> educationList = JSON.parseArray(reJson.getString("education"), Education.class);
				setEducation(educationAllIdsArr, educationList);
				
				String[] monthlyAllIdsArr = all_ids_obj.getString("monthly_all_ids").split(
						Const.MARK);
				List<Monthly> monthlyList = JSON.parseArray(reJson.getString("monthly"), Monthly.class);
				setMonthly(monthlyAllIdsArr, monthlyList);
				
				String[] experienceAllIdsArr = all_ids_obj.getString("experience_all_ids").split(
						Const.MARK);
				List<Experience> experienceList = JSON.parseArray(reJson.getString("experience"), Experience.class);
				setExperience(experienceAllIdsArr, experienceList);
				
				// The have_children key is used for both the id list and the rows; the DAO behind
				// it is HaveChildrenDAO.
				String[] haveChildrenAllIdsArr = all_ids_obj.getString("have_children_all_ids").split(
						Const.MARK);
				List<HaveChildren> haveChildrenList = JSON.parseArray(reJson.getString("have_children"), HaveChildren.class);
				setHaveChildren(haveChildrenAllIdsArr, haveChildrenList);
				
				String[] drinkAllIdsArr = all_ids_obj.getString("drink_all_ids").split(
						Const.MARK);
				List<Drink> drinkList = JSON.parseArray(reJson.getString("drink"), Drink.class);
				setDrink(drinkAllIdsArr, drinkList);
				
				String[] howMaritalAllIdsArr = all_ids_obj.getString("how_marital_all_ids").split(
						Const.MARK);
				List<HowMarital> howMaritalList = JSON.parseArray(reJson.getString("how_marital"), HowMarital.class);
				setHowMarital(howMaritalAllIdsArr, howMaritalList);
				
				String[] smokeAllIdsArr = all_ids_obj.getString("smoke_all_ids").split(
						Const.MARK);
				List<Smoke> smokeList = JSON.parseArray(reJson.getString("smoke"), Smoke.class);
				setSmoke(smokeAllIdsArr, smokeList);
				
				String[] wantChildrenAllIdsArr = all_ids_obj.getString("want_children_all_ids").split(
						Const.MARK);
				List<WantChildren> wantChildrenList = JSON.parseArray(reJson.getString("want_children"), WantChildren.class);
				setWantChildren(wantChildrenAllIdsArr, wantChildrenList);
				
				String[] houseAllIdsArr = all_ids_obj.getString("house_all_ids").split(
						Const.MARK);
				List<House> houseList = JSON.parseArray(reJson.getString("house"), House.class);
				setHouse(houseAllIdsArr, houseList);

				String[] carAllIdsArr = all_ids_obj.getString("car_all_ids").split(
						Const.MARK);
				List<Car> carList = JSON.parseArray(reJson.getString("car"), Car.class);
				setCar(carAllIdsArr, carList);
				
				String[] nationAllIdsArr = all_ids_obj.getString("nation_all_ids").split(
						Const.MARK);
				List<Nation> nationList = JSON.parseArray(reJson.getString("nation"), Nation.class);
				setNation(nationAllIdsArr, nationList);
				
				String[] constellationAllIdsArr = all_ids_obj.getString("constellation_all_ids").split(
						Const.MARK);
				List<Constellation> constellationList = JSON.parseArray(reJson.getString("constellation"), Constellation.class);
				setConstellation(constellationAllIdsArr, constellationList);
				
				String[] companySizeAllIdsArr = all_ids_obj.getString("company_size_all_ids").split(
						Const.MARK);
				List<CompanySize> companySizeList = JSON.parseArray(reJson.getString("company_size"), CompanySize.class);
				setCompanySize(companySizeAllIdsArr, companySizeList);
				
				String[] companyTypeAllIdsArr = all_ids_obj.getString("company_type_all_ids").split(
						Const.MARK);
				List<CompanyType> companyTypeList = JSON.parseArray(reJson.getString("company_type"), CompanyType.class);
				setCompanyType(companyTypeAllIdsArr, companyTypeList);
				
				String[] characterAllIdsArr = all_ids_obj.getString("character_all_ids").split(
						Const.MARK);
				List<Character> characterList = JSON.parseArray(reJson.getString("character"), Character.class);
				setCharacter(characterAllIdsArr, characterList);

				String[] countryAllIdsArr = all_ids_obj.getString("country_all_ids").split(
						Const.MARK);
				List<Country> countryList = JSON.parseArray(reJson.getString("country"), Country.class);
				setCountry(countryAllIdsArr, countryList);

				String[] shapeAllIdsArr = all_ids_obj.getString("shape_all_ids").split(
						Const.MARK);
				List<Shape> shapeList = JSON.parseArray(reJson.getString("shape"), Shape.class);
				setShape(shapeAllIdsArr, shapeList);

				String[] sportAllIdsArr = all_ids_obj.getString("sport_all_ids").split(
						Const.MARK);
				List<Sport> sportList = JSON.parseArray(reJson.getString("sport"), Sport.class);
				setSport(sportAllIdsArr, sportList);

				String[] movieAllIdsArr = all_ids_obj.getString("movie_all_ids").split(
						Const.MARK);
				List<Movie> movieList = JSON.parseArray(reJson.getString("movie"), Movie.class);
				setMovie(movieAllIdsArr, movieList);

				String[] musicAllIdsArr = all_ids_obj.getString("music_all_ids").split(
						Const.MARK);
				List<Music> musicList = JSON.parseArray(reJson.getString("music"), Music.class);
				setMusic(musicAllIdsArr, musicList);

				String[] petAllIdsArr = all_ids_obj.getString("pet_all_ids").split(
						Const.MARK);
				List<Pet> petList = JSON.parseArray(reJson.getString("pet"), Pet.class);
				setPet(petAllIdsArr, petList);

				String[] housewordAllIdsArr = all_ids_obj.getString("houseword_all_ids").split(
						Const.MARK);
				List<HouseWord> housewordList = JSON.parseArray(reJson.getString("houseword"), HouseWord.class);
				setHouseWord(housewordAllIdsArr, housewordList);

				// The temper list completes the sequence; once setTemper returns, every table
				// named in the request body has been processed.
				String[] temperdAllIdsArr = all_ids_obj.getString("temper_all_ids").split(
						Const.MARK);
				List<Temper> temperList = JSON.parseArray(reJson.getString("temper"), Temper.class);
				setTemper(temperdAllIdsArr, temperList);
			}
		}
	}

	/**
	 * @Description:保存参数配置
	 */
	private void setBasicConfig(String[] all_idArr, List<BasicConfig> list) {
		// A non-empty id array means reconcile: Utils.getDeletedID is given every local id plus
		// the server list, and each id it returns is deleted one call at a time. For an empty
		// input string, Java's split returns a one-element array holding an empty string, so the
		// else branch runs only when the string holds nothing but separators.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(BasicConfigDAO
					.getInstance().getAllCenterId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				BasicConfigDAO.getInstance().delBasicConfigForConfigId(
						delsArr.get(i));
			}

		} else {
			// An empty server id list clears the whole table. This runs before the save, so the
			// rows in list are written into an empty table.
			BasicConfigDAO.getInstance().reMoveAll();
		}

		// The save comes after the deletion pass, so rows the server sent are written only once
		// stale ids are gone. This is the only helper that accepts a null list.
		if (list != null) {
			BasicConfigDAO.getInstance().save(list);
		}
	}
	
	/**
	 * @Description:保存app__str参数
	 */
	private void setAppStr(String[] all_idArr, List<AppStr> list) {
		// Same reconcile-then-save order as setBasicConfig, keyed by AppStrDAO ids. list must not
		// be null here, because its size is read below.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(AppStrDAO.getInstance()
					.getAllAppStrId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				AppStrDAO.getInstance().delAppStrForStrId(delsArr.get(i));
			}

		} else {
			AppStrDAO.getInstance().reMoveAll();
		}

		// An empty list skips the save, but the deletions done above still stand.
		if (list.size() > 0) {
			AppStrDAO.getInstance().save(list);
		}

	}
	
	/**
	 * @Description:保存sex参数
	 */
	private void setSex(String[] all_idArr, List<Sex> list) {
		// Only the ids returned by Utils.getDeletedID are removed through delSexForSexId; local
		// rows whose ids it does not return are left for the save to update or keep.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(SexDAO.getInstance()
					.getAllSexId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				SexDAO.getInstance().delSexForSexId(delsArr.get(i));
			}

		} else {
			SexDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			SexDAO.getInstance().save(list);
		}

	}
	
	/**
	 * @Description:保存婚姻状态参数
	 */
	private void setMarital(String[] all_idArr, List<Marital> list) {
		// Each stale id costs one delMaritalForMaritalId call, so n ids to drop mean n separate
		// DAO calls before the save.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(MaritalDAO.getInstance()
					.getAllMaritalId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				MaritalDAO.getInstance().delMaritalForMaritalId(delsArr.get(i));
			}

		} else {
			MaritalDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			MaritalDAO.getInstance().save(list);
		}

	}
	
	/**
	 * @Description:保存功能参数
	 */
	private void setFunction(String[] all_idArr, List<Function> list) {
		// Deletion here works like the other helpers; only the saving step below differs.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(FunctionDAO.getInstance()
					.getAllFunctionId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				FunctionDAO.getInstance().delFunctionForFunctionId(
						delsArr.get(i));
			}
	
		} else {
			FunctionDAO.getInstance().reMoveAll();
		}
	
		// Rows are written one at a time through FunctionDAO.add rather than in one save(list)
		// call, so n rows mean n DAO calls. Whether add replaces a row with an existing id is up
		// to FunctionDAO.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FunctionDAO.getInstance().add(list.get(i));
			}
		}
	
	}
	
	/**
	 * @Description:保存行业参数
	 */
	private void setIndustry(String[] all_idArr, List<Industry> list) {
		// all_idArr comes straight from split and so is never null. The only branch decision is
		// whether it has any elements.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(IndustryDAO.getInstance()
					.getAllIndustryId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				IndustryDAO.getInstance().delIndustryForIndustryId(
						delsArr.get(i));
			}
	
		} else {
			IndustryDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			IndustryDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存职业参数
	 */
	private void setProfession(String[] all_idArr, List<Profession> list) {
		// Example: with local ids 1, 2, 3 and a server list of 1 and 3, if Utils.getDeletedID
		// returns [2], only row 2 is deleted before the save writes the rows in list.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(ProfessionDAO.getInstance()
					.getAllProfessionId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				ProfessionDAO.getInstance().delProfessionForProfessionId(
						delsArr.get(i));
			}
	
		} else {
			ProfessionDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			ProfessionDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存教育经历参数
	 */
	private void setEducation(String[] all_idArr, List<Education> list) {
		// The deletes and the save run in separate DAO calls. If the save throws, the deletions
		// already made stay in place and the exception reaches getBasicData.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(EducationDAO.getInstance()
					.getAllEducationId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				EducationDAO.getInstance().delEducationForEducationId(
						delsArr.get(i));
			}
	
		} else {
			EducationDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			EducationDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存月薪收入参数
	 */
	private void setMonthly(String[] all_idArr, List<Monthly> list) {
		// When the split array is empty, reMoveAll wipes the monthly table first, so afterwards it
		// holds only what the save writes from list.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(MonthlyDAO.getInstance()
					.getAllMonthlyId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				MonthlyDAO.getInstance().delMonthlyForMonthlyId(delsArr.get(i));
			}
	
		} else {
			MonthlyDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			MonthlyDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存从业经验参数
	 */
	private void setExperience(String[] all_idArr, List<Experience> list) {
		// An exception from any ExperienceDAO call escapes to getBasicData and stops the tables
		// that come after experience.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(ExperienceDAO.getInstance()
					.getAllExperienceId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				ExperienceDAO.getInstance().delExperienceForExperienceId(
						delsArr.get(i));
			}
	
		} else {
			ExperienceDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			ExperienceDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存饮酒状态参数
	 */
	private void setDrink(String[] all_idArr, List<Drink> list) {
		// The two arguments come from different parts of the reply: all_idArr from
		// all_ids.drink_all_ids and list from the drink array.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(DrinkDAO.getInstance()
					.getAllDrinkId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				DrinkDAO.getInstance().delDrinkForDrinkId(delsArr.get(i));
			}
	
		} else {
			DrinkDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			DrinkDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存有子女参数
	 */
	private void setHaveChildren(String[] all_idArr, List<HaveChildren> list) {
		// This table's DAO uses the id and delete methods getAllChildRenId and
		// delChildRenForChildRenId, while its reply keys are have_children_all_ids and
		// have_children.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(HaveChildrenDAO.getInstance()
					.getAllChildRenId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				HaveChildrenDAO.getInstance().delChildRenForChildRenId(
						delsArr.get(i));
			}
	
		} else {
			HaveChildrenDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			HaveChildrenDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存婚姻状况参数
	 */
	private void setHowMarital(String[] all_idArr, List<HowMarital> list) {
		// Same two phases for the how_marital table; deleting always finishes before the save
		// starts.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(HowMaritalDAO.getInstance()
					.getAllHowMaritalId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				HowMaritalDAO.getInstance().delHowMaritalForHowMaritalId(
						delsArr.get(i));
			}
	
		} else {
			HowMaritalDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			HowMaritalDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存吸烟状态参数
	 */
	private void setSmoke(String[] all_idArr, List<Smoke> list) {
		// Smoke rows are reconciled by id only; labels in list are not compared with the local
		// rows here.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(SmokeDAO.getInstance()
					.getAllSmokeId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				SmokeDAO.getInstance().delSmokeForSmokeId(
						delsArr.get(i));
			}
	
		} else {
			SmokeDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			SmokeDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存是否想要小孩参数
	 */
	private void setWantChildren(String[] all_idArr, List<WantChildren> list) {
		// Deletes go through delWantChildrenForWantChildrenId, one id per call, before the save.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(WantChildrenDAO.getInstance()
					.getAllWantChildrenId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				WantChildrenDAO.getInstance().delWantChildrenForWantChildrenId(
						delsArr.get(i));
			}
	
		} else {
			WantChildrenDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			WantChildrenDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存住房情况参数
	 */
	private void setHouse(String[] all_idArr, List<House> list) {
		// Both the house branch of getBasicData and getHouseFromWeb end up in HouseDAO; this
		// helper serves the combined reply.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(HouseDAO.getInstance()
					.getAllHouseId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				HouseDAO.getInstance().delHouseForHouseId(
						delsArr.get(i));
			}
	
		} else {
			HouseDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			HouseDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存车辆情况参数
	 */
	private void setCar(String[] all_idArr, List<Car> list) {
		// The car table follows the common pattern. An empty list leaves only the effects of the
		// deletion step.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(CarDAO.getInstance()
					.getAllCarId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				CarDAO.getInstance().delCarForCarId(
						delsArr.get(i));
			}
	
		} else {
			CarDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			CarDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存民族参数
	 */
	private void setNation(String[] all_idArr, List<Nation> list) {
		// Nation ids are reconciled against NationDAO.getAllNationId before new rows are stored.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(NationDAO.getInstance()
					.getAllNationId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				NationDAO.getInstance().delNationForNationId(delsArr.get(i));
			}
	
		} else {
			NationDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			NationDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存星座参数
	 */
	private void setConstellation(String[] all_idArr, List<Constellation> list) {
		// The delete loop calls getInstance on every pass, which returns the same DAO each time.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(ConstellationDAO.getInstance()
					.getAllConstellationId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				ConstellationDAO.getInstance().delConstellationForConstellationId(delsArr.get(i));
			}
	
		} else {
			ConstellationDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			ConstellationDAO.getInstance().save(list);
		}
	
	}
	
	/**
	 * @Description:保存公司规模参数
	 */
	private void setCompanySize(String[] all_idArr, List<CompanySize> list) {
		// CompanySizeDAO's delete method is delSizeForSizeId; its id source is
		// getAllCompanySizeId.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(CompanySizeDAO.getInstance()
					.getAllCompanySizeId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				CompanySizeDAO.getInstance().delSizeForSizeId(delsArr.get(i));
			}

		} else {
			CompanySizeDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			CompanySizeDAO.getInstance().save(list);
		}

	}
	
	/**
	 * @Description:保存公司类型参数
	 */
	private void setCompanyType(String[] all_idArr, List<CompanyType> list) {
		// Deletion works as in the other helpers; the save step differs below.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(CompanyTypeDAO.getInstance()
					.getAllCompanyTypeId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				CompanyTypeDAO.getInstance().delTypeForTypeId(delsArr.get(i));
			}
	
		} else {
			CompanyTypeDAO.getInstance().reMoveAll();
		}
	
		if (list.size() > 0) {
			// The whole list is passed to CompanyTypeDAO.add rather than to a save method;
			// getCompanyTypeFromWeb uses the same call.
			CompanyTypeDAO.getInstance().add(list);
		}
	
	}
	
	/**
	 * @Description:保存性格参数
	 */
	private void setCharacter(String[] all_idArr, List<Character> list) {
		// Character ids returned by Utils.getDeletedID are removed one by one; the save then
		// writes the rows in list.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(CharacterDAO.getInstance()
					.getAllCharacterId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				CharacterDAO.getInstance()
						.delCharacterForCharacterId(delsArr.get(i));
			}

		} else {
			CharacterDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			CharacterDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存国家参数
	 */
	private void setCountry(String[] all_idArr, List<Country> list) {
		// Country rows are deleted by id before the save, so a country missing from the server
		// list is gone afterwards.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(CountryDAO.getInstance()
					.getAllCountryId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				CountryDAO.getInstance().delCountryForCountryId(delsArr.get(i));
			}

		} else {
			CountryDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			CountryDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存体形参数
	 */
	private void setShape(String[] all_idArr, List<Shape> list) {
		// Shape follows the same reconcile-then-save order; an empty id array clears the table
		// first.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(ShapeDAO.getInstance()
					.getAllShapeId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				ShapeDAO.getInstance().delShapeForShapeId(delsArr.get(i));
			}

		} else {
			ShapeDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			ShapeDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存体育运动参数
	 */
	private void setSport(String[] all_idArr, List<Sport> list) {
		// Sport rows: one delete call per stale id, then one save call for the whole list.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(SportDAO.getInstance()
					.getAllSportId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				SportDAO.getInstance().delSportForSportId(
						delsArr.get(i));
			}

		} else {
			SportDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			SportDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存影视参数
	 */
	private void setMovie(String[] all_idArr, List<Movie> list) {
		// The movie table follows the common pattern; list must be non-null because size() is
		// read.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(MovieDAO.getInstance()
					.getAllMovieId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				MovieDAO.getInstance().delMovieForMovieId(delsArr.get(i));
			}

		} else {
			MovieDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			MovieDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存音乐参数
	 */
	private void setMusic(String[] all_idArr, List<Music> list) {
		// Music ids are compared through Utils.getDeletedID, and each id it returns is removed
		// before the save.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(MusicDAO.getInstance()
					.getAllMusicId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				MusicDAO.getInstance().delMusicForMusicId(delsArr.get(i));
			}

		} else {
			MusicDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			MusicDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存宠物参数
	 */
	private void setPet(String[] all_idArr, List<Pet> list) {
		// Pet rows are reconciled the same way; the save is skipped when the reply's pet array is
		// empty.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(PetDAO.getInstance()
					.getAllPetId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				PetDAO.getInstance().delPetForPetId(delsArr.get(i));
			}

		} else {
			PetDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			PetDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存houseword参数
	 */
	private void setHouseWord(String[] all_idArr, List<HouseWord> list) {
		// HouseWord ids come from getAllHouseWordId; stale ones are deleted before the save.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(HouseWordDAO
					.getInstance().getAllHouseWordId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				HouseWordDAO.getInstance().delHouseWordForHouseWordId(
						delsArr.get(i));
			}

		} else {
			HouseWordDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			HouseWordDAO.getInstance().save(list);
		}

	}

	/**
	 * @Description:保存脾气参数
	 */
	private void setTemper(String[] all_idArr, List<Temper> list) {
		// Last helper applied by getBasicData; reaching it means every earlier table was processed
		// without an exception.
		if (all_idArr.length > 0) {
			List<String> delsArr = Utils.getDeletedID(TemperDAO.getInstance()
					.getAllTemperId(), all_idArr);
			for (int i = 0; i < delsArr.size(); i++) {
				TemperDAO.getInstance().delTemperForTemperId(delsArr.get(i));
			}

		} else {
			TemperDAO.getInstance().reMoveAll();
		}

		if (list.size() > 0) {
			TemperDAO.getInstance().save(list);
		}

	}
	
	/**
	 * @Description: 公共方法 从服务器中查询车辆信息
	 */
	public void getCarFromWeb(){
		
		// The stored time goes out as the last_time query parameter. A null Long would be
		// concatenated as the text null.
		Long last_time = CarDAO.getInstance().getLastTime();
		
		// The reply is the return value, so this call holds the current thread until HttpRequest
		// returns; getBaseData runs it on a pool thread.
		String response = HttpRequest
				.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=car&last_time=" + last_time);
		
		// A null or empty reply changes nothing locally.
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				
				// result picks the branch: true means reconcile and save, no means clear the whole
				// table, and any other value leaves local rows as they are.
				if (blJson.getString("result").equals("true")) {
					
					// all_ids is the server's complete id list and is used only to find local ids
					// to delete. ids, read further down, lists just the rows sent in this reply.
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					// This branch has no else: unlike the set* helpers, an all_ids string made
					// only of separators deletes nothing here.
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(CarDAO.getInstance().getAllCarId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							CarDAO.getInstance().delCarForCarId(delsArr.get(i));
						}
					}
					
					// With an empty ids string no rows are built, so a true result without ids
					// only carries out the deletions.
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						// The label arrays are split with a limit of -1, so an empty label in the
						// last position keeps its slot and the index match with idArr holds.
						String[] zhArr = blJson.getString("car_zh_s").split(
								Const.MARK, -1);
						String[] enArr = blJson.getString("car_en_s").split(
								Const.MARK, -1);
						// create_times and edit_times are split without a limit, so each needs a
						// non-empty last entry to stay as long as idArr.
						String[] create_timeArr = blJson.getString(
								"create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times")
								.split(Const.MARK);

						// Guards the case where ids holds only separators and splits to an empty
						// array.
						if (idArr.length > 0) {
							List<Car> cars = new ArrayList<Car>();
							// Rows are built by position. With idArr [7, 9], zhArr [a, ""] and
							// time arrays of two entries, row 0 gets id 7 and label a, and row 1
							// gets id 9 and an empty label. A non-numeric id throws
							// NumberFormatException, and a shorter parallel array throws
							// ArrayIndexOutOfBoundsException; either way the deletions are done
							// but nothing is saved.
							for (int i = 0; i < idArr.length; i++) {
								Car car = new Car();
								car.setCar_id(Integer.parseInt(idArr[i]));
								car.setCar_zh(zhArr[i]);
								car.setCar_en(enArr[i]);
								car.setCreate_time(create_timeArr[i]);
								car.setEdit_time(edit_timeArr[i]);
								cars.add(car);
							}
							//保存车辆信息
							CarDAO.getInstance().save(cars);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					//删除车辆所有记录
					CarDAO.getInstance().reMoveAll();
				}

			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询住房信息
	 */
	public void getHouseFromWeb(){
		// Same protocol as getCarFromWeb, with type=house and label keys house_zh_s and
		// house_en_s.
		Long last_time = HouseDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=house&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(HouseDAO.getInstance().getAllHouseId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							HouseDAO.getInstance().delHouseForHouseId(delsArr.get(i));
						}
					}
					
					// Deletions above have already run even if this block throws while parsing the
					// house rows.
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("house_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("house_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<House> houses = new ArrayList<House>();
							for (int i = 0; i < idArr.length; i++) {
								House house = new House();
								house.setHouse_id(Integer.parseInt(idArr[i]));
								house.setHouse_zh(zhArr[i]);
								house.setHouse_en(enArr[i]);
								house.setCreate_time(create_timeArr[i]);
								house.setEdit_time(edit_timeArr[i]);
								houses.add(house);
							}
							//保存住房信息到本地
							HouseDAO.getInstance().save(houses);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					//删除住房所有记录
					HouseDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询月薪收入信息
	 */
	public void getMonthlyFromWeb(){
		// Monthly uses type=monthly and the label keys monthly_zh_s and monthly_en_s; the other
		// keys match the car reply.
		Long last_time = MonthlyDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=monthly&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(MonthlyDAO.getInstance().getAllMonthlyId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							MonthlyDAO.getInstance().delMonthlyForMonthlyId(delsArr.get(i));
						}
					}
					
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("monthly_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("monthly_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							// Each monthly row needs an entry at index i in all four parallel
							// arrays besides ids.
							List<Monthly> monthlys = new ArrayList<Monthly>();
							for (int i = 0; i < idArr.length; i++) {
								Monthly monthly = new Monthly();
								monthly.setMonthly_id(Integer.parseInt(idArr[i]));
								monthly.setMonthly_zh(zhArr[i]);
								monthly.setMonthly_en(enArr[i]);
								monthly.setCreate_time(create_timeArr[i]);
								monthly.setEdit_time(edit_timeArr[i]);
								monthlys.add(monthly);
							}
							//保存月薪收入信息到本地
							MonthlyDAO.getInstance().save(monthlys);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					//删除月薪收入所有记录
					MonthlyDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询常用短语信息
	 */
	public void getAppStrFromWeb(){
		// App strings carry one field more than the label tables: a name taken from str_name_s.
		Long last_time = AppStrDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=str&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(
							Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(AppStrDAO
								.getInstance().getAllAppStrId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							AppStrDAO.getInstance().delAppStrForStrId(
									delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(
								Const.MARK);
						// str_name_s is split without the -1 limit, unlike the label arrays, so a
						// trailing empty name would make nameArr shorter than idArr.
						String[] nameArr = blJson.getString("str_name_s").split(
								Const.MARK);
						String[] zhArr = blJson.getString("str_zh_s").split(
								Const.MARK, -1);
						String[] enArr = blJson.getString("str_en_s").split(
								Const.MARK, -1);
						String[] create_timeArr = blJson.getString(
								"create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times")
								.split(Const.MARK);

						if (idArr.length > 0) {
							List<AppStr> strs = new ArrayList<AppStr>();
							for (int i = 0; i < idArr.length; i++) {
								AppStr appStr = new AppStr();
								appStr.setStr_id(Integer.parseInt(idArr[i]));
								appStr.setStr_name(nameArr[i]);
								appStr.setStr_zh(zhArr[i]);
								appStr.setStr_en(enArr[i]);
								appStr.setCreate_time(create_timeArr[i]);
								appStr.setEdit_time(edit_timeArr[i]);
								strs.add(appStr);
							}
							//保存常用短语信息到本地
							AppStrDAO.getInstance().save(strs);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					//删除常用短语所有记录
					AppStrDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中获取sex信息
	 */
	public void getSexFromWeb(){
		// Sex uses type=sex and the label keys sex_zh_s and sex_en_s.
		Long last_time = SexDAO.getInstance().getLastTime();
		String response = HttpRequest
				.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=sex&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				// Only the exact string true leads to a save; the comparison is case-sensitive.
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(SexDAO.getInstance().getAllSexId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							SexDAO.getInstance().delSexForSexId(delsArr.get(i));
						}
					}
					
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("sex_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("sex_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Sex> sexs = new ArrayList<Sex>();
							for (int i = 0; i < idArr.length; i++) {
								Sex sex = new Sex();
								sex.setSex_id(Integer.parseInt(idArr[i]));
								sex.setSex_zh(zhArr[i]);
								sex.setSex_en(enArr[i]);
								sex.setCreate_time(create_timeArr[i]);
								sex.setEdit_time(edit_timeArr[i]);
								sexs.add(sex);
							}
							//保存性别信息到本地
							SexDAO.getInstance().save(sexs);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					//删除性别所有记录
					SexDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询shape信息
	 */
	public void getShapeFromWeb(){
		Long last_time = ShapeDAO.getInstance().getLastTime();
		String response = HttpRequest
				.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=shape&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					
					// The server list is split with the same Const.MARK separator as every other
					// field in the reply.
					String[] all_idArr = blJson.getString("all_ids").split(
							Const.MARK);
					
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(ShapeDAO
								.getInstance().getAllShapeId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							ShapeDAO.getInstance().delShapeForShapeId(
									delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(
								Const.MARK);
						String[] zhArr = blJson.getString("shape_zh_s").split(
								Const.MARK, -1);
						String[] enArr = blJson.getString("shape_en_s").split(
								Const.MARK, -1);
						String[] create_timeArr = blJson.getString(
								"create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times")
								.split(Const.MARK);

						if (idArr.length > 0) {
							List<Shape> shapes = new ArrayList<Shape>();
							for (int i = 0; i < idArr.length; i++) {
								Shape shape = new Shape();
								// Shape is filled through its public fields rather than setters;
								// the values are the same as in the setter-based methods.
								shape.shape_id = Integer.parseInt(idArr[i]);
								shape.shape_zh = zhArr[i];
								shape.shape_en = enArr[i];
								shape.create_time = create_timeArr[i];
								shape.edit_time = edit_timeArr[i];
								shapes.add(shape);
							}
							//保存体形信息到本地
							ShapeDAO.getInstance().save(shapes);
						}
					}
				} else if(blJson.getString("result").equals("no")) {
					// result no empties the shape table; nothing else in the reply is read on this
					// branch.
					ShapeDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询character信息
	 */
	public void getCharacterFromWeb(){
		// Character uses type=character and the label keys character_zh_s and character_en_s.
		Long last_time = CharacterDAO.getInstance().getLastTime();
		String response = HttpRequest
				.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=character&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(CharacterDAO.getInstance().getAllCharacterId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							CharacterDAO.getInstance().delCharacterForCharacterId(delsArr.get(i));
						}
					}
					
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("character_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("character_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Character> characters = new ArrayList<Character>();
							for (int i = 0; i < idArr.length; i++) {
								Character character = new Character();
								// Character's fields are assigned directly; the id still goes
								// through Integer.parseInt and throws on non-numeric text.
								character.character_id = Integer.parseInt(idArr[i]);
								character.character_zh = zhArr[i];
								character.character_en = enArr[i];
								character.create_time = create_timeArr[i];
								character.edit_time = edit_timeArr[i];
								characters.add(character);
							}
							//保存性格信息到本地
							CharacterDAO.getInstance().save(characters);
						}
					}
				} else if(blJson.getString("result").equals("no")) {
					// A no result clears every local character row.
					CharacterDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询sport信息
	 */
	public void getSportFromWeb(){
		// Sport uses type=sport and the label keys sport_zh_s and sport_en_s.
		Long last_time = SportDAO.getInstance().getLastTime();
		String response = HttpRequest
				.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=sport&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(SportDAO.getInstance().getAllSportId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							SportDAO.getInstance().delSportForSportId(delsArr.get(i));
						}
					}
					
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("sport_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("sport_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Sport> sports = new ArrayList<Sport>();
							for (int i = 0; i < idArr.length; i++) {
								Sport sport = new Sport();
								sport.sport_id = Integer.parseInt(idArr[i]);
								sport.sport_zh = zhArr[i];
								sport.sport_en = enArr[i];
								sport.create_time = create_timeArr[i];
								sport.edit_time = edit_timeArr[i];
								sports.add(sport);
							}
							//保存体育运动信息到本地
							SportDAO.getInstance().save(sports);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					// result no removes all sport rows.
					SportDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询country信息
	 */
	public void getCountryFromWeb(){
		// Country uses type=country and the label keys country_zh_s and country_en_s.
		Long last_time = CountryDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=country&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(CountryDAO.getInstance().getAllCountryId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							CountryDAO.getInstance().delCountryForCountryId(delsArr.get(i));
						}
					}
					
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("country_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("country_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Country> countrys = new ArrayList<Country>();
							for (int i = 0; i < idArr.length; i++) {
								Country country = new Country();
								// Country's fields are set directly, matching the pattern of
								// shape, character and sport.
								country.country_id = Integer.parseInt(idArr[i]);
								country.country_zh = zhArr[i];
								country.country_en = enArr[i];
								country.create_time = create_timeArr[i];
								country.edit_time = edit_timeArr[i];
								countrys.add(country);
							}
							//保存信息到本地
							CountryDAO.getInstance().save(countrys);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					//删除国家所有记录
					CountryDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询industry信息
	 */
	public void getIndustryFromWeb(){
		// Industry rows also carry two extra numeric fields, read from pids and sids.
		Long last_time = IndustryDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=industry&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(IndustryDAO.getInstance().getAllIndustryId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							IndustryDAO.getInstance().delIndustryForIndustryId(delsArr.get(i));
						}
					}
					
					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						// pids and sids are split without a limit and parsed as ints, so each
						// entry must be numeric and each array at least as long as idArr.
						String[] pidArr = blJson.getString("pids").split(Const.MARK);
						String[] sidArr = blJson.getString("sids").split(Const.MARK);
						String[] zhArr = blJson.getString("industry_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("industry_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Industry> industrys = new ArrayList<Industry>();
							for (int i = 0; i < idArr.length; i++) {
								Industry industry = new Industry();
								industry.setIndustry_id(Integer.parseInt(idArr[i]));
								// Example: with ids 12, pids 3 and sids 0, the row gets id 12, pid
								// 3 and sid 0; an empty pid entry would make parseInt throw.
								industry.setIndustry_pid(Integer.parseInt(pidArr[i]));
								industry.setIndustry_sid(Integer.parseInt(sidArr[i]));
								industry.setIndustry_zh(zhArr[i]);
								industry.setIndustry_en(enArr[i]);
								industry.setCreate_time(create_timeArr[i]);
								industry.setEdit_time(edit_timeArr[i]);
								industrys.add(industry);
							}
							//保存行业信息到本地
							IndustryDAO.getInstance().save(industrys);
						}
					}
				}else if(blJson.getString("result").equals("no")) {
					IndustryDAO.getInstance().reMoveAll();
				}
			}
		}
	}

	/*
	 * @Description: 公共方法 从服务器中查询Marital信息
	 */
	public void getMaritalFromWeb() {
		// Marital uses type=marital and the label keys marital_zh_s and marital_en_s.
		Long last_time = MaritalDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=marital&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(MaritalDAO.getInstance().getAllMaritalId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							MaritalDAO.getInstance().delMaritalForMaritalId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("marital_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("marital_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Marital> maritals = new ArrayList<Marital>();
							for (int i = 0; i < idArr.length; i++) {
								Marital marital = new Marital();
								marital.setMarital_id(Integer.parseInt(idArr[i]));
								marital.setMarital_zh(zhArr[i]);
								marital.setMarital_en(enArr[i]);
								marital.setCreate_time(create_timeArr[i]);
								marital.setEdit_time(edit_timeArr[i]);
								maritals.add(marital);
							}
							// 保存婚姻状态信息到本地
							MaritalDAO.getInstance().save(maritals);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					// A no result clears the marital table.
					MaritalDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中havechildren信息
	 */
	public void getHaveChildRenFromWeb() {
		Long last_time = HaveChildrenDAO.getInstance().getLastTime();
		// The request type is have_children, but the label keys in the reply are children_zh_s and
		// children_en_s.
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=have_children&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						// Stale ids are found by comparing with getAllChildRenId, the same source
						// setHaveChildren uses.
						List<String> delsArr = Utils.getDeletedID(HaveChildrenDAO.getInstance().getAllChildRenId(), all_idArr);
						
						for (int i = 0; i < delsArr.size(); i++) {
							HaveChildrenDAO.getInstance().delChildRenForChildRenId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("children_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("children_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<HaveChildren> haveChildrens = new ArrayList<HaveChildren>();
							for (int i = 0; i < idArr.length; i++) {
								HaveChildren haveChildren = new HaveChildren();
								haveChildren.setChildren_id(Integer.parseInt(idArr[i]));
								haveChildren.setChildren_zh(zhArr[i]);
								haveChildren.setChildren_en(enArr[i]);
								haveChildren.setCreate_time(create_timeArr[i]);
								haveChildren.setEdit_time(edit_timeArr[i]);
								haveChildrens.add(haveChildren);
							}
							// 保存有子女信息到本地
							HaveChildrenDAO.getInstance().save(haveChildrens);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					HaveChildrenDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中Drink信息
	 */
	public void getDrinkFromWeb() {
		// Drink uses type=drink and the label keys drink_zh_s and drink_en_s.
		Long last_time = DrinkDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=drink&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(DrinkDAO.getInstance().getAllDrinkId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							DrinkDAO.getInstance().delDrinkForDrinkId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("drink_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("drink_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Drink> drinks = new ArrayList<Drink>();
							for (int i = 0; i < idArr.length; i++) {
								Drink drink = new Drink();
								drink.setDrink_id(Integer.parseInt(idArr[i]));
								drink.setDrink_zh(zhArr[i]);
								drink.setDrink_en(enArr[i]);
								drink.setCreate_time(create_timeArr[i]);
								drink.setEdit_time(edit_timeArr[i]);
								drinks.add(drink);
							}
							// 保存饮酒信息到本地
							DrinkDAO.getInstance().save(drinks);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					// A no result removes all drink rows.
					DrinkDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中how_marital信息
	 */
	public void getHowMaritalFromWeb() {
		// HowMarital uses type=how_marital and the label keys how_marital_zh_s and
		// how_marital_en_s.
		Long last_time = HowMaritalDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=how_marital&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(HowMaritalDAO.getInstance().getAllHowMaritalId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							HowMaritalDAO.getInstance().delHowMaritalForHowMaritalId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("how_marital_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("how_marital_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<HowMarital> howMaritals = new ArrayList<HowMarital>();
							for (int i = 0; i < idArr.length; i++) {
								HowMarital howMarital = new HowMarital();
								// Each id is parsed before its labels are read, so a bad id fails
								// before any label for that row is touched.
								howMarital.setHow_marital_id(Integer.parseInt(idArr[i]));
								howMarital.setHow_marital_zh(zhArr[i]);
								howMarital.setHow_marital_en(enArr[i]);
								howMarital.setCreate_time(create_timeArr[i]);
								howMarital.setEdit_time(edit_timeArr[i]);
								howMaritals.add(howMarital);
							}
							// 保存婚姻状况信息到本地
							HowMaritalDAO.getInstance().save(howMaritals);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					HowMaritalDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中Smoke信息
	 */
	public void getSmokeFromWeb() {
		Long last_time = SmokeDAO.getInstance().getLastTime();
		// The row with id 1 is read before the request, and its getters are called directly, so
		// this code expects that row to exist locally.
		Smoke mSmoke = SmokeDAO.getInstance().getSmokeForId(1);
		// 本地为旧版初始数据时重新全量获取
		if (mSmoke.getSmoke_en() != null && mSmoke.getSmoke_en().equals("不吸烟") && mSmoke.getEdit_time().equals("1473740539688")) {
			// The stored time is replaced with 0 only when the en label equals the given text and
			// the edit time equals the exact string shown. A null en label, or any other edit
			// time, keeps the stored value.
			last_time = 0L;
		}
		// From here on the method follows the common fetch pattern with type=smoke.
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=smoke&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(SmokeDAO.getInstance().getAllSmokeId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							SmokeDAO.getInstance().delSmokeForSmokeId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("smoke_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("smoke_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Smoke> smokes = new ArrayList<Smoke>();
							for (int i = 0; i < idArr.length; i++) {
								Smoke smoke = new Smoke();
								smoke.setSmoke_id(Integer.parseInt(idArr[i]));
								smoke.setSmoke_zh(zhArr[i]);
								smoke.setSmoke_en(enArr[i]);
								smoke.setCreate_time(create_timeArr[i]);
								smoke.setEdit_time(edit_timeArr[i]);
								smokes.add(smoke);
							}
							// 保存吸烟信息到本地
							SmokeDAO.getInstance().save(smokes);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					SmokeDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中want_children信息
	 */
	public void getWantChildrenFromWeb() {
		Long last_time = WantChildrenDAO.getInstance().getLastTime();
		// As for smoke, the id-1 row is inspected before the request to decide which last_time to
		// send.
		WantChildren mWantChildren = WantChildrenDAO.getInstance().getWantChildrenForId(1);
		// 本地为旧版初始数据时重新全量获取
		if (mWantChildren.getWantChildren_en() != null && mWantChildren.getWantChildren_en().equals("视情况而定") && mWantChildren.getEdit_time().equals("1473740539688")) {
			// Set only when both the en label and the edit-time string match; otherwise the stored
			// time from getLastTime is sent.
			last_time = 0L;
		}
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=want_children&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(WantChildrenDAO.getInstance().getAllWantChildrenId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							WantChildrenDAO.getInstance().delWantChildrenForWantChildrenId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("want_children_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("want_children_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<WantChildren> wntChildrens = new ArrayList<WantChildren>();
							for (int i = 0; i < idArr.length; i++) {
								WantChildren wantChildren = new WantChildren();
								wantChildren.setWantChildren_id(Integer.parseInt(idArr[i]));
								wantChildren.setWantChildren_zh(zhArr[i]);
								wantChildren.setWantChildren_en(enArr[i]);
								wantChildren.setCreate_time(create_timeArr[i]);
								wantChildren.setEdit_time(edit_timeArr[i]);
								wntChildrens.add(wantChildren);
							}
							// 保存是否想要小孩信息到本地
							WantChildrenDAO.getInstance().save(wntChildrens);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					WantChildrenDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Education信息
	 */
	public void getEducationFromWeb(){
		Long last_time = EducationDAO.getInstance().getLastTime();
		// The education id-1 row decides the last_time to send; its en label is checked for null
		// before equals is called.
		Education mEducation = EducationDAO.getInstance().getEducationForId(1);
		// 本地为旧版初始数据时重新全量获取
		if(mEducation.getEducation_en() != null && mEducation.getEducation_en().equals("初中及以下") && mEducation.getEdit_time().equals("1473740539688")){
			// Both conditions have to hold; a matching label with a different edit time keeps the
			// stored time.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=education&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(EducationDAO.getInstance().getAllEducationId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							EducationDAO.getInstance().delEducationForEducationId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("education_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("education_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Education> educations = new ArrayList<Education>();
							for (int i = 0; i < idArr.length; i++) {
								Education education = new Education();
								education.setEducation_id(Integer.parseInt(idArr[i]));
								education.setEducation_zh(zhArr[i]);
								education.setEducation_en(enArr[i]);
								education.setCreate_time(create_timeArr[i]);
								education.setEdit_time(edit_timeArr[i]);
								educations.add(education);
							}
							// 保存教育经历信息到本地
							EducationDAO.getInstance().save(educations);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					EducationDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Constellation信息
	 */
	public void getConstellationFromWeb(){
		Long last_time = ConstellationDAO.getInstance().getLastTime();
		// Constellation applies the same id-1 test, with its own expected en label.
		Constellation mConstellation = ConstellationDAO.getInstance().getConstellationForId(1);
		// 本地为旧版初始数据时重新全量获取
		if(mConstellation.getConstellation_en() != null && mConstellation.getConstellation_en().equals("白羊座") && mConstellation.getEdit_time().equals("1473740539688")){
			// Sending 0 instead of the stored value only changes the request; local rows are
			// reconciled as usual afterwards.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=constellation&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(ConstellationDAO.getInstance().getAllConstellationId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							ConstellationDAO.getInstance().delConstellationForConstellationId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("constellation_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("constellation_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Constellation> constellations = new ArrayList<Constellation>();
							for (int i = 0; i < idArr.length; i++) {
								Constellation constellation = new Constellation();
								constellation.setConstellation_id(Integer.parseInt(idArr[i]));
								constellation.setConstellation_zh(zhArr[i]);
								constellation.setConstellation_en(enArr[i]);
								constellation.setCreate_time(create_timeArr[i]);
								constellation.setEdit_time(edit_timeArr[i]);
								constellations.add(constellation);
							}
							// 保存星座信息到本地
							ConstellationDAO.getInstance().save(constellations);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					ConstellationDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Nation信息
	 */
	public void getNationFromWeb(){
		Long last_time = NationDAO.getInstance().getLastTime();
		// Nation's id-1 row is checked against its own expected en label and the shared edit-time
		// string.
		Nation mNation = NationDAO.getInstance().getNationForId(1);
		// 本地为旧版初始数据时重新全量获取
		if(mNation.getNation_en() != null && mNation.getNation_en().equals("汉族") && mNation.getEdit_time().equals("1473740539688")){
			// Once set, the value is used only in the query string below.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=nation&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(NationDAO.getInstance().getAllNationId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							NationDAO.getInstance().delNationForNationId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("nation_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("nation_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Nation> nations = new ArrayList<Nation>();
							for (int i = 0; i < idArr.length; i++) {
								Nation nation = new Nation();
								nation.setNation_id(Integer.parseInt(idArr[i]));
								nation.setNation_zh(zhArr[i]);
								nation.setNation_en(enArr[i]);
								nation.setCreate_time(create_timeArr[i]);
								nation.setEdit_time(edit_timeArr[i]);
								nations.add(nation);
							}
							// 保存民族信息到本地
							NationDAO.getInstance().save(nations);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					NationDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取CompanySize信息
	 */
	public void getCompanySizeFromWeb(){
		Long last_time = CompanySizeDAO.getInstance().getLastTime();
		// The company-size id-1 row is read directly, so it has to exist for this method to run.
		CompanySize mCompanySize = CompanySizeDAO.getInstance().getCompanySizeForId(1);
		// 本地为旧版初始数据时重新全量获取
		if(mCompanySize.getEdit_time() != null && mCompanySize.getSize_en() == null && mCompanySize.getEdit_time().equals("1473740539688")){
			// Here the trigger is a null en label together with the given edit time, the reverse
			// of the label test used for smoke or education; a non-null en label keeps the stored
			// time.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=company_size&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(CompanySizeDAO.getInstance().getAllCompanySizeId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							CompanySizeDAO.getInstance().delSizeForSizeId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("size_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("size_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<CompanySize> companySizes = new ArrayList<CompanySize>();
							for (int i = 0; i < idArr.length; i++) {
								CompanySize companySize = new CompanySize();
								companySize.setSize_id(Integer.parseInt(idArr[i]));
								companySize.setSize_zh(zhArr[i]);
								companySize.setSize_en(enArr[i]);
								companySize.setCreate_time(create_timeArr[i]);
								companySize.setEdit_time(edit_timeArr[i]);
								companySizes.add(companySize);
							}
							// 保存公司规模信息到本地
							CompanySizeDAO.getInstance().save(companySizes);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					CompanySizeDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取CompanyType信息
	 */
	public void getCompanyTypeFromWeb(){
		Long last_time = CompanyTypeDAO.getInstance().getLastTime();
		// Company type uses the same null-en-label test as company size.
		CompanyType mCompanyType = CompanyTypeDAO.getInstance().getCompanyTypeForId(1);
		// 本地为旧版初始数据时重新全量获取
		if(mCompanyType.getEdit_time() != null && mCompanyType.getType_en() == null && mCompanyType.getEdit_time().equals("1473740539688")){
			// Applies only when the id-1 row has no en label and carries the given edit time.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=company_type&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(CompanyTypeDAO.getInstance().getAllCompanyTypeId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							CompanyTypeDAO.getInstance().delTypeForTypeId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("type_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("type_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						// The collected rows go to CompanyTypeDAO.add with the whole list, the
						// same call setCompanyType uses, rather than to save.
						if (idArr.length > 0) {
							List<CompanyType> companyTypes = new ArrayList<CompanyType>();
							for (int i = 0; i < idArr.length; i++) {
								CompanyType companyType = new CompanyType();
								companyType.setType_id(Integer.parseInt(idArr[i]));
								companyType.setType_zh(zhArr[i]);
								companyType.setType_en(enArr[i]);
								companyType.setCreate_time(create_timeArr[i]);
								companyType.setEdit_time(edit_timeArr[i]);
								companyTypes.add(companyType);
							}
							// 保存信息到本地
							CompanyTypeDAO.getInstance().add(companyTypes);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					CompanyTypeDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Function信息
	 */
	public void getFunctionFromWeb(){
		// Function has no id-1 check; it always sends the stored time.
		Long last_time = FunctionDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=function&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(FunctionDAO.getInstance().getAllFunctionId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							FunctionDAO.getInstance().delFunctionForFunctionId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						// pids, mids and sids are parsed as ints for every row, and shows is
						// stored as text. All of them are split without a limit, so each must be
						// at least as long as idArr.
						String[] pidArr = blJson.getString("pids").split(Const.MARK);
						String[] midArr = blJson.getString("mids").split(Const.MARK);
						String[] sidArr = blJson.getString("sids").split(Const.MARK);
						String[] zhArr = blJson.getString("function_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("function_en_s").split(Const.MARK, -1);
						String[] showArr = blJson.getString("shows").split(Const.MARK);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						
						if (idArr.length > 0) {
							List<Function> functions = new ArrayList<Function>();
							for (int i = 0; i < idArr.length; i++) {
								Function function = new Function();
								function.setFunction_id(Integer.parseInt(idArr[i]));
								function.setPid(Integer.parseInt(pidArr[i]));
								function.setMid(Integer.parseInt(midArr[i]));
								function.setSid(Integer.parseInt(sidArr[i]));
								// show is copied as a string without parsing, so any text in shows
								// is accepted.
								function.setShow(showArr[i]);
								function.setFunction_zh(zhArr[i]);
								function.setFunction_en(enArr[i]);
								function.setCreate_time(create_timeArr[i]);
								function.setEdit_time(edit_timeArr[i]);
								functions.add(function);
							}
							// 保存功能信息到本地
							FunctionDAO.getInstance().save(functions);
						}
						
					}
				} else if (blJson.getString("result").equals("no")) {
					FunctionDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Experience信息
	 */
	public void getExperienceFromWeb(){
		Long last_time = ExperienceDAO.getInstance().getLastTime();
		// Experience checks its id-1 row against an expected en label and the shared edit-time
		// string.
		Experience mExperience = ExperienceDAO.getInstance().getExperienceForId(1);
		// 本地为旧版初始数据时重新全量获取
		if(mExperience.getExperience_en() != null && mExperience.getExperience_en().equals("在读大学生") && mExperience.getEdit_time().equals("1473740539688")){
			// Reaching this line means both parts of the test matched; the request then goes out
			// with last_time 0.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=experience&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(ExperienceDAO.getInstance().getAllExperienceId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							ExperienceDAO.getInstance().delExperienceForExperienceId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("experience_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("experience_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Experience> experiences = new ArrayList<Experience>();
							for (int i = 0; i < idArr.length; i++) {
								Experience experience = new Experience();
								experience.setExperience_id(Integer.parseInt(idArr[i]));
								experience.setExperience_zh(zhArr[i]);
								experience.setExperience_en(enArr[i]);
								experience.setCreate_time(create_timeArr[i]);
								experience.setEdit_time(edit_timeArr[i]);
								experiences.add(experience);
							}
							// 保存从业经验信息到本地
							ExperienceDAO.getInstance().save(experiences);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					ExperienceDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Profession信息
	 */
	public void getProfessionFromWeb(){
		Long last_time = ProfessionDAO.getInstance().getLastTime();
		// The id-1 row comes from queryAreaById and its fields are read directly; the edit-time
		// string compared here differs from the one used by the other tables.
		Profession mProfession = ProfessionDAO.getInstance().queryAreaById(1);
		// 本地为旧版初始数据时重新全量获取
		if(mProfession.profession_en != null && mProfession.profession_en.equals("管理学") && mProfession.edit_time.equals("1473740539690")){
			// Both the label and this table's own edit-time string must match before 0 is sent.
			last_time = 0L;
		} 
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=profession&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(ProfessionDAO.getInstance().getAllProfessionId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							ProfessionDAO.getInstance().delProfessionForProfessionId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						// Like function, profession rows carry pid, mid and sid, each parsed as an
						// int.
						String[] pidArr = blJson.getString("pids").split(Const.MARK);
						String[] midArr = blJson.getString("mids").split(Const.MARK);
						String[] sidArr = blJson.getString("sids").split(Const.MARK);
						String[] zhArr = blJson.getString("profession_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("profession_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Profession> professions = new ArrayList<Profession>();
							for (int i = 0; i < idArr.length; i++) {
								Profession profession = new Profession();
								profession.setProfession_id(Integer.parseInt(idArr[i]));
								profession.setPid(Integer.parseInt(pidArr[i]));
								profession.setMid(Integer.parseInt(midArr[i]));
								profession.setSid(Integer.parseInt(sidArr[i]));
								profession.setProfession_zh(zhArr[i]);
								profession.setProfession_en(enArr[i]);
								profession.setCreate_time(create_timeArr[i]);
								profession.setEdit_time(edit_timeArr[i]);
								professions.add(profession);
							}
							// 保存职业信息到本地
							ProfessionDAO.getInstance().save(professions);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					ProfessionDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Movie信息
	 */
	public void getMovieFromWeb(){
		// Movie has no id-1 check and uses type=movie with the label keys movie_zh_s and
		// movie_en_s.
		Long last_time = MovieDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=movie&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(MovieDAO.getInstance().getAllMovieId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							MovieDAO.getInstance().delMovieForMovieId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("movie_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("movie_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Movie> movies = new ArrayList<Movie>();
							for (int i = 0; i < idArr.length; i++) {
								Movie movie = new Movie();
								// The id is parsed per row; a non-numeric entry stops the loop
								// before anything is saved.
								movie.setMovie_id(Integer.parseInt(idArr[i]));
								movie.setMovie_zh(zhArr[i]);
								movie.setMovie_en(enArr[i]);
								movie.setCreate_time(create_timeArr[i]);
								movie.setEdit_time(edit_timeArr[i]);
								movies.add(movie);
							}
							// 保存影视信息到本地
							MovieDAO.getInstance().save(movies);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					MovieDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取Music信息
	 */
	public void getMusicFromWeb(){
		// Music uses type=music and the label keys music_zh_s and music_en_s.
		Long last_time = MusicDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=music&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(MusicDAO.getInstance().getAllMusicId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							MusicDAO.getInstance().delMusicForMusicId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("music_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("music_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Music> musics = new ArrayList<Music>();
							for (int i = 0; i < idArr.length; i++) {
								Music music = new Music();
								// Rows are matched across arrays by index, so reply order defines
								// which labels go with which id.
								music.setMusic_id(Integer.parseInt(idArr[i]));
								music.setMusic_zh(zhArr[i]);
								music.setMusic_en(enArr[i]);
								music.setCreate_time(create_timeArr[i]);
								music.setEdit_time(edit_timeArr[i]);
								musics.add(music);
							}
							// 保存音乐信息到本地
							MusicDAO.getInstance().save(musics);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					MusicDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取HouseWord信息
	 */
	public void getHouseWordFromWeb(){
		Long last_time = HouseWordDAO.getInstance().getLastTime();
		// HouseWord uses type=houseword and the label keys houseword_zh_s and houseword_en_s.
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=houseword&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(HouseWordDAO.getInstance().getAllHouseWordId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							HouseWordDAO.getInstance().delHouseWordForHouseWordId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("houseword_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("houseword_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<HouseWord> housewords = new ArrayList<HouseWord>();
							for (int i = 0; i < idArr.length; i++) {
								HouseWord houseword = new HouseWord();
								// HouseWord setters take the parsed id and raw label strings, with
								// nothing trimmed.
								houseword.setHouseWord_id(Integer.parseInt(idArr[i]));
								houseword.setHouseWord_zh(zhArr[i]);
								houseword.setHouseWord_en(enArr[i]);
								houseword.setCreate_time(create_timeArr[i]);
								houseword.setEdit_time(edit_timeArr[i]);
								housewords.add(houseword);
							}
							// 保存houseword信息到本地
							HouseWordDAO.getInstance().save(housewords);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					HouseWordDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取pet信息
	 */
	public void getPetFromWeb(){
		// Pet uses type=pet and the label keys pet_zh_s and pet_en_s.
		Long last_time = PetDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=pet&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(PetDAO.getInstance().getAllPetId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							PetDAO.getInstance().delPetForPetId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("pet_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("pet_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Pet> pets = new ArrayList<Pet>();
							for (int i = 0; i < idArr.length; i++) {
								Pet pet = new Pet();
								// Each pet row gets the entry at the same index from every
								// parallel array.
								pet.setPet_id(Integer.parseInt(idArr[i]));
								pet.setPet_zh(zhArr[i]);
								pet.setPet_en(enArr[i]);
								pet.setCreate_time(create_timeArr[i]);
								pet.setEdit_time(edit_timeArr[i]);
								pets.add(pet);
							}
							// 保存宠物信息到本地
							PetDAO.getInstance().save(pets);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					PetDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 從服務器中獲取脾气信息
	 */
	public void getTemperFromWeb(){
		// Temper uses type=temper and the label keys temper_zh_s and temper_en_s.
		Long last_time = TemperDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=temper&last_time=" + last_time);
		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						List<String> delsArr = Utils.getDeletedID(TemperDAO.getInstance().getAllTemperId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							TemperDAO.getInstance().delTemperForTemperId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						String[] zhArr = blJson.getString("temper_zh_s").split(Const.MARK, -1);
						String[] enArr = blJson.getString("temper_en_s").split(Const.MARK, -1);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						if (idArr.length > 0) {
							List<Temper> tempers = new ArrayList<Temper>();
							for (int i = 0; i < idArr.length; i++) {
								Temper temper = new Temper();
								temper.setTemper_id(Integer.parseInt(idArr[i]));
								temper.setTemper_zh(zhArr[i]);
								temper.setTemper_en(enArr[i]);
								temper.setCreate_time(create_timeArr[i]);
								temper.setEdit_time(edit_timeArr[i]);
								tempers.add(temper);
							}
							// 保存脾气信息到本地
							TemperDAO.getInstance().save(tempers);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					// A no result clears the temper table.
					TemperDAO.getInstance().reMoveAll();
				}
			}
		}
	}
	
	/**
	 * @Description: 公共方法 从服务器中查询配置信息
	 */
	public void getBasicConfig() {
		// Config uses type=config. Its reply carries names, values and optional center_ids instead
		// of zh and en labels.
		Long last_time = BasicConfigDAO.getInstance().getLastTime();
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/ServicePlugin/basic", "type=config&last_time=" + last_time);

		if (!TextUtils.isEmpty(response)) {
			BlJSON blJson = new BlJSON(response);
			if (blJson != null) {
				// Printed to standard output whenever a non-empty reply arrives, before result is
				// checked.
				System.out.println("获取限定资料的返回结果");
				if (blJson.getString("result").equals("true")) {
					String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
					if (all_idArr.length > 0) {
						// Local config ids come from getAllCenterId; each id Utils.getDeletedID
						// returns is removed through delBasicConfigForConfigId.
						List<String> delsArr = Utils.getDeletedID(BasicConfigDAO.getInstance().getAllCenterId(), all_idArr);
						for (int i = 0; i < delsArr.size(); i++) {
							BasicConfigDAO.getInstance().delBasicConfigForConfigId(delsArr.get(i));
						}
					}

					if (!TextUtils.isEmpty(blJson.getString("ids"))) {
						String[] idArr = blJson.getString("ids").split(Const.MARK);
						// names and values are split without a limit, so a trailing empty value
						// would make valueArr shorter than idArr.
						String[] nameArr = blJson.getString("names").split(Const.MARK);
						String[] valueArr = blJson.getString("values").split(Const.MARK);
						String[] create_timeArr = blJson.getString("create_times").split(Const.MARK);
						String[] edit_timeArr = blJson.getString("edit_times").split(Const.MARK);
						// center_ids is optional: when it is missing or empty the array stays null
						// and no row gets a center id.
						String[] center_idArr = null;
						if (!TextUtils.isEmpty(blJson.getString("center_ids"))) {
							center_idArr = blJson.getString("center_ids").split(Const.MARK);
						}

						if (idArr.length > 0) {
							List<BasicConfig> configs = new ArrayList<BasicConfig>();
							for (int i = 0; i < idArr.length; i++) {
								BasicConfig basicConfig = new BasicConfig();
								basicConfig.setConfig_id(Integer.parseInt(idArr[i]));
								basicConfig.setName(nameArr[i]);
								basicConfig.setValue(valueArr[i]);
								basicConfig.setCreate_time(create_timeArr[i]);
								basicConfig.setEdit_time(edit_timeArr[i]);
								
								// When present, center_idArr is indexed like the others and parsed
								// as an int, so it must be at least as long as idArr.
								if(center_idArr != null){
									basicConfig.setCenter_id(Integer.parseInt(center_idArr[i]));
								}
								configs.add(basicConfig);
							}
							// 保存配置信息到本地
							BasicConfigDAO.getInstance().save(configs);
						}
					}
				} else if (blJson.getString("result").equals("no")) {
					// A no result removes every config row, which also makes isPlateOpenLock
					// return false until the table is filled again.
					BasicConfigDAO.getInstance().reMoveAll();
				}
			}
		}
	}

	/**
	 * @Description: 從服務器中获取基本资料
	 */
	public void getBaseData(final Context context){
		// The work goes to ThreadManager's long pool, so getBaseData returns at once. The
		// anonymous Thread subclass serves only as the Runnable passed to execute.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				// On a Thread built without a target, super.run() does nothing; the real work is
				// the code after it.
				super.run();
				// With no XMPP connection object the whole sync is skipped and no table is
				// fetched.
				if (XmppConnection.connection != null) {
					// Records whether loginAnonymously returned, so the finally block closes the
					// connection only after a login this task made. If the login itself throws, no
					// close is attempted.
					boolean loggedIn = false;
					try {
						// An anonymous login comes before the HTTP requests. Once it succeeds, the
						// connection is closed after the table calls, whether or not they succeed.
						XmppConnection.connection.loginAnonymously();
						loggedIn = true;
						// getInstance returns the same object this method was called on, because
						// the private constructor is reachable only through getInstance.
						BasicManager bm = BasicManager.getInstance();
						// Tables are synced one after another on this single thread. An exception
						// from any call ends the sequence: later tables are skipped and the
						// exception is logged.
						bm.getAppStrFromWeb();
						bm.getSexFromWeb();
						bm.getShapeFromWeb();
						bm.getCharacterFromWeb();
						bm.getSportFromWeb();
						bm.getCountryFromWeb();
						bm.getEducationFromWeb();
						bm.getMaritalFromWeb();
						bm.getMonthlyFromWeb();
						bm.getHouseFromWeb();
						bm.getCarFromWeb();
						bm.getIndustryFromWeb();
						bm.getHowMaritalFromWeb();
						bm.getSmokeFromWeb();
						bm.getDrinkFromWeb();
						bm.getHaveChildRenFromWeb();
						bm.getWantChildrenFromWeb();
						bm.getNationFromWeb();
						bm.getConstellationFromWeb();
						bm.getMovieFromWeb();
						bm.getMusicFromWeb();
						bm.getPetFromWeb();
						bm.getHouseWordFromWeb();
						bm.getTemperFromWeb();
						bm.getCompanySizeFromWeb();
						bm.getCompanyTypeFromWeb();
						bm.getFunctionFromWeb();
						bm.getExperienceFromWeb();
						bm.getProfessionFromWeb();
						// Config is fetched last, so an exception in any earlier table means the
						// config table is not refreshed on that run.
						bm.getBasicConfig();
					} catch (Exception e) {
						// Exceptions from the login or from any table call end here. They are
						// printed, not rethrown, so the caller of getBaseData never learns of the
						// failure.
						e.printStackTrace();
					} finally {
						// Runs whether or not the table calls succeeded, but only after a
						// successful anonymous login.
						if (loggedIn) {
							try {
								// Closing may throw too; its own catch prints the error so it does
								// not escape the pool task.
								XmppConnection.getInstance().closeConnection();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * @Description: 是否需要加锁
	 */
	public boolean isPlateOpenLock(String plate) {
		// Returns true when plate equals one of the comma-separated entries in the config row
		// named by PlateItem.BASIC_CONFIG_APP_LOCK. Example: with a stored value of a,b, plate b
		// gives true and plate c gives false.
		boolean result = false;
		// Reads only the local table and makes no request, so the answer reflects whatever the
		// last config sync stored.
		BasicConfig bConfig = BasicConfigDAO.getInstance().findBasicConfigForName(PlateItem.BASIC_CONFIG_APP_LOCK);
		if(bConfig != null){
			// The split is on a literal comma, not Const.MARK, and entries are not trimmed, so a
			// value written as a, b holds the entry " b", which does not match b.
			String[] valueArr = bConfig.getValue().split(",");
			for(String item: valueArr){
				// TextUtils.equals accepts null, so a null plate gives false. The loop goes on
				// after a match, which does not change the result.
				if(TextUtils.equals(item, plate)){
					result = true;
				}
			}
			// Both branches return the same variable; a missing config row leaves it false.
			return result;
		}else{
			return result;
		}
	}

	
}
