/*
 * Starts a CameraSource only once two things are both true: start() has been called and the
 * surface has been created. Whichever happens second runs startIfReady. On start, it hands the
 * overlay the preview size, ordered for the current orientation. It then asks for a new layout so
 * onMeasure sizes itself from the real preview size instead of the injected defaults. onMeasure
 * keeps the preview's aspect ratio while filling the parent, and every child gets that same size.
 */
package au.com.zaltenia.yesmoustache.main;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import au.com.zaltenia.yesmoustache.MoustacheApp;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

import static au.com.zaltenia.yesmoustache.CameraConstants.HEIGHT;
import static au.com.zaltenia.yesmoustache.CameraConstants.WIDTH;

/**
 * Shows the camera preview on a SurfaceView, with its children (the overlay) on top. It covers its
 * parent at the camera's aspect ratio; the parent centres it and clips what overflows.
 */
public class CameraSourcePreview extends ViewGroup {

    /**
     * Fallback preview size that onMeasure uses until a camera source reports one.
     */
    @Inject @Named(WIDTH)
    int defaultWidth;
    @Inject @Named(HEIGHT)
    int defaultHeight;

    private final SurfaceView surfaceView;
    /**
     * startRequested stays true from start() until the source has actually started.
     * surfaceAvailable follows the surface callbacks.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MoustacheApp) context.getApplicationContext()).component().inject(this);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the source as soon as the surface exists, and tells the overlay the preview size and
     * the camera facing.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        // Calling stop before any start() does nothing.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        // Either call order works. If the surface does not exist yet, surfaceCreated calls this
        // again once it does.
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            Size size = cameraSource.getPreviewSize();
            // The preview size comes in sensor order. Taking min and max gives the overlay 480 x
            // 640 in portrait and 640 x 480 in landscape for a 640 x 480 preview.
            int min = Math.min(size.getWidth(), size.getHeight());
            int max = Math.max(size.getWidth(), size.getHeight());
            if (isPortrait()) {
                overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
            } else {
                overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
            }
            // Cleared so that a surface destroyed and created again does not restart the source
            // without a new start() call.
            startRequested = false;
            // The next onMeasure reads the real preview size rather than the defaults.
            requestLayout();
        }
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        Size size = cameraSource == null ? null : cameraSource.getPreviewSize();
        int previewWidth = size == null ? defaultWidth : size.getWidth();
        int previewHeight = size == null ? defaultHeight : size.getHeight();
        // Swapping puts the preview into portrait ratio, for example 640 x 480 becomes 480 x 640.
        if (isPortrait()) {
            int swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }
        int width = parentWidth;
        int height = parentHeight;
        // Compares aspect ratios by cross-multiplying, with no fractions. A relatively wider
        // parent keeps its width and grows the height; otherwise the height is kept and the width
        // grows. For example, a 320 x 470 parent with a 480 x 640 preview gives 320*640 = 204800,
        // which is not more than 470*480 = 225600. So the width becomes 470*480/640 = 352, giving
        // 352 x 470.
        if (parentWidth * previewHeight > parentHeight * previewWidth) {
            height = parentWidth * previewHeight / previewWidth;
        } else {
            width = parentHeight * previewWidth / previewHeight;
        }
        setMeasuredDimension(width, height);
        // Children get exactly the enlarged size, so the overlay covers the same pixels as the
        // surface.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is placed at (0, 0) at this view's full size, so the surface and overlay
            // coordinates coincide.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                // An IOException cannot leave a surface callback, so it is logged. The source
                // stays unstarted and startRequested stays true.
                startIfReady();
            } catch (IOException e) {
                Timber.e(e, "Could not start the camera source.");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag changes here; the camera source itself is not stopped.
            surfaceAvailable = false;
        }
    }
}
