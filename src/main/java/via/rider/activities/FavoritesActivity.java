/*
 * Lists the stored favorites as plain text rows and starts the favorite picker with the chosen
 * type. The picker gets the last known location when there is one. When the picker returns
 * RESULT_OK, the rows are rebuilt from the store, so a newly saved favorite appears. A cancelled
 * pick leaves the list untouched.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tcl.lyon.R;

import via.rider.model.Favorite;
import via.rider.repository.FavoritesAddressRepository;

/**
 * The rider's favorite addresses (menu and deep link): a row per favorite, from the store the
 * map's favorites come from, and the buttons that add a home, a work or another place through the
 * favorite picker.
 */
public class FavoritesActivity extends PlainScreenActivity {

    /**
     * Only results carrying this code are handled by onActivityResult.
     */
    private static final int ADD_FAVORITE_REQUEST_CODE = 5;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_favorites;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_favorites;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnAddHome).setOnClickListener(v -> addFavorite(Favorite.TYPE_HOME));
        findViewById(R.id.btnAddWork).setOnClickListener(v -> addFavorite(Favorite.TYPE_WORK));
        findViewById(R.id.btnAddPlace).setOnClickListener(v -> addFavorite(Favorite.TYPE_OTHER));
        showFavorites();
    }

    private void addFavorite(int type) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        intent.putExtra(FavoritePickupDropoffActivity.EXTRA_FAVORITE_ACTION, 1);
        intent.putExtra(FavoritePickupDropoffActivity.EXTRA_FAVORITE_ADDRESS_TYPE, type);
        // The location extras are added only when a location is known; otherwise the picker gets
        // no location extras.
        if (getLastKnownLocation() != null) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getLastKnownLocation().getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getLastKnownLocation().getLng());
        }
        launchActivityForResult(intent, ADD_FAVORITE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_FAVORITE_REQUEST_CODE && resultCode == RESULT_OK) {
            showFavorites();
        }
    }

    private void showFavorites() {
        ViewGroup list = findViewById(R.id.llFavorites);
        // Rows are removed before rebuilding, so showing the list again after a pick does not
        // duplicate favorites.
        list.removeAllViews();
        List<Favorite> favorites = FavoritesAddressRepository.getInstance().getFavoritesList();
        // The empty-list message is shown only when the store has no favorites; it is hidden again
        // once one exists.
        findViewById(R.id.tvNoFavorites).setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        for (Favorite favorite : favorites) {
            TextView row = new TextView(this);
            // setPadding takes pixels, while setTextSize below is in scaled pixels by default, so
            // the padding does not follow the rider's font size.
            row.setPadding(48, 36, 48, 36);
            row.setTextSize(16);
            // Each row shows the favorite's name and its address through one format string.
            row.setText(getString(R.string.favorites_row, favorite.getAddress().getName(), favorite.getAddress().getAddress()));
            list.addView(row);
        }
    }
}
