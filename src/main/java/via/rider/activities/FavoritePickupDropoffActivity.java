package via.rider.activities;

/**
 * The screen where the rider picks a favorite address on the map. The map and search screens
 * check for it to leave out what only the booking flow needs (the search button's animation,
 * map updates while it is hidden).
 */
public abstract class FavoritePickupDropoffActivity extends AddressSearchActivity {
}
