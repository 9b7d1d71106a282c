/*
 * Drives several media helpers inside a Robolectric activity and prints what each one does, with
 * no assertions. The loading dialog is shown and then cancelled, and the camera size pickers are
 * given a fixed list of sizes for two screen shapes. ScreenUtil then reads the screen size, and
 * LogUtil writes a line that is read back from disk. The dialog and ScreenUtil both use the
 * activity built first, so it must be set up before they run.
 */
package example;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;

import com.cjt2325.cameralibrary.CameraPreviewUtils;
import com.dorrobex.niotificationutil.Utils.LogUtil;
import com.telrovik.video.widget.MyCamPara;
import com.telrovik.video.widget.RecordLoadDialog;
import com.telrovik.video.widget.ScreenUtil;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzkit.UZUtility;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The media helpers at work: shows and cancels the loading dialog, prints the sizes the camera
 * pickers choose, the screen size and where LogUtil wrote. Run: mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the dialog shown next
        // has a window to attach to.
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();

        RecordLoadDialog dialog = new RecordLoadDialog(activity);
        dialog.showDialog();
        System.out.println("loading dialog: showing " + dialog.isShowing() + ", window "
                + dialog.getWindow().getAttributes().width + "x" + dialog.getWindow().getAttributes().height
                + ", image animation " + dialog.findViewById(com.telrovik.video.R.id.drl_load_igview).getAnimation().getClass().getSimpleName()
                + ", latest dialog " + (ShadowDialog.getLatestDialog() == dialog));
        dialog.cancelDialog();
        System.out.println("loading dialog after cancelDialog: showing " + dialog.isShowing());

        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // These six sizes are set by hand as the supported preview, picture and video lists. The
        // three pickers therefore choose from the same list, and their choices can be compared
        // directly.
        String sizes = "1920x1080,1440x1080,1280x720,960x720,640x480,320x240";
        parameters.set("preview-size-values", sizes);
        parameters.set("picture-size-values", sizes);
        parameters.set("video-size-values", sizes);
        System.out.println("camera sizes: " + sizes);
        // One screen is 9:16 and the other 3:4, both in portrait, so the output shows whether a
        // pick follows the screen's aspect ratio.
        for (Point screen : new Point[]{new Point(1080, 1920), new Point(1200, 1600)}) {
            System.out.println("screen " + screen.x + "x" + screen.y + ": best preview " + text(CameraPreviewUtils.getBestPreview(parameters, screen))
                    + ", picture " + text(CameraPreviewUtils.getBestPicture(parameters, screen))
                    + ", video " + text(CameraPreviewUtils.getBestVideo(parameters, screen)));
        }
        // The preview sizes are parsed back from the string set above into one list, which both
        // MyCamPara lookups share.
        List<Camera.Size> list = new ArrayList<>(parameters.getSupportedPreviewSizes());
        Camera.Size preview = MyCamPara.getInstance().getPreviewSize(list, 700);
        Camera.Size picture = MyCamPara.getInstance().getPictureSize(list, 1080, 1920);
        System.out.println("MyCamPara: preview over 700 wide " + preview.width + "x" + preview.height
                + ", picture for 1080x1920 " + picture.width + "x" + picture.height);

        ScreenUtil screenUtil = new ScreenUtil(activity);
        System.out.println("screen size: " + screenUtil.getScreenSize(ScreenUtil.WIDTH) + "x" + screenUtil.getScreenSize(ScreenUtil.HEIGHT));

        LogUtil.writeToFile("library example ran");
        // The log path is built by hand as the external storage path plus .timer/info.log, so this
        // read only works where LogUtil writes. readAllLines throws if the file is not there.
        String log = UZUtility.getExternaStoragePath() + ".timer/info.log";
        System.out.println("LogUtil wrote " + log + ": " + Arrays.toString(Files.readAllLines(Paths.get(log)).toArray()));
    }

    /**
     * Formats a Point as width x height; for example, (1280, 720) gives 1280x720.
     */
    private static String text(Point size) {
        return size.x + "x" + size.y;
    }
}
