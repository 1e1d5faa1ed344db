/*
 * Saves three plus-one passenger types for the activity's city, then reads them back through
 * PlusOneConcessionManager. They come back both raw and as the selected passenger list, and the
 * counts of that list are summed.
 */
package via.rider.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import via.rider.activities.ActionItem;
import via.rider.activities.HistoryActivity;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.entity.passenger.PassengerType;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.repository.PlusOneTypeRepository;

/**
 * The passengers of a ride, from the plus-one types saved for the rider's city: only the types
 * with passengers count, and their counts add up.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusOneConcessionManagerTest {

    @Test
    public void theSavedPlusOneTypesGiveTheSelectedPassengersAndTheirCount() {
        // The activity is used as an ActionItem, which supplies the city id the types are saved
        // under and read back from.
        ActionItem activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        new PlusOneTypeRepository(activity).savePlusOneTypes(activity.getCityId(), new PassengerTypesResponse("u", Arrays.asList(
                new PassengerType(1L, 2, 4, 1, null, "Adult", null),
                new PassengerType(2L, 0, 3, 0, null, "Child", null),
                new PassengerType(3L, 1, 2, 0, null, "Senior", null))));
        PlusOneConcessionManager manager = new PlusOneConcessionManager();

        // All three saved types load back, the Child type included.
        assertEquals(3, manager.loadSavedPassengerTypes(activity).size());
        // Adult has 2 and Senior 1 as the second constructor argument, Child 0. The expected list
        // keeps ids 1 and 3 in saved order, and the total of 3 equals 2 + 1.
        List<PassengerCategory> passengers = manager.getPassengerTypes(activity);
        assertEquals(2, passengers.size());
        assertEquals(1L, passengers.get(0).getId());
        assertEquals(3L, passengers.get(1).getId());
        assertEquals(3, PlusOneConcessionManager.getTotalPassengerCount(passengers));
    }
}
