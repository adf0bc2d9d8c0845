// Part of the stand-in server for tests and the start example: the merchant page's own calls (views,
// favourites, sharing, promotions) and the users' favourites.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Collections written: "favourites" {id, phoneNo, coreId, type (1: a merchant), itemId, marked (false once
 * taken back), markedOn (ms of the last change)}, one per user and merchant, changed only through
 * {@link #toggleFavourite}; "channelViews" {id, channelId, cityId, phoneNo, coreId, viewedOn}. Merchants'
 * favCount and viewCount are kept up to date. A user is the caller's userVO as ProfileApi.isCaller reads it.
 * Favourite promotions are FavouritePromo's: collection "promo_likes" {id, promoId, userPhone,
 * liked, [likedOn]}, read here.
 * <p>
 * Promotions (promotions.json): a shop promotion (type 10, 11 or 19) is a business promotion, any other a
 * plain one; isPublished false keeps a promotion off the lists until it is published (the merchant's own
 * view shows it).
 */
final class ChannelApi {

	static final String FAVOURITES = "favourites";
	static final String CHANNEL_VIEWS = "channelViews";
	static final String PROMO_LIKES = "promo_likes";

	/** The Adv members a promotion is answered with (here and by GetPromoDetails), isFavMarked added for the caller. */
	static final String[] ADV_KEYS = { "id", "name", "fileName", "fileURL", "thumbnailURL", "description", "text", "videoId",
			"duration", "type", "isStockMgmt", "favCount", "viewCount", "channelId", "merchantName", "merchantAddress",
			"paymentOptions", "deliveryOptions", "minimumAmount", "widItems", "taxItems", "widPolls", "widTxts" };

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/FavouriteChannel", r -> favouriteChannel(store, r));
		s.on("Adserver/ChannelRead", r -> channelRead(store, r));
		s.on("Adserver/GetChannelDetails", r -> channelDetails(store, r));
		s.on("Adserver/GetPromosOfMerchants", r -> promosOfMerchant(store, r));
		s.onMerchant((answer, r) -> answer.addProperty("isFavMarked",
				isFavourite(store, r.user, CatalogApi.TYPE_CHANNEL, answer.get("id").getAsLong())));
	}

	/**
	 * Marks the merchant the user's favourite, or takes the mark back when it is set; returns whether it
	 * is marked now. The caller keeps the merchant's favCount.
	 */
	static boolean toggleFavourite(Store store, Request.User user, long merchantId) {
		long now = System.currentTimeMillis();
		synchronized (store) {
			JsonObject found = store.first(FAVOURITES, o -> o.get("itemId").getAsLong() == merchantId
					&& ProfileApi.isCaller(user, o));
			if (found == null) {
				JsonObject favourite = ProfileApi.owner(user);
				favourite.addProperty("type", CatalogApi.TYPE_CHANNEL);
				favourite.addProperty("itemId", merchantId);
				favourite.addProperty("marked", true);
				favourite.addProperty("markedOn", now);
				store.add(FAVOURITES, favourite);
				return true;
			}
			boolean marked = !found.get("marked").getAsBoolean();
			store.update(FAVOURITES, found.get("id").getAsLong(), o -> {
				o.addProperty("marked", marked);
				o.addProperty("markedOn", now);
			});
			return marked;
		}
	}

	/** Whether the user has marked the item: type 1 a merchant (favourites), 2 a promotion (promo_likes, by phone number). */
	static boolean isFavourite(Store store, Request.User user, int type, long itemId) {
		if (type == CatalogApi.TYPE_PROMO) {
			return !store.filter(PROMO_LIKES, o -> Store.longOf(o, "promoId", -1) == itemId && liked(o)
					&& user != null && user.phoneNo != null && user.phoneNo.equals(Store.str(o, "userPhone"))).isEmpty();
		}
		return !store.filter(FAVOURITES, o -> o.get("itemId").getAsLong() == itemId
				&& o.get("marked").getAsBoolean() && ProfileApi.isCaller(user, o)).isEmpty();
	}

	private static boolean liked(JsonObject like) {
		return like.has("liked") && like.get("liked").getAsBoolean();
	}

	/**
	 * The user's favourites as {type (1 merchant, 2 promotion), itemId}, the last marked first: marked
	 * merchants by markedOn, liked promotions by likedOn (a like without one counts as older than any
	 * dated mark; among those, the later record first).
	 */
	static List<JsonObject> favourites(Store store, Request.User user) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject f : store.filter(FAVOURITES, o -> o.get("marked").getAsBoolean() && ProfileApi.isCaller(user, o))) {
			all.add(favourite(CatalogApi.TYPE_CHANNEL, f.get("itemId").getAsLong(), f.get("markedOn").getAsLong(), f.get("id").getAsLong()));
		}
		if (user != null && user.phoneNo != null && !user.phoneNo.isEmpty()) {
			for (JsonObject like : store.filter(PROMO_LIKES, o -> liked(o) && user.phoneNo.equals(Store.str(o, "userPhone")))) {
				all.add(favourite(CatalogApi.TYPE_PROMO, Store.longOf(like, "promoId", -1), Store.longOf(like, "likedOn", 0),
						like.get("id").getAsLong()));
			}
		}
		all.sort(Comparator.comparingLong((JsonObject o) -> o.get("markedOn").getAsLong())
				.thenComparingLong(o -> o.get("seq").getAsLong()).reversed());
		return all;
	}

	private static JsonObject favourite(int type, long itemId, long markedOn, long seq) {
		JsonObject f = new JsonObject();
		f.addProperty("type", type);
		f.addProperty("itemId", itemId);
		f.addProperty("markedOn", markedOn);
		f.addProperty("seq", seq);
		return f;
	}

	/**
	 * userVO, channelId -> toggles the user's favourite and moves the merchant's favCount with it. No user
	 * ERROR, unknown merchant NO_RECORD.
	 */
	private static Reply favouriteChannel(Store store, Request r) {
		if (!ProfileApi.known(r.user)) {
			return Reply.error(Reply.ERROR);
		}
		long channelId = r.longOr("channelId", -1);
		if (store.find("merchants", channelId) == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		boolean marked = toggleFavourite(store, r.user, channelId);
		store.update("merchants", channelId, m -> m.addProperty("favCount",
				Math.max(0, Store.longOf(m, "favCount", 0) + (marked ? 1 : -1))));
		return Reply.ok();
	}

	/** userVO, channelId, cityId -> the merchant's viewCount goes up and the view is recorded; unknown merchant NO_RECORD. */
	private static Reply channelRead(Store store, Request r) {
		long channelId = r.longOr("channelId", -1);
		if (!store.update("merchants", channelId, m -> m.addProperty("viewCount", Store.longOf(m, "viewCount", 0) + 1))) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject view = r.user == null ? new JsonObject() : ProfileApi.owner(r.user);
		view.addProperty("channelId", channelId);
		view.addProperty("cityId", r.longOr("cityId", -1));
		view.addProperty("viewedOn", System.currentTimeMillis());
		store.add(CHANNEL_VIEWS, view);
		ProfileApi.rememberPlace(store, r);
		return Reply.ok();
	}

	/**
	 * userVO, channelId -> the merchant as the app's Channel (for sharing): id, subCName, subCDescription,
	 * url and contractImagePath (logo), path (background), contractText (about us), mobileNumber,
	 * favCount, subscriptionCount (= favCount), isFavMarked, isPaid false, isNew, tagId (first
	 * sub-sub-category), subscriptionDate (createdOn). Unknown merchant NO_RECORD.
	 */
	private static Reply channelDetails(Store store, Request r) {
		JsonObject m = store.find("merchants", r.longOr("channelId", -1));
		if (m == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		long id = m.get("id").getAsLong();
		JsonObject channel = new JsonObject();
		channel.addProperty("id", id);
		channel.addProperty("subCName", Store.str(m, "name"));
		channel.addProperty("subCDescription", Store.str(m, "description"));
		channel.addProperty("url", Store.str(m, "logoURL"));
		channel.addProperty("contractImagePath", Store.str(m, "logoURL"));
		channel.addProperty("contractImageName", "m" + id + "-logo.png");
		channel.addProperty("path", Store.str(m, "backgroundURL"));
		channel.addProperty("contractText", Store.str(m, "aboutUs"));
		channel.addProperty("mobileNumber", Store.str(m, "mobileNumber"));
		long favCount = Store.longOf(m, "favCount", 0);
		channel.addProperty("favCount", favCount);
		channel.addProperty("subscriptionCount", favCount);
		channel.addProperty("isFavMarked", isFavourite(store, r.user, CatalogApi.TYPE_CHANNEL, id));
		channel.addProperty("isPaid", false);
		long createdOn = Store.longOf(m, "createdOn", 0);
		channel.addProperty("isNew", System.currentTimeMillis() - createdOn < 30L * 24 * 60 * 60 * 1000);
		channel.addProperty("subscriptionDate", createdOn);
		if (m.has("subCategoryIds") && m.getAsJsonArray("subCategoryIds").size() > 0) {
			channel.add("tagId", m.getAsJsonArray("subCategoryIds").get(0));
		}
		channel.addProperty("isDeleted", false);
		return Reply.ok(channel);
	}

	/**
	 * userVO, channelId, version, isMerchantView -> MerchantPromoJSON {businessPromos (shop promotions,
	 * types 10, 11, 19), promotions (the others)}, each newest first, as Adv with isFavMarked for the
	 * user; unpublished ones only when isMerchantView is true. Unknown merchant NO_RECORD.
	 */
	private static Reply promosOfMerchant(Store store, Request r) {
		long channelId = r.longOr("channelId", -1);
		if (store.find("merchants", channelId) == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		boolean merchantView = r.boolOr("isMerchantView", false);
		List<JsonObject> own = store.filter("promotions", p -> p.has("channelId") && p.get("channelId").getAsLong() == channelId
				&& (merchantView || !p.has("isPublished") || p.get("isPublished").getAsBoolean()));
		own.sort(Comparator.comparingLong((JsonObject p) -> p.get("id").getAsLong()).reversed());
		JsonArray business = new JsonArray();
		JsonArray plain = new JsonArray();
		for (JsonObject p : own) {
			JsonObject adv = Store.pick(p, ADV_KEYS);
			adv.addProperty("isFavMarked", isFavourite(store, r.user, CatalogApi.TYPE_PROMO, p.get("id").getAsLong()));
			int type = p.has("type") ? p.get("type").getAsInt() : 0;
			(type == 10 || type == 11 || type == 19 ? business : plain).add(adv);
		}
		JsonObject answer = new JsonObject();
		answer.add("businessPromos", business);
		answer.add("promotions", plain);
		return Reply.ok(answer);
	}
}
