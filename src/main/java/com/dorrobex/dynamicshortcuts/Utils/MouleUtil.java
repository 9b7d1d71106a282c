/*
 * succes and error both build their status object through status(), so they differ only in its
 * value and in the msg object that error adds; neither returns anything, because the answer goes
 * out through the module context.
 */
package com.dorrobex.dynamicshortcuts.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a script call: {"status":true}, or {"status":false} with {"msg": …}; either ends the
 * callback.
 */
public class MouleUtil {

    public static void succes(UZModuleContext moduleContext) {
        moduleContext.success(status(true), true);
    }

    public static void error(UZModuleContext moduleContext, String msg) {
        JSONObject err = new JSONObject();
        try {
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(status(false), err, true);
    }

    private static JSONObject status(boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
