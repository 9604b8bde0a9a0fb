/*
 * Copies three values from providers into a MainActivity's fields: the camera preference and the
 * default width and height. The `create` factory and the constructor store the providers.
 * `injectMembers` calls `get()` on each provider every time it runs, so each injection receives
 * whatever the provider hands out at that moment. The static `inject…` methods set one field
 * apiece from a provider passed in directly, apart from any stored instance.
 */
package au.com.zaltenia.yesmoustache.main;

import com.f2prateek.rx.preferences2.Preference;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Preference<Integer>> cameraProvider;
  private final Provider<Integer> defaultWidthProvider;
  private final Provider<Integer> defaultHeightProvider;

  public MainActivity_MembersInjector(
      Provider<Preference<Integer>> cameraProvider,
      Provider<Integer> defaultWidthProvider,
      Provider<Integer> defaultHeightProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // accepted and fails later at `get()`.
    assert cameraProvider != null;
    this.cameraProvider = cameraProvider;
    assert defaultWidthProvider != null;
    this.defaultWidthProvider = defaultWidthProvider;
    assert defaultHeightProvider != null;
    this.defaultHeightProvider = defaultHeightProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<Preference<Integer>> cameraProvider,
      Provider<Integer> defaultWidthProvider,
      Provider<Integer> defaultHeightProvider) {
    return new MainActivity_MembersInjector(
        cameraProvider, defaultWidthProvider, defaultHeightProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity is rejected up front, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.camera = cameraProvider.get();
    instance.defaultWidth = defaultWidthProvider.get();
    instance.defaultHeight = defaultHeightProvider.get();
  }

  /**
   * Unlike `injectMembers`, these static helpers do no null check on the instance.
   */
  public static void injectCamera(
      MainActivity instance, Provider<Preference<Integer>> cameraProvider) {
    instance.camera = cameraProvider.get();
  }

  public static void injectDefaultWidth(
      MainActivity instance, Provider<Integer> defaultWidthProvider) {
    instance.defaultWidth = defaultWidthProvider.get();
  }

  public static void injectDefaultHeight(
      MainActivity instance, Provider<Integer> defaultHeightProvider) {
    instance.defaultHeight = defaultHeightProvider.get();
  }
}
