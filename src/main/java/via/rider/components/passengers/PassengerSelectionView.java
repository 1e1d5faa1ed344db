package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.entity.passenger.PassengerType;

/**
 * Lets the rider pick the passengers travelling with them: one row with a check box for each
 * passenger type offered. While it offers extra passenger types (plus-ones) it peeks above the
 * map at a fixed height.
 */
public class PassengerSelectionView extends LinearLayout {

    private final List<PassengerType> types = new ArrayList<>();
    private final List<CheckBox> rows = new ArrayList<>();

    public PassengerSelectionView(Context context) {
        this(context, null);
    }

    public PassengerSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows one row for each type; the selected ones are checked.
     */
    public void setPassengerTypes(@Nullable List<PassengerType> offered, @Nullable List<? extends PassengerCategory> selected) {
        removeAllViews();
        types.clear();
        rows.clear();
        if (offered == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (PassengerType type : offered) {
            CheckBox row = new CheckBox(getContext());
            row.setText(String.valueOf(type));
            row.setPadding(padding, padding, padding, padding);
            row.setChecked(selected != null && selected.contains(type));
            types.add(type);
            rows.add(row);
            addView(row);
        }
    }

    /**
     * @return the passenger types checked
     */
    public List<PassengerType> getPassengers() {
        List<PassengerType> passengers = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isChecked()) {
                passengers.add(types.get(i));
            }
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
