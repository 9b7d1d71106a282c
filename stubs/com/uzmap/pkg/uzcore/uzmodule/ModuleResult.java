package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the app engine's synchronous result: the value a jsmethod_ returns to script.
 */
public class ModuleResult {

    private final JSONObject json;

    public ModuleResult(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
