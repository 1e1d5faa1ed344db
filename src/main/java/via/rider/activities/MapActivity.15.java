/*
 * Map screen that turns periodic heartbeat responses into ride state, map markers, dialogs and
 * analytics, and drives booking requests through a shared credentials gate.
 * processHeartBeatResponse2 is the central path: it updates counters and the trip support button,
 * stores the current ride, then branches on the pending ride status into the driver-search,
 * no-driver or active-ride handling. Before sending a request, withCredentials may reset the ride
 * display, and it falls back to stopping the heartbeat when credentials are missing. Camera moves
 * keep the banner clear of markers and re-check the service area before refreshing or clearing
 * proposals.
 */
package via.rider.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import via.rider.ViaRiderApplication;
import via.rider.activities.route.walking.WalkingRouteService;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.support.TripSupportIconEvent;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.ResultCallback;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ProposalView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.routetask.ProposalController;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.LoadingDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.ProposalAcceptedEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.auth.BookingRequest;
import via.rider.frontend.booking.location.Location2;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.DoEtaText;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.support.TripSupport;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.GetFeedbackParamsRequest;
import via.rider.frontend.request.ProposalDetailsRequest;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressData;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.BookingErrorHandler;
import via.rider.util.DateTimeHelper;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtil;
import via.rider.util.PermissionHandler;

public class MapActivity extends AddressSearchActivity
		implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

	protected static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);
	private PermissionHandler debouncer = new PermissionHandler();
	/**
	 * Static, so it is shared by every instance; it is set true before opening the driver-search
	 * screen so later heartbeats do not open it again.
	 */
	public static volatile boolean instanceVisible = false;
	TravelReasonRepository travelReasonRepository;
	RideFeedbackRepository rideFeedbackRepository;

	protected boolean bookingActive = false;
	private boolean autocompleteZoomMode = false;
	protected boolean bookingInProgress = false;
	protected int heartbeatIntervalMs = 30000;
	private boolean autoRefreshEnabled = true;
	boolean isDriverSearchCancelled = false;
	/**
	 * Reset at the start of each status comparison in processHeartBeatResponse2 and read later in
	 * the same call to report location once a ride has ended.
	 */
	private boolean wasRideStatusChanged = false;
	private PendingRideStatus lastRideStatus = null;
	/**
	 * Last prescheduled ride count seen in a heartbeat; an event is posted only when a new count
	 * differs from this value.
	 */
	private int pendingRequestCount = 0;

	protected String originName;
	protected String currentAddress;
	protected String destinationName;
	protected LatLng pickupLatLng;
	protected LatLng dropoffLatLng;

	@Nullable
	protected LatLng destinationLatLng;
	protected Long proposalId;
	protected BottomSheetController bottomSheetController2;
	protected PassengersBubble passengersBubble;
	protected InRideLocationButton inRideLocationButton;
	protected ActionBarController bottomSheetController3;
	protected View contentView;
	private PassengerDialog proposalDialog;
	protected BookingController2 bookingController;
	protected List<View> overlayViews;
	private WalkingRouteService heartbeatController;
	/**
	 * Currency.getInstance(Locale.US) always yields "USD", so proposal impressions report that
	 * code whatever the device locale is.
	 */
	String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

	protected ProposalView pickupBubble;

	private LastFeedbackRepository lastFeedbackRepository;
	private EmailVerificationRepository emailVerificationRepository;
	private AppsFlyerEventsRepository appsFlyerEventsRepository;
	protected RideProposalRepository rideProposalRepository;
	private RecentExpenseCodeRepository recentExpenseCodeRepository;
	private ProposalController bannerController;

	BottomDialog rateYourRideDialog;
	private LoadingDialog loadingDialog;
	private ProgressDialog noDriverDialog;

	private String dialogTitle;
	private String dialogMessage;
	private boolean autoZoomPending;
	private boolean tripSupportEventLogged;

	protected class CancelRideErrorListener implements ErrorListener {
		@Override
		public void onErrorResponse(APIError error) {
			// The general handler always runs first; the typed rethrow below only adds auth
			// handling or an error dialog when an autocomplete marker is present.
			getErrorHandler().handle(error);
			hideProgressLayout2();
			if (getGoogleMapController().getAutocompleteMarker() != null) {
				try {
					// Rethrowing lets the catch clauses tell an AuthError apart from other
					// APIErrors; the AuthError clause must stay first because it is the narrower
					// type.
					throw error;
				} catch (AuthError e) {
					AuthErrorHandler.handle(MapActivity.this, e);
				} catch (APIError e) {
					MapActivity.logger.debug("Cancel ride error");
					MapActivity.this.showError(e, (DialogInterface.OnClickListener) null);
				}
			}
			// Passengers and the controller state are reset on every error, whichever branch ran
			// above.
			passengerChangeStore.setPassengers((List) null);
			bottomSheetController3.setState(1);
		}
	}

	private TripSupportButton tripSupportButton;
	private TicketToggleButton ticketToggleButton;


	@Override
	public void onAddressSelected(AddressData address) {
		super.onAddressSelected(address);
		hideMapOverlay();
	}

	@Override
	protected void onCameraMoveUpdate(CameraPosition cameraPosition) {
		super.onCameraMoveUpdate(cameraPosition);
		// Marks the camera as moved after the base class has handled the update.
		getAddressController().setCameraMoved(true);
	}

	private void logProposalImpression(via.rider.frontend.booking.ride.RideProposal requestResponseProposal, RideSupplier rideSupplier, boolean isWavProposal, boolean isLowEmission, final Boolean isDoEtaPredictedByAlgo, final List<DoEtaText> availableDoEtaList, final String selectedDoEtaKey, int position, boolean isQrRideSelectedFromPool) {

		HashMap<String, String> properties = new HashMap<>();
		long current_time = System.currentTimeMillis();

		properties.put("proposal_id", String.valueOf(requestResponseProposal.getProposalId()));

		if (rideSupplier != null) {
			properties.put("ride_supplier", String.valueOf(rideSupplier.name().toLowerCase()));
		}

		Double puEta = requestResponseProposal.getRideInfo().getPickup().getEtaTime();

		if (puEta != null) {
			// The ETA is treated as seconds and the current time as milliseconds; for example an
			// ETA of 1000 with a clock of 700000 gives (1000000 - 700000) / 60000 = 5.0 minutes.
			// longValue drops any fractional seconds first.
			double min = (puEta.longValue() * 1000 - current_time) / 60000.0;

			String minutes = String.format(Locale.ENGLISH, getResources().getString(tcl.lyon.R.string.proposal_pu_eta_formatter), min);

			properties.put("pu_eta", minutes);

			logger.debug("CHECK_TIME, current = " + current_time + ", puETA = " + puEta + ", min = " + minutes + ", str = " + requestResponseProposal.getRideInfo().getPickup().getEtaDescription());

		}

		properties.put("walking_distance", String.valueOf(requestResponseProposal.getRideInfo().getPickup().getWalkingDistanceInMeters()));

		if (!TextUtils.isEmpty(requestResponseProposal.getRideInfo().getTollRoadText())) {
			properties.put("toll_cost", requestResponseProposal.getRideInfo().getTollRoadText());

		}
		// The flag values use two spellings: Yes/No for some keys and True/False for others, and
		// each key keeps its own pair.
		properties.put("is_qr", isQrRideSelectedFromPool ? "Yes" : "No");

		properties.put("is_wav", isWavProposal ? "True" : "False");

		double rideCost = computeRideCost(requestResponseProposal.getRideInfo());
		properties.put("ride_cost", String.valueOf(rideCost));

		properties.put("ride_cost_currency", currencyCode);

		properties.put("proposal_position", String.valueOf(position));

		// Price in minor units divided by 100, e.g. 1999 becomes 19.99; the property is added only
		// when the resolved Optional is present.
		Optional<Double> originalRideCostOptional = ObjectUtils.resolve(() -> requestResponseProposal.getRideInfo().getOriginalPrice().intValue() / 100.);


		if(originalRideCostOptional.isPresent())
			properties.put("original_ride_cost", String.valueOf(originalRideCostOptional.get()));

		ABTestingRepository abTestingRepository = new ABTestingRepository(this);

		properties.put("lp_proposal_original_price", abTestingRepository.isABBooleanEnabled("proposalOriginalPrice") ? "Yes" : "No");

		properties.put("is_low_emission", isLowEmission ? "Yes" : "No");

		// The drop-off ETA pair is logged only when a key is selected and a DoEtaText with the
		// same name exists in the list; the first match wins.
		if (!TextUtils.isEmpty(selectedDoEtaKey) && availableDoEtaList != null && !availableDoEtaList.isEmpty()) {
			for (DoEtaText doEta : availableDoEtaList) {
				if (doEta.getName().equals(selectedDoEtaKey)) {
					properties.put("do_eta_key", selectedDoEtaKey);
					properties.put("do_eta_value", doEta.getText());
					break;
				}
			}
		}

		if (isDoEtaPredictedByAlgo != null) {
			properties.put("is_do_eta_predicted_by_algo", isDoEtaPredictedByAlgo ? "True" : "False");
		}

		properties.put("is_prescehduled", (bookingController != null && bookingController.isPrescheduled()) ? "Yes" : "No");        //pre-scheduling

		AnalyticsLogger.logCustomProperty("proposal_impression", MParticle.EventType.Other, properties);
	}

	private double computeRideCost(via.rider.frontend.booking.ride.RideInfo2 rideInfo) {
		// Positive costs are scaled from minor units (1250 becomes 12.5), while zero or negative
		// values pass through unscaled, so 0 stays 0.
		return BigDecimal.valueOf(rideInfo.getRideCost().intValue() > 0 ? rideInfo.getRideCost().intValue() / 100. : rideInfo.getRideCost().intValue()).doubleValue();
	}

	private void handleAcceptedProposal(CurrentRideDetails currentRideDetails, RideSupplier rideSupplier, boolean isWavRide, final Boolean isDoEtaPredictedByAlgo) {
		LatLng dropoffPosition = null;

		// The ride id is cached before any map work so it is stored even if the ride info below
		// turns out to lack parts.
		if (currentRideDetails != null && currentRideDetails.getRideId() != null) {
			// Store rideId to cache
			logger.debug("handleAcceptedProposal saving ride Id: " + currentRideDetails.getRideId());
			rideIdStore.save(currentRideDetails.getRideId());
		}

		if (currentRideDetails != null) {
			via.rider.frontend.booking.ride.RideInfo2 rideInfo = currentRideDetails.getRideInfo();

			Location2 location = rideInfo.getDropoff().getLocation();

			// Get POI set by customer
			if (location != null && location.getLatlng() != null) {
				dropoffPosition = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
			} else {
				// Or use pin drop location
				dropoffPosition = dropoffLatLng;
			}

			logger.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);

			if (dropoffPosition != null && getGoogleMapController() != null) {
				getGoogleMapController().setDropoffPosition(dropoffPosition);
			}

			Integer qrCode = ObjectUtils.resolveOrNull(() -> rideInfo.getVanInfo().getQrCode());
			MapActivity context = this;
			getAcceptedProposalController().showAcceptedProposal(rideInfo, rideSupplier, this,
					currentRideDetails.getRideId(), currentRideDetails.isShowMaskedPhone(), isWavRide,
					isDoEtaPredictedByAlgo, qrCode,
					callback -> context.requestCameraPermission(callback));

			if (qrCode != null) {
				// First QR ride: record the impression and ask for camera permission with no
				// follow-up. Later, the reminder path asks once more, only when the van-is-here
				// timestamp is positive, and then opens the scanner.
				if (!PermissionHandler.wasQrImpressionShown()) {
					PermissionHandler.setQrImpressionShown(true);
					requestCameraPermission(granted -> {});
				} else if (!PermissionHandler.wasVanReminderShown() && currentRideDetails.getVanIsHereNotificationTs() > 0) {
					PermissionHandler.setVanReminderShown(true);
					requestCameraPermission(granted -> getAcceptedProposalController().showQrScanner(false));
				}
			}

			// Set booking source
			setBookingSource(rideSupplier);

			// set supplier type
			setSupplierType(rideSupplier);

			Location2 locationPu = rideInfo.getPickup().getLocation();

			if (getGoogleMapController() != null) {

				// Uses the server pickup location when present, otherwise the last stored
				// pickupLatLng.
				LatLng pickup = pickupLatLng;

				if (locationPu != null
						&& locationPu.getLatlng() != null) {
					pickup = new LatLng(locationPu.getLatlng().getLat(), locationPu.getLatlng().getLng());
				}

				getGoogleMapController().showPickupMarker(pickup, rideSupplier, isDuringRide2());

				// No-show countdown has already reached zero
				updateNoShowState(rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow().intValue() == 0);

				hideRideOptions();

			}

		}

		// Runs even when currentRideDetails is null, so a heartbeat without a ride still resets
		// ride mode and layout when no accepted proposal is showing.
		if (!getAcceptedProposalController().isActive()) {

			logger.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");

			getGoogleMapController().resetRideMode();
			resetMapLayout();
		}
	}

	private void setPickupFromManualSelection(via.rider.frontend.booking.ride.RideInfo rideInfo, via.rider.frontend.booking.location.PaymentMethodMap paymentMethodMap) {

		// Sets the origin before and after switchToPickupMode with the same coordinates, so the
		// value in effect after the mode switch is this manual selection.
		setOriginLatLng(new LatLng(rideInfo.getLatlng().getLat(), rideInfo.getLatlng().getLng()), "setPickupFromManualSelection");

		pickupLatLng = new LatLng(rideInfo.getLatlng().getLat(), rideInfo.getLatlng().getLng());

		// Address text joins the payment-method map label and the ride-info label with a comma.
		getAddressController().setAddressText(paymentMethodMap.getLabel() + ", " + rideInfo.getLabel());

		logger.debug("1CLICK_STEP2, Try to set pickup, selectedManualSelectionDialog");

		autoZoomPending = true;

		switchToPickupMode(true);

		setOriginLatLng(pickupLatLng, "setPickupFromManualSelection (mPickupLatLng)");

	}

	protected void processHeartBeatResponse2(HeartbeatResponse response) {

		logger.debug("processHeartBeatResponse 1");

		// Store prescheduled ride count and notify subscribers when it changes
		if (response != null && response.getPrescheduledRidesCount() != null) {

			int newPrescheduledRidesCount = response.getPrescheduledRidesCount();

			logger.debug("Prescheduled rides from HB response: count = " + newPrescheduledRidesCount + "; old count = " + pendingRequestCount);

			// Starting from 0, a first heartbeat reporting 0 posts nothing; one reporting 2 stores
			// 2 and posts once, and the next 2 is ignored.
			if (newPrescheduledRidesCount != pendingRequestCount) {

				pendingRequestCount = newPrescheduledRidesCount;

				ViaRiderApplication.getInstance().getEventBus().post(new ProposalAcceptedEvent(pendingRequestCount));
			}
		}

		// The trip support button is only updated while the bottom sheet is collapsed; when
		// expanded it is hidden instead.
		if (!bottomSheetController2.isExpanded()) {
			Boolean isPlusOneInUse = ObjectUtils.resolveOrElse(
					() -> getConfiguration().getAppConfigurationMap().getConcessionToggle().canShowOnMap(),
					false
			);

			if (!Boolean.TRUE.equals(isPlusOneInUse)) {
				TripSupport tripSupport = response != null ? response.getTripSupport() : null;
				// Map padding is reset to 0 only when the update reports the button as visible.
				tripSupportButton.update(tripSupport, visible -> {
					if (visible) {
						updateMapPadding(0);
					}
				});
			}

			// Logged once per activity instance: the flag is never cleared in this class.
			if (!tripSupportEventLogged) {
				AnalyticsTracker.getInstance().logEvent(new TripSupportIconEvent(tripSupportButton.getIconStateForMParticle(), featureFlags.isGoogleProxyEnabled()));
				tripSupportEventLogged = true;
			}
		} else {
			tripSupportButton.setVisibility(View.GONE);
		}

		CurrentRideDetails currentRideDetails = response.getCurrentRideDetails();
		PendingRideStatus rideStatus = currentRideDetails != null ? currentRideDetails.getRideStatus() : null;

		Integer cost = currentRideDetails != null && currentRideDetails.getRideInfo() != null ? currentRideDetails.getRideInfo().getRideCost() : null;

		// Cost is passed as null whenever there is no current ride or no ride info, so the tracker
		// sees every heartbeat.
		RideCostTracker.setRideCost(cost);

		//Update state if it exists in HB
		if (currentRideDetails != null && currentRideDetails.getRideId() != null) {
			setCurrentRideId(currentRideDetails.getRideId().longValue());

			rideStore.save(currentRideDetails);
		}

		if (response != null && !TextUtils.isEmpty(response.getLongEtaDissMsg())) {
			logger.debug("processHeartBeatResponse() calling showEtaDelayDialog");
			showDialog(response.getLongEtaDissMsg(), response.getRideSupplier());
		}

		wasRideStatusChanged = false;

		// Compares the previous status with the holder's current one rather than the status in
		// this response; the stored value is refreshed right after.
		if (!Objects.equals(lastRideStatus, RideStatusHolder.getInstance().getRideStatus())) {

			logger.debug("HB_RIDE_STATUS, old_status = " + lastRideStatus + ", new_status = " + rideStatus);

			rideState.setCurrentRideStatus(rideStatus);
			wasRideStatusChanged = true;

		}
		lastRideStatus = RideStatusHolder.getInstance().getRideStatus();

		if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(PendingRideStatus.SEARCHING_FOR_DRIVER)) {
			// Opens the driver-search screen only when no instance is marked visible and
			// autocompleteZoomMode is set; setting instanceVisible first prevents repeat launches
			// on the next heartbeat.
			if (!instanceVisible && autocompleteZoomMode) {
				logger.debug("OnHeartBeatResponse opening SearchForDriverActivity");
				proposalId = rideProposalRepository.updateProposalId(proposalId);
				instanceVisible = true;
				openSearchForDriver(proposalId, response.getRideSupplier(), false, false, true, true);
			}
		} else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(PendingRideStatus.NO_AVAILABLE_DRIVER)) {
			//handle error
			logger.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");

			ViaRiderApplication.getInstance().getEventBus().post(new NoAvailableDriverEvent(response.getNoAvailableDriverMessage()));

			long diff = DateTimeHelper.getTimeDifference(rideProposalRepository.getRideProposalTimestamp(), System.currentTimeMillis());

			// The dialog is shown and the stored proposal dropped only when getTimeDifference
			// returns less than 7 between the proposal timestamp and now.
			if (diff < 7) {

				logger.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");

				rideProposalRepository.drop();

				DialogUtils.showInfoDialog(MapActivity.this, response.getNoAvailableDriverMessage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(Activity.RESULT_CANCELED);
					}
				});
			}

			// With fewer than two proposals the booking flow is abandoned: the timer is stopped
			// and state cleared; with none the ride state is refreshed, with one the map becomes
			// interactive again.
			if (bookingController.getProposalsCount() < 2) {

				logger.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff");

				cancelTimer();
				proposalId = null;
				currentRideState = RideState.NONE;
				dropRepositories();
				if (bookingController.getProposalsCount() == 0) {
					refreshRideState();
				} else {
					enableMapInteraction();
				}
				pauseAll();
			}

		} else {
			// A feedback ride in the response takes priority; otherwise any stale pending-feedback
			// id is cleared together with its pending email state.
			if (response.getFeedbackRide() != null) {
				showRideFeedback(buildFeedbackParcel(response));
			} else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
				lastFeedbackRepository.clearPendingFeedbackRideId();
				EmailUtil.clearPendingFeedback(this);
			}

			// if not in a ride, check if current ride is still in HB
			if (currentRideDetails == null) {
				onEmptyRideDetails();

				if (wasRideStatusChanged) {
					AnalyticsUtils.reportLocation("ForterSDK: report location when ride is finished", featureFlags.isFortedSdkEnabled());
				}

				if (!bookingController.isActive() && getGoogleMapController() != null) {
					getGoogleMapController().onNoActiveRide();
				}
				// Returning here also skips the isDriverSearchCancelled reset at the end of the
				// method.
				return;
			} else {

				if (getGoogleMapController() != null) {
					getGoogleMapController().onRideActive();
				}

				showWavButton(false);
				setTicketToggleVisible(false);

			}


			// Runs once when auto refresh was off: it turns it back on and clears the previous
			// ride display before the new ride is drawn.
			if (!autoRefreshEnabled) {

				autoRefreshEnabled = true;

				// Saving ride ID to local cache, except for a CANCELLED ride
				if (!currentRideDetails.getRideStatus().equals(PendingRideStatus.CANCELLED)) {
					rideIdStore.save(currentRideDetails.getRideId());
				}

				//Clear map state
				resetRideDisplay();
				//reset expense code View
				getExpenseCodeController().reset();
				bookingInProgress = false;

				logger.debug("BOOK_FLOW, cancel timer 4");

				cancelTimer();

			}

			// Get ride info object from backend
			via.rider.frontend.booking.ride.RideInfo2 rideInfo = currentRideDetails.getRideInfo();

			// Get back if ride info invalid
			if (rideInfo == null) {
				return;
			}

			// Walking-to-destination visibility follows the server flag on every heartbeat.
			heartbeatController.getWalkingRouteState().setShowWalkToDestination(rideInfo.isShowWalkToDestination());

			// Initialize locations
			setOriginLatLng(ObjectUtils.resolveOrNull(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng()), "processHeartBeatResponse");
			destinationLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
			dropoffLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
			pickupLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng());

			logger.debug("CHECK_MPARTICLE, set dropoff = " + dropoffLatLng);
			logger.debug("CHECK_MPARTICLE, set pickup = " + pickupLatLng);

			handleRideStatus(response);
		}
		// Reached only by the paths that do not return early above.
		isDriverSearchCancelled = false;

		logger.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + currentRideState);
	}

	protected void showRideFeedback(RideFeedbackParcel feedbackParcel) {
		// Guards against stacking dialogs or showing one on a finishing activity;
		// showRateYourRideDialog repeats the check because the response arrives later.
		if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || isFinishing()) {
			return;
		}

		// Skips rides already shown (last ride id) or already rated, and clears the
		// pending-feedback markers so they are not tried again.
		if (lastFeedbackRepository.getLastRideId().equals(feedbackParcel.getRideId())
				|| rideFeedbackRepository.isFeedbackSent(feedbackParcel.getRideId())) {
			if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
				EmailUtil.clearPendingFeedback(this);
			}

			lastFeedbackRepository.clearPendingFeedbackRideId();

			return;
		}

		withCredentials(credentials -> {
			GetFeedbackParamsRequest request = new GetFeedbackParamsRequest(credentials, getClientDetails(), getCityId(),
					feedbackParcel.getRideId(), response -> {
				logger.debug("GetFeedbackParamsRequest response received");
				showRateYourRideDialog(response, feedbackParcel);
			}, error -> logger.debug("GetFeedbackParamsRequest response error " + error));

			request.send();
		});
		// Cleared right after the request is sent, before its response arrives; a failed request
		// only logs, so the dialog is not retried for this pending id.
		lastFeedbackRepository.clearPendingFeedbackRideId();
	}

	protected void showRateYourRideDialog(PostRideDataResponse response, RideFeedbackParcel feedbackParcel) {

		if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || isFinishing()) {
			logger.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s", isFinishing(), rateYourRideDialog != null && rateYourRideDialog.isShowing()));
			return;
		}

		// Recording the ride id before showing means later heartbeats for the same ride stop at
		// the first check in showRideFeedback.
		lastFeedbackRepository.setLastRideId(feedbackParcel.getRideId());

		rateYourRideDialog = new BottomDialog(this, response, new RateYourRideListener(this, feedbackParcel));

		// Not cancelable, so the dialog closes only through its listener.
		rateYourRideDialog.setCancelable(false);

		rateYourRideDialog.setRideId(feedbackParcel.getRideId());

		if (!isFinishing()) {

			logger.debug("showRateYourRideDialog: showing");

			rateYourRideDialog.show();

			AnalyticsLogger.logCustomProperty(
					"ride_review_impression",
					MParticle.EventType.Other,
					new HashMap<String, String>() {{
						put("ride_id", String.valueOf(feedbackParcel.getRideId()));
						put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
					}}
			);
		}
	}

	@Override
	public void onCameraMoved2(@NonNull CameraPosition cameraPosition) {
		super.onCameraMoved2(cameraPosition);

		mapWrapperLayout.refreshLayout();

		if (bannerController != null && mapWrapperLayout != null) {

			// Non-null rects are collected in the order info window, drop-off, autocomplete,
			// pickup and passed to the banner so it can avoid covering them.
			Rect infoWindow = mapWrapperLayout.getInfoWindowRect();
			Rect rectAutocomplete = mapWrapperLayout.getMarkerRect(getGoogleMapController().getAutocompleteMarker());
			Rect pickupRect = mapWrapperLayout.getMarkerRect(getGoogleMapController().getPickupMarker());
			Rect dropoffRect = mapWrapperLayout.getMarkerRect(getGoogleMapController().getDropoffMarker());
			List<Rect> rectList = new ArrayList<>();

			if (infoWindow != null) {
				rectList.add(infoWindow);
			}

			if (dropoffRect != null) {
				rectList.add(dropoffRect);
			}

			if (rectAutocomplete != null) {
				rectList.add(rectAutocomplete);
			}

			if (pickupRect != null) {
				rectList.add(pickupRect);
			}

			bannerController.setObstructingRects(rectList.toArray(new Rect[rectList.size()]));
		}

		// Synchronous service-area check on the pin position: outside clears the proposal, inside
		// refreshes the map state.
		if (canShowRideOptions()) {
			if (!isWithinServiceArea(getGoogleMapController().getPinMarker().getPosition())) {
				clearRideProposal();
			} else {
				refreshMapState();
			}
		}

		if (bottomSheetController3 != null
				&& getGoogleMapController() != null
				&& cameraPosition != null
				&& cameraPosition.target != null) {

			LatLng originalTarget = cameraPosition.target;

			if (canShowRideOptions()) {
				originalTarget = getGoogleMapController().getPinMarker().getPosition();
			}

			// A separate variable that is never reassigned, so the anonymous callback can capture
			// it; originalTarget itself is reassigned above and could not be captured.
			LatLng checkedTarget = originalTarget;

			// Asynchronous check limited to the listed suppliers; the result updates the
			// passengers text, repeats the in/out decision for the captured target and always
			// passes visibility on to the controller.
			getGoogleMapController().checkServiceArea(originalTarget, new ResultCallback() {

				@Override
				public void onResult(boolean visible) {
					if (visible) {
						passengersBubble.setText(bottomSheetController3.getPassengersText());

						if (canShowRideOptions()) {
							if (isWithinServiceArea(checkedTarget)) {
								refreshMapState();
							} else {
								clearRideProposal();
							}
						}
					} else if (canShowRideOptions()
							&& !isWithinServiceArea(checkedTarget)) {

						clearRideProposal();
					}

					bottomSheetController3.setInServiceArea(visible);
				}
			}, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE);
		}
	}

	protected void requestProposalDetails(boolean autoExtendSearch, int emptyProposalsReceivedCount) {
		withCredentials(credentials -> {

			// Sends the cached ride id, or null when none is stored; the success and error
			// listeners take over from here.
			ProposalDetailsRequest request = new ProposalDetailsRequest(credentials, getClientDetails(), rideIdStore.getRideId().orElse(null),
					getCityId(), getRideRequestData(), new CancelRideResponseListener(autoExtendSearch, emptyProposalsReceivedCount),
					new CancelRideErrorListener());

			request.send();
		});
	}

	protected void withCredentials(ActionCallback<BookingRequest> call) {

		// While auto refresh is on, every credentialed request first clears the ride display and
		// the expense code view.
		if (autoRefreshEnabled) {

			//Clear map state
			resetRideDisplay();
			//Clear expense code view
			getExpenseCodeController().reset();

			logger.debug("BOOK_FLOW, no button 2");
		}

		Optional<BookingRequest> requestOptional = credentialsProvider.getCredentials();
		// Without credentials the callback never runs; the heartbeat is stopped and the
		// missing-credentials flow takes over.
		if (requestOptional.isPresent()) {
			call.call(requestOptional.get());
		}
		else {
			logger.debug(String.format("auth credentials not found"));
			stopHeartbeat();
			BookingErrorHandler.handleMissingCredentials(this);
		}
	}

	@Override
	public void onConnectionFailed2(ConnectionResult result) {
		super.onConnectionFailed2(result);

		// Walking path updates are stopped after the base handler runs.
		stopWalkingPathUpdates();
		logger.debug("BOOK_FLOW, onApiClientConnectionFailed");
	}


}
