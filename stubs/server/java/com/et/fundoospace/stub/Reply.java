// Part of the stand-in server for tests and the start example: what an endpoint answers.
package com.et.fundoospace.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/** responseCode and the JSON text that goes, as a string, into the envelope's data (null for none). */
public final class Reply {

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int NO_RECORD = 2;
	public static final int ALREADY_REGISTERED = 3;
	public static final int INSUFFICIENT_CREDIT_POINTS = 8;
	public static final int INVALID_ACCESS_CODE = 11;
	public static final int INSUFFICIENT_TABLE = 12;
	public static final int VOUCHER_EXPIRED = 61;
	public static final int VOUCHER_USED = 62;
	public static final int VOUCHER_INVALID_AMOUNT = 63;
	public static final int SLOT_ALREADY_FULL = 71;
	public static final int SLOT_ALREADY_PROCESSED = 72;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final int code;
	public final String data;

	private Reply(int code, String data) {
		this.code = code;
		this.data = data;
	}

	public static Reply ok() {
		return new Reply(SUCCESS, null);
	}

	public static Reply ok(JsonElement data) {
		return of(SUCCESS, data);
	}

	public static Reply error(int code) {
		return new Reply(code, null);
	}

	public static Reply of(int code, JsonElement data) {
		return new Reply(code, data == null ? null : GSON.toJson(data));
	}
}
