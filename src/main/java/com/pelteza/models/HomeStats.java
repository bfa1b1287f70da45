/*
 * Caches the user's home-screen statistics in the app's private "preferences" SharedPreferences
 * file. saveProfile takes a whole UpdateProfileResponse, builds a display sentence from string
 * resources and writes it together with the counts, rates and location fields in one editor. The
 * three setters later overwrite single counts. Each write ends with commit, so it finishes before
 * the method returns.
 */
package com.pelteza.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelteza.R;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.localization.TX;

public class HomeStats {

	public static final String KEY_LOCATION_NAME = "location_name";
	public static final String KEY_LOCATION_AREA = "location_area";
	public static final String KEY_LOCATION_COUNTRY = "profile_location_country";

	public static final String KEY_LOCATION_OBJECT = "location_object";

	public static final String KEY_RESPONSE_TIME = "response_time";
	public static final String KEY_RESPONSE_RATE = "response_rate";
	public static final String KEY_TOTAL_PROFESSIONS = "total_professions";
	public static final String KEY_TOTAL_FRIENDS = "total_friends";
	public static final String KEY_LAST_ADDED_PROFESSIONS = "last_added_professions";
	public static final String KEY_PEOPLE_GOT_HELP = "people_got_help";
	public static final String KEY_GOT_HELP = "got_help";
	public static final String KEY_LAST_ADDED_DAYS = "last_added_days";
	public static final String KEY_LAST_ADDED_FRIENDS = "last_added_friends";
	public static final String KEY_SPECIALISTS_COUNT = "specialists_count";
	public static final String KEY_DIRECT_FRIENDS_COUNT = "direct_friends_count";

	public static void saveProfile(Context context, UpdateProfileResponse profile) {
		StringBuilder sb = new StringBuilder();
		// The stats template has positional placeholders %1$s and %2$s, filled by plain text
		// replacement rather than String.format; for example totalFriends 12 and totalProfessions
		// 3 put "12" and "3" into those slots.
		sb.append(
				TX.getString(R.string.profile_stats).replace("%1$s", profile.totalFriends + "").replace("%2$s", profile.totalProfessions + ""));
		// The help sentence, with its %5$s and %6$s placeholders, is appended only when either
		// help count is positive, so a profile with both at zero stores the first sentence alone.
		if (profile.peopleGotHelp > 0 || profile.peopleProvidedHelp > 0) {
			sb.append(TX.getString(R.string.homeActivity_statHelpTwo).
					replace("%5$s", profile.peopleGotHelp + "").
					replace("%6$s", profile.peopleProvidedHelp + ""));
		}

		// Every method here opens the same "preferences" file in private mode; a different name in
		// one place would split the data across two files.
		SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		// stats_str holds the finished text, so the stored sentence stays as built until the next
		// saveProfile, even when a setter below changes a count.
		editor.putString("stats_str", sb.toString());
		editor.putInt(KEY_GOT_HELP, profile.peopleProvidedHelp);
		editor.putInt(KEY_TOTAL_FRIENDS, profile.totalFriends);
		editor.putInt(KEY_TOTAL_PROFESSIONS, profile.totalProfessions);
		editor.putInt(KEY_LAST_ADDED_DAYS, profile.lastAddedDays);
		editor.putInt(KEY_LAST_ADDED_PROFESSIONS, profile.lastAddedProfessions);
		editor.putInt(KEY_PEOPLE_GOT_HELP, profile.peopleGotHelp);
		editor.putInt(KEY_LAST_ADDED_FRIENDS, profile.lastAddedFriends);
		// Rate and time are narrowed to float because SharedPreferences has no double type, which
		// can lose precision.
		editor.putFloat(KEY_RESPONSE_RATE, (float) profile.responseRate);
		editor.putFloat(KEY_RESPONSE_TIME, (float) profile.responseTime);
		// The specialists count entry takes totalRecommendations, the same key that
		// setTotalRecommendations writes.
		editor.putInt(KEY_SPECIALISTS_COUNT, profile.totalRecommendations);
		editor.putString(KEY_LOCATION_AREA, profile.locArea);
		editor.putString(KEY_LOCATION_COUNTRY, profile.locCountryCode);
		editor.putString(KEY_LOCATION_NAME, profile.locName);
		editor.putString(KEY_LOCATION_OBJECT, profile.locObject);
		editor.commit();
	}

	/**
	 * Overwrites only the total friends entry, leaving the stats_str sentence from saveProfile
	 * untouched.
	 */
	public static void setTotalFriends(Context context, int totalFriends) {
		SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_TOTAL_FRIENDS, totalFriends);
		editor.commit();
	}

	public static void setTotalProfessions(Context context, int totalProfessions) {
		SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_TOTAL_PROFESSIONS, totalProfessions);
		editor.commit();
	}

	public static void setTotalRecommendations(Context context, int recomnedationsCount) {
		SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_SPECIALISTS_COUNT, recomnedationsCount);
		editor.commit();
	}

}
