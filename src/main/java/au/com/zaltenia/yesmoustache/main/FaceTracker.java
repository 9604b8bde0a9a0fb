package au.com.zaltenia.yesmoustache.main;

import android.graphics.PointF;

import au.com.zaltenia.yesmoustache.MoustacheApp;

import com.f2prateek.rx.preferences2.Preference;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import static au.com.zaltenia.yesmoustache.CameraConstants.CAMERA_PREF;

/**
 * Tracks faces and updates the moustache overlay each time they are updated
 */
public class FaceTracker extends Tracker<Face> {

    /**
     * Filled by the inject call in the constructor, so it is set once construction returns.
     */
    @Inject @Named(CAMERA_PREF)
    Preference<Integer> cameraPref;

    private GraphicOverlay overlay;
    private MoustacheGraphic moustacheGraphic;

    // Keep track of proportions of face in case the face is not tracked each frame
    private Map<Integer, PointF> previousProportions = new HashMap<Integer, PointF>();

    /**
     * Every graphic this tracker creates uses this style.
     */
    private Moustache moustache = Moustache.RAINBOW;

    /**
     * The overlay's application context must be a MoustacheApp, otherwise the cast throws
     * ClassCastException.
     */
    FaceTracker(GraphicOverlay overlay) {
        this.overlay = overlay;
        ((MoustacheApp)overlay.getContext().getApplicationContext()).component().inject(this);
    }

    public void setOverlay(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onNewItem(int faceId, Face item) {
        // Create a new graphic for the face; it is removed in onDone()
        moustacheGraphic = new MoustacheGraphic(overlay, moustache);
    }

    /**
     * Update the moustache graphic for the detected face within the face overlay.
     */
    @Override
    public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
        // Added on every update because onMissing removes it. This brings the graphic back when
        // the face reappears.
        overlay.add(moustacheGraphic);

        // Track proportions of face parts
        updatePreviousProportions(face);

        // Proportions are stored before positions are read, so a landmark present in this frame
        // refreshes its estimate first.
        List<Landmark> landmarks = face.getLandmarks();
        List<PointF> pointList = new ArrayList<>(landmarks.size());

        // Passed in this order: nose base, bottom mouth, right mouth, left mouth. An entry is null
        // for a landmark that has never been seen.
        pointList.add(getLandmarkPosition(face, Landmark.NOSE_BASE));
        pointList.add(getLandmarkPosition(face, Landmark.BOTTOM_MOUTH));
        pointList.add(getLandmarkPosition(face, Landmark.RIGHT_MOUTH));
        pointList.add(getLandmarkPosition(face, Landmark.LEFT_MOUTH));

        moustacheGraphic.configure(pointList, face.getEulerY(), face.getEulerZ());

        // postInvalidate may be called from any thread.
        overlay.postInvalidate();
    }

    @Override
    public void onMissing(Detector.Detections<Face> detectionResults) {
        overlay.remove(moustacheGraphic);
    }

    @Override
    public void onDone() {
        overlay.remove(moustacheGraphic);
    }

    /**
     * Get proportions of all the face landmarks and update to the previous ones list
     */
    private void updatePreviousProportions(Face face) {

        for (Landmark landmark : face.getLandmarks()) {
            PointF position = landmark.getPosition();
            // Landmark offset as a fraction of the face box. For example, a face at x=100 with
            // width 200 and a landmark at x=150 gives 0.25.
            float xProp = (position.x - face.getPosition().x) / face.getWidth();
            float yProp = (position.y - face.getPosition().y) / face.getHeight();

            // Keyed by landmark type only, so all faces handled by this tracker write to the same
            // entries.
            previousProportions.put(landmark.getType(), new PointF(xProp, yProp));
        }
    }

    /**
     * @param landmarkId landmarkId
     * @return landmark position from the passed face or approximation based on
     * last face position, or null if the landmark has not been seen before
     */
    private PointF getLandmarkPosition(Face face, int landmarkId) {

        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == landmarkId) {
                return landmark.getPosition();
            }
        }

        // Else approximate the position based on the last time we saw it as the face moves around
        PointF proportions = previousProportions.get(landmarkId);

        if(proportions == null) {
            return null;
        }

        // Inverse of the stored proportion. With 0.25 and a face now at x=120 with width 240, this
        // gives 120 + 60 = 180.
        float x = face.getPosition().x + (proportions.x * face.getWidth());
        float y = face.getPosition().y + (proportions.y * face.getHeight());

        return new PointF(x, y);
    }
}
