/*
 * Adapts CameraModule.provideCameraPreviewWidth to a Provider<Integer>. Because it keeps no cache,
 * it calls the module method on every get().
 */
package au.com.zaltenia.yesmoustache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraModule_ProvideCameraPreviewWidthFactory implements Factory<Integer> {
  private final CameraModule module;

  public CameraModule_ProvideCameraPreviewWidthFactory(CameraModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Integer get() {  
    // The int result is autoboxed, so this check can never fail; get() always returns 640.
    return Preconditions.checkNotNull(
        module.provideCameraPreviewWidth(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Integer> create(CameraModule module) {  
    return new CameraModule_ProvideCameraPreviewWidthFactory(module);
  }

  /** Proxies {@link CameraModule#provideCameraPreviewWidth()}. */
  public static int proxyProvideCameraPreviewWidth(CameraModule instance) {  
    // Returns the primitive width without boxing.
    return instance.provideCameraPreviewWidth();
  }
}
