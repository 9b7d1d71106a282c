/*
 * Exposes two script-callable methods to a web view host: one builds and registers an Android
 * notification channel from caller parameters, the other posts a notification tied to a channel
 * id. Both read their parameters from the module context and turn an optional sound path, resolved
 * by MouleUtil.getReadPath, into a file Uri. Channel creation reports success or an error back
 * through MouleUtil, while sending reports nothing. On Android 8.0 and later, sendNotification
 * only names the channel by id, so it depends on an earlier creatChannel call with the same id.
 */
package com.dorrobex.niotificationutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorrobex.niotificationutil.Utils.MouleUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import org.json.JSONArray;

public class NotificationUtil extends UZModule {
    /**
     * 必写的构造方法
     */
    public NotificationUtil(UZWebView webView) {
        super(webView);
    }

    /**
     * Reports success at once without reading any parameter.
     */
    public void jsmethod_test(final UZModuleContext moduleContext) {
        MouleUtil.succes(moduleContext);
    }

    /**
     * 创建通道
     * 8.0以上可以用
     */
    public void jsmethod_creatChannel(final UZModuleContext moduleContext) {
        String channelId = moduleContext.optString("Id");//渠道id.每个通道的id
        String name = moduleContext.optString("name");//通道名称
        String description = moduleContext.optString("description", "");//通道描述
        boolean light = moduleContext.optBoolean("light", true);//通知闪炫
        JSONArray vibration = moduleContext.optJSONArray("vibration");//震动
        String sound = moduleContext.optString("sound");//音频路径
        int importance = moduleContext.optInt("importance", NotificationManager.IMPORTANCE_DEFAULT);//重要性
        // NotificationChannel exists only from API 26, so older devices get the "this device not
        // support" error instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only null values are rejected, so an empty id or name passes this check.
            if (channelId != null && name != null) {


                NotificationManager notificationManager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
                // Importance defaults to IMPORTANCE_DEFAULT when omitted and is passed through
                // unchecked, so the caller must send a value the platform accepts.
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                if (description != null) {
                    channel.setDescription(description);
                }
                channel.enableLights(light);
                // An empty resolved path leaves the channel on its default sound.
                String soundPath = MouleUtil.getReadPath(this, sound);
                if (!TextUtils.isEmpty(soundPath)) {
                    File soundFile = new File(soundPath);
                    // Whether the file exists is only logged, and the Uri is built either way.
                    Log.i("asher", "soundFile - " + soundPath + " --" + soundFile.exists());
                    Uri soundUri = UZUtility.getUriForFile(context(), soundFile);
                    channel.setSound(soundUri, new AudioAttributes.Builder().build());
                }
                // The array length sets the pattern length, so [0, 300, 200, 300] becomes {0, 300,
                // 200, 300}, which Android reads as alternating wait and vibrate times in
                // milliseconds.
                if (vibration != null) {
                    channel.enableVibration(true);
                    long[] patter = new long[vibration.length()];
                    parseVibration(vibration, patter);
                    channel.setVibrationPattern(patter);
                }
                // Android keeps a channel's sound, vibration and importance once it has been
                // created, so a later call with the same id does not change them.
                notificationManager.createNotificationChannel(channel);
                MouleUtil.succes(moduleContext);
            } else {
                MouleUtil.error(moduleContext, "params error");
            }
        } else {
            MouleUtil.error(moduleContext, "this device not support");
        }

    }


    public void jsmethod_sendNotification(final UZModuleContext moduleContext) {
        String channelId = moduleContext.optString("Id");//渠道id.每个通道的id
        String sound = moduleContext.optString("sound");//音频路径
        String soundPath = MouleUtil.getReadPath(this, sound);
        // Unlike channel creation there is no API-level check here; the channel id is used as
        // given, and a sound is only set when the resolved path is non-empty.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context());
        // The app's launcher icon serves as the small icon, which a notification needs in order to
        // be shown.
        mBuilder.setSmallIcon(context().getApplicationInfo().icon);
        mBuilder.setChannelId(channelId);
        if (!TextUtils.isEmpty(soundPath)) {
            File soundFile = new File(soundPath);
            Uri soundUri = UZUtility.getUriForFile(context(), soundFile);
            mBuilder.setSound(soundUri);
        }
        // Title and text are fixed strings, not taken from the caller.
        mBuilder.setContentTitle("title");
        mBuilder.setContentText("content,content,content,content,content,content,");
        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.build();

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 1, so each send replaces the notification from the previous one.
        manager.notify(1, notification);
    }


    /**
     * Fills the array in place, so it must be at least as long as the JSON array. Each element
     * goes through String.valueOf and then Long.parseLong, so 300 and "300" both give 300L, while
     * 300.5 throws NumberFormatException out to the caller.
     */
    private void parseVibration(JSONArray vibration, long[] patter) {
        if (vibration == null) {
            return;
        }
        for (int i = 0; i < vibration.length(); i++) {
            patter[i] = Long.parseLong(String.valueOf(vibration.opt(i)));
        }
    }
}
