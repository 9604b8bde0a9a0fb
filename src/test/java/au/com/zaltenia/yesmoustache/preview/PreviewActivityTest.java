/*
 * Robolectric tests for PreviewActivity, opened with a grey photo file and a moustache overlay
 * file written to the cache directory. They drive the filter pager and buttons, and advance the
 * main looper by chosen times to run delayed animations. They then read back the flattened JPEG
 * handed to ResultActivity, comparing colours within a tolerance because of JPEG loss.
 */
package au.com.zaltenia.yesmoustache.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import au.com.zaltenia.yesmoustache.preview.filters.FilterAdapter;
import au.com.zaltenia.yesmoustache.result.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private static File write(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for the JPEG photo. PNG ignores it and keeps the overlay's
            // transparency.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * PreviewActivity opened as MainActivity opens it: a grey 320 x 470 photo and an overlay whose
     * moustache covers (100, 300) to (200, 330).
     */
    private static ActivityController<PreviewActivity> open() throws IOException {
        Bitmap photo = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        Bitmap overlay = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Only this rectangle turns black; the rest of the overlay stays transparent.
        canvas.clipRect(100, 300, 200, 330);
        canvas.drawColor(Color.BLACK);
        Intent intent = PreviewActivity.intent(RuntimeEnvironment.getApplication(),
                Uri.fromFile(write("base-file.jpg", photo, Bitmap.CompressFormat.JPEG)),
                Uri.fromFile(write("mo-overlay.jpg", overlay, Bitmap.CompressFormat.PNG)));
        // setup() runs the activity through resume, so the hint's delays start counting from here.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks next and reads back the image that ResultActivity is opened with. */
    private static Bitmap next(PreviewActivity activity) {
        activity.nextButton.performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        File file = new File(((Uri) result.getParcelableExtra(ResultActivity.URI)).getPath());
        // Results go to the yesimages folder under cache, named mo-<digits>.jpg.
        assertEquals(new File(activity.getCacheDir(), "yesimages"), file.getParentFile());
        assertTrue(file.getName().matches("mo-\\d+\\.jpg"));
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 24; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    @Test
    public void nextFlattensPhotoFilterAndMoustacheAndOpensTheResult() throws IOException {
        PreviewActivity activity = open().get();
        // idleFor(1) lets the pager settle on page 1 before flattening.
        activity.filterPager.setCurrentItem(1);
        idleFor(1);

        Bitmap image = next(activity);
        // The centre should keep the photo, (10, 10) should show the star_filter colour, and (150,
        // 315) lies inside the moustache rectangle.
        assertTrue(near(Color.GRAY, image.getPixel(160, 200)));
        assertTrue(near(activity.getResources().getColor(au.com.zaltenia.yesmoustache.R.color.star_filter),
                image.getPixel(10, 10)));
        assertTrue(near(Color.BLACK, image.getPixel(150, 315)));
    }

    @Test
    public void theMoButtonTakesTheMoustacheOffTheImage() throws IOException {
        PreviewActivity activity = open().get();
        // With the moustache toggled off, its rectangle must show the grey photo.
        activity.moButton.performClick();

        Bitmap image = next(activity);
        assertTrue(near(Color.GRAY, image.getPixel(150, 315)));
    }

    @Test
    public void theStarHintSlidesInOnceAndNotAgainAfterRecreation() throws IOException {
        ActivityController<PreviewActivity> controller = open();
        // At 800 ms the hint has not started.
        idleFor(800);
        assertEquals(View.INVISIBLE, controller.get().starPreviewView.getVisibility());
        // A second after resume it slides in from the right edge (x 256, 64 wide) and out again.
        idleFor(1500);
        assertEquals(View.GONE, controller.get().starPreviewView.getVisibility());
        // It ends at 256 + 64 + 32 = 352, 32 px past the right edge it started from.
        assertEquals(256 + 64 + 32, controller.get().starPreviewView.getX(), 0);

        // After recreation the hint must not play again: it stays invisible and at x 256 even
        // after 2.5 seconds.
        controller.recreate();
        idleFor(2500);
        assertEquals(View.INVISIBLE, controller.get().starPreviewView.getVisibility());
        assertEquals(256, controller.get().starPreviewView.getX(), 0);
    }

    @Test
    public void thePagerHoldsTheSevenFiltersTaggedWithTheirNamesAndPrevGoesBack() throws IOException {
        PreviewActivity activity = open().get();
        // Each of the seven pages carries its filter's simple class name as a tag.
        assertEquals(7, activity.filterPager.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            activity.filterPager.setCurrentItem(i);
            idleFor(1);
            assertNotNull(activity.filterPager.findViewWithTag(FilterAdapter.FILTERS[i].getClass().getSimpleName()));
        }

        // prev closes the screen.
        activity.prevButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageThatCannotBeWrittenShowsASnackbar() throws IOException {
        PreviewActivity activity = open().get();
        // A plain file named yesimages stops the folder from being created, so saving fails.
        assertTrue(new File(activity.getCacheDir(), "yesimages").createNewFile());

        activity.nextButton.performClick();
        idleFor(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Snackbar is the last child added to the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof Snackbar.SnackbarLayout);
    }
}
