/*
 * Supplies SharedPreferences to Dagger: each get() asks the module for them, and the static
 * create() builds a factory around the given module.
 */
package au.com.zaltenia.yesmoustache;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Opens the private preferences file through the module. The component wraps it in DoubleCheck.
 */
public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  public AppModule_ProvideSharedPreferencesFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public SharedPreferences get() {  
    // A null from the module fails here with a NullPointerException carrying this message, so it
    // never reaches an injection site.
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(AppModule module) {  
    return new AppModule_ProvideSharedPreferencesFactory(module);
  }
}
