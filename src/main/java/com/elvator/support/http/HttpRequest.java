package com.elvator.support.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. It is sent on the first call that needs the answer:
 * a GET, or a form POST (application/x-www-form-urlencoded) once parameters were added.
 */
public final class HttpRequest {
    private final HttpURLConnection connection;
    private final StringBuilder form = new StringBuilder();
    private boolean sent = false;
    private int statusCode = -1;
    private String body;

    private HttpRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    public static HttpRequest create(String url) {
        try {
            return new HttpRequest((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setConnectTimeout(int millis) {
        connection.setConnectTimeout(millis);
    }

    public void setReadTimeout(int millis) {
        connection.setReadTimeout(millis);
    }

    public void addParameter(String name, String value, String charset) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, charset)).append('=').append(URLEncoder.encode(value == null ? "" : value, charset));
    }

    private void send() throws IOException {
        if (sent) {
            return;
        }
        sent = true;
        if (form.length() > 0) {
            byte[] data = form.toString().getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
        }
        statusCode = connection.getResponseCode();
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1;) {
                    buffer.write(chunk, 0, n);
                }
                body = buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }

    public int getStatusCode() throws IOException {
        send();
        return statusCode;
    }

    /** True once the request was answered with 200 OK. */
    public boolean isCompleted() throws IOException {
        return getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    public String getBody() throws IOException {
        send();
        return body;
    }

    public Map<String, List<String>> getResponseHeaders() {
        try {
            send();
        } catch (IOException e) {
            // the connection then reports no header fields, as getHeaderFields() does on failure
        }
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        return headers;
    }
}
