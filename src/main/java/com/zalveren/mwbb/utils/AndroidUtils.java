/*
 * Helpers that fit images to the current display. getDensityString maps the screen density to a
 * drawable qualifier string. adjustBackgroundView stretches an ImageView along one axis with a
 * near-instant ScaleAnimation that keeps its end state. adjustImageViewHeight sets the view to
 * full display width and scales its height by the same factor, keeping the image's aspect ratio.
 */
package com.zalveren.mwbb.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
public class AndroidUtils {
	public static String getDensityString(Activity ac) {
        DisplayMetrics metrics = ac.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        // Only the three exact density constants are matched.
        if (density == DisplayMetrics.DENSITY_LOW) return "ldpi";
        else if (density == DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        else if (density == DisplayMetrics.DENSITY_HIGH) return "hdpi";
        //We fall back to the most commonly used drawable in case of an unknown density
        return "hdpi";
	}	
	public static  void adjustBackgroundView(Activity ac, ImageView imgv){
		Display display = ac.getWindowManager().getDefaultDisplay();
		int wid = display.getWidth();
		int hgt = display.getHeight();
		Drawable d = imgv.getDrawable(); 
		int iwid = d.getIntrinsicWidth();
		int ihgt = d.getIntrinsicHeight();
		// Both ratios are height over width: ar for the display, iar for the drawable.
		float ar = (float)hgt/(float)wid;
		float iar = (float)ihgt/(float)iwid;
		ScaleAnimation scaleanim;
		// Example: for a 480x800 display, ar is about 1.667; for a 480x640 image, iar is about
		// 1.333. Since ar > iar, x scales by (800/1.333)/480, which is 1.25.
		if (ar > iar) {
			scaleanim = new ScaleAnimation(
					1f,(hgt/iar)/wid,  //change x a lot (wide stretch)
	        		1f,1f, //leave y unchanged
	        		Animation.RELATIVE_TO_SELF,0.5f,
	        		Animation.RELATIVE_TO_SELF,0.5f); //pivot fixed at midpoint
		}
		else {
			// Example: for a 480x800 display and a 480x960 image, iar is 2, so y scales by
			// (480*2)/800, which is 1.2.
			scaleanim = new ScaleAnimation(
					1f,1f, //leave x unchanged
					1f,(wid*iar)/hgt, //change y a lot (tall stretch)
	        		Animation.RELATIVE_TO_SELF,0.5f,
	        		Animation.RELATIVE_TO_SELF,0.5f); //pivot fixed at midpoint
		}
		// The 10 ms duration plus fill-after make the scale take effect almost at once and stay
		// after the animation ends.
		scaleanim.setDuration(10);
		scaleanim.setFillAfter(true);
		scaleanim.setFillEnabled(true);
		imgv.setAnimation(scaleanim);
	}	
	public static void adjustImageViewHeight(Activity activity, ImageView imageView) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		Drawable drawable = imageView.getDrawable();
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		// Float division avoids integer truncation. Example: a 720-wide display with a 360x200
		// image gives a ratio of 2.0 and a height of 400.
		float scaleRatio = (displayWidth / (float)imageWidth);        
		int adjustedImageHeight = (int)(imageHeight * scaleRatio);
		// The view must already have layout params and a drawable.
		imageView.getLayoutParams().width = displayWidth;
		imageView.getLayoutParams().height = adjustedImageHeight;
		imageView.requestLayout();
	}
}
