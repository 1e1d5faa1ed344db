package via.rider.eventbus.event;

/**
 * Posted to change the text of the confirm proposal button.
 */
public class ChangeConfirmProposalButtonTextEvent {

    private final String buttonText;

    public ChangeConfirmProposalButtonTextEvent(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }
}
