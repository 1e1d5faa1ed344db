package via.rider.infra.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells where a request was sent from (the class and the action), so a failure can be traced back to it.
 */
public class RequestFailureInvestigation {

    private final String source;
    private final String action;

    public RequestFailureInvestigation(Class<?> source, String action) {
        this.source = source.getSimpleName();
        this.action = action;
    }

    /** Where the request was sent from, as analytics properties. */
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = new HashMap<>();
        params.put("source_class", source);
        params.put("source_action", action);
        return params;
    }
}
