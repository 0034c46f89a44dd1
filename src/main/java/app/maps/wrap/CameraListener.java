package app.maps.wrap;

/**
 * Callback that receives a {@link GoogleMap}.
 */
public interface CameraListener {
    /**
     * Receives the GoogleMap itself, not a camera position.
     */
    void onCameraChange(GoogleMap cam);
}
