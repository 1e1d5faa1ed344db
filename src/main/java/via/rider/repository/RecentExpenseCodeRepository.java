package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.RecentExpenseCode;

/**
 * The expense code the rider entered for the last route, offered again for the same route.
 */
public class RecentExpenseCodeRepository extends BaseRepository {

    private static final String RECENT_EXPENSE_CODE_PREFS = "via.rider.repository.RECENT_EXPENSE_CODE_PREFS";
    private static final String RECENT_EXPENSE_CODE = "via.rider.repository.RECENT_EXPENSE_CODE";

    public RecentExpenseCodeRepository(Context context) {
        super(context, RECENT_EXPENSE_CODE_PREFS);
    }

    /**
     * Null clears the stored code.
     */
    public void save(RecentExpenseCode recentExpenseCode) {
        saveModel(RECENT_EXPENSE_CODE, recentExpenseCode);
    }

    public RecentExpenseCode getRecentExpenseCode() {
        return getModel(RECENT_EXPENSE_CODE, RecentExpenseCode.class);
    }
}
