package com.uzmap.pkg.uzcore.uzmodule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app engine's context of one script call: the call's parameters, and the script
 * callback that success and error answer through. The engine itself is not part of this project;
 * whoever plays its part hands in the callback.
 */
public class UZModuleContext {

    /**
     * The script side of a call; last true means the script callback ends there.
     */
    public interface Callback {
        void onCallback(boolean success, JSONObject ret, JSONObject err, boolean last);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params != null ? params : new JSONObject();
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String defaultValue) {
        return params.optString(name, defaultValue);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public int optInt(String name, int defaultValue) {
        return params.optInt(name, defaultValue);
    }

    public long optLong(String name, long defaultValue) {
        return params.optLong(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    /**
     * The array's entries as text; null when there is no array.
     */
    public List<String> optArray(String name) {
        JSONArray array = params.optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public void success(JSONObject ret, boolean last) {
        callback.onCallback(true, ret, null, last);
    }

    public void error(JSONObject ret, JSONObject err, boolean last) {
        callback.onCallback(false, ret, err, last);
    }
}
