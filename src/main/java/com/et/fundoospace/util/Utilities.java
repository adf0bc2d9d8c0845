/*
 * Saves and reads four strings in one private SharedPreferences file: an auth token, a user access
 * token, a refresh token and a long URL, each under its own key. Every save writes one key and
 * commits synchronously, so the value is stored before the method returns. Every getter returns
 * null for a key that was never saved.
 */
package com.et.fundoospace.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Utilities {
	
	/**
	 * Name of the single preferences file that holds all four values.
	 */
	private static final String AUTH_TOKEN_FILE = "authTokenFile";

	private static final String AUTH_TOKEN_PREF = "authToken";
	
	private static final String USER_TOKEN_PREF = "userAccessToken";
	
	private static final String REFRESH_TOKEN_PREF = "refreshToken";
	
	private static final String LONG_URL_PREF = "longURL";
	
	public static void saveAuthToken (Context context, String authToken)
	{
		SharedPreferences prefs = context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor pe=prefs.edit();
		pe.putString(AUTH_TOKEN_PREF, authToken);
		// commit writes to disk before returning, so a getter called right after sees the new
		// value.
		pe.commit();
	}
	
	public static String getAuthToken(Context context)
	{
		String authToken = null;
		SharedPreferences prefs=context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		// The contains check makes an absent key yield null, the same as the getString default.
		if(prefs.contains(AUTH_TOKEN_PREF))
		{
			authToken = prefs.getString(AUTH_TOKEN_PREF,null);
		}
		return authToken;
	}
	
	/**
	 * The parameter is named authToken, but the value is stored under the user access token key.
	 */
	public static void saveUserAccessToken (Context context, String authToken)
	{
		SharedPreferences prefs = context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor pe=prefs.edit();
		pe.putString(USER_TOKEN_PREF, authToken);
		pe.commit();
	}
	
	public static String getUserAccessToken(Context context)
	{
		String userToken = null;
		SharedPreferences prefs=context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		if(prefs.contains(USER_TOKEN_PREF))
		{
			userToken = prefs.getString(USER_TOKEN_PREF,null);
		}
		return userToken;
	}
	
	/**
	 * Stored under the refresh token key, which getRefreshAccessToken reads back.
	 */
	public static void saveRefreshAccessToken (Context context, String authToken)
	{
		SharedPreferences prefs = context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor pe=prefs.edit();
		pe.putString(REFRESH_TOKEN_PREF, authToken);
		pe.commit();
	}
	
	public static String getRefreshAccessToken(Context context)
	{
		String userToken = null;
		SharedPreferences prefs=context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		if(prefs.contains(REFRESH_TOKEN_PREF))
		{
			userToken = prefs.getString(REFRESH_TOKEN_PREF,null);
		}
		return userToken;
	}
	/**
	 * Saves the long URL in the token preferences.
	 */
	public static void saveLongURL (Context context, String authToken)
	{
		SharedPreferences prefs = context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor pe=prefs.edit();
		pe.putString(LONG_URL_PREF, authToken);
		pe.commit();
	}
	
	/**
	 * Reads the value saveLongURL wrote, or null if it was never saved.
	 */
	public static String getLongUrl(Context context)
	{
		String userToken = null;
		SharedPreferences prefs=context.getSharedPreferences(AUTH_TOKEN_FILE, Context.MODE_PRIVATE);
		if(prefs.contains(LONG_URL_PREF))
		{
			userToken = prefs.getString(LONG_URL_PREF,null);
		}
		return userToken;
	}
}
