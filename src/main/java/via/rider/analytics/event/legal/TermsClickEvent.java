/*
 * Click on the terms link, reported with item terms.
 */
package via.rider.analytics.event.legal;

public class TermsClickEvent extends LegalClickEvent {
    public TermsClickEvent(LegalSource source) {
        super("terms", source);
    }

}
