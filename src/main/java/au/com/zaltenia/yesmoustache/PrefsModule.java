/*
 * Exposes the stored camera choice as one shared reactive preference under the CAMERA_PREF name.
 */
package au.com.zaltenia.yesmoustache;

import android.hardware.Camera;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import static au.com.zaltenia.yesmoustache.CameraConstants.CAMERA_PREF;

@Module
public class PrefsModule {

    @Provides @Singleton @Named(CAMERA_PREF)
    Preference<Integer> provideCameraPref(RxSharedPreferences preferences) {
        // When nothing is stored under the key, reads return the front-facing camera constant.
        return preferences.getInteger(CAMERA_PREF, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
}
