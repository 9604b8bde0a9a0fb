/*
 * Shows the taken photo with a separate moustache image layered over it, both passed in as URIs.
 * It also offers a pager of filters and a one-time star hint animation. The mo button toggles the
 * overlay and prev goes back. Next builds a single image: it copies the photo bitmap, paints the
 * current filter page and the overlay view onto it, saves it as a JPEG in the cache directory, and
 * starts ResultActivity with that file's URI. Whether the hint has played is kept across instance
 * state saves.
 */
package au.com.zaltenia.yesmoustache.preview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import au.com.zaltenia.yesmoustache.R;
import au.com.zaltenia.yesmoustache.preview.filters.FilterAdapter;
import au.com.zaltenia.yesmoustache.result.ResultActivity;
import au.com.zaltenia.yesmoustache.util.SimpleAnimatorListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class PreviewActivity extends AppCompatActivity {
  /**
   * Filled with the current milliseconds, so each export gets its own file name unless two happen
   * within the same millisecond.
   */
  public static final String FILE_NAME_TEMPLATE = "mo-%d.jpg";
  public static final String BITMAP = "bitmap";
  public static final String MO_BITMAP = "mobitmap";
  public static final int QUALITY_TO_THE_MAX = 100;
  public static final String PLAYED_ANIMATION = "playedAnimation";
  @BindView(R.id.image) ImageView imageView;
  @BindView(R.id.filter_viewpager) ViewPager filterPager;
  @BindView(R.id.moustache_overlay) ImageView moustacheImageView;
  @BindView(R.id.moButton) Button moButton;
  @BindView(R.id.prevButton) Button prevButton;
  @BindView(R.id.nextButton) Button nextButton;
  @BindView(R.id.star_preview) ImageView starPreviewView;
  private Uri baseUri;
  private Uri moUri;

  private CompositeDisposable compositeDisposable;
  /**
   * Starts true because `onCreate` shows the overlay; its value decides whether the exported image
   * includes the moustache.
   */
  private boolean	moOn = true;

  /**
   * Play animation if it hasn't already been played
   */
  boolean playedAnimation = false;

  /**
   * The extras are keyed by `BITMAP` and `MO_BITMAP` and read back in `onCreate`.
   */
  public static Intent intent(Context c, Uri bitmap, Uri moBitmap) {
    Intent i = new Intent(c, PreviewActivity.class);
    i.putExtra(BITMAP, bitmap);
    i.putExtra(MO_BITMAP, moBitmap);
    return i;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    ButterKnife.bind(this);
    baseUri = getIntent().getParcelableExtra(BITMAP);
    moUri = getIntent().getParcelableExtra(MO_BITMAP);

    imageView.setImageURI(baseUri);
    moustacheImageView.setImageURI(moUri);

    compositeDisposable = new CompositeDisposable();
    // Clearing the drawable also empties what `drawMoustache` snapshots, so an image exported
    // while the overlay is off has no moustache.
    compositeDisposable.add(RxView.clicks(moButton).subscribe(ignored -> {
      moOn = !moOn;
      if (moOn) {
        moustacheImageView.setImageURI(moUri);
      } else {
        moustacheImageView.setImageDrawable(null);
      }
    }));

    compositeDisposable.add(RxView.clicks(nextButton).subscribe(ignored -> share(ignored)));
    compositeDisposable.add(RxView.clicks(prevButton).subscribe(ignored -> onBackPressed()));

    // `drawFilter` later finds the current page through a tag equal to the filter class's simple
    // name.
    filterPager.setAdapter(new FilterAdapter());
  }

  @Override protected void onResume() {
    super.onResume();
    if (!playedAnimation) {
      // The one-second delay lets the view be laid out, so `getWidth` is non-zero. Both animation
      // targets are computed before the animation starts: with width 200 and x 0, the star jumps
      // to 200, slides to 100, then to 300.
      starPreviewView.postDelayed(() -> {
        int starPreviewViewWidth = starPreviewView.getWidth();

        starPreviewView.setX(starPreviewView.getX() + starPreviewViewWidth);
        starPreviewView.setVisibility(View.VISIBLE);
        Animator translationAnimatorOne = ObjectAnimator.ofFloat(starPreviewView, "x", starPreviewView.getX() - (starPreviewViewWidth / 2)).setDuration(500);
        Animator translationAnimatorTwo = ObjectAnimator.ofFloat(starPreviewView, "x", starPreviewView.getX() + (starPreviewViewWidth / 2)).setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(translationAnimatorOne, translationAnimatorTwo);
        // Marks the animation as played only when it ends. If the activity resumes again before
        // that, the hint is scheduled once more.
        animatorSet.addListener(new SimpleAnimatorListener() {
          @Override public void onAnimationEnd(Animator animation) {
            playedAnimation = true;
            starPreviewView.setVisibility(View.GONE);
          }
        });
        animatorSet.start();
      }, 1000);
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(PLAYED_ANIMATION, playedAnimation);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the flag so a recreated activity doesn't replay the hint.
    playedAnimation = savedInstanceState.getBoolean(PLAYED_ANIMATION);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Disposes the three click subscriptions.
    compositeDisposable.clear();
  }

  public void share(Object ignored) {
    Uri bitmap = getImageUri();
    // `getImageUri` may already have shown its own snackbar before this one appears.
    if (bitmap == null) {
      Snackbar.make(imageView, "There was a problem creating your image. Please try again?",
          Snackbar.LENGTH_LONG).show();
    } else {
      Intent i = ResultActivity.intent(this, bitmap);
      startActivity(i);
    }
  }

  /**
   * Creates a temp file, adds the moustaches and gets it's URI
   *
   * @return The Uri of moustache image, or null if it couldn't be created
   */
  private Uri getImageUri() {
    // Assumes `setImageURI` produced a BitmapDrawable. The copy is mutable, because a Canvas needs
    // a mutable bitmap, and it leaves the displayed photo unchanged.
    Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    b = b.copy(b.getConfig(), true);
    Uri uri;
    Canvas c = new Canvas(b);
    // The filter is painted first, so the moustache ends up on top of it.
    drawFilter(c);
    drawMoustache(c);
    File cachePath = new File(getCacheDir(), "yesimages");
    boolean isDirectoryCreatedOrExists = cachePath.exists();
    if (!isDirectoryCreatedOrExists) {
      isDirectoryCreatedOrExists = cachePath.mkdir();
    }
    if (!isDirectoryCreatedOrExists) {
      Snackbar.make(imageView, "Couldn't create cache directory!", Snackbar.LENGTH_LONG).show();
      uri = null;
    } else {
      File file = new File(cachePath,
          String.format(Locale.getDefault(), FILE_NAME_TEMPLATE, System.currentTimeMillis()));
      // Try-with-resources closes the stream; any exception while writing yields a null URI.
      try (FileOutputStream outputStream = new FileOutputStream(file)) {
        b.compress(Bitmap.CompressFormat.JPEG, QUALITY_TO_THE_MAX, outputStream);
        uri = Uri.fromFile(file);
      } catch (Exception e) {
        Snackbar.make(imageView, "Couldn't create temp file!", Snackbar.LENGTH_LONG).show();
        uri = null;
      }
    }
    return uri;
  }

  /**
   * Snapshots the overlay view's pixels and draws them unscaled at the photo bitmap's top-left;
   * the cache is then turned off and destroyed to release it.
   */
  private void drawMoustache(Canvas c) {
    moustacheImageView.setDrawingCacheEnabled(true);
    moustacheImageView.buildDrawingCache();
    Bitmap overlay = moustacheImageView.getDrawingCache();
    c.drawBitmap(overlay, 0, 0, new Paint());
    moustacheImageView.setDrawingCacheEnabled(false);
    moustacheImageView.destroyDrawingCache();
  }

  private void drawFilter(Canvas c) {
    int item = filterPager.getCurrentItem();
    // Fails with a null pointer if no page carries the expected tag.
    ViewGroup v = (ViewGroup) filterPager
        .findViewWithTag(FilterAdapter.FILTERS[item].getClass().getSimpleName());
    v.setDrawingCacheEnabled(true);
    v.buildDrawingCache();
    Bitmap overlay = v.getDrawingCache();
    c.drawBitmap(overlay, 0, 0, new Paint());
    v.setDrawingCacheEnabled(false);
    v.destroyDrawingCache();
  }
}
