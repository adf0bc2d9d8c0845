// Part of the stand-in server for tests and the start example: taxis near the user, booked from the map.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Seed: drivers.json, one object per driver with the app's DriverVO keys (id, driverName, driverMobileNumber,
 * driverEmail, vehicleNumber, photoLocationPath, …) plus where the driver waits: latitude, longitude.
 * State: "trips", one object per booked taxi: driverId, phoneNo (the user's), pickUpAddress, dropAddress,
 * createdDate and the app's TripVO keys: id, tripStatus, userLat, userLon (where the user asked from),
 * driverLat, driverLon (where the driver is), name (the driver's).
 * <p>
 * A trip's status moves on by one with each GetTripDetails: 1 requested -> 3 accepted by the driver -> 2 on
 * the way -> 6 arrived at the user -> 8 finished, and stays there. A driver with a trip not yet finished is
 * busy: not listed as nearby and not bookable.
 */
final class TripApi {

	static final String DRIVERS = "drivers";
	static final String TRIPS = "trips";

	/** Drivers farther than this from the user are not nearby. */
	static final double RADIUS_KM = 5;

	static final int REQUESTED = 1;
	static final int ON_THE_WAY = 2;
	static final int ACCEPTED = 3;
	static final int ARRIVED = 6;
	static final int FINISHED = 8;

	static final String[] DRIVER_KEYS = { "id", "driverName", "driverAddress", "driverMobileNumber", "driverEmail",
			"vehicleNumber", "driverLicenceNumber", "driverBatchNumber", "vehicleType", "createdDate", "photoLocationPath",
			"coreId" };
	static final String[] TRIP_KEYS = { "id", "tripStatus", "userLat", "userLon", "driverLat", "driverLon", "name" };

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/GetNearbyDrivers", r -> nearby(store, r));
		s.on("Adserver/BookTaxi", r -> book(store, r));
		s.on("Adserver/GetTripDetails", r -> details(store, r));
	}

	/**
	 * latitude, longitude -> the free drivers within RADIUS_KM, nearest first, as NearbyDriverVO (driverVO,
	 * distance in km, latitude, longitude). When none is near, the answer is a success without data.
	 */
	private static Reply nearby(Store store, Request r) {
		double lat = r.doubleOr("latitude", Double.NaN);
		double lon = r.doubleOr("longitude", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return Reply.error(Reply.ERROR);
		}
		List<JsonObject> free;
		synchronized (store) {
			free = store.filter(DRIVERS, d -> !busy(store, d.get("id").getAsLong()));
		}
		List<JsonObject> near = new ArrayList<>();
		for (JsonObject d : free) {
			double km = distance(lat, lon, d);
			if (km <= RADIUS_KM) {
				JsonObject vo = new JsonObject();
				vo.add("driverVO", Store.pick(d, DRIVER_KEYS));
				vo.addProperty("distance", km);
				vo.addProperty("latitude", d.get("latitude").getAsDouble());
				vo.addProperty("longitude", d.get("longitude").getAsDouble());
				near.add(vo);
			}
		}
		if (near.isEmpty()) {
			return Reply.ok();
		}
		near.sort(Comparator.comparingDouble(vo -> vo.get("distance").getAsDouble()));
		JsonArray answer = new JsonArray();
		near.forEach(answer::add);
		return Reply.ok(answer);
	}

	/**
	 * latitude, longitude (the user's), driverId, pickUpAddress, dropAddress -> a new trip with that driver,
	 * status 1, answered as TripVO. Unknown driver 2; the driver busy with another trip 71.
	 */
	private static Reply book(Store store, Request r) {
		double lat = r.doubleOr("latitude", Double.NaN);
		double lon = r.doubleOr("longitude", Double.NaN);
		if (r.user == null || r.user.phoneNo == null || Double.isNaN(lat) || Double.isNaN(lon)) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject trip;
		synchronized (store) {
			JsonObject driver = store.find(DRIVERS, r.longOr("driverId", -1));
			if (driver == null) {
				return Reply.error(Reply.NO_RECORD);
			}
			if (busy(store, driver.get("id").getAsLong())) {
				return Reply.error(Reply.SLOT_ALREADY_FULL);
			}
			JsonObject t = new JsonObject();
			t.addProperty("driverId", driver.get("id").getAsLong());
			t.addProperty("phoneNo", r.user.phoneNo);
			t.addProperty("pickUpAddress", r.dec("pickUpAddress"));
			t.addProperty("dropAddress", r.dec("dropAddress"));
			t.addProperty("createdDate", System.currentTimeMillis());
			t.addProperty("tripStatus", REQUESTED);
			t.addProperty("userLat", lat);
			t.addProperty("userLon", lon);
			t.addProperty("driverLat", driver.get("latitude").getAsDouble());
			t.addProperty("driverLon", driver.get("longitude").getAsDouble());
			t.addProperty("name", driver.get("driverName").getAsString());
			trip = store.add(TRIPS, t);
		}
		return Reply.ok(Store.pick(trip, TRIP_KEYS));
	}

	/**
	 * tripId -> the user's trip, its status moved on by one (the driver nears the user on the way and is at
	 * the user on arrival), as TripVO. Unknown trip or another user's 2.
	 */
	private static Reply details(Store store, Request r) {
		long id = r.longOr("tripId", -1);
		String phone = r.user == null ? null : r.user.phoneNo;
		synchronized (store) {
			JsonObject trip = store.find(TRIPS, id);
			if (trip == null || phone == null || !phone.equals(trip.get("phoneNo").getAsString())) {
				return Reply.error(Reply.NO_RECORD);
			}
			store.update(TRIPS, id, t -> {
				int next = next(t.get("tripStatus").getAsInt());
				t.addProperty("tripStatus", next);
				double userLat = t.get("userLat").getAsDouble();
				double userLon = t.get("userLon").getAsDouble();
				if (next == ON_THE_WAY) {
					t.addProperty("driverLat", (t.get("driverLat").getAsDouble() + userLat) / 2);
					t.addProperty("driverLon", (t.get("driverLon").getAsDouble() + userLon) / 2);
				} else if (next == ARRIVED) {
					t.addProperty("driverLat", userLat);
					t.addProperty("driverLon", userLon);
				}
			});
			return Reply.ok(Store.pick(store.find(TRIPS, id), TRIP_KEYS));
		}
	}

	private static int next(int status) {
		switch (status) {
			case REQUESTED:
				return ACCEPTED;
			case ACCEPTED:
				return ON_THE_WAY;
			case ON_THE_WAY:
				return ARRIVED;
			default:
				return FINISHED;
		}
	}

	/** Whether the driver has a trip that is not finished. */
	private static boolean busy(Store store, long driverId) {
		return !store.filter(TRIPS, t -> t.get("driverId").getAsLong() == driverId
				&& t.get("tripStatus").getAsInt() != FINISHED).isEmpty();
	}

	/**
	 * Great-circle distance in km from the point to the driver. The asin form of the haversine: its last digits
	 * differ from ShopApi.distanceKm's atan2 form, and the answer carries them.
	 */
	private static double distance(double lat, double lon, JsonObject driver) {
		double lat2 = driver.get("latitude").getAsDouble();
		double lon2 = driver.get("longitude").getAsDouble();
		double dLat = Math.toRadians(lat2 - lat);
		double dLon = Math.toRadians(lon2 - lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private TripApi() {
	}
}
