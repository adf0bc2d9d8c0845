// Part of the stand-in server for tests and the start example: the user's profile and history
// (favourites, shopping history, order mails).
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * The caller is the user the request's userVO names: by its phoneNo, or by its coreId when it has no
 * number (the user need not have registered). Records of a user carry {phoneNo, coreId}.
 * <p>
 * Collections written: "profiles" {id, phoneNo, coreId, name, email, mobileNumber, address, dob, age,
 * gender, countryId, stateId, cityId, updatedOn (the last ProfileUpdate), placeOn}: ProfileUpdate stores
 * the ProfileVO there; every request that names a known cityId makes that city (with its stateId and
 * countryId) the user's current one. "orderMails" {id, orderId, email, phoneNo, coreId, requestedOn}:
 * mail is a host service, the stand-in only records it.
 * <p>
 * Read: "orders" (ShopApi: userPhone, status, placedOn, promoId, merchantId, grandTotal / amount), the
 * favourites (ChannelApi: marked merchants and FavouritePromo's liked promotions), merchants, promotions.
 */
final class ProfileApi {

	static final String PROFILES = "profiles";
	static final String ORDER_MAILS = "orderMails";
	/** An email address (BusinessApi checks with it too). */
	static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String[] PROFILE_KEYS = { "name", "email", "mobileNumber", "address", "dob", "age", "gender" };

	static void register(StubServer s) {
		Store store = s.store();
		s.on("FundooSpace/ProfileUpdate", r -> profileUpdate(store, r));
		s.on("Adserver/GetFavourites", r -> favourites(store, r));
		s.on("Adserver/GetShoppingHistory", r -> shoppingHistory(store, r));
		s.on("Adserver/SendOrdersToEmail", r -> sendOrderToEmail(store, r));
	}

	/** Whether the userVO names a user: a phone number, or else a coreId above 0. */
	static boolean known(Request.User user) {
		return user != null && (user.phoneNo != null && !user.phoneNo.isEmpty() || user.coreId > 0);
	}

	/** Whether the record {phoneNo, coreId} is the caller's: the same number, or without a number the same coreId. */
	static boolean isCaller(Request.User user, JsonObject record) {
		if (!known(user)) {
			return false;
		}
		if (user.phoneNo != null && !user.phoneNo.isEmpty()) {
			return user.phoneNo.equals(Store.text(record, "phoneNo"));
		}
		return record.has("coreId") && !record.get("coreId").isJsonNull() && record.get("coreId").getAsLong() == user.coreId;
	}

	/** A new record {phoneNo, coreId} of the user. */
	static JsonObject owner(Request.User user) {
		JsonObject o = new JsonObject();
		o.addProperty("phoneNo", user.phoneNo);
		o.addProperty("coreId", user.coreId);
		return o;
	}

	/** The user's profile record, or null. */
	static JsonObject profile(Store store, Request.User user) {
		return store.first(PROFILES, o -> isCaller(user, o));
	}

	private static void changeProfile(Store store, Request.User user, Consumer<JsonObject> change) {
		synchronized (store) {
			JsonObject profile = profile(store, user);
			long id = profile == null ? store.add(PROFILES, owner(user)).get("id").getAsLong() : profile.get("id").getAsLong();
			store.update(PROFILES, id, change);
		}
	}

	/** A request that names a known cityId makes it, with its stateId and countryId, the caller's current city. */
	static void rememberPlace(Store store, Request r) {
		long cityId = r.longOr("cityId", -1);
		if (!known(r.user) || cityId <= 0 || store.find("cities", cityId) == null) {
			return;
		}
		long stateId = r.longOr("stateId", -1);
		long countryId = r.longOr("countryId", store.find("cities", cityId).get("countryId").getAsLong());
		long now = System.currentTimeMillis();
		changeProfile(store, r.user, p -> {
			p.addProperty("cityId", cityId);
			p.addProperty("stateId", stateId);
			p.addProperty("countryId", countryId);
			p.addProperty("placeOn", now);
		});
	}

	/** The caller's current city (profile or last request that named one), or -1. */
	static long currentCity(Store store, Request.User user) {
		JsonObject profile = known(user) ? profile(store, user) : null;
		return profile == null ? -1 : Store.longOf(profile, "cityId", -1);
	}

	/**
	 * userVO, profileVO (ProfileVO: name, email, mobileNumber, address, dob, age, gender, countryId,
	 * stateId, cityId) -> stored as the user's profile; a cityId above 0 also becomes the current city.
	 * No user, no profileVO, an email that is not an address, or an unknown cityId -> ERROR.
	 */
	private static Reply profileUpdate(Store store, Request r) {
		JsonElement sent = r.json("profileVO");
		if (!known(r.user) || sent == null || !sent.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject vo = sent.getAsJsonObject();
		String email = Store.str(vo, "email").trim();
		long cityId = Store.longOf(vo, "cityId", -1);
		if (!email.isEmpty() && !EMAIL.matcher(email).matches() || cityId > 0 && store.find("cities", cityId) == null) {
			return Reply.error(Reply.ERROR);
		}
		long now = System.currentTimeMillis();
		changeProfile(store, r.user, p -> {
			for (String key : PROFILE_KEYS) {
				if (vo.has(key)) {
					p.add(key, vo.get(key));
				}
			}
			if (cityId > 0) {
				p.addProperty("cityId", cityId);
				p.addProperty("stateId", Store.longOf(vo, "stateId", -1));
				p.addProperty("countryId", Store.longOf(vo, "countryId", -1));
				p.addProperty("placeOn", now);
			}
			p.addProperty("updatedOn", now);
		});
		return Reply.ok();
	}

	/**
	 * userVO, type, limit (&lt;= 0: all) -> FavouriteJSON[] {type (1 merchant, 2 promotion), id, name,
	 * description, thumbnailURL (logo / promotion thumbnail)} of the user's favourites, the last marked
	 * first; may be empty. No user -> ERROR.
	 */
	private static Reply favourites(Store store, Request r) {
		if (!known(r.user)) {
			return Reply.error(Reply.ERROR);
		}
		int limit = r.intOr("limit", -1);
		JsonArray answer = new JsonArray();
		for (JsonObject favourite : ChannelApi.favourites(store, r.user)) {
			if (limit > 0 && answer.size() == limit) {
				break;
			}
			int type = favourite.get("type").getAsInt();
			boolean merchant = type == CatalogApi.TYPE_CHANNEL;
			JsonObject item = store.find(merchant ? "merchants" : "promotions", favourite.get("itemId").getAsLong());
			if (item == null) {
				continue;
			}
			JsonObject fav = new JsonObject();
			fav.addProperty("type", type);
			fav.add("id", item.get("id"));
			fav.addProperty("name", Store.str(item, "name"));
			fav.addProperty("description", Store.str(item, "description"));
			fav.addProperty("thumbnailURL", Store.str(item, merchant ? "logoURL" : "thumbnailURL"));
			answer.add(fav);
		}
		return Reply.ok(answer);
	}

	/**
	 * userVO, type, limit (&lt;= 0: all) [or type 2 with orderId: that order only] -> ShoppingHistoryJSON[]
	 * {orderId, orderDate (placedOn), orderName (the promotion's name, else the merchant's), price
	 * ("%.2f" of grandTotal, else of amount)} of the user's placed or paid orders, newest first; may be
	 * empty. No user -> ERROR.
	 */
	private static Reply shoppingHistory(Store store, Request r) {
		if (!known(r.user)) {
			return Reply.error(Reply.ERROR);
		}
		long orderId = r.longOr("orderId", -1);
		int limit = r.intOr("limit", -1);
		List<JsonObject> orders = store.filter("orders", o -> isOrderOf(r.user, o) && (orderId < 0 || o.get("id").getAsLong() == orderId)
				&& ShopApi.placed(o));
		orders.sort(Comparator.comparingLong((JsonObject o) -> Store.longOf(o, "placedOn", 0))
				.thenComparingLong(o -> o.get("id").getAsLong()).reversed());
		JsonArray answer = new JsonArray();
		for (JsonObject order : orders) {
			if (limit > 0 && answer.size() == limit) {
				break;
			}
			JsonObject row = new JsonObject();
			row.add("orderId", order.get("id"));
			row.addProperty("orderDate", Store.longOf(order, "placedOn", 0));
			row.addProperty("orderName", orderName(store, order));
			double price = order.has("grandTotal") && !order.get("grandTotal").isJsonNull() ? order.get("grandTotal").getAsDouble()
					: order.has("amount") ? order.get("amount").getAsDouble() : 0;
			row.addProperty("price", String.format(Locale.ROOT, "%.2f", price));
			answer.add(row);
		}
		return Reply.ok(answer);
	}

	private static String orderName(Store store, JsonObject order) {
		JsonObject promotion = order.has("promoId") ? store.find("promotions", order.get("promoId").getAsLong()) : null;
		if (promotion != null && !Store.str(promotion, "name").isEmpty()) {
			return Store.str(promotion, "name");
		}
		JsonObject merchant = order.has("merchantId") ? store.find("merchants", order.get("merchantId").getAsLong()) : null;
		return merchant != null ? Store.str(merchant, "name") : "Order " + order.get("id").getAsLong();
	}

	/** ShopApi keeps the ordering number as userPhone. */
	private static boolean isOrderOf(Request.User user, JsonObject order) {
		return user.phoneNo != null && !user.phoneNo.isEmpty() && user.phoneNo.equals(Store.str(order, "userPhone"));
	}

	/**
	 * userVO, email, orderId -> the mail of the order to that address is recorded in orderMails. No user
	 * or an email that is not an address -> ERROR; an order that is not the user's -> NO_RECORD.
	 */
	private static Reply sendOrderToEmail(Store store, Request r) {
		String email = r.dec("email");
		if (!known(r.user) || email == null || !EMAIL.matcher(email.trim()).matches()) {
			return Reply.error(Reply.ERROR);
		}
		long orderId = r.longOr("orderId", -1);
		JsonObject order = store.find("orders", orderId);
		if (order == null || !isOrderOf(r.user, order)) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject mail = owner(r.user);
		mail.addProperty("orderId", orderId);
		mail.addProperty("email", email.trim());
		mail.addProperty("requestedOn", System.currentTimeMillis());
		store.add(ORDER_MAILS, mail);
		return Reply.ok();
	}
}
