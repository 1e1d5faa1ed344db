package via.rider.activities;

import java.util.ArrayList;

import via.rider.infra.utils.Optional;
import via.rider.config.AppConfig;
import via.rider.util.leanplum.LeanplumVariablesWorker;

/**
 * Home default action list.
 */
class HomeActionList extends ArrayList<String> {
    final Optional heartbeat;

    /**
     * Init
     *
     * @param activity  {@link HomeActivity} instance
     * @param heartbeat an {@link Optional} that decides whether the heartbeat action is added
     */
    HomeActionList(final HomeActivity activity, final Optional heartbeat) {
        this.heartbeat = heartbeat;
        // Loading starts while the list is built, and before the heartbeat and toggle actions are
        // added.
        if (AppConfig.Leanplum.isEnabled()) {
            add("actionLeanplumVariablesLoad");
            LeanplumVariablesWorker.getInstance().startLoading();
        }
        // Fetching feature toggles is always the last action.
        if (this.heartbeat.isPresent()) {
            add("actionHeartbeat");
        }
        add("actionFetchFeatureToggles");
    }
}
