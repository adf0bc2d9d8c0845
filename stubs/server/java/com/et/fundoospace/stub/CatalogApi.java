// Part of the stand-in server for tests and the start example: categories, the landing page, search and
// the merchant lists of a place.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Seeds: categories.json {id, categoryName, pinURL, logoURL, bannerURL, subCategoryList [{id,
 * subCategoryName, categoryId, logoURL, isLevel3Present, subSubCategoryList [{id, subCategoryName,
 * categoryId, subCategoryId, logoURL}]}]} (a sub-category without a third level holds one entry that
 * stands for itself); zones.json {id, cityId, name}; merchants.json with the server's keys cityId,
 * zoneId, subCategoryIds (the ids of the sub-sub-categories the merchant is listed under: the subTagId
 * the app sends), createdOn (ms), approved (false: waits for its owner, see BusinessApi; absent = true),
 * isBusinessChannel (listed only by GetBusinessChannels); promotions.json (cityId, or the city of the
 * merchant channelId; isPublished false hides one; viewCount counts its views).
 * <p>
 * A request's place: cityId &gt; 0 names a city (a city entry that stands for a state or a country covers
 * all of that state's or country's cities); else stateId &gt; 0 the state's cities; else countryId &gt; 0
 * the country's; else every city. A cityId or stateId that names nothing known -&gt; ERROR. The city of
 * each request is remembered as the caller's current city (ProfileApi).
 * <p>
 * Merchants shown in lists: approved, not business channels, in the place.
 */
final class CatalogApi {

	static final int TYPE_CHANNEL = 1;
	static final int TYPE_PROMO = 2;
	static final int SECTION_PROMOTIONS = 1;
	static final int SECTION_NEW_CHANNELS = 2;
	static final int SECTION_FS_HOT = 3;
	/** Items in a landing-page row. */
	static final int LANDING_ROW = 10;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/GetCategories", r -> categories(store, r));
		s.on("Adserver/GetLandingPageData", r -> landingPage(store, r));
		s.on("Adserver/SearchFS", r -> search(s, r));
		s.on("Adserver/GetMerchantsOfCatagory", r -> merchantsOfCategory(s, r));
		s.on("Adserver/GetPromotions", r -> typeList(store, r, SECTION_PROMOTIONS));
		s.on("Adserver/GetNewChannels", r -> typeList(store, r, SECTION_NEW_CHANNELS));
		s.on("Adserver/GetFSHot", r -> typeList(store, r, SECTION_FS_HOT));
	}

	/**
	 * countryId, stateId, cityId, [latitude, longitude] -> CategoryJSON[] of the categories that have
	 * merchants in the place, each with all its sub-categories and sub-sub-categories; every
	 * sub-sub-category carries channelCount (its merchants in the place, 0 too), a sub-category the sum
	 * of its entries. None -> an empty array.
	 */
	private static Reply categories(Store store, Request r) {
		Set<Long> place = place(store, r);
		if (place == null) {
			return Reply.error(Reply.ERROR);
		}
		ProfileApi.rememberPlace(store, r);
		List<JsonObject> merchants = listedMerchants(store, place);
		JsonArray answer = new JsonArray();
		for (JsonElement e : store.all("categories")) {
			JsonObject category = e.getAsJsonObject();
			int total = 0;
			for (JsonElement s : category.getAsJsonArray("subCategoryList")) {
				JsonObject sub = s.getAsJsonObject();
				int count = 0;
				for (JsonElement l : sub.getAsJsonArray("subSubCategoryList")) {
					JsonObject leaf = l.getAsJsonObject();
					long tag = leaf.get("id").getAsLong();
					int n = 0;
					for (JsonObject m : merchants) {
						if (hasTag(m, tag)) {
							n++;
						}
					}
					leaf.addProperty("channelCount", n);
					count += n;
				}
				sub.addProperty("subCategoryId", sub.get("id").getAsLong());
				sub.addProperty("channelCount", count);
				total += count;
			}
			if (total > 0) {
				answer.add(category);
			}
		}
		return Reply.ok(answer);
	}

	/**
	 * countryId, stateId, cityId, [latitude, longitude] -> LandingDataJSON {landingTypeList}: type 1
	 * "Promotions" (the place's live promotions, newest first), type 2 "New Merchants" (newest first),
	 * type 3 "FS Hot" (merchants and promotions with views, most viewed first); up to LANDING_ROW items
	 * each. The promotions row comes always, empty when the place has none (the app then hides the
	 * previous place's pager); another row without items is left out. No items at all -> NO_RECORD.
	 */
	private static Reply landingPage(Store store, Request r) {
		Set<Long> place = place(store, r);
		if (place == null) {
			return Reply.error(Reply.ERROR);
		}
		ProfileApi.rememberPlace(store, r);
		JsonArray sections = new JsonArray();
		JsonArray promotions = items(store, place, SECTION_PROMOTIONS, LANDING_ROW);
		addSection(sections, SECTION_PROMOTIONS, "Promotions", promotions, true);
		addSection(sections, SECTION_NEW_CHANNELS, "New Merchants", items(store, place, SECTION_NEW_CHANNELS, LANDING_ROW), false);
		addSection(sections, SECTION_FS_HOT, "FS Hot", items(store, place, SECTION_FS_HOT, LANDING_ROW), false);
		if (sections.size() == 1 && promotions.size() == 0) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject answer = new JsonObject();
		answer.add("landingTypeList", sections);
		return Reply.ok(answer);
	}

	private static void addSection(JsonArray sections, int type, String name, JsonArray items, boolean evenEmpty) {
		if (items.size() == 0 && !evenEmpty) {
			return;
		}
		JsonObject section = new JsonObject();
		section.addProperty("type", type);
		section.addProperty("typeName", name);
		section.add("typeList", items);
		sections.add(section);
	}

	/** countryId, stateId, cityId, latitude, longitude, limit (&lt;= 0: all) -> TypeJSON[] of that kind; may be empty. */
	private static Reply typeList(Store store, Request r, int kind) {
		Set<Long> place = place(store, r);
		if (place == null) {
			return Reply.error(Reply.ERROR);
		}
		ProfileApi.rememberPlace(store, r);
		return Reply.ok(items(store, place, kind, r.intOr("limit", -1)));
	}

	/**
	 * countryId, stateId, cityId, [latitude, longitude], keywords -> SearchJSON of the place's merchants
	 * whose name, speciality or category names contain every word of keywords, grouped by zone (nearest
	 * first when a location is sent, else zones in order and merchants by name). No word, or nothing
	 * found -> NO_RECORD.
	 */
	private static Reply search(StubServer s, Request r) {
		Store store = s.store();
		Set<Long> place = place(store, r);
		if (place == null) {
			return Reply.error(Reply.ERROR);
		}
		ProfileApi.rememberPlace(store, r);
		List<String> words = words(r.dec("keywords"));
		if (words.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		Map<Long, String> tagNames = tagNames(store);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject m : listedMerchants(store, place)) {
			StringBuilder text = new StringBuilder(Store.str(m, "name")).append(' ').append(Store.str(m, "speciality"));
			if (m.has("subCategoryIds")) {
				for (JsonElement tag : m.getAsJsonArray("subCategoryIds")) {
					text.append(' ').append(tagNames.getOrDefault(tag.getAsLong(), ""));
				}
			}
			if (hasAll(text.toString(), words)) {
				found.add(m);
			}
		}
		if (found.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		return Reply.ok(byZone(s, found, r));
	}

	/**
	 * countryId, stateId, cityId, [latitude, longitude], subTagId (a sub-sub-category id) -> SearchJSON
	 * of the place's merchants listed under it, by zone, nearest first when a location is sent. None ->
	 * NO_RECORD.
	 */
	private static Reply merchantsOfCategory(StubServer s, Request r) {
		Store store = s.store();
		Set<Long> place = place(store, r);
		if (place == null) {
			return Reply.error(Reply.ERROR);
		}
		ProfileApi.rememberPlace(store, r);
		long tag = r.longOr("subTagId", -1);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject m : listedMerchants(store, place)) {
			if (hasTag(m, tag)) {
				found.add(m);
			}
		}
		if (found.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		return Reply.ok(byZone(s, found, r));
	}

	/** The words of a search text: lower case, split at blanks; none for null or only blanks. */
	static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String w : (text == null ? "" : text).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		return words;
	}

	/** Whether text, in any case, contains each of words (from {@link #words}). */
	static boolean hasAll(String text, List<String> words) {
		String lower = text.toLowerCase(Locale.ROOT);
		for (String w : words) {
			if (!lower.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** The TypeJSON items of one landing kind in the place, up to limit (&lt;= 0: all). */
	static JsonArray items(Store store, Set<Long> place, int kind, int limit) {
		List<JsonObject> items = new ArrayList<>();
		if (kind == SECTION_PROMOTIONS) {
			for (JsonObject p : livePromotions(store, place)) {
				items.add(promotionItem(p, store.find("merchants", p.get("channelId").getAsLong())));
			}
		} else if (kind == SECTION_NEW_CHANNELS) {
			List<JsonObject> merchants = listedMerchants(store, place);
			merchants.sort(Comparator.comparingLong((JsonObject m) -> Store.longOf(m, "createdOn", 0))
					.thenComparingLong(m -> m.get("id").getAsLong()).reversed());
			for (JsonObject m : merchants) {
				items.add(merchantItem(m));
			}
		} else {
			List<JsonObject> viewed = new ArrayList<>();
			for (JsonObject m : listedMerchants(store, place)) {
				if (Store.longOf(m, "viewCount", 0) > 0) {
					viewed.add(m);
				}
			}
			for (JsonObject p : livePromotions(store, place)) {
				if (Store.longOf(p, "viewCount", 0) > 0) {
					viewed.add(p);
				}
			}
			viewed.sort(Comparator.comparingLong((JsonObject o) -> -Store.longOf(o, "viewCount", 0))
					.thenComparingLong(o -> o.get("id").getAsLong()));
			for (JsonObject o : viewed) {
				items.add(o.has("channelId") ? promotionItem(o, store.find("merchants", o.get("channelId").getAsLong()))
						: merchantItem(o));
			}
		}
		JsonArray answer = new JsonArray();
		for (JsonObject item : items) {
			if (limit > 0 && answer.size() == limit) {
				break;
			}
			answer.add(item);
		}
		return answer;
	}

	/** The ids of the cities the request's place covers; null when its cityId or stateId names nothing known. */
	static Set<Long> place(Store store, Request r) {
		long cityId = r.longOr("cityId", -1);
		if (cityId > 0) {
			return citiesOf(store, cityId);
		}
		long stateId = r.longOr("stateId", -1);
		if (stateId > 0) {
			JsonObject state = store.find("states", stateId);
			if (state == null) {
				return null;
			}
			return cityIds(store, state.get("countryId").getAsLong(), state.get("regionCode").getAsString());
		}
		long countryId = r.longOr("countryId", -1);
		return cityIds(store, countryId > 0 ? countryId : null, null);
	}

	/** The city itself, or all cities of the state or country a city entry stands for; null for an unknown city. */
	static Set<Long> citiesOf(Store store, long cityId) {
		JsonObject city = store.find("cities", cityId);
		if (city == null) {
			return null;
		}
		if (city.get("country").getAsBoolean()) {
			return cityIds(store, city.get("countryId").getAsLong(), null);
		}
		if (city.get("state").getAsBoolean() && city.has("regionCode")) {
			return cityIds(store, city.get("countryId").getAsLong(), city.get("regionCode").getAsString());
		}
		Set<Long> one = new HashSet<>();
		one.add(cityId);
		return one;
	}

	private static Set<Long> cityIds(Store store, Long countryId, String regionCode) {
		Set<Long> ids = new HashSet<>();
		for (JsonObject city : store.filter("cities", o -> (countryId == null || o.get("countryId").getAsLong() == countryId)
				&& (regionCode == null || o.has("regionCode") && regionCode.equalsIgnoreCase(o.get("regionCode").getAsString())))) {
			ids.add(city.get("id").getAsLong());
		}
		return ids;
	}

	static boolean inPlace(JsonObject o, Set<Long> place) {
		return o.has("cityId") && !o.get("cityId").isJsonNull() && place.contains(o.get("cityId").getAsLong());
	}

	/** Approved (an absent flag counts as approved). */
	static boolean approved(JsonObject merchant) {
		return !merchant.has("approved") || merchant.get("approved").getAsBoolean();
	}

	static boolean businessChannel(JsonObject merchant) {
		return merchant.has("isBusinessChannel") && merchant.get("isBusinessChannel").getAsBoolean();
	}

	/** The merchants the place's lists show: approved, not business channels. */
	static List<JsonObject> listedMerchants(Store store, Set<Long> place) {
		return store.filter("merchants", m -> approved(m) && !businessChannel(m) && inPlace(m, place));
	}

	static boolean hasTag(JsonObject merchant, long tag) {
		if (!merchant.has("subCategoryIds")) {
			return false;
		}
		for (JsonElement e : merchant.getAsJsonArray("subCategoryIds")) {
			if (e.getAsLong() == tag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The place's published promotions of approved merchants, newest (highest id) first. A promotion
	 * lies in its cityId, or without one in its merchant's city.
	 */
	static List<JsonObject> livePromotions(Store store, Set<Long> place) {
		List<JsonObject> live = new ArrayList<>();
		for (JsonObject p : store.filter("promotions", o -> !o.has("isPublished") || o.get("isPublished").getAsBoolean())) {
			JsonObject merchant = p.has("channelId") ? store.find("merchants", p.get("channelId").getAsLong()) : null;
			if (merchant == null || !approved(merchant)) {
				continue;
			}
			JsonObject at = p.has("cityId") && !p.get("cityId").isJsonNull() ? p : merchant;
			if (inPlace(at, place)) {
				live.add(p);
			}
		}
		live.sort(Comparator.comparingLong((JsonObject p) -> p.get("id").getAsLong()).reversed());
		return live;
	}

	/** A merchant as TypeJSON (type 1): id and merchantId the merchant's, its logo as thumbnail, timestamp createdOn. */
	static JsonObject merchantItem(JsonObject m) {
		JsonObject item = new JsonObject();
		item.addProperty("type", TYPE_CHANNEL);
		item.add("id", m.get("id"));
		item.add("merchantId", m.get("id"));
		item.addProperty("name", Store.str(m, "name"));
		item.addProperty("description", Store.str(m, "description"));
		item.addProperty("thumbnailURL", Store.str(m, "logoURL"));
		item.addProperty("mobileNumber", Store.str(m, "mobileNumber"));
		item.addProperty("timestamp", Store.longOf(m, "createdOn", 0));
		return item;
	}

	/** A promotion as TypeJSON (type 2): id the promotion's, merchantId its channelId, the merchant's number. */
	static JsonObject promotionItem(JsonObject p, JsonObject merchant) {
		JsonObject item = new JsonObject();
		item.addProperty("type", TYPE_PROMO);
		item.add("id", p.get("id"));
		item.addProperty("merchantId", Store.longOf(p, "channelId", 0));
		item.addProperty("name", Store.str(p, "name"));
		item.addProperty("description", Store.str(p, "description"));
		item.addProperty("thumbnailURL", Store.str(p, "thumbnailURL"));
		item.addProperty("mobileNumber", merchant == null ? "" : Store.str(merchant, "mobileNumber"));
		item.addProperty("timestamp", Store.longOf(p, "createdOn", 0));
		return item;
	}

	/**
	 * SearchJSON {searchZoneList [{zoneId, zoneName, merchantList}]}, each merchant as GetMerchantDetails
	 * answers it for the caller (MerchantApi.details). With a location (latitude and
	 * longitude, not both 0) merchants go nearest first and zones in the order of their nearest
	 * merchant; without, zones by id and merchants by name. Merchants without a zone come last, in a
	 * group without zoneId named "Other".
	 */
	static JsonObject byZone(StubServer s, List<JsonObject> merchants, Request r) {
		Store store = s.store();
		double lat = r.doubleOr("latitude", 0);
		double lon = r.doubleOr("longitude", 0);
		boolean located = r.has("latitude") && r.has("longitude") && (lat != 0 || lon != 0);
		List<JsonObject> sorted = new ArrayList<>(merchants);
		if (located) {
			sorted.sort(Comparator.comparingDouble(m -> distance(m, lat, lon)));
		} else {
			sorted.sort(Comparator.comparingLong((JsonObject m) -> Store.longOf(m, "zoneId", Long.MAX_VALUE))
					.thenComparing(m -> Store.str(m, "name").toLowerCase(Locale.ROOT)));
		}
		Map<Long, JsonArray> groups = new LinkedHashMap<>();
		for (JsonObject m : sorted) {
			groups.computeIfAbsent(Store.longOf(m, "zoneId", -1), k -> new JsonArray()).add(MerchantApi.details(s, m, r));
		}
		if (groups.containsKey(-1L)) {
			groups.put(-1L, groups.remove(-1L));
		}
		JsonArray zones = new JsonArray();
		for (Map.Entry<Long, JsonArray> group : groups.entrySet()) {
			JsonObject zone = group.getKey() < 0 ? null : store.find("zones", group.getKey());
			JsonObject z = new JsonObject();
			if (zone == null) {
				z.add("zoneId", null);
				z.addProperty("zoneName", "Other");
			} else {
				z.add("zoneId", zone.get("id"));
				z.add("zoneName", zone.get("name"));
			}
			z.add("merchantList", group.getValue());
			zones.add(z);
		}
		JsonObject answer = new JsonObject();
		answer.add("searchZoneList", zones);
		return answer;
	}

	private static double distance(JsonObject m, double lat, double lon) {
		if (!m.has("latitude") || !m.has("longitude") || m.get("latitude").isJsonNull() || m.get("longitude").isJsonNull()) {
			return Double.MAX_VALUE;
		}
		return ShopApi.distanceKm(lat, lon, m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble());
	}

	/** sub-sub-category id -> "category sub-category sub-sub-category" names. */
	private static Map<Long, String> tagNames(Store store) {
		Map<Long, String> names = new HashMap<>();
		for (JsonElement e : store.all("categories")) {
			JsonObject category = e.getAsJsonObject();
			for (JsonElement s : category.getAsJsonArray("subCategoryList")) {
				JsonObject sub = s.getAsJsonObject();
				for (JsonElement l : sub.getAsJsonArray("subSubCategoryList")) {
					JsonObject leaf = l.getAsJsonObject();
					names.put(leaf.get("id").getAsLong(), Store.str(category, "categoryName") + " " + Store.str(sub, "subCategoryName")
							+ " " + Store.str(leaf, "subCategoryName"));
				}
			}
		}
		return names;
	}

}
