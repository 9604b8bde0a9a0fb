package au.com.zaltenia.yesmoustache.stubs;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the face-detection module of Google Play services under Robolectric: it is
 * operational unless a run says otherwise or it has been released, and detect() reports the faces
 * that a run has placed in front of the camera, none until it does. It detects nothing itself.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private static volatile boolean operational = true;
    private static final List<Face> faces = new CopyOnWriteArrayList<>();
    private volatile boolean released;

    public static void setOperational(boolean isOperational) {
        operational = isOperational;
    }

    /**
     * Replaces the faces in front of the camera.
     */
    public static void placeFaces(List<Face> placed) {
        faces.clear();
        faces.addAll(placed);
    }

    @Implementation
    protected boolean isOperational() {
        return operational && !released;
    }

    @Implementation
    protected void release() {
        released = true;
    }

    @Implementation
    protected SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> detected = new SparseArray<>();
        for (Face face : faces) {
            detected.append(face.getId(), face);
        }
        return detected;
    }

    @Implementation
    protected boolean setFocus(int id) {
        for (Face face : faces) {
            if (face.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back to operational, with no faces. Robolectric calls no resetter of a shadow that robolectric.properties
     * lists, so each test calls this.
     */
    public static void reset() {
        operational = true;
        faces.clear();
    }
}
