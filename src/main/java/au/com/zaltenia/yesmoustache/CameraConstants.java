package au.com.zaltenia.yesmoustache;

/**
 * Constants class for camera and preferences
 */
public interface CameraConstants {

    String CAMERA_PREF = "camera";
    /**
     * Width and height are used only as qualifiers for the preview size bindings.
     */
    String WIDTH = "width";
    String HEIGHT = "height";
}
