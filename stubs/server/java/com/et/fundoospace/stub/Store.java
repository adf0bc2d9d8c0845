// Part of the stand-in server for tests and the start example: the server's state.
package com.et.fundoospace.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Named collections of JSON objects, each seeded from data/&lt;name&gt;.json (a JSON array; the token
 * {host} becomes the fs.host value). Objects carry a numeric "id". Readers get copies; changes go
 * through add/update, all under one lock: the store itself, which a handler that reads and then changes
 * holds throughout (synchronized (store)). Also keeps uploaded file bytes by name.
 */
public final class Store {

	private final Map<String, JsonArray> collections = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	static Store load(File dir, String host) throws IOException {
		Store store = new Store();
		File[] seeds = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (seeds == null) {
			throw new IOException("no seed directory " + dir.getAbsolutePath());
		}
		for (File seed : seeds) {
			String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8).replace("{host}", host);
			String name = seed.getName().substring(0, seed.getName().length() - ".json".length());
			store.collections.put(name, JsonParser.parseString(text).getAsJsonArray());
		}
		return store;
	}

	/** A copy of the whole collection (empty when it does not exist). */
	public synchronized JsonArray all(String name) {
		return collection(name).deepCopy();
	}

	/** Copies of the objects that match, in stored order. */
	public synchronized List<JsonObject> filter(String name, Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : collection(name)) {
			if (test.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject().deepCopy());
			}
		}
		return found;
	}

	/** The first of the objects that match (a copy), or null. */
	public JsonObject first(String name, Predicate<JsonObject> test) {
		List<JsonObject> found = filter(name, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A copy of the object with this id, or null. */
	public synchronized JsonObject find(String name, long id) {
		JsonObject o = byId(name, id);
		return o == null ? null : o.deepCopy();
	}

	/** Stores a copy of item, giving it the next free id when it has none; returns the stored copy. */
	public synchronized JsonObject add(String name, JsonObject item) {
		JsonObject stored = item.deepCopy();
		if (!stored.has("id")) {
			long max = 0;
			for (JsonElement e : collection(name)) {
				JsonElement id = e.getAsJsonObject().get("id");
				if (id != null && !id.isJsonNull()) {
					max = Math.max(max, id.getAsLong());
				}
			}
			stored.addProperty("id", max + 1);
		}
		collections.computeIfAbsent(name, k -> new JsonArray()).add(stored);
		return stored.deepCopy();
	}

	/** Changes the object with this id in place; false when there is none. */
	public synchronized boolean update(String name, long id, Consumer<JsonObject> change) {
		JsonObject o = byId(name, id);
		if (o == null) {
			return false;
		}
		change.accept(o);
		return true;
	}

	/** Writes data at offset into the named file, dropping what followed offset. */
	public synchronized void writeFile(String name, long offset, byte[] data) {
		byte[] old = files.getOrDefault(name, new byte[0]);
		byte[] joined = Arrays.copyOf(old, (int) Math.min(offset, old.length) + data.length);
		System.arraycopy(data, 0, joined, joined.length - data.length, data.length);
		files.put(name, joined);
	}

	/** The named file's bytes, or null. */
	public synchronized byte[] file(String name) {
		byte[] data = files.get(name);
		return data == null ? null : data.clone();
	}

	/** A new object with only the given members of o (those it has). */
	public static JsonObject pick(JsonObject o, String... keys) {
		JsonObject picked = new JsonObject();
		for (String key : keys) {
			if (o.has(key)) {
				picked.add(key, o.get(key).deepCopy());
			}
		}
		return picked;
	}

	/** A member of o as text; null when o is null or the member is absent or null. */
	public static String text(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/** A member of o as text; "" when it is absent or null. */
	public static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A member of o as a number; fallback when it is absent or null. */
	public static long longOf(JsonObject o, String key, long fallback) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : fallback;
	}

	private JsonArray collection(String name) {
		JsonArray c = collections.get(name);
		return c == null ? new JsonArray() : c;
	}

	private JsonObject byId(String name, long id) {
		for (JsonElement e : collection(name)) {
			JsonElement value = e.getAsJsonObject().get("id");
			if (value != null && !value.isJsonNull() && value.getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
