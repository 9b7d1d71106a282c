/*
 * Turns the call's "items" array into ItemData objects, one per entry and in order. Missing keys
 * become empty strings through optString, and an item with no "icon" object keeps a null icon.
 */
package com.dorrobex.dynamicshortcuts.data;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortCutInfo {
    public List<ItemData> items = new ArrayList<>();

    public ShortCutInfo(UZModuleContext moduleContext) {
        // If "items" is absent or not an array, items stays empty.
        JSONArray array = moduleContext.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ItemData data = creatItem(array.optJSONObject(i));
                items.add(data);
            }
        }
    }

    public ItemData creatItem(JSONObject json) {
        ItemData data = new ItemData();
        String type = json.optString("type");
        String title = json.optString("title");
        String subtitle = json.optString("subtitle");
        JSONObject iconJson = json.optJSONObject("icon");
        if(iconJson!=null){
            // Only the "file" field is kept; {"icon":{"file":"res/a.png"}} gives icon "res/a.png".
            data.icon = iconJson.optString("file");
        }
        HashMap<String, String> info = parseInfo(json.optJSONObject("userInfo"));
        data.type = type;
        data.title = title;
        data.subtitle = subtitle;
        data.userInfo.putAll(info);
        return data;
    }

    private HashMap<String, String> parseInfo(JSONObject jsonObject) {
        HashMap<String, String> userInfo = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString writes non-string values as text, so 3 becomes "3" and true becomes
                // "true".
                String value = jsonObject.optString(key);
                userInfo.put(key, value);
            }
        }

        return userInfo;
    }
}
