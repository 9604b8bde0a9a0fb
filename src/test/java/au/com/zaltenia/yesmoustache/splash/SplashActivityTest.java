package au.com.zaltenia.yesmoustache.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import au.com.zaltenia.yesmoustache.main.MainActivity;
import au.com.zaltenia.yesmoustache.stubs.ShadowFaceDetector;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final TestScheduler time = new TestScheduler();

    @Before
    public void useTestTime() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    }

    @After
    public void resetTime() {
        RxJavaPlugins.reset();
    }

    private void pass(long millis) {
        time.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app as the launcher starts it. */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launchOpensMainActivityAfterTheSplashTime() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        pass(999);
        assertNull(shadowOf(splash).getNextStartedActivity());

        pass(1);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
