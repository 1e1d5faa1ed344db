/*
 * Three values share one BaseRepository store: the finished-ride count, the last seen balance, and
 * whether the balance-goes-to-zero dialog was shown.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The rider's count of finished rides and the ride credit balance last seen, which decide the
 * credit balance dialogs on the map.
 */
public class RideCounterRepository extends BaseRepository {

    private static final String RIDE_COUNTER_PREFS = "via.rider.repository.RIDE_COUNTER_PREFS";
    private static final String FINISHED_RIDES_COUNT = "via.rider.repository.FINISHED_RIDES_COUNT";
    private static final String LAST_BALANCE_VALUE = "via.rider.repository.LAST_BALANCE_VALUE";
    private static final String BALANCE_GOES_TO_ZERO_SHOWN = "via.rider.repository.BALANCE_GOES_TO_ZERO_SHOWN";

    public RideCounterRepository(Context context) {
        super(context, RIDE_COUNTER_PREFS);
    }

    public int getFinishedRidesCount() {
        return getInt(FINISHED_RIDES_COUNT, 0);
    }

    public double getLastBalanceValue() {
        // The double is kept as its raw bit pattern in a long; the default is the bits of 0.0, so
        // an empty store reads as 0.0.
        return Double.longBitsToDouble(getLong(LAST_BALANCE_VALUE, Double.doubleToLongBits(0.0)));
    }

    public void setLastBalanceValue(double balance) {
        // doubleToLongBits and longBitsToDouble round-trip exactly, so 12.5 comes back as 12.5
        // with no rounding.
        setLong(LAST_BALANCE_VALUE, Double.doubleToLongBits(balance));
    }

    public boolean isBalanceGoesToZeroShown() {
        return getBoolean(BALANCE_GOES_TO_ZERO_SHOWN, false);
    }

    public void setBalanceGoesToZeroShown(boolean shown) {
        setBoolean(BALANCE_GOES_TO_ZERO_SHOWN, shown);
    }
}
