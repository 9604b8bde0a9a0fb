package au.com.zaltenia.yesmoustache.main;

import android.support.annotation.DrawableRes;

import au.com.zaltenia.yesmoustache.R;

/**
 * The vertical divider defaults to 8, which the first constructor sets
 */
public enum Moustache {

  /**
   * The float is the width multiplier. This constructor fixes the vertical divider at 8.
   */
  RAINBOW(R.drawable.mo_1, 0.2f);

  public static final Moustache[] MOUSTACHES = {
          RAINBOW
  };
  public final int drawableResource;
  public final float widthMultiplier;
  /**
   * Must be nonzero, because MoustacheGraphic divides the nose-to-mouth distance by it.
   */
  public final float verticalDivider;

  /**
   * @param drawableResource The moustache PNG
   * @param widthMultiplier By how much to multiply the width given detected nose
   */
  Moustache(@DrawableRes int drawableResource, float widthMultiplier) {
    this.drawableResource = drawableResource;
    this.widthMultiplier = widthMultiplier;
    this.verticalDivider = 8f;
  }

  /**
   * @param drawableResource The moustache PNG
   * @param widthMultiplier By how much to multiply the width given detected nose
   * @param verticalDivider Usually 8
   */
  Moustache(@DrawableRes int drawableResource, float widthMultiplier, float verticalDivider) {
    this.drawableResource = drawableResource;
    this.widthMultiplier = widthMultiplier;
    this.verticalDivider = verticalDivider;
  }
}
