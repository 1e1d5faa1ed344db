package via.rider.analytics.events.purchase;

import com.mparticle.MParticle;
import via.rider.analytics.Event;

/**
 * Logged when the rider starts scanning a card.
 */
public class CardScanEvent extends Event {
    public CardScanEvent() {
    }

    @Override
    public String getName() {
        return "card_scan";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
