/*
 * Lets script code set, update or remove the app's dynamic launcher shortcuts through the platform
 * ShortcutManager. Each method returns at once below API 25 (N_MR1), where that service does not
 * exist. Setting and updating both go through parseInfos, which reads the call's "items" into a
 * ShortCutInfo and turns each ItemData into a ShortcutInfo with creatShortcut. Each shortcut opens
 * EntranceActivity and carries the item's userInfo as string extras. Removal takes the "types"
 * array, whose entries are the shortcut ids earlier given as each item's "type".
 */
package com.dorrobex.dynamicshortcuts;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.dorrobex.dynamicshortcuts.Utils.MouleUtil;
import com.dorrobex.dynamicshortcuts.data.ItemData;
import com.dorrobex.dynamicshortcuts.data.ShortCutInfo;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

public class DynamicShortcutModule extends UZModule {


    public DynamicShortcutModule(UZWebView webView) {
        super(webView);
    }

    /**
     * setDynamicShortcuts replaces the whole published set, so shortcuts left out of this call
     * disappear, and a missing or empty "items" array clears them all.
     */
    public void jsmethod_setShortcutItems(UZModuleContext moduleContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> infos = parseInfos(moduleContext);
        if (shortcutManager != null) {
            shortcutManager.setDynamicShortcuts(infos);
        }
    }

    /**
     * updateShortcuts changes only shortcuts whose ids are already published; an item with a new
     * type is not added by this call.
     */
    public void jsmethod_updteShortcut(UZModuleContext moduleContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context().getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            List<ShortcutInfo> infos = parseInfos(moduleContext);
            shortcutManager.updateShortcuts(infos);
            MouleUtil.succes(moduleContext);
        } else {
            MouleUtil.error(moduleContext, "no support");
        }
    }

    public void jsmethod_removeShortcut(UZModuleContext moduleContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context().getSystemService(ShortcutManager.class);
        // The entries must equal the "type" values used when the shortcuts were set, because those
        // values are the shortcut ids.
        List types = moduleContext.optArray("types");
        if (shortcutManager != null) {
            if (types != null) {
                shortcutManager.removeDynamicShortcuts(types);
                MouleUtil.succes(moduleContext);
            } else {
                MouleUtil.error(moduleContext, "no types");
            }
        } else {
            MouleUtil.error(moduleContext, "no support");
        }
    }


    /**
     * Input order is kept, but items with an empty type give null and are dropped, so the list can
     * be shorter than "items".
     */
    private List<ShortcutInfo> parseInfos(UZModuleContext moduleContext) {
        ShortCutInfo cutInfo = new ShortCutInfo(moduleContext);
        List<ShortcutInfo> infos = new ArrayList<>();
        for (ItemData itemData : cutInfo.items) {
            ShortcutInfo info = creatShortcut(itemData);
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    private ShortcutInfo creatShortcut(ItemData itemData) {
        // An item without a type has no shortcut id and is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !TextUtils.isEmpty(itemData.type)) {
            Intent intent = new Intent(context(), EntranceActivity.class);
            // The intent needs an action because the platform rejects a shortcut intent that has
            // none.
            intent.setAction(Intent.ACTION_VIEW);
            if (itemData.userInfo.size() > 0) {
                // Each pair becomes one string extra; for example, userInfo {"page":"home"} gives
                // the extra "page" = "home".
                for (String key : itemData.userInfo.keySet()) {
                    intent.putExtra(key, itemData.userInfo.get(key));
                }
            }
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context(), itemData.type);
            // Labels are set only when given: the builder throws on an empty one.
            if (!TextUtils.isEmpty(itemData.title)) {
                builder.setShortLabel(itemData.title);
            }
            if (!TextUtils.isEmpty(itemData.subtitle)) {
                builder.setLongLabel(itemData.subtitle);
            }
            // When no bitmap comes back, the shortcut is built without an icon.
            Bitmap iconBitmap = UZUtility.getLocalImage(makeRealPath(itemData.icon));
            if (iconBitmap != null) {
                builder.setIcon(Icon.createWithBitmap(iconBitmap));
            }
            builder.setIntent(intent);
            return builder.build();
        }
        return null;
    }
}
