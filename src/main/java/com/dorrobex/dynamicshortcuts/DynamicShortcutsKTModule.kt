/*
 * Lets script code manage the app's launcher shortcuts. Each jsmethod_ entry reads its parameters
 * from the module context, turns the "items" JSON into ShortcutInfo objects through Shortcuts and
 * creatShortcut, and passes them to the system ShortcutManager. The manager is only obtained on
 * API 25 (N_MR1) and above; otherwise it stays null, update and remove report "no support", and
 * setShortcutItems does nothing. After onClean the module behaves as it does on an unsupported
 * device. Every shortcut opens EntranceActivity with ACTION_VIEW and carries the item's userInfo
 * as string extras.
 */
package com.dorrobex.dynamicshortcuts

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi
import com.dorrobex.dynamicshortcuts.Utils.MouleUtil
import com.dorrobex.dynamicshortcuts.data.ItemData
import com.dorrobex.dynamicshortcuts.data.Shortcuts
import com.uzmap.pkg.EntranceActivity
import com.uzmap.pkg.uzcore.UZWebView
import com.uzmap.pkg.uzcore.uzmodule.UZModule
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext
import com.uzmap.pkg.uzkit.UZUtility

class DynamicShortcutsKTModule(webView: UZWebView) : UZModule(webView) {

    /**
     * Null below API 25 and after onClean; every entry point checks it before use.
     */
    var shortcutsManager:ShortcutManager?=null

    init {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            shortcutsManager =context().getSystemService(ShortcutManager::class.java)
        }
    }

    fun jsmethod_test(uzModuleContext: UZModuleContext){
       MouleUtil.succes(uzModuleContext)
    }

    /**
     * 动态添加桌面快捷菜单
     */
    fun jsmethod_setShortcutItems(uzModuleContext: UZModuleContext){
        // setDynamicShortcuts replaces the whole dynamic set, so any shortcut missing from items
        // is removed.
        shortcutsManager?.setDynamicShortcuts(parseInfos(uzModuleContext))
    }

    /**
     * 更新集合
     */
    fun jsmethod_updteShortcut(uzModuleContext: UZModuleContext){
        if (shortcutsManager!=null){
            // updateShortcuts only changes shortcuts whose ids already exist; items with new types
            // are not added.
            shortcutsManager?.updateShortcuts(parseInfos(uzModuleContext))
            MouleUtil.succes(uzModuleContext)
        }else{
            MouleUtil.error(uzModuleContext,"no support")
        }
    }

    /**
     * 移除动态快捷菜单集合
     */
    fun jsmethod_removeShortcut(uzModuleContext: UZModuleContext){
        if (shortcutsManager!=null){
            // The entries are shortcut ids, which are the item types used as ids in creatShortcut.
            var types = uzModuleContext.optArray("types")
            if (types!=null){
                shortcutsManager?.removeDynamicShortcuts(types)
                MouleUtil.succes(uzModuleContext)
            }else{
                MouleUtil.error(uzModuleContext,"no types")
            }
        }else{
            MouleUtil.error(uzModuleContext,"no support")
        }
    }

    /**
     * JsonArray 转换集合
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private fun parseInfos(uzModuleContext: UZModuleContext): List<ShortcutInfo> {
        // Shortcuts reads the "items" array from the same call; if it is absent, the list is
        // empty.
        var shortcuts = Shortcuts(uzModuleContext)
        var infos= ArrayList<ShortcutInfo>()
        for (item in shortcuts.items){
            // The type is the shortcut id, so an item without one is skipped.
            if (item.type.isNullOrEmpty()) continue
            infos.add(creatShortcut(item))
        }
        return   infos
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private fun creatShortcut(bean: ItemData): ShortcutInfo {

        val intent = Intent(context(), EntranceActivity::class.java)
        intent.action = Intent.ACTION_VIEW

        // Each value is the string produced by Shortcuts.parseInfo.
        if (bean.userInfo.size > 0) {
            for (key in bean.userInfo.keys){
                intent.putExtra(key, bean.userInfo[key])
            }
        }

        // The item type is used as the shortcut id; parseInfos passes only items that have one.
        var builder =ShortcutInfo.Builder(context(), bean.type!!)
        // Labels are set only when given: the builder throws on an empty one.
        bean.title?.takeIf { it.isNotEmpty() }?.let {
            builder.setShortLabel(it)
        }

        bean.subtitle?.takeIf { it.isNotEmpty() }?.let {
            builder.setLongLabel(it)
        }

        // bean.icon holds only the "file" field of the item's icon object; if no bitmap loads from
        // that path, the shortcut is built with no icon.
        val iconPath: String? = makeRealPath(bean.icon)
        val localImage = UZUtility.getLocalImage(iconPath)
        localImage?.let {
            builder.setIcon(Icon.createWithBitmap(it))
        }
        builder.setIntent(intent)
        return  builder.build()
    }



    /**
     * Drops the manager so later calls take the unsupported branches.
     */
    override fun onClean() {
        super.onClean()
        shortcutsManager=null

    }

}
