package au.com.zaltenia.yesmoustache.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services host program under Robolectric: the device has Play
 * services (SUCCESS) unless a run sets another ConnectionResult code. The real error dialog stays.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    private static int availability = ConnectionResult.SUCCESS;

    public static void setAvailability(int connectionResult) {
        availability = connectionResult;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /**
     * Back to a device with Play services. Robolectric calls no resetter of a shadow that robolectric.properties
     * lists, so each test calls this.
     */
    public static void reset() {
        availability = ConnectionResult.SUCCESS;
    }
}
