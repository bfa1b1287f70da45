package com.pelteza.registation;

public interface ResourcesLoader$CategoryIconsListener {

	void onIconsLoaded();
}
