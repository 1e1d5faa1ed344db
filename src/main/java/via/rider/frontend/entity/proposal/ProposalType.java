package via.rider.frontend.entity.proposal;

/**
 * Whether an accepted proposal books at once or waits for a driver.
 */
public enum ProposalType {
    IMMEDIATE,
    PENDING
}
