// Part of the stand-in server for tests and the start example: the SMS a server "sends".
package com.et.fundoospace.stub;

import com.google.gson.JsonObject;

import java.util.List;

/** Records each text in the "sms" collection and prints it; read back by number over GET /stub/sms. */
public final class Sms {

	private final Store store;

	Sms(Store store) {
		this.store = store;
	}

	public void send(String number, String text) {
		JsonObject sms = new JsonObject();
		sms.addProperty("number", number);
		sms.addProperty("text", text);
		store.add("sms", sms);
		System.out.println("SMS to " + number + ": " + text);
	}

	/** The last text sent to number (compared by digits, so "+91 98…" and "9198…" match), or null. */
	public String last(String number) {
		String digits = digits(number);
		List<JsonObject> sent = store.filter("sms", o -> digits(o.get("number").getAsString()).equals(digits));
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).get("text").getAsString();
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}
}
