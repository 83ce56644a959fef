/*
 * Sends an image-capture request that writes to a given file, then reads that file's path back
 * from a result intent. The caller matches the result by the GX_CAMERA_RESULT request code before
 * passing the intent to cameraResult.
 */
package net.sourceforge.ralsario;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CameraUtil {

    public static final int GX_CAMERA_RESULT = 3333;

    public static boolean openCamera(final Activity activity,final File file) {
        boolean result = false;
        // A null file gives no output target, so nothing starts and false is returned.
        if (file == null) {
            return result;
        } else {
            Intent intent = new Intent(activity,MainActivity.class);
            intent.setAction(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(
                    Intent.CATEGORY_DEFAULT);
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent,
                    GX_CAMERA_RESULT);

            // result is still false here, so this returns true.
            return !result;
        }

    }

    public static String cameraResult(Intent intent) {

        String filePath = null;

        if (intent != null) {

            if (intent.getExtras() != null
                    && intent.getExtras().getParcelable(
                    MediaStore.EXTRA_OUTPUT) != null) {

                Uri uri = (Uri) intent.getExtras().getParcelable(
                        MediaStore.EXTRA_OUTPUT);

                // Returns null when there is no intent, no extras or no output Uri.
                filePath = uri.getPath();
            }
        }
        return filePath;
    }
}
