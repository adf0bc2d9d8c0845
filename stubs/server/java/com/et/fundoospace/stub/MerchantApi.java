// Part of the stand-in server for tests and the start example: merchants (channels).
package com.et.fundoospace.stub;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;

/**
 * Seed: merchants.json, one object per merchant with the app's MerchantJSON keys (id, name,
 * merchantType 1 delivery / 2 appointment / 6 cab, appointmentDetailJSON, deliveryDetailJSON,
 * tableBookingJSON, …) plus the server's own keys, which are not sent (cityId, …).
 */
final class MerchantApi {

	static final String[] APP_KEYS = { "id", "name", "description", "aboutUs", "address", "speciality", "openingHours",
			"mobileNumber", "logoURL", "backgroundURL", "deliveryCharges", "latitude", "longitude", "channelRating",
			"favCount", "viewCount", "merchantType", "loyaltyPoints", "isFavMarked", "isDisplayTableBooking",
			"isReviewOption", "reviewList", "appointmentDetailJSON", "deliveryDetailJSON", "tableBookingJSON",
			"gatewayOptions" };

	static void register(StubServer s) {
		s.on("Adserver/GetMerchantDetails", r -> merchantDetails(s, r));
	}

	/** channelId -> the merchant as MerchantJSON, with what each domain adds; unknown -> NO_RECORD. */
	private static Reply merchantDetails(StubServer s, Request r) {
		JsonObject merchant = s.store().find("merchants", r.longOr("channelId", -1));
		return merchant == null ? Reply.error(Reply.NO_RECORD) : Reply.ok(details(s, merchant, r));
	}

	/** The merchant as GetMerchantDetails answers it: its MerchantJSON keys and what each domain adds for the caller. */
	static JsonObject details(StubServer s, JsonObject merchant, Request r) {
		JsonObject answer = Store.pick(merchant, APP_KEYS);
		for (BiConsumer<JsonObject, Request> extra : s.merchantExtras()) {
			extra.accept(answer, r);
		}
		return answer;
	}
}
