/*
 * Plain JUnit tests, without a Robolectric runner, of ListFormatter's helpers over AccountField
 * lists.
 */
package via.rider.util.format;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import via.rider.frontend.account.AccountField;

public class ListFormatterTest {

    /**
     * Only the id, the name and the enabled flag vary; the other two constructor arguments are the
     * same for every field in these tests.
     */
    private static AccountField field(String id, String name, boolean enabled) {
        return new AccountField(id, name, null, enabled, true);
    }

    @Test
    public void joinsEnabledAndDisabledFieldNamesAndFindsAFieldById() {
        List<AccountField> fields = Arrays.asList(field("1", "wav", true), field("2", "car_seat", false),
                field("3", "pet", true));
        // Each name is followed by a comma, the last one included, which gives "wav,pet,".
        assertEquals("wav,pet,", ListFormatter.enabledNames(fields));
        assertEquals("car_seat,", ListFormatter.disabledNames(fields));
        // indexOfId takes an int while the ids are strings; id 3 sits at position 2.
        assertEquals(2, ListFormatter.indexOfId(fields, 3));
        assertEquals("on", ListFormatter.toOnOff(true));
        assertEquals("off", ListFormatter.toOnOff(false));
    }

    @Test
    public void enabledNamesSkipsNullEntriesAndNothingGivesEmptyText() {
        assertEquals("pet,", ListFormatter.enabledNames(Arrays.asList(null, field("3", "pet", true))));
        assertEquals("", ListFormatter.enabledNames(null));
        assertEquals("", ListFormatter.disabledNames(null));
        // An id that is not in the list gives 0, the same result as a match at the first position.
        assertEquals(0, ListFormatter.indexOfId(Arrays.asList(field("1", "wav", true)), 9));
    }
}
