// Part of the stand-in server for tests and the start example: cab requests to cab merchants.
package com.et.fundoospace.stub;

import com.google.gson.JsonObject;

/**
 * State: "cabBookings", one object per request: merchantId, phoneNo (the user's), startDate, endDate (as the
 * app shows them), startDest, endDest, noOfPersons, vehicleType, createdDate, bookingStatus (1 new, 2 confirmed,
 * 3 rejected) and, once handled, driverName, driverMobileNumber, vehicleNumber or comments.
 */
final class CabApi {

	static final int NEW = 1;
	static final int CONFIRMED = 2;
	static final int REJECTED = 3;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/BookCab", r -> bookCab(store, r));
		s.on("Adserver/CabBookingStatus", r -> bookingStatus(store, r));
	}

	/** A request to a cab merchant (merchantType 6) is stored as new; unknown merchant -> NO_RECORD, other merchants -> ERROR. */
	private static Reply bookCab(Store store, Request r) {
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
		store.add("cabBookings", booking);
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
}
