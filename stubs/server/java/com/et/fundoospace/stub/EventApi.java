// Part of the stand-in server for tests and the start example: messages (events), their attachments and feedback.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Collections:
 * <ul>
 * <li>"events": {id (eventId), from (sender's number, or "FundooServer"), senderId (user id; absent for a
 * server event), count, isChatEvent, masterId, state "created" (GetEventId) / "published" (UploadEvent) /
 * "complete" (EventComplete type 1), createdOn, publishedOn, completedOn, recipients [{number, userId}],
 * event (the Event as recipients get it)}</li>
 * <li>"attachments": {id (attachmentId), eventId, fileName, fileSize, mimeType}; ids come from GetEventId,
 * the rest from UploadEvent. The bytes are Store file "attachment-&lt;id&gt;", written by the upload
 * socket (collection "uploads": {id, fileName, fileSize, storedBytes}).</li>
 * <li>"inbox": one per recipient: {id, eventId, to (the number), userId, ready (the sender finished:
 * EventComplete type 1; server events at once), delivered (GetChatEvent handed it out), read (EventRead),
 * complete (EventComplete type 2: attachments downloaded), event}</li>
 * <li>"feedback": {id, mobileNumber, subject, comment, receivedOn}</li>
 * <li>"refusedEventIds": {id, from, refusedOn}: GetEventId asked by a user the server does not know</li>
 * <li>"imTexts": {id, imMasterID, message, type, createdBy, recepientList, createdDate}</li>
 * </ul>
 * A caller is the user its userVO names with the number validated on the calling device; an unknown user
 * gets ERROR (GetEventId: 5, DELETE_BY_USER, inside data as the upload thread reads it), a number that is
 * not validated on this device gets 100 (DEVICE_DEACTIVATE).
 * Other server classes hand a user an event with {@link #deliver}, a merchant with {@link #deliverToMerchant};
 * {@link #serverEvent} builds one of the kinds the mailbox shows, {@link #sendPage} the page it links to.
 */
public final class EventApi {

	static final String EVENTS = "events";
	static final String ATTACHMENTS = "attachments";
	static final String INBOX = "inbox";
	/** An event's life on the server, as ConfigurationVO.EXPIRY_LENGTH (5 days) in the app. */
	static final long EXPIRY_MS = 5L * 24 * 60 * 60 * 1000;
	static final String SERVER_SENDER = "FundooServer";
	private static final int DELETE_BY_USER = 5;
	private static final int DEVICE_DEACTIVATE = 100;

	/** The Event members a sender's event passes on to its recipients as they are. */
	private static final String[] PASSED_ON = { "eventName", "eventDesc", "mimeType", "isReply", "isChatEvent", "masterId",
			"parentEventId", "isTranslateMessage", "twitterUserName", "serverMessageCode", "alternateMessage",
			"alternateSubject", "type" };

	static void register(StubServer s) {
		s.on("FundooSpace/GetEventId", r -> eventId(s, r));
		s.on("FundooSpace/UploaderServlet", r -> storedBytes(s, r));
		s.on("FundooSpace/UploadEvent", r -> publish(s, r));
		s.on("FundooSpace/EventComplete", r -> complete(s, r));
		s.on("FundooSpace/EventRead", r -> read(s, r));
		s.on("FundooSpace/GetChatEvent", r -> fetch(s, r));
		s.on("FundooSpace/PushIMText", r -> imText(s, r));
		s.on("FundooSpace/FSFeedback", r -> feedback(s, r));
		s.raw("/Server/GetAttachment", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			Request r = s.readForm(body);
			long id = r.longOr("attachmentId", -1);
			long from = r.longOr("downloadedBytes", 0);
			byte[] data = s.store().find(ATTACHMENTS, id) == null ? null : s.store().file("attachment-" + id);
			if (data == null) {
				StubServer.sendText(ex, 404, "no attachment " + id);
			} else if (from < 0 || from > data.length) {
				StubServer.sendText(ex, 416, "offset " + from + " outside " + data.length + " bytes");
			} else {
				byte[] rest = new byte[data.length - (int) from];
				System.arraycopy(data, (int) from, rest, 0, rest.length);
				StubServer.send(ex, 200, "application/octet-stream", rest);
			}
		});
	}

	/**
	 * Stores event for the user whose number toPhone is ("+&lt;isd&gt;&lt;number&gt;", the same without
	 * "+", or the national number) and returns the stored copy with its new eventId. event holds the app's Event members (eventName,
	 * eventDesc, isChatEvent, alternateMessage, alternateSubject, eventFrom, ...); unset members get: eventFrom
	 * "FundooServer", eventDesc "" (the mailbox reads it as text), startDate now, endDate now + 5 days, status 1 (unread), received 0, receipientList
	 * [{number: toPhone}], type 1, mimeType 0. GetChatEvent hands it out to that number's user at the next
	 * fetch, also when the number registers only later. No number (null or "") -> nothing stored, null.
	 */
	public static JsonObject deliver(StubServer s, String toPhone, JsonObject event) {
		if (toPhone == null || toPhone.isEmpty()) {
			return null;
		}
		Store store = s.store();
		long now = System.currentTimeMillis();
		JsonObject e = event.deepCopy();
		defaults(e, "eventFrom", SERVER_SENDER);
		defaults(e, "eventName", "");
		defaults(e, "eventDesc", "");
		defaults(e, "startDate", now);
		defaults(e, "endDate", now + EXPIRY_MS);
		defaults(e, "type", 1);
		defaults(e, "mimeType", 0);
		defaults(e, "isChatEvent", 0);
		defaults(e, "senderCountryCode", "");
		if (!e.has("receipientList")) {
			JsonArray to = new JsonArray();
			JsonObject recipient = new JsonObject();
			recipient.addProperty("number", toPhone);
			to.add(recipient);
			e.add("receipientList", to);
		}
		e.addProperty("status", 1);
		e.addProperty("received", 0);
		JsonObject record = new JsonObject();
		record.add("from", e.get("eventFrom"));
		record.addProperty("count", 0);
		record.add("isChatEvent", e.get("isChatEvent"));
		record.addProperty("state", "complete");
		record.addProperty("createdOn", now);
		record.addProperty("publishedOn", now);
		record.addProperty("completedOn", now);
		long eventId = store.add(EVENTS, record).get("id").getAsLong();
		e.addProperty("eventId", eventId);
		JsonObject user = UserApi.registeredUser(store, toPhone, "");
		JsonArray recipients = new JsonArray();
		recipients.add(recipient(toPhone, user));
		store.update(EVENTS, eventId, o -> {
			o.add("recipients", recipients);
			o.add("event", e.deepCopy());
		});
		addToInbox(store, eventId, toPhone, user, e, true);
		return e.deepCopy();
	}

	/** userVO, count, [masterId, isChatEvent] -> {"eventId": n, "attachmentId": [count new ids]}. */
	private static Reply eventId(StubServer s, Request r) {
		Store store = s.store();
		if (UserApi.byUserVO(store, r.user) == null) {
			JsonObject refused = new JsonObject();
			refused.addProperty("from", r.user == null ? null : r.user.phoneNo);
			refused.addProperty("refusedOn", System.currentTimeMillis());
			store.add("refusedEventIds", refused);
			JsonObject stop = new JsonObject();
			stop.addProperty("responseCode", DELETE_BY_USER);
			return Reply.of(DELETE_BY_USER, stop);
		}
		JsonObject user = UserApi.activeCaller(store, r);
		if (user == null) {
			return Reply.error(DEVICE_DEACTIVATE);
		}
		int count = r.intOr("count", -1);
		if (count < 0) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject record = new JsonObject();
		record.add("from", user.get("phoneNo"));
		record.add("senderId", user.get("id"));
		record.addProperty("count", count);
		record.addProperty("isChatEvent", r.intOr("isChatEvent", 0));
		record.addProperty("masterId", r.longOr("masterId", -1));
		record.addProperty("state", "created");
		record.addProperty("createdOn", System.currentTimeMillis());
		long eventId = store.add(EVENTS, record).get("id").getAsLong();
		JsonArray ids = new JsonArray();
		for (int i = 0; i < count; i++) {
			JsonObject attachment = new JsonObject();
			attachment.addProperty("eventId", eventId);
			ids.add(store.add(ATTACHMENTS, attachment).get("id"));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("eventId", eventId);
		answer.add("attachmentId", ids);
		return Reply.ok(answer);
	}

	/** type 1, attachmentId, fileName, eventId -> the count of the attachment's bytes stored, as text. */
	private static Reply storedBytes(StubServer s, Request r) {
		JsonObject attachment = s.store().find(ATTACHMENTS, r.longOr("attachmentId", -1));
		if (r.intOr("type", -1) != 1 || attachment == null) {
			return Reply.error(Reply.ERROR);
		}
		if (attachment.get("eventId").getAsLong() != r.longOr("eventId", -1)) {
			return Reply.error(Reply.ERROR);
		}
		byte[] data = s.store().file("attachment-" + attachment.get("id").getAsLong());
		return Reply.ok(new JsonPrimitive(data == null ? 0 : data.length));
	}

	/**
	 * userVO, eventVO (the sender's Event, its id from GetEventId) -> stores it for each recipient who is a
	 * registered user; answers the Event with endDate and, in receipientList, the recipients who are not
	 * users (the app invites them by SMS). Publishing an event again changes nothing and answers the same.
	 * A sender's event without eventDesc reaches its recipients with "" (shared deals, promotions and channels
	 * are read with eventDesc.contentEquals). Its eventFrom is the sender's number, which holds the country
	 * code, so senderCountryCode is "" (a reply goes to "+" + senderCountryCode + eventFrom).
	 */
	private static Reply publish(StubServer s, Request r) {
		Store store = s.store();
		JsonObject caller = UserApi.activeCaller(store, r);
		if (caller == null) {
			return callerError(store, r);
		}
		JsonElement sent = r.json("eventVO");
		if (sent == null || !sent.isJsonObject() || !sent.getAsJsonObject().has("eventId")) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject event = sent.getAsJsonObject();
		long eventId = event.get("eventId").getAsLong();
		JsonObject record = store.find(EVENTS, eventId);
		if (record == null || !record.has("senderId") || record.get("senderId").getAsLong() != caller.get("id").getAsLong()) {
			return Reply.error(Reply.ERROR);
		}
		if (!"created".equals(record.get("state").getAsString())) {
			return Reply.ok(publishAnswer(record));
		}
		JsonArray sentRecipients = event.has("receipientList") && event.get("receipientList").isJsonArray()
				? event.getAsJsonArray("receipientList") : new JsonArray();
		if (sentRecipients.size() == 0) {
			return Reply.error(Reply.ERROR);
		}
		JsonArray sentAttachments = event.has("attachmentList") && event.get("attachmentList").isJsonArray()
				? event.getAsJsonArray("attachmentList")
				: event.has("attachmentArrayList") && event.get("attachmentArrayList").isJsonArray()
				? event.getAsJsonArray("attachmentArrayList") : new JsonArray();
		JsonArray attachments = new JsonArray();
		for (JsonElement a : sentAttachments) {
			JsonObject sentAttachment = a.getAsJsonObject();
			long id = sentAttachment.has("attachmentId") ? sentAttachment.get("attachmentId").getAsLong() : -1;
			JsonObject stored = store.find(ATTACHMENTS, id);
			if (stored == null || stored.get("eventId").getAsLong() != eventId) {
				return Reply.error(Reply.ERROR);
			}
			byte[] data = store.file("attachment-" + id);
			JsonObject upload = store.find("uploads", id);
			long size = sentAttachment.has("fileSize") ? sentAttachment.get("fileSize").getAsLong()
					: upload != null ? upload.get("fileSize").getAsLong() : data == null ? 0 : data.length;
			store.update(ATTACHMENTS, id, o -> {
				o.add("fileName", sentAttachment.get("fileName"));
				o.addProperty("fileSize", size);
				o.add("mimeType", sentAttachment.get("mimeType"));
			});
			JsonObject attachment = new JsonObject();
			attachment.addProperty("attachmentId", id);
			attachment.addProperty("eventId", eventId);
			attachment.add("fileName", sentAttachment.get("fileName"));
			attachment.add("mimeType", sentAttachment.get("mimeType"));
			attachment.addProperty("isDownloaded", 0);
			attachment.addProperty("fileSize", size);
			attachment.addProperty("transferedBytes", 0);
			attachments.add(attachment);
		}
		long now = System.currentTimeMillis();
		JsonObject delivered = Store.pick(event, PASSED_ON);
		defaults(delivered, "eventDesc", "");
		delivered.addProperty("eventId", eventId);
		delivered.add("attachmentList", attachments);
		delivered.addProperty("isAttachmentPresent", attachments.size() > 0);
		delivered.add("receipientList", sentRecipients.deepCopy());
		delivered.add("eventFrom", caller.get("phoneNo"));
		delivered.addProperty("senderCountryCode", "");
		delivered.addProperty("status", 1);
		delivered.addProperty("received", 0);
		delivered.addProperty("startDate", now);
		delivered.addProperty("endDate", now + EXPIRY_MS);
		JsonArray recipients = new JsonArray();
		for (JsonElement e : sentRecipients) {
			String number = e.isJsonObject() && e.getAsJsonObject().has("number") ? e.getAsJsonObject().get("number").getAsString() : null;
			if (number == null) {
				continue;
			}
			JsonObject user = UserApi.registeredUser(store, number, UserApi.isdDigits(caller));
			recipients.add(recipient(number, user));
			if (user != null) {
				addToInbox(store, eventId, number, user, delivered, false);
			}
		}
		store.update(EVENTS, eventId, o -> {
			o.addProperty("state", "published");
			o.addProperty("publishedOn", now);
			o.add("recipients", recipients);
			o.add("event", delivered);
		});
		return Reply.ok(publishAnswer(store.find(EVENTS, eventId)));
	}

	/** The published event with, as receipientList, the recipients who are not users. */
	private static JsonObject publishAnswer(JsonObject record) {
		JsonObject answer = record.getAsJsonObject("event").deepCopy();
		JsonArray unregistered = new JsonArray();
		for (JsonElement e : record.getAsJsonArray("recipients")) {
			JsonObject recipient = e.getAsJsonObject();
			if (!recipient.has("userId")) {
				JsonObject r = new JsonObject();
				r.add("number", recipient.get("number"));
				unregistered.add(r);
			}
		}
		answer.add("receipientList", unregistered);
		return answer;
	}

	/**
	 * userVO, type, eventId. Type 1: the sender's upload is done, the recipients can fetch it (ERROR when the
	 * event is not the caller's or not published). Type 2: the recipient got the attachments (NO_RECORD when
	 * the event was not delivered to the caller).
	 */
	private static Reply complete(StubServer s, Request r) {
		Store store = s.store();
		JsonObject caller = UserApi.activeCaller(store, r);
		if (caller == null) {
			return callerError(store, r);
		}
		long eventId = r.longOr("eventId", -1);
		long now = System.currentTimeMillis();
		int type = r.intOr("type", -1);
		if (type == 1) {
			JsonObject record = store.find(EVENTS, eventId);
			if (record == null || !record.has("senderId") || record.get("senderId").getAsLong() != caller.get("id").getAsLong()
					|| "created".equals(record.get("state").getAsString())) {
				return Reply.error(Reply.ERROR);
			}
			if ("published".equals(record.get("state").getAsString())) {
				store.update(EVENTS, eventId, o -> {
					o.addProperty("state", "complete");
					o.addProperty("completedOn", now);
				});
				for (JsonObject entry : store.filter(INBOX, o -> o.get("eventId").getAsLong() == eventId)) {
					store.update(INBOX, entry.get("id").getAsLong(), o -> o.addProperty("ready", true));
				}
			}
			return Reply.ok();
		}
		if (type == 2) {
			JsonObject entry = inboxEntry(store, caller, eventId);
			if (entry == null) {
				return Reply.error(Reply.NO_RECORD);
			}
			store.update(INBOX, entry.get("id").getAsLong(), o -> {
				o.addProperty("complete", true);
				o.addProperty("completedOn", now);
			});
			return Reply.ok();
		}
		return Reply.error(Reply.ERROR);
	}

	/** userVO, eventId -> the caller's copy is marked read; NO_RECORD when the caller never got it. */
	private static Reply read(StubServer s, Request r) {
		Store store = s.store();
		JsonObject caller = UserApi.activeCaller(store, r);
		if (caller == null) {
			return callerError(store, r);
		}
		JsonObject entry = inboxEntry(store, caller, r.longOr("eventId", -1));
		if (entry == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		long now = System.currentTimeMillis();
		store.update(INBOX, entry.get("id").getAsLong(), o -> {
			o.addProperty("read", true);
			o.addProperty("readOn", now);
		});
		return Reply.ok();
	}

	/**
	 * userVO, [latitude, longitude], isChat -> Event[] of the caller's events that are ready, not yet
	 * delivered and not expired, oldest first; they are then marked delivered. None -> NO_RECORD.
	 */
	private static Reply fetch(StubServer s, Request r) {
		Store store = s.store();
		JsonObject caller = UserApi.activeCaller(store, r);
		if (caller == null) {
			return callerError(store, r);
		}
		long now = System.currentTimeMillis();
		List<JsonObject> entries = store.filter(INBOX, o -> o.get("ready").getAsBoolean() && !o.get("delivered").getAsBoolean()
				&& o.getAsJsonObject("event").get("endDate").getAsLong() > now && isFor(o, caller));
		if (entries.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonArray events = new JsonArray();
		for (JsonObject entry : entries) {
			events.add(entry.get("event"));
			store.update(INBOX, entry.get("id").getAsLong(), o -> {
				o.addProperty("delivered", true);
				o.addProperty("deliveredOn", now);
				o.add("userId", caller.get("id"));
			});
		}
		return Reply.ok(events);
	}

	/** userVO, imTextVO -> the stored IMTextVO (id, imMasterID: a new one when it had none, createdDate, createdBy). */
	private static Reply imText(StubServer s, Request r) {
		Store store = s.store();
		JsonObject caller = UserApi.activeCaller(store, r);
		if (caller == null) {
			return callerError(store, r);
		}
		JsonElement sent = r.json("imTextVO");
		if (sent == null || !sent.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject text = Store.pick(sent.getAsJsonObject(), "imMasterID", "message", "type", "recepientList");
		if (Store.longOf(text, "imMasterID", 0) <= 0) {
			JsonObject master = new JsonObject();
			master.add("createdBy", caller.get("phoneNo"));
			master.add("recepientList", text.get("recepientList"));
			text.add("imMasterID", store.add("imMasters", master).get("id"));
		}
		text.addProperty("createdDate", System.currentTimeMillis());
		text.add("createdBy", caller.get("phoneNo"));
		JsonObject stored = store.add("imTexts", text);
		JsonArray recipients = stored.has("recepientList") && stored.get("recepientList").isJsonArray()
				? stored.getAsJsonArray("recepientList") : new JsonArray();
		stored.addProperty("isGroup", recipients.size() > 1);
		stored.addProperty("isBlock", false);
		return Reply.ok(stored);
	}

	/** mobileNumber, comment, subject -> stored in "feedback"; an empty comment -> ERROR. */
	private static Reply feedback(StubServer s, Request r) {
		String comment = r.dec("comment");
		if (comment == null || comment.trim().isEmpty()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("mobileNumber", r.dec("mobileNumber"));
		feedback.addProperty("subject", r.dec("subject"));
		feedback.addProperty("comment", comment);
		feedback.addProperty("receivedOn", System.currentTimeMillis());
		s.store().add("feedback", feedback);
		return Reply.ok();
	}

	/** ERROR for an unknown user, DEVICE_DEACTIVATE for a number not validated on the calling device. */
	private static Reply callerError(Store store, Request r) {
		return Reply.error(UserApi.byUserVO(store, r.user) == null ? Reply.ERROR : DEVICE_DEACTIVATE);
	}

	private static JsonObject inboxEntry(Store store, JsonObject caller, long eventId) {
		return store.first(INBOX, o -> o.get("eventId").getAsLong() == eventId && isFor(o, caller));
	}

	/** An entry is the user's when it names the user, or names no user and its number is the user's. */
	private static boolean isFor(JsonObject entry, JsonObject user) {
		if (entry.has("userId")) {
			return entry.get("userId").getAsLong() == user.get("id").getAsLong();
		}
		return UserApi.hasNumber(user, entry.get("to").getAsString());
	}

	private static void addToInbox(Store store, long eventId, String to, JsonObject user, JsonObject event, boolean ready) {
		JsonObject entry = new JsonObject();
		entry.addProperty("eventId", eventId);
		entry.addProperty("to", to);
		if (user != null) {
			entry.add("userId", user.get("id"));
		}
		entry.addProperty("ready", ready);
		entry.addProperty("delivered", false);
		entry.addProperty("read", false);
		entry.addProperty("complete", false);
		entry.add("event", event.deepCopy());
		store.add(INBOX, entry);
	}

	private static JsonObject recipient(String number, JsonObject user) {
		JsonObject recipient = new JsonObject();
		recipient.addProperty("number", number);
		if (user != null) {
			recipient.add("userId", user.get("id"));
		}
		return recipient;
	}

	private static void defaults(JsonObject o, String key, Object value) {
		if (o.has(key) && !o.get(key).isJsonNull()) {
			return;
		}
		if (value instanceof Number) {
			o.addProperty(key, (Number) value);
		} else {
			o.addProperty(key, (String) value);
		}
	}

	/**
	 * An event of one of the kinds MessageDetailsFragment shows by isChatEvent (0 message, 7/8 order, 9 review,
	 * 10/11 appointment, 12 cab, 13/14 table booking) from "FundooServer": subject eventName, eventDesc (the
	 * text, or the page URL the kind reads its id from), mimeType 6 (HTML) when eventDesc is a page, else 2.
	 */
	static JsonObject serverEvent(int kind, String subject, String desc) {
		JsonObject event = new JsonObject();
		event.addProperty("isChatEvent", kind);
		event.addProperty("eventName", subject);
		event.addProperty("eventDesc", desc);
		event.addProperty("mimeType", desc.startsWith("http://") ? 6 : 2);
		return event;
	}

	/**
	 * Delivers event to each of the merchant's mobile numbers (mobileNumber: national numbers, comma-separated),
	 * each as "+&lt;calling code of the country of the merchant's city&gt;&lt;number&gt;" when that is known.
	 */
	static void deliverToMerchant(StubServer s, JsonObject merchant, JsonObject event) {
		if (merchant == null || !merchant.has("mobileNumber") || merchant.get("mobileNumber").isJsonNull()) {
			return;
		}
		JsonObject city = merchant.has("cityId") ? s.store().find("cities", merchant.get("cityId").getAsLong()) : null;
		JsonObject country = city != null && city.has("countryId") ? s.store().find("countries", city.get("countryId").getAsLong()) : null;
		String isd = country == null ? "" : UserApi.isdDigits(country);
		for (String number : merchant.get("mobileNumber").getAsString().split(",")) {
			String digits = number.replaceAll("[^0-9]", "");
			if (!digits.isEmpty()) {
				deliver(s, isd.isEmpty() || number.trim().startsWith("+") ? number.trim() : "+" + isd + digits, event);
			}
		}
	}

	/** The URL of a stand-in page, http://&lt;fs.host&gt;&lt;path&gt;?&lt;key&gt;=&lt;id&gt; (no '%' in it). */
	static String pageUrl(StubServer s, String path, String key, long id) {
		return "http://" + s.host() + path + "?" + key + "=" + id;
	}

	/** The id a page request names in its query (e.g. appointmentId=5), or -1. */
	static long pageId(HttpExchange ex, String key) {
		return Request.parse(ex.getRequestURI().getRawQuery()).longOr(key, -1);
	}

	/**
	 * Sends a small HTML page: the title as heading, the status line (id "status") and a table of label/value
	 * rows (null values are left out); title null -> 404.
	 */
	static void sendPage(HttpExchange ex, String title, String status, String... labelsAndValues) throws IOException {
		if (title == null) {
			StubServer.sendText(ex, 404, "no such record");
			return;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head><body><h1>").append(escape(title))
				.append("</h1><p id=\"status\">").append(escape(status)).append("</p><table>");
		for (int i = 0; i + 1 < labelsAndValues.length; i += 2) {
			if (labelsAndValues[i + 1] != null) {
				html.append("<tr><th>").append(escape(labelsAndValues[i])).append("</th><td>")
						.append(escape(labelsAndValues[i + 1])).append("</td></tr>");
			}
		}
		html.append("</table></body></html>");
		StubServer.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A time in ms as the pages and subjects show it, e.g. "5 Jan 2026, 10:30 AM". */
	static String when(long ms) {
		return new SimpleDateFormat("d MMM yyyy, hh:mm a").format(new Date(ms));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
