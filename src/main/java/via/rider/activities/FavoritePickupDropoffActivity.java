package via.rider.activities;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import tcl.lyon.R;

import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.QuoteListener;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.model.AddressType;
import via.rider.model.Favorite;
import via.rider.model.FavoriteAddress;
import via.rider.model.Profile;
import via.rider.util.address.ResolveAddressRequest;

/**
 * The screen where the rider picks a favorite address on the map. The map and search screens
 * check for it to leave out what only the booking flow needs (the search button's animation,
 * map updates while it is hidden).
 * <p>
 * It opens at the location it is given (extras of MapActivity's current location) with the
 * address bar naming the map's centre; the rider moves the map or searches an address, then
 * saves. The favorite of the type asked for (extra.favorite.address.type) is kept with the
 * rider's favorites and handed back as result.favorite.extra.
 */
public class FavoritePickupDropoffActivity extends AddressSearchActivity {

    public static final String EXTRA_FAVORITE_ACTION = "extra.favorite.action";
    public static final String EXTRA_FAVORITE_ADDRESS_TYPE = "extra.favorite.address.type";
    public static final String RESULT_FAVORITE_EXTRA = "result.favorite.extra";

    private PickupDropoffAddressView addressView;
    private View saveButton;
    /** The place the favorite will be: the map's centre as named, or the search result picked. */
    private FavoriteAddress place;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_favorite_pickup_dropoff;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.textView_toolbar_title);
        title.setText(getString(R.string.favorite_add_title, getFavoriteName(null)));
        addressView = findViewById(R.id.favoriteAddressView);
        addressView.setAddressTypeVisibility(true, AddressType.FAVORITE);
        addressView.setOnDescribeDropoffClickListener(v -> {
            addressView.showAddressEditor(AddressType.FAVORITE);
            onSearchPressed();
        });
        bindListeners();
        saveButton = findViewById(R.id.btnSaveFavorite);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> saveFavorite());
    }

    /** The type of favorite being added: Favorite.TYPE_WORK, TYPE_HOME or another place. */
    private int getFavoriteType() {
        return getIntent().getIntExtra(EXTRA_FAVORITE_ADDRESS_TYPE, Favorite.TYPE_OTHER);
    }

    /** Home and work are named by their type, another favorite by its place. */
    private String getFavoriteName(FavoriteAddress address) {
        switch (getFavoriteType()) {
            case Favorite.TYPE_HOME:
                return getString(R.string.favorite_home);
            case Favorite.TYPE_WORK:
                return getString(R.string.favorite_work);
            default:
                return address == null ? getString(R.string.favorite_place)
                        : !TextUtils.isEmpty(address.getName()) ? address.getName() : address.getAddress();
        }
    }

    private void showPlace(FavoriteAddress address) {
        place = address;
        addressView.setAddressText(AddressType.FAVORITE, address.getAddress());
        saveButton.setEnabled(!TextUtils.isEmpty(address.getAddress()));
    }

    private void saveFavorite() {
        Favorite favorite = new Favorite(getFavoriteType(), new FavoriteAddress(getFavoriteName(place), place.getAddress(),
                place.getShortAddress(), place.getLatitude(), place.getLongitude()));
        favoritesAddressRepository.saveFavorite(favorite);
        setResult(RESULT_OK, new Intent().putExtra(RESULT_FAVORITE_EXTRA, favorite));
        finish();
    }

    /**
     * The map came to rest at a point: it is named, unless it is the search result just picked.
     */
    @Override
    protected void setPickupLocation(LatLng latLng) {
        if (place != null && place.getLatitude() == latLng.latitude && place.getLongitude() == latLng.longitude) {
            return;
        }
        resolveAddress(new ResolveAddressRequest(latLng, AddressType.FAVORITE, false, (QuoteListener) address -> {
            showPlace(new FavoriteAddress(address.getName(), address.getAddress(), address.getShortAddress(),
                    latLng.latitude, latLng.longitude));
        }), addressType -> place != null ? place.getAddress() : null);
    }

    /**
     * A search result was picked: it is the place, and the map moves there.
     */
    @Override
    public void onServiceBoundsLoaded(AddressSelectedEvent event) {
        if (event != null && event.isValid()) {
            FavoriteAddress picked = event.getSuggestedAddress();
            addressView.hideAddressEditor(AddressType.FAVORITE);
            showPlace(picked);
            setLocationWithAddress(new LatLng(picked.getLatitude(), picked.getLongitude()), picked.getAddress(), false, 0, null);
        }
    }

    @Override
    public void onServiceBoundsLoaded(ServiceAreaResponse response) {
        if (getRideController() != null) {
            getRideController().onServiceAreaLoaded(response);
        }
    }

    @Override
    public void setSearchVisible(boolean searchVisible) {
        if (mapFragment != null) {
            mapFragment.setSearchVisible(searchVisible);
        }
    }

    @Override
    public AddressType setAddressForFirstTimeIfReady() {
        return getAddressType();
    }

    @Override
    public AddressType getAddressType() {
        return AddressType.FAVORITE;
    }

    @Override
    public void onSearchTextChanged(Editable s) {
        // the search itself follows the text (AddressSearchActivity's watcher)
    }

    @Override
    public void showAddressSuggestions(ArrayList<Address> predictPlaceResponse) {
        // the places found are listed by the search; none is kept for later here
    }

    @Override
    public ImageView getSearchButton() {
        return findViewById(R.id.ivCloseFavoriteSearch);
    }

    @Override
    public AddressInputView getSearchView() {
        return addressView;
    }

    @Override
    public void setupMapViews() {
    }

    @Override
    public int getMapContainerId() {
        return R.id.favoriteMap;
    }

    /**
     * The address the bar shows is no title to keep: each time the map comes to rest its centre
     * is named anew.
     */
    @Override
    protected String getActiveAddress() {
        return null;
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return null;
    }

    @Override
    public void showAddress(String address) {
        addressView.setAddressText(AddressType.FAVORITE, address);
    }

    @Override
    public void onMapReady2() {
    }

    @Override
    public void onRouteUpdated(@NonNull Profile profile) {
    }
}
