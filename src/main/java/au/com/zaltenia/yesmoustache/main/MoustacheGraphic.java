/*
 * Places and draws a moustache bitmap over a detected face on a camera overlay. `configure`
 * receives four face points and the head angles, and `calculateDrawingPoints` turns them into
 * screen-space edges and a size, which it keeps in fields. `postInvalidate` then triggers `draw`,
 * and `drawMoustache` scales the bitmap to that size and draws it rotated by the z angle. The
 * camera facing is read on each `configure` call and flips the horizontal arithmetic and the
 * rotation sign.
 */
package au.com.zaltenia.yesmoustache.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;

import au.com.zaltenia.yesmoustache.MoustacheApp;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Contains the moustaches to draw, their position, etc
 */
public class MoustacheGraphic extends GraphicOverlay.Graphic {

  private static final int MOVEMENT_FUDGE_FACTOR = 0;

  /**
   * Indexes into the point list passed to `configure`; the list must hold at least four entries in
   * this order.
   */
  private static final int NOSE_BASE = 0;
  private static final int MOUTH_BOTTOM = 1;
  private static final int RIGHT_EDGE = 2;
  private static final int LEFT_EDGE = 3;
  /**
   * Screen coordinates and size written by `calculateDrawingPoints` and read by `drawMoustache`.
   */
  private float left;
  private float right;
  private float top;
  private float bottom;
  private float heightOfMoustache;
  private float widthOfMoustache;
  private float yAngle;
  private float zAngle;
  private List<PointF> points = new ArrayList<>();
  private static final Paint DOT_PAINT = new Paint();

  static {
    DOT_PAINT.setColor(Color.RED);
    DOT_PAINT.setStrokeWidth(5f);
    DOT_PAINT.setStyle(Paint.Style.FILL);
  }

  private boolean frontFacingCamera;
  private float centerOfFace;

  /**
   * The bitmap to draw
   */
  private Bitmap bitmap;
  private float moustacheWidthMultiplier = 0;
  private float moustacheVerticalDivider = 0;

  private static final Paint BITMAP_PAINT = new Paint();

  /**
   * The overlay's application context must be a MoustacheApp, because it is cast for injection;
   * the bitmap is decoded once here and again on each `setMoustache`.
   */
  public MoustacheGraphic(GraphicOverlay overlay, Moustache moustache) {
    super(overlay);
    bitmap = BitmapFactory.decodeResource(mOverlay.getResources(), moustache.drawableResource);
    this.moustacheWidthMultiplier = moustache.widthMultiplier;
    this.moustacheVerticalDivider = moustache.verticalDivider;
    ((MoustacheApp) overlay.getContext().getApplicationContext()).component().inject(this);
  }

  public void setMoustache(Moustache moustache) {
    this.moustacheWidthMultiplier = moustache.widthMultiplier;
    bitmap = BitmapFactory.decodeResource(mOverlay.getResources(), moustache.drawableResource);
    this.moustacheWidthMultiplier = moustache.widthMultiplier;
    this.moustacheVerticalDivider = moustache.verticalDivider;
  }

  /**
   * Stores the points and angles, recomputes the placement, and then schedules a redraw.
   */
  public void configure(List<PointF> points, float y, float z) {
    frontFacingCamera = (mOverlay.mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    if (isNotStationary(points)) {
      this.points = points;
      this.yAngle = y;
      this.zAngle = z;
      calculateDrawingPoints();
      postInvalidate();
    }
  }

  /**
   * Translate the points in the camera space to screen space
   */
  private void calculateDrawingPoints() {
    Timber.d("Camera orientation: " + (frontFacingCamera ? "front" : "back"));
    PointF noseBase = points.get(NOSE_BASE);
    PointF mouthBottom = points.get(MOUTH_BOTTOM);
    PointF rightEdge = points.get(RIGHT_EDGE);
    PointF leftEdge = points.get(LEFT_EDGE);
     // Any missing landmark leaves the previous placement untouched.
     if (leftEdge == null || rightEdge == null  || mouthBottom == null || noseBase == null) {
       return;
     }
    float left = translateX(leftEdge.x);
    float right = translateX(rightEdge.x);
    float top = translateY(noseBase.y);
    float bottom = translateY(mouthBottom.y);
    float centerOfFace = (int)translateX(noseBase.x);

    // Shifts the top down a fraction of the nose-to-mouth gap; e.g. top 500, bottom 580 and
    // divider 8 give 500 + 80/8 = 510.
    top += (bottom - top) / moustacheVerticalDivider;

    Timber.d("BEFORE: left = %f, right = %f, top = %f", left, right, top);

    float widthOfMoustache = getMoustacheWidth(left, right);

    // Widens by the multiplier on each side. On the front camera, left 100, right 300 and
    // multiplier 0.2 give 40, so the edges become 60 and 340 and the width 280. The back camera
    // branch flips the signs, matching `drawMoustache`, where `right` is used as the smaller x.
    if (moustacheWidthMultiplier != 0) {
      if (frontFacingCamera) {
        left -= (int) (moustacheWidthMultiplier * widthOfMoustache);
        right += (int) (moustacheWidthMultiplier * widthOfMoustache);
        widthOfMoustache = getMoustacheWidth(left, right);
      } else {
        left += (int) (moustacheWidthMultiplier * widthOfMoustache);
        right -= (int) (moustacheWidthMultiplier * widthOfMoustache);
        widthOfMoustache = getMoustacheWidth(left, right);
      }
    }


    // Height keeps the bitmap's aspect ratio; a 400×100 bitmap at width 280 gives ratio 0.7, so
    // bottom = top + 70.
    float ratio = widthOfMoustache / bitmap.getWidth();
    bottom = top + ratio * bitmap.getHeight();
    Timber.d("AFTER: left = %f, right = %f, top = %f, bottom = %f",
        left, right, top, bottom);

    float heightOfMoustache = bottom - top;
    this.heightOfMoustache = heightOfMoustache;
    this.widthOfMoustache = widthOfMoustache;
    this.top = top;
    this.bottom = bottom;
    this.left = left;
    this.right = right;
    this.centerOfFace = centerOfFace;
    Timber.d("widthOfMoustache = %f, heightOfMoustache = %f", widthOfMoustache, heightOfMoustache);
  }

  private boolean isNotStationary(List<PointF> points) {
    return true;
  }

  @Override public void draw(Canvas canvas) {
    for (PointF p : points) {
      // A null point skips the whole frame.
      if (p == null) return;
      Timber.d(points.indexOf(p) + ": " + p.toString());
    }
    drawHeadOnPortraitMoustache(canvas);
  }

  private void drawHeadOnPortraitMoustache(Canvas canvas) {
    if (points.size() == 4) {
      drawMoustache(canvas);
    }
  }

  void drawMoustache(Canvas canvas) {
    // `createScaledBitmap` rejects non-positive sizes, so nothing is drawn until a valid placement
    // exists.
    if (widthOfMoustache <= 0 || heightOfMoustache <= 0 ) {
      Timber.d("The width or height is less than 1, so we can't draw");
      return;
    }
    Bitmap moustacheToDraw = Bitmap.createScaledBitmap(bitmap, (int)widthOfMoustache,
        (int)heightOfMoustache, false);

    RectF moustacheRect;
    // The left and right inputs are the wrong way around if it's the front camera
    if (frontFacingCamera) {
      moustacheRect = new RectF(left, top, right, bottom);
    } else {
      moustacheRect = new RectF(right, top, left, bottom);
    }

    Timber.d(moustacheRect.toString());

    // Pivot around the center left and right and top coordinates so it dosen't veer off to one side
    canvas.save();

    float cy = (bottom + top) / 2;
    // Rotates about the nose's x and the moustache's vertical middle; the angle is negated for the
    // back camera.
    canvas.rotate(frontFacingCamera ? zAngle : -zAngle, this.centerOfFace, cy);
    canvas.drawBitmap(moustacheToDraw, null, moustacheRect, BITMAP_PAINT);
    canvas.restore();
  }

  private float getMoustacheWidth(float left, float right) {
    // Absolute difference, so the order of the edges doesn't matter: (300, 100) gives 200.
    return (right > left) ? right - left : left - right;
  }

  public void setYAngle(float YAngle) {
    this.yAngle = YAngle;
  }

  public void setZAngle(float ZAngle) {
    this.zAngle = ZAngle;
  }
}
