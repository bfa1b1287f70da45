/*
 * Pairs each of the three stroke thicknesses with an integer width of 3, 2 or 1, and maps an
 * integer back to a thickness.
 */
package com.pelteza.controls.materialmenu;

public enum MaterialMenuDrawable$Stroke {

	REGULAR(3), THIN(2), EXTRA_THIN(1);

	final int width;

	MaterialMenuDrawable$Stroke(final int stroke) {
		this.width = stroke;
	}

	/**
	 * Any value other than 1, 2 or 3 falls back to THIN instead of failing; for example, 0 or 5
	 * both give THIN.
	 */
	protected static MaterialMenuDrawable$Stroke fromValue(final int value) {
		MaterialMenuDrawable$Stroke strokeEnum;
		switch (value) {
		case 1:
			strokeEnum = EXTRA_THIN;
			break;
		case 2:
			strokeEnum = THIN;
			break;
		case 3:
			strokeEnum = REGULAR;
			break;
		default:
			strokeEnum = THIN;
			break;
		}
		return strokeEnum;
	}

}
