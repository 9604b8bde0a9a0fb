package au.com.zaltenia.yesmoustache.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview. Graphics work in the coordinates of the camera preview
 * frames; translateX and translateY scale them to this view, mirrored for the front camera.
 */
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    private final Set<Graphic> graphics = new LinkedHashSet<>();
    int previewWidth;
    int previewHeight;
    int mFacing = CameraSource.CAMERA_FACING_BACK;

    public abstract static class Graphic {
        protected final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            float scaled = x * mOverlay.getWidth() / mOverlay.previewWidth;
            return mOverlay.mFacing == CameraSource.CAMERA_FACING_FRONT ? mOverlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            return y * mOverlay.getHeight() / mOverlay.previewHeight;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding a graphic that is already shown changes nothing.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the preview frames, as the detector sees them, and the camera facing.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.mFacing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
