/*
 * Carries the options for the camera page: recording time limits, icons and visibility flags, JSON
 * blocks for the buttons, focus frame and video quality, and the module context. Unset values are
 * resolved at read time. The Integer and Drawable getters take a caller-supplied default, and the
 * JSON getters return an empty object, so readers of those need no null check. The module context
 * and the minimum-time text have no fallback and can read as null.
 */
package com.cjt2325.cameralibrary;

import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class PageParam {

    //强制录制时长
    private int MinRecordTime;
    //强制录制时长 // 提示文字
    private String MinTimeText;
    //最大录制时长
    private Integer MaxRecordTime;


    //录制上方按钮
    private JSONObject recordInfo;
    // 返回按钮
    private Drawable backIcon;
    /**
     * Boxed so that null can mean not set; getBackShow then returns the caller's default.
     */
    private Integer backShow;
    // 摄像头按钮
    private Drawable cameraIcon;
    /**
     * Same null-means-unset rule as backShow, read through getCameraShow.
     */
    private Integer cameraShow;


    //模块上下文
    private UZModuleContext moduleContext;

    //拍照上方按钮
    private JSONObject cameraInfo;

    //聚焦爆光框
    private JSONObject foucsInfo;

    // 下面按钮
    // 确定按钮
    private JSONObject confirmInfo;
    // 取消按钮
    private JSONObject cancelInfo;
    // 视频质量
    private JSONObject videoInfo;

    /**
     * Primitive field, so a minimum that was never set reads as 0.
     */
    public int getMinRecordTime() {
        return MinRecordTime;
    }

    public void setMinRecordTime(int minRecordTime) {
        MinRecordTime = minRecordTime;
    }

    /**
     * Returns null when no text was set.
     */
    public String getMinTimeText() {
        return MinTimeText;
    }

    public void setMinTimeText(String minTimeText) {
        MinTimeText = minTimeText;
    }

    /**
     * Until setMaxRecordTime is called the field is null and the caller's value is returned, so
     * getMaxRecordTime(15) gives 15 when unset.
     */
    public int getMaxRecordTime(int defaultTime) {
        if (null != MaxRecordTime) {
            return MaxRecordTime;
        } else {
            return defaultTime;
        }
    }

    /**
     * The int is boxed on assignment, so after one call there is no way back to the unset state.
     */
    public void setMaxRecordTime(int maxRecordTime) {
        MaxRecordTime = maxRecordTime;
    }

    /**
     * When unset, a new empty JSONObject is built on every call and not stored, so changes made to
     * it are lost; setRecordInfo is needed to keep a value.
     */
    public JSONObject getRecordInfo() {
        if (recordInfo == null) {
            return new JSONObject();
        }
        return recordInfo;
    }

    public void setRecordInfo(JSONObject recordInfo) {
        this.recordInfo = recordInfo;
    }

    /**
     * Returns def while no icon has been set, and the stored icon otherwise.
     */
    public Drawable getBackIcon(Drawable def) {
        if (backIcon == null) {
            return def;
        }
        return backIcon;
    }

    public void setBackIcon(Drawable backIcon) {
        this.backIcon = backIcon;
    }

    public int getBackShow(int def) {
        if (backShow == null) {
            return def;
        }
        return backShow;
    }

    public void setBackShow(int backShow) {
        this.backShow = backShow;
    }

    public Drawable getCameraIcon(Drawable def) {
        if (cameraIcon == null) {
            return def;
        }
        return cameraIcon;
    }

    public void setCameraIcon(Drawable cameraIcon) {
        this.cameraIcon = cameraIcon;
    }

    public int getCameraShow(int def) {
        if (cameraShow == null) {
            return def;
        }
        return cameraShow;
    }

    public void setCameraShow(int cameraShow) {
        this.cameraShow = cameraShow;
    }

    /**
     * Same empty-object fallback as getRecordInfo; the same holds for the focus, confirm, cancel
     * and video getters below.
     */
    public JSONObject getCameraInfo() {
        if (cameraInfo == null) {
            return new JSONObject();
        }
        return cameraInfo;
    }

    public void setCameraInfo(JSONObject cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public JSONObject getFoucsInfo() {
        if (foucsInfo == null) {
            return new JSONObject();
        }
        return foucsInfo;
    }

    public void setFoucsInfo(JSONObject foucsInfo) {
        this.foucsInfo = foucsInfo;
    }

    public JSONObject getConfirmInfo() {
        if (confirmInfo == null) {
            return new JSONObject();
        }
        return confirmInfo;
    }

    public void setConfirmInfo(JSONObject confirmInfo) {
        this.confirmInfo = confirmInfo;
    }

    public JSONObject getCancelInfo() {
        if (cancelInfo == null) {
            return new JSONObject();
        }
        return cancelInfo;
    }

    public void setCancelInfo(JSONObject cancelInfo) {
        this.cancelInfo = cancelInfo;
    }

    public JSONObject getVideoInfo() {
        if (videoInfo == null) {
            return new JSONObject();
        }
        return videoInfo;
    }

    public void setVideoInfo(JSONObject videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Unlike the other getters this has no fallback and returns null until set.
     */
    public UZModuleContext getUZModuleContext() {
        return moduleContext;
    }

    public void setUZModuleContext(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }
}
