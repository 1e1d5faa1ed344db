/*
 * Abstract map activity that drives address search: each keystroke schedules a search 400 ms
 * later, and each new keystroke cancels the one before, so only the last text is sent through
 * AddressSearchUtils. The search results are merged with favorites, points of interest and history
 * into one sectioned suggestion list. initAddressSuggestions must run before anything is listed,
 * because populateSuggestions does nothing until the adapter it creates exists. Choosing a
 * suggestion animates the address field and then passes an AddressSelectedEvent to the subclass
 * through onServiceBoundsLoaded. resolveAddress turns a map location into address text and records
 * the location in the shared AddressState.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;

import via.rider.AddressState;
import via.rider.calendar.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.QuoteListener;
import via.rider.components.LockableScrollView;
import via.rider.components.SimpleTextWatcher;
import via.rider.controllers.PoiController;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressData;
import via.rider.model.AddressItem;
import via.rider.model.AddressType;
import via.rider.model.FavoriteAddress;
import via.rider.model.SuggestionItem;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AddressCheckTracker;
import via.rider.util.AddressSearchUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LinkSpanUtils;
import via.rider.util.address.ResolveAddressRequest;
import via.rider.util.address.finder.AddressFinder;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.address.finder.AddressLookupRequest;
import via.rider.util.address.finder.AddressRequest;

public abstract class AddressSearchActivity extends BaseMapActivity {

	private static final ViaLogger LOGGER = ViaLogger.getLogger(AddressSearchActivity.class);

	/**
	 * Created in onCreate and used by resolveAddress for location lookups that are not polygon
	 * selections.
	 */
	protected AddressFinder addressFinder;
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Computed once in onCreate as half the gap between the visible frame's bottom and the screen
	 * height. For example, a bottom of 1794 and a height of 1920 give (1794 - 1920) / 2 = -63.
	 */
	protected int topOffset;

	private AddressSuggestionsAdapter suggestionsAdapter;
	/**
	 * The search scheduled by the latest keystroke. It is cancelled and cleared when the text
	 * becomes empty, and the POI change listener runs it again.
	 */
	private Runnable pendingSearchRunnable;
	private Handler handler = new Handler();

	protected RelativeLayout mapContainer;
	private RelativeLayout mainLayout;
	private PoiController poiController;

	protected RelativeLayout progressLayout;

	protected RelativeLayout infoViewsContainer;

	private SearchedAddressRepository searchedAddressRepository;

	/**
	 * Passed with every favorites lookup. Integer.MIN_VALUE is the value resetFavoriteLabels
	 * restores.
	 */
	private int favoriteId = Integer.MIN_VALUE;
	private AddressState selectedAddressState;

	/**
	 * Creates the state lazily and returns the same instance on later calls, so resolveAddress can
	 * update it before anything else has touched it.
	 */
	protected AddressState attachLocationSource() {
		if (selectedAddressState == null) {
			selectedAddressState = new AddressState();
		}
		return selectedAddressState;
	}

	/**
	 * A height of zero means layout has not finished yet, so the listener stays registered until a
	 * pass gives mainLayout a real height. It then copies that height to the three containers and
	 * removes itself, so the copy happens only once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		public void onGlobalLayout() {
			int mapHeight = mainLayout.getHeight();
			if (mapHeight != 0) {
				if (mapContainer != null) {
					mapContainer.getLayoutParams().height = mapHeight;
				}
				if (infoViewsContainer != null) {
					infoViewsContainer.getLayoutParams().height = mapHeight;
				}
				if (progressLayout !=null){
					progressLayout.getLayoutParams().height = mapHeight;
				}
				mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}
	};

	/**
	 * Measures with AT_MOST against the screen size, so the result is the content's wanted height
	 * capped at the screen height. This runs a real measure pass on mainLayout.
	 */
	public int measureContentHeight() {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
		mainLayout.measure(widthMeasureSpec, heightMeasureSpec);
		return mainLayout.getMeasuredHeight();
	}

	protected SimpleTextWatcher textChangeListener = new SimpleTextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			onSearchTextChanged(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The view's current input is used as the filter for favorites and history, while s is
			// the text actually sent to the search.
			String searchText = getSearchView().getAddressInput();
			// With empty text there is no search to run. Any earlier pending search is dropped
			// before returning.
			if (s.length() == 0) {
				if (pendingSearchRunnable != null) {
					handler.removeCallbacks(pendingSearchRunnable);
					pendingSearchRunnable = null;
				}
				List<AddressItem> favorites = getFavoriteSuggestions(favoritesAddressRepository, favoriteId, searchText);
				showSuggestions(favorites, null, filterHistory(addressHistoryRepository.getHistory(), searchText));

				return;
			}

			// Debounce step. Typing "a", "ab" and "abc" within 400 ms cancels the first two
			// runnables, so only one search, for "abc", is sent.
			if (pendingSearchRunnable != null)
				handler.removeCallbacks(pendingSearchRunnable);

			// Read once per keystroke and captured, so the response finishes the check for the
			// same type that started it.
			final AddressType addressType = setAddressForFirstTimeIfReady();

			pendingSearchRunnable = () -> {

				getSearchView().setSearchAddressProgressVisibility(View.VISIBLE);

				// The response closes the check for this address type, rebuilds the list from
				// favorites, predictions and filtered history, and hides the progress indicator
				// shown just before the search.
				AddressSearchUtils.searchAddresses(AddressSearchActivity.this, s.toString(), getCityInfo(), predictions -> {
					LOGGER.debug("CHECK_ADDRESS, RESPONSE");
					AddressCheckTracker.getInstance().finishCheck(addressType);
					List<AddressItem> favorites = getFavoriteSuggestions(favoritesAddressRepository, favoriteId, searchText);
					showSuggestions(favorites, predictions, filterHistory(addressHistoryRepository.getHistory(), searchText));
					getSearchView().setSearchAddressProgressVisibility(View.GONE);
				}, addressType, googleApiClient);
			};

			handler.postDelayed(pendingSearchRunnable, 400);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			SimpleTextWatcher.super.beforeTextChanged(s, start, count, after);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen size in pixels is kept for measureContentHeight, which uses it as the upper
		// bound when measuring.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		poiController = new PoiController(this);
		// When POI data changes, the pending search runs at once so that suggestions pick up the
		// new points. Nothing happens if no search is pending.
		poiController.setOnChangeListener(poiEntities -> {
			if (pendingSearchRunnable != null) {
				pendingSearchRunnable.run();
			}
		});

		View rootView = getWindow().getDecorView();
		Rect bounds = new Rect();
		rootView.getWindowVisibleDisplayFrame(bounds);
		topOffset = (bounds.bottom - screenHeight) / 2;

		searchedAddressRepository = new SearchedAddressRepository();

		mapContainer = (RelativeLayout)findViewById(R.id.rlMapContainer);
		infoViewsContainer = (RelativeLayout)findViewById(R.id.rlInfoViewsContainer);
		progressLayout = (RelativeLayout)findViewById(R.id.progress_layout_general);
		LockableScrollView svNotResizable = (LockableScrollView)findViewById(R.id.svNotResizable);
		svNotResizable.setScrollingEnabled(false);
		mainLayout = (RelativeLayout)findViewById(R.id.rlMain);
		// Registered here so the listener catches the first layout pass after the content views
		// exist.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

		addressFinder = new AddressFinder(this, new AddressFinderOptions(true));
	}

	@NonNull
	protected List<AddressItem> getPoiAddresses() {
		List<AddressItem> addressItems = new ArrayList<>();
		// Each POI entity is converted to an AddressItem. The result is an empty list when the
		// controller has no entities.
		for (PoiEntity poiEntity: poiController.getPoiEntities()) {
			addressItems.add(poiController.toAddressItem(poiEntity));
		}
		return addressItems;
	}

	/**
	 * Both the search button and the back key dismiss the search with shouldSet false.
	 */
	public void bindListeners() {
		if (getSearchButton() != null) {
			getSearchButton().setOnClickListener(v -> dismissSearch(false));
		}
		getSearchView().setTextChangeListener(textChangeListener);
		getSearchView().setKeyBackListener(() -> dismissSearch(false));
	}

	/**
	 * When offline, shows a connection dialog whose retry calls onConnectionRetry(true). Otherwise
	 * it builds the suggestion list.
	 */
	protected void onSearchPressed() {
		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showConnectionDialog(this, (dialog, which) -> onConnectionRetry(true));
		} else {
			LOGGER.info("Search pressed");
			LOGGER.debug("LOCATION_FLOW, Stop address clicked");
			initAddressSuggestions(googleApiClient, getCityInfo());
		}
	}

	public void onAddressSelected(SuggestionItem selectedItem) {

		LOGGER.info("Address selected");

		boolean isFavoriteElement = selectedItem.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
		boolean isPlaceElement = selectedItem.getType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
		// Stays Integer.MIN_VALUE unless a favorite is chosen while the address type is PICKUP. A
		// favorite chosen for a dropoff therefore carries no id.
		int favoriteAddressId = Integer.MIN_VALUE;
		if (isFavoriteElement) {
			if (getAddressType() == AddressType.PICKUP) {
				favoriteAddressId = selectedItem.getAddressItem().getFavoriteId();
			}
		}
		// The event carries the input text for the current type and the POI controller's item
		// found at the same coordinates as the selection.
		final AddressSelectedEvent event = new AddressSelectedEvent(selectedItem.getAddressItem(), favoriteAddressId, isFavoriteElement, isPlaceElement, true,
				getSearchView().getAddressInputFor(getAddressType()),
				poiController.getAddressItem(selectedItem.getAddressItem().getGeoPoint().getGoogleStyleLatLng()));

		if ((getSearchButton() != null) && (this instanceof FavoritePickupDropoffActivity)) {
			getSearchButton().setVisibility(View.GONE);
		}

		getSearchView().animateAddress(getAddressType(), new AnimatorListenerAdapter() {
			// On Android, cancel() reports onAnimationCancel and then onAnimationEnd. This flag
			// makes the event delivery and setSearchVisible happen once, not twice.
			private boolean delivered;

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				deliver();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				deliver();
			}

			private void deliver() {
				if (delivered) {
					return;
				}
				delivered = true;
				onServiceBoundsLoaded(event);
				setSearchVisible(true);
			}
		});
	}

	/**
	 * An address chosen on the map rather than from the suggestions: its text goes into the field
	 * of the address being chosen and the search comes back.
	 */
	public void onAddressSelected(AddressData address) {
		// A null address leaves the field's text unchanged, but the search is still shown again.
		if (address != null) {
			getSearchView().setAddressText(getAddressType(), address.getAddress());
		}
		setSearchVisible(true);
	}

	public abstract void onServiceBoundsLoaded(AddressSelectedEvent event);

	public abstract void setSearchVisible(boolean searchVisible);

	public abstract AddressType setAddressForFirstTimeIfReady();

	public abstract AddressType getAddressType();

	/**
	 * There is no delivery guard here, so a cancelled animation calls setSearchVisible twice with
	 * the same value.
	 */
	public void dismissSearch(final boolean shouldSet) {

		if ((getSearchButton() != null) && (this instanceof FavoritePickupDropoffActivity)) {
			getSearchButton().setVisibility(View.GONE);
		}

		getSearchView().animateAddress(getAddressType(), new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				setSearchVisible(shouldSet);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				setSearchVisible(shouldSet);
			}
		});
	}

	public interface OnSearchDismissListener {
		void onDismiss();
	}

	/**
	 * Passes shouldShowSaveFlow as true, so live search results are also handed to
	 * showAddressSuggestions.
	 */
	private void showSuggestions(List<AddressItem> favorites, ArrayList<Address> addresses, ArrayList<FavoriteAddress> history) {
		populateSuggestions(favorites, addresses, history, true);
	}

	private boolean isWithinServiceArea(GeoPoint geoPoint) {
		return isLocationInArea(geoPoint.getGoogleStyleLatLng());
	}

	/**
	 * Builds up to three sections in order: favorites, search results and history, each preceded
	 * by a header. Nothing happens while the adapter is still null.
	 */
	private void populateSuggestions(List<AddressItem> favorites, ArrayList<Address> addresses, ArrayList<FavoriteAddress> history, boolean shouldShowSaveFlow) {
		LOGGER.debug("CHECK_ADDRESS, START");
		if (suggestionsAdapter != null) {
			List<SuggestionItem> suggestionItems = new ArrayList<>();

			// Favorite Addresses
			if (favorites != null && !favorites.isEmpty()) {
				// The header is inserted at the section's start only if at least one favorite lies
				// in the service area. For example, three favorites with one inside the area
				// produce [favorite header, that one favorite].
				int currentSize = suggestionItems.size();
				for (AddressItem addressItem : favorites) {
					if (isWithinServiceArea(addressItem.getGeoPoint())) {
						suggestionItems.add(new SuggestionItem(addressItem));
					}
				}
				if (suggestionItems.size() > currentSize) {
					suggestionItems.add(currentSize, new SuggestionItem(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE));
				}
			}

			// Address Search Results
			if (addresses != null && !addresses.isEmpty()) {
				// Search results get their header whenever the list is non-empty, and they are not
				// filtered by service area.
				suggestionItems.add(new SuggestionItem(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION));
				for (Address address : addresses) {
					// The place id is read from the extras. It is null when the extras or the key
					// are missing.
					suggestionItems.add(new SuggestionItem(address, address.getExtras() != null ?
						address.getExtras().getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null) : null));
				}
				if (shouldShowSaveFlow) {
					showAddressSuggestions(addresses);
				}
			}

			// History
			if (history != null && !history.isEmpty()) {
				int currentSize = suggestionItems.size();
				for (FavoriteAddress favoriteAddress : history) {
					if (isWithinServiceArea(new GeoPoint(favoriteAddress.getLatitude(), favoriteAddress.getLongitude()))) {
						suggestionItems.add(new SuggestionItem(favoriteAddress));
					}
				}
				if (suggestionItems.size() > currentSize) {
					suggestionItems.add(currentSize, new SuggestionItem(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY));
				}
			}

			suggestionsAdapter.setSuggestions(suggestionItems);
			// The no-results view shows only when every section came out empty.
			getSearchView().setNoResultsVisible(suggestionsAdapter.getItemCount() == 0);

			LOGGER.debug("CHECK_ADDRESS, STOP");
		}
	}

	/**
	 * A resolved suggestion is passed to onAddressSelected on the main thread, since that method
	 * works with views. A resolution failure shows an error message.
	 */
	private AddressSearchUtils.SuggestionCallback suggestionCallbacks = new AddressSearchUtils.SuggestionCallback() {

		@Override
		public void onSuggestionSelected(final SuggestionItem addressItem) {
			ActivityUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					onAddressSelected(addressItem);
				}
			});
		}

		@Override
		public void onSuggestionError() {
			DialogUtils.showMessage(
					AddressSearchActivity.this,
					getString(R.string.address_suggestions_error));
		}
	};

	public abstract void onSearchTextChanged(Editable s);

	public abstract void showAddressSuggestions(ArrayList<Address> predictPlaceResponse);

	public abstract ImageView getSearchButton();

	public abstract AddressInputView getSearchView();

	/**
	 * The Observable is built from a list, so blockingGet returns at once with the entries whose
	 * name or address matches the filter.
	 */
	protected ArrayList<FavoriteAddress> filterHistory(List<FavoriteAddress> addresses, @NonNull String filter) {
		return new ArrayList<>(filterAddresses(addresses, filter).toList().blockingGet());
	}

	public void initAddressSuggestions(GoogleApiClient googleApiClient, CityInfo cityInfo) {
		if ((getSearchButton() != null) && (this instanceof FavoritePickupDropoffActivity)) {
			getSearchButton().setVisibility(View.VISIBLE);
		}

		getSearchView().configureInput(32768);

		// An item whose latitude and longitude are both non-zero is selected directly. Otherwise
		// it is resolved through its place id first, and an item with neither is ignored. For
		// example, a prediction at (0, 0) with a place id goes through resolvePlaceId, and so does
		// an item with latitude 0 but a real longitude.
		suggestionsAdapter = new AddressSuggestionsAdapter(this, new ArrayList<>(), getAddressType(), addressItem -> {
			if (addressItem.getAddressItem().getLatitude() != 0 && addressItem.getAddressItem().getLongitude() != 0) {
				onAddressSelected(addressItem);
			} else {
				if (!TextUtils.isEmpty(addressItem.getPlaceId())) {
					LOGGER.debug("onSuggestionClicked, place_id = " + addressItem.getPlaceId());
					AddressSearchUtils.resolvePlaceId(addressItem, suggestionCallbacks);
				}
			}
		});

		getSearchView().setAddressSuggestionsAdapter(suggestionsAdapter);

		// Shows the stored searched addresses for this side and prefills the field with the last
		// search term. It passes false, so these stored results are not handed to
		// showAddressSuggestions.
		SearchedAddressRepository.OnAddressFetched promise = addresses -> {
			String filter;
			String addresSearchTerm;
			if (getAddressType().equals(AddressType.DROPOFF)) {
				addresSearchTerm = searchedAddressRepository.getDropoffSearchTerm();
			} else {
				addresSearchTerm = searchedAddressRepository.getPickupSearchTerm();
			}

			// A null or empty term becomes "", so the filters declared @NonNull always get a
			// string.
			if (TextUtils.isEmpty(addresSearchTerm)) {
				filter = "";
			} else {
				filter = addresSearchTerm;
			}

			ArrayList<FavoriteAddress> filteredHist = filterHistory(addressHistoryRepository.getHistory(), filter);

			populateSuggestions(getFavoriteSuggestions(favoritesAddressRepository, favoriteId, filter), new ArrayList<>(addresses), filteredHist, false);

			getSearchView().setAddressText(getAddressType(), filter);
			getSearchView().showAddress(getAddressType());
		};

		// FAVORITE shares the pickup store. Any type other than PICKUP or FAVORITE reads the
		// dropoff store.
		if (getAddressType().equals(AddressType.PICKUP) || getAddressType().equals(AddressType.FAVORITE)) {
			searchedAddressRepository.getPickupAddress(promise);
		} else {
			searchedAddressRepository.getDropoffAddress(promise);
		}
	}

	/**
	 * Favorites for this favoriteId plus every POI address, filtered by name or address.
	 */
	public List<AddressItem> getFavoriteSuggestions(FavoritesAddressRepository favoritesAddressRepository, int favoriteId, @NonNull String filter) {
		List<AddressItem> favoriteAddresses = AddressSearchUtils.getFavoriteAddresses(favoritesAddressRepository, favoriteId);
		// POIs are appended to the list returned by AddressSearchUtils, which changes that list in
		// place.
		favoriteAddresses.addAll(getPoiAddresses());

		return filterAddresses(favoriteAddresses, filter)
				.map(favoriteAddress -> (AddressItem) favoriteAddress)
				.toList()
				.blockingGet();
	}

	/**
	 * Forgets which favorite is being edited, so every favorite is offered again among the
	 * suggestions.
	 */
	public void resetFavoriteLabels() {
		favoriteId = Integer.MIN_VALUE;
	}

	/**
	 * If dropoff is polygon selection, then we use the {@param request.location} as dropoff.
	 */
	protected void resolveAddress(@NonNull ResolveAddressRequest request, @NonNull AddressRequest addressRequest) {
		String address = addressRequest.getAddress(request.getLocation());
		QuoteListener listener = request.getListener();
		if (request.isPolygonSelection()) {
			LOGGER.warning("params.isPolygonSelection() == true. using current address: " + address);

			attachLocationSource().update(request.getLocation());
			listener.onQuote(new AddressData(address));
		} else {
			LOGGER.debug("else params.isPolygonSelection() == false. requesting address");
			// The non-polygon path looks the address up asynchronously. On failure, the state
			// records the location alone and the listener gets an AddressData with an empty
			// address.
			AddressLookupRequest addressLookupRequest = new AddressLookupRequest(request.getCenter(), request.getLocation());
			addressFinder.find(addressLookupRequest, (result) -> {
				LOGGER.debug("resolveAddress result: " + String.valueOf(result));
				attachLocationSource().update(request.getLocation(), result);
				listener.onQuote(result.getAddress());
			}, (error) -> {
				LOGGER.error("AddressFinder Error", error);
				// use location without address
				attachLocationSource().update(request.getLocation());
				listener.onQuote(new AddressData(""));
			});
		}
	}

	/**
	 * Keeps each entry whose address or name matches the filter according to
	 * LinkSpanUtils.matches. The Observable is lazy, so nothing is filtered until a caller
	 * subscribes or collects.
	 */
	protected Observable<? extends FavoriteAddress> filterAddresses(List<? extends FavoriteAddress> addresses, @NonNull String filter) {
		return Observable
			.fromIterable(addresses)
			.filter(favoriteAddress -> LinkSpanUtils.matches(favoriteAddress.getAddress(), filter) ||
					LinkSpanUtils.matches(favoriteAddress.getName(), filter));
	}
}
