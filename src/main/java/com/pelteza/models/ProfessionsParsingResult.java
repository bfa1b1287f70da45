/*
 * Scored match of a profession id and keyword to an optional phone number, written out by toString
 * as comma-separated fields.
 */
package com.pelteza.models;

public class ProfessionsParsingResult {

	public long professionId;
	public int score;
	public String number;
	public String keyword;

	public ProfessionsParsingResult(long professionId, String keyword, String number, int score) {
		this.number = number;
		this.score = score;
		this.professionId = professionId;
		this.keyword = keyword;
	}

	/**
	 * A null number leaves its field empty: id 7, keyword "a" and score 3 give "7,a,,3".
	 */
	@Override
	public String toString() {
		return number != null ? professionId + "," + keyword +"," + number + "," + score :
			professionId + "," + keyword + ",," + score;
	}

}
