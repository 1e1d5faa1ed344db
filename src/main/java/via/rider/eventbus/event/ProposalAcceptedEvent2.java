package via.rider.eventbus.event;

/**
 * Posted when the rider accepts the proposal, with the expense code chosen for it (or null) and its description.
 */
public class ProposalAcceptedEvent2 {

    private final String expenseCode;
    private final String description;

    public ProposalAcceptedEvent2(String expenseCode, String description) {
        this.expenseCode = expenseCode;
        this.description = description;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getDescription() {
        return description;
    }
}
