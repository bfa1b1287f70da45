package com.pelteza.api.response;

public class RegisterStep2Response extends ServerResponse {
	
	public int totalRequests;
	
	/**
	 * unique user id in the system
	 */
	public String userId;
	public String lang;
	public String city;
	public String country;
	
	public String authtoken;
	
	/**
	 * crc32 code of the user avatar
	 */
	public String profileImageCrc32;
	
	public String apiBaseUrl;
	
	public int minFoundProfessions;
	public int maxFoundProfessions;
	public int minRequiredProfessions;
	public int minFriendsRequired;

	//обновлен номер телефона
	public Boolean phoneAdded;

    public Boolean regCompleted = false;
}
