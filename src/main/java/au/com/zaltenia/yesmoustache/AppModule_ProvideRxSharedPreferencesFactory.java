/*
 * Supplies RxSharedPreferences by getting the instance from the SharedPreferences provider and
 * passing it to AppModule.provideRxSharedPreferences. It holds no cache itself; the single
 * instance comes from the DoubleCheck that wraps it in DaggerAppComponent.
 */
package au.com.zaltenia.yesmoustache;

import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRxSharedPreferencesFactory implements Factory<RxSharedPreferences> {
  private final AppModule module;
  private final Provider<SharedPreferences> preferencesProvider;

  public AppModule_ProvideRxSharedPreferencesFactory(AppModule module, Provider<SharedPreferences> preferencesProvider) {  
    // Asserts only run when the JVM enables them; otherwise a null argument is stored and fails
    // later in get().
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public RxSharedPreferences get() {  
    return Preconditions.checkNotNull(
        module.provideRxSharedPreferences(preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxSharedPreferences> create(AppModule module, Provider<SharedPreferences> preferencesProvider) {  
    return new AppModule_ProvideRxSharedPreferencesFactory(module, preferencesProvider);
  }

  /** Proxies {@link AppModule#provideRxSharedPreferences(SharedPreferences)}. */
  public static RxSharedPreferences proxyProvideRxSharedPreferences(AppModule instance, SharedPreferences preferences) {  
    // Unlike get(), this path does no null check on the result.
    return instance.provideRxSharedPreferences(preferences);
  }
}
