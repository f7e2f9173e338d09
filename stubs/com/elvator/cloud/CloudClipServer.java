// Stand-in for the cloud clipboard server (the editor's supperedit_cloud_clip_url, a remote service):
// a small HTTP server on this machine.
package com.elvator.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST /api/cloud/addorupdateclip.do with form fields: without an id it keeps a new clip (its
 * fields) under the next id, with the id of a kept clip it replaces that clip's fields; either
 * answers {"code":200,"id":N}. An id it does not keep answers code 404. Each clip kept is printed
 * on {@link #out} when one is set.
 */
public class CloudClipServer {
	public static final String PATH = "/api/cloud/addorupdateclip.do";
	public final Map<Integer, Map<String, String>> clips = new LinkedHashMap<>();
	public volatile PrintStream out;
	private final HttpServer server;

	/** Starts the server on a free port of 127.0.0.1. */
	public CloudClipServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, exchange -> {
			Map<String, String> fields = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String answer = keep(fields);
			byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(reply);
			}
		});
		server.start();
	}

	private synchronized String keep(Map<String, String> fields) {
		String given = fields.get("id");
		int id;
		if (given == null || given.isEmpty()) {
			id = clips.size() + 1;
		} else {
			id = Integer.parseInt(given);
			if (!clips.containsKey(id)) {
				return "{\"code\":404,\"msg\":\"no clip " + id + "\"}";
			}
		}
		clips.put(id, fields);
		if (out != null) {
			out.println("cloud clip " + id + ": type=" + fields.get("type") + " content=" + fields.get("content"));
		}
		return "{\"code\":200,\"id\":" + id + "}";
	}

	/** The URL the editor posts its clips to. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}
}
