/*
 * Parses the "items" JSON array of a module call into ItemData objects, one per array index and in
 * the same order. Fields are read with optString, so a missing title, subtitle or type becomes an
 * empty string rather than null. The caller then skips items with an empty type and leaves out
 * empty labels.
 */
package com.dorrobex.dynamicshortcuts.data

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext
import org.json.JSONObject

class Shortcuts(uzModuleContext: UZModuleContext) {

    var items: MutableList<ItemData> = ArrayList()

    init {
        // If "items" is absent, the loop is skipped and items stays empty.
        var itemsList= uzModuleContext.optJSONArray("items")
        itemsList?.let {
            for (i in 0 until it.length()){
                var itemObject=itemsList.optJSONObject(i)
                items.add(creatItem(itemObject))
            }
        }
    }

    companion object {

        fun creatItem(obj: JSONObject):ItemData{
            var item = ItemData()
           var type= obj.optString("type")
            var title= obj.optString("title")
            var subTitle= obj.optString("subtitle")
            var icon = obj.optJSONObject("icon")
            // icon stays unset unless an "icon" object is present; only its "file" entry is read.
            icon?.let {
                item.icon= it.optString("file")
            }
            var userInfo = obj.optJSONObject("userInfo")
            var map=parseInfo(userInfo)

            item.type=type
            item.title=title
            item.subtitle=subTitle
            item.userInfo.putAll(map)
            return item
        }
        /**
         * Every value is converted to a string by optString: {"id":5} gives "id" → "5". A null
         * userInfo gives an empty map.
         */
        fun parseInfo(userInfo: JSONObject?): HashMap<String,String> {
            var map = HashMap<String,String>()
            if (null != userInfo) {
                val it=userInfo.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    val value = userInfo.optString(key)
                     map[key] = value
                }

            }
              return  map
        }


    }
}
