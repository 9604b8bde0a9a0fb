/*
 * Robolectric tests that exercise FaceTracker and ImageUtils directly, with no activity or camera.
 * A tracker is fed faces on an overlay sized by hand. The overlay is drawn into a bitmap, and
 * single pixels are checked for the moustache colour or for transparency. The EXIF test turns a 2
 * x 3 bitmap with one red corner through every orientation, then checks the resulting size and
 * where the red pixel lands.
 */
package au.com.zaltenia.yesmoustache.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static au.com.zaltenia.yesmoustache.main.MainActivityTest.MOUSTACHE;
import static au.com.zaltenia.yesmoustache.main.MainActivityTest.drawn;
import static au.com.zaltenia.yesmoustache.main.MainActivityTest.face;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the camera screen: where the moustache goes, how a missing landmark is estimated
 * and how a photo is stood upright.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {

    /** The overlay as MainActivity lays it out in portrait: 352 x 470 over 480 x 640 frames. */
    private static GraphicOverlay overlay(int facing) {
        // The overlay is never attached to a window, so it is laid out by hand. drawn() needs a
        // non-zero size, and translateX and translateY scale by it.
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, 352, 470);
        // 480 x 640 is the portrait ordering that CameraSourcePreview gives the overlay for 640 x
        // 480 frames.
        overlay.setCameraInfo(480, 640, facing);
        return overlay;
    }

    private static Bitmap tracked(GraphicOverlay overlay, Face... updates) {
        FaceTracker tracker = new FaceTracker(overlay);
        // The first face opens the track, then every face, the first included, goes through
        // onUpdate in order.
        tracker.onNewItem(1, updates[0]);
        for (Face face : updates) {
            tracker.onUpdate(null, face);
        }
        return drawn(overlay);
    }

    @Test
    public void theMoustacheIsMirroredAndTurnedTheOtherWayForTheFrontCamera() {
        // Nose base x 200 of 480: the front camera mirrors it to 205, the back camera keeps 147.
        Bitmap front = tracked(overlay(CameraSource.CAMERA_FACING_FRONT), face(1, 200, 45));
        // The same 45 degree face is used for both cameras, and only the mirroring differs. So the
        // moustache reaches 20 px below the line at y 238 for the front camera and 20 px above it
        // for the back.
        assertEquals(MOUSTACHE, front.getPixel(205 + 20, 238 + 20));
        assertEquals(Color.TRANSPARENT, front.getPixel(205 + 20, 238 - 20));

        Bitmap back = tracked(overlay(CameraSource.CAMERA_FACING_BACK), face(1, 200, 45));
        assertEquals(MOUSTACHE, back.getPixel(147 + 20, 238 - 20));
        assertEquals(Color.TRANSPARENT, back.getPixel(147 + 20, 238 + 20));
    }

    @Test
    public void aMissingLandmarkIsPlacedFromItsLastSeenProportions() {
        // The nose base is missing from the only frame, so there is nothing to estimate from.
        // Nothing is drawn, and the result equals an empty overlay.
        Bitmap neverSeen = tracked(overlay(CameraSource.CAMERA_FACING_FRONT),
                face(1, 200, 0, Landmark.NOSE_BASE));
        assertTrue(neverSeen.sameAs(drawn(overlay(CameraSource.CAMERA_FACING_FRONT))));

        // The first frame sees every landmark at x 200. The second moves to 260 and drops the left
        // mouth corner and nose base, which must be placed from the first frame's proportions to
        // match a complete face at 260.
        Bitmap estimated = tracked(overlay(CameraSource.CAMERA_FACING_FRONT),
                face(1, 200, 0), face(1, 260, 0, Landmark.LEFT_MOUTH, Landmark.NOSE_BASE));
        Bitmap seen = tracked(overlay(CameraSource.CAMERA_FACING_FRONT), face(1, 260, 0));
        assertTrue(estimated.sameAs(seen));
    }

    @Test
    public void theExifOrientationStandsThePhotoUpright() {
        // Where the top left pixel of a 2 x 3 photo lands, and the size, for each orientation.
        int[][] expected = {
                {ExifInterface.ORIENTATION_NORMAL, 0, 0, 2, 3},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 1, 0, 2, 3},
                {ExifInterface.ORIENTATION_ROTATE_180, 1, 2, 2, 3},
                {ExifInterface.ORIENTATION_FLIP_VERTICAL, 0, 2, 2, 3},
                {ExifInterface.ORIENTATION_TRANSPOSE, 0, 0, 3, 2},
                {ExifInterface.ORIENTATION_ROTATE_90, 2, 0, 3, 2},
                {ExifInterface.ORIENTATION_TRANSVERSE, 2, 1, 3, 2},
                {ExifInterface.ORIENTATION_ROTATE_270, 0, 1, 3, 2}};
        // Blue everywhere except a red top-left pixel, so each transform can be traced by one
        // pixel.
        Bitmap photo = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.setPixel(0, 0, Color.RED);
        // For example, ROTATE_90 turns 2 x 3 into 3 x 2 and carries the red pixel to (2, 0).
        for (int[] row : expected) {
            Bitmap upright = ImageUtils.rotateBitmap(photo, row[0]);
            assertEquals("orientation " + row[0], row[3], upright.getWidth());
            assertEquals("orientation " + row[0], row[4], upright.getHeight());
            assertEquals("orientation " + row[0], Color.RED, upright.getPixel(row[1], row[2]));
        }
        // Orientation 0 falls into the default case and returns the very same instance.
        assertSame(photo, ImageUtils.rotateBitmap(photo, 0));
    }
}
