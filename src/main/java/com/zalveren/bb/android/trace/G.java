/*
 * Holds static values for stack-trace reports: app and device details with defaults, the report
 * URL and a trace format version.
 */
package com.zalveren.bb.android.trace;

public class G
{
	public static String FILES_PATH=null;
	
	public static String APP_VERSION="1.0";
	public static String APP_PACKAGE="com.zalveren.mwbb";
	public static String PHONE_MODEL="unknown";
	public static String ANDROID_VERSION="unknown";
	
	public static String URL="http://profile.gameserver.example/gameserver?action=stack_trace";
	
	public static String TraceVersion="0.1.0";
	
	
}
