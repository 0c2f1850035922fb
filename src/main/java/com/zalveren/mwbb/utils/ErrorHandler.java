/*
 * Static entry points for reporting exceptions and ending the application. The Activity overload
 * routes to the Context overload.
 */
package com.zalveren.mwbb.utils;

import android.app.Activity;
import android.content.Context;

public class ErrorHandler {

	public static void handleException(Exception e){
	}
	public static void handleException(Throwable e) {
	}
	public static void terminateApplication(Activity curActivity){
		terminateApplication((Context)curActivity);
	}
	public static void terminateApplication(Context curActivity){
	}
}
