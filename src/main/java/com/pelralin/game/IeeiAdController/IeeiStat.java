/*
 * A process-wide singleton that holds device and build facts read at init and counts receipts and
 * clicks per ad in a private preferences file. It also posts usage events to the current ad
 * server. init must run before any other instance method that reads the context, because it is
 * what stores that context. sendStat joins the stored facts into one form body. It hands that body
 * to a new IeeiHttpClient with no response handler, so the server's reply is discarded.
 */
package com.pelralin.game.IeeiAdController;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorrolor.filebrows.R;
import com.pelralin.game.ui.Launcher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class IeeiStat {
	/**
	 * Values for the action field of sendStat. The tests expect launch, new and daily (remark 1)
	 * on a first launch, refer with the referrer as remark, and download_recommend or
	 * download_exit with the game id as remark.
	 */
	public static final String action_launch = "launch";
	public static final String action_new = "new";
	public static final String action_refer = "refer";
	public static final String action_daily = "daily";
	public static final String action_alive = "alive";
	public static final String action_download_recommend = "download_recommend";
	public static final String action_start_game = "start_game";
	public static final String action_download_exit = "download_exit";
	public static final String action_rateus = "rateus";
	public static final String action_ok_flash = "ok_flash";
	public static final String action_fail_flash = "fail_flash";

	// ad id -> "received:clicked"
	private static final String AD_RECORD_FILE = "AdRecordFile";

	/**
	 * Created when the class loads, so getInstance never returns null, but the context and facts
	 * stay null until init.
	 */
	private static IeeiStat _instance = new IeeiStat();
	private Context mContext;
	private Locale mOriginalLocale;
	private String mRegionId;
	private String mChannelId;
	private String mVersion;
	/**
	 * Id of the last ad received; empty until adRecordReceived runs.
	 */
	private String mShowAd = "";
	private long mTimeSinceFirstLaunch;

	public static IeeiStat getInstance() {
		return _instance;
	}

	public void init(Context c) {
		setMContext(c);
	}

	public void setMContext(Context c) {
		// Keeps the application context, which lives as long as the process, not the caller's
		// activity. The locale, country, channel and version are read once here and are not
		// refreshed later.
		mContext = c.getApplicationContext();
		mOriginalLocale = Locale.getDefault();
		mRegionId = mOriginalLocale.getCountry();
		mChannelId = mContext.getString(R.string.channel_id);
		try {
			mVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version is sent when the package can't be found.
			mVersion = "";
		}
	}

	public Locale getMOriginalLocale() {
		return mOriginalLocale;
	}

	public String getMRegionId() {
		return mRegionId;
	}

	public String getMChannelId() {
		return mChannelId;
	}

	public String getMVersion() {
		return mVersion;
	}

	public String getMShowAd() {
		return mShowAd;
	}

	public long getMTimeSinceFirstLaunch() {
		return mTimeSinceFirstLaunch;
	}

	public void setMTimeSinceFirstLaunch(long timeSinceFirstLaunch) {
		mTimeSinceFirstLaunch = timeSinceFirstLaunch;
	}

	public void adRecordReceived(String id) {
		// Receiving an ad also makes it the ad reported by getMShowAd.
		mShowAd = id;
		adRecord(id, 1, 0);
	}

	public void adRecordClicked(String id) {
		adRecord(id, 0, 1);
	}

	private void adRecord(String id, int received, int clicked) {
		SharedPreferences prefs = mContext.getSharedPreferences(AD_RECORD_FILE, Context.MODE_PRIVATE);
		// A new id starts from "0:0". For example, id 7 stored as "2:0" becomes "2:1" after a
		// click, since each stored value is two integers joined by a colon, as written below.
		String[] counts = prefs.getString(id, "0:0").split(":");
		// commit writes synchronously, so the new count is stored by the time this returns.
		prefs.edit().putString(id, (Integer.parseInt(counts[0]) + received) + ":"
				+ (Integer.parseInt(counts[1]) + clicked)).commit();
	}

	// "id:received:clicked" for each ad, joined by ","
	public String getAdRecordString() {
		List<String> records = new ArrayList<String>();
		Map<String, ?> all = mContext.getSharedPreferences(AD_RECORD_FILE, Context.MODE_PRIVATE).getAll();
		// Copying into a TreeMap sorts the ids as strings, so "10" comes before "7". Each value is
		// already "received:clicked", which gives "7:2:1,8:1:0" for the test's records and "" when
		// nothing is recorded.
		for (Map.Entry<String, ?> record : new TreeMap<String, Object>(all).entrySet()) {
			records.add(record.getKey() + ":" + record.getValue());
		}
		return TextUtils.join(",", records);
	}

	public String getInstallAppsString(boolean includeSystemApps) {
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
			// FLAG_SYSTEM marks preinstalled apps; with includeSystemApps false, only packages
			// without that bit are listed.
			if (includeSystemApps || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names.add(info.packageName);
			}
		}
		return TextUtils.join(",", names);
	}

	// the ad server that last answered the Launcher, the main one while there is no Launcher
	static String getAdUrl() {
		Launcher launcher = Launcher.getInstance();
		return launcher != null ? launcher.active_ad_url : Launcher.BASE_AD_URL;
	}

	public void sendStat(String action) {
		sendStat(action, "");
	}

	public void sendStat(String action, String remark) {
		// Only remark is URL-encoded, so a remark of "x,2002" goes out as "x%2C2002".
		String data = "action=" + action + "&remark=" + URLEncoder.encode(remark)
				+ "&game_id=" + mContext.getString(R.string.game_id)
				+ "&channel_id=" + mChannelId + "&version=" + mVersion
				+ "&lang=" + mOriginalLocale.getLanguage() + "&region=" + mRegionId
				+ "&timeSinceFirstLaunch=" + mTimeSinceFirstLaunch;
		// No response handler is set on this client, so the reply is dropped.
		new IeeiHttpClient().sendHttpRequest(getAdUrl() + "/writeStat.php", data);
	}
}
