/*
 * Prints the given string to standard output in chunks of at most 1024 characters, then returns it
 * unchanged.
 */
package com.scoreloop.client.android.core.server;

public class LogPrint {

	public static String print(String str) {
		double block = 1024d;
		for (int i = 0; i< Math.ceil(str.length()/block); i++) {
			int end = Math.min((i+1)*((int)block),str.length());
			
			System.out.println(str.substring(i * (int)block, end));
		}
		return str;
	}
}
