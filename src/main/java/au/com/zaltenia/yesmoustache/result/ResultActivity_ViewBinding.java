/*
 * The constructor assigns ResultActivity's four view fields from source, and throws naming the
 * field if an ID is absent or result is not an ImageView. unbind clears them and works only once.
 */
package au.com.zaltenia.yesmoustache.result;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import au.com.zaltenia.yesmoustache.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds ResultActivity's image and its share, back and cancel controls by ID.
 */
public class ResultActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as spent.
   */
  private ResultActivity target;

  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target, View source) {
    this.target = target;

    target.result = Utils.findRequiredViewAsType(source, R.id.image_result, "field 'result'", ImageView.class);
    target.share = Utils.findRequiredView(source, R.id.share, "field 'share'");
    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.cancel = Utils.findRequiredView(source, R.id.cancel, "field 'cancel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultActivity target = this.target;
    // Calling unbind twice throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.result = null;
    target.share = null;
    target.back = null;
    target.cancel = null;
  }
}
