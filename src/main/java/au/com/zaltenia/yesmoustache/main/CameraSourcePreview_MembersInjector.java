/*
 * Sets CameraSourcePreview's default preview size by writing its package-visible defaultWidth and
 * defaultHeight fields from two Integer providers. In the component these are CameraModule's
 * unscoped bindings, so the values written are 640 and 480.
 */
package au.com.zaltenia.yesmoustache.main;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraSourcePreview_MembersInjector implements MembersInjector<CameraSourcePreview> {
  private final Provider<Integer> defaultWidthProvider;
  private final Provider<Integer> defaultHeightProvider;

  public CameraSourcePreview_MembersInjector(Provider<Integer> defaultWidthProvider, Provider<Integer> defaultHeightProvider) {  
    assert defaultWidthProvider != null;
    this.defaultWidthProvider = defaultWidthProvider;
    assert defaultHeightProvider != null;
    this.defaultHeightProvider = defaultHeightProvider;
  }

  public static MembersInjector<CameraSourcePreview> create(Provider<Integer> defaultWidthProvider, Provider<Integer> defaultHeightProvider) {  
    return new CameraSourcePreview_MembersInjector(defaultWidthProvider, defaultHeightProvider);
  }

  @Override
  public void injectMembers(CameraSourcePreview instance) {  
    // A null target fails with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() calls the module method again, because the providers are unscoped.
    instance.defaultWidth = defaultWidthProvider.get();
    instance.defaultHeight = defaultHeightProvider.get();
  }

  /**
   * Sets a single field from any provider and skips the null-target check that injectMembers
   * makes.
   */
  public static void injectDefaultWidth(CameraSourcePreview instance, Provider<Integer> defaultWidthProvider) {  
    instance.defaultWidth = defaultWidthProvider.get();
  }

  public static void injectDefaultHeight(CameraSourcePreview instance, Provider<Integer> defaultHeightProvider) {  
    instance.defaultHeight = defaultHeightProvider.get();
  }
}
