package com.uzmap.pkg.uzkit.request;

/**
 * Stand-in for the app engine's answer to a request: its body as text. The engine itself is not
 * part of this project.
 */
public class HttpResult {

    public String data;
}
