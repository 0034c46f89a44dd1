package app.maps.wrap;

/**
 * Callback that receives a {@link GoogleMap}.
 */
public interface CameraListener {
    /**
     * Called once the map is ready for markers, lines and camera moves.
     */
    void onMapReady(GoogleMap cam);
}
