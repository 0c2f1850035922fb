package com.zalveren.mwbb.game.anims;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Keeps the controls of an animated view from being used while it animates. After an entering
 * animation they are usable again; after a leaving one they stay off.
 */
public class FlashAnimListener implements Animation.AnimationListener {

	private final View view;
	private final boolean isEntering;

	public FlashAnimListener(View view, boolean isEntering) {
		this.view = view;
		this.isEntering = isEntering;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Turned off at the start, so a tap during the animation is not taken.
		setClickableTo(view, false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A leaving view stays unclickable, so taps on it after its exit do nothing.
		setClickableTo(view, isEntering);
	}

	/**
	 * Sets clickable on the leaf views only, never on the groups holding them.
	 */
	private void setClickableTo(View v, boolean clickable) {
		// The recursion reaches nested controls at any depth, while the groups keep their own
		// clickable state.
		if (v instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				setClickableTo(group.getChildAt(i), clickable);
			}
		} else {
			v.setClickable(clickable);
		}
	}
}
