package via.rider.backend;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.concession.support.SupportActionExecuteRequest;
import via.rider.frontend.request.concession.support.SupportActionViewRequest;
import via.rider.frontend.response.SupportActionDetailsResponse;
import via.rider.frontend.response.SupportActionExecuteResponse;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.frontend.response.TripSupportActionsResponse;

import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.map;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 5: support actions (the support centre's list and details, running one
 * (a lost item report for the rider's ride), the in-ride
 * sheet's actions), with help pages on this same server.
 */
final class SupportRoutes {

    private SupportRoutes() {
    }

    static void register(StandInBackend backend) {
        backend.route("/account/rider/live_support/action_list/get", call -> {
            call.rider();
            return new SupportActionsListResponse(uuid(), actions(backend, rideId(call)));
        });

        backend.route("/account/rider/live_support/action_view/get", call -> {
            call.rider();
            SupportActionViewRequest request = call.read(SupportActionViewRequest.class);
            for (SupportAction action : actions(backend, request.getRideId())) {
                if (action.getActionId().equals(request.getActionId())) {
                    return new SupportActionDetailsResponse(uuid(), action, action.getTitle(),
                            request.getRideId() == null ? "How can we help?" : "How can we help with ride " + request.getRideId() + "?");
                }
            }
            throw new StandInBackend.Failure(400, "TException", "No such support action");
        });

        backend.route("/account/rider/live_support/action/execute", call -> {
            BackendState.Rider rider = call.rider();
            SupportActionExecuteRequest request = call.read(SupportActionExecuteRequest.class);
            if (!"lost_item".equals(request.getActionId())) {
                throw new StandInBackend.Failure(400, "TException", "This support action can't be run");
            }
            BackendState.Ride ride = request.getRideId() == null ? null : backend.state.rides.get(request.getRideId());
            if (ride == null || ride.riderId != rider.id) {
                throw new StandInBackend.Failure(400, "TException", "No such ride");
            }
            // the report goes to the ride's driver
            backend.state.lostItemReports.add(ride.id);
            return new SupportActionExecuteResponse(uuid(), "We've told the driver of ride " + ride.id + " about your lost item");
        });

        backend.route("/rider/trip/support/action_list", call -> {
            BackendState.Rider rider = call.rider();
            BackendState.Ride ride = backend.state.activeRide(rider.id);
            List<Object> list = new ArrayList<>();
            if (ride != null && ride.driverAssigned()) {
                // the driver's number masked per ride, as /ops/rider/maskedphone gives it
                list.add(map("action_id", "CallDriver", "item_title", "Call the driver",
                        "action", map("trip_action_parameters", map("masked_phone", "+3340000" + (ride.id % 10000)))));
            }
            list.add(map("action_id", "OpenChat", "item_title", "Chat with us",
                    "action", map("trip_action_parameters", map("zopim_chat_account_key", "rider-" + rider.id))));
            list.add(map("action_id", "OpenFAQ", "item_title", "Questions and answers",
                    "action", map("trip_action_parameters", map("help_center_url", backend.getBaseUrl() + "web/help",
                            "category_id", ride == null ? "general" : "rides"))));
            return build(TripSupportActionsResponse.class, "uuid", uuid(), "support_actions_list", list);
        });
    }

    private static Long rideId(StandInBackend.Call call) {
        return call.body.path("ride_id").isNumber() ? call.body.path("ride_id").asLong() : null;
    }

    private static List<SupportAction> actions(StandInBackend backend, Long rideId) {
        String base = backend.getBaseUrl();
        List<SupportAction> actions = new ArrayList<>();
        if (rideId != null) {
            // once reported, the report's progress stands in the list
            actions.add(action("lost_item", backend.state.lostItemReports.contains(rideId)
                    ? "Lost item reported: the driver is looking for it" : "I lost an item",
                    "ActionTypeView", map("url", base + "web/support/lost_item")));
        }
        actions.add(action("email_us", "E-mail us", "ActionTypeEmail", map("support_email", "support@example.com")));
        actions.add(action("help_center", "Help centre", "ActionTypeHelpCenter",
                map("help_center_url", base + "web/help", "category_id", "rides")));
        return actions;
    }

    private static SupportAction action(String id, String title, String type, Object parameters) {
        return build(SupportAction.class, "action_id", id, "title", title,
                "action_info", map("action_list_type", type, "action_parameters", parameters));
    }
}
