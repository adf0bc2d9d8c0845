// Part of the stand-in server for tests and the start example: the raw socket that receives attachment uploads.
package com.et.fundoospace.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * The app sends Gson(attachment) + "\n", reads writeUTF("OK"), streams fileSize - transferedBytes bytes
 * and reads one more UTF. The bytes go to Store file "attachment-&lt;attachmentId&gt;" at offset
 * transferedBytes; the "uploads" collection keeps {id: attachmentId, fileName, fileSize, storedBytes}.
 * The header is the app's http/vo/Attachment (attachmentId, eventId, fileName, path, mimeType, isDownloaded,
 * fileSize, transferedBytes). An attachment id that GetEventId did not give, or an offset past the bytes
 * stored, gets the socket closed without an answer (the app reads EOF and retries later).
 */
final class UploadSocket {

	static void listen(String host, int port, Store store, Executor pool) throws IOException {
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(host, port));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					pool.execute(() -> receive(client, store));
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}, "stub-upload");
		accept.setDaemon(true);
		accept.start();
	}

	private static void receive(Socket client, Store store) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			JsonObject attachment = JsonParser.parseString(readLine(in)).getAsJsonObject();
			long id = attachment.get("attachmentId").getAsLong();
			long size = attachment.get("fileSize").getAsLong();
			long offset = attachment.has("transferedBytes") ? attachment.get("transferedBytes").getAsLong() : 0;
			byte[] held = store.file("attachment-" + id);
			if (store.find(EventApi.ATTACHMENTS, id) == null || offset < 0 || offset > (held == null ? 0 : held.length)) {
				return; // not an id GetEventId gave, or a resume past what is stored: closed unanswered
			}
			out.writeUTF("OK");
			out.flush();
			byte[] data = in.readNBytes((int) Math.max(0, size - offset));
			store.writeFile("attachment-" + id, offset, data);
			long stored = store.file("attachment-" + id).length;
			if (!store.update("uploads", id, o -> o.addProperty("storedBytes", stored))) {
				JsonObject upload = new JsonObject();
				upload.addProperty("id", id);
				upload.add("fileName", attachment.get("fileName"));
				upload.addProperty("fileSize", size);
				upload.addProperty("storedBytes", stored);
				store.add("uploads", upload);
			}
			out.writeUTF("OK");
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
