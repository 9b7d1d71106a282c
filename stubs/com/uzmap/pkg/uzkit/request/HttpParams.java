package com.uzmap.pkg.uzkit.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app engine's form values of a request. The engine itself is not part of this
 * project.
 */
public class HttpParams {

    final List<String[]> values = new ArrayList<>();

    public void addValue(String name, String value) {
        values.add(new String[]{name, value});
    }
}
