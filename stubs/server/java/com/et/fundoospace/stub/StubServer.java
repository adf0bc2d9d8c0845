// Part of the stand-in server for tests and the start example: the HTTP server, its envelope and routing.
package com.et.fundoospace.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's protocol on fs.host. Each domain class registers its endpoints in {@link #registerAll}.
 * Tests run in several Robolectric sandboxes, each with its own copy of this class: the copy that wins
 * the port builds the server and holds all state, the others find the port bound and build nothing.
 */
public class StubServer {

	/** Answers one app endpoint: gets the decrypted, parsed form and returns the code and data. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private static boolean started;

	private final String host;
	private final Store store;
	private final Sms sms;
	private final PrivateKey privateKey;
	/** Bytes of RSA(session key) in the app's envelope: the key's modulus length. */
	private final int keyLength;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final Map<String, HttpHandler> rawHandlers = new ConcurrentHashMap<>();
	private final List<BiConsumer<JsonObject, Request>> merchantExtras = new CopyOnWriteArrayList<>();
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	private static void registerAll(StubServer s) {
		StubPaths.register(s);
		GeoApi.register(s);
		MerchantApi.register(s);
		AppointmentApi.register(s);
		TableBookingApi.register(s);
		CabApi.register(s);
		ReviewApi.register(s);
		ShopApi.register(s);
		CatalogueApi.register(s);
		CreditApi.register(s);
		UserApi.register(s);
		EventApi.register(s);
		CatalogApi.register(s);
		ChannelApi.register(s);
		DealApi.register(s);
		ProfileApi.register(s);
		BusinessApi.register(s);
		PromotionApi.register(s);
		TripApi.register(s);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		String host = System.getProperty("fs.host", "127.0.0.1:18089");
		int colon = host.lastIndexOf(':');
		String bindHost = colon < 0 ? host : host.substring(0, colon);
		int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(bindHost, port), 0);
		} catch (BindException e) {
			started = true;
			return;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		try {
			StubServer s = new StubServer(host, new File(System.getProperty("user.dir"), "stubs/server/data"));
			registerAll(s);
			http.createContext("/", s::serve);
			http.setExecutor(s.pool);
			http.start();
			String uploadHost = System.getProperty("fs.upload.host", "127.0.0.1");
			int uploadPort = Integer.parseInt(System.getProperty("fs.upload.port", "18090"));
			try {
				UploadSocket.listen(uploadHost, uploadPort, s.store, s.pool);
			} catch (BindException e) {
				System.out.println("stub server: upload port " + uploadPort + " already bound");
			}
			started = true;
		} catch (Exception e) {
			http.stop(0);
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	private StubServer(String host, File dataDir) throws Exception {
		this.host = host;
		this.store = Store.load(dataDir, host);
		this.sms = new Sms(store);
		String pkcs8 = Files.readString(new File(dataDir, "server_key.txt").toPath()).trim();
		this.privateKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pkcs8)));
		this.keyLength = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
	}

	/** The host:port the app is pointed at (fs.host), e.g. for building URLs into answers. */
	public String host() {
		return host;
	}

	public Store store() {
		return store;
	}

	public Sms sms() {
		return sms;
	}

	/** Registers an app endpoint, path without leading slash, e.g. "Adserver/PullStates". */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** Adds what a domain contributes to a merchant as GetMerchantDetails answers it (e.g. its bookings). */
	public void onMerchant(BiConsumer<JsonObject, Request> extra) {
		merchantExtras.add(extra);
	}

	List<BiConsumer<JsonObject, Request>> merchantExtras() {
		return merchantExtras;
	}

	/** Registers a plain HTTP handler for every path starting with prefix (e.g. "/img/", "/stub/sms"). */
	public void raw(String prefix, HttpHandler handler) {
		rawHandlers.put(prefix, handler);
	}

	public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void sendText(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Handler handler = handlers.get(path.substring(1));
			if (handler != null) {
				serveApp(ex, handler);
				return;
			}
			String best = null;
			for (String prefix : rawHandlers.keySet()) {
				if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			if (best != null) {
				rawHandlers.get(best).handle(ex);
			} else {
				sendText(ex, 404, "no such path: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendText(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Body 0x01 + RSA(session key) + AES(form) is answered Base64(AES(json)); anything else is plain both ways. */
	private void serveApp(HttpExchange ex, Handler handler) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] sessionKey = enveloped(body) ? sessionKey(body) : null;
		String form = sessionKey == null ? new String(body, StandardCharsets.UTF_8) : decrypt(body, sessionKey);
		Reply reply = handler.handle(Request.parse(form));
		JsonObject envelope = new JsonObject();
		envelope.addProperty("responseCode", reply.code);
		envelope.addProperty("data", reply.data);
		byte[] json = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
		if (sessionKey != null) {
			sendText(ex, 200, Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, sessionKey, json)));
		} else {
			send(ex, 200, "application/json; charset=utf-8", json);
		}
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/** The form of a body in the app's envelope (0x01 + RSA(session key) + AES(form)) or of a plain body, e.g. for a raw handler. */
	public Request readForm(byte[] body) throws IOException {
		if (!enveloped(body)) {
			return Request.parse(new String(body, StandardCharsets.UTF_8));
		}
		try {
			return Request.parse(decrypt(body, sessionKey(body)));
		} catch (Exception e) {
			throw new IOException("body not in the app's envelope", e);
		}
	}

	private static boolean enveloped(byte[] body) {
		return body.length > 0 && body[0] == 1;
	}

	/** The session key of a body in the app's envelope: RSA-decrypted from the bytes after 0x01. */
	private byte[] sessionKey(byte[] body) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		return rsa.doFinal(body, 1, keyLength);
	}

	/** The form text of a body in the app's envelope: the bytes after RSA(session key), AES-decrypted with the session key. */
	private String decrypt(byte[] body, byte[] sessionKey) throws Exception {
		byte[] plain = aes(Cipher.DECRYPT_MODE, sessionKey, Arrays.copyOfRange(body, 1 + keyLength, body.length));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
