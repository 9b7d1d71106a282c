/*
 * Holds one shortcut item as read from script input, with its extras as string pairs.
 */
package com.dorrobex.dynamicshortcuts.data;

import java.util.HashMap;

public class ItemData {
    public String type;
    public String title;
    public String subtitle;
    public String icon;
    public HashMap<String, String> userInfo = new HashMap<>();
}
