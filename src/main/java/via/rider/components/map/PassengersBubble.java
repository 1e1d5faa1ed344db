/*
 * Builds the passenger bubble entirely in code. It is a vertical stack: the first row holds the
 * remove button, the count and the add button, and the second row is a small caption. The four
 * views are made once in the constructor and kept in final fields. The setters only change their
 * text or visibility.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tcl.lyon.R;

/**
 * The bubble over the pickup marker that shows how many passengers ride, with buttons to add and
 * remove one, and a line of text under them.
 */
public class PassengersBubble extends LinearLayout {

    private final ImageView removeButton;
    private final TextView countText;
    private final ImageView addButton;
    private final TextView text;

    public PassengersBubble(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.calendar_today_bg);
        // 6 dp converted to pixels for this screen; the cast truncates. For example, at density
        // 2.0 this gives 12 px, used around the bubble and on each side of the count.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        LinearLayout counter = new LinearLayout(context);
        counter.setGravity(Gravity.CENTER_VERTICAL);
        removeButton = new ImageView(context);
        removeButton.setImageResource(R.drawable.rides_calendar_dot);
        countText = new TextView(context);
        countText.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        countText.setPadding(padding, 0, padding, 0);
        addButton = new ImageView(context);
        addButton.setImageResource(R.drawable.rides_calendar_dot_more);
        counter.addView(removeButton);
        counter.addView(countText);
        counter.addView(addButton);
        addView(counter);

        text = new TextView(context);
        text.setTextColor(ContextCompat.getColor(context, R.color.mid_text));
        // 12 sp, so the caption scales with the user's font size setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(text);
    }

    public void setPassengersCountText(int count) {
        countText.setText(String.valueOf(count));
    }

    public void setAddPassengerButtonVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the count does not shift
        // sideways when an end button hides.
        addButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setRemovePassengerButtonVisibility(boolean visible) {
        removeButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setText(String passengersText) {
        text.setText(passengersText);
    }
}
