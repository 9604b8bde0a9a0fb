/*
 * Robolectric tests of the app's launch path. The Play services availability and the face
 * detector's operational state are set through their shadows. The RxJava computation scheduler is
 * swapped for a TestScheduler, so the splash delay and the detector polling move only when pass()
 * advances virtual time. The tests cover the 1000 ms hand-off to MainActivity, the Play services
 * error dialog, polling while the detector is not operational, pause/resume, and a single
 * low-storage Snackbar.
 */
package au.com.zaltenia.yesmoustache.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.app.Dialog;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.zaltenia.yesmoustache.R;
import au.com.zaltenia.yesmoustache.main.MainActivity;
import au.com.zaltenia.yesmoustache.stubs.ShadowFaceDetector;
import au.com.zaltenia.yesmoustache.stubs.ShadowGoogleApiAvailability;

import com.google.android.gms.common.ConnectionResult;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Virtual clock shared by every computation-scheduler timer that the activity starts.
     */
    private final TestScheduler time = new TestScheduler();

    /**
     * The shadows keep their state in static fields, so each test restores a device with Play
     * services and an operational detector.
     */
    @Before
    public void useTestTimeOnADeviceWithPlayServices() {
        ShadowGoogleApiAvailability.reset();
        ShadowFaceDetector.reset();
        // Every lookup of the computation scheduler returns the same TestScheduler, so no timer
        // fires on its own.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    }

    @After
    public void resetTime() {
        // Restores the default scheduler handlers so later test classes get real time.
        RxJavaPlugins.reset();
    }

    /**
     * Advances virtual time, then idles the main looper so that work posted there by the timed
     * emissions runs before the asserts.
     */
    private void pass(long millis) {
        time.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app as the launcher starts it. */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest, so the test also proves that
        // SplashActivity is the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launchOpensMainActivityAfterTheSplashTime() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // At 999 ms nothing has started; one more millisecond reaches 1000 and starts
        // MainActivity, which pins the delay at exactly 1000 ms.
        pass(999);
        assertNull(shadowOf(splash).getNextStartedActivity());

        pass(1);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // MainActivity's first request is for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndDismissingItClosesTheSplash() throws Exception {
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        Activity splash = launch();
        // The real GoogleApiAvailability error dialog is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());

        dialog.dismiss();
        // Dismissal is handled through the main looper, so it is idled before checking finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void whileTheDetectorIsNotOperationalTheLoadingShowsAndItPolls() throws Exception {
        ShadowFaceDetector.setOperational(false);
        Activity splash = launch();
        // Past the splash time, a detector that is not operational keeps the splash open with its
        // loading indicator and message.
        pass(1000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_message).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowFaceDetector.setOperational(true);
        // Within 10000 ms at least one poll sees the detector become operational.
        pass(10000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPauseWithoutAStopKeepsTheDetectorThatItPolls() {
        ShadowFaceDetector.setOperational(false);
        // Pause and resume without a stop; if the detector were released, its shadow would report
        // it not operational for good and polling could never succeed.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        pass(1000);
        ShadowFaceDetector.setOperational(true);
        pass(10000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lowStorageShowsOneIndefiniteSnackbarHoweverOftenItPolls() throws Exception {
        // Sticky, so a receiver registered later at launch still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        ShadowFaceDetector.setOperational(false);
        Activity splash = launch();
        // Three advances run several polling rounds while storage stays low.
        pass(1000);
        pass(10000);
        pass(10000);

        ViewGroup content = splash.findViewById(android.R.id.content);
        int snackbars = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                snackbars++;
                TextView text = content.getChildAt(i).findViewById(android.support.design.R.id.snackbar_text);
                assertEquals(splash.getString(R.string.low_storage_error), text.getText().toString());
            }
        }
        // Repeated polls must not stack further Snackbars.
        assertEquals(1, snackbars);
    }
}
