// Part of the stand-in server for tests and the start example: table bookings at restaurants.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Seed: tableBookings.json, one object per booking with the app's TableBookingJSON keys (id, bookingName,
 * mainMobileNumber, mobileNumber = the alternate one, comments, noOfPeople, appointmentDate = epoch ms as a
 * decimal string, createdDate) plus the server's own: channelId, phoneNo (the booker's userVO), tableCount
 * (tables the party takes) and status (1 new, 2 accepted, 3 rejected by the merchant, 4 confirmed, 5 cancelled
 * by the customer). A restaurant's tables are its tableBookingJSON.numberOfTables in merchants.json, each
 * seating numberOfCustomerPerTable. GetTableBookingDetails lists a user's bookings that still hold a table.
 * <p>
 * Events (EventApi, from "FundooServer"): a booking goes to the restaurant's numbers as kind 13; the merchant's
 * accept (2) or reject (3) goes to the customer (phoneNo) as kind 14, the customer's confirm (4) or cancel (5)
 * to the restaurant as kind 13. eventDesc is the booking's page, http://&lt;host&gt;/pages/tableBooking?bookingId=&lt;id&gt;,
 * where the mailbox reads the id from.
 */
final class TableBookingApi {

	static final String BOOKINGS = "tableBookings";

	static final int NEW = 1;
	static final int ACCEPTED = 2;
	static final int REJECTED = 3;
	static final int CONFIRMED = 4;
	static final int CANCELLED = 5;

	/** What GetTableBookingDetails answers of a booking (TableBookingJSON). */
	static final String[] APP_KEYS = { "id", "bookingName", "mobileNumber", "mainMobileNumber", "address", "age",
			"gender", "referenceNumber", "referedBy", "createdDate", "comments", "tokanNumber", "noOfPeople",
			"appointmentDate" };

	static void register(StubServer s) {
		s.on("Adserver/BookTable", r -> bookTable(s, r));
		s.on("Adserver/GetTableBookingDetails", r -> details(s.store(), r));
		s.on("Adserver/UpdateTableBookingStatus", r -> updateStatus(s, r));
		s.onMerchant((merchant, r) -> addBookings(s, merchant));
		s.on("Adserver/TableBookingStatus", r -> bookingStatus(s, r));
		s.raw("/pages/tableBooking", ex -> page(s, ex));
	}

	/**
	 * channelId + appointmentJson (AppointmentJSON). The party takes ceil(noOfPeople / seats per table)
	 * tables at that moment. The same caller already booked then -> 72; every table already has a booking
	 * -> 71; fewer tables free than the party needs -> 12; else stored as new, answered with data null.
	 */
	private static Reply bookTable(StubServer s, Request r) {
		JsonObject merchant = s.store().find("merchants", r.longOr("channelId", -1));
		JsonObject tables = merchant == null ? null : object(merchant, "tableBookingJSON");
		JsonElement json = r.json("appointmentJson");
		if (tables == null || r.user == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		if (json == null || !json.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject booking = json.getAsJsonObject();
		long time;
		int people = booking.has("noOfPeople") ? booking.get("noOfPeople").getAsInt() : 0;
		try {
			time = Long.parseLong(booking.get("appointmentDate").getAsString().trim());
		} catch (RuntimeException e) {
			return Reply.error(Reply.ERROR);
		}
		if (people <= 0) {
			return Reply.error(Reply.ERROR);
		}
		long channelId = merchant.get("id").getAsLong();
		int numberOfTables = intOf(tables, "numberOfTables");
		int seats = Math.max(1, intOf(tables, "numberOfCustomerPerTable"));
		int needed = (people + seats - 1) / seats;
		JsonObject booked;
		synchronized (s.store()) {
			List<JsonObject> taken = at(s, channelId, time, NEW, ACCEPTED, CONFIRMED);
			for (JsonObject other : taken) {
				if (r.user.phoneNo != null && r.user.phoneNo.equals(Store.text(other, "phoneNo"))) {
					return Reply.error(Reply.SLOT_ALREADY_PROCESSED);
				}
			}
			if (taken.size() >= numberOfTables) {
				return Reply.error(Reply.SLOT_ALREADY_FULL);
			}
			if (tablesOf(taken) + needed > numberOfTables) {
				return Reply.error(Reply.INSUFFICIENT_TABLE);
			}
			JsonObject stored = Store.pick(booking, "bookingName", "mainMobileNumber", "mobileNumber", "comments",
					"noOfPeople", "appointmentDate");
			stored.addProperty("createdDate", System.currentTimeMillis());
			stored.addProperty("channelId", channelId);
			stored.addProperty("phoneNo", r.user.phoneNo);
			stored.addProperty("tableCount", needed);
			stored.addProperty("status", NEW);
			booked = s.store().add(BOOKINGS, stored);
		}
		announce(s, booked, merchant, NEW);
		return Reply.ok();
	}

	/**
	 * appointmentId, appointmentStatus, appointmentType, [comments]. The merchant accepts (2) or rejects (3) a
	 * new booking; the customer confirms (4) an accepted one or cancels (5) one not yet ended. Any other
	 * change of an already handled booking -> 72. Accepting needs a table among the accepted bookings of that
	 * moment: none left -> 71, too few -> 12.
	 */
	private static Reply updateStatus(StubServer s, Request r) {
		long id = r.longOr("appointmentId", -1);
		int status = r.intOr("appointmentStatus", -1);
		if (status < ACCEPTED || status > CANCELLED) {
			return Reply.error(Reply.ERROR);
		}
		synchronized (s.store()) {
			JsonObject booking = s.store().find(BOOKINGS, id);
			if (booking == null) {
				return Reply.error(Reply.NO_RECORD);
			}
			int current = intOf(booking, "status");
			boolean allowed = status == ACCEPTED || status == REJECTED ? current == NEW
					: status == CONFIRMED ? current == ACCEPTED
					: current == NEW || current == ACCEPTED || current == CONFIRMED;
			if (!allowed) {
				return Reply.error(Reply.SLOT_ALREADY_PROCESSED);
			}
			if (status == ACCEPTED) {
				JsonObject merchant = s.store().find("merchants", booking.get("channelId").getAsLong());
				int numberOfTables = intOf(object(merchant, "tableBookingJSON"), "numberOfTables");
				List<JsonObject> accepted = at(s, booking.get("channelId").getAsLong(),
						date(booking), ACCEPTED, CONFIRMED);
				if (accepted.size() >= numberOfTables) {
					return Reply.error(Reply.SLOT_ALREADY_FULL);
				}
				if (tablesOf(accepted) + intOf(booking, "tableCount") > numberOfTables) {
					return Reply.error(Reply.INSUFFICIENT_TABLE);
				}
			}
			String comments = r.dec("comments");
			s.store().update(BOOKINGS, id, b -> {
				b.addProperty("status", status);
				b.addProperty("statusType", r.dec("appointmentType"));
				if (comments != null) {
					b.addProperty("statusComments", comments);
				}
			});
		}
		JsonObject changed = s.store().find(BOOKINGS, id);
		announce(s, changed, s.store().find("merchants", changed.get("channelId").getAsLong()), status);
		return Reply.ok();
	}

	/**
	 * fromDate, toDate (ms) -> the bookings still holding a table (new, accepted, confirmed) in that range that the
	 * user booked or that are at a restaurant whose mobile numbers include the user's, earliest first, as
	 * TableBookingJSON; none 2.
	 */
	private static Reply details(Store store, Request r) {
		long from = r.longOr("fromDate", -1);
		long to = r.longOr("toDate", -1);
		String phone = r.phone();
		if (phone == null) {
			return Reply.error(Reply.ERROR);
		}
		List<JsonObject> found = store.filter(BOOKINGS, b -> holdsTable(b, NEW, ACCEPTED, CONFIRMED)
				&& AppointmentApi.time(b) >= from && AppointmentApi.time(b) <= to && (phone.equals(Store.text(b, "phoneNo"))
						|| AppointmentApi.ownedBy(store.find("merchants", b.get("channelId").getAsLong()), phone)));
		if (found.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		found.sort(Comparator.comparingLong(AppointmentApi::time));
		JsonArray answer = new JsonArray();
		for (JsonObject b : found) {
			answer.add(Store.pick(b, APP_KEYS));
		}
		return Reply.ok(answer);
	}

	/**
	 * GetMerchantDetails: the restaurant's bookings that still hold a table, as AppointVO (bookingId, bookingTime),
	 * one per table a booking takes (the app counts the entries at a time as booked tables).
	 */
	private static void addBookings(StubServer s, JsonObject merchant) {
		JsonObject tables = object(merchant, "tableBookingJSON");
		if (tables == null) {
			return;
		}
		JsonArray details = tables.has("bookingDetails") && tables.get("bookingDetails").isJsonArray()
				? tables.getAsJsonArray("bookingDetails") : new JsonArray();
		long channelId = merchant.get("id").getAsLong();
		for (JsonObject booking : s.store().filter(BOOKINGS, b -> b.get("channelId").getAsLong() == channelId
				&& holdsTable(b, NEW, ACCEPTED, CONFIRMED))) {
			for (int table = 0; table < intOf(booking, "tableCount"); table++) {
				JsonObject vo = new JsonObject();
				vo.addProperty("bookingId", booking.get("id").getAsInt());
				vo.addProperty("bookingTime", date(booking));
				details.add(vo);
			}
		}
		tables.add("bookingDetails", details);
	}

	/** The restaurant's bookings at that moment whose status is one of statuses. */
	private static List<JsonObject> at(StubServer s, long channelId, long time, int... statuses) {
		String when = String.valueOf(time);
		return s.store().filter(BOOKINGS, b -> b.get("channelId").getAsLong() == channelId
				&& when.equals(Store.text(b, "appointmentDate")) && holdsTable(b, statuses));
	}

	private static boolean holdsTable(JsonObject booking, int... statuses) {
		int status = intOf(booking, "status");
		for (int one : statuses) {
			if (one == status) {
				return true;
			}
		}
		return false;
	}

	/**
	 * appointmentDate in ms as BookTable stored it (it took the value trimmed and keeps it as sent; unlike
	 * AppointmentApi.time, blanks around it throw here).
	 */
	private static long date(JsonObject booking) {
		return Long.parseLong(booking.get("appointmentDate").getAsString());
	}

	private static int tablesOf(List<JsonObject> bookings) {
		int sum = 0;
		for (JsonObject b : bookings) {
			sum += intOf(b, "tableCount");
		}
		return sum;
	}

	private static JsonObject object(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
	}

	private static int intOf(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	/** bookingId -> AppointmentStatusJSON {appointmentStatus: the booking's status}; unknown 2. */
	private static Reply bookingStatus(StubServer s, Request r) {
		JsonObject booking = s.store().find(BOOKINGS, r.longOr("bookingId", -1));
		if (booking == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("appointmentStatus", intOf(booking, "status"));
		return Reply.ok(answer);
	}

	/**
	 * The event a new or changed booking creates: to the restaurant (kind 13) when it is new or the customer
	 * confirmed or cancelled it, to the customer (kind 14) when the restaurant accepted or rejected it.
	 */
	private static void announce(StubServer s, JsonObject booking, JsonObject merchant, int status) {
		String url = EventApi.pageUrl(s, "/pages/tableBooking", "bookingId", booking.get("id").getAsLong());
		String party = Store.text(booking, "bookingName") + ", " + intOf(booking, "noOfPeople") + " people, "
				+ EventApi.when(date(booking));
		if (status == ACCEPTED || status == REJECTED) {
			EventApi.deliver(s, Store.text(booking, "phoneNo"), EventApi.serverEvent(14, "Table booking "
					+ (status == ACCEPTED ? "accepted" : "rejected") + ": " + Store.text(merchant, "name"), url));
		} else {
			String what = status == NEW ? "New table booking: " : status == CONFIRMED ? "Table booking confirmed: " : "Table booking cancelled: ";
			EventApi.deliverToMerchant(s, merchant, EventApi.serverEvent(13, what + party, url));
		}
	}

	/** GET /pages/tableBooking?bookingId=N: the booking, its restaurant, its status and the reason of a rejection; unknown 404. */
	private static void page(StubServer s, HttpExchange ex) throws IOException {
		JsonObject b = s.store().find(BOOKINGS, EventApi.pageId(ex, "bookingId"));
		if (b == null) {
			EventApi.sendPage(ex, null, null);
			return;
		}
		JsonObject merchant = s.store().find("merchants", b.get("channelId").getAsLong());
		String[] statuses = { "", "New table booking", "Accepted", "Rejected", "Confirmed", "Cancelled" };
		int status = intOf(b, "status");
		EventApi.sendPage(ex, "Table at " + Store.text(merchant, "name"), status > 0 && status < statuses.length ? statuses[status] : "",
				"Name", Store.text(b, "bookingName"), "Time", EventApi.when(date(b)),
				"People", String.valueOf(intOf(b, "noOfPeople")), "Tables", String.valueOf(intOf(b, "tableCount")),
				"Mobile", Store.text(b, "mainMobileNumber"), "Comments", Store.text(b, "comments"),
				"Reason", status == REJECTED ? Store.text(b, "statusComments") : null);
	}
}
