/*
 * Runs the main map screen of the rider booking flow: choosing pickup and dropoff, requesting and
 * showing ride proposals, booking, and following a ride once it is accepted. Most of the work is
 * done by controllers (top bar, dropoff suggestions, proposal, booking, map, address) that this
 * activity drives from its lifecycle callbacks and from main-thread event bus subscribers. The
 * usual path runs from camera and suggestion events, through address resolution and the dropoff
 * animation, to a proposal request and then the book button. A heartbeat runs between onStart and
 * onStop, and its errors are passed to the ride and map controllers. Flags such as
 * heartbeatRequired, isDropoffBlocked and bookingRetryPending carry state from event handlers into
 * onResume.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.transition.TransitionManager;
import com.google.android.gms.maps.model.LatLng;
import com.leanplum.Leanplum;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.AddressResolvedListener;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.ViaDrawerLayout;
import via.rider.config.AppConfig;
import via.rider.config.PickupInfoHelper;
import via.rider.controllers.BookingController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalController;
import via.rider.controllers.TopBarController;
import via.rider.dialog.AdditionalMessagesDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.PassengersUpdateDialog;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;
import via.rider.eventbus.event.SearchButtonClickedEvent;
import via.rider.eventbus.event.ServiceAreasFetchedEvent;
import via.rider.eventbus.event.SetDropoffBlockingEvent;
import via.rider.eventbus.event.SetPickupBlockingEvent;
import via.rider.eventbus.event.ShowAdditionalMessagesEvent;
import via.rider.eventbus.event.ShowBoardingPassEvent;
import via.rider.eventbus.event.ShowExpirySecondsEvent;
import via.rider.eventbus.event.ShowSchedulerEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SuggestionSelectedEvent;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.TryBookingAgainEvent;
import via.rider.eventbus.event.UpdateBookRideButtonEvent;
import via.rider.eventbus.event.UpdateEmailVerificationWarningEvent;
import via.rider.eventbus.event.UpdateMapOverlayEvent;
import via.rider.eventbus.event.UpdateMarkersStateEvent;
import via.rider.eventbus.event.UpdatePassengersCountPostBookingEvent;
import via.rider.eventbus.event.UpdatePickupDropoffMapPaddingsEvent;
import via.rider.eventbus.event.UserInactivityDialogHiddenEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.payment.PaymentMethodMap;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.PassengersCountChangeUpdateRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.ManualSelectionWhitelistResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.RideState;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionAddress;
import via.rider.model.SuggestionType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.BookingFlowUtils;
import via.rider.util.ClickDebouncer;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.LocationManager;
import via.rider.util.LocationUtils;
import via.rider.util.UserInactivityHelper;
import via.rider.util.address.ResolveAddressRequest;
import via.rider.util.address.provider.AddressProvider;

public class MapActivity extends AddressSearchActivity implements RouteLoadCallback,
    SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

  protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

  /**
   * Shared debouncer for this screen's click handlers, so that quick repeated taps count as one
   * action.
   */
  private ClickDebouncer debouncer = new ClickDebouncer();

  private boolean areViewsDisabled = false;

  protected boolean isStarted = false;

  protected String etaText;
  protected RideProposalRepository rideProposalRepository;
  protected PricingBreakdownRepository pricingBreakdownRepository;
  private EmailVerificationRepository emailVerificationRepository;
  private LastProposalInfoRepository lastProposalInfoRepository;
  private LastFeedbackRepository lastFeedbackRepository;
  private AnimationDrawable loadingAnimation;

  private RelativeLayout rideFlowLayout;
  protected TopBarController topBarController;
  protected DropoffSuggestionsController dropoffSuggestionsController;
  private GenericBottomSheetView bottomSheetView;
  protected ProposalController proposalController;
  protected BookingController bookingController;

  protected boolean hasResumed = false;
  public boolean isMapEnabled = true;
  protected boolean gesturesEnabled = true;

  /**
   * "N/A" marks an origin that was not picked from a favorite; otherwise it holds the favorite's
   * name.
   */
  private String originFavoriteLabel = "N/A";
  /**
   * Set from the selected suggestion in onSuggestionSelected: the favorite's name for favorite
   * elements, otherwise reset to "N/A".
   */
  private String destinationFavoriteLabel = "N/A";

  protected boolean isInRideLocationShown = false;
  private boolean isWalkingRouteStarted = false;

  private View mapOverlayView;
  private ImageView bottomMarkerImage;

  /**
   * Time in epoch milliseconds when the last post-booking passenger count update was sent.
   */
  private long lastRequestTime;

  protected boolean bookingRetryPending = false;

  protected LocationSelectionTracker locationSelectionTracker = new LocationSelectionTracker();

  protected ViaDrawerLayout drawerLayout;

  /**
   * heartbeatRequired means the proposal flow expects a heartbeat. If it is set while
   * heartbeatRunning is false, onResume and onUserInactivityDialogHidden show the proposal expired
   * dialog.
   */
  protected boolean heartbeatRequired = false;
  protected boolean heartbeatRunning = false;
  private PassengersUpdateDialog confirmDialog;

  private BoardingPassDialog boardingPassDialog;

  protected PaymentMethodMap paymentMethod;
  protected PaymentMethodMap fallbackPaymentMethod;

  private AdditionalMessagesDialog additionalMessagesDialog;

  /**
   * When set, onResume clears the ride data instead of keeping a half-finished selection.
   */
  private boolean isDropoffBlocked = false;
  private boolean dropoffSelected = false;

  protected String destinationAddress;
  protected String destinationName;
  protected String destinationForProposal;
  protected List<View> overlayViews;
  protected View bottomContainerView;

  protected TextView etaTextView;

  RideRequest rideRequest;

  /**
   * Locale.US resolves to the currency code "USD"; this is only the starting value of the field.
   */
  String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

  /**
   * Latest expand or collapse state of the tipping bottom sheet, updated only by
   * onTippingActionEventListener.
   */
  private TippingActionEvent bottomSheetState = TippingActionEvent.COLLAPSE;

  /**
   * Gives address resolution the text currently shown for pickup or dropoff, read from the address
   * controller at call time. Any other address type gets null.
   */
  private AddressProvider addressProvider = new AddressProvider() {
    @Override
    public String getAddress(AddressType addressType) {
      switch (addressType) {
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
   * Book button handler for the new book flow. With no connectivity it only shows an alert. If a
   * persona must be chosen first it loads personas. Otherwise it fetches the profile payment
   * account, but only while no booking is in progress, so a second tap during booking is ignored.
   */
  private View.OnClickListener bookButtonClickListener = view -> {
    if (!ConnectivityUtils.isConnected(this)) {
      DialogUtils.showAlert(this);
      return;
    }

    if (bookingController.isPersonaSelectionRequired()) {
      loadPersonas();
    } else if (!proposalController.isBookingInProgress()) {
      fetchProfilePaymentAccount();
    }
  };

  /**
   * Error listener for requests whose failure is shown as a dialog. It rethrows the error so that
   * catch clauses can dispatch on its runtime type.
   */
  private class DialogErrorListener implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      try {
        // AuthError is caught before the general APIError, so authentication failures go to the
        // auth handler and never reach the dialog.
        throw error;
      } catch (AuthError authError) {
        AuthErrorHandler.handleAuthError(MapActivity.this, authError);
      } catch (APIError e) {
        // The dialog's button also dismisses the no-driver dialog if it is still showing, so the
        // two dialogs do not stay stacked.
        showApiError(e
            , new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if(noDriverDialog != null && noDriverDialog.isShowing()) {
                  noDriverDialog.dismissDialog();
                }
              }
            });
      }
    }
  }

  /**
   * Heartbeat error listener. The ride and map controllers are told about the error first, each
   * only if it exists, before generic error handling runs.
   */
  private class HeartBeatErrorListener implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      if (MapActivity.this.getRideController() != null) {
        MapActivity.this.getRideController().handleHeartbeatError(error);
      }
      if (MapActivity.this.getMapController() != null) {
        MapActivity.this.getMapController().onHeartbeatError(error);
      }
      try {
        // Errors come back from handleError as exceptions. Only an AuthError stops the heartbeat
        // and starts auth handling; TException and any other Throwable are only logged, so no
        // exception leaves this listener.
        ErrorHandler.handleError(MapActivity.this, error);
      } catch (AuthError authError) {
        stopHeartbeat();
        AuthErrorHandler.handleAuthError(MapActivity.this, authError);
      } catch (TException e) {
        LOGGER.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
      } catch (Throwable t) {
        LOGGER.error("MapActivity.OnHeartBeatError Exception: " + t.getClass().toString() + ": " + t.getMessage());
      }
    }
  }

  /**
   * Reacts to the end of the pickup camera animations. Map gestures are enabled again in every
   * case, because they are off while the animation runs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onResetPickupCameraChange(ResetPickupCameraChangeEvent event) {
    switch (event.getType()) {
      case RESET_PICKUP_ANIMATION_FINISHED: {
        LOGGER.debug("BOOK_FLOW, enableGestures 2");
        getMapController().enableGestures();
        // The full reset runs only when a pickup has been set and the ride is not accepted. It
        // removes the dropoff, routes and info windows, recenters the camera, and moves selection
        // back to the dropoff step with the dropoff state reset.
        if (getAddressController().getPickupState() != PickupDropoffPresenter.PickupState.PICKUP_NOT_SET
            && !RideState.ACCEPTED_RIDE.equals(rideStatus)) {
          getMapController().clearDropoff();
          getMapController().clearRoute();
          getMapController().clearWalkingRoute();
          getMapController().hideInfoWindows();
          getMapController().resetPickupMarker();
          getMapController().resetCamera();
          setLocationSelectionState(LocationSelectionState.DROPOFF);
          LOGGER.debug("1CLICK_STEP2, state = dropoff reset after animation");
          LOGGER.debug("DROPOFF BLOCKED set dropoff state to reset in onResetPickupCameraChange");
          getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_RESET);
          topBarController.setLocationButtonVisibility(View.VISIBLE);
          refreshPendingState();
          topBarController.setTopViewsVisibility(View.VISIBLE);
        }
        break;
      }
      // A cancelled pickup animation still marks the dropoff as set and shows dropoff suggestions,
      // as a finished one does, but it does not set the pickup target.
      case SET_PICKUP_ANIMATION_CANCELLED: {
        LOGGER.debug("1CLICK_STEP2, onCancel() animation");
        LOGGER.debug("BOOK_FLOW, enableGestures 3");

        getMapController().enableGestures();
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_CANCELLED");
        getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_SET);
        showDropoffSuggestions();
        break;
      }
      case SET_PICKUP_ANIMATION_FINISHED: {
        LOGGER.debug("1CLICK_STEP2, onFinish()");
        LOGGER.debug("BOOK_FLOW, enableGestures 4");
        getMapController().enableGestures();
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_FINISHED");
        getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_SET);
        showDropoffSuggestions();
        // Only a completed animation commits its target as the pickup. A confirmed pickup also
        // marks the map's pickup as confirmed and focuses the camera on it.
        onPickupTargetSet(event.getTarget());
        if (event.isPickupConfirmed() && getMapController() != null) {
          getMapController().setPickupConfirmed(true);
          focusOnTarget(event.getTarget());
        }
        break;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    LOGGER.debug("CHECK_LOGOUT, resume");
    LOGGER.debug(String.format("onResume()"));
    // Marks that the activity has been resumed at least once.
    hasResumed = true;
    ViaRiderApplication.getInstance().onAppResumed();
    if (getMapController() != null) {
      getMapController().onActivityResumed();
    }

    // Shows the pickup info window in its loading state only when the pickup helper asks for
    // loading and an in-ride location is on screen.
    if (PickupInfoHelper.getInstance().shouldShowLoading(getBaseContext(), etaTextView) && isInRideLocationShown) {
      showPickupInfoWindow(true);
      LOGGER.debug("showPickupInfoWindow with Loading...()");
    }

    // Shows dropoff suggestions around the current pickup when the address controller calls for
    // them. Picking a suggestion point sets it as the dropoff on the map.
    if (getAddressController().shouldShowDropoffSuggestions() && getMapController() != null) {
      LOGGER.debug("1CLICK_STEP2, Check need to show dropoff suggestions");
      dropoffSuggestionsController.showSuggestionsIfNeeded(getMapController().getPickupLocation(), paymentMethod,
          getMapController().getMapView(),
          latLng -> getMapController().setDropoff(latLng));
    }

    if (isDropoffBlocked) {
      clearRideData();
    }
    // A proposal that needs a heartbeat while none is running has expired in the meantime. The
    // dialog waits if the user-inactivity dialog is up; onUserInactivityDialogHidden then shows
    // it.
    if (heartbeatRequired && !heartbeatRunning) {
      if (!UserInactivityHelper.getInstance().isDialogShowing()) {
        showProposalExpiredDialog();
      }
    }

    showProfilePaymentView(false);

    if (AppConfig.LeanplumFeature.isEnabled()) {
      Leanplum.forceContentUpdate();
    }

    updateWavSupport();

    // The book button listener is attached again on every resume, and which one depends on whether
    // the new book flow is in use.
    if (BookingFlowUtils.useNewBookFlow()) {
      bookingController.setOnBookClickListener(bookButtonClickListener);
    } else {
      bookingController.setOnBookClickListener(onTicketToggleClick);
    }

    // Controllers are enabled last, after the listeners and state above are in place.
    setControllersEnabled(true);
  }

  /**
   * A non-null schedule stores it, stops the proposal timer and validates the prescheduled ride. A
   * cleared schedule requests a new proposal if the current one is expired or missing, and
   * otherwise shows the existing proposal again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRideScheduleTimeSet(RideScheduleTimeSetEvent rideScheduleEvent){
    if(rideScheduleEvent.getSchedule() != null) {
      setRideSchedule(rideScheduleEvent.getSchedule(), rideScheduleEvent.getScheduleType());
      cancelTimer();
      requestPrescheduledRideValidation(false);
    }
    else {
      if (proposalController.isProposalExpired() || proposalController.isProposalMissing()) {
        cancelTimer();
        requestProposal("onRideScheduleTimeSet");
      } else {
        LOGGER.debug("Prescheduling: keep showing previous proposal");
        if (proposalController != null && proposalController.hasProposal()) {
          proposalController.showProposal();
          // A sticky SearchButtonClickedEvent means a search was pending, so it is replayed after
          // the proposal is shown again.
          if (ViaRiderApplication.getInstance().getEventBus()
              .getStickyEvent(SearchButtonClickedEvent.class) != null) {
            onSearchButtonClicked();
          }
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onServiceAreasFetched(ServiceAreasFetchedEvent serviceAreasFetchedEvent) {
    LOGGER.debug("onServiceAreasFetched");
    // Once service areas are known, the walking route flow starts, since it checks whether walking
    // maps are enabled for the current polygon.
    onShowWalkingRoute(new ShowWalkingRouteEvent());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetDropoffBlocking(SetDropoffBlockingEvent event) {
    // Submits the stored destination fields again as the dropoff selection.
    onDropoffSelected(new AddressData(destinationAddress, destinationName, destinationForProposal));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetPickupBlocking(SetPickupBlockingEvent event) {
    LOGGER.debug("ADDRESS_ISSUES, onSetPickupBlocking(), empty address, latLng: cameraTarget: " + getMapController().getCameraTarget());
    // The pickup at the camera target resolves asynchronously and its result goes to
    // setOriginAddress. onPickupPressed runs straight away and does not wait for the address.
    AddressResolvedListener addressResolvedListener = this::setOriginAddress;

    resolveAddress(new ResolveAddressRequest(getMapController().getCameraTarget(), AddressType.PICKUP,
        getServiceAreaId(getServiceAreaAtCamera()), addressResolvedListener), addressProvider);
    onPickupPressed();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowAdditionalMessages(ShowAdditionalMessagesEvent event) {
    LOGGER.debug("WELCOME_MESSAGE, show additional messages 4");
    showWelcomeMessages();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowBoardingPass(ShowBoardingPassEvent event) {
    LOGGER.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog));
    // The dialog is shown only if it exists and is not already showing, and it always opens
    // collapsed.
    Dialog dialog = boardingPassDialog;
    if (dialog != null && !dialog.isShowing()) {
      boardingPassDialog.show();
      boardingPassDialog.setExpanded(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowExpirySeconds(ShowExpirySecondsEvent event) {
    // When the proposal controller is not showing expiry seconds, the proposal view is hidden.
    if (!proposalController.isExpirySecondsShown()) {
      setProposalVisible(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowScheduler(ShowSchedulerEvent event) {

    Intent intent = new Intent(this, SchedulePickerActivity.class);
    // The schedule extras are added only when a ride schedule exists, so the picker opens
    // prefilled. The result comes back under request code 11.
    if (proposalController != null && proposalController.getRideSchedule() != null) {
      intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "book_ride");
      intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", proposalController.getRideSchedule());
    }
    launchActivityForResult(intent, 11);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
    LOGGER.debug("onShowWalkingRoute() called");

    // Location arrives through a callback. The walking route starts only if walking maps are
    // enabled in the current polygon and the fix is within an accuracy threshold of 100; otherwise
    // nothing happens.
    LocationManager.getInstance().requestLocation(new LocationManager.LocationCallback() {
      @Override
      public void onLocation(Location location) {
        LOGGER.debug("Has location for walking route");
        if (isWalkingMapActivatedInPolygon() && isWithinAccuracy(location, 100)) {
          isWalkingRouteStarted = true;

          // The first path is drawn at once only if a pickup marker exists, from the center
          // position to the user's location. Periodic updates start either way.
          if (getMapController().getPickupMarker() != null) {
            LOGGER.debug("First walking path update");
            // The callback class itself is reported as the origin of the request.
            updateWalkingPath(getCenterPosition(), LocationUtils.toLatLng(location),
                new RequestFailureInvestigation(getClass(), "onShowWalkingRoute"));
          }
          startWalkingPathUpdates();
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    LOGGER.debug("onStart()");
    isStarted = true;
    // The ride state is read once, and the same value sets both the riding heartbeat mode and the
    // important heartbeat sent on start.
    boolean isDuringRide = isDuringRide();
    updateRidingHeartbeat(isDuringRide);
    sendImportantHeartbeat(isDuringRide);
    LOGGER.debug("onStart sending important hearbeat");
    AnalyticsUtils.reportLocation("ForterSDK: report location from onStart", riderConfig.isFortedSdkEnabled());
  }


  /**
   * Subscribes to the DropoffState value itself, so any posted DropoffState opens search, hides
   * the pickup and hides the book ride button, whatever the value is.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStartDropoffSuggestions(PickupDropoffPresenter.DropoffState state) {
    onSearchPressed();
    setPickupVisible(false);
    getBottomButtonsController().hideBookRideButton();
  }

  @Override
  protected void onStop() {
    LOGGER.debug("onStop()");
    isStarted = false;
    // The heartbeat stops before super.onStop, so none keeps running while the activity is not
    // visible.
    stopHeartbeat();
    super.onStop();
  }

  /**
   * Handles a tapped suggestion. Pickup and dropoff views are disabled first and the map is marked
   * disabled, so no second selection can start while this one is processed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSuggestionSelected(SuggestionSelectedEvent event) {
    LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 2");
    disablePickupDropoffViews();

    Suggestion suggestion = event.getSuggestion();

    if (suggestion != null && suggestion.getAddress() != null) {
      SuggestionAddress suggestionAddress = suggestion.getAddress();
      String logMessage = "type = " + suggestion.getType() +
          ", name = " + suggestionAddress.getName() +
          ", shortAddress = " + suggestionAddress.getShortAddress() +
          ", lat = " + suggestionAddress.getLat() +
          ", lng = " + suggestionAddress.getLng() +
          ", desc = " + suggestionAddress.getDescription();

      LOGGER.debug("CHECK_DO_ISSUE, onSuggestionSelected: " + logMessage);
    }

    int position = event.getPosition();
    isMapEnabled = false;
    if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
      // For favorite types 1 and 2 with an empty name, the top view clicks are enabled again and
      // the favorite picker opens after a 300 ms delay. Nothing else is selected.
      if (suggestion.getAddress().getFavoriteType() == 2 || suggestion.getAddress().getFavoriteType() == 1) {
        // Unnamed favorite of type 1 or 2: open the favorite picker instead
        if (TextUtils.isEmpty(suggestion.getAddress().getName())) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              LOGGER.debug("BOOK_FLOW, Enable top view clicks 14");
              enableTopViewClicks();
              openFavoritePicker(suggestion.getAddress().getFavoriteType());
            }

          }, 300);
          return;
        }
      }
    }

    topBarController.setTopViewsVisibility(View.VISIBLE);
    // The location button is visible only when a map controller exists and my-location is enabled;
    // otherwise it is INVISIBLE, not GONE, so the layout keeps its space.
    topBarController.setLocationButtonVisibility(getMapController() == null || !getMapController().isMyLocationEnabled()
        ? View.INVISIBLE : View.VISIBLE);
    LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Get proposal");
    dropoffSuggestionsController.hideSuggestions();

    LatLng latLng = new LatLng(
        suggestion.getAddress().getLat(),
        suggestion.getAddress().getLng());

    if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
      destinationFavoriteLabel = suggestion.getAddress().getName();
    } else {
      destinationFavoriteLabel = "N/A";
    }
    // Records the chosen suggestion with its list position in the location selection tracker.
    locationSelectionTracker.track(suggestion, position);
    if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT ||
                  suggestion.getType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
      // Airport and manual elements first check the payment method map for this dropoff and the
      // current pickup. When one exists, the manual selection whitelist is requested, and the
      // response decides the animation target.
      PaymentMethodMap paymentMethodMap = getPaymentMethodMap(latLng, getMapController().getPickupLocation());
      if (paymentMethodMap != null) {
        ResponseListener<ManualSelectionWhitelistResponse> paymentMethodMapResponseListener = new ResponseListener<ManualSelectionWhitelistResponse>() {
          @Override
          public void onResponse(ManualSelectionWhitelistResponse response) {
            hideProgressLayout();
            // If the service is active and the whitelist has locations, the first location is used
            // as the target. If the list is empty or the service is inactive, the tapped point is
            // used. Either way no description is passed.
            if (response.isServiceActive()) {
              List<RideInfo> locations = response.getLocations();
              if (locations != null && !locations.isEmpty()) {
                LatLng newOrigin = new LatLng(locations.get(0).getLatlng().getLat(), locations.get(0).getLatlng().getLng());
                showDropoffAnimation(newOrigin, null);
              } else {
                showDropoffAnimation(latLng, null);
              }
            } else {
              showDropoffAnimation(latLng, null);
            }
          }
        };
        // Request errors go to ManualSelectionErrorListener, which gets the tapped point.
        ErrorListener errorListener = new ManualSelectionErrorListener(this, latLng);
        requestManualSelectionWhitelist(paymentMethodMap, paymentMethodMapResponseListener, errorListener);
        return;
      }
      showDropoffAnimation(latLng, (String) null);
    }
    showDropoffAnimation(latLng, event.getSuggestion().getAddress().getDescription());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTippingActionEventListener(TippingActionEvent state) {
    // Only records the state. It decides nothing on its own here.
    switch (state) {

      case EXPAND:
        bottomSheetState = TippingActionEvent.EXPAND;
        break;

      case COLLAPSE:
        bottomSheetState = TippingActionEvent.COLLAPSE;
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTryBookingAgainEvent(TryBookingAgainEvent event) {
    // Clears the pending retry and resets the proposal before requesting again, so stale proposal
    // state is not reused and proposal clicks work again.
    bookingRetryPending = false;
    proposalController.reset();
    enableProposalClicks(true);
    // A scheduled ride is validated again rather than re-proposed. Otherwise an expanded expense
    // code panel collapses with a layout transition before the new proposal request.
    if (proposalController != null && proposalController.getRideSchedule() != null) {
      requestPrescheduledRideValidation(false);
    } else {
      if (getExpenseCodeController().isExpanded()) {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rideFlowLayout));
        getExpenseCodeController().collapse();
      }
      requestProposal("onTryBookingAgainEvent");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateBookRideButton(UpdateBookRideButtonEvent event) {
    getBottomButtonsController().updateBookRideButton(event.getState());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateEmailVerificationWarning(UpdateEmailVerificationWarningEvent event) {
    // Runs the email verification update on the main thread after a 150 ms delay rather than at
    // once.
    ActivityUtil.scheduleOnMainThread(() -> updateEmailVerificationState(), 150);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateMapOverlay(UpdateMapOverlayEvent event) {
    // Both values are resolved color ints, transparent and dark. Showing fades from transparent to
    // dark and hiding fades from dark to transparent over 150 ms.
    int whiteColorId = getResources().getColor(R.color.transparent);
    int blackColorId = getResources().getColor(R.color.dark_bg_color);
    int startColorId = event.isVisible() ? whiteColorId : blackColorId;
    int endColorId = event.isVisible() ? blackColorId : whiteColorId;

    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColorId, endColorId);
    animator.addUpdateListener(valueAnimator -> mapOverlayView.setBackgroundColor(
        (Integer) valueAnimator.getAnimatedValue()));
    // Cancel and end are handled the same way: a hidden overlay becomes GONE and the final color
    // is applied, so an interrupted fade never leaves a half-tinted overlay.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (!event.isVisible()) {
          mapOverlayView.setVisibility(View.GONE);
        }
        mapOverlayView.setBackgroundColor(endColorId);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!event.isVisible()) {
          mapOverlayView.setVisibility(View.GONE);
        }
        mapOverlayView.setBackgroundColor(endColorId);
      }
    });
    animator.setDuration(150);

    // A hide request is ignored while the accepted proposal controller requires the overlay. The
    // animator built above is then never started.
    if (!event.isVisible() && getAcceptedProposalController().isOverlayRequired()) {
      return;
    }

    // Animates only when the request changes visibility. Showing makes the view VISIBLE before the
    // fade so that the fade can be seen.
    if ((event.isVisible() && mapOverlayView.getVisibility() != View.VISIBLE)
        || (!event.isVisible() && mapOverlayView.getVisibility() == View.VISIBLE)) {
      if (event.isVisible()) {
        mapOverlayView.setVisibility(View.VISIBLE);
      }
      animator.start();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateMarkersState(UpdateMarkersStateEvent event) {
    if (getMapController() != null) {
      getMapController().updateMarkersState(event);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdatePassengersCountPostBooking(UpdatePassengersCountPostBookingEvent event) {

    // Shows progress and records the send time, then asks the server whether the passenger count
    // of the current ride can change. A missing ride id is sent as null.
    showProgressLayout();
    lastRequestTime = System.currentTimeMillis();

    PassengersCountChangeUpdateRequest passengersCountChangeUpdateRequest =
        new PassengersCountChangeUpdateRequest(
            event.getPassengersCount(),
            event.getExtraPassengers(),
            CurrentRide.getRideId().orElse(null),
            getUserIdentity(),
            getCityId(),
            getClientInfo(),
            r -> {
              LOGGER.debug("PassengerCountChangeUpdateRequest, SUCCESS");

              hideProgressLayout();

              // With no announcement body, the new count is applied directly. With a body, and a
              // response that failed or reports the change possible, a "possible" dialog is shown.
              // Only success, not possible and a body together lead to the "impossible" dialog.
              // Example: success true, possible false, body present gives the impossible dialog.
              if (!r.isSuccess() || r.isPossible()
                  || r.getAnnouncement() == null
                  || TextUtils.isEmpty(r.getAnnouncement().getBody())) {

                if (r.getAnnouncement() == null ||
                    TextUtils.isEmpty(r.getAnnouncement().getBody())) {

                  getAcceptedProposalController().setPassengersCount(r.getNewCount());
                } else {
                  confirmDialog = new PassengersUpdateDialog(this,
                      AnnouncementDialog.Type.PASSENGERS_UPDATE_POSSIBLE,
                      r.getAnnouncement(),
                      new PassengerCountResultListener(this, r, event));
                  confirmDialog.show();
                }
              } else {
                // The created dialog is kept in confirmDialog.
                confirmDialog = new PassengersUpdateDialog(this,
                    AnnouncementDialog.Type.PASSENGERS_UPDATE_IMPOSSIBLE,
                    r.getAnnouncement(),
                    new PassengerCountAcceptListener(this, event, r));
                confirmDialog.show();
              }
            },
            error -> {

              LOGGER.debug("PassengerCountChangeUpdateRequest, FAIL");
              hideProgressLayout();

              // On failure the error message is shown, and its button puts the count from the
              // event back on the accepted proposal controller.
              DialogUtils.showMessageWithButton(this, error.getMessage(),
                  (dialog, which) -> getAcceptedProposalController().setPassengersCount(event.getPassengersCount()));
            });

    passengersCountChangeUpdateRequest.send();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdatePickupDropoffMapPaddingsEvent(UpdatePickupDropoffMapPaddingsEvent event) {
    // Map padding is set to 0 only while the address autocomplete is open; otherwise the event is
    // ignored.
    if (getAddressController() != null && getAddressController().isAutocompleteOpen()) {
      LOGGER.debug("AUTOCOMPLETE_ZOOM, onUpdatePickupDropoffMapPaddingsEvent");
      updateMapPadding(0);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserInactivityDialogHidden(UserInactivityDialogHiddenEvent event){
    // Shows the expired proposal dialog that onResume held back while the inactivity dialog was on
    // screen.
    if (heartbeatRequired) {
      showProposalExpiredDialog();
    }
  }
}
