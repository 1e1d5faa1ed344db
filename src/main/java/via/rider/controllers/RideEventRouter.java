package via.rider.controllers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Hands the ride events of the map screen to its controllers: the controllers registered here are
 * put on the event bus once the router starts, and taken off it when it is cleared. Request
 * outcomes the screen passes in are posted on the bus for them.
 */
public class RideEventRouter {

    private static final ViaLogger logger = ViaLogger.getLogger(RideEventRouter.class);

    /**
     * A request of the map screen failed; request names the request ("wav", "cancel_ride",
     * "enjoy_the_ride_strings").
     */
    public static class RequestFailedEvent {
        private final String request;
        private final APIError error;

        public RequestFailedEvent(String request, APIError error) {
            this.request = request;
            this.error = error;
        }

        public String getRequest() {
            return request;
        }

        public APIError getError() {
            return error;
        }
    }

    private final EventBus eventBus;
    private final List<Object> controllers = new ArrayList<>();
    private boolean started;

    public RideEventRouter(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * A controller registered after start is put on the bus at once.
     */
    public void register(Object controller) {
        if (controller == null || controllers.contains(controller)) {
            return;
        }
        controllers.add(controller);
        if (started) {
            subscribe(controller);
        }
    }

    public void start() {
        started = true;
        for (Object controller : controllers) {
            subscribe(controller);
        }
    }

    /**
     * Takes every controller off the bus and forgets them.
     */
    public void clear() {
        for (Object controller : controllers) {
            if (eventBus.isRegistered(controller)) {
                eventBus.unregister(controller);
            }
        }
        controllers.clear();
        started = false;
    }

    public void onWavError(APIError error) {
        post("wav", error);
    }

    public void onCancelRideError(APIError error) {
        post("cancel_ride", error);
    }

    public void onEnjoyTheRideStringsError(APIError error) {
        post("enjoy_the_ride_strings", error);
    }

    public void onEnjoyTheRideStringsResponse(EnjoyTheRideStringsResponse response) {
        eventBus.post(response);
    }

    private void post(String request, APIError error) {
        logger.warning(request + " request failed: " + error);
        eventBus.post(new RequestFailedEvent(request, error));
    }

    /* The bus takes only objects with @Subscribe methods; a controller without any gets nothing */
    private void subscribe(Object controller) {
        if (!eventBus.isRegistered(controller) && hasSubscriberMethods(controller)) {
            eventBus.register(controller);
        }
    }

    private static boolean hasSubscriberMethods(Object controller) {
        for (Class<?> type = controller.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
