/*
 * Names the six icon-to-icon transitions the menu drawable can animate.
 */
package com.pelteza.controls.materialmenu;

public enum MaterialMenuDrawable$AnimationState {
	BURGER_ARROW, BURGER_X, ARROW_X, ARROW_CHECK, BURGER_CHECK, X_CHECK
}
