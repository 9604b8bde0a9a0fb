/*
 * Supplies the default camera preview size under the WIDTH and HEIGHT names as fixed, unscoped
 * values.
 */
package au.com.zaltenia.yesmoustache;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

import static au.com.zaltenia.yesmoustache.CameraConstants.HEIGHT;
import static au.com.zaltenia.yesmoustache.CameraConstants.WIDTH;

@Module
class CameraModule {

    @Provides @Named(WIDTH)
    int provideCameraPreviewWidth() {
        return 640;
    }

    @Provides @Named(HEIGHT)
    int provideCameraPreviewHeight() {
        return 480;
    }
}
