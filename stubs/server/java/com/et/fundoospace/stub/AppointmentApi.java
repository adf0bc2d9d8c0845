// Part of the stand-in server for tests and the start example: appointments with type-2 merchants.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Seed: appointments.json, one object per appointment with the app's AppointmentJSON keys (bookingName,
 * appointmentDate as epoch ms in a string, mainMobileNumber, mobileNumber, age, gender, …) plus the
 * server's own keys, which are not sent: id, channelId, userPhone (who booked it) and appointmentStatus
 * (1 new, 2 accepted, 3 rejected, 4 confirmed, 5 cancelled, 6 rescheduled).
 * <p>
 * A type-1 merchant (appointmentDetailJSON.bookingType 1) takes one patient per slot, so a time held
 * by another open appointment is full (71); a group slot (type 2) takes any number. The same user
 * booking the same time twice gets 72, as does any change to a rejected or cancelled appointment and
 * setting the status it already has (other than a further reschedule).
 * Open appointments come back in the merchant's appointmentDetailJSON.bookingDetails.
 * <p>
 * Events (EventApi, from "FundooServer"): a booking goes to the merchant's numbers as kind 10; the merchant's
 * accept (2), reject (3) or reschedule (6) goes to the customer as kind 11, the customer's confirm (4) or
 * cancel (5) to the merchant as kind 10. Each carries in eventDesc the appointment's page,
 * http://&lt;host&gt;/pages/appointment?appointmentId=&lt;id&gt;, where the mailbox reads the id from.
 */
final class AppointmentApi {

	static final String[] APP_KEYS = { "bookingName", "address", "comments", "appointmentDate", "mainMobileNumber",
			"mobileNumber", "age", "gender", "referenceNumber", "referedBy" };

	static final int REJECTED = 3;
	static final int CANCELLED = 5;
	static final int RESCHEDULED = 6;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/BookAppointment", r -> book(s, r));
		s.on("Adserver/UpdateAppointment", r -> update(s, r));
		s.on("Adserver/GetAppointmentDetails", r -> details(store, r));
		s.on("Adserver/GetMerchantByAppointId", r -> merchantOf(s, store, r));
		s.onMerchant((merchant, r) -> addBookings(store, merchant));
		s.on("Adserver/AppointmentStatus", r -> status(store, r));
		s.raw("/pages/appointment", ex -> page(store, ex));
	}

	/** channelId, appointmentJson -> stored as a new appointment; taken slot 71, same user again 72. */
	private static Reply book(StubServer s, Request r) {
		Store store = s.store();
		JsonElement json = r.json("appointmentJson");
		JsonObject merchant = store.find("merchants", r.longOr("channelId", -1));
		if (merchant == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		if (r.user == null || json == null || !json.isJsonObject() || time(json.getAsJsonObject()) < 0) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject appointment = Store.pick(json.getAsJsonObject(), APP_KEYS);
		long channelId = merchant.get("id").getAsLong();
		long time = time(appointment);
		JsonObject booked;
		synchronized (store) {
			List<JsonObject> sameTime = open(store, channelId, time, -1);
			for (JsonObject other : sameTime) {
				if (r.user.phoneNo != null && r.user.phoneNo.equals(Store.text(other, "userPhone"))) {
					return Reply.error(Reply.SLOT_ALREADY_PROCESSED);
				}
			}
			if (!sameTime.isEmpty() && singleSlots(merchant)) {
				return Reply.error(Reply.SLOT_ALREADY_FULL);
			}
			appointment.addProperty("channelId", channelId);
			appointment.addProperty("userPhone", r.user.phoneNo);
			appointment.addProperty("appointmentStatus", 1);
			booked = store.add("appointments", appointment);
		}
		announce(s, booked, merchant, 1);
		return Reply.ok();
	}

	/**
	 * appointmentId, appointmentStatus, appointmentType, optional newAppointmentDate -> the status (and time)
	 * changed; unknown 2, rejected or cancelled before (or already in that status) 72, new time taken 71.
	 */
	private static Reply update(StubServer s, Request r) {
		Store store = s.store();
		long id = r.longOr("appointmentId", -1);
		int status = r.intOr("appointmentStatus", -1);
		long newTime = r.longOr("newAppointmentDate", -1);
		if (status < 1 || status > RESCHEDULED || status == RESCHEDULED && newTime < 0) {
			return Reply.error(Reply.ERROR);
		}
		synchronized (store) {
			JsonObject appointment = store.find("appointments", id);
			if (appointment == null) {
				return Reply.error(Reply.NO_RECORD);
			}
			int current = appointment.get("appointmentStatus").getAsInt();
			if (current == REJECTED || current == CANCELLED || status == current && status != RESCHEDULED) {
				return Reply.error(Reply.SLOT_ALREADY_PROCESSED);
			}
			long channelId = appointment.get("channelId").getAsLong();
			JsonObject merchant = store.find("merchants", channelId);
			if (newTime >= 0 && merchant != null && singleSlots(merchant) && !open(store, channelId, newTime, id).isEmpty()) {
				return Reply.error(Reply.SLOT_ALREADY_FULL);
			}
			store.update("appointments", id, a -> {
				a.addProperty("appointmentStatus", status);
				if (newTime >= 0) {
					a.addProperty("appointmentDate", String.valueOf(newTime));
				}
			});
		}
		JsonObject changed = store.find("appointments", id);
		announce(s, changed, store.find("merchants", changed.get("channelId").getAsLong()), status);
		return Reply.ok();
	}

	/**
	 * fromDate, toDate -> the open appointments in that window that the user booked or that are at a
	 * merchant whose mobile numbers include the user's, earliest first; none 2.
	 */
	private static Reply details(Store store, Request r) {
		long from = r.longOr("fromDate", -1);
		long to = r.longOr("toDate", -1);
		String phone = r.phone();
		if (phone == null) {
			return Reply.error(Reply.ERROR);
		}
		List<JsonObject> found = store.filter("appointments", a -> isOpen(a) && time(a) >= from && time(a) <= to
				&& (phone.equals(Store.text(a, "userPhone")) || ownedBy(store.find("merchants", a.get("channelId").getAsLong()), phone)));
		if (found.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		found.sort(Comparator.comparingLong(AppointmentApi::time));
		JsonArray answer = new JsonArray();
		for (JsonObject a : found) {
			answer.add(Store.pick(a, APP_KEYS));
		}
		return Reply.ok(answer);
	}

	/** appointId -> the merchant of that appointment as GetMerchantDetails gives it; unknown 2. */
	private static Reply merchantOf(StubServer s, Store store, Request r) {
		JsonObject appointment = store.find("appointments", r.longOr("appointId", -1));
		if (appointment == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject merchant = store.find("merchants", appointment.get("channelId").getAsLong());
		return merchant == null ? Reply.error(Reply.NO_RECORD) : Reply.ok(MerchantApi.details(s, merchant, r));
	}

	/** Puts the merchant's open appointments into appointmentDetailJSON.bookingDetails (BookingDetail list). */
	private static void addBookings(Store store, JsonObject merchant) {
		JsonElement details = merchant.get("appointmentDetailJSON");
		if (details == null || !details.isJsonObject()) {
			return;
		}
		long channelId = merchant.get("id").getAsLong();
		JsonArray bookings = new JsonArray();
		for (JsonObject a : store.filter("appointments", a -> a.get("channelId").getAsLong() == channelId && isOpen(a))) {
			JsonObject booking = new JsonObject();
			booking.addProperty("bookingId", a.get("id").getAsLong());
			booking.addProperty("bookingTime", time(a));
			bookings.add(booking);
		}
		details.getAsJsonObject().add("bookingDetails", bookings);
	}

	/** Open appointments of the merchant at exactly this time, leaving out the one with id except. */
	private static List<JsonObject> open(Store store, long channelId, long time, long except) {
		return store.filter("appointments", a -> a.get("channelId").getAsLong() == channelId && isOpen(a)
				&& time(a) == time && a.get("id").getAsLong() != except);
	}

	private static boolean singleSlots(JsonObject merchant) {
		JsonElement details = merchant.get("appointmentDetailJSON");
		return details == null || !details.isJsonObject() || !details.getAsJsonObject().has("bookingType")
				|| details.getAsJsonObject().get("bookingType").getAsInt() != 2;
	}

	private static boolean isOpen(JsonObject appointment) {
		int status = appointment.get("appointmentStatus").getAsInt();
		return status != REJECTED && status != CANCELLED;
	}

	/** A merchant's mobileNumber may list several numbers, comma-separated, without the country code. */
	static boolean ownedBy(JsonObject merchant, String phone) {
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
	static long time(JsonObject appointment) {
		try {
			return Long.parseLong(appointment.get("appointmentDate").getAsString().trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** appointmentId -> AppointmentStatusJSON {appointmentStatus}; unknown 2. */
	private static Reply status(Store store, Request r) {
		JsonObject appointment = store.find("appointments", r.longOr("appointmentId", -1));
		if (appointment == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject answer = new JsonObject();
		answer.add("appointmentStatus", appointment.get("appointmentStatus"));
		return Reply.ok(answer);
	}

	/**
	 * The event a new (1) or changed appointment creates: to the merchant (kind 10) when it is new or the customer
	 * confirmed or cancelled it, else to the customer who booked it (kind 11).
	 */
	private static void announce(StubServer s, JsonObject appointment, JsonObject merchant, int status) {
		String url = EventApi.pageUrl(s, "/pages/appointment", "appointmentId", appointment.get("id").getAsLong());
		String patient = Store.text(appointment, "bookingName");
		String at = EventApi.when(time(appointment));
		String merchantName = merchant == null ? "" : Store.text(merchant, "name");
		switch (status) {
			case 1:
				EventApi.deliverToMerchant(s, merchant, EventApi.serverEvent(10, "New appointment: " + patient + ", " + at, url));
				break;
			case 4:
				EventApi.deliverToMerchant(s, merchant, EventApi.serverEvent(10, "Appointment confirmed: " + patient + ", " + at, url));
				break;
			case CANCELLED:
				EventApi.deliverToMerchant(s, merchant, EventApi.serverEvent(10, "Appointment cancelled: " + patient + ", " + at, url));
				break;
			default:
				String what = status == 2 ? "accepted" : status == REJECTED ? "rejected" : "rescheduled to " + at;
				EventApi.deliver(s, Store.text(appointment, "userPhone"), EventApi.serverEvent(11, "Appointment " + what + ": "
						+ merchantName, url));
				break;
		}
	}

	/** GET /pages/appointment?appointmentId=N: the appointment, its merchant and its status as a page; unknown 404. */
	private static void page(Store store, HttpExchange ex) throws IOException {
		JsonObject a = store.find("appointments", EventApi.pageId(ex, "appointmentId"));
		if (a == null) {
			EventApi.sendPage(ex, null, null);
			return;
		}
		JsonObject merchant = store.find("merchants", a.get("channelId").getAsLong());
		String[] statuses = { "", "New appointment", "Accepted", "Rejected", "Confirmed", "Cancelled", "Rescheduled" };
		int status = a.get("appointmentStatus").getAsInt();
		EventApi.sendPage(ex, "Appointment at " + (merchant == null ? "" : Store.text(merchant, "name")),
				status > 0 && status < statuses.length ? statuses[status] : "",
				"Name", Store.text(a, "bookingName"), "Time", EventApi.when(time(a)), "Mobile", Store.text(a, "mainMobileNumber"),
				"Age", Store.text(a, "age"), "Gender", Store.text(a, "gender"), "Comments", Store.text(a, "comments"));
	}
}
