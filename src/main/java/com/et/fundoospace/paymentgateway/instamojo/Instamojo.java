package com.et.fundoospace.paymentgateway.instamojo;

import android.app.Activity;

import com.et.fundoospace.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the Instamojo REST API (v2): an access token for the merchant's account, a payment
 * request whose long URL the buyer pays on, then the request's status and its payments. Each call
 * runs on its own thread and answers on the activity's main thread.
 */
public class Instamojo {

	private static final String BASE_URL = System.getProperty("fs.payment.url", "https://api.instamojo.com/");
	/** Where the payment page sends the buyer back; InstamojoPaymentActivity watches for it. */
	private static final String REDIRECT_URL = "http://app.shop.example/Adserver/InstaMojoPayment";
	private static final String PURPOSE = "Order payment";
	private static final int TIMEOUT = 15000;

	private Activity activity;

	public Instamojo(Activity activity) {
		this.activity = activity;
	}

	/** Password grant with the merchant's client and user credentials; the answer holds access_token. */
	public void postUserAccessToken(String clientId, String clientSecret, String userName,
			String password, HttpResponseCallback callback) {
		String body = "grant_type=password"
				+ "&client_id=" + encode(clientId)
				+ "&client_secret=" + encode(clientSecret)
				+ "&username=" + encode(userName)
				+ "&password=" + encode(password);
		call("POST", BASE_URL + "oauth2/token/", null, body, callback);
	}

	/** A payment request of amount from the buyer; the answer holds its id and longurl. */
	public void postPaymentRequest(String mobile, String name, String email, String amount,
			String accessToken, HttpResponseCallback callback) {
		String body = "purpose=" + encode(PURPOSE)
				+ "&amount=" + encode(amount)
				+ "&buyer_name=" + encode(name)
				+ "&email=" + encode(email)
				+ "&phone=" + encode(mobile)
				+ "&redirect_url=" + encode(REDIRECT_URL)
				+ "&send_email=false&send_sms=false&allow_repeated_payments=false";
		call("POST", BASE_URL + "v2/payment_requests/", accessToken, body, callback);
	}

	/** The payment request with this id: its status and the URLs of its payments. */
	public void getCurrentPaymentInfoFromId(String id, String accessToken, HttpResponseCallback callback) {
		call("GET", BASE_URL + "v2/payment_requests/" + id + "/", accessToken, null, callback);
	}

	/** One payment, by the URL the payment request lists for it. */
	public void getCurrentTransactiontInfoFromURL(String url, String accessToken, HttpResponseCallback callback) {
		call("GET", url, accessToken, null, callback);
	}

	private void call(final String method, final String url, final String accessToken,
			final String body, final HttpResponseCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String answer = null;
				boolean isSuccess = false;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setUseCaches(false);
					if (accessToken != null) {
						connection.setRequestProperty("Authorization", "Bearer " + accessToken);
					}
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						try {
							out.write(body.getBytes("UTF-8"));
						} finally {
							out.close();
						}
					}
					int code = connection.getResponseCode();
					isSuccess = code >= 200 && code < 300;
					answer = read(isSuccess ? connection.getInputStream() : connection.getErrorStream());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final String response = answer;
				final boolean success = isSuccess;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (success) {
							callback.onHttpResponse(response);
						} else {
							callback.onHttpError(response);
						}
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		return in == null ? null : new String(Util.readFromStream(in), "UTF-8");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
