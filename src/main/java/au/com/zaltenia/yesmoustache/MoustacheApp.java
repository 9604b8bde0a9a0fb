package au.com.zaltenia.yesmoustache;

import android.app.Application;

/**
 * Builds the Dagger component once for the whole app; activities and views reach it through
 * component().
 */
public class MoustacheApp extends Application {

    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        component.inject(this);
    }

    public AppComponent component() {
        return component;
    }
}
