/*
 * Robolectric tests that open ResultActivity with a file Uri for a JPEG in the app cache's
 * "yesimages" folder, exactly as open() builds it. They check four things: the copy into the
 * public Pictures "yessnap" folder, which depends on the storage permission; the Snackbar shown
 * when the source file is absent; the chooser that shares the image through the file provider; and
 * what the cancel and back buttons do.
 */
package au.com.zaltenia.yesmoustache.result;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.ViewGroup;

import au.com.zaltenia.yesmoustache.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * Compared byte for byte with the gallery copy, so the copy must carry the file over
     * unchanged.
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /**
     * The first test expects exactly one file here, so the folder must hold nothing before a run.
     */
    private final File gallery = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yessnap");

    /** ResultActivity as PreviewActivity opens it, with the image it wrote to its cache. */
    private static ResultActivity open(boolean written) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yesimages");
        File image = new File(folder, "mo-1700000000000.jpg");
        // With written false the Uri points at a file that was never made, which makes the copy
        // fail.
        if (written) {
            // mkdirs returns false if the folder already exists, so each test can call open(true)
            // only once.
            assertTrue(folder.mkdirs());
            Files.write(image.toPath(), IMAGE);
        }
        // This is a file: Uri; the share test still expects a content: Uri, so the activity must
        // map the file to its provider itself.
        Intent intent = ResultActivity.intent(RuntimeEnvironment.getApplication(), Uri.fromFile(image));
        // setup() runs create, start and resume, so the permission request or copy has already
        // happened when open returns.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /**
     * Granted before open, so the activity's permission check passes without a request.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void withTheStoragePermissionTheImageIsCopiedToTheGallery() throws IOException {
        grantStorage();
        open(true);
        File[] copies = gallery.listFiles();
        assertEquals(1, copies.length);
        // The copy gets its own mo-<digits>.jpg name rather than being checked against the cache
        // file's name.
        assertTrue(copies[0].getName().matches("mo-\\d+\\.jpg"));
        assertArrayEquals(IMAGE, Files.readAllBytes(copies[0].toPath()));
    }

    @Test
    public void withoutTheStoragePermissionNothingIsCopied() throws IOException {
        ResultActivity activity = open(true);
        // Without the grant, the activity asked for the permission during setup.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Delivers the denial straight to the activity, as the system would after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The folder is not even created when permission is denied.
        assertFalse(gallery.exists());
    }

    @Test
    public void aCopyThatFailsShowsASnackbar() throws IOException {
        grantStorage();
        ResultActivity activity = open(false);
        // The Snackbar view is added only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Snackbar is expected as the last child of the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof Snackbar.SnackbarLayout);
    }

    @Test
    public void shareOffersTheImageThroughTheFileProvider() throws IOException {
        ResultActivity activity = open(true);
        activity.share.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("au.com.zaltenia.yesmoustache.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/mo-1700000000000.jpg"));
    }

    @Test
    public void backClosesTheScreenAndCancelStartsTheCameraAfresh() throws IOException {
        ResultActivity activity = open(true);
        // Cancel starts MainActivity in a cleared new task but does not itself call finish().
        activity.cancel.performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, camera.getFlags());
        assertFalse(activity.isFinishing());

        activity.back.performClick();
        assertTrue(activity.isFinishing());
    }
}
