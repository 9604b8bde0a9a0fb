/*
 * Feeds the component's RxSharedPreferences into PrefsModule.provideCameraPref and returns the
 * resulting Preference<Integer>. It creates a new Preference on every get(); the DoubleCheck
 * around it in DaggerAppComponent is what makes the binding a singleton.
 */
package au.com.zaltenia.yesmoustache;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrefsModule_ProvideCameraPrefFactory implements Factory<Preference<Integer>> {
  private final PrefsModule module;
  private final Provider<RxSharedPreferences> preferencesProvider;

  public PrefsModule_ProvideCameraPrefFactory(PrefsModule module, Provider<RxSharedPreferences> preferencesProvider) {  
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Preference<Integer> get() {  
    // The RxSharedPreferences comes from its own provider, so the first call here also triggers
    // creation of SharedPreferences.
    return Preconditions.checkNotNull(
        module.provideCameraPref(preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Preference<Integer>> create(PrefsModule module, Provider<RxSharedPreferences> preferencesProvider) {  
    return new PrefsModule_ProvideCameraPrefFactory(module, preferencesProvider);
  }

  /** Proxies {@link PrefsModule#provideCameraPref(RxSharedPreferences)}. */
  public static Preference<Integer> proxyProvideCameraPref(PrefsModule instance, RxSharedPreferences preferences) {  
    // Skips both the provider and the null check, and uses whatever RxSharedPreferences the caller
    // passes.
    return instance.provideCameraPref(preferences);
  }
}
