// Part of the stand-in server for tests and the start example: countries, states and cities.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * Seeds: countries.json {id, name, isdCode, countryCode}; states.json {id, name, regionCode, countryCode,
 * countryId}; cities.json {id, name, state, country, countryId, regionCode}.
 */
final class GeoApi {

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/PullStates", r -> pullStates(store, r));
		s.on("Adserver/SearchCities", r -> searchCities(store, r));
	}

	/** countryId -> State[] of that country; none -> NO_RECORD. */
	private static Reply pullStates(Store store, Request r) {
		long countryId = r.longOr("countryId", -1);
		List<JsonObject> states = store.filter("states", o -> o.get("countryId").getAsLong() == countryId);
		if (states.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonArray answer = new JsonArray();
		for (JsonObject state : states) {
			answer.add(Store.pick(state, "id", "name", "regionCode", "countryCode"));
		}
		return Reply.ok(answer);
	}

	/** countryId, optional regionCode, optional key -> City[] whose name contains key; none -> NO_RECORD. */
	private static Reply searchCities(Store store, Request r) {
		long countryId = r.longOr("countryId", -1);
		String regionCode = r.dec("regionCode");
		String key = r.dec("key");
		String needle = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> cities = store.filter("cities", o -> o.get("countryId").getAsLong() == countryId
				&& (regionCode == null || o.has("regionCode") && regionCode.equalsIgnoreCase(o.get("regionCode").getAsString()))
				&& o.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle));
		if (cities.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonArray answer = new JsonArray();
		for (JsonObject city : cities) {
			answer.add(Store.pick(city, "id", "name", "state", "country"));
		}
		return Reply.ok(answer);
	}
}
