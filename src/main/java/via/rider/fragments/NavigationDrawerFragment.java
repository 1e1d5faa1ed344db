package via.rider.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import tcl.lyon.R;
import via.rider.frontend.entity.config.menu.MenuItem;
import via.rider.frontend.entity.config.menu.MenuMetadata;
import via.rider.frontend.entity.config.menu.SideMenuItem;
import via.rider.listeners.MenuListener;
import via.rider.model.MenuFeature;

/**
 * The side menu of the map: one row for each item of the menu the backend configured
 * (RiderMenuManager). A tapped row tells the hosting screen (a MenuListener) its feature, the
 * menu feature named by the item's type.
 */
public class NavigationDrawerFragment extends Fragment {

    private LinearLayout menuList;
    private String riderName;
    private String balanceText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        menuList = new LinearLayout(inflater.getContext());
        menuList.setOrientation(LinearLayout.VERTICAL);
        menuList.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        refresh();
        return menuList;
    }

    /**
     * The rider's name shown at the top of the menu (none when empty).
     */
    public void setRiderName(@Nullable String riderName) {
        this.riderName = riderName;
        refresh();
    }

    /**
     * The rider's ride-credit balance shown under the name (none when empty).
     */
    public void setBalanceText(@Nullable String balanceText) {
        this.balanceText = balanceText;
        refresh();
    }

    /**
     * Shows the menu as RiderMenuManager holds it now.
     */
    public void refresh() {
        if (menuList == null) {
            return;
        }
        menuList.removeAllViews();
        // The rider's name and balance head the menu, when known.
        int headerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (String header : new String[]{riderName, balanceText}) {
            if (header != null && !header.isEmpty()) {
                TextView row = new TextView(menuList.getContext());
                row.setText(header);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(ContextCompat.getColor(menuList.getContext(), R.color.dark_text));
                row.setPadding(headerPadding, headerPadding, headerPadding, 0);
                menuList.addView(row);
            }
        }
        MenuMetadata metadata = RiderMenuManager.getInstance().getMenuMetadata();
        if (metadata == null || metadata.getMenuItems() == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (MenuItem item : metadata.getMenuItems()) {
            TextView row = new TextView(menuList.getContext());
            row.setText(item.getLabel());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(ContextCompat.getColor(menuList.getContext(), R.color.dark_text));
            row.setPadding(padding, padding, padding, padding);
            MenuFeature feature = featureOf(item.getType());
            if (feature != null && getActivity() instanceof MenuListener) {
                SideMenuItem sideMenuItem = new SideMenuItem(item.getType(), item.getLabel(), item.getActionData());
                row.setOnClickListener(v -> ((MenuListener) getActivity()).onMenuItemSelected(feature, sideMenuItem));
            }
            menuList.addView(row);
        }
    }

    /** The feature a menu item's type names ("ride_credit" is RIDE_CREDIT), or null for none. */
    @Nullable
    private static MenuFeature featureOf(@Nullable String type) {
        for (MenuFeature feature : MenuFeature.values()) {
            if (feature.name().equalsIgnoreCase(type)) {
                return feature;
            }
        }
        return null;
    }
}
