package via.rider.repository;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;

/**
 * The expense codes of the rider's business profile; cleared when the rider signs out.
 */
public class ExpenseCodesRepository extends BaseRepository {

    private static final String EXPENSE_CODES_PREFS = "via.rider.repository.EXPENSE_CODES_PREFS";

    public ExpenseCodesRepository() {
        super(ViaRiderApplication.getInstance(), EXPENSE_CODES_PREFS);
    }

    public void clear() {
        drop();
    }
}
