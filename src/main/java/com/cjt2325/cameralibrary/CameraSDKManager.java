/*
 * Holds one lazily created, process-wide manager that passes PageParam settings between callers.
 * release drops it, so the next getInstance builds a new manager with a fresh default PageParam.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;

public class CameraSDKManager {

    private static CameraSDKManager instance;

    private PageParam pageParam = new PageParam();

    private Context mContext;

    private CameraSDKManager() {
    }

    public static CameraSDKManager getInstance() {
        if (instance == null) {
            synchronized (CameraSDKManager.class) {
                // The second check inside the lock stops a caller that waited on it from replacing
                // an instance created meanwhile.
                if (instance == null) {
                    instance = new CameraSDKManager();
                }
            }
        }
        return instance;
    }

    public PageParam getPageParam() {
        return pageParam;
    }

    public void setPageParam(PageParam pageParam) {
        this.pageParam = pageParam;
    }

    /**
     * Any PageParam stored through setPageParam is lost after this call.
     */
    public static void release() {
        synchronized (CameraSDKManager.class) {
            if (instance != null) {
                instance.mContext = null;
                instance = null;
            }
        }
    }

}
