/*
 * Opens the country picker under Robolectric and checks its list model. Position 0 is a letter
 * header held as a Country named "A", and position 1 is the first country, with its dialing code
 * in the row text. The side index is built from the same letters, and tapping the header must
 * leave the screen open.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tcl.lyon.R;
import via.rider.entities.Country;

/**
 * The country picker's list: a header row for each first letter, which a tap does not pick, and
 * the side index of those letters.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySearchScreenTest {

    @Test
    public void countriesStandUnderLetterHeadersThatTheSideIndexLists() {
        CountrySearchActivity activity = Robolectric.buildActivity(CountrySearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.countries_list);
        assertEquals("A", ((Country) list.getAdapter().getItem(0)).getName());
        assertEquals("Afghanistan", ((Country) list.getAdapter().getItem(1)).getName());
        assertFalse("a header is not a country to pick", list.getAdapter().isEnabled(0));
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString().contains("+93"));

        // Built explicitly before the index view is read.
        activity.buildSideIndex();
        LinearLayout sideIndex = activity.findViewById(R.id.sideIndex);
        assertTrue(sideIndex.getChildCount() > 1);
        assertEquals("A", ((TextView) sideIndex.getChildAt(0)).getText().toString());

        // A null view and id 0 are enough here, since only the position matters to the check that
        // follows.
        list.performItemClick(null, 0, 0);
        assertFalse(activity.isFinishing());
    }
}
