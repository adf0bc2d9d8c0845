// Part of the stand-in server for tests and the start example: the table bookings a user looks up.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * GetTableBookingDetails over the bookings TableBookingApi keeps ("tableBookings"): those still holding a
 * table (new, accepted, confirmed) that the user booked or that are at a restaurant whose mobile numbers
 * include the user's, in the range, earliest first, as TableBookingJSON.
 */
final class TableBookingListApi {

	static final String[] APP_KEYS = { "id", "bookingName", "mobileNumber", "mainMobileNumber", "address", "age",
			"gender", "referenceNumber", "referedBy", "createdDate", "comments", "tokanNumber", "noOfPeople",
			"appointmentDate" };

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/GetTableBookingDetails", r -> details(store, r));
	}

	/** fromDate, toDate (ms) -> the user's bookings in that range; none 2. */
	private static Reply details(Store store, Request r) {
		long from = r.longOr("fromDate", -1);
		long to = r.longOr("toDate", -1);
		String phone = r.user == null ? null : r.user.phoneNo;
		if (phone == null || phone.isEmpty()) {
			return Reply.error(Reply.ERROR);
		}
		List<JsonObject> found = store.filter(TableBookingApi.BOOKINGS, b -> holdsTable(b) && time(b) >= from
				&& time(b) <= to && (phone.equals(str(b, "phoneNo"))
						|| ownedBy(store.find("merchants", b.get("channelId").getAsLong()), phone)));
		if (found.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		found.sort(Comparator.comparingLong(TableBookingListApi::time));
		JsonArray answer = new JsonArray();
		for (JsonObject b : found) {
			answer.add(Store.pick(b, APP_KEYS));
		}
		return Reply.ok(answer);
	}

	private static boolean holdsTable(JsonObject booking) {
		int status = booking.get("status").getAsInt();
		return status == TableBookingApi.NEW || status == TableBookingApi.ACCEPTED || status == TableBookingApi.CONFIRMED;
	}

	/** A restaurant's mobileNumber may list several numbers, comma-separated, without the country code. */
	private static boolean ownedBy(JsonObject merchant, String phone) {
		if (merchant == null || !merchant.has("mobileNumber")) {
			return false;
		}
		for (String number : merchant.get("mobileNumber").getAsString().split(",")) {
			if (!number.trim().isEmpty() && phone.endsWith(number.trim())) {
				return true;
			}
		}
		return false;
	}

	/** appointmentDate in ms, or -1 when absent or not a number. */
	private static long time(JsonObject booking) {
		try {
			return Long.parseLong(booking.get("appointmentDate").getAsString().trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private TableBookingListApi() {
	}
}
