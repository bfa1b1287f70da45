/*
 * Keeps the app's persistent settings in one private SharedPreferences file named "preferences",
 * through typed get and put helpers and many named accessors built on them. Every put opens a
 * fresh editor and commits it synchronously, so a method that writes two keys makes two separate
 * commits. Missing keys read as false, 0, the given default or null, and several checks rely on
 * that: a city id of 0 means no city, and an absent country list means every country is allowed.
 * Registration, location, limit and loaded-state flags all share this one file, so clearAll resets
 * all of them together.
 */
package com.pelteza.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppSettings {

	/**
	 * Opened in the constructor. Every accessor reaches it through getPreferences, which reopens
	 * the file if the field is null.
	 */
	private SharedPreferences preferences;
	private Context context;

	/**
	 * The context must be non-null. It is kept so that getPreferences can open the same file again
	 * later.
	 */
	public AppSettings(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * Absent keys read as false, so each is-flag below starts out false on a fresh install, and
	 * each negated one (isFirstRegistration, isTutorialNeeded) starts out true.
	 */
	public boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes the change to storage synchronously on the calling thread before it
		// returns.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public long getLong(String key) {
		return getPreferences().getLong(key, 0);
	}

	/**
	 * defval is returned only when the key is absent; a stored empty string comes back as it is.
	 */
	public String getString(String key, String defval) {
		return getPreferences().getString(key, defval);
	}

	/**
	 * Null here means the key was never stored, which lets most string getters below tell an unset
	 * value apart from a set one.
	 */
	public String getStringOrNull(String key) {
		return getPreferences().getString(key, null);
	}

	public void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	/**
	 * Cannot tell an absent key from a stored 0; getIntOrDefault is the variant to use when that
	 * difference matters.
	 */
	public int getInt(String key) {
		return getPreferences().getInt(key, 0);
	}

	public int getIntOrDefault(String key, int defVal) {
		return getPreferences().getInt(key, defVal);
	}

	/**
	 * Falls back to opening the file again when the field is null, so callers always get a usable
	 * instance.
	 */
	public SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("preferences",
					Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * Removes every key, including the auth token, user id and registration flags. Afterwards
	 * every getter returns its default, and the next getApiBaseUrl call stores its built-in
	 * address again.
	 */
	public void clearAll() {
		getPreferences().edit().clear().commit();
	}

	/**
	 * Returns "en" when no language has been saved with setLang.
	 */
	public String getLang() {
		return getPreferences().getString("lang", "en");
	}

	public void setApiBaseUrl(String url) {
		putString("api_base_url", url);
	}

	public void setResBaseUrl(String url) {
		putString("res_base_url", url);
	}

	public void setRedirBaseUrl(String url) {
		putString("redir_base_url", url);
	}

	public String getApiBaseUrl() {
		// When no address is stored, the built-in default is both returned and written back, so
		// that later reads of api_base_url find it stored.
		String s = getStringOrNull("api_base_url");
		if (s == null) {
			s = "https://api.service.example";
			putString("api_base_url", "https://api.service.example");
		}
		return s;
	}

	public void setTotalRequests(int total) {
		putInt("totalRequests", total);
	}

	public int getTotalRequests() {
		return getInt("totalRequests");
	}

	public void setInboxRequests(int total) {
		putInt("inboxRequests", total);
	}

	public int getInboxRequests() {
		return getInt("inboxRequests");
	}

	public void setOutboxRequests(int total) {
		putInt("outboxRequests", total);
	}

	public int getOutboxRequests() {
		return getInt("outboxRequests");
	}

	public void setRequestsPageSize(int size) {
		putInt("requests_page_size", size);
	}

	public int getRequestsPageSize() {
		return getInt("requests_page_size");
	}

	/**
	 * Stores the current wall-clock time in milliseconds; getPingTimestamp returns 0 until this
	 * has run once.
	 */
	public void savePingTimestamp() {
		putLong("ping_timestamp", System.currentTimeMillis());
	}

	public long getPingTimestamp() {
		return getLong("ping_timestamp");
	}

	/**
	 * Returns 0 until setMinPingInterval stores a value.
	 */
	public long getMinPingInterval() {
		return getLong("min_ping_interval");
	}

	public boolean isTermsAccepted() {
		return getBoolean("terms");
	}

	public void acceptTerms() {
		putBoolean("terms", true);
	}

	/**
	 * Sets two flags in two commits. Afterwards isSecondRegistration returns true and
	 * isFirstRegistration returns false.
	 */
	public void markSecondRegistration() {
		putBoolean("second_registration", true);
		putBoolean("should_load_professions", true);
	}

	public void setAvatarCrc(String crc) {
		putString("avatar_crc", crc);
	}

	public String getAvatarCrc() {
		return getStringOrNull("avatar_crc");
	}

	/**
	 * Stores the sign-up hash that getHash reads back and the flag that isRegistered reads back.
	 */
	public void saveUserRegistration(String hash, boolean isUserRegistered) {
		putString("hash", hash);
		putBoolean("isUserRegistered", isUserRegistered);
	}

	public void setLocationCountry(String countryCode) {
		putString("location_country", countryCode);
	}

	/**
	 * The id and the name are committed separately. An id of 0 makes isCitySelected report that no
	 * city is chosen.
	 */
	public void setLocationCity(long id, String name) {
		putLong("location_city_id", id);
		putString("location_city", name);
	}

	public long getLocationCityId() {
		return getLong("location_city_id");
	}

	public String getLocationArea() {
		return getStringOrNull("location_area");
	}

	public void setLocationArea(String areaName) {
		putString("location_area", areaName);
	}

	public String getLocationCountryCode() {
		String locationCountry = getStringOrNull("location_country");
		// Upper-cased with Locale.ROOT so the result does not depend on the device language: "ua"
		// comes back as "UA", and an unset key gives null.
		return locationCountry == null ? null : locationCountry.toUpperCase(Locale.ROOT);
	}

	public void setLocationDetected(boolean val) {
		putBoolean("location_detected", val);
	}

	public boolean isLocationDetected() {
		return getBoolean("location_detected");
	}

	public String getHash() {
		return getStringOrNull("hash");
	}

	public void setFormattedPhone(String phone) {
		putString("formatted_phone", phone);
	}

	public String getCountry() {
		return getStringOrNull("country");
	}

	public void setCountry(String country) {
		putString("country", country);
	}

	public String getLocationCity() {
		return getStringOrNull("location_city");
	}

	public String getFormattedPhone() {
		return getStringOrNull("formatted_phone");
	}

	public void setPhone(String phone) {
		putString("phone", phone);
	}

	public String getPhone() {
		return getStringOrNull("phone");
	}

	public String getAuthToken() {
		return getStringOrNull("authToken");
	}

	public void setAuthToken(String authToken) {
		putString("authToken", authToken);
	}
	
	public void setPreviewAuthToken(String authToken) {
		putString("preview_authToken", authToken);
	}

	public void setUserId(String userId) {
		putString("userId", userId);
	}
	
	public void setPreviewUserId(String userId) {
		putString("preview_userId", userId);
	}

	public void setLang(String lang) {
		putString("lang", lang);
	}

	public void markRegistrationFinished() {
		putBoolean("registration_finished", true);
	}

	public void setHomeNewIndicator(int count) {
		putInt("home_new_indicator", count);
	}

	public long getUserIdAsLong() {
		// Parses the stored id string, so "42" gives 42. An unset id gives 0, and a non-numeric
		// stored value makes Long.parseLong throw NumberFormatException.
		return getUserId() != null ? Long.parseLong(getUserId()) : 0;
	}

	public boolean isSoundEnabled() {
		// Sound counts as enabled unless notification_sound holds exactly "no_sound"; an unset key
		// also counts as enabled.
		return !"no_sound".equals(getPreferences().getString("notification_sound", null));
	}

	public float getResponseTime() {
		return getPreferences().getFloat("response_time", 0);
	}

	public double getResponseRate() {
		// The value is stored as a float and widened to double; the default is 0.
		return getPreferences().getFloat("response_rate", 0);
	}

	public Set<String> getAllowedCloudCountries() {
		// Null when the list was never stored, or when it was removed by passing null to
		// setAllowedCloudCountries.
		return getPreferences().getStringSet("allowed_cloud_countries", null);
	}
    public Set<String> getAllowedRegCountries() {
        return getPreferences().getStringSet("allowed_reg_countries", null);
    }

    /**
     * Returns whichever element the stored set yields first; with several countries, the Set
     * contract does not define which one that is. Returns null when the set is absent or empty.
     */
    public String getFirstAllowedCloudCountry() {
		Set<String> countries = getPreferences().getStringSet("allowed_cloud_countries", null);

		if (countries != null && countries.size() > 0) {
			for (String country : countries) {
				return country;
			}
		}
		return null;
	}

    public Set<String> getSupportedAnalytics() {
        return getPreferences().getStringSet("supported_analytics", null);
    }

    /**
     * Same as getFirstAllowedCloudCountry, but for the registration list.
     */
    public String getFirstAllowedRegCountry() {
        Set<String> countries = getPreferences().getStringSet("allowed_reg_countries", null);

        if (countries != null && countries.size() > 0) {
            for (String country : countries) {
                return country;
            }
        }
        return null;
    }

	/**
	 * A null code is rejected. An absent list allows every code; otherwise the code must match one
	 * entry, ignoring case. With {"ru", "UA"} stored, "RU" and "ua" pass and "US" fails.
	 */
	public boolean isCloudCountryAllowed(String countryCode) {
		if (countryCode == null) {
			return false;
		}
		Set<String> countries = getPreferences().getStringSet("allowed_cloud_countries", null);
		if (countries != null) {
			// Iterates over a copy, so the set returned by SharedPreferences is only read.
			for (String country : new ArrayList<String>(countries)) {
				if (country.equalsIgnoreCase(countryCode)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

    /**
     * Follows the same rules as isCloudCountryAllowed, applied to the registration list.
     */
    public boolean isRegCountryAllowed(String countryCode) {
        if (countryCode == null) {
            return false;
        }
        Set<String> countries = getPreferences().getStringSet("allowed_reg_countries", null);
        if (countries != null) {
            for (String country : new ArrayList<String>(countries)) {
                if (country.equalsIgnoreCase(countryCode)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

	/**
	 * Uses keys that differ from those of setLocationCity and setLocationCountry, so
	 * getLocationCity and getLocationCountryCode keep their values. Only location_area is shared,
	 * with getLocationArea.
	 */
	public void saveLocation(String cityName, String areaName,
			String countryCode) {
		putString("location_name", cityName);
		putString("location_area", areaName);
		putString("profile_location_country", countryCode);
	}

    /**
     * A null list removes the key, which makes isRegCountryAllowed accept any country. Otherwise
     * the list is stored as a HashSet, so duplicates collapse and order is lost. All of this goes
     * through a single editor and a single commit.
     */
    public void setAllowedRegCountries(List<String> supportedCountries) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (supportedCountries == null) {
            editor.putStringSet("allowed_reg_countries", null);
        } else {
            editor.putStringSet("allowed_reg_countries", new HashSet<String>(supportedCountries));
        }
        editor.commit();
    }

	/**
	 * Follows the same storage rules as setAllowedRegCountries, for the cloud list; null makes
	 * isCloudCountryAllowed accept any country.
	 */
	public void setAllowedCloudCountries(List<String> supportedCountries) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (supportedCountries == null) {
            editor.putStringSet("allowed_cloud_countries", null);
        } else {
            editor.putStringSet("allowed_cloud_countries", new HashSet<String>(supportedCountries));
		}
        editor.commit();
	}

    /**
     * A null list removes the key, so getSupportedAnalytics then returns null; duplicate names
     * collapse into one entry.
     */
    public void setSupportedAnalytics(List<String> supportedAnalytics) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (supportedAnalytics == null) {
            editor.putStringSet("supported_analytics", null);
        } else {
            editor.putStringSet("supported_analytics", new HashSet<String>(supportedAnalytics));
        }
        editor.commit();
    }

    public void setShowProfileOnReg(boolean showProfileOnReg) {
        putBoolean("showProfileOnReg", showProfileOnReg);
    }

	public void setTermsUrl(String termsUrl) {
		putString("termsUrl", termsUrl);
	}

	public String getUserId() {
		return getStringOrNull("userId");
	}
	
	public String getPreviewUserId() {
		return getStringOrNull("preview_userId");
	}
	
	public String getPreviewAuthToken() {
		return getStringOrNull("preview_authToken");
	}

	public boolean shouldShowAppRate() {
		return !getBoolean("show_app_rate");
	}

	public void setShowAppRate(boolean show) {
		putBoolean("show_app_rate", show);
	}

	public void setMinFoundProfessions(int i) {
		putInt("minFoundProfessions", i);
	}

	public void setMaxFoundProfessions(int i) {
		putInt("maxFoundProfessions", i);
	}

	public void setMinRequiredProfessions(int i) {
		putInt("minRequiredProfessions", i);
	}

	public void setMinFriendsRequired(int i) {
		putInt("minFriendsRequired", i);
	}

	public void markRegStep2Completed() {
		putBoolean("reg_step2_completed", true);
	}

	public void markHomeLoaded() {
		putBoolean("home_loaded", true);
	}

	public void setHistoryLimit(int i) {
		putInt("historyLimit", i);
	}

	public void setNameRequired(boolean b) {
		putBoolean("nameRequired", b);
	}

	public void setLicencesUrl(String licencesUrl) {
		putString("licencesUrl", licencesUrl);
	}

	public void setSmsSenderId(String smsSenderId) {
		putString("smsSenderId", smsSenderId);
	}

	public void setSmsStopWord(String smsStopWord) {
		putString("smsStopWord", smsStopWord);
	}

	public boolean isSecondRegistration() {
		// Always the opposite of isFirstRegistration; both read the flag that
		// markSecondRegistration sets.
		return getBoolean("second_registration");
	}

	public void setSelectedProfs(String str) {
		putString("selectedProfs", str);
	}

	public String getSelectedProfsOrEmpty() {
		// Returns an empty string when nothing is stored, whereas getSelectedProfs returns null in
		// that case.
		return getString("selectedProfs", "");
	}

	public boolean isFirstRegistration() {
		return !getBoolean("second_registration");
	}

	public boolean isNameRequired() {
		return getBoolean("nameRequired");
	}
	
	public boolean isShowProfileOnReg() {
		return getBoolean("showProfileOnReg");
	}

	public boolean isAvatarRequiredBeforeReg() {
		return getBoolean("avatarRequiredBeforeReg");
	}

	public boolean isAvatarRequiredAfterReg() {
		return getBoolean("avatarRequiredAfterReg");
	}

	public boolean isRegistrationFinished() {
		return getBoolean("registration_finished");
	}

	public boolean isProfileFilled() {
		return getBoolean("profile_filled");
	}
	
	public void markProfileFilled() {
		putBoolean("profile_filled", true);
	}

	public boolean isRegStep2Completed() {
		return getBoolean("reg_step2_completed");
	}

	public boolean isHomeLoaded() {
		return getBoolean("home_loaded");
	}

	public boolean isProfessionsLoaded() {
		return getBoolean("professions_loaded");
	}
	
	public void markProfessionsLoaded() {
		putBoolean("professions_loaded", true);
	}

	public boolean isProfileLoaded() {
		return getBoolean("profile_loaded");
	}

	public boolean isFieldsLoaded() {
		return getBoolean("fields_loaded");
	}

	public boolean isResourcesLoaded() {
		return getBoolean("resources_loaded");
	}

	public boolean isContactsUploaded() {
		return getBoolean("contacts_uploaded");
	}

	public boolean isPeopleTopLoaded() {
		return getBoolean("people_top_loaded");
	}

	public String getSelectedProfs() {
		return getStringOrNull("selectedProfs");
	}

	public void setAvatarRequiredBeforeReg(boolean b) {
		putBoolean("avatarRequiredBeforeReg", b);
	}

	public void setAvatarRequiredAfterReg(boolean b) {
		putBoolean("avatarRequiredAfterReg", b);
	}

	public void setMinPingInterval(long interval) {
		putLong("min_ping_interval", interval);
	}

	public void setGcmNextAttemptInterval(int i) {
		putInt("gcmNextAttemptInterval", i);
	}

	public void setMaxFriendsToInvite(int i) {
		putInt("maxFriendsToInvite", i);
	}

	public void setUpdatePingInterval(int interval) {
		putInt("updatePingInterval", interval);
	}

	public void setExpiredPushCheckInterval(int interval) {
		putInt("expiredPushCheckInterval", interval);
	}

	public void markContactsUploaded() {
		putBoolean("contacts_uploaded", true);
	}

	public void setCurrentContactsCrc32(String crc) {
		putString("currentContactsCRC32", crc);
	}

	public int getMaxFriendsToInvite() {
		return getInt("maxFriendsToInvite");
	}
	
	public void markProfessionsUploaded() {
		putBoolean("professions_uploaded", true);
	}

	public boolean isProfessionsUploaded() {
		return getBoolean("professions_uploaded");
	}

	public boolean isPreviewMode() {
		// Read by isSwitchingMode and isDoubleConfirmationRequired; false until
		// setPreviewMode(true) is called.
		return getBoolean("preview_mode");
	}

	/** The main screen's bottom bar (0: none), which lists leave room for. */
	public int getBottomBarState() {
		return getInt("bottom_bar_state");
	}
	
	public void setPreviewMode(boolean value) {
		putBoolean("preview_mode", value);
	}
	
	public void markProfileLoaded() {
		putBoolean("profile_loaded", true);
	}
	
	public void setCloudCrc(String crc) {
		putString("cloud_crc", crc);
	}

    public void saveDemoAvatar(long id, String photoUri) {
        putLong("demo_avatar_id", id);
        putString("demo_photo_uri", photoUri);
    }

    public long getDemoAvatarId() {
        // Returns 0 until saveDemoAvatar runs; that method commits the id and the photo uri
        // separately.
        return getLong("demo_avatar_id");
    }

    public String getDemoPhotoUri() {
        return getStringOrNull("demo_photo_uri");
    }

    public boolean isAllRequestsLoaded() {
        return getBoolean("all_requests_loaded");
    }

    // ---- sign-up ----

    /** A sign-up has created the account but the user has not reached the main screen yet. */
    public void markRegistrationPending() {
        putBoolean("registration_pending", true);
    }

    /**
     * False until markRegistrationPending runs; clearRegistrationPending stores false rather than
     * removing the key.
     */
    public boolean isRegistrationPending() {
        return getBoolean("registration_pending");
    }

    public void clearRegistrationPending() {
        putBoolean("registration_pending", false);
    }

    /** The verified phone already had a completed account (regCompleted of the sign-up). */
    public boolean isRegistered() {
        // Reads the flag written by saveUserRegistration, and is false until that runs.
        return getBoolean("isUserRegistered");
    }

    /** The located country is the one the phone was registered in. */
    public boolean isCurrentCountry(String countryCode) {
        // Returns false for a null code, and also when no country is stored, because
        // equalsIgnoreCase(null) is false. Case is ignored, so "ru" matches a stored "RU".
        return countryCode != null && countryCode.equalsIgnoreCase(getCountry());
    }

    /** A preview account is verifying a phone to become a full account (the switch dialog). */
    public boolean isSwitchingMode() {
        // True only when preview_mode is set and a phone number has been stored through setPhone.
        return isPreviewMode() && getPhone() != null;
    }

    /** The photo may not be removed (an avatar is required at this stage of the account). */
    public boolean isCameraRestricted() {
        // Before markProfileFilled the before-registration flag decides; afterwards the
        // after-registration flag decides. Both default to false, so nothing is restricted until
        // they are stored.
        return isProfileFilled() ? isAvatarRequiredAfterReg() : isAvatarRequiredBeforeReg();
    }

    /** How often the main screen was opened by the normal start. */
    public int getLaunchCount() {
        return getInt("launch_count");
    }

    public void increaseLaunchCount() {
        // Reads the count and then writes it back increased by one; starting from an unset key,
        // one call stores 1.
        putInt("launch_count", getLaunchCount() + 1);
    }

    /** The first-run tutorial of the main screen's tabs has not been shown yet. */
    public boolean isTutorialNeeded() {
        // A negated flag, so it is true on a fresh install and after clearAll, until
        // markTutorialShown runs.
        return !getBoolean("tutorial_shown");
    }

    public void markTutorialShown() {
        putBoolean("tutorial_shown", true);
    }

    /** Requests for a recommendation the user has sent. */
    public int getSentRequestsCount() {
        // Returns 0 until setSentRequestsCount stores a value.
        return getInt("sent_requests_count");
    }

    public void setSentRequestsCount(int count) {
        putInt("sent_requests_count", count);
    }

    // ---- start-up data and phone book (AppGlobalPresenter) ----

    /** The account has a city (chosen or located). */
    public boolean isCitySelected() {
        // A city id of 0, which is also the absent-key default, counts as no city.
        return getLocationCityId() != 0;
    }

    /**
     * The phone book's names are to be searched for professions after the professions are loaded:
     * the sign-up's answer asks for at least one to be found there (minFoundProfessions).
     */
    public boolean isContactsParsingEnabled() {
        // Reads the value stored by setMinFoundProfessions. An unset value or 0 disables parsing;
        // 1 or more enables it.
        return getInt("minFoundProfessions") > 0;
    }

    /** The phone book's names have been searched for professions. */
    public void markContactsParsed() {
        putBoolean("contacts_parsed", true);
    }

    // ---- settings and account ----

    /** The account shows the default picture: it has no photo or avatar of its own. */
    public boolean isDefaultAvatar() {
        String crc = getAvatarCrc();
        // A null checksum (never set) and an empty checksum both count as the default picture.
        return crc == null || crc.length() == 0;
    }

    /** Deleting a full (phone-verified) account shows the extra "cannot be undone" warning. */
    public boolean isDoubleConfirmationRequired() {
        // Preview accounts skip the second warning. On a fresh install preview_mode is false, so
        // the warning is required.
        return !isPreviewMode();
    }

}
