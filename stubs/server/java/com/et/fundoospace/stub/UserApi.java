// Part of the stand-in server for tests and the start example: registration of a number on a device.
package com.et.fundoospace.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;

/**
 * Seed and collection "users": {id (the app's coreId), phoneNo (the international number without '+', e.g. 919876543210), isdCode, countryId,
 * countryCode, stateId, imei (the device the number is on), phoneModel, validated (the OTP was entered on
 * that device), registeredOn (ms of the first validation: set = a registered user), otp (the PIN waiting to
 * be entered), pendingImei (a device that asked to take the number over)}.
 * <p>
 * FundooSpace/MobileRegistration type 1 registers (new number, or again on its device: a new OTP; a number
 * validated on another device: code 3 and no OTP), type 2 validates the OTP, type 3 sends a new one;
 * FundooSpace/MobileActivation (msg "yes") moves a number to the device that got code 3 and sends an OTP.
 * Each OTP goes out as the SMS "Your FS PIN &lt;otp&gt;" to "+" + phoneNo, e.g. +919876543210.
 */
public final class UserApi {

	static final String USERS = "users";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		s.on("FundooSpace/MobileRegistration", r -> registration(s, r));
		s.on("FundooSpace/MobileActivation", r -> activation(s, r));
	}

	private static Reply registration(StubServer s, Request r) {
		switch (r.intOr("type", -1)) {
			case 1:
				return newRegistration(s, r);
			case 2:
				return validate(s, r);
			case 3:
				return regenerate(s, r);
			default:
				return Reply.error(Reply.ERROR);
		}
	}

	/** Type 1: userVO (phoneNo, imei), countryVO, [stateId], phoneModel -> UserVO; code 3 when active elsewhere. */
	private static Reply newRegistration(StubServer s, Request r) {
		Store store = s.store();
		if (r.user == null || r.user.phoneNo == null || !r.user.phoneNo.matches("[0-9]{4,15}")) {
			return Reply.error(6); // INVALID_NUMBER
		}
		JsonElement countryVO = r.json("countryVO");
		JsonObject country = countryVO == null || !countryVO.isJsonObject() || !countryVO.getAsJsonObject().has("id") ? null
				: store.find("countries", countryVO.getAsJsonObject().get("id").getAsLong());
		if (country == null) {
			return Reply.error(Reply.ERROR);
		}
		long countryId = country.get("id").getAsLong();
		Long stateId = null;
		if (r.has("stateId")) {
			stateId = r.longOr("stateId", -1);
			JsonObject state = store.find("states", stateId);
			if (state == null || state.get("countryId").getAsLong() != countryId) {
				return Reply.error(Reply.ERROR);
			}
		}
		String imei = imei(r.user.imei);
		String model = r.dec("phoneModel");
		JsonObject user = store.first(USERS, o -> o.get("phoneNo").getAsString().equals(r.user.phoneNo)
				&& o.get("countryId").getAsLong() == countryId);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("phoneNo", r.user.phoneNo);
			user.add("isdCode", country.get("isdCode"));
			user.addProperty("countryId", countryId);
			user.add("countryCode", country.get("countryCode"));
			user.addProperty("stateId", stateId);
			user.addProperty("imei", imei);
			user.addProperty("phoneModel", model);
			user.addProperty("validated", false);
			user = store.add(USERS, user);
			sendOtp(s, user);
			return Reply.ok(userVO(user, imei));
		}
		long id = user.get("id").getAsLong();
		if (!imei.equals(imei(user)) && user.get("validated").getAsBoolean()) {
			store.update(USERS, id, o -> o.addProperty("pendingImei", imei));
			return Reply.of(Reply.ALREADY_REGISTERED, userVO(user, imei));
		}
		Long sid = stateId;
		store.update(USERS, id, o -> {
			o.addProperty("imei", imei);
			o.addProperty("phoneModel", model);
			if (sid != null) {
				o.addProperty("stateId", sid);
			}
		});
		sendOtp(s, user);
		return Reply.ok(userVO(user, imei));
	}

	/** Type 2: the OTP sent to this number for this device -> validated; anything else -> ERROR. */
	private static Reply validate(StubServer s, Request r) {
		Store store = s.store();
		JsonObject user = byUserVO(store, r.user);
		String code = r.dec("code");
		if (user == null || !imei(r.user.imei).equals(imei(user)) || !user.has("otp") || user.get("otp").isJsonNull()
				|| !user.get("otp").getAsString().equals(code == null ? null : code.trim())) {
			return Reply.error(Reply.ERROR);
		}
		long now = System.currentTimeMillis();
		store.update(USERS, user.get("id").getAsLong(), o -> {
			o.addProperty("validated", true);
			o.remove("otp");
			if (!o.has("registeredOn")) {
				o.addProperty("registeredOn", now);
			}
			if (r.has("stateId")) {
				o.addProperty("stateId", r.longOr("stateId", -1));
			}
		});
		return Reply.ok(userVO(user, imei(user)));
	}

	/** Type 3: a new OTP for the device the number is registering on. */
	private static Reply regenerate(StubServer s, Request r) {
		JsonObject user = byUserVO(s.store(), r.user);
		if (user == null || !imei(r.user.imei).equals(imei(user))) {
			return Reply.error(Reply.ERROR);
		}
		sendOtp(s, user);
		return Reply.ok(userVO(user, imei(user)));
	}

	/** userVO of the device that got code 3, type 1, msg "yes" -> the number moves there, OTP sent. */
	private static Reply activation(StubServer s, Request r) {
		Store store = s.store();
		JsonObject user = byUserVO(store, r.user);
		if (user == null || r.intOr("type", -1) != 1 || !user.has("pendingImei")
				|| !imei(r.user.imei).equals(user.get("pendingImei").getAsString())) {
			return Reply.error(Reply.ERROR);
		}
		long id = user.get("id").getAsLong();
		if (!"yes".equalsIgnoreCase(r.dec("msg"))) {
			store.update(USERS, id, o -> o.remove("pendingImei"));
			return Reply.ok();
		}
		String imei = imei(r.user.imei);
		store.update(USERS, id, o -> {
			o.addProperty("imei", imei);
			o.remove("pendingImei");
			o.addProperty("validated", false);
		});
		sendOtp(s, user);
		return Reply.ok(userVO(user, imei));
	}

	/** A new OTP for the user, sent as SMS to the user's number (which the update does not change). */
	private static void sendOtp(StubServer s, JsonObject user) {
		String otp = String.format("%06d", RANDOM.nextInt(1000000));
		s.store().update(USERS, user.get("id").getAsLong(), o -> o.addProperty("otp", otp));
		s.sms().send(international(user), "Your FS PIN " + otp);
	}

	private static JsonObject userVO(JsonObject user, String imei) {
		JsonObject vo = new JsonObject();
		vo.add("phoneNo", user.get("phoneNo"));
		vo.addProperty("imei", imei);
		vo.add("coreId", user.get("id"));
		return vo;
	}

	/** The user's number with "+", e.g. "+919876543210". */
	public static String international(JsonObject user) {
		return "+" + user.get("phoneNo").getAsString();
	}

	/** The user's country calling code without "+", e.g. "91". */
	public static String isdDigits(JsonObject user) {
		return user.has("isdCode") ? user.get("isdCode").getAsString().replaceAll("[^0-9]", "") : "";
	}

	private static String imei(String imei) {
		return imei == null ? "" : imei;
	}

	private static String imei(JsonObject user) {
		return Store.str(user, "imei");
	}

	/** The user a request's userVO names: by coreId when it has one (and the number agrees), else by number. */
	static JsonObject byUserVO(Store store, Request.User vo) {
		if (vo == null) {
			return null;
		}
		if (vo.coreId >= 0) {
			JsonObject user = store.find(USERS, vo.coreId);
			return user != null && (vo.phoneNo == null || vo.phoneNo.equals(user.get("phoneNo").getAsString())) ? user : null;
		}
		return store.first(USERS, o -> o.get("phoneNo").getAsString().equals(vo.phoneNo));
	}

	/** Who is calling: the user, only when the number is validated on the calling device; else null. */
	static JsonObject activeCaller(Store store, Request r) {
		JsonObject user = byUserVO(store, r.user);
		if (user == null || !user.get("validated").getAsBoolean() || !imei(r.user.imei).equals(imei(user))) {
			return null;
		}
		return user;
	}

	/**
	 * The registered user (validated at least once) a number names: "+&lt;isd&gt;&lt;number&gt;" by country code
	 * and number; a national number first with the calling code isdDigits, then with the user's own;
	 * digits without "+" that hold a country code also match. null when none.
	 */
	public static JsonObject registeredUser(Store store, String number, String isdDigits) {
		if (number == null) {
			return null;
		}
		String trimmed = number.trim();
		String digits = trimmed.replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			return null;
		}
		List<JsonObject> users = store.filter(USERS, o -> o.has("registeredOn"));
		if (trimmed.startsWith("+")) {
			return first(users, u -> hasNumber(u, trimmed));
		}
		String national = digits.replaceFirst("^0+", "");
		JsonObject user = first(users, u -> u.get("phoneNo").getAsString().equals(isdDigits + national));
		if (user == null) {
			user = first(users, u -> u.get("phoneNo").getAsString().equals(isdDigits(u) + national));
		}
		if (user == null) {
			user = first(users, u -> u.get("phoneNo").getAsString().equals(digits));
		}
		return user;
	}

	/**
	 * Whether number is the user's: "+&lt;isd&gt;&lt;number&gt;" by country code and number; without "+" the digits
	 * with the country code, or the national number (leading zeros dropped) in the user's country.
	 */
	static boolean hasNumber(JsonObject user, String number) {
		String digits = number.replaceAll("[^0-9]", "");
		String phone = user.get("phoneNo").getAsString();
		boolean international = digits.equals(phone);
		return number.trim().startsWith("+") ? international
				: international || (isdDigits(user) + digits.replaceFirst("^0+", "")).equals(phone);
	}

	private static JsonObject first(List<JsonObject> users, java.util.function.Predicate<JsonObject> test) {
		for (JsonObject u : users) {
			if (test.test(u)) {
				return u;
			}
		}
		return null;
	}
}
