/*
 * Robolectric tests that drive MainActivity through shadow camera, face detector and Play Services
 * classes. Before each test both cameras are registered (back id 0 at 90 degrees, front id 1 at
 * 270) and camera permission is granted. start() then fires the preview surface's created callback
 * so the pending camera start can run. Faces are placed in the shadow detector and a preview frame
 * is pushed through the opened camera. The overlay is then drawn to a bitmap to find the moustache
 * colour. Photo tests decode the files whose URIs are passed to PreviewActivity.
 */
package au.com.zaltenia.yesmoustache.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import au.com.zaltenia.yesmoustache.R;
import au.com.zaltenia.yesmoustache.preview.PreviewActivity;
import au.com.zaltenia.yesmoustache.stubs.ShadowCameraDevice;
import au.com.zaltenia.yesmoustache.stubs.ShadowFaceDetector;
import au.com.zaltenia.yesmoustache.stubs.ShadowGoogleApiAvailability;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * FaceRulesTest imports this colour together with face and drawn.
     */
    static final int MOUSTACHE = Color.rgb(0x4E, 0x34, 0x2E);

    private ActivityController<MainActivity> controller;

    /**
     * The shadow classes keep their settings between tests, so each one is reset first.
     */
    @Before
    public void device() {
        ShadowGoogleApiAvailability.reset();
        ShadowFaceDetector.reset();
        ShadowCameraDevice.reset();
        // The front camera's 270 is the turn the photo test expects its picture to get.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** MainActivity as the splash opens it, once the preview's surface exists. */
    private MainActivity start() {
        // setup() takes the activity through resume; the surface callback is fired by hand below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.preview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Drains the main looper so work posted during start runs before the test continues.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A face in preview-frame coordinates, nose base at (noseX, 300), mouth corners 40 to either
     * side; landmarks of the given types are left out.
     */
    static Face face(int id, float noseX, float eulerZ, Integer... missing) {
        // For noseX 200: the mouth corners sit at x 160 and 240 on y 340, the bottom of the mouth
        // at (200, 360), and the face box starts at (100, 200) and is 200 x 200.
        Landmark[] all = {
                new Landmark(new PointF(noseX, 300), Landmark.NOSE_BASE),
                new Landmark(new PointF(noseX, 360), Landmark.BOTTOM_MOUTH),
                new Landmark(new PointF(noseX - 40, 340), Landmark.RIGHT_MOUTH),
                new Landmark(new PointF(noseX + 40, 340), Landmark.LEFT_MOUTH)};
        // Matching is by landmark type, so passing NOSE_BASE drops just that one, and passing
        // nothing keeps all four.
        Landmark[] kept = Arrays.stream(all)
                .filter(l -> !Arrays.asList(missing).contains(l.getType())).toArray(Landmark[]::new);
        return new Face(id, new PointF(noseX - 100, 200), 200, 200, 0, eulerZ, 0, kept,
                new Contour[0], 1, 1, 1, 1);
    }

    static Bitmap drawn(View view) {
        // The view needs a non-zero laid-out size, or createBitmap fails.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Hands the opened camera's preview frame to CameraSource and waits for the overlay to show. */
    private static void frame(GraphicOverlay overlay, int x, int y, int expected) throws InterruptedException {
        ShadowCamera camera = shadowOf(ShadowCameraDevice.opened());
        // A frame reaches the detector only through the buffer callback that CameraSource added.
        // Detection may finish after this returns, so the result is polled below.
        camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(0));
        // Polls at most 500 times, 10 ms apart (about 5 seconds). The final assert then reports
        // the pixel actually seen.
        for (int i = 0; i < 500 && drawn(overlay).getPixel(x, y) != expected; i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, drawn(overlay).getPixel(x, y));
    }

    private static Bitmap decoded(Intent intent, String extra) {
        // The extras hold file URIs, so their paths are decoded directly.
        return BitmapFactory.decodeFile(((Uri) intent.getParcelableExtra(extra)).getPath());
    }

    private static void assertSize(int width, int height, Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            assertEquals(width, bitmap.getWidth());
            assertEquals(height, bitmap.getHeight());
        }
    }

    @Test
    public void grantedCameraStartsTheFrontCameraInThePreview() {
        MainActivity activity = start();
        // Id 1 is the front camera registered in device().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
        Camera.Size size = ShadowCameraDevice.opened().getParameters().getPreviewSize();
        // The camera reports a 640 x 480 preview in sensor order, while the overlay, in portrait,
        // gets 480 x 640.
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        assertEquals(480, activity.overlay.previewWidth);
        assertEquals(640, activity.overlay.previewHeight);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, activity.overlay.mFacing);
    }

    @Test
    public void deniedCameraShowsTheOhNoDialogWhoseOkClosesTheScreen() {
        // This overrides the grant made in device().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Stands in for the system answering the permission request with a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.oh_no), shadowOf(dialog).getTitle().toString());
        dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // A denial must leave every camera unopened.
        assertNull(ShadowCameraDevice.opened());
    }

    @Test
    public void theFrontCameraGivesTheLargestFaceAMoustacheUntilItGoesMissing() throws Exception {
        MainActivity activity = start();
        // Mirrored: nose base x 200 of 480 lands at 352 - 200 * 352 / 480 = 205.
        ShadowFaceDetector.placeFaces(Collections.singletonList(face(1, 200, 0)));
        frame(activity.overlay, 205, 238, MOUSTACHE);

        // With no faces detected, the same pixel must become transparent again.
        ShadowFaceDetector.placeFaces(Collections.emptyList());
        frame(activity.overlay, 205, 238, Color.TRANSPARENT);
    }

    @Test
    public void switchingToTheBackCameraTracksEveryFace() throws Exception {
        MainActivity activity = start();
        Camera front = ShadowCameraDevice.opened();
        activity.switchCameraButton.performClick();
        idle();

        // Switching releases the front camera and opens id 0.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, activity.overlay.mFacing);
        ShadowFaceDetector.placeFaces(Arrays.asList(face(1, 200, 0), face(2, 400, 0)));
        // The back camera does no mirroring. 200*352/480 ≈ 147 and 400*352/480 ≈ 293, so both
        // faces get a moustache.
        frame(activity.overlay, 147, 238, MOUSTACHE);
        frame(activity.overlay, 293, 238, MOUSTACHE);
    }

    @Test
    public void takingAPhotoOpensThePreviewWithThePhotoAndTheOverlayCroppedToTheWrapper() throws Exception {
        MainActivity activity = start();
        ShadowFaceDetector.placeFaces(Collections.singletonList(face(1, 200, 0)));
        frame(activity.overlay, 205, 238, MOUSTACHE);
        // The sensor's top left corner is red: turned by its EXIF orientation (270) to the bottom
        // left, then mirrored to the bottom right.
        Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.GRAY);
        Canvas corner = new Canvas(scene);
        corner.clipRect(0, 0, 160, 120);
        corner.drawColor(Color.RED);
        // This scene becomes the picture the front camera returns when the photo is taken.
        ShadowCameraDevice.placeInFront(scene);

        activity.photoButton.performClick();
        idle();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap photo = decoded(preview, PreviewActivity.BITMAP);
        Bitmap overlay = decoded(preview, PreviewActivity.MO_BITMAP);
        // A 470-high wrapper gives a preview 470*480/640 = 352 wide, while the wrapper is 320
        // wide. So photo and overlay are both cut to 320 x 470.
        assertSize(320, 470, photo, overlay);
        // Loose thresholds tolerate JPEG loss and scaling at the red corner's edge.
        assertTrue(Color.red(photo.getPixel(300, 440)) > 200);
        assertTrue(Color.red(photo.getPixel(20, 440)) < 160);
        // The preview is 352 wide: 16 columns are cut on each side.
        assertEquals(MOUSTACHE, overlay.getPixel(205 - 16, 238));
        // Exactly one shutter sound per photo.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // Once the preview is opened, the button is usable again and the spinner is hidden.
        assertTrue(activity.photoButton.isEnabled());
        assertEquals(View.GONE, activity.loadingCircle.getVisibility());
    }

    @Test
    public void aPhotoThatCannotBeWrittenEnablesThePhotoButtonAgain() {
        MainActivity activity = start();
        // A directory at the photo's file path makes writing the photo fail.
        assertTrue(new File(activity.getCacheDir(), "temp.jpg").mkdirs());

        activity.photoButton.performClick();
        idle();

        // A failed write opens nothing, but it must still restore the button and hide the spinner.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.photoButton.isEnabled());
        assertEquals(View.GONE, activity.loadingCircle.getVisibility());
    }

    @Test
    public void aLandscapeWrapperCutsRowsOffThePhotoAndTheOverlay() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The landscape qualifier plus display rotation make the activity lay out for landscape.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        MainActivity activity = start();
        // In landscape the same sizing yields 470 x 352.
        assertEquals(470, activity.preview.getWidth());
        assertEquals(352, activity.preview.getHeight());
        ShadowFaceDetector.placeFaces(Collections.singletonList(face(1, 200, 0)));
        // The overlay gets 640 x 480 here, and mirroring puts nose base x 200 at 470 - 200*470/640
        // ≈ 323.
        frame(activity.overlay, 323, 238, MOUSTACHE);

        activity.photoButton.performClick();
        idle();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        Bitmap photo = decoded(preview, PreviewActivity.BITMAP);
        Bitmap overlay = decoded(preview, PreviewActivity.MO_BITMAP);
        // 352 - 320 = 32 rows are cut, half from the top.
        assertSize(470, 320, photo, overlay);
        // The 16 rows removed from the top move the moustache up by 16.
        assertEquals(MOUSTACHE, overlay.getPixel(323, 238 - 16));
    }

    @Test
    public void losingPlayServicesOnResumeShowsTheErrorDialogAndReleasesTheSource() {
        start();
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        controller.pause().resume();
        // Losing Play Services on resume raises the error dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowGoogleApiAvailability.reset();
        ShadowCameraDevice.reset();
        controller.pause().resume();
        // With services back, the next resume still opens no camera, because the source was
        // released on failure.
        assertNull(ShadowCameraDevice.opened());
    }
}
