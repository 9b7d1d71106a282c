package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app engine's POST request: a url, form values, headers and a timeout in
 * seconds. The engine itself is not part of this project.
 */
public class HttpPost {

    final String url;
    final HttpParams params;
    final Map<String, String> headers = new LinkedHashMap<>();
    int timeout = 15;

    public HttpPost(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }
}
