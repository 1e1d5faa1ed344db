/*
 * Backs a ListView from one list of Country objects, where a one-letter name marks a section
 * header and anything else is a country. The list is kept as passed, not copied, and getCountries
 * returns that same list. Each position's kind drives the view type, whether the row is enabled,
 * and how the reused or new TextView is styled and filled.
 */
package via.rider.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import tcl.lyon.R;
import via.rider.entities.Country;

/**
 * Rows of the country list: section headers (one-letter names, shown as a bold letter on a grey
 * band) and countries (name and phone code).
 */
public class CountryListAdapter extends BaseAdapter {

    /**
     * Implemented by the screen that shows the list and returns the country picked in it.
     */
    public interface ItemClickListener {
    }

    /**
     * Must stay within 0..getViewTypeCount()-1, which ListView requires for its recycling by type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COUNTRY = 1;

    private final Context context;
    private final List<Country> countries;

    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    public List<Country> getCountries() {
        return countries;
    }

    /**
     * @return the row of the country with the same name and phone code, or -1 when it is not listed
     */
    public int findPosition(Country country) {
        if (country == null) {
            return -1;
        }
        for (int i = 0; i < countries.size(); i++) {
            Country item = countries.get(i);
            if (item.getName().equals(country.getName()) && item.getPhoneCode().equals(country.getPhoneCode())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, header and country, so ListView hands getView only a convertView of the same
        // kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(getItem(position)) ? TYPE_HEADER : TYPE_COUNTRY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be tapped or selected.
        return !isHeader(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country item = getItem(position);
        boolean header = isHeader(item);
        // Because convertView always comes from the same view type, a reused row already has the
        // right header or country styling, and only its text is set.
        TextView row = convertView instanceof TextView ? (TextView) convertView : newRow(header);
        // A country reads as its name, two spaces, then its phone code, e.g. "Chile  56"; a header
        // shows just its letter.
        row.setText(header ? item.getName() : item.getName() + "  " + item.getPhoneCode());
        return row;
    }

    private TextView newRow(boolean header) {
        TextView row = new TextView(context);
        // Headers get 4dp padding with a 16dp left inset (4×4); countries get 12dp on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, header ? 4 : 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding * (header ? 4 : 1), padding, padding, padding);
        row.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        if (header) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.light_text));
        } else {
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        return row;
    }

    private static boolean isHeader(Country item) {
        // The name must be non-null; exactly one character marks a header, so a one-letter country
        // name would also be taken as a header.
        return item.getName().length() == 1;
    }
}
