// Part of the stand-in server for tests and the start example: opening a promotion (views, media),
// answering its poll, registering through its form.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seeds: promotions.json (every kind of promotion: a poll's questions under widPolls[] with their
 * options, a registration form is a type-15 promotion), data/media/ (the promotions' audio, video,
 * file and web page, served under /media/). Collections written: promotions (viewCount, and each
 * poll option's votes), poll_responses (each submitted poll), registrations (each submitted form).
 */
final class PromotionApi {

	private static final int POLL_MULTIPLE = 2;
	private static final int REGISTRATION_FORM = 15;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/PromotionRead", r -> promotionRead(store, r));
		s.on("Adserver/PollResponse", r -> pollResponse(store, r));
		s.on("Adserver/RegisResponse", r -> regisResponse(store, r));
		File media = new File(System.getProperty("user.dir"), "stubs/server/data/media");
		s.raw("/media/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/media/".length());
			File file = new File(media, name);
			if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
				StubServer.sendText(ex, 404, "no such file: " + name);
				return;
			}
			StubServer.send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
		});
	}

	/** promotionId, cityId -> the promotion's viewCount goes up by one; an unknown promotion -> NO_RECORD. */
	private static Reply promotionRead(Store store, Request r) {
		boolean found = store.update("promotions", r.longOr("promotionId", -1),
				p -> p.addProperty("viewCount", (p.has("viewCount") ? p.get("viewCount").getAsInt() : 0) + 1));
		return found ? Reply.ok() : Reply.error(Reply.NO_RECORD);
	}

	/**
	 * widPollResponse (JSON array of {queid, ansIds}), cityId -> stored in poll_responses, each chosen
	 * option's votes counted. Refused (ERROR) without a user, for an unknown question, an answer that
	 * is not one of its question's options, no answer, or several answers to a single-choice question.
	 */
	private static Reply pollResponse(Store store, Request r) {
		JsonElement answers = r.json("widPollResponse");
		if (r.user == null || answers == null || !answers.isJsonArray() || answers.getAsJsonArray().size() == 0) {
			return Reply.error(Reply.ERROR);
		}
		long promotionId = -1;
		List<long[]> votes = new ArrayList<>();
		for (JsonElement e : answers.getAsJsonArray()) {
			JsonObject answer = e.getAsJsonObject();
			long qid = answer.get("queid").getAsLong();
			JsonObject owner = store.first("promotions", p -> question(p, qid) != null);
			if (owner == null || (promotionId != -1 && promotionId != owner.get("id").getAsLong())) {
				return Reply.error(Reply.ERROR);
			}
			promotionId = owner.get("id").getAsLong();
			JsonObject question = question(owner, qid);
			JsonArray ansIds = answer.has("ansIds") && answer.get("ansIds").isJsonArray() ? answer.getAsJsonArray("ansIds") : new JsonArray();
			Set<Long> chosen = new HashSet<>();
			for (JsonElement id : ansIds) {
				chosen.add(id.getAsLong());
			}
			if (chosen.isEmpty() || (question.get("type").getAsInt() != POLL_MULTIPLE && chosen.size() > 1)) {
				return Reply.error(Reply.ERROR);
			}
			for (long optid : chosen) {
				if (option(question, optid) == null) {
					return Reply.error(Reply.ERROR);
				}
				votes.add(new long[] {qid, optid});
			}
		}
		store.update("promotions", promotionId, p -> {
			for (long[] vote : votes) {
				JsonObject option = option(question(p, vote[0]), vote[1]);
				option.addProperty("votes", (option.has("votes") ? option.get("votes").getAsInt() : 0) + 1);
			}
		});
		JsonObject stored = new JsonObject();
		stored.addProperty("promotionId", promotionId);
		stored.addProperty("userPhone", r.user.phoneNo);
		stored.addProperty("cityId", r.longOr("cityId", -1));
		stored.add("answers", answers);
		store.add("poll_responses", stored);
		return Reply.ok();
	}

	/**
	 * respVO (RegistrationResponseVO), version -> stored in registrations. ALREADY_REGISTERED when one
	 * of its mobile numbers is already registered for that promotion; ERROR without a user, for a
	 * promotion that is no registration form, or without first name, last name, email or mobile number.
	 */
	private static Reply regisResponse(Store store, Request r) {
		JsonElement vo = r.json("respVO");
		if (r.user == null || vo == null || !vo.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject form = vo.getAsJsonObject();
		long promotionId = Store.longOf(form, "promoWidgetId", -1);
		JsonObject promotion = store.find("promotions", promotionId);
		if (promotion == null || promotion.get("type").getAsInt() != REGISTRATION_FORM) {
			return Reply.error(Reply.ERROR);
		}
		for (String field : new String[] {"firstName", "lastName", "email", "mobileNumber"}) {
			if (Store.str(form, field).trim().isEmpty()) {
				return Reply.error(Reply.ERROR);
			}
		}
		Set<String> numbers = numbers(Store.str(form, "mobileNumber"));
		boolean taken = !store.filter("registrations", o -> o.get("promoWidgetId").getAsLong() == promotionId
				&& !Collections.disjoint(numbers, numbers(Store.str(o, "mobileNumber")))).isEmpty();
		if (taken) {
			return Reply.error(Reply.ALREADY_REGISTERED);
		}
		form.remove("id");
		form.addProperty("userPhone", r.user.phoneNo);
		store.add("registrations", form);
		return Reply.ok();
	}

	private static JsonObject question(JsonObject promotion, long qid) {
		if (!promotion.has("widPolls") || !promotion.get("widPolls").isJsonArray()) {
			return null;
		}
		for (JsonElement e : promotion.getAsJsonArray("widPolls")) {
			if (e.getAsJsonObject().get("qid").getAsLong() == qid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject option(JsonObject question, long optid) {
		for (JsonElement e : question.getAsJsonArray("options")) {
			if (e.getAsJsonObject().get("optid").getAsLong() == optid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The digits of each number of a comma-separated list, without leading zeros. */
	private static Set<String> numbers(String list) {
		Set<String> numbers = new HashSet<>();
		for (String number : list.split(",")) {
			String digits = number.replaceAll("[^0-9]", "");
			digits = digits.replaceFirst("^0+", "");
			if (!digits.isEmpty()) {
				numbers.add(digits);
			}
		}
		return numbers;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "mp3":
				return "audio/mpeg";
			case "mp4":
				return "video/mp4";
			case "pdf":
				return "application/pdf";
			case "html":
				return "text/html; charset=utf-8";
			case "txt":
				return "text/plain; charset=utf-8";
			default:
				return "application/octet-stream";
		}
	}
}
