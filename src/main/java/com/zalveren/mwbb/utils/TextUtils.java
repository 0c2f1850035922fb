/*
 * Applies custom typefaces to TextViews based on each view's string tag, recursing through view
 * groups. The four fonts are loaded from assets once into static fields and shared by all callers.
 */
package com.zalveren.mwbb.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextUtils {

	public static final String STYLE_MARKER_TAG_SIMPLE = "styleme_medium";
	public static final String STYLE_MARKER_TAG_EXOTIC = "styleme_exotic";
	public static final String STYLE_MARKER_TAG_DIGITAL = "styleme_digital";
	public static final String STYLE_MARKER_TAG_CLASSIC = "styleme_classic";
	public static final String STYLE_MARKER_TAG_GAME = "styleme_game";

	private static Typeface fontStyleSimple;
	private static Typeface fontStyleExotic;
	private static Typeface fontStyleGame;
	private static Typeface fontStyleDigital;

	/**
	 * Each font is loaded only while its field is null, so asset loading happens at most once per
	 * process.
	 */
	private static void buildGameScreenFonts(Context ctx){
		if (fontStyleExotic==null) 
			fontStyleExotic = Typeface.createFromAsset(ctx.getAssets(), "exoticfont.ttf");
		if (fontStyleSimple==null) 
			fontStyleSimple = Typeface.createFromAsset(ctx.getAssets(), "simplefont.ttf");
		if (fontStyleGame==null) 
			fontStyleGame = Typeface.createFromAsset(ctx.getAssets(), "multiplierFont.ttf");
		if (fontStyleDigital==null) 
			fontStyleDigital = Typeface.createFromAsset(ctx.getAssets(), "digital.ttf");
	}

	public static void applyGameScreenFont(Context ctx, TextView tv){
		buildGameScreenFonts(ctx);
		// A null or non-String tag gets the simple font. A tag matching none of these markers,
		// including STYLE_MARKER_TAG_CLASSIC, leaves the typeface unchanged. Matching ignores
		// case.
		if (tv.getTag()==null || !(tv.getTag() instanceof String))
			tv.setTypeface(fontStyleSimple);
		else if (((String) tv.getTag()).equalsIgnoreCase(STYLE_MARKER_TAG_EXOTIC))
			tv.setTypeface(fontStyleExotic);
		else if (((String) tv.getTag()).equalsIgnoreCase(STYLE_MARKER_TAG_DIGITAL))
			tv.setTypeface(fontStyleDigital);
		else if (((String) tv.getTag()).equalsIgnoreCase(STYLE_MARKER_TAG_GAME))
			tv.setTypeface(fontStyleGame);
		else if (((String) tv.getTag()).equalsIgnoreCase(STYLE_MARKER_TAG_SIMPLE))
			tv.setTypeface(fontStyleSimple);
	}

	/**
	 * Nested groups are walked depth-first. Children that are neither a ViewGroup nor a TextView
	 * are skipped.
	 */
	public static void applyGameScreenFont(Context ctx, ViewGroup vGrp){
		for (int i=0;i<vGrp.getChildCount(); i++) {
			if (vGrp.getChildAt(i) instanceof ViewGroup)
				applyGameScreenFont(ctx,((ViewGroup)vGrp.getChildAt(i)));
			else if (vGrp.getChildAt(i) instanceof TextView)
				applyGameScreenFont(ctx,(TextView)vGrp.getChildAt(i));
		}
	}
	
}
