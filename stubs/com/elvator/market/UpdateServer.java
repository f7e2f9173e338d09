// Stand-in for the app market's update server, a server outside this program that the update check
// (UpdateCheckTask) and download (UpdateDownloadHandler) talk to. This small version serves one APK
// over HTTP on this machine: checkupdate.do, getfullurl.do and the file itself. It is not that server.
package com.elvator.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the APK it is started with on a free port of 127.0.0.1. Its package and version come from the
 * APK's manifest (aapt dump badging, the tool the build uses).
 * <ul>
 * <li>POST /market/checkupdate.do (name = last part of the package, version = the caller's version
 * name): when name is the APK's and its version is newer, success with version, code, desc, size and
 * md5 of the APK; else success false.</li>
 * <li>POST /MarketSite/getfullurl.do (package): filePath, the APK's file name ("" for another package),
 * and mirror, the address it is served under (the caller appends the URL-encoded filePath).</li>
 * <li>GET /download/NAME: the APK.</li>
 * </ul>
 */
public final class UpdateServer {
	private final HttpServer server;
	private final File apk;
	private final String desc;
	private final String packageName;
	private final String versionName;
	private final int versionCode;

	/** Starts serving the APK; desc is the text that tells what the new version brings. */
	public UpdateServer(File apk, String desc) throws IOException, InterruptedException {
		this.apk = apk;
		this.desc = desc;
		Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).redirectErrorStream(true).start();
		String badging = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("package: name='([^']*)' versionCode='(\\d+)' versionName='([^']*)'").matcher(badging);
		if (aapt.waitFor() != 0 || !m.find()) {
			throw new IOException("not an APK: " + apk + ": " + badging);
		}
		packageName = m.group(1);
		versionCode = Integer.parseInt(m.group(2));
		versionName = m.group(3);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/market/checkupdate.do", this::checkUpdate);
		server.createContext("/MarketSite/getfullurl.do", this::fullUrl);
		server.createContext("/download/", this::download);
		server.start();
	}

	public String checkUrl() {
		return base() + "/market/checkupdate.do";
	}

	public String fullUrl() {
		return base() + "/MarketSite/getfullurl.do";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void checkUpdate(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		JSONObject answer = new JSONObject();
		try {
			boolean newer = packageName.substring(packageName.lastIndexOf('.') + 1).equals(form.get("name"))
					&& compare(versionName, form.get("version")) > 0;
			answer.put("success", newer);
			if (newer) {
				answer.put("version", versionName).put("code", versionCode).put("desc", desc)
						.put("size", apk.length()).put("md5", md5());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void fullUrl(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		JSONObject answer = new JSONObject();
		try {
			answer.put("filePath", packageName.equals(form.get("package")) ? apk.getName() : "");
			answer.put("mirror", base() + "/download/");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/download/".length());
		if (name.equals(apk.getName())) {
			reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The fields of a url-encoded form body. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return fields;
	}

	/** Compares dotted version names number by number; a missing version is older than any. */
	private static int compare(String a, String b) {
		if (b == null) {
			return 1;
		}
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private String md5() throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
