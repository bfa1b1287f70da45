/*
 * The four shapes the menu drawable's icon can rest in.
 */
package com.pelteza.controls.materialmenu;

public enum MaterialMenuDrawable$IconState {
	BURGER, ARROW, X, CHECK
}
