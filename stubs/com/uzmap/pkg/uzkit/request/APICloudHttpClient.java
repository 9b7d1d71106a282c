/*
 * Each request runs on the calling thread. A url starting with file: is read from disk as UTF-8
 * text. Any other url is POSTed as a form with the headers, and an answer of 400 or above still
 * yields its error body as data. instance() gives null until createInstance has run.
 */
package com.uzmap.pkg.uzkit.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the app engine's shared HTTP client: a real form POST of the params with the
 * headers, the answer's body as data; a file: url is read as a file. The engine itself is not
 * part of this project.
 */
public class APICloudHttpClient {

    private static APICloudHttpClient instance;

    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new APICloudHttpClient();
        }
    }

    public static synchronized APICloudHttpClient instance() {
        return instance;
    }

    public HttpResult doRequest(HttpPost post) throws IOException {
        HttpResult result = new HttpResult();
        if (post.url.startsWith("file:")) {
            result.data = new String(Files.readAllBytes(new File(post.url.substring("file:".length())).toPath()), StandardCharsets.UTF_8);
            return result;
        }
        StringBuilder form = new StringBuilder();
        for (String[] value : post.params.values) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(value[0], "UTF-8"))
                    .append('=').append(URLEncoder.encode(value[1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(post.url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(post.timeout * 1000);
        connection.setReadTimeout(post.timeout * 1000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        for (Map.Entry<String, String> header : post.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(body);
            }
        }
        result.data = body.toString(StandardCharsets.UTF_8.name());
        return result;
    }
}
