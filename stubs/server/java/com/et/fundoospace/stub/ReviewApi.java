// Part of the stand-in server for tests and the start example: merchants' reviews and the merchants' replies.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Seed and state: reviews.json, one object per review with the app's ReviewJSON keys (id, channelComment,
 * createdDate, reviewName, reviewEmail, reviewContactNumber, channelRating, reviewComments of ReviewCommentJSON)
 * plus the server's own channelId (the merchant) and reviewStatus (1 new, 2 accepted, 3 rejected by the merchant).
 * A channel's rating is the mean of its reviews' ratings.
 * <p>
 * Events (EventApi, from "FundooServer"): a new review goes to the merchant's numbers as kind 9, with eventDesc
 * the review's page, http://&lt;host&gt;/pages/review?reviewId=&lt;id&gt;, where the mailbox reads the id from (its
 * Accept/Reject open ReplyReviewDialog -> WriteReviewComment). The merchant's answer goes to the reviewer
 * (reviewContactNumber, the writer's number) as a plain message, kind 0: kind 9 would show the reviewer the
 * merchant's Accept/Reject buttons.
 */
final class ReviewApi {

	static final String[] APP_KEYS = { "id", "channelComment", "createdDate", "reviewName", "reviewEmail",
			"reviewContactNumber", "channelRating", "reviewComments" };
	/** How many of the newest reviews the merchant's details carry. */
	static final int MERCHANT_PAGE_REVIEWS = 3;

	static final int NEW = 1;
	static final int ACCEPTED = 2;
	static final int REJECTED = 3;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/GetReviews", r -> getReviews(store, r));
		s.on("Adserver/WriteReview", r -> writeReview(s, r));
		s.on("Adserver/WriteReviewComment", r -> answered(s, writeReviewComment(store, r), r));
		s.onMerchant((merchant, r) -> {
			List<JsonObject> reviews = newestFirst(store, merchant.get("id").getAsLong());
			if (!reviews.isEmpty()) {
				merchant.addProperty("channelRating", mean(reviews));
				merchant.add("reviewList", appReviews(reviews, MERCHANT_PAGE_REVIEWS));
			}
		});
		s.on("Adserver/ReviewStatus", r -> reviewStatus(store, r));
		s.raw("/pages/review", ex -> page(store, ex));
	}

	/** channelId, limit -> FinalReviewJSON (the channel's rating, its newest reviews up to limit); none -> NO_RECORD. */
	private static Reply getReviews(Store store, Request r) {
		List<JsonObject> reviews = newestFirst(store, r.longOr("channelId", -1));
		if (reviews.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		int limit = r.intOr("limit", -1);
		JsonObject answer = new JsonObject();
		answer.addProperty("channelRating", mean(reviews));
		answer.add("reviewList", appReviews(reviews, limit > 0 ? limit : reviews.size()));
		return Reply.ok(answer);
	}

	/** A new review of a known merchant with text and a rating from 0.5 to 5; unknown merchant -> NO_RECORD, else ERROR. */
	private static Reply writeReview(StubServer s, Request r) {
		Store store = s.store();
		long channelId = r.longOr("channelId", -1);
		if (store.find("merchants", channelId) == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		String text = r.dec("review");
		double rating = r.doubleOr("rating", -1);
		if (text == null || text.trim().isEmpty() || rating < 0.5 || rating > 5) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject review = new JsonObject();
		review.addProperty("channelId", channelId);
		review.addProperty("channelComment", text);
		review.addProperty("createdDate", System.currentTimeMillis());
		review.addProperty("reviewName", r.dec("name"));
		review.addProperty("reviewEmail", r.dec("email"));
		review.addProperty("reviewContactNumber", r.dec("mobileNumber"));
		review.addProperty("channelRating", rating);
		review.add("reviewComments", new JsonArray());
		review.addProperty("reviewStatus", NEW);
		written(s, store.add("reviews", review));
		return Reply.ok();
	}

	/**
	 * The merchant's answer to a new review: type 1 accepts (reply text optional), 2 rejects (text needed); the text
	 * is kept as a comment on the review. Unknown review -> NO_RECORD; already answered -> SLOT_ALREADY_PROCESSED.
	 */
	private static Reply writeReviewComment(Store store, Request r) {
		int type = r.intOr("type", -1);
		String text = r.dec("review");
		boolean hasText = text != null && !text.trim().isEmpty();
		if (type != 1 && type != 2 || type == 2 && !hasText) {
			return Reply.error(Reply.ERROR);
		}
		int[] code = { Reply.SUCCESS };
		boolean found = store.update("reviews", r.longOr("reviewId", -1), review -> {
			if (review.has("reviewStatus") && review.get("reviewStatus").getAsInt() != NEW) {
				code[0] = Reply.SLOT_ALREADY_PROCESSED;
				return;
			}
			review.addProperty("reviewStatus", type == 1 ? ACCEPTED : REJECTED);
			if (hasText) {
				JsonObject comment = new JsonObject();
				comment.addProperty("id", nextCommentId(store));
				comment.addProperty("channelComment", text);
				comment.addProperty("createdDate", System.currentTimeMillis());
				comment.addProperty("reviewName", r.dec("name"));
				comment.addProperty("reviewContactNumber", r.dec("mobileNumber"));
				comment.addProperty("channelReviewId", review.get("id").getAsLong());
				if (!review.has("reviewComments") || !review.get("reviewComments").isJsonArray()) {
					review.add("reviewComments", new JsonArray());
				}
				review.getAsJsonArray("reviewComments").add(comment);
			}
		});
		return !found ? Reply.error(Reply.NO_RECORD) : code[0] == Reply.SUCCESS ? Reply.ok() : Reply.error(code[0]);
	}

	private static List<JsonObject> newestFirst(Store store, long channelId) {
		List<JsonObject> reviews = store.filter("reviews", o -> o.get("channelId").getAsLong() == channelId);
		reviews.sort(Comparator.comparingLong((JsonObject o) -> o.get("createdDate").getAsLong())
				.thenComparingLong(o -> o.get("id").getAsLong()).reversed());
		return reviews;
	}

	private static float mean(List<JsonObject> reviews) {
		double sum = 0;
		for (JsonObject review : reviews) {
			sum += review.get("channelRating").getAsDouble();
		}
		return (float) (sum / reviews.size());
	}

	private static JsonArray appReviews(List<JsonObject> reviews, int limit) {
		JsonArray list = new JsonArray();
		for (JsonObject review : reviews.subList(0, Math.min(limit, reviews.size()))) {
			list.add(Store.pick(review, APP_KEYS));
		}
		return list;
	}

	/** One more than the highest comment id on any review (called under the store's lock, inside update). */
	private static long nextCommentId(Store store) {
		long max = 0;
		for (JsonElement review : store.all("reviews")) {
			JsonElement comments = review.getAsJsonObject().get("reviewComments");
			if (comments != null && comments.isJsonArray()) {
				for (JsonElement comment : comments.getAsJsonArray()) {
					max = Math.max(max, comment.getAsJsonObject().get("id").getAsLong());
				}
			}
		}
		return max + 1;
	}

	/** reviewId -> ReviewStatusVO {reviewStatus} (1 new, 2 accepted, 3 rejected); unknown -> NO_RECORD. */
	private static Reply reviewStatus(Store store, Request r) {
		JsonObject review = store.find("reviews", r.longOr("reviewId", -1));
		if (review == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("reviewStatus", review.has("reviewStatus") ? review.get("reviewStatus").getAsInt() : NEW);
		return Reply.ok(answer);
	}

	/** The merchant's event (kind 9) for a new review. */
	private static void written(StubServer s, JsonObject review) {
		long channelId = review.get("channelId").getAsLong();
		String stars = review.get("channelRating").getAsString().replaceAll("\\.0$", "");
		EventApi.deliverToMerchant(s, s.store().find("merchants", channelId), EventApi.serverEvent(9,
				"New review: " + stars + " stars from " + Store.text(review, "reviewName"),
				EventApi.pageUrl(s, "/pages/review", "reviewId", review.get("id").getAsLong())));
	}

	/** After a stored WriteReviewComment: a message (kind 0) to the reviewer with the merchant's answer. */
	private static Reply answered(StubServer s, Reply reply, Request r) {
		if (reply.code != Reply.SUCCESS) {
			return reply;
		}
		JsonObject review = s.store().find("reviews", r.longOr("reviewId", -1));
		String phone = Store.text(review, "reviewContactNumber");
		if (phone == null || phone.trim().isEmpty()) {
			return reply;
		}
		String merchant = Store.text(s.store().find("merchants", review.get("channelId").getAsLong()), "name");
		boolean accepted = review.get("reviewStatus").getAsInt() == ACCEPTED;
		String text = r.dec("review");
		EventApi.deliver(s, phone, EventApi.serverEvent(0, "Your review of " + merchant + (accepted ? " was accepted" : " was rejected"),
				merchant + (accepted ? " accepted" : " rejected") + " your review \"" + Store.text(review, "channelComment") + "\""
				+ (text == null || text.trim().isEmpty() ? "." : ". Reply: " + text.trim())));
		return reply;
	}

	/** GET /pages/review?reviewId=N: the review, its status and the merchant's replies; unknown 404. */
	private static void page(Store store, HttpExchange ex) throws IOException {
		JsonObject review = store.find("reviews", EventApi.pageId(ex, "reviewId"));
		if (review == null) {
			EventApi.sendPage(ex, null, null);
			return;
		}
		int status = review.has("reviewStatus") ? review.get("reviewStatus").getAsInt() : NEW;
		StringBuilder replies = new StringBuilder();
		if (review.has("reviewComments") && review.get("reviewComments").isJsonArray()) {
			for (JsonElement comment : review.getAsJsonArray("reviewComments")) {
				replies.append(replies.length() > 0 ? " / " : "").append(Store.text(comment.getAsJsonObject(), "channelComment"));
			}
		}
		EventApi.sendPage(ex, "Review of " + Store.text(store.find("merchants", review.get("channelId").getAsLong()), "name"),
				status == ACCEPTED ? "Accepted" : status == REJECTED ? "Rejected" : "New review",
				"Name", Store.text(review, "reviewName"), "Rating", Store.text(review, "channelRating"),
				"Review", Store.text(review, "channelComment"), "Reply", replies.length() > 0 ? replies.toString() : null);
	}
}
