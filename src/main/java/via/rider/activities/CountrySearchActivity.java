package via.rider.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;

import via.rider.calendar.CountryListAdapter;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.entities.Country;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.CountryLoader;

/**
 * Search a country (search bar + side index)
 */
public class CountrySearchActivity extends BaseActivity implements CountryListAdapter.ItemClickListener, View.OnClickListener {

    /**
     * These fields are static and so are shared by every instance. The ScrollListener moves them
     * by deltas, starting from the last side-index touch.
     */
    protected static float touchX;
    protected static float touchY;
    protected CustomTextView selectedIndexText;
    protected int sideIndexHeight;
    protected int listItemCount = 0;
    private ListView countriesList;
    private int selectedPosition;
    private int sectionCount;
    private ArrayList<Object[]> sections = null;
    private CountryListAdapter adapter;
    protected List<Integer> sectionStartPos = new ArrayList<>();
    private List<String> letters = new ArrayList<>();
    private LinearLayout sideIndex;
    private LinearLayout searchView;
    private LinearLayout searchButton;
    private CustomEditText searchEditText;
    private List<Country> allCountries;

    /**
     * Sets the right title
     * In case activity is triggered from Forgot Password
     * @return  the custom title resource id
     */
    @Override
    protected int getBackDescriptionRes() {
        Intent callingActivity = getIntent();
        if (callingActivity != null
                && callingActivity.getBooleanExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", false)) {
            return R.string.talkback_back_to_forgot_pwd;
        }
        return super.getBackDescriptionRes();
    }

    /**
     * In case user starts the Search, make sure when pressing on Back, search gets closed
     * Otherwise, it will close the activity
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open search. Only when no search is open does it leave the screen.
        if (searchView.getVisibility() == View.VISIBLE) {
            resetSearch();

        } else {
            super.onBackPressed();
        }

    }

    /**
     * Close search, revert to normal state and clear search text (i.e. show all countries)
     */
    private void resetSearch() {
        // Close search & show (again) all countries
        searchView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchEditText.getText().clear();

        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Return new list containing sections
     * Section headers are country's first letters
     *
     * @param countriesList filtered list
     * @return list containing sections headers + countries
     */
    private List<Country> insertSectionHeaders(List<Country> countriesList) {
        List<Country> sectionCountries = new ArrayList<>();
        sectionStartPos.clear();
        String prev = null;
        for (int i = 0; i < countriesList.size(); i++) {
            Country item = countriesList.get(i);
            // Get first letter of the item
            String curr = item.getName().substring(0, 1).toLowerCase();
            if (!curr.equalsIgnoreCase(prev)) {
                // Create a new section header item
                Country header = new Country(curr.toUpperCase(),"","",0);
                sectionCountries.add(header);
                // Save position of this item (within the filtered list)
                sectionStartPos.add(i);

                prev = curr;
            }
            sectionCountries.add(item);
        }

        return sectionCountries;
    }

    /**
     * Show countries in countries list
     *
     * @param countriesList (filtered) list
     */
    private void showCountries(List<Country> countriesList) {
        List<Country> sectionList = insertSectionHeaders(countriesList);
        listItemCount = sectionList.size();

        adapter = new CountryListAdapter(CountrySearchActivity.this, sectionList);
        this.countriesList.setAdapter(adapter);
        this.countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Country item = adapter.getItem(position);
                // Headers have one-letter names and are skipped, so only real countries are
                // returned.
                if (item != null && item.getName().length() > 1) {
                    returnSelection(item);
                }
            }
        });

        buildSideIndex();
    }

    /**
     * Close activity by returning selected result item
     *
     * @param selectedCountry
     */
    public void returnSelection(Country selectedCountry) {
        Intent data = new Intent();
        data.putExtra("result.selected.country.extra", selectedCountry);
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countries_search_btn:
                // Show search text field, request focus and show keyboard
                searchView.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                searchEditText.requestFocus();
                KeyboardUtils.showKeyboard(this);

                break;

        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.country_search_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countriesList = (ListView) findViewById(R.id.countries_list);
        selectedIndexText = (CustomTextView) findViewById(R.id.selectedIndex);

        searchButton = (LinearLayout) findViewById(R.id.countries_search_btn);
        searchButton.setOnClickListener(this);

        searchView = (LinearLayout) findViewById(R.id.countries_search_view);

        // Set up countries
        allCountries = CountryLoader.loadCountries(this);
        showCountries(allCountries);

        // Set up side index
        sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.setOnClickListener(this);
        // Before the first layout pass this is normally 0. buildSideIndex reads the height again
        // later.
        sideIndexHeight = sideIndex.getHeight();

        GestureDetector gestureDetector = new GestureDetector(this, new ScrollListener());

        searchEditText = (CustomEditText) findViewById(R.id.countries_search_et);
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Ensure logic is done only for text entered in the search field
                filterCountries(editable.toString());
            }
        });

        // Set selected item countries list
        if(getIntent().getSerializableExtra("original.country.extra") != null) {
            // The lookup runs against the adapter built from the full list, with headers included.
            countriesList.setSelection(adapter.findPosition((Country) getIntent().getSerializableExtra("original.country.extra")));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rebuilt once the window has focus, because by then the side index has a real height.
        buildSideIndex();
    }

    /**
     * Filter countries list based on search filter
     *
     * @param filter text to filter on
     */
    private void filterCountries(String filter) {
        if (filter != null && !filter.trim().isEmpty()) {
            List<Country> filteredCountries = new ArrayList<>();

            for (int i = 0; i < allCountries.size(); i++) {

                Country item = allCountries.get(i);

                if (matchesQuery(item, filter)){
                    filteredCountries.add(item);
                }
            }

            // The fallback uses a substring match on the name, which widens results when no prefix
            // or phone-code match is found.
            if(filteredCountries.isEmpty()){
                for (int i = 0; i < allCountries.size(); i++) {

                    Country item = allCountries.get(i);

                    if (item.getName().toLowerCase().contains(filter.toLowerCase())){
                        filteredCountries.add(item);
                    }
                }
            }


            showCountries(filteredCountries);
        } else {
            showCountries(allCountries);
        }
    }

    private boolean matchesQuery(Country country, String query){
        // Removes letters and the listed punctuation, keeping digits and other characters. For
        // example, "+33" becomes "33", which is then matched against the phone code. A query made
        // only of letters can match by name prefix alone.
        String filteredQuery = query.replaceAll("[-+.^:,a-zA-Z]","");
        if (TextUtils.isEmpty(filteredQuery)) {
            return country.getName().toLowerCase().startsWith(query.toLowerCase());
        }
        return country.getName().toLowerCase().startsWith(query.toLowerCase()) || country
                .getPhoneCode().contains(filteredQuery);
    }

    public void buildSideIndex() {
        LinearLayout sideIndexLayout = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndexLayout.getHeight();
        // Fall back to the display height while the side index is not laid out yet
        if (sideIndexHeight == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            sideIndexHeight = size.y;
        }
        sideIndexLayout.removeAllViews();
        letters.clear();

        // This reads from the adapter's list, which includes the one-letter header rows. Those
        // rows start with the same letter as the countries under them, so each letter still forms
        // one section.
        List<Country> countriesList = adapter != null ? adapter.getCountries() : allCountries;
        String[] items = new String[countriesList.size()];
        int i = 0;
        for (Country item : countriesList) {
            items[i] = item.getName().substring(0, 1);
            i++;
        }

        sections = computeSections(items);

        sectionCount = sections.size();
        // Each index letter gets about 25 px. For example, a height of 1000 gives 40 slots. The
        // division is an integer division done before floor.
        int maxIndexItems = (int) Math.floor(sideIndexHeight / 25);
        int tmpSec = sectionCount;

        if (tmpSec > 0) {
            // If more items to show than max items, halve the number of index letters until they fit
            while (tmpSec > maxIndexItems) {
                // With 26 sections and 20 slots, this becomes 13, so every second letter is shown.
                // If maxIndexItems is 0, the loop ends at 0 and the later division by tmpSec
                // throws.
                tmpSec = tmpSec / 2;
            }

            // Integer division, so incr is truncated. For example, 26 / 13 = 2, and 27 / 13 = 2 as
            // well, which can show more letters than tmpSec.
            double incr = sectionCount / tmpSec;

            // Create a text view programmatically for each shown section
            for (double i1 = 1; i1 <= sectionCount; i1 = i1 + incr) {
                int pos = (int) i1;
                String index = sections.get(pos - 1)[0].toString();

                CustomTextView selAlpha = new CustomTextView(this);
                selAlpha.setTypefaceName(getString(R.string.typeface_regular));
                selAlpha.setText(index);
                selAlpha.setTextColor(ContextCompat.getColor(this, R.color.dark_text));
                selAlpha.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                selAlpha.setLayoutParams(params);

                // The letters list is cleared at the start of each rebuild and holds only the
                // letters shown.
                letters.add(index);
                sideIndexLayout.addView(selAlpha);
            }

            // Touch of the side index
            sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getActionMasked()) {

                        // Every touch action updates the position and scrolls. Only ACTION_UP
                        // clears the big letter overlay. Returning false means later events of the
                        // gesture may not arrive.
                        case MotionEvent.ACTION_UP:
                        default:
                            touchX = event.getX();
                            touchY = event.getY();
                            scrollToSection();
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                selectedIndexText.setText("");
                            }
                            return false;
                    }
                }
            });
        }
    }

    /**
     * Compute right suggested country to scroll to
     */
    public void scrollToSection() {
        // A filter that matches no country leaves no section to scroll to
        if (sectionStartPos.isEmpty()) {
            return;
        }
        // Touch Y is mapped to a section by even slices of the index height. For example, a height
        // of 1000 with 25 sections gives 40 px per section, so y = 130 lands on section 3.
        double perIndex = (double) sideIndexHeight / sectionCount;
        int itemPosition = 0;
        itemPosition = (int) (touchY / perIndex);
        if (itemPosition < 0) {
            itemPosition = 0;
        } else if (itemPosition >= sectionStartPos.size()) {
            itemPosition = sectionStartPos.size() - 1;
        }

        selectedIndexText.setText(sections.get(itemPosition)[0].toString());

        ListView countryList = (ListView) findViewById(R.id.countries_list);
        // Adding itemPosition skips past the header rows inserted before this section. For
        // example, section 2 starting at country 10 maps to list row 12.
        selectedPosition = sectionStartPos.get(itemPosition) + itemPosition;
        if (selectedPosition > listItemCount) {
            selectedPosition = listItemCount;
        }
        // Scroll to the default position without animating
        countryList.setSelection(selectedPosition);
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            touchX -= distanceX;
            touchY -= distanceY;

            if (touchX >= 0 && touchY >= 0) {
                scrollToSection();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Each entry is {letter, start - 1, end} for consecutive identical first letters. The first
     * entry belongs to the empty starting letter and is dropped.
     */
    private ArrayList<Object[]> computeSections(String[] items) {
        ArrayList<Object[]> result = new ArrayList<>();
        String prevLetter = "";
        int prevSection = 0;
        for (int i = 0; i < items.length; i++) {
            String letter = items[i];
            if (!letter.equalsIgnoreCase(prevLetter)) {
                result.add(new Object[]{prevLetter, prevSection - 1, i - 1});
                prevSection = i + 1;
                prevLetter = letter;
            }
        }
        result.add(new Object[]{prevLetter, prevSection - 1, items.length - 1});
        // Remove the 1st section that might be empty
        if (result.size() > 0) {
            result.remove(0);
        }

        return result;
    }
}
