/*
 * Holds shared static state for marketing: the package name, a store download link as HTML, a
 * saved launch counter and a foreground seconds counter. getCommon builds the link and raises the
 * saved count by one. setupMarketingAlarmManager needs homeActivity set first.
 * destroyMarketingAlarmManager uses the receiver, intent and manager that setup creates, so it
 * must follow it.
 */
package com.zebra.recipes.marketing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zebra.recipes.App;
import com.zebra.recipes.Debug;
import com.zebra.recipes.MainActionBarActivity;

public class MarketingCommon {

	public static final String[] GOAL_MAIL_FEEDBACK = { "support@recipes.example" };

	public static int USE_APP_COUNT = 0;
	public static String DOWNLOAD_APP_LINK = "";
	public static final String STORE_LINK = "http://play.google.com/store/apps/details?id=";

	public static int countSeconds;
	public static final int ONE_MINUTE = 60;
	public static boolean isAppOnForeGround = true;
	public static boolean isBackFromRecipesActivity = false;
	public static boolean isBackFromRecipeDetailActivity = false;

	
	public static String PACKAGE_NAME = "com.zebra.recipes";
	public static MainActionBarActivity homeActivity;

	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * The alarm period; each tick adds it to countSeconds as whole seconds, 10 per tick.
	 */
	private final int intervalMillis = 10000;

	public MarketingCommon() {

	}

	public void getCommon() {
		
		MarketingCommon.PACKAGE_NAME = App.getContext().getPackageName();

		// Both the href and the link text are the store URL followed by the package name, so
		// PACKAGE_NAME must be set first.
		MarketingCommon.DOWNLOAD_APP_LINK = "<a href= \""
				+ MarketingCommon.STORE_LINK + MarketingCommon.PACKAGE_NAME
				+ "\">" + MarketingCommon.STORE_LINK
				+ MarketingCommon.PACKAGE_NAME + "</a>";

		isBackFromRecipesActivity = false;
		isBackFromRecipeDetailActivity = false;

		// Load, increment, save: a stored count of 4 becomes 5 in memory and in preferences.
		getUseAppCount();
		USE_APP_COUNT++;
		saveUseAppCount();
	}

	public void saveUseAppCount() {
		Context context = App.getContext();

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// The key is the package name plus a suffix; commit writes synchronously.
		editor.putInt(MarketingCommon.PACKAGE_NAME + ".useappcount", USE_APP_COUNT);
		editor.commit();
	}

	public void getUseAppCount() {
		Context context = App.getContext();

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 0 when no count has been saved yet.
		USE_APP_COUNT = pref.getInt(MarketingCommon.PACKAGE_NAME + ".useappcount", 0);
	}

	public void setupMarketingAlarmManager() {
		MarketingCommon.countSeconds = 0;

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (MarketingCommon.isAppOnForeGround) {

					// Only ticks while the app is in the foreground count; after 360 such ticks
					// the total reaches the 3600 cap and stays there.
					countSeconds += (intervalMillis / 1000);

					if (countSeconds > 3600) {
						countSeconds = 3600;
					}

					Debug.log("countSeconds", countSeconds);
				}
			}

		};

		MarketingCommon.homeActivity.registerReceiver(broadcastReceiver,
				new IntentFilter(MarketingCommon.PACKAGE_NAME + ".x_minute_intent"));
		// The intent action matches the receiver's filter, so each alarm firing reaches onReceive.
		pendingIntent = PendingIntent.getBroadcast(MarketingCommon.homeActivity, 0,
				new Intent(MarketingCommon.PACKAGE_NAME + ".x_minute_intent"), 0);
		alarmManager = (AlarmManager) MarketingCommon.homeActivity
				.getSystemService(Context.ALARM_SERVICE);
		// The first firing is immediate, then one every intervalMillis on wall-clock time.
		alarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), intervalMillis, pendingIntent);
	}

	public void destroyMarketingAlarmManager() {
		alarmManager.cancel(pendingIntent);
		MarketingCommon.homeActivity.unregisterReceiver(broadcastReceiver);

		pendingIntent = null;
		alarmManager = null;
		broadcastReceiver = null;
	}
}
