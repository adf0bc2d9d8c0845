// Part of the stand-in server for tests and the start example: deals of cities.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed: deals.json, the app's Deal keys {id, name, description, filePath (image URL), url, discount,
 * favCount, isRedirect, isGlobal, isFavMarked} plus the server's cityId (a city's deal) or countryId (an
 * isGlobal deal: every city of that country), and createdHoursAgo / expiresInHours, which become
 * createdDate / expiryDate (ms) when the server starts. A deal is live until its expiryDate.
 */
final class DealApi {

	static final String DEALS = "deals";
	private static final String[] DEAL_KEYS = { "id", "name", "description", "filePath", "sdPath", "url", "discount", "favCount",
			"createdDate", "expiryDate", "isRedirect", "isGlobal", "isFavMarked" };
	private static final long HOUR = 60L * 60 * 1000;

	static void register(StubServer s) {
		Store store = s.store();
		long now = System.currentTimeMillis();
		for (JsonObject deal : store.filter(DEALS, o -> o.has("expiresInHours"))) {
			store.update(DEALS, deal.get("id").getAsLong(), o -> {
				o.addProperty("createdDate", now - Store.longOf(o, "createdHoursAgo", 0) * HOUR);
				o.addProperty("expiryDate", now + o.get("expiresInHours").getAsLong() * HOUR);
				o.remove("createdHoursAgo");
				o.remove("expiresInHours");
			});
		}
		s.on("Adserver/GetDeals", r -> deals(store, r));
	}

	/**
	 * With dealIds (comma-separated): those deals that are live, in any city; none -> NO_RECORD.
	 * Otherwise cityId / stateId / countryId (the place, as CatalogApi reads it), [key], limit, offset ->
	 * Deal[] of the place's live deals (and the live global deals of its countries) whose name or
	 * description contains every word of key, newest first, from offset, up to limit (&lt;= 0: all).
	 * None there -> success without data (the app's list treats a reply that parses to null as no
	 * deals). An unknown city -> ERROR.
	 */
	private static Reply deals(Store store, Request r) {
		long now = System.currentTimeMillis();
		if (r.has("dealIds")) {
			Set<Long> ids = new HashSet<>();
			String raw = r.dec("dealIds");
			for (String id : (raw == null ? "" : raw).split(",")) {
				try {
					ids.add(Long.parseLong(id.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
			List<JsonObject> found = store.filter(DEALS, o -> ids.contains(o.get("id").getAsLong()) && live(o, now));
			if (found.isEmpty()) {
				return Reply.error(Reply.NO_RECORD);
			}
			JsonArray answer = new JsonArray();
			for (JsonObject deal : found) {
				answer.add(Store.pick(deal, DEAL_KEYS));
			}
			return Reply.ok(answer);
		}
		Set<Long> place = CatalogApi.place(store, r);
		if (place == null) {
			return Reply.error(Reply.ERROR);
		}
		ProfileApi.rememberPlace(store, r);
		Set<Long> countries = new HashSet<>();
		for (long cityId : place) {
			countries.add(store.find("cities", cityId).get("countryId").getAsLong());
		}
		List<String> words = CatalogApi.words(r.dec("key"));
		List<JsonObject> found = store.filter(DEALS, o -> live(o, now)
				&& (CatalogApi.inPlace(o, place) || o.has("isGlobal") && o.get("isGlobal").getAsBoolean()
						&& o.has("countryId") && countries.contains(o.get("countryId").getAsLong()))
				&& CatalogApi.hasAll(Store.str(o, "name") + " " + Store.str(o, "description"), words));
		found.sort(Comparator.comparingLong((JsonObject o) -> o.get("createdDate").getAsLong())
				.thenComparingLong(o -> o.get("id").getAsLong()).reversed());
		int offset = Math.max(0, r.intOr("offset", 0));
		int limit = r.intOr("limit", -1);
		JsonArray answer = new JsonArray();
		for (int i = offset; i < found.size() && (limit <= 0 || answer.size() < limit); i++) {
			answer.add(Store.pick(found.get(i), DEAL_KEYS));
		}
		return answer.size() == 0 ? Reply.ok() : Reply.ok(answer);
	}

	private static boolean live(JsonObject deal, long now) {
		return deal.has("expiryDate") && deal.get("expiryDate").getAsLong() > now;
	}
}
