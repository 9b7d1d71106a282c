package com.dorrobex.niotificationutil.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

/**
 * The shortcut module's answers (succes, error), and the real path of a script path.
 */
public class MouleUtil extends com.dorrobex.dynamicshortcuts.Utils.MouleUtil {

    /**
     * The module's real path of a script path; "" for "".
     */
    public static String getReadPath(UZModule module, String path) {
        return module.makeRealPath(path);
    }
}
