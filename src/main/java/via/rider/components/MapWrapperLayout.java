package via.rider.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map view and knows where the map's markers sit on the screen: the pin in the centre of
 * the map (whose info window hangs above it) and the markers placed on the map, each as tall as the
 * pickup marker's bitmap and anchored at its bottom centre. Other views use these rects to keep
 * from covering them.
 */
public class MapWrapperLayout extends FrameLayout {

    /**
     * Told when the map is pressed (true) and released (false).
     */
    public interface OnMapTouchListener {
        void onMapTouch(boolean pressed);
    }

    @Nullable
    private GoogleMap map;
    private int markerHeight;
    @Nullable
    private Rect infoWindowRect;
    private boolean infoWindowClickable;
    @Nullable
    private OnMapTouchListener touchListener;
    @Nullable
    private Marker infoMarker;
    @Nullable
    private View infoView;
    /** Whether the gesture under way started inside the open info window and its view took it. */
    private boolean infoViewGesture;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param markerHeight the height in pixels of a marker on the map
     */
    public void init(GoogleMap map, int markerHeight) {
        this.map = map;
        this.markerHeight = markerHeight;
        refreshLayout();
    }

    /**
     * Recomputes the rect of the centre pin from the current size of the layout.
     */
    public void refreshLayout() {
        if (map == null || getWidth() == 0 || getHeight() == 0) {
            infoWindowRect = null;
            return;
        }
        infoWindowRect = rectAbove(getWidth() / 2, getHeight() / 2);
    }

    /**
     * Forgets the map and the rects, until the next {@link #init}.
     */
    public void reset() {
        map = null;
        infoWindowRect = null;
    }

    /**
     * @return the rect of the centre pin, or null before the map is set up and laid out
     */
    @Nullable
    public Rect getInfoWindowRect() {
        return infoWindowRect;
    }

    /**
     * @return the rect of the marker on the screen, or null for a missing or hidden marker
     */
    @Nullable
    public Rect getMarkerRect(@Nullable Marker marker) {
        if (map == null || marker == null || !marker.isVisible()) {
            return null;
        }
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        return rectAbove(point.x, point.y);
    }

    /**
     * @param clickable whether a touch on the centre pin's info window is kept from the map, so the
     *                  layout's own click listener takes it
     */
    public void setInfoWindowClickable(boolean clickable) {
        this.infoWindowClickable = clickable;
    }

    /**
     * @param listener told of every press and release on the map, or null for none
     */
    public void setInfoWindowTouchListener(@Nullable OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Ties the view shown as a marker's info window to that marker: while the window is open,
     * touches on it are passed to the view, since the map draws the window as a still image.
     */
    public void attachInfoView(@Nullable Marker marker, @Nullable View view) {
        this.infoMarker = marker;
        this.infoView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            infoViewGesture = false;
        }
        if (map != null && infoMarker != null && infoView != null && infoMarker.isInfoWindowShown()) {
            // The window hangs centred above the marker, its bottom at the marker's top.
            Point point = map.getProjection().toScreenLocation(infoMarker.getPosition());
            MotionEvent windowEvent = MotionEvent.obtain(ev);
            windowEvent.offsetLocation(infoView.getWidth() / 2f - point.x,
                    infoView.getHeight() + markerHeight - point.y);
            // A gesture goes to the window only when it starts inside it; the rest of it follows,
            // wherever the finger moves, and a gesture started on the map stays with the map.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                infoViewGesture = windowEvent.getX() >= 0 && windowEvent.getX() < infoView.getWidth()
                        && windowEvent.getY() >= 0 && windowEvent.getY() < infoView.getHeight()
                        && infoView.dispatchTouchEvent(windowEvent);
            } else if (infoViewGesture) {
                infoView.dispatchTouchEvent(windowEvent);
            }
            boolean handled = infoViewGesture;
            windowEvent.recycle();
            if (handled) {
                return true;
            }
        }
        if (touchListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchListener.onMapTouch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchListener.onMapTouch(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (infoWindowClickable && infoWindowRect != null && infoWindowRect.contains((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (infoWindowClickable && event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return infoWindowClickable || super.onTouchEvent(event);
    }

    private Rect rectAbove(int x, int bottom) {
        int half = markerHeight / 2;
        return new Rect(x - half, bottom - markerHeight, x + half, bottom);
    }
}
