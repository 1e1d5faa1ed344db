package via.rider.components;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.Profile;

/**
 * A part of the map screen that works with the map.
 */
public class MapComponent {

    /**
     * Implemented by the map screen: what the map's parts ask of it.
     */
    public interface ComponentListener {
        void onCameraMoved(@NonNull CameraPosition target);

        void onCameraScrolled(float scrollX, float scrollY);

        void onMapTouch(MotionEvent motionEvent);

        void onMapViewUpdated();

        void onProfileLoaded(Profile profile);

        void releaseMapController();

        void stopMapController();

        void resetMapLayout();

        void setMapInteractive(boolean interactive);

        void setMapPadding(float top, float bottom);

        void setMapZoom(double zoom);
    }
}
