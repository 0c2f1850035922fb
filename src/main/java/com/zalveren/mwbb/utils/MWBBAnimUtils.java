/*
 * Lets an Activity's transition animations be overridden through a static helper call.
 */
package com.zalveren.mwbb.utils;

import android.app.Activity;

public class MWBBAnimUtils {

	public static void myOverridePendingTransition(Activity ac, int enterAnim, int exitAnim){
		ac.overridePendingTransition(enterAnim,exitAnim);
		return;
	}

}
