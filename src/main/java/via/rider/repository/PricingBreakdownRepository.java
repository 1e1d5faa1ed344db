package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The passenger count of the ride being booked, which the price breakdown is shown for.
 */
public class PricingBreakdownRepository extends BaseRepository {

    private static final String PRICING_BREAKDOWN_PREFS = "via.rider.repository.PRICING_BREAKDOWN_PREFS";
    private static final String PASSENGERS_COUNT = "via.rider.repository.PRICING_PASSENGERS_COUNT";

    public PricingBreakdownRepository(Context context) {
        super(context, PRICING_BREAKDOWN_PREFS);
    }

    public void savePassengersCount(int passengersCount) {
        setInt(PASSENGERS_COUNT, passengersCount);
    }
}
