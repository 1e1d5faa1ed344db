/*
 * Runs the rider's map screen, where pickup and dropoff are chosen by moving the camera or tapping
 * favorite and POI markers, and carries a booking from a chosen dropoff through address resolution
 * and pricing. Once the API client connects, it checks location, refreshes the account or ride
 * state and loads dropoff suggestions. Heartbeat responses and errors come back through two inner
 * listeners. Marker taps, map touches and deeplinks all lead to setPickupOrDropoff or
 * onDropoffSelected. These share the mode field addressType and many booking flags, such as
 * isMapEnabled, bookingPending and dropoffEnabled, which later steps read to choose their path.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.AnimationCallback;
import via.rider.callbacks.BooleanCallback;
import via.rider.callbacks.LatLngCallback;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.InRideLocationButton;
import via.rider.components.ProposalView;
import via.rider.components.proposal.ProposalTypeInfo;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BookingController3;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.PoiSelectionDialog;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entities.booking.BookingRequest;
import via.rider.frontend.entities.payment.PaymentMethodMap;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.requests.AccountRefreshRequest;
import via.rider.frontend.requests.PricingFetchRequest;
import via.rider.frontend.requests.RideRequest;
import via.rider.frontend.requests.google.GeocodeRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.markers.MarkerType;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.FavoriteAddress;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.LocationUtils;
import via.rider.util.PoiUtils;
import via.rider.util.address.ResolveAddressRequest;
import via.rider.util.address.providers.AddressRequest;

/**
 * Builds on the address search screen and serves as the callback target for route loading,
 * suggestion fragment events, address lookups, map bounds and activity events.
 */
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback,
                                                                  SuggestionsFragment.FragmentListener,
                                                                  AddressLookup, BoundsListener, ActivityCallback {

    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

    /**
     * Flags for enabling the pickup and dropoff views and the top view, and whether views have
     * been set up.
     */
    private boolean areViewsDisabled = false;
    protected boolean topViewClickable = false;
    protected boolean viewsInitialized = false;

    protected UserHelpInfoRepository userHelpInfoRepository;

    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private LastFeedbackRepository lastFeedbackRepository;

    private EmailVerificationRepository emailVerificationRepository;

    protected BookingController3 bookingController;

    protected ActionBarController bottomSheetController3;

    /**
     * The current selection mode, PICKUP at start. The marker handlers read it to decide whether a
     * tap sets the origin or the destination.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;
    private boolean autocompleteZoomMode = false;

    /**
     * Favorite names for origin and destination, written only by updateFavoriteLabel. They stay
     * "N/A" when no named favorite matches.
     */
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";

    /**
     * Cleared, together with bookingInProgress, when the offline dialog in requestPricingPopup is
     * dismissed.
     */
    protected boolean bookingPending = false;

    RideRequest pendingRequest;

    protected PricingBreakdownRepository pricingBreakdownRepository;

    /**
     * Nulled along with pendingProposal when pricing cannot be fetched for lack of connection.
     */
    protected Long proposalId;

    /**
     * Set on each onDropoffSelected from the geocoder entry at the camera target. It is null when
     * that lookup throws or finds nothing.
     */
    protected Integer dropoffAreaId;

    /**
     * First-entry flag. The first connected callback that has a session clears it and runs the
     * full prepare and account refresh. Later callbacks only refresh ride state.
     */
    private boolean autoHeartbeat = true;

    public boolean isMapEnabled = true;

    protected boolean bookingInProgress = false;
    protected boolean proposalDisplayed = false;
    protected boolean destinationMarkerVisible = false;
    private boolean dropoffEnabled = false;
    protected boolean rideOptionsShown = false;
    /**
     * Records where pickup and dropoff came from (favorite index, "poi", "automatic_pin_move") for
     * the current booking.
     */
    protected LocationSelectionTracker bookingState = new LocationSelectionTracker();

    /**
     * Both flags are cleared at the start of every onDropoffSelected, so a new dropoff drops any
     * retry or dropoff check still waiting.
     */
    protected boolean bookingRetryPending = false;
    protected boolean isDropoffCheckPending = false;

    /**
     * True when the tapped POI is already the selected location. It is set in both the selection
     * and the cancel branch of the POI dialog.
     */
    private boolean autoZoomPending;
    private boolean dropoffFromSuggestion;

    protected BookingController2 proposalController;

    protected PendingProposal pendingProposal;

    protected View contentView;
    protected ProposalView bookingPanel;

    private RelativeLayout rideFlowLayout;

    private long lastHeartbeatTime = 0L;
    protected boolean heartbeatRequired = false;
    private boolean mapInitialized = false;

    protected InRideLocationButton inRideLocationButton;
    private ErrorDialog boardingPassDialog;
    private boolean dropoffSelected = false;
    private LocationCallback locationCallback2;

    /**
     * Guarded by isFinishing so a heartbeat posted before the activity closes does no work after
     * it.
     */
    private Runnable singleHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            logger2.debug("mSingleHeartbeat.run()");
            if (!MapActivity.this.isFinishing()) {
                MapActivity.this.onSingleHeartbeat();
                logger2.debug("Single Heartbeat");
            }
        }
    };

    protected TextView etaTextView;

    /**
     * When true at API client connection, walking path updates are stopped and started again, and
     * the flag is cleared between the two calls.
     */
    private boolean heartbeatStarted = false;

    /**
     * Sends a heartbeat error to the instance error handler and to the map controller first, then
     * to the static ErrorHandler. Only an AuthError from that last call stops the heartbeat and
     * hands off to AuthErrorHandler. Other exceptions are logged and swallowed, so a failed
     * heartbeat never crashes the screen.
     */
    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            if (getErrorHandler() != null) {
                getErrorHandler().handleError(error);
            }
            if (getMapController() != null) {
                getMapController().handleError(error);
            }
            try {
                ErrorHandler.handleError(MapActivity.this, error);

            } catch (AuthError authError) {
                stopHeartbeat();
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (TException ex) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + ex.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass()
                        .toString() + ": " + e.getMessage());
            }

        }
    }

    /**
     * Processes the heartbeat before propagating the ride status, so propagation sees whatever
     * state processing left, including wasRideStatusChanged.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartbeatResponse> {

        @Override
        public void onResponse(HeartbeatResponse response) {
            processHeartBeatResponse2(response);
            propagateRideStatus(response, wasRideStatusChanged);
        }

    }

    /**
     * Supplies the current pickup or dropoff text from the address controller to resolveAddress.
     * Any other AddressType yields null.
     */
    private AddressRequest addressProvider = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
            }
            return null;
        }
    };

    /**
     * After the superclass handles the connection, this either checks location and refreshes state
     * (online) or only prepares the activity (offline), and then restarts walking path updates if
     * a heartbeat had started.
     */
    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        super.onApiClientConnected(connectionHint);

        logger2.debug("CHECK_CURRENT_LOCATION, onApiClientConnected, mIsFirstEntryFlag = " + autoHeartbeat);

        if (ConnectivityUtils.isConnected(this)) {
            // The check uses the current marker position when both the map controller and its
            // marker exist, and null otherwise.
            checkCurrentLocation(getMapController() != null && getMapController().getCurrentMarker() != null ?
                    LocationUtils.toLatLng(getMapController().getCurrentMarker()
                            .getPosition()) : null, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    // Nothing in the result callback runs without a session, so a signed-out user
                    // gets neither the refresh nor suggestions.
                    if (getSession() != null) {
                        if (autoHeartbeat) {
                            autoHeartbeat = false;
                            prepareActivity2(true);
                            refreshAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                        } else {
                            // Together these branches refresh ride state in every state except
                            // REQUESTED_RIDE.
                            if (mRideState == RideState.ACCEPTED_RIDE) {
                                refreshRideState();
                            } else if (mRideState != RideState.REQUESTED_RIDE) {
                                refreshRideState();
                            }
                        }
                        // Suggestions are rebuilt unless the mode is DROPOFF and map POIs are
                        // already loaded.
                        if (!LocationSelectionState.DROPOFF.equals(addressType) || ListUtils.isEmpty(
                                ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getMapPoiList())) {
                            initDropoffSuggestions2();
                        }
                    }
                }
            }, new RequestFailureInvestigation(MapActivity.class, "onApiClientConnected"));
        } else {
            // Offline, the activity is still prepared, but the location check, account refresh and
            // suggestions are skipped.
            prepareActivity2(true);
        }
        if (heartbeatStarted) {
            stopWalkingPathUpdates();
            heartbeatStarted = false;
            startWalkingPathUpdates();
        }
    }

    /**
     * Locks map gestures while the camera animates to the dropoff at zoom 13. They are re-enabled
     * only in the finish callback, after the dropoff and address selection have been applied. The
     * same address string fills all three AddressData fields.
     */
    private void showDropoffAnimation(LatLng latlng, String address) {
        mapContainer.setGesturesEnabled(false);
        animateCamera(latlng, address, true, 13, new AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                logger2.debug("Animation finished after dropoff selected");
                onDropoffSelected(new AddressData(address, address, address));
                onAddressSelected(getMapController().getSelectedAddress());
                mapContainer.setGesturesEnabled(true);
            }
        });
    }

    public void showMessage(String message) {
        getAcceptedProposalController().showMessage(message);
    }

    /**
     * Handles a tap on a marker's info window in one of two ways, favorite or POI. A tap on any
     * other marker does nothing.
     */
    @Override
    protected void onMarkerInfoClicked(final LatLng latLng, String markerId, String address) {
        if (getMapController().isFavoriteMarker(latLng)) {
            logger2.debug("onMarkerSelected() favorite marker selected: LatLng: " + latLng + " markerId: " + markerId +
                    " address: " + address);
            // Closes ride options, restores the map and refreshes map state before the favorite is
            // applied, so the new pickup or dropoff does not stack on a shown proposal.
            if (rideOptionsShown) {
                hideRideOptions();
            }
            if (destinationMarkerVisible) {
                restoreRideMapState();
            }
            if (canShowRideOptions()) {
                refreshMapState();
            }
            onAddressSelected(getMapController().getSelectedAddress());

            // With the map disabled, onDropoffSelected skips its camera distance check and the
            // "automatic_pin_move" tracking.
            isMapEnabled = false;

            // Outside the permitted zone only the reset above takes effect. No favorite is tracked
            // and no location is set.
            if (getMapController().isInPermittedZone(latLng)) {
                logger2.debug("onMarkerSelected() location in permitted zone");
                int favoriteIndex = getMapController().getFavoriteIndex(markerId);
                bookingState.trackFavorite(favoriteIndex, addressType);
                // Only pickup mode also sets the origin text. Both modes pass through
                // setPickupOrDropoff.
                if (getAddressMode().equals(LocationSelectionState.PICKUP)) {
                    logger2.debug("onMarkerSelected() favorite: locationSelectionState is PICKUP");
                    setOriginAddress(new AddressData(address, address, address));
                }
                setPickupOrDropoff(latLng, address);
            }
        } else if (getMapController().isPoiMarker(latLng)) {
            logger2.debug(
                    "onMarkerSelected() poi marker selected: LatLng: " + latLng + " markerId: " + markerId + " address: " + address);

            final PoiEntity poiEntity = getMapController().getPoiEntity(latLng);

            // In DROPOFF mode a transit POI opens its timetable at once, without the selection
            // dialog. In PICKUP mode the same POI goes through the dialog.
            if (addressType == LocationSelectionState.DROPOFF && PoiUtils.isPublicTransit(poiEntity,
                    "public_transit_timetable")) {
                openPublicTransitTimetable(poiEntity);
            } else {
                getMapController().selectPoi(latLng, addressType, new PoiSelectionDialog.PoiSelectionListener() {
                    @Override
                    public void onSelected() {
                        // The POI is looked up again when the dialog confirms rather than reusing
                        // the outer one, so the data is current at selection time.
                        PoiEntity poiEntity = getMapController().getPoiEntity(latLng);
                        switch (addressType) {
                            case PICKUP:
                                logger2.debug("onMarkerSelected() poi: locationSelectionState is PICKUP");
                                bookingState.trackPickupSource("poi");
                                autoZoomPending =
                                        getMapController().isSelectedLocation(latLng);
                                if (poiEntity != null) {
                                    setOriginAddress(new AddressData(poiEntity.getDescription(),
                                            poiEntity.getDescription(), poiEntity.getDescription()));
                                }
                                // The POI description is used when the entity is still found, and
                                // the marker's address string otherwise.
                                setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : address);
                                break;

                            case DROPOFF:
                                logger2.debug("onMarkerSelected() poi: locationSelectionState is DROPOFF");
                                bookingState.trackDropoffSource("poi");
                                dropoffFromSuggestion = getMapController().isSelectedLocation(latLng);
                                if (poiEntity != null) {
                                    setDestination(new AddressData(poiEntity.getDescription(),
                                            poiEntity.getDescription(), poiEntity.getDescription()));
                                }
                                // In the dialog's dropoff path the destination text is set first.
                                // A transit POI then opens its timetable instead of setting the
                                // dropoff location.
                                if (PoiUtils.isPublicTransit(poiEntity, "public_transit_timetable")) {
                                    openPublicTransitTimetable(poiEntity);
                                } else {
                                    setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : address);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        onAddressSelected(getMapController().getSelectedAddress());
                        switch (addressType) {
                            case PICKUP:
                                logger2.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is PICKUP");
                                resetPickupState(false, false);
                                autoZoomPending = getMapController().isSelectedLocation(latLng);
                                break;

                            case DROPOFF:
                                logger2.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is DROPOFF");
                                resetDropoff(false);
                                dropoffFromSuggestion = getMapController().isSelectedLocation(latLng);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts booking from the camera target. It clears the active proposal and pending flags, then
     * returns early for a transit POI, an unset dropoff, a far-off camera or no connection.
     * Otherwise it disables the views, prepares the proposal or a hidden destination marker, and
     * quotes the address, resolving it first when the given text is empty.
     */
    public void onDropoffSelected(AddressData addressData) {
        activeProposal = null;

        logger2.debug("1CLICK_STEP2, Dropoff pressed");

        // The camera locks only when a pickup exists, so a dropoff chosen before pickup leaves the
        // map free.
        if (getAddressController().isPickupSet()) {
            setCameraLocked(true);
        }

        bookingRetryPending = false;
        isDropoffCheckPending = false;

        LatLng cameraTarget = getMapController().getCameraTarget();

        PoiEntity poiAt = getMapController().getPoiAt(cameraTarget);
        // Id of the address resolved at the camera target, or null when none is known
        dropoffAreaId = ObjectUtils.resolveOrNull(() -> getMapController().geocoder.getAddressAt(cameraTarget, true).getId());

        // The transit check runs before the dropoff-set check, so a transit POI at the camera
        // always opens its timetable.
        if (PoiUtils.isPublicTransit(poiAt, "public_transit_timetable")) {
            openPublicTransitTimetable(poiAt);
            return;
        }

        // Top view clicks are re-enabled on every early return before disablePickupDropoffViews,
        // so the UI is never left locked.
        if (!getAddressController().isDropoffSet()) {
            logger2.debug("BOOK_FLOW, Dropoff is not set yet (e.g., camera is not moved to dropoff yet)");
            logger2.debug("BOOK_FLOW, Enable top view clicks 15");
            enableTopViewClicks();
            return;
        }
        if (isMapEnabled) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 6");

            bookingState.trackDropoffSource("automatic_pin_move");

            // The camera's distance is converted by LocationUtils.toDistance. Above 1E06 the flow
            // is treated as a reassigned ride and booking stops.
            double radiusDiff = LocationUtils.toDistance(getDistanceToCamera(getMapController().getCameraTarget()));
            if (radiusDiff > 1E06) {
                handleRideReassigned();
                enableTopViewClicks();
                return;
            } else {
                isMapEnabled = true;
            }
        }

        // The bar is hidden and the buttons are disabled before the connection check. The offline
        // branch turns the buttons back on.
        bottomSheetController3.setBarVisibility(View.GONE);

        getBottomButtonsController().setButtonsEnabled(false);

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
            logger2.debug("BOOK_FLOW, Enable top view clicks 7");
            enableTopViewClicks();
            getBottomButtonsController().setButtonsEnabled(true);
            return;
        }

        if (fragment != null) {
            fragment.setVisible(false);
        }

        logger2.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 5");
        disablePickupDropoffViews();

        // With ride options possible, address mode is turned off and the old proposal is cleared.
        // Otherwise a destination marker is placed at the camera target but kept hidden until
        // later steps show it.
        if (canShowRideOptions()) {
            logger2.debug("CHECK_DO_ISSUE, isInAutocompleteZoomMode()");
            getAddressController().setAddressMode(false);
            clearRideProposal();
        } else {
            logger2.debug("CHECK_DO_ISSUE, setDestinationMarker = " + getMapController().getCameraTarget());
            getMapController().setDestinationMarker(getMapController().getCameraTarget());
            getMapController().getDestinationMarker().setVisible(false);
        }

        // An empty address is resolved asynchronously for the camera target and its service area
        // zone, and the callback runs later. A non-empty one is quoted at once through the same
        // callback type.
        if (TextUtils.isEmpty(addressData.getAddress())) {
            logger2.debug(
                    "duplicate address investigation! onSetDropoffBlocking() latLng: " + "cameraTarget: " + getMapController().getCameraTarget());
            ResolveAddressRequest request = new ResolveAddressRequest(getMapController().getCameraTarget(),
                    AddressType.DROPOFF, findZone(getServiceAreaAtCamera()), new DropOffAddressCallback());
            logger2.debug("onSetDropoffBlocking() calling resolveAddress with params " + request);
            resolveAddress(request, addressProvider);
        } else {
            new DropOffAddressCallback().onQuote(addressData);
        }
    }

    /**
     * Start and failure hooks for a pricing step. requestPricingPopup calls onStart2 whenever no
     * popup is shown, including after a request error, and passes the pair on to the popup
     * builders.
     */
    protected interface ActionCallbackPair {
        void onStart2();
        void onFailure();
    }

    /**
     * Looks up a favorite at the exact camera coordinates and stores its name for the current
     * mode. For example, a pickup on a favorite named "Home" sets originFavoriteLabel to "Home",
     * while no favorite or a blank name gives "N/A". Other modes change neither label.
     */
    private void updateFavoriteLabel(LatLng cameraTarget, LocationSelectionState addressType) {
        FavoriteAddress favorite =
                FavoritesAddressRepository.getInstance().getFavorite(cameraTarget.latitude, cameraTarget.longitude);
        String favoriteLabel = "N/A";
        if (addressType == LocationSelectionState.PICKUP) {
            if (favorite != null && !TextUtils.isEmpty(favorite.getName())) {
                favoriteLabel = favorite.getName();
            }
            originFavoriteLabel = favoriteLabel;
            logger2.debug("CHECK_MPARTICLE, origin fav label = " + originFavoriteLabel);
        } else if (addressType == LocationSelectionState.DROPOFF) {
            if (favorite != null && !TextUtils.isEmpty(favorite.getName())) {
                favoriteLabel = favorite.getName();
            }
            destinationFavoriteLabel = favoriteLabel;
            logger2.debug("CHECK_MPARTICLE, destination fav label = " + destinationFavoriteLabel);
        }
    }

    /**
     * Accepts a fix only when its reported accuracy radius is at most precision. For example,
     * accuracy 12.5 with precision 20 is true, and a null location is false.
     */
    private boolean isWithinAccuracy(Location location, int precision) {
        return location != null && location.getAccuracy() <= precision;
    }

    private void refreshAccount(@NonNull RequestFailureInvestigation investigation) {
        refreshAccount(investigation, null);
    }

    // Refreshes the account; the listener gets the response, or null when the request failed
    private void refreshAccount(@NonNull RequestFailureInvestigation investigation,
                                @Nullable ResponseListener<AccountResponse> listener) {
        // On success the account store is updated before the session store is notified. On error
        // both the screen's error handler and the booking controller see the error.
        new AccountRefreshRequest(getSession(), getCredentials(), getAppVersion(), false, response -> {
            ViaRiderApplication.getInstance().getAccountStore().updateAccount(response);
            ViaRiderApplication.getInstance().getSessionStore().onAccountUpdated(response);
            if (listener != null) {
                listener.onResponse(response);
            }
        }, error -> {
            getErrorHandler().handleAccountError(error);
            bookingController.handleAccountError(error);
            if (listener != null) {
                listener.onResponse(null);
            }
        }).setFailureInvestigation(investigation).send();
    }

    /**
     * Geocodes free text with the Google Maps geocode request and reports only the first result's
     * location. Every missing piece and every request error report null. A null callback is
     * allowed and simply gets nothing.
     */
    private void geocodeAddress(final String address, LatLngCallback callback) {
        new GeocodeRequest(address, getString(tcl.lyon.R.string.string_google_maps_api_key)).createRequest(
                new ResponseListener<GeocodeResponse>() {
                    @Override
                    public void onResponse(GeocodeResponse response) {
                        if (callback != null) {
                            if (response != null && response.getGeocodedAddressList() != null && !response.getGeocodedAddressList()
                                    .isEmpty() && response.getGeocodedAddressList()
                                    .get(0) != null && response.getGeocodedAddressList()
                                    .get(0)
                                    .getGeometry() != null) {
                                callback.onResult(LocationUtils.convert(response.getGeocodedAddressList()
                                        .get(0)
                                        .getGeometry()
                                        .getLocation()));
                            } else {
                                callback.onResult(null);
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }).send();
    }

    /**
     * Resolves a deeplink's dropoff in order: an explicit location, then a geocoded address, then
     * the camera center. A failed geocode also falls back to the camera center yet is still marked
     * geocoded, so applyDeeplinkDropoff always receives a location.
     */
    private void handleProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        if (deeplink.getLocation() != null) {
            applyDeeplinkDropoff(deeplink);
        } else if (!TextUtils.isEmpty(deeplink.getAddress())) {
            geocodeAddress(deeplink.getAddress(), new LatLngCallback() {
                @Override
                public void onResult(@Nullable LatLng latLng) {
                    deeplink.setLocation(latLng == null ? LocationUtils.toLatLng(getCameraCenter()) : latLng);
                    deeplink.setGeocoded(true);
                    applyDeeplinkDropoff(deeplink);
                }
            });
        } else {
            deeplink.setLocation(LocationUtils.toLatLng(getCameraCenter()));
            applyDeeplinkDropoff(deeplink);
        }
    }

    /**
     * A null map counts as not whitelisted.
     */
    public boolean isManualWhitelisted(PaymentMethodMap paymentMethodMap) {
        return paymentMethodMap != null && paymentMethodMap.isManualWhitelistSelection();
    }

    /**
     * Fetches pricing and shows a popup only when the response has a message and a show method
     * equal to triggeredFrom. Otherwise, and on any request error, the action starts directly, so
     * a pricing failure never blocks booking.
     */
    protected void requestPricingPopup(BookingRequest request, String triggeredFrom,
                                       ActionCallbackPair actions, boolean showPostBookPopup) {
        if (ConnectivityUtils.isConnected(this)) {
            showPriceLoading();
            new PricingFetchRequest(request, getCredentials(), getAppVersion(), response -> {
                if (!TextUtils.isEmpty(response.getPopupMessage()) && !TextUtils.isEmpty(
                        response.getShowMethod()) && response.getShowMethod()
                                .equals(triggeredFrom)) {
                    // The post-book popup is used only when the method is "post_book" and
                    // showPostBookPopup is true. For example, "post_book" with the flag false
                    // falls back to showPopup. The shown view is kept in bookingPanel.
                    bookingPanel = response.getShowMethod()
                            .equals("post_book") && showPostBookPopup ? showPostBookPopup(response, actions) : showPopup(
                            response, actions);
                } else {
                    actions.onStart2();
                }
            }, error -> {
                actions.onStart2();
            }).send();
        } else {
            // Offline, dismissing the connection dialog undoes the booking in order: it makes
            // pickup clickable, drops the proposal id and pending proposal, resets the buttons and
            // proposal controller, clears both booking flags and cancels the booking.
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                logger2.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = true");
                getBottomButtonsController().setPickupClickable(true);
                proposalId = null;
                pendingProposal = null;
                getBottomButtonsController().resetButtons();
                proposalController.reset();
                bookingPending = false;
                bookingInProgress = false;
                cancelBooking();
            });
        }
    }

    /**
     * When dropoffEnabled is set, one touch is absorbed: it only clears the flag, so the next
     * touch turns off address mode and refreshes suggestions. Nothing happens without a map
     * controller.
     */
    @Override
    public void onMapTouch() {
        if (getMapController() != null) {
            if (canShowRideOptions() && !dropoffEnabled) {
                getMapController().setMapTouchListener(this);
                logger2.debug("AUTOCOMPLETE_ZOOM, onMapTouch");
                getAddressController().setAddressMode(false);
                refreshSuggestions();
            }
            if (dropoffEnabled) {
                dropoffEnabled = false;
            }
        }
    }

    /**
     * Sets the proposal title, icon and style and the pickup, origin and dropoff marker icons for
     * the ride supplier, then passes the supplier to the bottom buttons. A null map controller
     * skips all of it, and a supplier matching no case changes no icons but still reaches
     * setSupplier.
     */
    private void updateMarkerIcons(RideSupplier type, @Nullable String initialProductType) {
        if (getMapController() != null) {
            switch (type) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    // For this supplier group the prebooked style is used once a proposal exists.
                    // This is also the only group that hides the bottom buttons.
                    if (proposalController.getProposal() == null) {
                        applyProposalType(ProposalTypeInfo.VIA_PROPOSAL.getTitle(),
                                ProposalTypeInfo.VIA_PROPOSAL.getIcon(), ProposalTypeInfo.VIA_PROPOSAL.getStyle());
                    } else {
                        applyProposalType(ProposalTypeInfo.PREBOOKED_PROPOSAL.getTitle(),
                                ProposalTypeInfo.PREBOOKED_PROPOSAL.getIcon(), ProposalTypeInfo.PREBOOKED_PROPOSAL.getStyle());
                    }
                    getBottomButtonsController().hideButtons();
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.PICKUP_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.ORIGIN_PIN));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.DROPOFF_MARKER));
                    break;

                case VIA_EXPRESS:
                    applyProposalType(ProposalTypeInfo.VIA_EXPRESS_PROPOSAL.getTitle(),
                            ProposalTypeInfo.VIA_EXPRESS_PROPOSAL.getIcon(), ProposalTypeInfo.VIA_EXPRESS_PROPOSAL.getStyle());
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.VIA_EXPRESS_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.ORIGIN_PIN));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;

                case SHARED_TAXI:
                    applyProposalType(ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getTitle(),
                            ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getIcon(), ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getStyle());
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.SHARED_TAXI_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.MARKER_ORIGIN_TAXI));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.DROPOFF_MARKER));
                    break;

                case PUBLIC_TRANSPORT:
                    // A non-empty initial product type replaces the public transport title, while
                    // the icon and style stay the public transport ones.
                    if (TextUtils.isEmpty(initialProductType)) {
                        applyProposalType(ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getTitle(),
                                ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getIcon(),
                                ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getStyle());
                    } else {
                        applyProposalType(initialProductType, ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getIcon(),
                                ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getStyle());
                    }
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.PUBLIC_TRANSPORT_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.ORIGIN_PIN));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                                .getIcon(MarkerType.DROPOFF_MARKER));
                    break;
            }

            getBottomButtonsController().setSupplier(type);
        }
    }

}
