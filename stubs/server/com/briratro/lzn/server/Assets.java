package com.briratro.lzn.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The non-JSON answers of the backend stand-in: the h5 pages, images (a plain PNG whose colour
 * follows its name), the update package and the main bar icon package (a zip of the ten tab icons
 * the app checks).
 */
final class Assets {
	static final String[] BAR_ICONS = {"pick", "news", "cheap", "info", "sqt"};

	private Assets() {
	}

	static byte[] h5Page(String path, String query) {
		String name = esc(path.substring("/h5/".length()));
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
				+ "<body><h1>" + name + "</h1><p>path: " + esc(path) + "</p>"
				+ (query == null ? "" : "<p>query: " + esc(query) + "</p>") + "</body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	/** A w x h PNG of one colour taken from the name's hash. */
	static byte[] png(String name, int w, int h) {
		int rgb = name.hashCode() & 0xffffff;
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", z.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** An update package NAME-VERSION: a zip, as an APK is, whose manifest names the app and that version. */
	static byte[] apk(String name) {
		String version = name.substring(name.lastIndexOf('-') + 1);
		String manifest = "<manifest package=\"com.briratro.lzn\" versionCode=\"" + esc(version) + "\"/>";
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
		return zip(entries);
	}

	/** The icon package: NAME_nor.png and NAME_pre.png for each tab, coloured by package name. */
	static byte[] mainBarZip(String pack) {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (String icon : BAR_ICONS) {
			for (String state : new String[]{"nor", "pre"}) {
				entries.put(icon + "_" + state + ".png", png(pack + "/" + icon + "_" + state, 48, 48));
			}
		}
		return zip(entries);
	}

	/** A zip of the entries (name -> bytes), in their order. */
	private static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (Map.Entry<String, byte[]> e : entries.entrySet()) {
					zip.putNextEntry(new ZipEntry(e.getKey()));
					zip.write(e.getValue());
					zip.closeEntry();
				}
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
