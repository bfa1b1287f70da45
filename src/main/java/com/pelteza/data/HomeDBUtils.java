package com.pelteza.data;

public class HomeDBUtils {

	public interface OnHomeSavedListener {
		void onSaved();
	}
}
