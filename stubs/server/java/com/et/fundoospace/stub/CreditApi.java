// Part of the stand-in server for tests and the start example: reward points (credits) and their history.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Seeds: creditProviders.json, the merchants' loyalty programmes, with the app's CreditProvider keys
 * (id = the credit's creditUserId, firstName, lastName, address, email1, mobileNumber1, orgName,
 * orgAddress, orgUrl) plus the server's own merchantId, pointValue (paise one point is worth) and
 * isRedemptionAvailable; credits.json, a user's balance with a provider {id, phoneNo, coreId,
 * providerId, points}; creditHistory.json, the entries behind the balances with the app's CreditDetails
 * keys {id, coreId, phoneNumber, userId = provider, points (+ earned, - redeemed), destUserId,
 * destUserName, createdDate, isDeleted}. A user is the caller's userVO: same phoneNo, or same coreId.
 */
final class CreditApi {

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/GetCreditV1", r -> credits(store, r));
		s.on("Adserver/GetCreditInfoUser", r -> providerInfo(store, r));
		s.on("Adserver/GetCreditHistoryOfCore", r -> history(store, r));
		s.on("Adserver/GetCreditProviderList", r -> providerList(store, r));
		s.on("Adserver/RedeemCredits", r -> redeem(store, r));
		s.onMerchant((merchant, r) -> merchant.addProperty("loyaltyPoints", loyaltyPoints(store, r.user, merchant.get("id").getAsLong())));
	}

	/** The user's points with the merchant's loyalty programme; none (no programme, no balance) -> 0. */
	private static long loyaltyPoints(Store store, Request.User user, long merchantId) {
		JsonObject provider = store.first("creditProviders", o -> o.get("merchantId").getAsLong() == merchantId);
		JsonObject row = provider == null ? null : balance(store, user, provider.get("id").getAsLong());
		return row == null ? 0 : row.get("points").getAsLong();
	}

	private static boolean mine(Request.User user, JsonObject o, String phoneKey) {
		if (user == null) {
			return false;
		}
		String phone = o.has(phoneKey) ? o.get(phoneKey).getAsString() : null;
		long coreId = o.has("coreId") ? o.get("coreId").getAsLong() : -1;
		return user.phoneNo != null && !user.phoneNo.isEmpty() && user.phoneNo.equals(phone)
				|| user.coreId > 0 && user.coreId == coreId;
	}

	/** The app's Credit for a balance row. */
	private static JsonObject credit(JsonObject provider, long points, Request.User user) {
		JsonObject c = new JsonObject();
		c.addProperty("name", provider.get("orgName").getAsString());
		c.addProperty("creditPoints", points);
		c.addProperty("creditUserId", provider.get("id").getAsLong());
		c.addProperty("isRedemptionAvailable", provider.get("isRedemptionAvailable").getAsBoolean());
		if (user != null && user.coreId > 0) {
			c.addProperty("coreId", user.coreId);
		}
		return c;
	}

	private static JsonObject balance(Store store, Request.User user, long providerId) {
		return store.first("credits", o -> o.get("providerId").getAsLong() == providerId && mine(user, o, "phoneNo"));
	}

	/** userVO, type -> Credit[] of the user's balances, one per provider; none -> NO_RECORD. */
	private static Reply credits(Store store, Request r) {
		List<JsonObject> rows = store.filter("credits", o -> mine(r.user, o, "phoneNo"));
		JsonArray answer = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject provider = store.find("creditProviders", row.get("providerId").getAsLong());
			if (provider != null) {
				answer.add(credit(provider, row.get("points").getAsLong(), r.user));
			}
		}
		return answer.size() == 0 ? Reply.error(Reply.NO_RECORD) : Reply.ok(answer);
	}

	/** creditUserId -> CreditProvider; unknown -> NO_RECORD. */
	private static Reply providerInfo(Store store, Request r) {
		JsonObject provider = store.find("creditProviders", r.longOr("creditUserId", -1));
		if (provider == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		return Reply.ok(Store.pick(provider, "id", "firstName", "lastName", "address", "email1", "mobileNumber1",
				"orgName", "orgAddress", "orgUrl"));
	}

	/** userVO, creditUserId -> the user's CreditDetails[] with that provider, newest first; none -> NO_RECORD. */
	private static Reply history(Store store, Request r) {
		long providerId = r.longOr("creditUserId", -1);
		List<JsonObject> entries = store.filter("creditHistory", o -> o.get("userId").getAsLong() == providerId
				&& !o.get("isDeleted").getAsBoolean() && mine(r.user, o, "phoneNumber"));
		if (entries.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		entries.sort(Comparator.comparingLong((JsonObject o) -> o.get("createdDate").getAsLong()).reversed()
				.thenComparing(Comparator.comparingLong((JsonObject o) -> o.get("id").getAsLong()).reversed()));
		JsonArray answer = new JsonArray();
		entries.forEach(answer::add);
		return Reply.ok(answer);
	}

	/**
	 * userVO, srcProviderId -> Credit[] of the other providers that take redeemed points, with the user's
	 * points there; a source that is unknown or does not redeem -> NO_RECORD.
	 */
	private static Reply providerList(Store store, Request r) {
		long srcId = r.longOr("srcProviderId", -1);
		JsonObject src = store.find("creditProviders", srcId);
		if (src == null || !src.get("isRedemptionAvailable").getAsBoolean()) {
			return Reply.error(Reply.NO_RECORD);
		}
		List<JsonObject> others = store.filter("creditProviders",
				o -> o.get("id").getAsLong() != srcId && o.get("isRedemptionAvailable").getAsBoolean());
		if (others.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonArray answer = new JsonArray();
		for (JsonObject provider : others) {
			JsonObject row = balance(store, r.user, provider.get("id").getAsLong());
			answer.add(credit(provider, row == null ? 0 : row.get("points").getAsLong(), r.user));
		}
		return Reply.ok(answer);
	}

	/**
	 * userVO, points, srcProviderId, destProviderId -> moves points out of the source balance and
	 * points * src.pointValue / dest.pointValue (rounded down) into the destination, with a history entry
	 * on each side. More points than the user holds at the source -> INSUFFICIENT_CREDIT_POINTS; no user,
	 * points not above 0, unknown or equal providers, a provider that does not redeem, or an amount worth
	 * nothing at the destination -> ERROR.
	 */
	private static Reply redeem(Store store, Request r) {
		int points = r.intOr("points", 0);
		JsonObject src = store.find("creditProviders", r.longOr("srcProviderId", -1));
		JsonObject dest = store.find("creditProviders", r.longOr("destProviderId", -1));
		if (r.user == null || points <= 0 || src == null || dest == null
				|| src.get("id").getAsLong() == dest.get("id").getAsLong()
				|| !src.get("isRedemptionAvailable").getAsBoolean() || !dest.get("isRedemptionAvailable").getAsBoolean()) {
			return Reply.error(Reply.ERROR);
		}
		long moved = (long) points * src.get("pointValue").getAsLong() / dest.get("pointValue").getAsLong();
		if (moved <= 0) {
			return Reply.error(Reply.ERROR);
		}
		synchronized (store) {
			JsonObject from = balance(store, r.user, src.get("id").getAsLong());
			if (from == null || from.get("points").getAsLong() < points) {
				return Reply.error(Reply.INSUFFICIENT_CREDIT_POINTS);
			}
			store.update("credits", from.get("id").getAsLong(),
					o -> o.addProperty("points", o.get("points").getAsLong() - points));
			JsonObject to = balance(store, r.user, dest.get("id").getAsLong());
			if (to == null) {
				JsonObject row = ProfileApi.owner(r.user);
				row.addProperty("providerId", dest.get("id").getAsLong());
				row.addProperty("points", moved);
				store.add("credits", row);
			} else {
				store.update("credits", to.get("id").getAsLong(),
						o -> o.addProperty("points", o.get("points").getAsLong() + moved));
			}
			long now = System.currentTimeMillis();
			store.add("creditHistory", entry(r.user, src, -points, dest, now));
			store.add("creditHistory", entry(r.user, dest, moved, src, now));
		}
		return Reply.ok();
	}

	private static JsonObject entry(Request.User user, JsonObject provider, long points, JsonObject other, long time) {
		JsonObject e = new JsonObject();
		e.addProperty("coreId", user.coreId);
		e.addProperty("phoneNumber", user.phoneNo);
		e.addProperty("userId", provider.get("id").getAsLong());
		e.addProperty("points", points);
		e.addProperty("destUserId", other.get("id").getAsLong());
		e.addProperty("destUserName", other.get("orgName").getAsString());
		e.addProperty("createdDate", time);
		e.addProperty("isDeleted", false);
		return e;
	}
}
