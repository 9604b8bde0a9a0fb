package au.com.zaltenia.yesmoustache.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the camera device under Robolectric, on top of ShadowCamera: takePicture in the
 * four-callback form that CameraSource calls fires the shutter callback and hands the JPEG callback
 * a JPEG of the picture size, tagged with the rotation that was set, showing the image that a run
 * has placed in front of the camera, else a plain grey frame.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    private static Bitmap scene;
    private static Camera opened;

    @RealObject
    private Camera camera;

    public static void placeInFront(Bitmap bitmap) {
        scene = bitmap;
    }

    /**
     * The camera opened last, whose ShadowCamera a run hands preview frames.
     */
    public static Camera opened() {
        return opened;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture(), camera);
        }
    }

    private byte[] picture() {
        Camera.Parameters parameters = getParameters();
        Camera.Size size = parameters.getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        if (scene == null) {
            picture.eraseColor(Color.GRAY);
        } else {
            new Canvas(picture).drawBitmap(scene, null, new Rect(0, 0, size.width, size.height), null);
        }
        String rotation = parameters.get("rotation");
        try {
            File file = File.createTempFile("picture", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation(rotation)));
            exif.saveAttributes();
            byte[] jpeg = Files.readAllBytes(file.toPath());
            Files.delete(file.toPath());
            return jpeg;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int orientation(String rotation) {
        switch (rotation == null ? "0" : rotation) {
            case "90":
                return ExifInterface.ORIENTATION_ROTATE_90;
            case "180":
                return ExifInterface.ORIENTATION_ROTATE_180;
            case "270":
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Takes the placed image away and forgets the opened camera. Robolectric calls no resetter of a shadow that robolectric.properties
     * lists, so each test calls this.
     */
    public static void reset() {
        scene = null;
        opened = null;
    }
}
