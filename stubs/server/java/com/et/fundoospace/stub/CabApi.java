// Part of the stand-in server for tests and the start example: cab requests to cab merchants.
package com.et.fundoospace.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * State: "cabBookings", one object per request: merchantId, phoneNo (the user's), startDate, endDate (as the
 * app shows them), startDest, endDest, noOfPersons, vehicleType, createdDate, bookingStatus (1 new, 2 confirmed,
 * 3 rejected) and, once handled, driverName, driverMobileNumber, vehicleNumber or comments.
 * <p>
 * Events (EventApi, from "FundooServer", kind 12): a request goes to the cab merchant's numbers, its confirmation
 * or rejection to the user who asked. The mailbox reads kind 12 from alternateMessage: the request's page,
 * http://&lt;host&gt;/pages/cab?bookingId=&lt;id&gt; (with the driver once confirmed); eventDesc holds the request as text.
 */
final class CabApi {

	static final int NEW = 1;
	static final int CONFIRMED = 2;
	static final int REJECTED = 3;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/BookCab", r -> bookCab(s, r));
		s.on("Adserver/CabBookingStatus", r -> handled(s, bookingStatus(store, r), r.longOr("bookingId", -1)));
		s.on("Adserver/BookingStatus", r -> currentStatus(store, r));
		s.raw("/pages/cab", ex -> page(store, ex));
	}

	/** A request to a cab merchant (merchantType 6) is stored as new; unknown merchant -> NO_RECORD, other merchants -> ERROR. */
	private static Reply bookCab(StubServer s, Request r) {
		Store store = s.store();
		long merchantId = r.longOr("merchantId", -1);
		JsonObject merchant = store.find("merchants", merchantId);
		if (merchant == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		if (!merchant.has("merchantType") || merchant.get("merchantType").getAsInt() != 6) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject booking = new JsonObject();
		booking.addProperty("merchantId", merchantId);
		booking.addProperty("phoneNo", r.user == null ? null : r.user.phoneNo);
		booking.addProperty("startDate", r.dec("startDate"));
		booking.addProperty("endDate", r.dec("endDate"));
		booking.addProperty("startDest", r.dec("startDest"));
		booking.addProperty("endDest", r.dec("endDest"));
		booking.addProperty("noOfPersons", r.intOr("noOfPersons", 0));
		booking.addProperty("vehicleType", r.dec("vehicleType"));
		booking.addProperty("createdDate", System.currentTimeMillis());
		booking.addProperty("bookingStatus", NEW);
		announce(s, store.add("cabBookings", booking));
		return Reply.ok();
	}

	/**
	 * bookingStatus 2 with driverName, driverMobileNumber, vehicleNumber (all needed) confirms, 3 with comments
	 * rejects. Unknown booking -> NO_RECORD; already confirmed or rejected -> SLOT_ALREADY_PROCESSED; anything
	 * else -> ERROR.
	 */
	private static Reply bookingStatus(Store store, Request r) {
		int status = r.intOr("bookingStatus", -1);
		String driverName = r.dec("driverName");
		String driverMobileNumber = r.dec("driverMobileNumber");
		String vehicleNumber = r.dec("vehicleNumber");
		if (status == CONFIRMED && (blank(driverName) || blank(driverMobileNumber) || blank(vehicleNumber))
				|| status != CONFIRMED && status != REJECTED) {
			return Reply.error(Reply.ERROR);
		}
		int[] code = { Reply.SUCCESS };
		boolean found = store.update("cabBookings", r.longOr("bookingId", -1), booking -> {
			if (booking.get("bookingStatus").getAsInt() != NEW) {
				code[0] = Reply.SLOT_ALREADY_PROCESSED;
				return;
			}
			booking.addProperty("bookingStatus", status);
			if (status == CONFIRMED) {
				booking.addProperty("driverName", driverName);
				booking.addProperty("driverMobileNumber", driverMobileNumber);
				booking.addProperty("vehicleNumber", vehicleNumber);
			} else {
				booking.addProperty("comments", r.dec("comments"));
			}
		});
		return !found ? Reply.error(Reply.NO_RECORD) : code[0] == Reply.SUCCESS ? Reply.ok() : Reply.error(code[0]);
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** bookingId -> the request's bookingStatus as a bare integer (1 new, 2 confirmed, 3 rejected); unknown 2. */
	private static Reply currentStatus(Store store, Request r) {
		JsonObject booking = store.find("cabBookings", r.longOr("bookingId", -1));
		if (booking == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		return Reply.ok(booking.get("bookingStatus"));
	}

	/** After CabBookingStatus: when it changed the request, the event to the user who asked. Answers reply unchanged. */
	private static Reply handled(StubServer s, Reply reply, long bookingId) {
		if (reply.code == Reply.SUCCESS) {
			announce(s, s.store().find("cabBookings", bookingId));
		}
		return reply;
	}

	/** The event of a new request (to the cab merchant) or of its confirmation or rejection (to the user who asked). */
	private static void announce(StubServer s, JsonObject booking) {
		Store store = s.store();
		JsonObject merchant = store.find("merchants", booking.get("merchantId").getAsLong());
		String url = EventApi.pageUrl(s, "/pages/cab", "bookingId", booking.get("id").getAsLong());
		String trip = Store.text(booking, "startDest") + " to " + Store.text(booking, "endDest");
		int status = booking.get("bookingStatus").getAsInt();
		JsonObject event;
		if (status == NEW) {
			event = EventApi.serverEvent(12, "New cab request: " + trip, "Cab request: " + trip + ", from "
					+ Store.text(booking, "startDate") + ", " + booking.get("noOfPersons").getAsInt() + " persons, "
					+ Store.text(booking, "vehicleType"));
			event.addProperty("alternateMessage", url);
			EventApi.deliverToMerchant(s, merchant, event);
		} else {
			String what = status == CONFIRMED ? "confirmed" : "rejected";
			event = EventApi.serverEvent(12, "Cab request " + what + ": " + Store.text(merchant, "name"),
					"Your cab request " + trip + " has been " + what + (status == CONFIRMED ? ". Driver: "
					+ Store.text(booking, "driverName") + ", " + Store.text(booking, "driverMobileNumber") + ", vehicle "
					+ Store.text(booking, "vehicleNumber") : "."));
			event.addProperty("alternateMessage", url);
			EventApi.deliver(s, Store.text(booking, "phoneNo"), event);
		}
	}

	/** GET /pages/cab?bookingId=N: the request, its status and the driver or the reason of a rejection; unknown 404. */
	private static void page(Store store, HttpExchange ex) throws IOException {
		JsonObject b = store.find("cabBookings", EventApi.pageId(ex, "bookingId"));
		if (b == null) {
			EventApi.sendPage(ex, null, null);
			return;
		}
		int status = b.get("bookingStatus").getAsInt();
		EventApi.sendPage(ex, "Cab from " + Store.text(store.find("merchants", b.get("merchantId").getAsLong()), "name"),
				status == NEW ? "New booking" : status == CONFIRMED ? "Confirmed" : "Rejected",
				"From", Store.text(b, "startDest"), "To", Store.text(b, "endDest"), "Start", Store.text(b, "startDate"),
				"End", Store.text(b, "endDate"), "Persons", String.valueOf(b.get("noOfPersons").getAsInt()),
				"Vehicle type", Store.text(b, "vehicleType"), "Driver", Store.text(b, "driverName"),
				"Driver's number", Store.text(b, "driverMobileNumber"), "Vehicle", Store.text(b, "vehicleNumber"),
				"Reason", status == REJECTED ? Store.text(b, "comments") : null);
	}
}
