// Part of the stand-in server for tests and the start example: stand-in-only paths and placeholder images.
package com.et.fundoospace.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * GET /stub/sms?number=N      -> the last text sent to N (404 when none)
 * GET /stub/state?name=C      -> collection C as a JSON array
 * GET /img/&lt;anything&gt;.png -> a solid-colour PNG whose colour comes from the name
 */
final class StubPaths {

	private static final int SIDE = 64;

	static void register(StubServer s) {
		s.raw("/stub/sms", ex -> {
			String text = s.sms().last(Request.parse(ex.getRequestURI().getRawQuery()).dec("number"));
			StubServer.sendText(ex, text == null ? 404 : 200, text == null ? "" : text);
		});
		s.raw("/stub/state", ex -> {
			String name = Request.parse(ex.getRequestURI().getRawQuery()).dec("name");
			byte[] json = s.store().all(name).toString().getBytes(StandardCharsets.UTF_8);
			StubServer.send(ex, 200, "application/json; charset=utf-8", json);
		});
		s.raw("/img/", ex -> StubServer.send(ex, 200, "image/png", png(ex.getRequestURI().getPath().hashCode())));
	}

	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < SIDE; y++) {
				z.write(0);
				for (int x = 0; x < SIDE; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(SIDE);
		h.writeInt(SIDE);
		h.write(new byte[] {8, 2, 0, 0, 0});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(d, "IHDR", header.toByteArray());
		chunk(d, "IDAT", pixels.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		d.writeInt(data.length);
		d.write(typeBytes);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
