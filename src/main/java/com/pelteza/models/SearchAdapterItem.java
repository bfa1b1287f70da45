package com.pelteza.models;

/**
 * A row of the search screen list; the type is the row's view type in SearchScreenAdapter
 * (1 recent header, 2 recent search, 3 most popular item, 5 hint, 6 section header).
 */
public class SearchAdapterItem {
	private int type;
	private String text;

	public SearchAdapterItem(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public static SearchAdapterItem recentItem(String text) {
		return new SearchAdapterItem(2, text);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}
}
