// Part of the stand-in server for tests and the start example: the card payment gateway's REST API
// (Instamojo v2 as the app's paymentgateway.instamojo client calls it), under /pay/ (fs.payment.url).
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * A billing stand-in: it never takes money. Access tokens are issued for the accounts in
 * pay_accounts.json, payment requests are created and listed, and the payment page sends the buyer
 * straight back to the request's redirect_url with payment_status=Failed, paying nothing: a request
 * stays "Pending" with no payments. Only a test makes a payment: GET /stub/pay/paid?request=ID
 * (a stand-in-only path) adds a successful payment of the request's amount and completes it.
 *
 * POST oauth2/token/                  grant_type=password, client_id, client_secret, username, password
 * POST v2/payment_requests/           (Bearer) purpose, amount, buyer_name, email, phone, redirect_url
 * GET  v2/payment_requests/ID/        (Bearer) the request: status, payments (URLs)
 * GET  v2/payments/ID/                (Bearer) one payment: status (true when paid), amount
 * GET  checkout/ID/                   the payment page (302 to redirect_url)
 *
 * Collections: pay_accounts (seed), pay_tokens, pay_requests {requestId, accountId, …},
 * pay_payments {paymentId, requestId, amount, status, orderId once it settled an order}.
 */
final class PaymentGatewayApi {

	private static final String PREFIX = "/pay/";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		s.raw(PREFIX, ex -> serve(s, ex));
		s.raw("/stub/pay/paid", ex -> markPaid(s, ex));
	}

	/**
	 * The payment paymentId, if the gateway holds it as paid for at least amount and it has settled
	 * no other order, now settles orderId.
	 */
	static boolean settle(Store store, String paymentId, double amount, long orderId) {
		synchronized (store) {
			JsonObject payment = payment(store, paymentId);
			if (payment == null || !payment.get("status").getAsBoolean()
					|| Double.parseDouble(payment.get("amount").getAsString()) + 0.005 < amount
					|| payment.has("orderId") && payment.get("orderId").getAsLong() != orderId) {
				return false;
			}
			store.update("pay_payments", payment.get("id").getAsLong(), p -> p.addProperty("orderId", orderId));
			return true;
		}
	}

	private static void serve(StubServer s, HttpExchange ex) throws IOException {
		Store store = s.store();
		String path = ex.getRequestURI().getPath().substring(PREFIX.length());
		String method = ex.getRequestMethod();
		String[] parts = path.split("/");
		if ("POST".equals(method) && path.equals("oauth2/token/")) {
			token(store, ex);
			return;
		}
		if ("GET".equals(method) && parts.length == 2 && parts[0].equals("checkout")) {
			checkout(store, ex, parts[1]);
			return;
		}
		JsonObject account = account(store, ex);
		if (account == null) {
			json(ex, 401, message("Authentication credentials were not provided."));
			return;
		}
		long accountId = account.get("id").getAsLong();
		if ("POST".equals(method) && path.equals("v2/payment_requests/")) {
			createRequest(s, ex, accountId);
		} else if ("GET".equals(method) && parts.length == 3 && parts[1].equals("payment_requests")) {
			JsonObject request = request(store, parts[2]);
			if (request == null || request.get("accountId").getAsLong() != accountId) {
				json(ex, 404, message("Not found."));
			} else {
				json(ex, 200, requestAnswer(request));
			}
		} else if ("GET".equals(method) && parts.length == 3 && parts[1].equals("payments")) {
			JsonObject payment = payment(store, parts[2]);
			JsonObject request = payment == null ? null : request(store, payment.get("requestId").getAsString());
			if (request == null || request.get("accountId").getAsLong() != accountId) {
				json(ex, 404, message("Not found."));
			} else {
				json(ex, 200, paymentAnswer(s, payment));
			}
		} else {
			json(ex, 404, message("Not found."));
		}
	}

	private static void token(Store store, HttpExchange ex) throws IOException {
		Request form = Request.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonObject account = store.first("pay_accounts", o -> "password".equals(form.dec("grant_type"))
				&& o.get("clientId").getAsString().equals(form.dec("client_id"))
				&& o.get("clientSecret").getAsString().equals(form.dec("client_secret"))
				&& o.get("userName").getAsString().equals(form.dec("username"))
				&& o.get("password").getAsString().equals(form.dec("password")));
		if (account == null) {
			JsonObject error = message("Invalid client credentials.");
			error.addProperty("error", "invalid_client");
			json(ex, 401, error);
			return;
		}
		JsonObject token = new JsonObject();
		token.addProperty("token", randomHex(20));
		token.addProperty("accountId", account.get("id").getAsLong());
		store.add("pay_tokens", token);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token.get("token").getAsString());
		answer.addProperty("token_type", "Bearer");
		answer.addProperty("expires_in", 36000);
		answer.addProperty("scope", "read write");
		json(ex, 200, answer);
	}

	private static void createRequest(StubServer s, HttpExchange ex, long accountId) throws IOException {
		Request form = Request.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		double amount;
		try {
			amount = Double.parseDouble(form.dec("amount"));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (amount <= 0 || form.dec("purpose") == null || form.dec("purpose").isEmpty()) {
			JsonObject error = message("Invalid amount or purpose.");
			json(ex, 400, error);
			return;
		}
		String id = randomHex(16);
		JsonObject request = new JsonObject();
		request.addProperty("requestId", id);
		request.addProperty("accountId", accountId);
		request.addProperty("purpose", form.dec("purpose"));
		request.addProperty("amount", String.format(Locale.US, "%.2f", amount));
		request.addProperty("buyer_name", form.dec("buyer_name"));
		request.addProperty("email", form.dec("email"));
		request.addProperty("phone", form.dec("phone"));
		request.addProperty("redirect_url", form.dec("redirect_url"));
		request.addProperty("status", "Pending");
		request.add("payments", new JsonArray());
		request.addProperty("longurl", "http://" + s.host() + PREFIX + "checkout/" + id + "/");
		json(ex, 201, requestAnswer(s.store().add("pay_requests", request)));
	}

	/** The payment page: nothing is paid; the buyer goes back to the app's return URL. */
	private static void checkout(Store store, HttpExchange ex, String requestId) throws IOException {
		JsonObject request = request(store, requestId);
		if (request == null) {
			StubServer.sendText(ex, 404, "no such payment request");
			return;
		}
		String back = Store.str(request, "redirect_url");
		String location = back + (back.contains("?") ? "&" : "?") + "payment_request_id="
				+ URLEncoder.encode(requestId, StandardCharsets.UTF_8) + "&payment_status=Failed";
		ex.getResponseHeaders().set("Location", location);
		StubServer.sendText(ex, 302, "This payment page takes no payment.");
	}

	/** Stand-in-only (tests): GET /stub/pay/paid?request=ID pays the request in full. */
	private static void markPaid(StubServer s, HttpExchange ex) throws IOException {
		Store store = s.store();
		String requestId = Request.parse(ex.getRequestURI().getRawQuery()).dec("request");
		JsonObject request = request(store, requestId);
		if (request == null) {
			StubServer.sendText(ex, 404, "no such payment request");
			return;
		}
		JsonObject payment = new JsonObject();
		payment.addProperty("paymentId", "MOJO" + randomHex(8).toUpperCase(Locale.ROOT));
		payment.addProperty("requestId", requestId);
		payment.addProperty("amount", request.get("amount").getAsString());
		payment.addProperty("status", true);
		store.add("pay_payments", payment);
		String url = "http://" + s.host() + PREFIX + "v2/payments/" + payment.get("paymentId").getAsString() + "/";
		store.update("pay_requests", request.get("id").getAsLong(), o -> {
			o.addProperty("status", "Completed");
			o.getAsJsonArray("payments").add(url);
		});
		StubServer.sendText(ex, 200, payment.get("paymentId").getAsString());
	}

	private static JsonObject requestAnswer(JsonObject request) {
		JsonObject answer = Store.pick(request, "purpose", "amount", "buyer_name", "email", "phone", "redirect_url",
				"status", "payments", "longurl");
		answer.addProperty("id", request.get("requestId").getAsString());
		return answer;
	}

	private static JsonObject paymentAnswer(StubServer s, JsonObject payment) {
		JsonObject answer = new JsonObject();
		answer.addProperty("id", payment.get("paymentId").getAsString());
		answer.addProperty("status", payment.get("status").getAsBoolean());
		answer.addProperty("amount", payment.get("amount").getAsString());
		answer.addProperty("currency", "INR");
		answer.addProperty("payment_request",
				"http://" + s.host() + PREFIX + "v2/payment_requests/" + payment.get("requestId").getAsString() + "/");
		return answer;
	}

	/** The account of the request's Bearer token, or null. */
	private static JsonObject account(Store store, HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Bearer ")) {
			return null;
		}
		String token = header.substring("Bearer ".length()).trim();
		JsonObject issued = store.first("pay_tokens", o -> o.get("token").getAsString().equals(token));
		return issued == null ? null : store.find("pay_accounts", issued.get("accountId").getAsLong());
	}

	private static JsonObject request(Store store, String requestId) {
		return store.first("pay_requests", o -> o.get("requestId").getAsString().equals(requestId));
	}

	private static JsonObject payment(Store store, String paymentId) {
		return store.first("pay_payments", o -> o.get("paymentId").getAsString().equals(paymentId));
	}

	private static JsonObject message(String text) {
		JsonObject message = new JsonObject();
		message.addProperty("success", false);
		message.addProperty("message", text);
		return message;
	}

	private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
		StubServer.send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}
}
