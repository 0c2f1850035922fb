package com.mw.commonutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Values shared by the library and the app: ids set by the app at start, the device's ids, and the
 * saved config (MWActivity.commitData writes it).
 */
public class MWDeviceGlobals {

	public static String APPID = null;
	public static String CLIENT_VERSION = null;
	public static String PACKAGE_NAME = null;
	public static String FLURRY_ID = null;
	public static String DEFAULT_ADMOB_ID = null;
	public static String DEFAULT_ADWHIRL_ID = null;

	/** The device's id, set by the app. */
	public static String UUID = null;
	/** The player's leaderboard name; "" until chosen. */
	public static String UN = "";
	/** The device's country code, lower case. */
	public static String ISOCC = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
	/** Sent with a picture upload once MWLeaderBoard has set it. */
	public static String HASH = null;

	/** Everything the app keeps between runs. */
	public static JSONObject config = new JSONObject();

	/** Query of one score list: un, all (Y/N), score, type, appid, cv, uuid, isocc. */
	public static final String SCORES_FETCH_PARAMS = "un=%s&all=%s&score=%s&type=%s&appid=%s&cv=%s&uuid=%s&isocc=%s";
	/** Query that puts the scores: un, put (Y), appid, cv, uuid, isocc, scores, hash. */
	public static final String SCORES_PUT_PARAMS = "un=%s&put=%s&appid=%s&cv=%s&uuid=%s&isocc=%s&scores=%s&hash=%s";

	/** Hex MD5 digest of s (UTF-8). */
	public static String MD5(String s) {
		try {
			// MD5 is required on every Java platform, so the catch is not expected to run.
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// The mask turns negative bytes into 0..255, so each byte gives exactly two
				// digits; for example -1 gives "ff" and 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
