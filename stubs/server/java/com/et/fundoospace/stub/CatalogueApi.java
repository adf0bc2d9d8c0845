// Part of the stand-in server for tests and the start example: promotions as the app reads them, and
// shopping a menu card or a catalogue (items of a sub-category, item search, frequently bought items,
// liking a promotion).
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seeds: promotions.json. A promotion is an Adv with the server's own cityId; a shop promotion holds
 * its categories in widItems, each with its items (items[]) or with sub-categories
 * (subCategoryItems[], each with its items[]); an item is a WidShopCartItem with price, units,
 * stockQuantity (-1 unlimited) and, when isUnitAvailable, a price per unit in itemPrice[]
 * (MenuPrice: id, itemPrice, itemUnit, stockQuantity). Reads orders (placed by ShopApi). Collection
 * written: promo_likes ({promoId, userPhone, liked}); a like also changes the promotion's favCount.
 */
final class CatalogueApi {

	private static final int MOST_BOUGHT = 10;

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/GetPromoDetails", r -> promoDetails(store, r));
		s.on("Adserver/GetSubCategoryItems", r -> subCategoryItems(store, r));
		s.on("Adserver/SearchSubCategoryItem", r -> searchItems(store, r));
		s.on("Adserver/FrequentlyBoughtItems", r -> frequentlyBought(store, r));
		s.on("Adserver/FavouritePromo", r -> favouritePromo(store, r));
	}

	/**
	 * cityId (-1: any city), promoId -> the Adv, marked as liked when the caller likes it. A
	 * sub-category comes without its items (GetSubCategoryItems serves them). Unknown promotion or
	 * one of another city NO_RECORD.
	 */
	private static Reply promoDetails(Store store, Request r) {
		JsonObject promotion = store.find("promotions", r.longOr("promoId", -1));
		long cityId = r.longOr("cityId", -1);
		if (promotion == null || (cityId != -1 && promotion.has("cityId") && promotion.get("cityId").getAsLong() != cityId)) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject adv = Store.pick(promotion, ChannelApi.ADV_KEYS);
		adv.addProperty("isFavMarked", ChannelApi.isFavourite(store, r.user, CatalogApi.TYPE_PROMO, promotion.get("id").getAsLong()));
		if (adv.has("widItems")) {
			for (JsonElement category : adv.getAsJsonArray("widItems")) {
				JsonObject c = category.getAsJsonObject();
				if (c.has("subCategoryItems")) {
					for (JsonElement sub : c.getAsJsonArray("subCategoryItems")) {
						sub.getAsJsonObject().remove("items");
					}
				}
			}
		}
		return Reply.ok(adv);
	}

	/** subCategoryId -> the sub-category's items (WidShopCartItem[]); unknown sub-category NO_RECORD. */
	private static Reply subCategoryItems(Store store, Request r) {
		long id = r.longOr("subCategoryId", -1);
		for (JsonObject promotion : store.filter("promotions", o -> true)) {
			for (JsonObject sub : subCategories(promotion)) {
				if (sub.has("id") && sub.get("id").getAsLong() == id) {
					return Reply.ok(sub.has("items") ? sub.getAsJsonArray("items") : new JsonArray());
				}
			}
		}
		return Reply.error(Reply.NO_RECORD);
	}

	/**
	 * promotionId, keywords -> the promotion's items whose name holds every word of the keywords
	 * (any case). No word, unknown promotion or no such item NO_RECORD.
	 */
	private static Reply searchItems(Store store, Request r) {
		JsonObject promotion = store.find("promotions", r.longOr("promotionId", -1));
		List<String> words = CatalogApi.words(r.dec("keywords"));
		if (promotion == null || words.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonArray found = new JsonArray();
		for (JsonObject item : items(promotion)) {
			if (CatalogApi.hasAll(item.get("itemName").getAsString(), words)) {
				found.add(item);
			}
		}
		return found.size() == 0 ? Reply.error(Reply.NO_RECORD) : Reply.ok(found);
	}

	/**
	 * promotionId -> the promotion's items most ordered (by quantity, over its placed and paid
	 * orders), most first, at most ten. Unknown promotion or nothing ordered NO_RECORD.
	 */
	private static Reply frequentlyBought(Store store, Request r) {
		long promoId = r.longOr("promotionId", -1);
		JsonObject promotion = store.find("promotions", promoId);
		if (promotion == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		Map<Long, Integer> bought = new LinkedHashMap<>();
		for (JsonObject order : store.filter("orders", o -> o.has("promoId") && o.get("promoId").getAsLong() == promoId
				&& ShopApi.placed(o))) {
			if (order.has("items") && order.get("items").isJsonArray()) {
				for (JsonElement e : order.getAsJsonArray("items")) {
					JsonObject item = e.getAsJsonObject();
					bought.merge(item.get("id").getAsLong(), item.has("quantity") ? item.get("quantity").getAsInt() : 0, Integer::sum);
				}
			}
		}
		List<JsonObject> sold = new ArrayList<>();
		for (JsonObject item : items(promotion)) {
			if (bought.getOrDefault(item.get("id").getAsLong(), 0) > 0) {
				sold.add(item);
			}
		}
		if (sold.isEmpty()) {
			return Reply.error(Reply.NO_RECORD);
		}
		sold.sort(Comparator.comparing((JsonObject item) -> -bought.get(item.get("id").getAsLong()))
				.thenComparing(item -> item.get("id").getAsLong()));
		JsonArray answer = new JsonArray();
		for (JsonObject item : sold.subList(0, Math.min(MOST_BOUGHT, sold.size()))) {
			answer.add(item);
		}
		return Reply.ok(answer);
	}

	/**
	 * promoId -> the caller's like of the promotion is turned on or off, and the promotion's favCount
	 * with it; answers {favCount, isFavMarked}. No caller's number ERROR, unknown promotion NO_RECORD.
	 */
	private static Reply favouritePromo(Store store, Request r) {
		String phone = r.phone();
		long promoId = r.longOr("promoId", -1);
		if (phone == null) {
			return Reply.error(Reply.ERROR);
		}
		if (store.find("promotions", promoId) == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject like = store.first(ChannelApi.PROMO_LIKES, o -> o.get("promoId").getAsLong() == promoId
				&& o.get("userPhone").getAsString().equals(phone));
		boolean liked = like == null || !like.get("liked").getAsBoolean();
		if (like == null) {
			JsonObject record = new JsonObject();
			record.addProperty("promoId", promoId);
			record.addProperty("userPhone", phone);
			record.addProperty("liked", true);
			store.add(ChannelApi.PROMO_LIKES, record);
		} else {
			store.update(ChannelApi.PROMO_LIKES, like.get("id").getAsLong(), o -> o.addProperty("liked", liked));
		}
		store.update("promotions", promoId, p -> p.addProperty("favCount",
				Math.max(0, (p.has("favCount") ? p.get("favCount").getAsInt() : 0) + (liked ? 1 : -1))));
		JsonObject answer = new JsonObject();
		answer.addProperty("favCount", store.find("promotions", promoId).get("favCount").getAsInt());
		answer.addProperty("isFavMarked", liked);
		return Reply.ok(answer);
	}

	/** The promotion's sub-categories (the objects themselves, not copies). */
	private static List<JsonObject> subCategories(JsonObject promotion) {
		List<JsonObject> subs = new ArrayList<>();
		if (promotion.has("widItems")) {
			for (JsonElement category : promotion.getAsJsonArray("widItems")) {
				JsonObject c = category.getAsJsonObject();
				if (c.has("subCategoryItems")) {
					for (JsonElement sub : c.getAsJsonArray("subCategoryItems")) {
						subs.add(sub.getAsJsonObject());
					}
				}
			}
		}
		return subs;
	}

	/**
	 * Every item the promotion sells, in its categories and in their sub-categories (the objects
	 * themselves, not copies: changing one changes the promotion).
	 */
	static List<JsonObject> items(JsonObject promotion) {
		List<JsonObject> groups = new ArrayList<>();
		if (promotion.has("widItems")) {
			for (JsonElement category : promotion.getAsJsonArray("widItems")) {
				groups.add(category.getAsJsonObject());
			}
		}
		groups.addAll(subCategories(promotion));
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject group : groups) {
			if (group.has("items")) {
				for (JsonElement e : group.getAsJsonArray("items")) {
					items.add(e.getAsJsonObject());
				}
			}
		}
		return items;
	}
}
