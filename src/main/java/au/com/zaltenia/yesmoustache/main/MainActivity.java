/*
 * Shows a live camera preview with face graphics drawn on an overlay, and turns a shutter press
 * into two cached images, the photo and the overlay, which it hands to the preview screen. Camera
 * permission is requested in onCreate. Once it is granted, the saved facing is checked against the
 * hardware and a CameraSource with a face detector is built; onResume starts it and onPause stops
 * it. The isFrontFacing field is the shared switch: it decides the detector settings, which camera
 * is built and whether the captured photo is mirrored. Button clicks arrive as RxJava streams held
 * in one CompositeDisposable that is cleared in onDestroy.
 */
package au.com.zaltenia.yesmoustache.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import au.com.zaltenia.yesmoustache.MoustacheApp;
import au.com.zaltenia.yesmoustache.R;
import au.com.zaltenia.yesmoustache.preview.PreviewActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.f2prateek.rx.preferences2.Preference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

import static au.com.zaltenia.yesmoustache.CameraConstants.CAMERA_PREF;
import static au.com.zaltenia.yesmoustache.CameraConstants.HEIGHT;
import static au.com.zaltenia.yesmoustache.CameraConstants.WIDTH;
import static au.com.zaltenia.yesmoustache.preview.PreviewActivity.QUALITY_TO_THE_MAX;

/**
 * Activity that tracks faces in the camera preview and takes photos together with the face overlay.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to the Play services error dialog that is shown when the services are
     * unavailable.
     */
    private static final int RC_HANDLE_GMS = 9001;

    @BindView(R.id.faceOverlay)
    GraphicOverlay overlay;
    @BindView(R.id.preview)
    CameraSourcePreview preview;
    @BindView(R.id.switch_camera)
    View switchCameraButton;
    @BindView(R.id.previewWrapper)
    View previewWrapper;
    @BindView(R.id.take_photo)
    View photoButton;
    @BindView(R.id.loadingbar)
    View loadingCircle;

    /**
     * Requested preview width and height, injected and passed to CameraSource.Builder as the
     * wanted preview size.
     */
    @Inject
    @Named(WIDTH)
    int defaultWidth;
    @Inject
    @Named(HEIGHT)
    int defaultHeight;
    /**
     * Persisted camera facing, stored as a Camera.CameraInfo facing constant so the last choice
     * survives restarts.
     */
    @Inject
    @Named(CAMERA_PREF)
    Preference<Integer> camera;

    /**
     * Stays null until permission is granted, and is set back to null whenever it is released; the
     * photo click filter and startCameraSource test for null before using it.
     */
    private CameraSource cameraSource = null;
    /**
     * Decides front or back camera, the detector settings and the mirroring of captured photos; it
     * must be set before createCameraSource runs.
     */
    private boolean isFrontFacing = true;
    private PublishProcessor<Integer> menuItemProcessor = PublishProcessor.create();
    /**
     * Holds the permission and click subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Initializes the UI and initiates the creation of a face detector.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        ((MoustacheApp) getApplication()).component().inject(this);

        // Only the saved wish; it is checked against the real cameras once permission is granted.
        isFrontFacing = camera.get() == Camera.CameraInfo.CAMERA_FACING_FRONT;

        final RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance

        compositeDisposable = new CompositeDisposable();
        // The request emits the result once; nothing touches the camera before it.
        compositeDisposable.add(
                rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            if (granted) {
                                // I can control the camera now
                                boolean chosenFront = isFrontFacing;
                                // Falls back to the back camera and restores the saved choice only
                                // if a front camera exists. For example, a device with only a back
                                // camera ends with isFrontFacing false even when front was saved.
                                isFrontFacing = false;
                                Camera.CameraInfo ci = new Camera.CameraInfo();
                                int numberOfCameras = Camera.getNumberOfCameras();
                                // The switch button stays hidden unless there are at least two
                                // cameras to toggle between.
                                if (numberOfCameras >= 2) {
                                    switchCameraButton.setVisibility(View.VISIBLE);
                                }
                                for (int i = 0; i < numberOfCameras; i++) {
                                    Camera.getCameraInfo(i, ci);
                                    if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                        isFrontFacing = chosenFront;
                                        break;
                                    }
                                }

                                // Only builds the source; starting it is left to
                                // startCameraSource.
                                createCameraSource();
                            } else {
                                // Oups permission denied
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.oh_no)
                                        .setMessage(R.string.perms_error)
                                        .setNeutralButton(R.string.ok, (di, i) -> finish())
                                        .show();
                            }
                        })
        );

        // Switch flow: flip the facing, persist it, then rebuild and restart. The old source is
        // released first so the camera is free before the new one opens.
        compositeDisposable.add(
                RxView.clicks(switchCameraButton)
                        .doOnNext(ignored -> isFrontFacing = !isFrontFacing)
                        .doOnNext(ignored -> camera.set(isFrontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK))
                        .doOnNext(ignored -> {
                            if (cameraSource != null) {
                                cameraSource.release();
                                cameraSource = null;
                            }
                            createCameraSource();
                            startCameraSource();
                        })
                        .subscribe()
        );

        // Photo flow: clicks are dropped while no source exists, and the button is disabled during
        // capture. It is re-enabled when share emits, and switchMap passes that emission on.
        compositeDisposable.add(
                RxView.clicks(photoButton)
                        .filter(ignored -> cameraSource != null)
                        .map(ignored -> false)
                        .doOnNext(this::enableShare)
                        .switchMap(e -> share())
                        .map(ignored -> true)
                        .doOnNext(this::enableShare)
                        .subscribe()
        );
    }

    /**
     * Used as a Consumer in the photo stream, with false before capture and true afterwards.
     */
    final void enableShare(Boolean enable) {
        photoButton.setEnabled(enable);
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing while cameraSource is null, for example before permission has been granted.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the preview; the source is kept so onResume can restart it.
        preview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
        // Disposes the permission and click subscriptions so their lambdas stop referencing this
        // activity.
        compositeDisposable.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the instance state here
        savedInstanceState.putBoolean("IsFrontFacing", isFrontFacing);
    }

    /**
     * Creates the face detector. The front camera tracks only the most prominent face, the back
     * camera tracks every face with its own tracker.
     */
    @NonNull
    private FaceDetector createFaceDetector(Context context) {
        // The front camera tracks only the most prominent face, which must span at least 35% of
        // the image width. The back camera tracks any face of at least 15%, so smaller and more
        // distant faces are picked up. With tracking enabled, face ids stay stable across frames.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setTrackingEnabled(true)
                .setMode(FaceDetector.FAST_MODE)
                .setProminentFaceOnly(isFrontFacing)
                .setMinFaceSize(isFrontFacing ? 0.35f : 0.15f)
                .build();

        Detector.Processor<Face> processor;
        // Front: one FaceTracker follows only the largest face. Back: MultiProcessor calls the
        // factory for each new face, so every face gets its own FaceTracker, and all of them draw
        // on the same overlay.
        if (isFrontFacing) {
            Tracker<Face> tracker = new FaceTracker(overlay);
            processor = new LargestFaceFocusingProcessor.Builder(detector, tracker).build();
        } else {
            MultiProcessor.Factory<Face> factory = face -> new FaceTracker(overlay);
            processor = new MultiProcessor.Builder<>(factory).build();
        }

        detector.setProcessor(processor);
        return detector;
    }

    private void createCameraSource() {
        // The application context, not the activity, is given to the detector and the camera
        // source, so they hold no activity reference.
        Context context = getApplicationContext();
        FaceDetector detector = createFaceDetector(context);

        int facing = isFrontFacing ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK;

        // Asks for 60 fps, the injected preview size and autofocus; the facing follows
        // isFrontFacing at the time of the call.
        cameraSource = new CameraSource.Builder(context, detector)
                .setFacing(facing)
                .setRequestedPreviewSize(defaultWidth, defaultHeight)
                .setRequestedFps(60f)
                .setAutoFocusEnabled(true)
                .build();
    }

    /**
     * Returns whether Google Play services are available, together with the result code.
     */
    private Pair<Boolean, Integer> isGoogleApiAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Context context = getApplicationContext();
        int code = apiAvailability.isGooglePlayServicesAvailable(context);
        // first is true only for ConnectionResult.SUCCESS; second keeps the raw code for the error
        // dialog.
        return Pair.create(code == ConnectionResult.SUCCESS, code);
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {
        Pair<Boolean, Integer> result = isGoogleApiAvailable();
        // The face detector comes from Play services, so when they are unavailable an error dialog
        // is shown and any existing source is released.
        if (!result.first) {
            showGoogleApiErrorMessage(result.second);
            if (cameraSource != null) {
                cameraSource.release();
                cameraSource = null;
            }
        } else if (cameraSource != null) {
            // If the preview fails to start, the source is released and the activity closes
            // instead of staying on a dead preview.
            try {
                preview.start(cameraSource, overlay);
            } catch (Exception e) {
                Timber.e(e, "Unable to start camera source.");
                cameraSource.release();
                cameraSource = null;
                finish();
            }
        }
    }

    /**
     * getErrorDialog builds a dialog that matches the result code, and RC_HANDLE_GMS is the
     * request code it reports back with.
     */
    private void showGoogleApiErrorMessage(int code) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dlg = apiAvailability.getErrorDialog(this, code, RC_HANDLE_GMS);
        dlg.show();
    }

    /**
     * Takes a picture, and in the picture callback writes the aligned photo and the overlay as two
     * cache files, then opens PreviewActivity with their file URIs.
     */
    public Observable<Object> share() {

        return Observable
                .create(emitter -> {
                    // cameraSource is non-null here because the click stream filters out null
                    // sources before calling share.
                    cameraSource
                            .takePicture(() -> {
                                // Shutter callback: shows the progress indicator and plays the
                                // system shutter sound, releasing the sound player right away.
                                loadingCircle.setVisibility(View.VISIBLE);
                                MediaActionSound sound = new MediaActionSound();
                                sound.play(MediaActionSound.SHUTTER_CLICK);
                                sound.release();
                            }, bytes -> {

                                try
                                {
                                    Timber.d("We've taken a photo");
                                    // The JPEG is written to disk first so ExifInterface can read
                                    // its orientation tag from the path; temp.jpg is overwritten
                                    // on each photo.
                                    File f = new File(getCacheDir(), "temp.jpg");
                                    try (FileOutputStream outputStream = new FileOutputStream(f)) {
                                        outputStream.write(bytes);
                                    }

                                    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                                    // 0 is ExifInterface.ORIENTATION_UNDEFINED, used when the tag
                                    // is absent.
                                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                                    Bitmap baseBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                                    // Rotating first makes the bitmap upright before any size is
                                    // measured.
                                    baseBitmap = ImageUtils.rotateBitmap(baseBitmap, orientation);

                                    float previewWidth = preview.getWidth();
                                    float previewHeight = preview.getHeight();
                                    float previewWrapperWidth = previewWrapper.getWidth();
                                    float previewWrapperHeight = previewWrapper.getHeight();

                                    // Measured after rotation but before mirroring and the first
                                    // scaling; only their ratio is used below, so the photo keeps
                                    // its own aspect ratio.
                                    float bitmapWidth = baseBitmap.getWidth();
                                    float bitmapHeight = baseBitmap.getHeight();

                                    // The front-camera preview is shown mirrored, so the photo is
                                    // flipped horizontally to match what the user saw.
                                    if (isFrontFacing) {
                                        Matrix m = new Matrix();
                                        m.preScale(-1, 1);
                                        baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), m, false);
                                    }
                                    // Reset the bitmap to the size of the preview
                                    baseBitmap = Bitmap.createScaledBitmap(baseBitmap, (int) previewWidth, (int) previewHeight, false);

                                    int width;
                                    int height;

                                    // Fits the photo's aspect ratio to the wrapper's longer side.
                                    // For a portrait wrapper of 1080x1920 and a photo of
                                    // 3000x4000, height is 1920 and width is 1920/4000*3000 =
                                    // 1440. For a landscape wrapper of 1920x1080 and a photo of
                                    // 4000x3000, width is 1920 and height is 1440.
                                    if (previewWrapperWidth < previewWrapperHeight) {
                                        height = (int) previewWrapperHeight;
                                        width = (int) (previewWrapperHeight / bitmapHeight * bitmapWidth);
                                    } else {
                                        width = (int) previewWrapperWidth;
                                        height = (int) (previewWrapperWidth / bitmapWidth * bitmapHeight);
                                    }
                                    baseBitmap = Bitmap.createScaledBitmap(baseBitmap, width, height, false);

                                    float startPoint;

                                    // Crop the image to match the preview wrapper size
                                    if (width > previewWrapperWidth) {
                                        // Center crop. With the 1440x1920 example, startPoint is
                                        // (1440-1080)/2 = 180, which keeps columns 180 to 1259 and
                                        // leaves exactly 1080x1920.
                                        startPoint = (width - previewWrapperWidth) / 2;
                                        baseBitmap = Bitmap.createBitmap(baseBitmap, (int) startPoint, 0, (int) previewWrapperWidth, height);
                                    } else if (height > previewWrapperHeight) {
                                        // Landscape example: a height of 1440 against 1080 gives
                                        // startPoint 180 and keeps rows 180 to 1259.
                                        startPoint = (height - previewWrapperHeight) / 2;
                                        baseBitmap = Bitmap.createBitmap(baseBitmap, 0, (int) startPoint, width, (int) previewWrapperHeight);
                                    }

                                    Timber.d("The size of the bitmap is %dw x %dh. The overlay size is %dw x %dh",
                                            baseBitmap.getWidth(),
                                            baseBitmap.getHeight(),
                                            overlay.getWidth(),
                                            overlay.getHeight());

                                    // ARGB_4444 keeps an alpha channel, so areas without graphics
                                    // stay transparent. The canvas is preview-sized and shows the
                                    // face graphics as they are when this callback runs.
                                    Bitmap moBitmap = Bitmap.createBitmap((int) previewWidth, (int) previewHeight, Bitmap.Config.ARGB_4444);
                                    Canvas c = new Canvas(moBitmap);
                                    overlay.draw(c);

                                    File baseImage = new File(getCacheDir(), "base-file.jpg");
                                    try (FileOutputStream baseStream = new FileOutputStream(baseImage)) {
                                        // QUALITY_TO_THE_MAX is passed as the JPEG quality.
                                        baseBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_TO_THE_MAX, baseStream);
                                    }

                                    // Crop the overlay as well
                                    if (width > previewWrapperWidth) {
                                        // The overlay gets the same offset and size as the photo
                                        // so the two files line up when layered.
                                        startPoint = (width - previewWrapperWidth) / 2;
                                        moBitmap = Bitmap.createBitmap(moBitmap, (int) startPoint, 0, (int) previewWrapperWidth, height);
                                    } else if (height > previewWrapperHeight) {
                                        startPoint = (height - previewWrapperHeight) / 2;
                                        moBitmap = Bitmap.createBitmap(moBitmap, 0, (int) startPoint, width, (int) previewWrapperHeight);
                                    }

                                    File moImage = new File(getCacheDir(), "mo-overlay.jpg");
                                    try (FileOutputStream moStream = new FileOutputStream(moImage)) {
                                        // PNG keeps the alpha channel, and Android ignores the
                                        // quality value for PNG.
                                        moBitmap.compress(Bitmap.CompressFormat.PNG, QUALITY_TO_THE_MAX, moStream);
                                    }
                                    Intent i = PreviewActivity.intent(this, Uri.fromFile(baseImage), Uri.fromFile(moImage));
                                    // Hides the progress indicator before leaving. On IOException
                                    // it is hidden in the catch and no screen is opened.
                                    loadingCircle.setVisibility(View.GONE);
                                    startActivity(i);
                                } catch (IOException e) {
                                    Timber.e(e);
                                    loadingCircle.setVisibility(View.GONE);
                                }
                                // Emitted after both success and IOException, so the photo button
                                // is re-enabled either way.
                                emitter.onNext(new Object());
                            });
                });
    }
}
