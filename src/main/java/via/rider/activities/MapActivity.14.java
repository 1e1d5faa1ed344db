/*
 * Runs the rider's map screen through booking: setting the dropoff, requesting a proposal,
 * cancelling it, and handling an accepted proposal. The usual path is setDropOffAddress, which
 * applies the dropoff text and then takes one of three routes: prescheduled validation, the
 * blocked on-demand handler, or requestProposal. requestProposal builds a booking request,
 * validates the dropoff and sends the proposal request with the passenger count. An accepted
 * response goes to handleAcceptProposalResponse, which moves the screen into the accepted-ride
 * state and drives the heartbeat. The methods share pickupLatLng, dropoffLatLng, proposalId,
 * proposalType and the cancellingProposal and bookingInProgress flags, so each step reads what the
 * step before it left behind.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsManager;
import via.rider.analytics.events.proposal.ProposalsShownEvent;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressListener;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.ResultListener;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ViaDialog;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.AppMode;
import via.rider.config.BatteryOptimization;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BookingDetailsController;
import via.rider.controllers.PickupDropoffController;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.BookingStage;
import via.rider.eventbus.event.ProposalSheetState;
import via.rider.eventbus.event.RideBookedEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.address.GeocodedAddress;
import via.rider.frontend.entity.booking.BookingRequest;
import via.rider.frontend.booking.ride.DoEtaInfo;
import via.rider.frontend.booking.ride.DoEtaText;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.proposal.ProposalOption;
import via.rider.frontend.entity.proposal.ProposalType;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideRequestParams;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ValidatePrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.PopupMessageResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.BookingState;
import via.rider.model.FavoriteAddress;
import via.rider.model.LocationSelectionTracker;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.theme.SeasonalIcon;
import via.rider.util.AppSessionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LocationLogger;
import via.rider.util.LocationUtils;
import via.rider.util.PermissionHandler;
import via.rider.util.address.ResolveAddressRequest;
import via.rider.util.address.geocode.AddressProvider;
import via.rider.util.address.geocode.GeocodeQuery;
import via.rider.util.address.geocode.GeocoderOptions;
import via.rider.util.address.geocode.ReverseGeocoder;

/**
 * Screen controller that holds the booking state shared by the proposal, cancel and accept steps
 * below; most UI work is delegated to controllers returned by inherited getters.
 */
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected BookingController2 proposalController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected BookingDetailsController bookingDetailsController;
    private RideCounterRepository rideCounterRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    private EmailVerificationRepository emailVerificationRepository;
    protected String statusMessage;
    protected ViaDialog activeDialog;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private AnnouncementDialog2 announcementDialog;
    private EtaDelayDialog etaDelayDialog;
    protected List<View> overlayViews;

    /**
     * Rider's origin; handleAcceptProposalResponse replaces it through setOriginLatLng with the
     * origin the server returns.
     */
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;

    private TicketToggleButton ticketToggleButton;

    protected String destinationAddress;
    protected String destinationName;
    protected String destinationForProposal;
    protected String currentAddress;
    private String acceptProposalMessage;
    protected Long proposalId;
    /**
     * Proposal request in flight, if any; confirmCancelProposal cancels it when it is non-null.
     */
    private ProposalRequest proposalRequest;
    double distanceMiles;
    /**
     * Prescheduled-series validation request in flight; confirmCancelProposal cancels it together
     * with proposalRequest.
     */
    ValidatePrescheduledRecurringSeriesRideRequest pendingRequest;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    private boolean dropoffLocked;
    private String lastAddressSource;
    private ErrorDialog errorDialog;
    protected Integer originPolygonId;
    protected Integer destinationPolygonId;
    protected ProposalType proposalType;
    /**
     * Set together with adjustedDropoffLatLng. requestProposal compares the two and clears both
     * once the check has run.
     */
    private LatLng originalDropoffLatLng;
    private LatLng adjustedDropoffLatLng;
    private boolean dropoffConfirmed;
    private PermissionHandler permissionHandler = new PermissionHandler();
    private boolean pickupDropoffViewsDisabled = false;
    protected boolean flowStarted = false;
    protected boolean rideBooked = false;
    protected boolean addPickupAddress = true;
    protected boolean addDropoffAddress = true;
    /**
     * Becomes false again when the cancel is confirmed or when the rider declines the confirmation
     * dialog.
     */
    protected boolean cancellingProposal = false;
    protected boolean bookingInProgress = false;
    protected boolean proposalRequested = false;
    protected boolean dropoffFromMap = false;
    protected LocationSelectionTracker locationSelectionTracker = new LocationSelectionTracker();
    /**
     * Passed to locationSelectionTracker on every proposal request to record how the addresses
     * were chosen.
     */
    protected int addressSelectionSource = 0;
    /**
     * When true, an accept response updates only the bookkeeping and skips the accepted-ride flow
     * (markers, heartbeat, finishBooking).
     */
    protected boolean skipAcceptedFlow = false;
    /**
     * When true, declining the cancel confirmation restores the booking views.
     */
    protected boolean restoreAfterCancel = false;
    private long proposalRequestTime = 0L;
    /**
     * Every accept response resets this to COLLAPSE.
     */
    private ProposalSheetState proposalSheetState = ProposalSheetState.COLLAPSE;
    /**
     * Starts as the US currency code; logProposalsShown overwrites it with the response's code on
     * its worker thread.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

    // Supplies the address texts currently shown for pickup and dropoff
    private AddressProvider addressProvider = new AddressProvider() {
        @Override
        public String getAddress(AddressType type) {
            // Only PICKUP and DROPOFF have texts; any other type yields null.
            switch (type) {
                case PICKUP:
                    return MapActivity.this.getAddressController().getPickupAddress();
                case DROPOFF:
                    return MapActivity.this.getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Two-way dialog callback; showPopupDialog wires only onPositive, to its single OK button.
     */
    protected interface DialogActionListener {
        void onPositive();

        void onNegative();
    }

    /**
     * Refreshes heartbeat state before the markers, so updateMarkers runs after onHeartbeat has
     * applied the response; forceMarkersUpdate decides whether the markers are redrawn even if
     * unchanged.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            onHeartbeat(response);
            updateMarkers(response, forceMarkersUpdate);
        }
    }

    public interface SimpleCallback {
        void method();
    }

    /**
     * confirms cancel proposal request by rider
     *
     * @param callback notified with true once the proposal is cancelled
     */
    private void confirmCancelProposal(@Nullable ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: confirmed.");

        // Both in-flight requests are cancelled before the proposal state is cleared. Either may
        // be null when nothing was sent.
        if (proposalRequest != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled() + ", isExecuted = " + proposalRequest.isExecuted());
            proposalRequest.cancel();
        }
        if (pendingRequest != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ValidatePrescheduledRecurringSeriesRideRequest, isCancelled = " + pendingRequest.isCancelled() + ", isExecuted = " + pendingRequest.isExecuted());
            pendingRequest.cancel();
        }

        // Clearing the id and type makes later steps treat the screen as having no active
        // proposal.
        proposalId = null;
        proposalType = null;

        getBottomButtonsController().reset();

        LOGGER.debug("confirmCancelProposal");

        // The proposal list is cleared before the sheet is hidden, so hidden proposals are not
        // kept.
        proposalController.clearProposals();

        proposalController.hideProposals();
        enableMapInteraction();
        // The flags are reset before the callback runs, so the callback sees an idle screen; on
        // this path the callback always receives true.
        cancellingProposal = false;
        bookingInProgress = false;
        if (callback != null) {
            callback.call(true);
        }
    }

    /**
     * Set the dropoff address and submit a proposal request if the pickup address is
     * already set.
     *
     * @param toConfirmLocation whether the user needs to confirm the location.
     * @param address           AddressData
     */
    public void setDropOffAddress(boolean toConfirmLocation, AddressData address, String source) {

        LocationLogger.logDropoffSet(source, toConfirmLocation);

        // Offline: only a connection dialog is shown and top-view clicks are re-enabled; no
        // proposal is requested.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> onConnectionDialogDismissed());
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 17");
            enableTopViewClicks();
        } else if (pickupLatLng != null) { // pickup and drop off set
            LOGGER.debug("setDropOff()");
            setupMapListeners();
            LOGGER.debug("dropoff set:" + dropoffLatLng.toString());
            // is_taxi_only is "True" only when both pickup and dropoff are taxi-only. With no map
            // controller or point, the event is logged with null properties.
            logEvent("Request ride", getMapController() != null && dropoffLatLng != null && pickupLatLng != null ? new HashMap<String, String>() {{ put("is_taxi_only", (getMapController().isTaxiOnly(dropoffLatLng) && getMapController().isTaxiOnly(pickupLatLng)) ? "True" : "False"); }} : null);
            // An empty address text means only the point is known, so the dropoff is
            // reverse-resolved first and the booking steps continue in the listener.
            if (TextUtils.isEmpty(address.getAddress())) {
                ResolveAddressRequest request = new ResolveAddressRequest(dropoffLatLng, AddressType.DROPOFF, false, new AddressListener() {
                    @Override
                    public void onAddress(AddressData resolvedAddress) {
                        LOGGER.debug("BOOK_FLOW, onAddress: setDropoff. address = " + resolvedAddress);
                        applyDropoffAddress(toConfirmLocation, resolvedAddress);
                            currentAddress = null;
                            LOGGER.debug("BOOK_FLOW, no button 4");
                            getBottomButtonsController().showButton(PickupDropoffController.ButtonType.ACCEPTING_PROPOSAL);

                        getMapController().hidePickupPin();
                        getMapController().clearRoute();
                        // Route order: a scheduled time wins and leads to prescheduled validation.
                        // Otherwise a config that blocks on-demand booking goes to its handler,
                        // and only then is a proposal requested. Example: no scheduled time and
                        // blocking off leads to requestProposal.
                        if (proposalController != null && proposalController.getScheduledTime() != null) {
                            requestPrescheduledRideValidation(true);
                        } else if (riderConfig.shouldBlockOnDemandBooking()) {
                            handleBlockedOnDemandBooking();
                        } else {
                            requestProposal("setDropOff: no current address");
                        }
                    }
                });
                resolveAddress(request, addressProvider);
            } else {
                applyDropoffAddress(toConfirmLocation, address);
                    currentAddress = null;
                    LOGGER.debug("BOOK_FLOW, no button 4");
                    getBottomButtonsController().showButton(PickupDropoffController.ButtonType.ACCEPTING_PROPOSAL);

                getMapController().hidePickupPin();
                getMapController().clearRoute();
                if (proposalController != null && proposalController.getScheduledTime() != null) {
                    requestPrescheduledRideValidation(true);
                } else if (riderConfig.shouldBlockOnDemandBooking()) {
                    handleBlockedOnDemandBooking();
                } else {
                    requestProposal("setDropOff");
                }
            }
        } else {
            // No pickup yet: nothing is booked and only top-view clicks are re-enabled.
            enableTopViewClicks();
        }
    }

    private void showEtaDelayDialog(@NonNull String message, @Nullable RideSupplier rideSupplier) {
        // Reads as (showing dialog) OR finishing, so an existing dialog is never stacked and a
        // closing activity never shows one.
        if (etaDelayDialog != null && etaDelayDialog.isShowing() || isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog=" + etaDelayDialog);
            return;
        }
        LOGGER.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        // Not cancelable, so the rider must use the dialog's own controls to close it.
        etaDelayDialog = new EtaDelayDialog(this, message, rideSupplier);
        etaDelayDialog.setCancelable(false);
        // Finishing is checked again right before show().
        if (!isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            etaDelayDialog.show();
        } else {
            LOGGER.warning("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    /**
     * @return false when the location lies close to one of the favorite addresses
     */
    private boolean isFarFromFavorites(Location location) {
        // An empty favorites list returns true. The loop stops at the first favorite that lies
        // within the radius.
        for (FavoriteAddress favorite : getFavoriteAddresses()) {
            Location favoriteLocation = new Location("");
            favoriteLocation.setLatitude(favorite.getLatitude());
            favoriteLocation.setLongitude(favorite.getLongitude());
            // Location.distanceTo gives meters; the comparison is strict, so a point exactly on
            // the radius counts as far.
            float distanceTo = favoriteLocation.distanceTo(location);
            if (distanceTo < AppConstants.FAVORITE_SUGGESTION_RADIUS.intValue()) {
                LOGGER.debug("FILTER_SUGGESTIONS, FAVORITES, distance = " + distanceTo);
                return false;
            }
        }
        return true;
    }

    protected void setRideSupplier(RideSupplier supplier) {
        rideSupplier = supplier;
    }

    protected void requestProposal(String source) {
        LocationLogger.logProposalRequest(source);
        // The old proposal id and type are dropped before anything else, so a failed or early
        // return never leaves a stale proposal.
        proposalId = null;
        proposalType = null;
        if (!ConnectivityUtils.isConnected(this)) {
            // When the connection dialog is dismissed, the booking views are restored and top-view
            // clicks are re-enabled, leaving the screen usable again.
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                restoreBookingViews();
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 1");
                enableTopViewClicks();
            });
        } else {
            LOGGER.debug("requestProposal()");
            if (pickupLatLng != null && dropoffLatLng != null) {
                // This runs only when the current dropoff is the adjusted point that was recorded
                // next to its original.
                if (originalDropoffLatLng != null && adjustedDropoffLatLng != null && adjustedDropoffLatLng.equals(dropoffLatLng)) {
                    // the dropoff moved too far away from its original spot, so its address is looked up again
                    if (SphericalUtil.computeDistanceBetween(originalDropoffLatLng, dropoffLatLng) > AppConstants.DROPOFF_CHANGE_DISTANCE.intValue()) {
                        new ReverseGeocoder(this, new GeocoderOptions(true))
                                .resolve(new GeocodeQuery(dropoffLatLng, AddressType.DROPOFF),
                                        result -> setDropoffAddressText(result.getAddressData().getAddress()),
                                        error -> setDropoffAddressText((String) null));
                    }
                    // Both points are cleared whatever the distance, so the check runs once per
                    // adjustment.
                    originalDropoffLatLng = null;
                    adjustedDropoffLatLng = null;
                }
                LocationLogger.logOrigin(originLatLng);
                getAddressController().setBookingMode(true);
                // Any earlier pricing breakdown is dropped before the current passenger count is
                // saved for the new proposal.
                pricingBreakdownRepository.drop();
                pricingBreakdownRepository.savePassengersCount(bookingDetailsController.getPassengersCount());
                // The tracker must be updated before its flags are read; addPickupAddress and
                // addDropoffAddress come from this update.
                locationSelectionTracker.update(getAddressController(), pickupLatLng, dropoffLatLng);
                locationSelectionTracker.setSelectionSource(addressSelectionSource);
                addPickupAddress = locationSelectionTracker.isPickupAddressAdded();
                LOGGER.debug("1CLICK_STEP2, add pickup address = " + addPickupAddress + "; " + pickupLatLng);
                addDropoffAddress = locationSelectionTracker.isDropoffAddressAdded();
                LOGGER.debug("1CLICK_STEP2, add dropoff address = " + addDropoffAddress + "; " + dropoffLatLng);
                // Building the request is asynchronous. Views are disabled and loading is shown
                // only once the request exists, and the dropoff is validated before the proposal
                // is sent.
                buildBookingRequest(new ActionCallback<BookingRequest>() {
                    @Override
                    public void call(BookingRequest bookingRequest) {
                        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 4");
                        disableViewsWhileSettingPickupDropoff();
                        showProposalLoading("requestProposal");
                        LOGGER.debug("BOOK_FLOW, onAddress: send proposal request");
                        validateLocation(LocationUtils.toLocation(dropoffLatLng), (ResultListener) valid -> {
                            BookingDetailsController detailsController = bookingDetailsController;
                            // The passenger count falls back to 1 when the details controller is
                            // null at callback time.
                            sendProposalRequest(bookingRequest, false, detailsController != null ? detailsController.getPassengersCount() : 1);
                        }, new RequestFailureInvestigation(getClass(), "requestProposal"));
                    }
                });
                // Returns so that the fall-through below, which re-enables clicks, runs only when
                // a point is missing.
                return;
            }
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
            enableTopViewClicks();
        }
    }

    /**
     * The map controller gets the plain paddings plus the button heights. The booking details view
     * gets a bottom padding that centers content in the space left between the paddings.
     */
    public void updateMapPaddings(int extraTopPadding) {
        int topPaddings = getTopPadding() + extraTopPadding;
        int bottomPaddings = getBottomPadding();
        int supportButtonHeight = getSupportButtonHeight();
        int ticketToggleButtonHeight = getTicketToggleButtonHeight();
        if (getMapController() != null) {
            getMapController().setPadding(topPaddings, bottomPaddings + supportButtonHeight + ticketToggleButtonHeight);
        }
        int notchHeight = 0;
        if (bookingDetailsController != null) {
            if (getMapViewHeight() > 0) {
                // Example: map height 2000, top 200, bottom 600 gives (2000 - 600 - 200) / 2 + 600
                // = 1200. A 100 navigation bar makes it 1300, and an 80 notch adds 40 for 1340.
                bottomPaddings = (getMapViewHeight() - bottomPaddings - topPaddings) / 2 + bottomPaddings;
                if (navigationBarHeight > 0) {
                    bottomPaddings += navigationBarHeight;
                }
                // Display cutouts can only be read from API 28. Earlier versions, or a missing
                // inset or cutout, count as no notch.
                if (Build.VERSION.SDK_INT >= 28 && getWindow().getDecorView().getRootWindowInsets() != null
                        && getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                    notchHeight = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                    if (notchHeight > 0) {
                        bottomPaddings += notchHeight / 2;
                    }
                } else {
                    notchHeight = 0;
                }
                // Once the bottom value is centered it absorbs the top padding, so the top padding
                // is zeroed. With a zero map height the raw paddings are used unchanged.
                topPaddings = 0;
            }
            // Half the button heights is added, using integer division. Example: 60 and 40 give
            // 50, so 1340 becomes 1390.
            bookingDetailsController.setMapPadding(topPaddings, (supportButtonHeight + ticketToggleButtonHeight) / 2 + bottomPaddings);
        }
        LOGGER.debug("AUTOCOMPLETE_ZOOM, topPaddings = " + topPaddings + ", bottomPaddings = " + bottomPaddings + ", supportBtnHeight = " + supportButtonHeight
                + ", ticketToggleBtnHeight = " + ticketToggleButtonHeight + ", mNavigationBarHeight = " + navigationBarHeight + ", notchHeight = " + notchHeight);
    }

    private void startRequestWithParams(RideRequestParams params) {
        // The request is built the same way as in requestProposal; the params travel inside
        // BookingRequestCallback, which receives the built request.
        buildBookingRequest(new BookingRequestCallback(params));
    }

    @Override
    public void showSimpleProgress(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden spinner also gives up its layout space.
        findViewById(tcl.lyon.R.id.rlSimpleProgress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds keys to the caller's map, so the map must be non-null and mutable. is_taxi_only is
     * added only when both the map controller and the point exist.
     */
    public void logRideRequestedAnalytics(Map<String, String> properties, LatLng latLng) {
        if (getMapController() != null && latLng != null) {
            properties.put("is_taxi_only", getMapController().isTaxiOnly(latLng) ? "True" : "False");
        }
        properties.put("is_generated_by_deeplink", String.valueOf(deeplink != null));
        // Outside kiosk mode the value is the literal text "NULL", not a null value.
        properties.put("source", AppMode.Kiosk.isEnabled() ? "kiosk" : "NULL");
        GeocodedAddress.LocationType locationType = getGeocodeController().getLocationType(AddressType.DROPOFF);
        if (locationType != null) {
            properties.put("google_location_type", locationType.name());
        }
        // Polygon ids are included only when known; missing ids leave their keys out.
        if (originPolygonId != null) {
            properties.put("origin_polygon_id", String.valueOf(originPolygonId));
        }
        if (destinationPolygonId != null) {
            properties.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }
        AnalyticsLogger.logCustomProperty("requested ride - set pickup and drop off", MParticle.EventType.Transaction,
                properties);
    }

    /**
     * Only the OK button exists, so the listener's onNegative is never called from here. The
     * listener must be non-null when OK is tapped.
     */
    private ViaDialog showPopupDialog(PopupMessageResponse response, DialogActionListener listener) {
        return DialogUtils.showMessageDialog(this, response.getPopupHeader(), response.getPopupMessage(), getString(tcl.lyon.R.string.okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                });
    }

    private double distanceInMiles(LatLng from, LatLng to) {
        // Meters are divided by 1609.344 (meters per mile) and rounded to one decimal with US
        // symbols, so the formatted text always uses '.' and Double.valueOf can parse it on any
        // locale. Example: 2414 m is about 1.49999 miles, which formats as "1.5".
        return Double.valueOf(new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))
                .format(SphericalUtil.computeDistanceBetween(from, to) / 1609.344));
    }

    public void updateDropoffMarkerIcon(RideSupplier supplier) {
        if (getMapController() != null) {
            // VIA, VIA_PRIVATE, FLEX and SHARED_TAXI share the standard seasonal marker and
            // VIA_EXPRESS gets its own. Any other supplier leaves the current icon in place.
            switch (supplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.DROPOFF_MARKER));
                    break;
                default:
                    break;
            }
        }
    }

    private void handleAcceptProposalResponse(@NonNull BookingRequest bookingRequest, @NonNull AcceptProposalResponse response) {
        // A kiosk session is reset as soon as a booking is accepted.
        if (AppMode.Kiosk.isEnabled()) {
            AppSessionUtils.getInstance().resetSession();
        }
        getActiveRideController().onProposalAccepted(response);
        getBottomButtonsController().setBookingStage(BookingStage.BOOKED);
        if (proposalController != null) {
            proposalType = proposalController.getProposalType();
        }
        LOGGER.debug("HB_ISSUE, proposal_type = " + proposalType);
        // The ride id is posted as null when the response has no ride details.
        ViaRiderApplication.getInstance().getEventBus()
                .post(new RideBookedEvent(response.getRideDetails() != null ? response.getRideDetails().getRideId() : null));
        setRideBooked(true);
        acceptProposalMessage = response.getAcceptProposalMessage();
        // The full accepted flow needs a controller, a non-PENDING type and skipAcceptedFlow off.
        // Otherwise only the bookkeeping above and the sheet reset below take effect.
        if (proposalController != null && !proposalController.getProposalType().equals(ProposalType.PENDING) && !skipAcceptedFlow) {
            LOGGER.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
            cancelProposalTimer();
            // The four points are replaced only when the response carries ride info with both
            // origin and destination; otherwise the local points stay as they were.
            if (response.getRideDetails() != null && response.getRideDetails().getRideInfo() != null
                    && response.getRideDetails().getRideInfo().getOrigin() != null
                    && response.getRideDetails().getRideInfo().getDestination() != null) {
                setOriginLatLng(LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getOrigin()), "handleAcceptProposalResponse");
                pickupLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getPickup().getLocation());
                dropoffLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDropoff().getLocation());
                destinationLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDestination());
            }
            LOGGER.debug("ACCEPTED_PROPOSAL, AcceptProposalResponse handleAcceptedProposal: " + response.getRideSupplier());
            showRideDetails(response.getRideDetails(), true, response.getRideSupplier(), false, null);
            LOGGER.debug("BOOK_FLOW, showCancelAcceptedRideButton");
            bookingState = BookingState.ACCEPTED_RIDE;
            if (response.getRideDetails() != null && response.getRideSupplier() != null) {
                LOGGER.debug("VanMarker: update markers");
                // A heartbeat-shaped response is built from the accept data and forced through
                // updateMarkers, so the vehicle markers are drawn before the first real heartbeat
                // arrives.
                updateMarkers(new HeartbeatResponse(response.getUUID(), response.getRideDetails(), null, null, null, null, null, null, null,
                        response.getRideSupplier(), null, null, null, null, null, null, null, null), true);
            }
            // A stopped heartbeat is started. A running one is not restarted; an important
            // heartbeat is sent at once instead.
            if (!getHeartbeatController().isRunning()) {
                getHeartbeatController().start();
            } else {
                LOGGER.debug("sendAcceptedProposalRequest sending important hearbeat");
                sendImportantHeartbeat(createHeartbeatListener());
            }
            // A non-empty server message is shown first. Without one, the booking is finished
            // straight away.
            if (!TextUtils.isEmpty(acceptProposalMessage)) {
                showAcceptProposalMessage();
            } else {
                finishBooking(bookingRequest);
            }
            // Battery optimization picks its own interval; otherwise the fixed 10000 is used.
            if (BatteryOptimization.getInstance().isEnabled()) {
                scheduleHeartbeat(BatteryOptimization.Interval.WFR_VAN_FAR.getValue(), "Proposal Accepted Battery Efficient");
            } else {
                scheduleHeartbeat(10000, "Proposal Accepted");
            }
        }
        // Runs on every accept response, including the ones that skip the accepted flow.
        proposalSheetState = ProposalSheetState.COLLAPSE;
    }

    private void askToCancelProposal(@Nullable ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal");
        // With no controller the code cannot rule out a confirmation, so the dialog is shown.
        // Confirmation is skipped only when the controller says none is needed.
        if (proposalController != null && !proposalController.needsCancelConfirmation()) {
            confirmCancelProposal(callback);
        } else {
            // The dialog is kept in activeDialog. Yes goes through the same confirmCancelProposal
            // path as the no-dialog branch.
            activeDialog = DialogUtils.showConfirmationDialog(this, getString(tcl.lyon.R.string.proposal_cancelled), getString(tcl.lyon.R.string.yes),
                    (dialog, which) -> confirmCancelProposal(callback), getString(tcl.lyon.R.string.no), (dialog, which) -> {
                        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: declined.");
                        // Declining leaves the proposal in place, clears only the cancelling flag
                        // and reports false to the callback.
                        cancellingProposal = false;
                        if (restoreAfterCancel) {
                            restoreBookingViews();
                        }
                        if (callback != null) {
                            callback.call(false);
                        }
                    }, false);
        }
    }

    public void logProposalsShown(ProposalResponse response, String source) {
        // Runs on a new thread, so the A/B lookup and per-option logging never block the caller;
        // the summary event is tracked from that thread too.
        new Thread(() -> {
            currencyCode = response.getCurrencyCode();
            String dropoffEtaVariable = new ABTestingRepository(this).getABStringVariable("proposalDropoffETA");
            int proposalCount;
            int publicTransportCount;
            if (response.getProposals() != null) {
                proposalCount = 0;
                publicTransportCount = 0;
                for (ProposalOption option : response.getProposals()) {
                    // The QR badge is logged as shown only when the option has a QR code and the
                    // badge flag is set; a missing flag counts as false.
                    boolean hasQrCode = ObjectUtils.resolve(() -> option.getProposal().getRideInfo().getVanInfo().getQrCode())
                            .isPresent();
                    Boolean qrBadgeDisplayed = ObjectUtils.resolveOrElse(() -> option.getProposal().isQrBadgeDisplayed(), false);
                    Proposal proposal = option.getProposal();
                    RideSupplier rideSupplier = option.getRideSupplier();
                    boolean wav = option.isWav();
                    boolean lowEmission = option.getProposal().isLowEmission();
                    DoEtaInfo doEtaInfo = option.getDoEtaInfo();
                    List<DoEtaText> doEtaTexts = null;
                    // Stays null when the option has no ETA info, which keeps "unknown" apart from
                    // false.
                    Boolean doEtaPredicatedByAlgo = doEtaInfo != null ? option.getDoEtaInfo().isDoEtaPredicatedByAlgo() : null;
                    if (option.getDoEtaInfo() != null) {
                        doEtaTexts = option.getDoEtaInfo().getDoEtaTexts();
                    }
                    // proposalCount is still the option's zero-based position when it is passed.
                    // Example: three options where the last is PUBLIC_TRANSPORT are logged at 0, 1
                    // and 2, and the totals become 3 and 1.
                    logProposalOption(proposal, rideSupplier, wav, lowEmission, doEtaPredicatedByAlgo, doEtaTexts, dropoffEtaVariable, proposalCount,
                            hasQrCode && qrBadgeDisplayed);
                    proposalCount++;
                    if (RideSupplier.PUBLIC_TRANSPORT.equals(option.getRideSupplier())) {
                        publicTransportCount++;
                    }
                }
            } else {
                // A single proposal is logged only when it has an id, at position 0 with default
                // flags, yet both totals still report 0.
                if (response.getProposal() != null && response.getProposal().getProposalId() != null) {
                    LOGGER.debug("MPARTICLE_CHECK, is single proposal");
                    logProposalOption(response.getProposal(), response.getRideSupplier(), false, false, null, null, null, 0, false);
                }
                proposalCount = 0;
                publicTransportCount = 0;
            }
            // Tracked on every call, so an empty response still records zero shown proposals.
            AnalyticsManager.getInstance().track(new ProposalsShownEvent(response.getUUID(), proposalCount, publicTransportCount));
        }).start();
    }

    public void setDestination(AddressData address) {

        String mapLocation = getString(tcl.lyon.R.string.dropoff_marker_location);
        // When the text equals the dropoff-marker placeholder, the stored destination is cleared
        // and only the placeholder is shown.
        if (mapLocation.equals(address.getAddress())) {
            clearDestinationAddress();
            getAddressController().setDropoffText(mapLocation);
        } else {
            // All three forms are kept: full, short and proposal text. Only the full form is shown
            // in the dropoff field.
            destinationAddress = address.getAddress();
            destinationName = address.getShortAddress();
            destinationForProposal = address.getAddressForProposal();
            LOGGER.debug("ADDRESS_ISSUES, destination = " + destinationAddress + ", destinationShort = " + destinationName + ", destinationForProposal = " + destinationForProposal);
            getAddressController().setDropoffText(destinationAddress);
        }

        // An open proposal sheet gets the new destination text and the suggestions are re-bound.
        // proposalController must be non-null at this point.
        if (proposalController.isShowingProposals()) {
            proposalController.updateDestination(destinationForProposal);
            this.bindSuggestionsController();
        }

    }
}
