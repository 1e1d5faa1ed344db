/*
 * Drives the country picker used for the sign-up phone number. The first test reaches sign-up from
 * the signed-out login page and checks the default country. It opens the picker with that country
 * in the intent, filters by name and by calling code, and checks that back closes only the search.
 * It then taps France and returns the picker's result to sign-up by hand. The second test filters
 * a picker started without an intent and touches its side index, checking the letter shown and the
 * list position. The search helper is shared: it opens the search field, types, and idles the main
 * looper so the filter runs.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.CountrySearchActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.SignUpActivity;
import via.rider.entities.Country;
import via.rider.testing.StandInBackendRule;

/**
 * Picking the country of the phone number: from the login page a new rider opens sign-up, taps the
 * country, searches the picker by calling code (back closes the search before the screen) and the
 * country tapped goes back to sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySearchJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Opening the search view comes before typing, because the text field sits in the view that
     * the button shows.
     */
    private static void search(CountrySearchActivity picker, String text) {
        picker.findViewById(R.id.countries_search_btn).performClick();
        ((EditText) picker.findViewById(R.id.countries_search_et)).setText(text);
        // The filtering result is posted to the main thread, so the list counts are only right
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewRiderSearchesTheCountryByCallingCodeAndSignUpShowsIt() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                SignInToMapTest.launchSignedOut()).setup();
        // The link only records the start of sign-up; it is built from that intent next.
        login.get().findViewById(R.id.dont_have_account_link).performClick();
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup();
        TextView country = signUp.get().findViewById(R.id.sign_up_country);
        // a device without SIM or network country starts at the app's default country
        assertEquals("United States +1", country.getText().toString());

        country.performClick();
        Intent open = shadowOf(signUp.get()).getNextStartedActivity();
        // The picker receives the current country as a serialized Country under this extra key.
        assertEquals("United States", ((Country) open.getSerializableExtra("original.country.extra")).getName());
        CountrySearchActivity picker = Robolectric.buildActivity(CountrySearchActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.countries_list);
        // The unfiltered row count, used later to prove that back restores the full list.
        int all = list.getAdapter().getCount();

        search(picker, "Fran");
        // A name fragment must narrow the list, not just keep it the same size.
        assertTrue(list.getAdapter().getCount() < all);
        // Back first closes the search: the picker stays open, the search view is GONE and every
        // row returns.
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        assertEquals(View.GONE, picker.findViewById(R.id.countries_search_view).getVisibility());
        assertEquals(all, list.getAdapter().getCount());

        // The search matches calling codes as well as names.
        search(picker, "+33");
        int france = -1;
        // The loop keeps the last row named France, and -1 means none was found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("France".equals(((Country) list.getAdapter().getItem(i)).getName())) {
                france = i;
            }
        }
        assertTrue(france >= 0);
        // Tapping the row finishes the picker at once with RESULT_OK and the chosen country.
        shadowOf(list).performItemClick(france);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result to sign-up, which then shows the name followed by the code.
        shadowOf(signUp.get()).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("France +33", country.getText().toString());
    }

    /** In a searched list, touching the side index's second letter shows that letter and goes to its rows. */
    @Test
    public void theSideIndexOfASearchedListGoesToTheTouchedLettersRows() {
        // Built without an intent, the picker starts with no original country.
        CountrySearchActivity picker = Robolectric.buildActivity(CountrySearchActivity.class).setup().get();
        // "+3" keeps the countries whose calling code starts with 3, and their letter headers.
        search(picker, "+3");
        ListView list = picker.findViewById(R.id.countries_list);
        View index = picker.findViewById(R.id.sideIndex);
        List<Integer> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows whose name is a single character are the section headers, one per starting
            // letter.
            if (((Country) list.getAdapter().getItem(i)).getName().length() == 1) {
                headers.add(i);
            }
        }
        // The down event uses the same time for its start and its event time, as a fresh touch
        // does.
        long t = SystemClock.uptimeMillis();
        // The y value assumes the index splits its height evenly across the headers: 1.5 bands
        // lands mid-way into the second. For example, a height of 300 with 5 headers gives y = 90,
        // inside the 60–120 band.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 1.5f / headers.size(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", ((TextView) picker.findViewById(R.id.selectedIndex)).getText().toString());
        // After the touch, the second header's row is the first one visible.
        assertEquals((int) headers.get(1), list.getFirstVisiblePosition());
    }
}
