/*
 * Shared string keys: names for a basic config table, plus labels that tag sections ("plates") of
 * the app such as mail, contacts, personal info, team to-do and job. The fields are public static
 * but not final, so any code can reassign them, and they are not compile-time constants usable in
 * switch cases.
 */
package com.dorvito.basic;

public class PlateItem {

    /**
     * t_basic_config表
     */
    public static String BASIC_CONFIG_APP_LOCK = "appLock";
    /**
     * Each value is the key text; it does not always match the field name word for word, so
     * compare against the value, not the name.
     */
    public static String BASIC_CONFIG_JOB_AREA = "jobArea";
    public static String BASIC_CONFIG_JOB_FUNCTION = "jobFunction";
    public static String BASIC_CONFIG_SPORT_IMG = "sportImg";
    public static String BASIC_CONFIG_FAMILY_IMG = "familyImg";
    public static String BASIC_CONFIG_WATER_IMG = "waterImg";
    public static String BASIC_CONFIG_EARTH_IMG = "earthImg";
    public static String BASIC_CONFIG_SPACE_IMG = "spaceImg";
    public static String BASIC_CONFIG_LEARN_IMG = "learnImg";
    public static String BASIC_CONFIG_QUIET_IMG = "quietImg";
    public static String BASIC_CONFIG_MEDITATION_IMG = "meditationgImg";
    public static String BASIC_CONFIG_RETRACT_TIME = "retract_time";//收件箱查看时间

    /**
     * Plate labels start here; they are short words distinct from the config keys above.
     */
    public static String PLATE_COMM = "Comm";//邮件plate普通

    public static String PLATE_CONTACT = "Contact";//联系人plate

    public static String PLATE_ABO = "ABO";//ABO

    public static String PLATE_PERSONAL = "Personal";//个人信息Activity
    public static String PLATE_OTHER = "Other";
    public static String PLATE_TAB6 = "Tab6";
    public static String PLATE_HAPPY_VALUE = "HappyValue";
    public static String PLATE_PLAN = "Plan";
    public static String PLATE_ABO12 = "Abo12";
    public static String PLATE_RESULT = "Result";
    public static String PLATE_THINKING = "Thinking";

    /**
     * TEAM TODO 相关plate
     */
    public static String PLATE_TEAM_TODO = "TeamTodo";//团队 to do 主页
    /**
     * Team to-do actions share the "TTD" prefix on their values, while the main team to-do plate
     * uses the full word.
     */
    public static String PLATE_TEAM_TODO_ADD_TEAM = "TTDAddTeam";//添加 团队
    public static String PLATE_TEAM_TODO_SHARE_USER = "TTDShareUser";//添加保存分享的联系人
    public static String PLATE_TEAM_TODO_SHARE_GROUP = "TTDShareGroup";//添加保存分享的群组
    public static String PLATE_TEAM_TODO_RENAME_TEAM = "TTDRenameTeam";//修改团队名称
    public static String PLATE_TEAM_TODO_DELETE_TEAM = "TTDDeleteTeam";//删除团队

    /**
     * MATTER 首页
     */
    public static String PLATE_SHARE = "Share";
    public static String PLATE_CARD = "Card";
    public static String PLATE_DORVITO = "Dorvito";
    public static String PLATE_SCAN = "Scan";

    /**
     * The two job plates differ only by the "Com" suffix on the value.
     */
    public static String PLATE_JOB = "Job";
    public static String PLATE_JOB_COM = "JobCom";

}
