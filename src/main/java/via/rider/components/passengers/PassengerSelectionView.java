package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.entity.passenger.PassengerType;

/**
 * Lets the rider pick the passengers travelling with them: one row for each passenger type offered,
 * with its count and buttons taking one off or adding one, within the type's minimum and maximum.
 * While it offers extra passenger types (plus-ones) it peeks above the map at a fixed height.
 */
public class PassengerSelectionView extends LinearLayout {

    private final List<PassengerType> types = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();

    public PassengerSelectionView(Context context) {
        this(context, null);
    }

    public PassengerSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows one row for each type, counting the selected passengers of that type (by id), else the
     * type's current count.
     */
    public void setPassengerTypes(@Nullable List<PassengerType> offered, @Nullable List<? extends PassengerCategory> selected) {
        removeAllViews();
        types.clear();
        counts.clear();
        if (offered == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (PassengerType type : offered) {
            int count = type.getCurrentPassengersCount();
            for (PassengerCategory passenger : selected != null ? selected : new ArrayList<PassengerCategory>()) {
                if (passenger.getId() == type.getId()) {
                    count = passenger.getCurrentPassengersCount();
                }
            }
            final int index = types.size();
            types.add(type);
            counts.add(count);
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(getContext());
            title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            Button less = new Button(getContext());
            less.setText("-");
            Button more = new Button(getContext());
            more.setText("+");
            less.setOnClickListener(v -> setCount(index, title, counts.get(index) - 1));
            more.setOnClickListener(v -> setCount(index, title, counts.get(index) + 1));
            row.addView(title);
            row.addView(less);
            row.addView(more);
            addView(row);
            setCount(index, title, count);
        }
    }

    private void setCount(int index, TextView title, int count) {
        PassengerType type = types.get(index);
        count = Math.max(type.getMinPassengersCount(), count);
        counts.set(index, type.getMaxPassengersCount() != null ? Math.min(type.getMaxPassengersCount(), count) : count);
        title.setText(type.getTitle() + ": " + counts.get(index));
    }

    /**
     * @return each passenger type offered with the count picked
     */
    public List<PassengerType> getPassengers() {
        List<PassengerType> passengers = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            PassengerType type = types.get(i);
            passengers.add(new PassengerType(type.getId(), counts.get(i), type.getMaxPassengersCount(),
                    type.getMinPassengersCount(), type.getSubtitle(), type.getTitle(), type.getIcon()));
        }
        return passengers;
    }

    /**
     * @return the height the sheet peeks at while extra passenger types are offered, else 0
     */
    public int getPeekHeight() {
        return types.isEmpty() ? 0 : getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height);
    }
}
