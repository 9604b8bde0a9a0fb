/*
 * Holds the splash screen until Play services is usable and the face detector reports it is
 * operational, then opens MainActivity and finishes. onStart builds a fresh detector and, when the
 * services check passes, chains a one-second timer with a stream that checks the detector once. If
 * the detector is not ready, that stream shows a waiting message and polls until it is. When that
 * stream completes, MainActivity is launched. onStop disposes the subscription and releases the
 * detector, so every start begins again. A failed services check shows an error dialog, and
 * dismissing it closes the activity.
 */
package au.com.zaltenia.yesmoustache.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import au.com.zaltenia.yesmoustache.R;
import au.com.zaltenia.yesmoustache.main.MainActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.face.FaceDetector;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SplashActivity extends Activity {

    /**
     * Seconds between isOperational checks while the detector is not ready.
     */
    public static final int FACE_DETECTION_AVAILABILITY_POLLING_PERIOD = 10;
    @BindView(R.id.loading) View loadingView;
    @BindView(R.id.splash_message) TextView message;

    private FaceDetector detector;
    /**
     * Request code handed to the services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;
    private Disposable subscription;
    /**
     * Minimum splash time, in seconds, before the first detector check.
     */
    private static final int STOP_TIME_FOR_SPLASH_SCREEN = 1;
    /**
     * Low-storage Snackbar; once set it is never reset, so it is shown at most once per activity
     * instance.
     */
    private Snackbar s;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // subscription stays null when the services check failed, hence the guard.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new detector on each start pairs with release() in onStop.
        detector = new FaceDetector.Builder(this)
                .build();

        // check for Google Play services availability
        Pair<Boolean, Integer> googleApiAvailableResult = isGoogleApiAvailable();

        if (googleApiAvailableResult.first) {
            Observable<Boolean> detectorOperationalObservable = Observable.just(new Object())
                    .map(o -> detector.isOperational())
                    .distinctUntilChanged()
                    .doOnNext(isOperational -> Timber.d("The face detection is operational? " + isOperational))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(operational -> {
                        // Shows the waiting message and spinner only when the first check fails;
                        // this runs on the main thread because of the observeOn above.
                        if (!operational) {
                            message.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    })
                    .switchMap(operational ->
                            operational
                                    ? Observable.just(true)
                                    : Observable.interval(FACE_DETECTION_AVAILABILITY_POLLING_PERIOD, TimeUnit.SECONDS).map(___ -> detector.isOperational())
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(__ -> listenForInsufficientSpace())
                    .filter(b -> b)
                    .take(1);

            // keep the splash screen visible for a minimum time
            Observable<Long> splashScreenTimeout = Observable.timer(STOP_TIME_FOR_SPLASH_SCREEN, TimeUnit.SECONDS);

            // concat subscribes to the detector stream only after the timer completes, so the
            // first check happens at one second. An error is only logged, and the splash stays up.
            subscription = Observable.concat(splashScreenTimeout, detectorOperationalObservable)
                    .subscribe(
                            item -> Timber.d("emitting an item!"),
                            throwable -> Timber.e(throwable),
                            () -> {
                                // start the main activity when the detector is ready & UI Timer has finished
                                Intent intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            });
        } else {
            showGoogleApiErrorMessage(googleApiAvailableResult.second);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.dispose();
        }
        // Releases the detector built in onStart; the next onStart builds a new one.
        detector.release();
    }

    void listenForInsufficientSpace() {
        IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        // With a null receiver nothing is registered; the call returns the current sticky
        // ACTION_DEVICE_STORAGE_LOW intent, or null when storage is not low.
        boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

        if (hasLowStorage) {
            if (s == null) {
                s = Snackbar.make(message, R.string.low_storage_error, Snackbar.LENGTH_INDEFINITE);
                s.show();
                Timber.w(getString(R.string.low_storage_error));
            }
        }
    }

    /**
     * @return Pair.create(boolean result, int code); code contains the error code(result).
     */
    private Pair<Boolean, Integer> isGoogleApiAvailable() {
        // The code is kept alongside the success flag so a failure can be passed to the error
        // dialog.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int code = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        return Pair.create(code == ConnectionResult.SUCCESS, code);
    }


    /**
     * Show the error dialog if Google Play services is not available on this device.
     */
    private void showGoogleApiErrorMessage(int code) {
        Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
        // Dismissing the dialog finishes the activity, since the splash cannot continue without
        // the services.
        dlg.setOnDismissListener(di -> finish());
        dlg.show();
    }
}
