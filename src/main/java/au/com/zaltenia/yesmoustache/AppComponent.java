/*
 * Declares the singleton-scoped injection graph built from AppModule and its included modules.
 * Each inject overload fills the @Inject members of one object type, and singleton bindings are
 * shared by every object injected through one component instance.
 */
package au.com.zaltenia.yesmoustache;

import au.com.zaltenia.yesmoustache.main.CameraSourcePreview;
import au.com.zaltenia.yesmoustache.main.FaceTracker;
import au.com.zaltenia.yesmoustache.main.MainActivity;
import au.com.zaltenia.yesmoustache.main.MoustacheGraphic;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = AppModule.class)
@Singleton
public interface AppComponent {

    void inject(MoustacheApp moustacheApp);

    void inject(MainActivity mainActivity);

    void inject(MoustacheGraphic moustacheGraphic);

    void inject(FaceTracker faceTracker);

    void inject(CameraSourcePreview cameraSourcePreview);
}
