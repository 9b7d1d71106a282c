/*
 * Runs the same shortcut tests on DynamicShortcutModule and DynamicShortcutsKTModule, each hosted
 * by ModuleHost. Each test calls module methods with JSON parameters and then reads the dynamic
 * shortcuts that Android's ShortcutManager holds. ModuleHost.call returns the answers a call sent,
 * each printed as its kind followed by its JSON objects.
 */
package com.dorrobex.dynamicshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import example.ModuleHost;
import example.ModuleHost.Answer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/**
 * The Java module and the Kotlin one, each on a UZWebView on the activity.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShortcutModulesTest {

    /**
     * The {0} pattern names each run after its module class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> modules() {
        return Arrays.asList(new Object[][]{{DynamicShortcutModule.class}, {DynamicShortcutsKTModule.class}});
    }

    private final Class<? extends UZModule> type;

    public ShortcutModulesTest(Class<? extends UZModule> type) {
        this.type = type;
    }

    @Test
    public void setUpdateAndRemoveShortcuts() throws Exception {
        UZModule module = ModuleHost.module(type);
        // Only the Kotlin module's test method is checked here.
        if (module instanceof DynamicShortcutsKTModule) {
            assertEquals("success {\"status\":true}",
                    ModuleHost.call(module, "test", new JSONObject(), 0).get(0).toString());
        }
        Activity activity = module.context();
        File icon = new File(module.makeRealPath("fs://icon.png"));
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ModuleHost.call(module, "setShortcutItems", new JSONObject("{items: ["
                + "{type: 'scan', title: 'Scan', subtitle: 'Scan a code', icon: {file: 'fs://icon.png'},"
                + " userInfo: {page: 'scan', from: 1}},"
                + "{type: 'pay', title: 'Pay', subtitle: 'Pay now'}]}"), 0);
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        assertEquals(2, shortcuts.size());
        // Shortcuts come back in item order: type becomes the id, title the short label and
        // subtitle the long label.
        ShortcutInfo scan = shortcuts.get(0);
        assertEquals("scan", scan.getId());
        assertEquals("Scan", scan.getShortLabel().toString());
        assertEquals("Scan a code", scan.getLongLabel().toString());
        // userInfo entries become string extras on the shortcut's intent, so the number 1 comes
        // back as "1".
        assertEquals("scan", scan.getIntent().getStringExtra("page"));
        assertEquals("1", scan.getIntent().getStringExtra("from"));
        assertNotNull(scan.getIcon());
        assertEquals("pay", shortcuts.get(1).getId());
        // An item without an icon leaves the shortcut with no icon.
        assertNull(shortcuts.get(1).getIcon());

        // updteShortcut, spelled as the module exposes it, matches items by type, so only the pay
        // shortcut at index 1 gets the new label.
        List<Answer> updated = ModuleHost.call(module, "updteShortcut",
                new JSONObject("{items: [{type: 'pay', title: 'Pay fast', subtitle: 'Pay in one tap'}]}"), 0);
        assertEquals("success {\"status\":true}", updated.get(0).toString());
        assertEquals("Pay fast", manager.getDynamicShortcuts().get(1).getShortLabel().toString());

        // Removal goes by the listed types and leaves pay as the only shortcut.
        List<Answer> removed = ModuleHost.call(module, "removeShortcut", new JSONObject("{types: ['scan']}"), 0);
        assertEquals("success {\"status\":true}", removed.get(0).toString());
        assertEquals(1, manager.getDynamicShortcuts().size());
        assertEquals("pay", manager.getDynamicShortcuts().get(0).getId());
    }

    @Test
    public void itemsWithoutTypeAreSkippedAndLabelsLeftOutStayUnset() throws Exception {
        UZModule module = ModuleHost.module(type);
        // The item without a type is dropped, not failed: only pay is set, and with no subtitle
        // its long label stays null.
        ModuleHost.call(module, "setShortcutItems",
                new JSONObject("{items: [{title: 'Home'}, {type: 'pay', title: 'Pay'}]}"), 0);
        List<ShortcutInfo> shortcuts = module.context().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("pay", shortcuts.get(0).getId());
        assertNull(shortcuts.get(0).getLongLabel());
        // On update, the typeless item is skipped as well, the call still answers success, and the
        // subtitle alone sets the long label.
        assertEquals("success {\"status\":true}", ModuleHost.call(module, "updteShortcut",
                new JSONObject("{items: [{title: 'Home'}, {type: 'pay', subtitle: 'Pay now'}]}"), 0).get(0).toString());
        assertEquals("Pay now", module.context().getSystemService(ShortcutManager.class)
                .getDynamicShortcuts().get(0).getLongLabel().toString());
    }

    @Test
    public void removeWithoutTypesAnswersError() throws Exception {
        // With no types the call sends exactly one answer, an error with msg "no types", and marks
        // it as the last one.
        List<Answer> answers = ModuleHost.call(ModuleHost.module(type), "removeShortcut", new JSONObject(), 0);
        assertEquals(1, answers.size());
        assertEquals("error {\"status\":false} {\"msg\":\"no types\"}", answers.get(0).toString());
        assertEquals(true, answers.get(0).last);
    }
}
