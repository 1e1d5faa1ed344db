/*
 * Builds the analytics event for a finished card scan, whose only property is the pending-auth
 * flag, reported as "yes" or "no".
 */
package via.rider.analytics.purchase;

import com.mparticle.MParticle;
import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

/**
 * Logged when a card has been scanned.
 */
public class CardScannedEvent extends Event {
    public CardScannedEvent(boolean pendingAuth) {
        putProperty("pending_auth", AnalyticsUtils.booleanToString(pendingAuth));
    }

    @Override
    public String getName() {
        return "card_scanned";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
