package com.zalveren.mwbb.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Turns clicks off while views animate and back on when they finish. An exiting group is emptied
 * when its animation ends.
 */
public class MWBBAnimationListener implements Animation.AnimationListener {

	//keeps track of which child view is being animated
	private int index = 0;

	//true if the animation is on an entering view, false if on an outgoing view
	private boolean mIsViewEntering;

	//view which is being animated
	private ViewGroup mViewGroup;

	//number of children, cached when using a layout animation
	private int numLayoutChildren;

	//if using a layout animation, keeps track if it is being used
	private boolean mIsUsingLayoutAnimationController;

	public MWBBAnimationListener(ViewGroup viewgroup, boolean isEntering) {
		mViewGroup = viewgroup;
		mIsViewEntering = isEntering;
	}

	public MWBBAnimationListener(ViewGroup viewgroup, boolean isEntering, boolean isLayoutAnimationController) {
		mViewGroup = viewgroup;
		mIsViewEntering = isEntering;
		mIsUsingLayoutAnimationController = isLayoutAnimationController;
		// The child count is taken at construction; children added later are not counted.
		numLayoutChildren = mViewGroup.getChildCount();
	}

	@Override
	public void onAnimationEnd(Animation a) {
		if (!mIsViewEntering) {
			mViewGroup.removeAllViews();
		} else {
			if (mIsUsingLayoutAnimationController) {
				//if it's the last child, setClickable to true
				if (index == (numLayoutChildren * 2) - 1) {
					setClickableTo(mViewGroup, true);
				}
				index++;
			}
			else {
				setClickableTo(mViewGroup, true);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) {}

	@Override
	public void onAnimationStart(Animation a) {
		if (mIsUsingLayoutAnimationController) {
			//if the starting child, setClickable to false
			if (index == 0) {
				setClickableTo(mViewGroup, false);
			}
			index++;
		}
		else {
			setClickableTo(mViewGroup, false);
		}
	}

	/**
	 * Recurses into groups and sets clickable only on leaf views, never on the groups themselves.
	 */
	public void setClickableTo(View v, boolean toValue) {
		if (v instanceof ViewGroup) {
			int childCount = ((ViewGroup) v).getChildCount();
			for (int index = 0; index < childCount; index++) {
				setClickableTo(((ViewGroup) v).getChildAt(index), toValue);
			}
		}
		else {
			v.setClickable(toValue);
		}
	}
}
