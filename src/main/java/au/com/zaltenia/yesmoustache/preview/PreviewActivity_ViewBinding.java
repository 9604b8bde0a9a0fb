/*
 * Assigns the seven view fields of a PreviewActivity by id, searching the activity's decor view
 * unless another root view is given. `unbind` nulls those fields and the stored activity, and it
 * can succeed only once per binding.
 */
package au.com.zaltenia.yesmoustache.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import au.com.zaltenia.yesmoustache.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  @UiThread
  public PreviewActivity_ViewBinding(PreviewActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the message
    // names the field.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.filterPager = Utils.findRequiredViewAsType(source, R.id.filter_viewpager, "field 'filterPager'", ViewPager.class);
    target.moustacheImageView = Utils.findRequiredViewAsType(source, R.id.moustache_overlay, "field 'moustacheImageView'", ImageView.class);
    target.moButton = Utils.findRequiredViewAsType(source, R.id.moButton, "field 'moButton'", Button.class);
    target.prevButton = Utils.findRequiredViewAsType(source, R.id.prevButton, "field 'prevButton'", Button.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.nextButton, "field 'nextButton'", Button.class);
    target.starPreviewView = Utils.findRequiredViewAsType(source, R.id.star_preview, "field 'starPreviewView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewActivity target = this.target;
    // A second `unbind` throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.filterPager = null;
    target.moustacheImageView = null;
    target.moButton = null;
    target.prevButton = null;
    target.nextButton = null;
    target.starPreviewView = null;
  }
}
