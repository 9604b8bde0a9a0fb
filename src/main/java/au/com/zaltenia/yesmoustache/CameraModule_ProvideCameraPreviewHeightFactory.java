/*
 * Adapts CameraModule.provideCameraPreviewHeight to a Provider<Integer>. Because it keeps no
 * cache, it calls the module method on every get().
 */
package au.com.zaltenia.yesmoustache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraModule_ProvideCameraPreviewHeightFactory implements Factory<Integer> {
  private final CameraModule module;

  public CameraModule_ProvideCameraPreviewHeightFactory(CameraModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Integer get() {  
    // The int result is autoboxed, so this check can never fail; get() always returns 480.
    return Preconditions.checkNotNull(
        module.provideCameraPreviewHeight(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Integer> create(CameraModule module) {  
    return new CameraModule_ProvideCameraPreviewHeightFactory(module);
  }

  /** Proxies {@link CameraModule#provideCameraPreviewHeight()}. */
  public static int proxyProvideCameraPreviewHeight(CameraModule instance) {  
    // Returns the primitive height without boxing.
    return instance.provideCameraPreviewHeight();
  }
}
