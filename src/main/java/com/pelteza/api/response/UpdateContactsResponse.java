/*
 * Holds a contacts-upload reply in private fields behind getters and setters, plus two helpers:
 * one joins the default profession numbers into text, the other tests whether there are any
 * suggestions.
 */
package com.pelteza.api.response;

import com.pelteza.models.SuggestedProfession;

import java.util.List;

public class UpdateContactsResponse extends ServerResponse {
	
	private long userId;
	
	private int totalContacts;
	
	private int[] defaultProfessions;
	
	private List<SuggestedProfession> suggestedProfessions;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getTotalContacts() {
		return totalContacts;
	}

	public void setTotalContacts(int totalContacts) {
		this.totalContacts = totalContacts;
	}

	public int[] getDefaultProfessions() {
		return defaultProfessions;
	}

	public void setDefaultProfessions(int[] defaultProfessions) {
		this.defaultProfessions = defaultProfessions;
	}

	public List<SuggestedProfession> getSuggestedProfessions() {
		return suggestedProfessions;
	}

	public void setSuggestedProfessions(List<SuggestedProfession> suggestedProfessions) {
		this.suggestedProfessions = suggestedProfessions;
	}

    /**
     * Joins the numbers with commas and no spaces, so [3, 7, 12] gives "3,7,12" and [5] gives "5".
     * A null or empty array gives an empty string, never null.
     */
    public String getDefaultProfessionsString() {
        String result = "";

        if (defaultProfessions != null && defaultProfessions.length > 0) {
            int length = defaultProfessions.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append(defaultProfessions[i]);
                if (i < length - 1) {
                    sb.append(",");
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns false for both a null list and an empty list.
     */
    public boolean hasSuggestedProfessions() {
        return (suggestedProfessions != null && suggestedProfessions.size() > 0);
    }
}
