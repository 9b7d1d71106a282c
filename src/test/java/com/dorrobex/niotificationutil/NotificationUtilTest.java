/*
 * Checks that NotificationUtil's creatChannel turns script parameters into an Android notification
 * channel and that sendNotification posts on it. The first test sets every channel field; the
 * second leaves out sound, vibration and importance to show the defaults. Both read the result
 * back from the NotificationManager, through Robolectric's shadow for posted notifications.
 */
package com.dorrobex.niotificationutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import example.ModuleHost;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NotificationUtil on a UZWebView on the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    @Test
    public void creatChannelThenSendNotification() throws Exception {
        NotificationUtil module = ModuleHost.module(NotificationUtil.class);
        assertEquals("success {\"status\":true}", ModuleHost.call(module, "test", new JSONObject(), 0).get(0).toString());
        // The vibration array mixes numbers with the string '100', and all three are read as
        // longs. Importance 4 equals IMPORTANCE_HIGH, and sound is resolved through the module's
        // real path and then turned into a file Uri.
        JSONObject channelParams = new JSONObject("{Id: 'news', name: 'News', description: 'Daily news',"
                + " light: true, vibration: [0, 200, '100'], importance: 4, sound: 'fs://ding.ogg'}");
        assertEquals("success {\"status\":true}",
                ModuleHost.call(module, "creatChannel", channelParams, 0).get(0).toString());

        NotificationManager manager = (NotificationManager) module.context().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("news");
        assertEquals("News", channel.getName().toString());
        assertEquals("Daily news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertTrue(channel.shouldVibrate());
        assertArrayEquals(new long[]{0, 200, 100}, channel.getVibrationPattern());
        assertEquals(Uri.fromFile(new File(module.makeRealPath("fs://ding.ogg"))), channel.getSound());

        // The test reads the notification posted under id 1.
        ModuleHost.call(module, "sendNotification", new JSONObject("{Id: 'news', sound: 'fs://ding.ogg'}"), 0);
        assertEquals("news", shadowOf(manager).getNotification(1).getChannelId());
    }

    @Test
    public void withoutSoundOrVibrationChannelAndNotificationKeepDefaults() throws Exception {
        NotificationUtil module = ModuleHost.module(NotificationUtil.class);
        // Without importance, vibration or sound, the channel gets the default importance, no
        // vibration pattern and the system's default notification sound.
        ModuleHost.call(module, "creatChannel", new JSONObject("{Id: 'quiet', name: 'Quiet', light: false}"), 0);
        NotificationChannel channel = ((NotificationManager) module.context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("quiet");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals(false, channel.shouldShowLights());
        assertEquals(false, channel.shouldVibrate());
        assertNull(channel.getVibrationPattern());
        assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());

        // Without a channel id the compat builder keeps the sound, as it does below Android 8.0.
        ModuleHost.call(module, "sendNotification", new JSONObject(), 0);
        // The notification is again looked up under id 1, and its own sound field stays null.
        assertNull(shadowOf((NotificationManager) module.context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).sound);
    }
}
