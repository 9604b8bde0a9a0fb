/*
 * Supplies the app's SharedPreferences and its Rx wrapper as singletons, and pulls in the
 * preference and camera bindings through its included modules. It needs the app instance, so it
 * must be passed in before a component can be built.
 */
package au.com.zaltenia.yesmoustache;

import android.content.Context;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes = {
        PrefsModule.class,
        CameraModule.class
})
class AppModule {

    public static final String MOUSTACHE_APP = "moustacheApp";

    private final MoustacheApp app;

    AppModule(MoustacheApp app) {
        this.app = app;
    }

    // Singleton scope gives one preferences object per component.
    @Provides @Singleton SharedPreferences provideSharedPreferences() {
        return app.getSharedPreferences(MOUSTACHE_APP, Context.MODE_PRIVATE);
    }

    @Provides @Singleton RxSharedPreferences provideRxSharedPreferences(SharedPreferences preferences) {
        return RxSharedPreferences.create(preferences);
    }
}
