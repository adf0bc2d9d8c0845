// Part of the stand-in server for tests and the start example: one parsed app request.
package com.et.fundoospace.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form text of a request, k1=v1&k2=v2…. Values are raw JSON, URL-encoded or raw strings as the app
 * wrote them, so raw() gives the text as sent and dec() URL-decodes it; "null" is what the app sends for a null.
 */
public final class Request {

	/** The caller's userVO field. */
	public static final class User {
		public String phoneNo;
		public String imei;
		public long coreId = -1;
	}

	/** A field starts at each '&' that is followed by "name=". */
	private static final Pattern FIELD_START = Pattern.compile("&(?=[A-Za-z_][A-Za-z0-9_]*=)");

	private final Map<String, String> fields = new LinkedHashMap<>();
	/** null when the request has no userVO. */
	public final User user;

	private Request(String form) {
		int start = 0;
		while (form != null && start < form.length()) {
			int end = valueEnd(form, start);
			String field = form.substring(start, end);
			int eq = field.indexOf('=');
			fields.putIfAbsent(eq < 0 ? field : field.substring(0, eq), eq < 0 ? "" : field.substring(eq + 1));
			start = end + 1;
		}
		String userJson = raw("userVO");
		user = userJson == null || "null".equals(userJson) ? null : new Gson().fromJson(userJson, User.class);
	}

	/**
	 * Where the field starting at start ends: a raw JSON value runs to its closing bracket (so '&' inside
	 * it stays), any other value to the next '&' that is followed by "name=".
	 */
	private static int valueEnd(String form, int start) {
		int eq = form.indexOf('=', start);
		int amp = form.indexOf('&', start);
		if (eq >= 0 && (amp < 0 || amp > eq) && eq + 1 < form.length() && (form.charAt(eq + 1) == '{' || form.charAt(eq + 1) == '[')) {
			int depth = 0;
			boolean inString = false;
			for (int i = eq + 1; i < form.length(); i++) {
				char c = form.charAt(i);
				if (inString) {
					if (c == '\\') {
						i++;
					} else if (c == '"') {
						inString = false;
					}
				} else if (c == '"') {
					inString = true;
				} else if (c == '{' || c == '[') {
					depth++;
				} else if ((c == '}' || c == ']') && --depth == 0) {
					if (i + 1 == form.length() || form.charAt(i + 1) == '&') {
						return i + 1;
					}
					break;
				}
			}
		}
		Matcher next = FIELD_START.matcher(form);
		return next.find(start) ? next.start() : form.length();
	}

	public static Request parse(String form) {
		return new Request(form);
	}

	/** The caller's number (userVO phoneNo); null when there is none or it is empty. */
	public String phone() {
		return user == null || user.phoneNo == null || user.phoneNo.isEmpty() ? null : user.phoneNo;
	}

	public boolean has(String key) {
		return fields.containsKey(key);
	}

	/** The value as sent, or null when the field is absent. */
	public String raw(String key) {
		return fields.get(key);
	}

	/** The URL-decoded value; null when absent or sent as "null". */
	public String dec(String key) {
		String value = fields.get(key);
		if (value == null || "null".equals(value)) {
			return null;
		}
		try {
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/** A JSON value, sent raw or URL-encoded; null when absent or "null". */
	public JsonElement json(String key) {
		String value = raw(key);
		if (value == null || "null".equals(value)) {
			return null;
		}
		return JsonParser.parseString(value.startsWith("%") ? dec(key) : value);
	}

	public int intOr(String key, int fallback) {
		try {
			return Integer.parseInt(raw(key).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public long longOr(String key, long fallback) {
		try {
			return Long.parseLong(raw(key).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public double doubleOr(String key, double fallback) {
		try {
			return Double.parseDouble(raw(key).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public boolean boolOr(String key, boolean fallback) {
		String value = raw(key);
		return "true".equals(value) ? true : "false".equals(value) ? false : fallback;
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
