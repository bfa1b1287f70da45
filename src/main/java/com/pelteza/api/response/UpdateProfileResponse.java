/*
 * Holds a profile reply: counters, rates, name, picture checksum, location parts, language and the
 * active and inactive profession lists. getProfessionsIds turns the active list into ids.
 */
package com.pelteza.api.response;

import com.pelteza.models.SelectedProfession;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateProfileResponse extends ServerResponse {
	
	public double responseTime;

	public double responseRate;

	public int totalRecommendations;
	
	public int totalFriends;
	
	public int totalProfessions;
	
	public String profileImageCrc32;

	public String fullname;

	public int peopleGotHelp;

	public int peopleProvidedHelp;

	/**
	 * Gson fills professions from the JSON key professions_active, and inactiveProfessions from
	 * professions_inactive.
	 */
	@SerializedName("professions_active")
	public List<SelectedProfession> professions;
	
	@SerializedName("professions_inactive")
	public List<SelectedProfession> inactiveProfessions;

	public String locName;

    public String locCountryCode;

    public String locArea;

    public String locCountry;
	
	public long locId;

	public String locObject;

	public String lang;
	
	public long createdOn;
	
	public int lastAddedProfessions;
	
	public int lastAddedFriends;
	
	public int lastAddedDays;

	/**
	 * Never returns null. A null or empty list gives an empty list; otherwise it returns the ids
	 * in list order, so professions with ids 4 and 9 give [4, 9].
	 */
	public List<Long> getProfessionsIds() {
		List<Long> l;
		if (professions == null) {
			l = new ArrayList<Long>();
		} else if (professions.size() == 0) {
			l = new ArrayList<Long>();
		} else {
			l = new ArrayList<Long>(professions.size());
			for (int i = 0; i < professions.size(); i++) {
				l.add(professions.get(i).id);
			}
		}
		return l;
	}
}
