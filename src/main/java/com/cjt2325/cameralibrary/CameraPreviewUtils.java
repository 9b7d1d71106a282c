/*
 * Chooses a camera output size for preview, still pictures or video by one shared rule. Each
 * method copies the camera's supported sizes, sorts them largest area first, then walks them
 * keeping the size whose long-to-short side ratio is closest to the screen's, within 0.25. The
 * walk can end early when a size matches the surface dimensions read from the static fields of
 * JCameraView, so those must hold the surface size before these calls. When the camera lists no
 * sizes or none is close enough, preview and picture fall back to the camera's current size and
 * video falls back to 1280x720.
 */
package com.cjt2325.cameralibrary;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class CameraPreviewUtils {
    private static final String TAG = CameraPreviewUtils.class.getSimpleName();

    /**
     * 预览分辨率 - 相机输出的比例
     */
    public static Point getBestPreview(Camera.Parameters parameters, Point screenResolution) {
        //遍历camera所支持的尺寸
        List<Camera.Size> rawSupportSizes = parameters.getSupportedPreviewSizes();
        // A null list means the camera offered no choices, so the currently configured preview
        // size is returned unchanged.
        if (rawSupportSizes == null) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }

        // Sorting works on this copy, so the list the parameters object returned is not reordered.
        List<Camera.Size> supportSizes = new ArrayList<>(rawSupportSizes);
        //排序规则
        Collections.sort(supportSizes, new Comparator<Camera.Size>() {

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                // Orders by pixel area with larger areas first; equal areas keep their relative
                // order because Collections.sort is stable.
                int left = lhs.height * lhs.width;
                int right = rhs.height * rhs.width;
                if (right < left) {
                    return -1;
                }
                if (right > left) {
                    return 1;
                }
                return 0;
            }
        });

        //根据横纵高比选出最优size
        double targetRatio = 0;
        // The target is always long side over short side, so it is at least 1 whatever the screen
        // orientation; a 1080x1920 screen gives about 1.778.
        if (screenResolution.x > screenResolution.y) {
            targetRatio = (double) screenResolution.x / screenResolution.y;
        } else {
            targetRatio = (double) screenResolution.y / screenResolution.x;
        }


        Camera.Size optimalSize = null;
        Iterator<Camera.Size> it = supportSizes.iterator();
        boolean need = true;
        double minDiff = -1, ratio;
        while (it.hasNext() && need) {
            Camera.Size size = it.next();
            // The candidate ratio is normalised the same way, so a 1920x1080 size scores 1.778
            // against a portrait screen and its difference is 0.
            if (size.width > size.height) {
                ratio = (double) size.width / size.height;
            } else {
                ratio = (double) size.height / size.width;
            }
            double newMinDiff = Math.abs(ratio - targetRatio);

            //优选尺寸
            if (size.width == JCameraView.mSurfaceHeight && size.height == JCameraView.mSurfaceWidth) {
                // A size equal to the surface with width and height swapped stops the walk, but
                // only after this same size has gone through the selection test below.
                need = false;
            }

            //相同尺寸(横纵方向互换)
            if (size.height == JCameraView.mSurfaceWidth) {
                // A size whose height equals the surface width also stops the walk if its ratio is
                // within 0.12 of the target; it too is still evaluated below.
                if (newMinDiff < 0.12) {
                    need = false;
                }
            }

            boolean newTag = false;
            // A size is taken only when its difference is at most 0.25, for example 1440x1080 at
            // ratio 1.333 is 0.444 off a 1.778 target and is rejected. Because the else branch
            // uses >=, a later size with an equal difference replaces the earlier one, and since
            // the list runs largest first, ties go to the smaller size: 1920x1080 followed by
            // 1280x720 both differ by 0, so 1280x720 wins unless the walk already stopped.
            if (minDiff == -1 && newMinDiff <= 0.25) {
                newTag = true;
            } else if (minDiff >= newMinDiff && newMinDiff <= 0.25) {
                newTag = true;
            }
            if (newTag) {
                minDiff = newMinDiff;
                optimalSize = size;
            }
        }

        if (optimalSize != null) {
            return new Point(optimalSize.width, optimalSize.height);
        } else {
            // Reached when every listed size was more than 0.25 off the screen ratio.
            Camera.Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }
    }


    /**
     * Same selection as getBestPreview applied to the supported picture sizes, with the camera's
     * current picture size as both fallbacks.
     */
    public static Point getBestPicture(Camera.Parameters parameters, Point screenResolution) {
        //遍历camera所支持的尺寸
        List<Camera.Size> rawSupportSizes = parameters.getSupportedPictureSizes();
        if (rawSupportSizes == null) {
            Camera.Size defaultSize = parameters.getPictureSize();
            return new Point(defaultSize.width, defaultSize.height);
        }

        List<Camera.Size> supportSizes = new ArrayList<>(rawSupportSizes);
        //排序规则
        Collections.sort(supportSizes, new Comparator<Camera.Size>() {

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int left = lhs.height * lhs.width;
                int right = rhs.height * rhs.width;
                if (right < left) {
                    return -1;
                }
                if (right > left) {
                    return 1;
                }
                return 0;
            }
        });

        //根据横纵高比选出最优size
        double targetRatio = 0;
        if (screenResolution.x > screenResolution.y) {
            targetRatio = (double) screenResolution.x / screenResolution.y;
        } else {
            targetRatio = (double) screenResolution.y / screenResolution.x;
        }


        Camera.Size optimalSize = null;
        Iterator<Camera.Size> it = supportSizes.iterator();
        boolean need = true;
        double minDiff = -1, ratio;
        while (it.hasNext() && need) {
            Camera.Size size = it.next();
            if (size.width > size.height) {
                ratio = (double) size.width / size.height;
            } else {
                ratio = (double) size.height / size.width;
            }
            double newMinDiff = Math.abs(ratio - targetRatio);

            //优选尺寸
            if (size.width == JCameraView.mSurfaceHeight && size.height == JCameraView.mSurfaceWidth) {
                need = false;
            }

            //相同尺寸(横纵方向互换)
            if (size.height == JCameraView.mSurfaceWidth) {
                if (newMinDiff < 0.12) {
                    need = false;
                }
            }

            boolean newTag = false;
            if (minDiff == -1 && newMinDiff <= 0.25) {
                newTag = true;
            } else if (minDiff >= newMinDiff && newMinDiff <= 0.25) {
                newTag = true;
            }
            if (newTag) {
                minDiff = newMinDiff;
                optimalSize = size;
            }
        }

        if (optimalSize != null) {
            return new Point(optimalSize.width, optimalSize.height);
        } else {
            Camera.Size defaultSize = parameters.getPictureSize();
            return new Point(defaultSize.width, defaultSize.height);
        }
    }


    /**
     * Same selection again over the supported video sizes, except that small sizes are dropped
     * first and both fallbacks are a fixed 1280x720 rather than a camera-reported size.
     */
    public static Point getBestVideo(Camera.Parameters parameters, Point screenResolution) {
        //遍历camera所支持的尺寸
        List<Camera.Size> rawSupportSizes = parameters.getSupportedVideoSizes();
        if (rawSupportSizes == null) {
            return new Point(1280, 720);
        }

        List<Camera.Size> supportSizes = new ArrayList<>(rawSupportSizes);
        //排序规则
        Collections.sort(supportSizes, new Comparator<Camera.Size>() {

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int left = lhs.height * lhs.width;
                int right = rhs.height * rhs.width;
                if (right < left) {
                    return -1;
                }
                if (right > left) {
                    return 1;
                }
                return 0;
            }
        });

        //根据横纵高比选出最优size
        double targetRatio = 0;
        if (screenResolution.x > screenResolution.y) {
            targetRatio = (double) screenResolution.x / screenResolution.y;
        } else {
            targetRatio = (double) screenResolution.y / screenResolution.x;
        }


        Camera.Size optimalSize = null;
        Iterator<Camera.Size> it = supportSizes.iterator();
        boolean need = true;
        double minDiff = -1, ratio;
        while (it.hasNext() && need) {
            Camera.Size size = it.next();

            //最小分辨率限制
            if (size.width * size.height < 640 * 120) {
                // Sizes under 640*120 = 76,800 pixels are removed from the copy and skipped before
                // they can change minDiff or stop the walk; 320x240 is exactly 76,800 and stays,
                // 320x200 is 64,000 and goes.
                it.remove();
                continue;
            }

            if (size.width > size.height) {
                ratio = (double) size.width / size.height;
            } else {
                ratio = (double) size.height / size.width;
            }
            double newMinDiff = Math.abs(ratio - targetRatio);

            //优选尺寸
            if (size.width == JCameraView.mSurfaceHeight && size.height == JCameraView.mSurfaceWidth) {
                need = false;
            }

            //相同尺寸(横纵方向互换)
            if (size.height == JCameraView.mSurfaceWidth) {
                if (newMinDiff < 0.12) {
                    need = false;
                }
            }

            boolean newTag = false;
            if (minDiff == -1 && newMinDiff <= 0.25) {
                newTag = true;
            } else if (minDiff >= newMinDiff && newMinDiff <= 0.25) {
                newTag = true;
            }
            if (newTag) {
                minDiff = newMinDiff;
                optimalSize = size;
            }
        }

        if (optimalSize != null) {
            return new Point(optimalSize.width, optimalSize.height);
        } else {
            // Reached when no remaining size was within 0.25 of the screen ratio, including when
            // all were below the minimum area.
            return new Point(1280, 720);
        }
    }
}
