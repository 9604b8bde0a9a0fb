/*
 * Each required lookup throws an exception naming the field if the ID is absent, or, for overlay
 * and preview, if the view has the wrong type. unbind nulls every field it set, so the activity no
 * longer holds the views, and it can run only once.
 */
package au.com.zaltenia.yesmoustache.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import au.com.zaltenia.yesmoustache.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds MainActivity's camera preview, overlay and controls by ID.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind and doubles as the already-unbound marker.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.overlay = Utils.findRequiredViewAsType(source, R.id.faceOverlay, "field 'overlay'", GraphicOverlay.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", CameraSourcePreview.class);
    target.switchCameraButton = Utils.findRequiredView(source, R.id.switch_camera, "field 'switchCameraButton'");
    target.previewWrapper = Utils.findRequiredView(source, R.id.previewWrapper, "field 'previewWrapper'");
    target.photoButton = Utils.findRequiredView(source, R.id.take_photo, "field 'photoButton'");
    target.loadingCircle = Utils.findRequiredView(source, R.id.loadingbar, "field 'loadingCircle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.overlay = null;
    target.preview = null;
    target.switchCameraButton = null;
    target.previewWrapper = null;
    target.photoButton = null;
    target.loadingCircle = null;
  }
}
