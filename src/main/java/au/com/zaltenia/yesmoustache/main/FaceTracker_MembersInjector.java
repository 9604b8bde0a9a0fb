/*
 * Sets FaceTracker's cameraPref field from the component's camera preference provider. FaceTracker
 * reaches this through the component from its own constructor, so the field is set before any
 * tracking callback runs.
 */
package au.com.zaltenia.yesmoustache.main;

import com.f2prateek.rx.preferences2.Preference;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FaceTracker_MembersInjector implements MembersInjector<FaceTracker> {
  private final Provider<Preference<Integer>> cameraPrefProvider;

  public FaceTracker_MembersInjector(Provider<Preference<Integer>> cameraPrefProvider) {  
    assert cameraPrefProvider != null;
    this.cameraPrefProvider = cameraPrefProvider;
  }

  public static MembersInjector<FaceTracker> create(Provider<Preference<Integer>> cameraPrefProvider) {  
    return new FaceTracker_MembersInjector(cameraPrefProvider);
  }

  @Override
  public void injectMembers(FaceTracker instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is DoubleCheck-backed in the component, so every FaceTracker shares one
    // Preference instance.
    instance.cameraPref = cameraPrefProvider.get();
  }

  public static void injectCameraPref(FaceTracker instance, Provider<Preference<Integer>> cameraPrefProvider) {  
    instance.cameraPref = cameraPrefProvider.get();
  }
}
