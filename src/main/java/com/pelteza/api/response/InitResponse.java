/*
 * Holds startup settings: language packs each paired with a crc32 string, service and document
 * URLs, registration rules, splash and SMS text, timing intervals and string lists. Private fields
 * are read and written through getters and setters. The four Boolean registration flag getters
 * turn a missing value into false. The has*Language checks tell whether a language pack and its
 * crc32 are both present.
 */
package com.pelteza.api.response;

import android.text.TextUtils;

import java.util.List;

public class InitResponse extends ServerResponse {

	/**
	 * Each language pack string has a matching crc32 field; the has*Language checks require both
	 * of a pair to be non-empty.
	 */
	private String langPackProfile;
	private String langPackProfileCrc32;
	private String langPackLocale;
	private String langPackLocaleCrc32;
	private String langPackDefault;
	private String langPackDefaultCrc32;

	private String termsUrl;
	private String apiBaseUrl;
	private String resBaseUrl;
	private String redirBaseUrl;

	private String openSourceLicencesUrl;

	/**
	 * Primitive fields start at 0 when never set, unlike the Boolean flags below, which start as
	 * null.
	 */
	private int maxFriendsToInvite;

	/**
	 * Nullable flags; each getter replaces null with false and stores it, so a flag never set
	 * reads as false.
	 */
	private Boolean nameRequired;
	private Boolean avatarRequiredBeforeReg;
	private Boolean avatarRequiredAfterReg;
	private Boolean showProfileOnReg;

	private String splashText1;
	private String splashText2;
	private String splashText3;
	private String splashText4;
	private String smsSenderId;
	private String smsBody;
	private String smsStopWord;
	private long updateCloudInterval;
	private int historyLimit;

	private int expiredPushCheckInterval;
	private int updatePingInterval;
	private int gcmNextAttemptInterval;
	private long minPingUpdateInterval;

	/**
	 * Returned as-is by their getters, so they may be null and callers get the same list object.
	 */
	private List<String> allowedRegCC;
	private List<String> allowedCloudCC;
	private List<String> supportedAnalytics;

	/**
	 * String and number getters and setters pass values straight through with no checks or
	 * defaults; only the Boolean flag getters substitute a value.
	 */
	public String getLangPackProfile() {
		return langPackProfile;
	}

	public void setLangPackProfile(String langPackProfile) {
		this.langPackProfile = langPackProfile;
	}

	public String getLangPackProfileCrc32() {
		return langPackProfileCrc32;
	}

	public void setLangPackProfileCrc32(String langPackProfileCrc32) {
		this.langPackProfileCrc32 = langPackProfileCrc32;
	}

	public String getLangPackLocale() {
		return langPackLocale;
	}

	public void setLangPackLocale(String langPackLocale) {
		this.langPackLocale = langPackLocale;
	}

	public String getLangPackLocaleCrc32() {
		return langPackLocaleCrc32;
	}

	public void setLangPackLocaleCrc32(String langPackLocaleCrc32) {
		this.langPackLocaleCrc32 = langPackLocaleCrc32;
	}

	public String getLangPackDefault() {
		return langPackDefault;
	}

	public void setLangPackDefault(String langPackDefault) {
		this.langPackDefault = langPackDefault;
	}

	public String getLangPackDefaultCrc32() {
		return langPackDefaultCrc32;
	}

	public void setLangPackDefaultCrc32(String langPackDefaultCrc32) {
		this.langPackDefaultCrc32 = langPackDefaultCrc32;
	}

	public String getSplashText1() {
		return splashText1;
	}

	public void setSplashText1(String splashText1) {
		this.splashText1 = splashText1;
	}

	public String getSplashText2() {
		return splashText2;
	}

	public void setSplashText2(String splashText2) {
		this.splashText2 = splashText2;
	}

	public String getSplashText3() {
		return splashText3;
	}

	public void setSplashText3(String splashText3) {
		this.splashText3 = splashText3;
	}

	public String getSplashText4() {
		return splashText4;
	}

	public void setSplashText4(String splashText4) {
		this.splashText4 = splashText4;
	}

	public String getSmsSenderId() {
		return smsSenderId;
	}

	public void setSmsSenderId(String smsSenderId) {
		this.smsSenderId = smsSenderId;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}

	public String getSmsStopWord() {
		return smsStopWord;
	}

	public void setSmsStopWord(String smsStopWord) {
		this.smsStopWord = smsStopWord;
	}

	public long getUpdateCloudInterval() {
		return updateCloudInterval;
	}

	public void setUpdateCloudInterval(long updateCloudInterval) {
		this.updateCloudInterval = updateCloudInterval;
	}

	public int getHistoryLimit() {
		return historyLimit;
	}

	public void setHistoryLimit(int historyLimit) {
		this.historyLimit = historyLimit;
	}

	/**
	 * After this call the field holds false instead of null until a setter replaces it; the other
	 * three flag getters follow the same rule.
	 */
	public Boolean getShowProfileOnReg() {

		if (showProfileOnReg == null) {
			showProfileOnReg = new Boolean(false);
		}
		return showProfileOnReg;
	}

	public void setShowProfileOnReg(Boolean showProfileOnReg) {
		this.showProfileOnReg = showProfileOnReg;
	}

	public Boolean getNameRequired() {
		if (nameRequired == null) {
			nameRequired = new Boolean(false);
		}
		return nameRequired;
	}

	public void setNameRequired(Boolean nameRequired) {
		this.nameRequired = nameRequired;
	}

	public Boolean getAvatarRequiredAfterReg() {
		if (avatarRequiredAfterReg == null) {
			avatarRequiredAfterReg = new Boolean(false);
		}
		return avatarRequiredAfterReg;
	}

	public void setAvatarRequiredAfterReg(Boolean avatarRequiredAfterReg) {
		this.avatarRequiredAfterReg = avatarRequiredAfterReg;
	}

	public Boolean getAvatarRequiredBeforeReg() {
		if (avatarRequiredBeforeReg == null) {
			avatarRequiredBeforeReg = new Boolean(false);
		}
		return avatarRequiredBeforeReg;
	}

	public void setAvatarRequiredBeforeReg(Boolean avatarRequiredBeforeReg) {
		this.avatarRequiredBeforeReg = avatarRequiredBeforeReg;
	}

	/**
	 * True only when both the locale pack and its crc32 are non-empty; TextUtils.isEmpty treats
	 * null and "" alike, so either one missing makes the pack unusable.
	 */
	public boolean hasLocaleLanguage() {
		return !TextUtils.isEmpty(langPackLocale)
				&& !TextUtils.isEmpty(langPackLocaleCrc32);
	}

	/**
	 * Same rule for the default pack, e.g. langPackDefault set but its crc32 "" gives false.
	 */
	public boolean hasDefaultLanguage() {
		return !TextUtils.isEmpty(langPackDefault)
				&& !TextUtils.isEmpty(langPackDefaultCrc32);
	}

	/**
	 * Same rule applied to the profile pack and its crc32.
	 */
	public boolean hasProfileLanguage() {
		return !TextUtils.isEmpty(langPackProfile)
				&& !TextUtils.isEmpty(langPackProfileCrc32);
	}

	public String getTermsUrl() {
		return termsUrl;
	}

	public void setTermsUrl(String termsUrl) {
		this.termsUrl = termsUrl;
	}

	public String getOpenSourceLicencesUrl() {
		return openSourceLicencesUrl;
	}

	public void setOpenSourceLicencesUrl(String openSourceLicencesUrl) {
		this.openSourceLicencesUrl = openSourceLicencesUrl;

	}

	public int getMaxFriendsToInvite() {
		return maxFriendsToInvite;
	}

	public void setMaxFriendsToInvite(int maxFriendsToInvite) {
		this.maxFriendsToInvite = maxFriendsToInvite;
	}

	/**
	 * The three base URL accessors store values unchanged; the same URL fields also appear in the
	 * login, ping, home and dashboard responses.
	 */
	public String getApiBaseUrl() {
		return apiBaseUrl;
	}

	public void setApiBaseUrl(String value) {
		this.apiBaseUrl = value;
	}

	public String getResBaseUrl() {
		return resBaseUrl;
	}

	public void setResBaseUrl(String value) {
		this.resBaseUrl = value;
	}

	public String getRedirBaseUrl() {
		return redirBaseUrl;
	}

	public void setRedirBaseUrl(String value) {
		this.redirBaseUrl = value;
	}

	public int getExpiredPushCheckInterval() {
		return expiredPushCheckInterval;
	}

	public void setExpiredPushCheckInterval(int interval) {
		this.expiredPushCheckInterval = interval;
	}

	public int getUpdatePingInterval() {
		return updatePingInterval;
	}

	public void setUpdatePingInterval(int interval) {
		this.updatePingInterval = interval;
	}

	public int getGcmNextAttemptInterval() {
		return gcmNextAttemptInterval;
	}

	public void setGcmNextAttemptInterval(int interval) {
		this.gcmNextAttemptInterval = interval;
	}

	public long getMinPingUpdateInterval() {
		return minPingUpdateInterval;
	}

	/**
	 * Takes an int although the field and its getter use long; the value widens without loss.
	 */
	public void setMinPingUpdateInterval(int interval) {
		this.minPingUpdateInterval = interval;
	}

	/**
	 * Returns the stored list itself, possibly null; no copy is made, so a caller's edits change
	 * this object's list.
	 */
	public List<String> getAllowedRegCC() {
		return allowedRegCC;
	}

	public List<String> getAllowedCloudCC() {
		return allowedCloudCC;
	}

	public List<String> getSupportedAnalytics() {
		return supportedAnalytics;
	}
}
