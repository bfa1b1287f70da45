/*
 * Lets the system build a fresh copy of a menu drawable from a shared constant state. newDrawable
 * reads the source drawable's color, stroke, both animator durations, sizes and density, and
 * passes them to a new MaterialMenuDrawable. It then copies the icon state and RTL flag so the
 * copy looks the same as the source.
 */
package com.pelteza.controls.materialmenu;

import android.graphics.drawable.Drawable;

final class MaterialMenuDrawable$MaterialMenuState extends Drawable.ConstantState {

	final MaterialMenuDrawable drawable;
	/**
	 * Returned as-is by getChangingConfigurations; nothing in this class sets it, so it keeps
	 * Java's default of 0 here.
	 */
	int changingConfigurations;

	MaterialMenuDrawable$MaterialMenuState(final MaterialMenuDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public int getChangingConfigurations() {
		return changingConfigurations;
	}

	@Override
	public Drawable newDrawable() {
		// The arguments follow the constructor's order: color, stroke, transform and pressed
		// durations, then the size fields and density.
		final MaterialMenuDrawable td = new MaterialMenuDrawable(drawable.paint.getColor(), drawable.stroke,
				drawable.transformAnimator.getDuration(), drawable.pressedAnimator.getDuration(),
				drawable.width, drawable.height, drawable.iconWidth, drawable.circleRadius, drawable.strokeWidth,
				drawable.density);
		// Restore the pending state if an animation is running, else the current one.
		td.setIconState(drawable.animatingIconState != null ? drawable.animatingIconState : drawable.currentIconState);
		td.setRTLEnabled(drawable.rtlEnabled);
		return td;
	}
}
