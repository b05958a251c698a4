/*
 * Maps a fixed set of app-wide flags and strings onto the preference file named by
 * getPreferenceName, using open and saveAll from PreferenceStore. The constructor opens the file
 * and fills every persisted field through loadValues. Callers then change the public fields or use
 * the small setters, and nothing reaches storage until saveAll runs saveValues. Each key string
 * must match between loadValues, saveValues and what is already stored on devices, so respelling a
 * key in one place loses the saved value.
 */
package jp.co.solnevan.shiftboard.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;

public class AppPreferences extends PreferenceStore
{
	private int				groupTopTutorialPage;
	/**
	 * Stored as JSON through Gson; null when the key has never been written.
	 */
	private List<Integer>	noticeReadMaintenanceList;
	public boolean			noticeCampaignPush;
	public boolean			noticeRenewalStaffInvite;

	public boolean			firstLaunchFlag;
	public long				firstLaunchTime;
	public boolean			tutorialSkip;
	public int				calendarFirstWeek;
	public String			showWeatherPreName;
	public String			showWeatherPreCode;
	/**
	 * Held only in memory: neither loadValues nor saveValues touches it, so each new instance
	 * starts false.
	 */
	public boolean			settingsSyncFlag;
	public boolean			showWeather;

	public String			tutorialSetting;

	public AppPreferences(Context context)
	{
		// The context must be set before open, which uses it to get the preference file.
		this.context = context;
		open();
	}

	@Override
	protected void loadValues()
	{

		groupTopTutorialPage = prefs.getInt("pageNumberGroupTopTutorial", 0);
		// First-run defaults: firstLaunchFlag starts true, calendarFirstWeek 1, showWeather true,
		// and most other fields false, 0 or null.
		firstLaunchFlag = prefs.getBoolean("firstLaunchFlag", true);
		firstLaunchTime = prefs.getLong("firstLaunchTime", 0L);
		tutorialSkip = prefs.getBoolean("tutorialSkip", false);
		calendarFirstWeek = prefs.getInt("calendarFirstWeek", 1);

		// The TypeToken keeps the Integer element type that erasure would drop, so Gson builds a
		// List<Integer>; for a null string Gson returns null.
		Type type = new TypeToken<List<Integer>>() {}.getType();
		noticeReadMaintenanceList = new Gson().fromJson(prefs.getString("KEY_NOTICE_READ_MAINTENACE_LIST", null), type);

		noticeRenewalStaffInvite = prefs.getBoolean("noticeRenewalStaffInvite", false);
		noticeCampaignPush = prefs.getBoolean("noticeCampaignPush", false);
		showWeatherPreName = prefs.getString("showWeatherPreName", "");
		showWeatherPreCode = prefs.getString("showWeatherPreCode", null);
		showWeather = prefs.getBoolean("KEY_SHOW_WEATHER", true); // 明示的にOFFにしない限りはtrue

		tutorialSetting = prefs.getString("KEY_TUTORIAL_SETTING", null);

		nameDeductionState = prefs.getInt("KEY_NAME_DEDCTION_STATE", 0);
		nameTabState = prefs.getInt("KEY_NAME_TAB_STATE", 0);
		sendShiftGroupIds = prefs.getString("KEY_NAME_SEND_SHIFT_GROUP_IDS", null);
		appVersion = prefs.getString("KEY_APP_VERSION", null);

		sendingCustomerFlag = prefs.getBoolean("KEY_SENDING_CUSTOMER_FLAG", true);
		sendingCustomerMyshiftUrl = prefs.getString("KEY_SENDING_CUSTOMER_MYSHIFT_URL", null);
		sendingCustomerMyshiftText = prefs.getString("KEY_SENDING_CUSTOMER_MYSHIFT_TEXT", null);
		sendingCustomerSalaryUrl = prefs.getString("KEY_SENDING_CUSTOMER_SALARY_URL", null);
		sendingCustomerSalaryText = prefs.getString("KEY_SENDING_CUSTOMER_SALARY_TEXT", null);
		sendingCustomerUpdateFlag = prefs.getString("KEY_SENDING_CUSTOMER_UPDATE_FLAG", null);
		memberGroupIdList = prefs.getString("KEY_HAS_MEMBER_GROUP_ID_LIST", null);
	}

	@Override
	protected synchronized void saveValues()
	{
		editor.putInt("pageNumberGroupTopTutorial", groupTopTutorialPage);
		editor.putBoolean("firstLaunchFlag", firstLaunchFlag);
		editor.putLong("firstLaunchTime", firstLaunchTime);
		editor.putBoolean("tutorialSkip", tutorialSkip);
		editor.putInt("calendarFirstWeek", calendarFirstWeek);

		// A null list is written as the JSON text null, which loadValues reads back as null.
		editor.putString("KEY_NOTICE_READ_MAINTENACE_LIST", new Gson().toJson(noticeReadMaintenanceList));

		editor.putBoolean("noticeRenewalStaffInvite", noticeRenewalStaffInvite);
		editor.putBoolean("noticeCampaignPush", noticeCampaignPush);
		editor.putString("showWeatherPreName", showWeatherPreName);
		editor.putString("showWeatherPreCode", showWeatherPreCode);
		editor.putBoolean("KEY_SHOW_WEATHER", showWeather);
		editor.putString("KEY_TUTORIAL_SETTING", tutorialSetting);
		editor.putInt("KEY_NAME_DEDCTION_STATE", nameDeductionState);
		editor.putInt("KEY_NAME_TAB_STATE", nameTabState);
		editor.putString("KEY_NAME_SEND_SHIFT_GROUP_IDS", sendShiftGroupIds);
		editor.putString("KEY_APP_VERSION", appVersion);

		editor.putBoolean("KEY_SENDING_CUSTOMER_FLAG", sendingCustomerFlag);
		editor.putString("KEY_SENDING_CUSTOMER_MYSHIFT_URL", sendingCustomerMyshiftUrl);
		editor.putString("KEY_SENDING_CUSTOMER_MYSHIFT_TEXT", sendingCustomerMyshiftText);
		editor.putString("KEY_SENDING_CUSTOMER_SALARY_URL", sendingCustomerSalaryUrl);
		editor.putString("KEY_SENDING_CUSTOMER_SALARY_TEXT", sendingCustomerSalaryText);
		editor.putString("KEY_SENDING_CUSTOMER_UPDATE_FLAG", sendingCustomerUpdateFlag);
		editor.putString("KEY_HAS_MEMBER_GROUP_ID_LIST", memberGroupIdList);
	}

	@Override
	protected String getPreferenceName()
	{
		return "shiftboard_system_preference";
	}

	public void setFirstLaunchTimeNow()
	{
		// Takes the milliseconds of a new ShiftCalendar; the value is stored only when saveAll
		// runs.
		firstLaunchTime = (new ShiftCalendar()).getTimeInMillis();
	}

	public void setNoticeCampaignPush(boolean noticeCampaignPush)
	{
		this.noticeCampaignPush = noticeCampaignPush;
	}

	public void setSettingsSyncFlag(boolean isSync)
	{
		this.settingsSyncFlag = isSync;
	}

	public int			nameDeductionState;

	public int			nameTabState;

	public String			sendShiftGroupIds;

	public String			appVersion;
	public boolean			sendingCustomerFlag;
	public String			sendingCustomerMyshiftUrl;
	public String			sendingCustomerMyshiftText;
	public String			sendingCustomerSalaryUrl;
	public String			sendingCustomerSalaryText;
	public String			sendingCustomerUpdateFlag;

	public AppPreferences clearMemberGroupIdList() {
		// Sets an empty string rather than null and returns this, so the call can chain into
		// saveAll; storage changes only then.
		memberGroupIdList = "";
		return this;
	}

	public String			memberGroupIdList;

}
