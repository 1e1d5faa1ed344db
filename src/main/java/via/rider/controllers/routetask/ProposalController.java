/*
 * Draws one ride proposal on a Google map as two markers joined by a straight polyline, and
 * removes them again. Each bind clears the previous drawing, stores the new proposal and starts a
 * main-thread timer that clears it after the validity period. If no map is attached yet, the draw
 * is queued in pendingMapTasks and replayed when setMap receives a map. Map padding is derived
 * from the rectangles of views covering the top and bottom screen edges, so the drawn points stay
 * visible. A heartbeat that reports a current ride also clears the proposal.
 */
package via.rider.controllers.routetask;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.booking.ride.RideProposal;
import via.rider.frontend.booking.ride.RideStop;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.Waypoint;

/**
 * Draws a ride proposal on the map: the origin and destination markers and the route between
 * them, kept clear of the views laid over the map. The proposal stays drawn until it expires, a
 * ride starts (the heartbeat reports one) or it is bound anew.
 */
public class ProposalController extends BaseMapController {

    private static final ViaLogger logger = ViaLogger.getLogger(ProposalController.class);

    /* A proposal is drawn for as long as it can be booked */
    private static final long PROPOSAL_VALIDITY_MS = 60_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in cancelTimer matches exactly the runnable posted
     * in bind.
     */
    private final Runnable expire = this::clear;
    /**
     * Holds tasks given to doWhenMapReady while map is null; setMap drains them in arrival order.
     */
    private final List<Runnable> pendingMapTasks = new ArrayList<>();

    @Nullable
    private RideProposal proposal;
    @Nullable
    private LatLng origin;
    @Nullable
    private LatLng destination;
    @Nullable
    private Marker originMarker;
    @Nullable
    private Marker destinationMarker;
    @Nullable
    private Polyline route;
    @Nullable
    private Waypoint waypoint;
    /**
     * Never null, since setObstructingRects replaces null with an empty array, so the padding
     * loops need no check on the array itself.
     */
    private Rect[] obstructingRects = new Rect[0];
    /**
     * Kept so a route drawn after setLoading(true) starts hidden too.
     */
    private boolean loading;

    public ProposalController(Activity activity, @Nullable GoogleMap map) {
        super(activity, map);
    }

    @Override
    public void setMap(GoogleMap map) {
        super.setMap(map);
        if (map != null) {
            // The list is copied and emptied before any task runs, so each queued task runs once
            // and a task that queues another cannot change the list being walked.
            List<Runnable> tasks = new ArrayList<>(pendingMapTasks);
            pendingMapTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    /**
     * Runs the task now when there is a map, otherwise once there is one.
     */
    public void doWhenMapReady(Runnable task) {
        if (map != null) {
            task.run();
        } else {
            pendingMapTasks.add(task);
        }
    }

    public void bind(RideProposal proposal, String originAddress, String destinationAddress, RideStop pickupStop,
                     RideStop dropoffStop, boolean hasProposal, int topOffset, LatLng origin, LatLng destination) {
        // Removes any earlier markers and route and cancels the earlier timer before the new
        // proposal is stored.
        clear();
        this.proposal = proposal;
        this.origin = origin;
        this.destination = destination;
        if (proposal != null) {
            // The timer starts even when nothing will be drawn (hasProposal false or a missing
            // point), so isActive stays true until expiry.
            handler.postDelayed(expire, PROPOSAL_VALIDITY_MS);
        }
        if (!hasProposal || origin == null || destination == null) {
            return;
        }
        if (map == null) {
            doWhenMapReady(() -> {
                // Skips the deferred draw if the controller was cleared or bound to another
                // proposal meanwhile. The replayed bind clears again and reposts the timer, so the
                // validity period restarts when the map arrives.
                if (this.proposal == proposal) {
                    bind(proposal, originAddress, destinationAddress, pickupStop, dropoffStop,
                            hasProposal, topOffset, origin, destination);
                }
            });
            return;
        }
        originMarker = map.addMarker(new MarkerOptions().position(origin).title(originAddress)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_origin)));
        destinationMarker = map.addMarker(new MarkerOptions().position(destination).title(destinationAddress)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        route = map.addPolyline(new PolylineOptions().add(origin).add(destination).color(Color.BLUE).visible(!loading));
        // For example, topOffset 50 and a bar spanning top 0 to bottom 120 give a top padding of
        // 170.
        map.setPadding(0, topOffset + obstructedTop(), 0, obstructedBottom());
    }

    @Nullable
    public RideProposal getProposal() {
        return proposal;
    }

    public boolean isActive() {
        return proposal != null;
    }

    public boolean isRouteShown() {
        return route != null && route.isVisible();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (route != null) {
            route.setVisible(!loading);
        }
    }

    public void cancelTimer() {
        handler.removeCallbacks(expire);
    }

    public int getZoomLevel() {
        // The zoom is truncated to an int, and 0 is returned when there is no map or camera
        // position.
        return map != null && map.getCameraPosition() != null ? (int) map.getCameraPosition().zoom : 0;
    }

    /**
     * The rider walks to the proposal's origin when one is drawn, otherwise to the point given.
     */
    public LatLng adjustPickupLocation(LatLng pickup) {
        return proposal != null && origin != null ? origin : pickup;
    }

    public void setObstructingRects(Rect[] rects) {
        this.obstructingRects = rects != null ? rects : new Rect[0];
    }

    public void updateWaypoint(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    /**
     * A ride under way replaces the proposal.
     */
    public void onHeartbeat(HeartbeatResponse response, boolean changed) {
        // Clears only while a proposal is held, so repeated heartbeats during a ride do nothing
        // further.
        if (response != null && response.getCurrentRideDetails() != null && proposal != null) {
            logger.debug("ride started, proposal cleared");
            clear();
        }
    }

    private int obstructedTop() {
        int top = 0;
        for (Rect rect : obstructingRects) {
            // A rect counts as a top obstruction when it starts at or above the screen's top edge;
            // the deepest bottom wins.
            if (rect != null && rect.top <= 0) {
                top = Math.max(top, rect.bottom);
            }
        }
        return top;
    }

    private int obstructedBottom() {
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int bottom = 0;
        for (Rect rect : obstructingRects) {
            if (rect != null && rect.bottom >= screenHeight) {
                // For example, on a 2000-pixel screen a sheet from 1400 to 2000 gives 600; the
                // tallest such rect wins.
                bottom = Math.max(bottom, screenHeight - rect.top);
            }
        }
        return bottom;
    }

    private void clear() {
        cancelTimer();
        if (originMarker != null) {
            originMarker.remove();
            originMarker = null;
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }
        if (route != null) {
            route.remove();
            route = null;
        }
        // origin is left set, but with proposal null adjustPickupLocation falls back to the given
        // pickup.
        proposal = null;
    }
}
