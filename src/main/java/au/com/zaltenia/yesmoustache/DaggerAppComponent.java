/*
 * Builds the injection graph declared by AppComponent. initialize wires the factory providers
 * together once, and each inject overload then hands its target to a members injector that assigns
 * fields from those providers. SharedPreferences, RxSharedPreferences and the camera preference
 * are wrapped in DoubleCheck, so each is created on first request and reused after that. The
 * preview width and height are computed again on each request. Instances come only from
 * builder().build(), which requires an AppModule and supplies the other two modules if they are
 * missing.
 */
package au.com.zaltenia.yesmoustache;

import android.content.SharedPreferences;

import au.com.zaltenia.yesmoustache.main.CameraSourcePreview;
import au.com.zaltenia.yesmoustache.main.CameraSourcePreview_MembersInjector;
import au.com.zaltenia.yesmoustache.main.FaceTracker;
import au.com.zaltenia.yesmoustache.main.FaceTracker_MembersInjector;
import au.com.zaltenia.yesmoustache.main.MainActivity;
import au.com.zaltenia.yesmoustache.main.MainActivity_MembersInjector;
import au.com.zaltenia.yesmoustache.main.MoustacheGraphic;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<RxSharedPreferences> provideRxSharedPreferencesProvider;

  private Provider<Preference<Integer>> provideCameraPrefProvider;

  private Provider<Integer> provideCameraPreviewWidthProvider;

  private Provider<Integer> provideCameraPreviewHeightProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<FaceTracker> faceTrackerMembersInjector;

  private MembersInjector<CameraSourcePreview> cameraSourcePreviewMembersInjector;

  /**
   * Reachable only through Builder.build(), so every module field is non-null by the time
   * initialize reads it.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters because each provider is passed into the next. SharedPreferences must be set up
   * before the Rx wrapper, and the Rx wrapper before the camera preference; an earlier line
   * reading a field not yet assigned would pass null.
   */
  private void initialize(final Builder builder) {  
    // DoubleCheck keeps the first get() result, which gives the @Singleton behaviour: every later
    // request, from any thread, receives the same SharedPreferences.
    this.provideSharedPreferencesProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferencesFactory.create(builder.appModule));

    this.provideRxSharedPreferencesProvider = DoubleCheck.provider(AppModule_ProvideRxSharedPreferencesFactory.create(builder.appModule, provideSharedPreferencesProvider));

    this.provideCameraPrefProvider = DoubleCheck.provider(PrefsModule_ProvideCameraPrefFactory.create(builder.prefsModule, provideRxSharedPreferencesProvider));

    // Not wrapped in DoubleCheck, so the module is asked again on each injection; the value is 640
    // every time.
    this.provideCameraPreviewWidthProvider = CameraModule_ProvideCameraPreviewWidthFactory.create(builder.cameraModule);

    this.provideCameraPreviewHeightProvider = CameraModule_ProvideCameraPreviewHeightFactory.create(builder.cameraModule);

    // MainActivity receives the shared camera preference plus the preview width and height.
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(
        provideCameraPrefProvider, provideCameraPreviewWidthProvider, provideCameraPreviewHeightProvider);

    this.faceTrackerMembersInjector = FaceTracker_MembersInjector.create(provideCameraPrefProvider);

    this.cameraSourcePreviewMembersInjector = CameraSourcePreview_MembersInjector.create(
        provideCameraPreviewWidthProvider, provideCameraPreviewHeightProvider);

  }

  @Override
  public void inject(MoustacheApp moustacheApp) {  
    // MoustacheApp has no members to inject here, so the no-op injector leaves it unchanged.
    MembersInjectors.<MoustacheApp>noOp().injectMembers(moustacheApp);
  }

  @Override
  public void inject(MainActivity mainActivity) {  
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(MoustacheGraphic moustacheGraphic) {  
    MembersInjectors.<MoustacheGraphic>noOp().injectMembers(moustacheGraphic);
  }

  @Override
  public void inject(FaceTracker faceTracker) {  
    faceTrackerMembersInjector.injectMembers(faceTracker);
  }

  @Override
  public void inject(CameraSourcePreview cameraSourcePreview) {  
    cameraSourcePreviewMembersInjector.injectMembers(cameraSourcePreview);
  }

  public static final class Builder {
    private AppModule appModule;

    private PrefsModule prefsModule;

    private CameraModule cameraModule;

    private Builder() {  
    }

    /**
     * Fails fast without an AppModule, because SharedPreferences cannot be provided without the
     * app. The other two modules take no constructor arguments, so they are created here if
     * missing.
     */
    public AppComponent build() {  
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() 
              + " must be set");
      }
      if (prefsModule == null) {
        this.prefsModule = new PrefsModule();
      }
      if (cameraModule == null) {
        this.cameraModule = new CameraModule();
      }
      return new DaggerAppComponent(this);
    }
    
    /**
     * A null module throws NullPointerException here instead of being treated as unset.
     */
    public Builder appModule(AppModule appModule) {  
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
    
    public Builder prefsModule(PrefsModule prefsModule) {  
      this.prefsModule = Preconditions.checkNotNull(prefsModule);
      return this;
    }
    
    public Builder cameraModule(CameraModule cameraModule) {  
      this.cameraModule = Preconditions.checkNotNull(cameraModule);
      return this;
    }
    
  }
}
