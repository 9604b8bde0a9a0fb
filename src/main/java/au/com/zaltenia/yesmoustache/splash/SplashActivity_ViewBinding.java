/*
 * The constructor fills SplashActivity's two view fields from source, and fails naming the field
 * if an ID is missing or message is not a TextView. unbind nulls both, once only.
 */
package au.com.zaltenia.yesmoustache.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import au.com.zaltenia.yesmoustache.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds SplashActivity's loading view and message by ID.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and checked there to refuse a second call.
   */
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredView(source, R.id.loading, "field 'loadingView'");
    target.message = Utils.findRequiredViewAsType(source, R.id.splash_message, "field 'message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.message = null;
  }
}
