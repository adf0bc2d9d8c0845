// Part of the stand-in server for tests and the start example: business pages (owners' previews and
// approval), business channels, merchant suggestions and what kind of merchant a caller owns.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Seed: merchants.json with the server's keys accessCode (the owner's code: one code may open several
 * merchants), approved (false: not in any list until its owner approves it) and isBusinessChannel (a
 * business channel: listed only here).
 * <p>
 * Collections written: "merchantPreviews" {id, phoneNo, coreId, accessCode, merchantIds, previewedOn}
 * (who opened which merchants with a right code); "merchantSuggestions" {id, name, mobile, emailId,
 * address, comments, phoneNo, coreId, cityId (the suggester's current city or -1), receivedOn}.
 */
final class BusinessApi {

	static final String PREVIEWS = "merchantPreviews";
	static final String SUGGESTIONS = "merchantSuggestions";

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/PreviewMerchant", r -> preview(store, r));
		s.on("Adserver/ApproveMerchant", r -> approve(store, r));
		s.on("Adserver/GetBusinessChannels", r -> businessChannels(s, r));
		s.on("Adserver/SuggestMerchant", r -> suggest(store, r));
		s.on("Adserver/IsDoctorMerchant", r -> merchantKinds(store, r));
	}

	/**
	 * userVO -> {isDoctorMerchant, isHotelMerchant}: whether a merchant whose mobile numbers include the
	 * caller's takes appointments (merchantType 2), and whether one takes table bookings
	 * (isDisplayTableBooking). No number -> ERROR.
	 */
	private static Reply merchantKinds(Store store, Request r) {
		String phone = r.phone();
		if (phone == null) {
			return Reply.error(Reply.ERROR);
		}
		boolean doctor = false;
		boolean hotel = false;
		for (JsonObject m : store.filter("merchants", m -> AppointmentApi.ownedBy(m, phone))) {
			doctor |= Store.longOf(m, "merchantType", 0) == 2;
			hotel |= m.has("isDisplayTableBooking") && m.get("isDisplayTableBooking").getAsBoolean();
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("isDoctorMerchant", doctor);
		answer.addProperty("isHotelMerchant", hotel);
		return Reply.ok(answer);
	}

	/**
	 * userVO, accessCode -> TypeJSON[] (type 1, id = merchantId, name, description, thumbnailURL (logo),
	 * mobileNumber, isApproved) of the merchants that code opens, by id; the preview is recorded. No user
	 * -> ERROR; an empty or wrong code -> INVALID_ACCESS_CODE (11).
	 */
	private static Reply preview(Store store, Request r) {
		if (!ProfileApi.known(r.user)) {
			return Reply.error(Reply.ERROR);
		}
		String code = r.dec("accessCode");
		String trimmed = code == null ? "" : code.trim();
		List<JsonObject> merchants = store.filter("merchants", m -> !trimmed.isEmpty() && trimmed.equals(Store.str(m, "accessCode")));
		if (merchants.isEmpty()) {
			return Reply.error(Reply.INVALID_ACCESS_CODE);
		}
		merchants.sort(Comparator.comparingLong(m -> m.get("id").getAsLong()));
		JsonArray answer = new JsonArray();
		JsonArray ids = new JsonArray();
		for (JsonObject m : merchants) {
			JsonObject item = CatalogApi.merchantItem(m);
			item.addProperty("isApproved", CatalogApi.approved(m));
			answer.add(item);
			ids.add(m.get("id"));
		}
		JsonObject preview = ProfileApi.owner(r.user);
		preview.addProperty("accessCode", trimmed);
		preview.add("merchantIds", ids);
		preview.addProperty("previewedOn", System.currentTimeMillis());
		store.add(PREVIEWS, preview);
		return Reply.ok(answer);
	}

	/**
	 * userVO, channelId -> the merchant is approved (approved, approvedOn, approvedBy) and from then on
	 * shows in the lists; approving it again changes nothing. Unknown merchant NO_RECORD; a user who has
	 * not opened it with its access code -> ERROR.
	 */
	private static Reply approve(Store store, Request r) {
		long channelId = r.longOr("channelId", -1);
		JsonObject merchant = store.find("merchants", channelId);
		if (merchant == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		boolean previewed = false;
		for (JsonObject preview : store.filter(PREVIEWS, o -> ProfileApi.isCaller(r.user, o))) {
			for (JsonElement id : preview.getAsJsonArray("merchantIds")) {
				previewed |= id.getAsLong() == channelId
						&& preview.get("accessCode").getAsString().equals(Store.str(merchant, "accessCode"));
			}
		}
		if (!previewed) {
			return Reply.error(Reply.ERROR);
		}
		if (!CatalogApi.approved(merchant)) {
			long now = System.currentTimeMillis();
			store.update("merchants", channelId, m -> {
				m.addProperty("approved", true);
				m.addProperty("approvedOn", now);
				m.addProperty("approvedBy", r.user.phoneNo);
			});
		}
		return Reply.ok();
	}

	/**
	 * userVO -> MerchantJSON[] (as GetMerchantDetails answers them) of the approved business channels of the user's current city (the
	 * profile's, or the last city the user's requests named; unknown: of every city), by name; may be
	 * empty.
	 */
	private static Reply businessChannels(StubServer s, Request r) {
		Store store = s.store();
		long cityId = ProfileApi.currentCity(store, r.user);
		Set<Long> place = cityId > 0 ? CatalogApi.citiesOf(store, cityId) : null;
		List<JsonObject> channels = store.filter("merchants", m -> CatalogApi.businessChannel(m) && CatalogApi.approved(m)
				&& (place == null || CatalogApi.inPlace(m, place)));
		channels.sort(Comparator.comparing(m -> Store.str(m, "name").toLowerCase(Locale.ROOT)));
		JsonArray answer = new JsonArray();
		for (JsonObject m : channels) {
			answer.add(MerchantApi.details(s, m, r));
		}
		return Reply.ok(answer);
	}

	/**
	 * userVO, suggestMerchant (SuggestMerchant: name, mobile, emailId, address, comments) -> stored in
	 * merchantSuggestions. No name, mobile or address, or an emailId that is not an address -> ERROR.
	 */
	private static Reply suggest(Store store, Request r) {
		JsonElement sent = r.json("suggestMerchant");
		if (sent == null || !sent.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject vo = sent.getAsJsonObject();
		String email = Store.str(vo, "emailId").trim();
		if (Store.str(vo, "name").trim().isEmpty() || Store.str(vo, "mobile").trim().isEmpty()
				|| Store.str(vo, "address").trim().isEmpty() || !email.isEmpty() && !ProfileApi.EMAIL.matcher(email).matches()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject suggestion = Store.pick(vo, "name", "mobile", "emailId", "address", "comments");
		if (r.user != null) {
			suggestion.addProperty("phoneNo", r.user.phoneNo);
			suggestion.addProperty("coreId", r.user.coreId);
		}
		suggestion.addProperty("cityId", ProfileApi.currentCity(store, r.user));
		suggestion.addProperty("receivedOn", System.currentTimeMillis());
		store.add(SUGGESTIONS, suggestion);
		return Reply.ok();
	}
}
