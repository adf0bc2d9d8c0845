// Part of the stand-in server for tests and the start example: placing an order (delivery check,
// cart prices and stock, vouchers, cash on delivery and card orders).
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Seeds: merchants.json (type 1 merchants carry deliveryDetailJSON, gatewayOptions and the server's
 * own deliveryRangeKm, deliveryChargesJSON and rewardProgram), promotions.json (a shop promotion's
 * items with prices and stock, under widItems[].items[] or widItems[].subCategoryItems[].items[]), vouchers.json, city_centres.json (where a
 * city lies). Collections written: temp_orders (carts being checked out), voucher_holds (vouchers
 * checked against a cart), orders (placed orders and card orders awaiting payment).
 * <p>
 * After placing: a placed (cash) or paid (card) order has orderStatus 1 (new) until the merchant confirms (5) or
 * rejects (4) it and marks it delivered (3), and the customer marks it received (6). Events (EventApi, from
 * "FundooServer"): a placed or paid order goes to the merchant's numbers as kind 7 (once, marked announcedOn);
 * the merchant's changes go to the customer (userPhone) as kind 8, the customer's to the merchant as kind 7.
 * eventDesc is the order's page, http://&lt;host&gt;/pages/order?orderId=&lt;id&gt;, where the mailbox reads the id from;
 * GetOrderDetails answers the same URL as orderURL.
 */
final class ShopApi {

	static final String ORDER_PLACED = "PLACED";
	static final String ORDER_AWAITING_PAYMENT = "AWAITING_PAYMENT";
	static final String ORDER_PAID = "PAID";
	static final String ORDER_PAYMENT_FAILED = "PAYMENT_FAILED";

	private static final int PAYMENT_CARD = 1;
	private static final int DELIVERY_HOME = 1;
	private static final int GATEWAY_INSTAMOJO = 3;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	static void register(StubServer s) {
		Store store = s.store();
		s.on("Adserver/IsDeliveryAvailable", r -> deliveryAvailable(store, r));
		s.on("Adserver/CartItemCheck", r -> cartItemCheck(store, r));
		s.on("Adserver/VoucherCodeCheck", r -> voucherCodeCheck(store, r));
		s.on("Adserver/ShoppingCartResult", r -> announceOrders(s, shoppingCartResult(store, r)));
		s.on("Adserver/GetPaymentTransactionIdV1", r -> paymentTransactionId(store, r));
		s.on("Adserver/PostPaymentResponse", r -> announceOrders(s, postPaymentResponse(store, r)));
		PaymentGatewayApi.register(s);
		s.on("Adserver/GetOrderDetails", r -> orderDetails(s, r));
		s.on("Adserver/UpdateOrder", r -> updateOrder(s, r));
		s.raw("/pages/order", ex -> orderPage(store, ex));
	}

	/**
	 * channelId, address (the city is read from it), deliveryOption, itemList (null without stock
	 * management), promoId, tempOrderId -> DeliveryResponse {distance, chargesJSON, programVO,
	 * itemJSON}. Not a delivery merchant, an address in no known city, or a home delivery farther
	 * than the merchant's deliveryRangeKm -> ERROR.
	 */
	private static Reply deliveryAvailable(Store store, Request r) {
		JsonObject merchant = store.find("merchants", r.longOr("channelId", -1));
		if (merchant == null || !merchant.has("deliveryDetailJSON") || merchant.get("merchantType").getAsInt() != 1) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject city = cityIn(store, r.dec("address"));
		JsonObject centre = city == null ? null : store.find("city_centres", city.get("id").getAsLong());
		if (centre == null) {
			return Reply.error(Reply.ERROR);
		}
		double distance = distanceKm(merchant.get("latitude").getAsDouble(), merchant.get("longitude").getAsDouble(),
				centre.get("latitude").getAsDouble(), centre.get("longitude").getAsDouble());
		if (r.intOr("deliveryOption", DELIVERY_HOME) == DELIVERY_HOME
				&& distance > merchant.get("deliveryRangeKm").getAsDouble()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("distance", Math.round(distance * 100) / 100.0);
		if (merchant.has("deliveryChargesJSON")) {
			answer.add("chargesJSON", merchant.get("deliveryChargesJSON"));
		}
		if (merchant.has("rewardProgram")) {
			answer.add("programVO", merchant.get("rewardProgram"));
		}
		JsonElement items = r.json("itemList");
		if (items != null && items.isJsonArray()) {
			answer.add("itemJSON", holdCart(store, r.longOr("promoId", -1), r.longOr("tempOrderId", -1), items.getAsJsonArray()));
		}
		return Reply.ok(answer);
	}

	/**
	 * itemList, promoId, tempOrderId -> ProductItemJSON {tempOrderId, items}: each item with the
	 * server's price and stock (an item the promotion does not sell comes back with stock 0).
	 */
	private static Reply cartItemCheck(Store store, Request r) {
		JsonElement items = r.json("itemList");
		if (items == null || !items.isJsonArray()) {
			return Reply.error(Reply.ERROR);
		}
		return Reply.ok(holdCart(store, r.longOr("promoId", -1), r.longOr("tempOrderId", -1), items.getAsJsonArray()));
	}

	/**
	 * channelId, tempVoucherId, voucherCode, amount -> VoucherProgramVO with the hold's
	 * tempVoucherId. Unknown code 1, outside its dates 61 (not yet started: 1), used 62, amount
	 * below its minimum 63.
	 */
	private static Reply voucherCodeCheck(Store store, Request r) {
		long channelId = r.longOr("channelId", -1);
		String code = r.dec("voucherCode");
		JsonObject voucher = store.first("vouchers", o -> o.get("channelId").getAsLong() == channelId
				&& code != null && o.get("voucherCode").getAsString().equalsIgnoreCase(code.trim()));
		if (voucher == null) {
			return Reply.error(Reply.ERROR);
		}
		LocalDate today = LocalDate.now();
		if (today.isAfter(LocalDate.parse(voucher.get("endDate").getAsString(), DAY))) {
			return Reply.error(Reply.VOUCHER_EXPIRED);
		}
		if (today.isBefore(LocalDate.parse(voucher.get("startDate").getAsString(), DAY))) {
			return Reply.error(Reply.ERROR);
		}
		if (voucher.get("used").getAsBoolean()) {
			return Reply.error(Reply.VOUCHER_USED);
		}
		if (r.doubleOr("amount", 0) < Double.parseDouble(voucher.get("minimumOrderAmount").getAsString())) {
			return Reply.error(Reply.VOUCHER_INVALID_AMOUNT);
		}
		long holdId = r.longOr("tempVoucherId", -1);
		JsonObject hold = store.find("voucher_holds", holdId);
		if (hold != null && hold.get("channelId").getAsLong() == channelId) {
			store.update("voucher_holds", holdId, o -> o.addProperty("voucherId", voucher.get("id").getAsLong()));
		} else {
			hold = new JsonObject();
			hold.addProperty("channelId", channelId);
			hold.addProperty("voucherId", voucher.get("id").getAsLong());
			holdId = store.add("voucher_holds", hold).get("id").getAsLong();
		}
		JsonObject answer = Store.pick(voucher, "id", "voucherCode", "discountType", "discount", "startDate", "endDate",
				"minimumOrderAmount");
		answer.addProperty("tempVoucherId", holdId);
		return Reply.ok(answer);
	}

	/**
	 * widShopCartResponse (the order), type -> stored as a placed order. Refused (ERROR) when the
	 * cart is empty, when it is to be paid by card (that goes through a gateway), or when an item of
	 * a stock-managed promotion is out of stock. Takes the items from stock and uses up a single-use
	 * voucher.
	 */
	private static Reply shoppingCartResult(Store store, Request r) {
		JsonElement cart = r.json("widShopCartResponse");
		if (cart == null || !cart.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject order = cart.getAsJsonObject();
		JsonArray items = order.has("items") && order.get("items").isJsonArray() ? order.getAsJsonArray("items") : new JsonArray();
		JsonObject details = order.has("deliveryDetails") ? order.getAsJsonObject("deliveryDetails") : new JsonObject();
		int paymentOption = details.has("paymentOption") ? details.get("paymentOption").getAsInt() : 0;
		if (items.size() == 0 || paymentOption == PAYMENT_CARD) {
			return Reply.error(Reply.ERROR);
		}
		long promoId = order.has("promoId") ? order.get("promoId").getAsLong() : -1;
		JsonObject promotion = store.find("promotions", promoId);
		if (promotion != null && promotion.get("isStockMgmt").getAsBoolean()) {
			JsonArray priced = priceItems(promotion, items);
			for (JsonElement e : priced) {
				JsonObject item = e.getAsJsonObject();
				int stock = item.get("stockQuantity").getAsInt();
				if (stock != -1 && item.get("quantity").getAsInt() > stock) {
					return Reply.error(Reply.ERROR);
				}
			}
			store.update("promotions", promoId, p -> takeFromStock(p, items));
		}
		useVoucher(store, order);
		JsonObject stored = orderRecord(store, r, order, promotion);
		stored.addProperty("paymentOption", paymentOption);
		stored.addProperty("status", ORDER_PLACED);
		stored.addProperty("paid", false);
		store.add("orders", stored);
		return Reply.ok();
	}

	/**
	 * merchantId, amount, gatewayId, widShopCartResponse, type -> TransactionIdJSON {orderId,
	 * transactionId} of a new card order awaiting payment. Unknown merchant NO_RECORD; a gateway
	 * the merchant does not offer ERROR.
	 */
	private static Reply paymentTransactionId(Store store, Request r) {
		long merchantId = r.longOr("merchantId", -1);
		JsonObject merchant = store.find("merchants", merchantId);
		if (merchant == null) {
			return Reply.error(Reply.NO_RECORD);
		}
		int gatewayId = r.intOr("gatewayId", -1);
		boolean offered = false;
		if (merchant.has("gatewayOptions")) {
			for (JsonElement e : merchant.getAsJsonArray("gatewayOptions")) {
				offered |= e.getAsJsonObject().get("gatewayType").getAsInt() == gatewayId;
			}
		}
		JsonElement cart = r.json("widShopCartResponse");
		if (!offered || cart == null || !cart.isJsonObject()) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject order = cart.getAsJsonObject();
		JsonObject stored = orderRecord(store, r, order, null);
		stored.addProperty("merchantId", merchantId);
		stored.addProperty("paymentOption", PAYMENT_CARD);
		stored.addProperty("gatewayId", gatewayId);
		stored.addProperty("amount", r.doubleOr("amount", 0));
		stored.addProperty("status", ORDER_AWAITING_PAYMENT);
		stored.addProperty("paid", false);
		stored.add("paymentAnswers", new JsonArray());
		long orderId = store.add("orders", stored).get("id").getAsLong();
		long transactionId = 700000 + orderId;
		store.update("orders", orderId, o -> o.addProperty("transactionId", transactionId));
		JsonObject answer = new JsonObject();
		answer.addProperty("orderId", orderId);
		answer.addProperty("transactionId", transactionId);
		return Reply.ok(answer);
	}

	/**
	 * gatewayId, orderId, widShopCartResponse, type, paymentResponse (the gateway's answer, raw),
	 * instaMojoId -> the answer is kept on the order. An orderId that names no order (the EBS SDK
	 * returns to a new screen, which sends 0) is found by the answer's merchantRefNo, the
	 * transactionId issued for the payment. The order counts as paid only when the gateway confirms
	 * it: an Instamojo payment (by the id in the answer) that the gateway holds as paid for at least
	 * the order's amount; the EBS stand-in never takes money. Unknown order NO_RECORD.
	 */
	private static Reply postPaymentResponse(Store store, Request r) {
		String raw = r.raw("paymentResponse");
		JsonObject order = store.find("orders", r.longOr("orderId", -1));
		String reference = answerField(raw, "merchantRefNo");
		if (order == null && reference != null) {
			order = store.first("orders", o -> reference.equals(Store.text(o, "transactionId")));
		}
		if (order == null || !order.has("gatewayId")) {
			return Reply.error(Reply.NO_RECORD);
		}
		long orderId = order.get("id").getAsLong();
		int gatewayId = r.intOr("gatewayId", -1);
		JsonObject answer = new JsonObject();
		answer.addProperty("gatewayId", gatewayId);
		answer.addProperty("paymentResponse", raw);
		answer.addProperty("instaMojoId", r.raw("instaMojoId"));
		boolean paid = gatewayId == GATEWAY_INSTAMOJO
				&& PaymentGatewayApi.settle(store, answerField(raw, "id"), order.get("amount").getAsDouble(), orderId);
		store.update("orders", orderId, o -> {
			o.getAsJsonArray("paymentAnswers").add(answer);
			if (paid) {
				o.addProperty("paid", true);
				o.addProperty("status", ORDER_PAID);
			} else if (!o.get("paid").getAsBoolean()) {
				o.addProperty("status", ORDER_PAYMENT_FAILED);
			}
		});
		return Reply.ok();
	}

	/** The common part of a stored order: who ordered, what and where to. */
	private static JsonObject orderRecord(Store store, Request r, JsonObject cart, JsonObject promotion) {
		JsonObject stored = Store.pick(cart, "advtId", "promoId", "tempOrderId", "items", "deliveryDetails", "total",
				"grandTotal", "comments", "deliveryCharges", "rewardDetails");
		if (promotion != null) {
			stored.addProperty("merchantId", promotion.get("channelId").getAsLong());
		}
		stored.addProperty("type", r.intOr("type", 0));
		stored.addProperty("userPhone", r.user == null ? null : r.user.phoneNo);
		stored.addProperty("placedOn", System.currentTimeMillis());
		return stored;
	}

	/** Prices the items and keeps them as the temp order tempOrderId (a new one when it is unknown). */
	private static JsonObject holdCart(Store store, long promoId, long tempOrderId, JsonArray items) {
		JsonObject promotion = store.find("promotions", promoId);
		JsonArray priced = promotion == null ? unknownItems(items) : priceItems(promotion, items);
		long id = tempOrderId;
		if (store.find("temp_orders", tempOrderId) != null) {
			store.update("temp_orders", tempOrderId, o -> o.add("items", priced.deepCopy()));
		} else {
			JsonObject temp = new JsonObject();
			temp.addProperty("promoId", promoId);
			temp.add("items", priced.deepCopy());
			id = store.add("temp_orders", temp).get("id").getAsLong();
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("tempOrderId", id);
		answer.add("items", priced);
		return answer;
	}

	/** Copies of the cart items with the promotion's price, units and stock for each. */
	private static JsonArray priceItems(JsonObject promotion, JsonArray items) {
		JsonArray priced = new JsonArray();
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			JsonObject sold = soldItem(promotion, item.get("id").getAsLong());
			if (sold == null) {
				item.addProperty("stockQuantity", 0);
			} else if (sold.get("isUnitAvailable").getAsBoolean()) {
				long unitId = item.has("unitPriceId") ? item.get("unitPriceId").getAsLong() : -1;
				JsonObject unit = unitPrice(sold, unitId);
				item.add("itemPrice", sold.get("itemPrice").deepCopy());
				item.addProperty("price", unit == null ? sold.get("price").getAsString() : unit.get("itemPrice").getAsString());
				item.addProperty("units", unit == null ? sold.get("units").getAsString() : unit.get("itemUnit").getAsString());
				item.addProperty("stockQuantity", unit == null ? 0 : unit.get("stockQuantity").getAsInt());
			} else {
				item.addProperty("price", sold.get("price").getAsString());
				item.addProperty("stockQuantity", sold.get("stockQuantity").getAsInt());
			}
			priced.add(item);
		}
		return priced;
	}

	private static JsonArray unknownItems(JsonArray items) {
		JsonArray marked = new JsonArray();
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("stockQuantity", 0);
			marked.add(item);
		}
		return marked;
	}

	/** Lowers the promotion's stock (in place) by the ordered quantities; -1 stays unlimited. */
	private static void takeFromStock(JsonObject promotion, JsonArray items) {
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			JsonObject sold = soldItem(promotion, item.get("id").getAsLong());
			if (sold == null) {
				continue;
			}
			JsonObject stocked = sold;
			if (sold.get("isUnitAvailable").getAsBoolean()) {
				stocked = unitPrice(sold, item.has("unitPriceId") ? item.get("unitPriceId").getAsLong() : -1);
			}
			if (stocked != null && stocked.get("stockQuantity").getAsInt() != -1) {
				stocked.addProperty("stockQuantity", stocked.get("stockQuantity").getAsInt() - item.get("quantity").getAsInt());
			}
		}
	}

	/** The promotion's own item object (not a copy) with this id, or null. */
	private static JsonObject soldItem(JsonObject promotion, long id) {
		for (JsonObject item : CatalogueApi.items(promotion)) {
			if (item.get("id").getAsLong() == id) {
				return item;
			}
		}
		return null;
	}

	private static JsonObject unitPrice(JsonObject sold, long unitPriceId) {
		for (JsonElement e : sold.getAsJsonArray("itemPrice")) {
			if (e.getAsJsonObject().get("id").getAsLong() == unitPriceId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A single-use voucher applied to the order (through its hold) is used up. */
	private static void useVoucher(Store store, JsonObject order) {
		JsonObject reward = order.has("rewardDetails") ? order.getAsJsonObject("rewardDetails") : null;
		if (reward == null || !reward.has("isVoucher") || !reward.get("isVoucher").getAsBoolean()
				|| !reward.has("tempVoucherId")) {
			return;
		}
		JsonObject hold = store.find("voucher_holds", reward.get("tempVoucherId").getAsLong());
		if (hold == null) {
			return;
		}
		store.update("vouchers", hold.get("voucherId").getAsLong(), v -> {
			if (v.get("singleUse").getAsBoolean()) {
				v.addProperty("used", true);
			}
		});
	}

	/** The known city named in the address (the longest name that appears as a word), or null. */
	private static JsonObject cityIn(Store store, String address) {
		if (address == null) {
			return null;
		}
		String text = " " + address.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ") + " ";
		JsonObject best = null;
		for (JsonObject city : store.filter("cities", o -> true)) {
			String name = " " + city.get("name").getAsString().toLowerCase(Locale.ROOT) + " ";
			if (text.contains(name) && (best == null || name.length() > best.get("name").getAsString().length() + 2)) {
				best = city;
			}
		}
		return best;
	}

	/** Great-circle distance in km. */
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A member of the gateway's answer as text (e.g. its payment's "id"), or null when the answer holds none. */
	private static String answerField(String raw, String key) {
		try {
			JsonElement answer = JsonParser.parseString(raw);
			return answer.isJsonObject() ? Store.text(answer.getAsJsonObject(), key) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static final int ORDER_NEW = 1;
	static final int ORDER_DELIVERED = 3;
	static final int ORDER_REJECTED = 4;
	static final int ORDER_CONFIRMED = 5;
	static final int ORDER_RECEIVED = 6;
	static final String ORDER_TYPE_MERCHANT = "1";
	static final String ORDER_TYPE_CUSTOMER = "2";

	/** Whether the order was placed (cash) or paid (card). */
	static boolean placed(JsonObject order) {
		String status = Store.str(order, "status");
		return ORDER_PLACED.equals(status) || ORDER_PAID.equals(status);
	}

	/** The order's orderStatus; a placed or paid order that has none is new (1); one not placed yet 0. */
	private static int orderStatus(JsonObject order) {
		if (order.has("orderStatus")) {
			return order.get("orderStatus").getAsInt();
		}
		return placed(order) ? ORDER_NEW : 0;
	}

	/** After placing or paying: each placed or paid order not yet announced goes to its merchant (kind 7). Answers reply. */
	private static Reply announceOrders(StubServer s, Reply reply) {
		Store store = s.store();
		for (JsonObject order : store.filter("orders", o -> !o.has("announcedOn") && orderStatus(o) == ORDER_NEW)) {
			boolean[] claimed = { false };
			store.update("orders", order.get("id").getAsLong(), o -> {
				if (!o.has("announcedOn")) {
					o.addProperty("announcedOn", System.currentTimeMillis());
					claimed[0] = true;
				}
			});
			if (claimed[0]) {
				announceOrder(s, order, ORDER_NEW);
			}
		}
		return reply;
	}

	/** The event of a new order or of a change: to the merchant (kind 7) when new or received, else to the customer (kind 8). */
	private static void announceOrder(StubServer s, JsonObject order, int status) {
		long id = order.get("id").getAsLong();
		String url = EventApi.pageUrl(s, "/pages/order", "orderId", id);
		JsonObject merchant = order.has("merchantId") ? s.store().find("merchants", order.get("merchantId").getAsLong()) : null;
		JsonObject details = order.has("deliveryDetails") && order.get("deliveryDetails").isJsonObject()
				? order.getAsJsonObject("deliveryDetails") : null;
		String customer = Store.text(details, "customerName");
		if (status == ORDER_NEW || status == ORDER_RECEIVED) {
			String subject = status == ORDER_NEW
					? "New order #" + id + " from " + customer + ", total " + Store.text(order, "grandTotal")
					: "Order #" + id + " received by " + customer;
			EventApi.deliverToMerchant(s, merchant, EventApi.serverEvent(7, subject, url));
			return;
		}
		String what = status == ORDER_CONFIRMED ? "confirmed" : status == ORDER_REJECTED ? "rejected" : "delivered";
		EventApi.deliver(s, Store.text(order, "userPhone"), EventApi.serverEvent(8, "Order #" + id + " " + what + ": "
				+ Store.text(merchant, "name"), url));
	}

	/**
	 * orderId, orderType (1 merchant, 2 customer) -> OrderStatusVO {orderId, orderStatus, orderURL: the order's page}.
	 * Unknown or not placed (a card order not paid) -> NO_RECORD; another orderType -> ERROR.
	 */
	private static Reply orderDetails(StubServer s, Request r) {
		String type = r.dec("orderType");
		if (!ORDER_TYPE_MERCHANT.equals(type) && !ORDER_TYPE_CUSTOMER.equals(type)) {
			return Reply.error(Reply.ERROR);
		}
		JsonObject order = s.store().find("orders", r.longOr("orderId", -1));
		if (order == null || orderStatus(order) == 0) {
			return Reply.error(Reply.NO_RECORD);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("orderId", order.get("id").getAsLong());
		answer.addProperty("orderStatus", orderStatus(order));
		answer.addProperty("orderURL", EventApi.pageUrl(s, "/pages/order", "orderId", order.get("id").getAsLong()));
		return Reply.ok(answer);
	}

	/**
	 * orderId, orderType, orderStatus. The merchant (type 1) confirms (5) or rejects (4) a new order and marks a
	 * confirmed one delivered (3); the customer (type 2) marks a delivered one received (6). Any other status for
	 * the type -> ERROR; the order not in the status the change needs -> 72; unknown or not placed -> NO_RECORD.
	 */
	private static Reply updateOrder(StubServer s, Request r) {
		String type = r.dec("orderType");
		int status = r.intOr("orderStatus", -1);
		int needed = ORDER_TYPE_MERCHANT.equals(type) ? (status == ORDER_CONFIRMED || status == ORDER_REJECTED ? ORDER_NEW
				: status == ORDER_DELIVERED ? ORDER_CONFIRMED : -1)
				: ORDER_TYPE_CUSTOMER.equals(type) && status == ORDER_RECEIVED ? ORDER_DELIVERED : -1;
		if (needed < 0) {
			return Reply.error(Reply.ERROR);
		}
		long id = r.longOr("orderId", -1);
		int[] code = { Reply.SUCCESS };
		boolean found = s.store().update("orders", id, o -> {
			int current = orderStatus(o);
			if (current == 0) {
				code[0] = Reply.NO_RECORD;
			} else if (current != needed) {
				code[0] = Reply.SLOT_ALREADY_PROCESSED;
			} else {
				o.addProperty("orderStatus", status);
				o.addProperty("orderStatusOn", System.currentTimeMillis());
			}
		});
		if (!found || code[0] != Reply.SUCCESS) {
			return Reply.error(found ? code[0] : Reply.NO_RECORD);
		}
		announceOrder(s, s.store().find("orders", id), status);
		return Reply.ok();
	}

	/** GET /pages/order?orderId=N: the placed order, its items, delivery and status; unknown or not placed 404. */
	private static void orderPage(Store store, HttpExchange ex) throws IOException {
		JsonObject order = store.find("orders", EventApi.pageId(ex, "orderId"));
		if (order == null || orderStatus(order) == 0) {
			EventApi.sendPage(ex, null, null);
			return;
		}
		JsonObject merchant = order.has("merchantId") ? store.find("merchants", order.get("merchantId").getAsLong()) : null;
		JsonObject details = order.has("deliveryDetails") && order.get("deliveryDetails").isJsonObject()
				? order.getAsJsonObject("deliveryDetails") : null;
		List<String> rows = new ArrayList<>();
		if (order.has("items") && order.get("items").isJsonArray()) {
			for (JsonElement e : order.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				rows.add(Store.text(item, "itemName") + " x " + Store.text(item, "quantity"));
				rows.add(Store.text(item, "price") + (Store.text(item, "units") == null ? "" : " / " + Store.text(item, "units")));
			}
		}
		long deliveryAt = details == null ? 0 : details.has("deliveryTime") ? details.get("deliveryTime").getAsLong()
				: details.has("deliveryDate") ? details.get("deliveryDate").getAsLong() : 0;
		String delivery = deliveryAt > 0 ? EventApi.when(deliveryAt) : null;
		int payment = order.has("paymentOption") ? order.get("paymentOption").getAsInt() : 0;
		Collections.addAll(rows, "Total", Store.text(order, "total"), "Grand total", Store.text(order, "grandTotal"),
				"Customer", Store.text(details, "customerName"), "Address", Store.text(details, "customerAddress"),
				"Mobile", Store.text(details, "customerMobileNumber"), "Delivery", delivery,
				"Payment", payment == PAYMENT_CARD ? (order.get("paid").getAsBoolean() ? "Card, paid" : "Card, not paid")
						: payment == 2 ? "Cash on delivery" : String.valueOf(payment),
				"Comments", Store.text(order, "comments"));
		int status = orderStatus(order);
		EventApi.sendPage(ex, "Order #" + order.get("id").getAsLong() + " at " + Store.text(merchant, "name"),
				status == ORDER_NEW ? "New order" : status == ORDER_CONFIRMED ? "Confirmed" : status == ORDER_REJECTED ? "Rejected"
						: status == ORDER_DELIVERED ? "Delivered" : status == ORDER_RECEIVED ? "Received" : "",
				rows.toArray(new String[0]));
	}
}
