/*
 * The main map screen of the rider app, which takes the user from picking pickup and dropoff
 * points, through waiting for ride proposals and booking, into an active ride. Private helpers
 * share many mutable flags and cached views on the activity, such as waitingForProposals,
 * bookingPending, lastHeartbeatTime and the walking-path location callback. Controllers for
 * proposals, passengers, booking and map controls are set up outside these helpers and must exist
 * before most helpers run. Dialogs on entry are chained: announcement, then welcome feedback, then
 * ride message, then the WAV prompt, each ending in proceedAfterWelcome. Request error listeners
 * send AuthError to BaseActivity.handleAuthError and show other API errors in dialogs.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import f.b.o;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tcl.lyon.R;
import via.rider.Defaults;
import via.rider.ViaRiderApplication;
import via.rider.activities.pp.walking.WalkingRouteService;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapTooltip;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.components.ticket.TicketViewModel;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.AppPreferences;
import via.rider.config.BatteryEfficientModeManager;
import via.rider.config.PlusOneConcessionManager;
import via.rider.config.RideConfigHolder;
import via.rider.controllers.BookingController;
import via.rider.controllers.InRideController;
import via.rider.controllers.MapControlsController;
import via.rider.controllers.MapSplashController;
import via.rider.controllers.PassengersController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.RideControlsController;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.AdditionalMessagesDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.MessageDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.dialog.PromptDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.exception.LocationNotSupportedException;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.account.ResponseSnapshot;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.trip.TripSuggestion;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.GetPoiRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.concession.PoiListRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressType;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.Favorite;
import via.rider.model.LastProposalInfo;
import via.rider.model.LocationSelectionState;
import via.rider.payment.PaymentLauncher;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.BatteryUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtil;
import via.rider.util.InboxUtils;
import via.rider.util.LocationManager;
import via.rider.util.address.AddressRequest;

public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

  /**
   * A second logger that the helpers and inner listeners use for debug traces tagged by flow, such
   * as BOOK_FLOW, WELCOME_MESSAGE and LOCATION_FLOW.
   */
  protected static final ViaLogger         logger2   = ViaLogger.getLogger(MapActivity.class);
  protected MapControlsController  mapControlsController;
  protected MapSplashController    mapSplashController;
  private AnimationDrawable    loadingAnimation;
  protected ProposalController proposalController;
  Handler heartbeatHandler;
  protected View contentView;
  protected InRideController inRideController;
  protected PricingBreakdownRepository  pricingBreakdownRepository;
  protected PassengersController passengersController;
  protected ABTestingRepository abTestingRepository;
  protected BookingController bookingController;
  protected RideProposalRepository rideProposalRepository;
  private RideControlsController rideControlsController;
  private ZoomTrackingRepository        zoomTrackingRepository;
  private EmailVerificationRepository   emailVerificationRepository;
  protected String statusText;
  private MapTooltip bookingTooltip;
  RideFeedbackRepository rideFeedbackRepository;
  protected MapTooltip pickupTooltip;
  List<RideInfo>           locations;
  protected MapTooltip dropoffTooltip;
  private LastProposalInfoRepository lastProposalInfoRepository;
  protected MapTooltip passengersTooltip;
  private MessageDialog          announcementDialog;
  private PlusOneConcessionManager       passengerChangeStore;
  protected PromptDialog promptDialog;
  private MessageDialog                etaDelayDialog;
  TravelReasonRepository travelReasonRepository;
  private PassengerDialog passengerDialog;
  private AdditionalMessagesDialog                  additionalMessagesDialog;
  private ProgressDialog         noDriverDialog;
  private RelativeLayout            rideFlowLayout;
  private MapTooltip scheduleTooltip;
  private ImageView                 centerPinImage;
  @Nullable
  protected LatLng originLatLng;
  private MapTooltip walkingTooltip;
  private View                      bottomSheetView;
  @Nullable
  protected LatLng dropoffLatLng;
  protected ConfirmDialog confirmDialog;
  private GenericBottomSheetView bottomSheetView2;
  private ProposalDialog proposalDialog;
  private TripSupportButton         tripSupportButton;
  private TicketToggleButton        ticketToggleButton;
  protected String originName;
  private TicketViewModel              concessionController;
  private ImageView progressImage;
  protected String destinationName;
  private String pendingEtaDelayMessage;
  double accuracyMeters;
  RideRequest pendingRequest;
  protected LatLng currentLatLng;
  protected LatLng destinationLatLng;
  private boolean mapLoaded;
  private ActionDialog actionDialog;
  protected TripSuggestion tripSuggestion;
  private WalkingRouteService geoPath;
  private LocationCallback locationCallback2;
  private long                lastRequestTime;
  /**
   * Each of these Optionals holds one dialog waiting to be shown; showWelcomeMessages and
   * showRideMessage empty them once they are shown, so each appears at most once.
   */
  private Optional<Announcement> announcement = Optional.empty();
  private Optional<String> feedbackOptional = Optional.empty();
  private Optional<String> pendingAnnouncementText = Optional.empty();
  /**
   * Set when the email announcement dialog opens and never cleared in these methods, so later
   * showWelcomeMessages calls only log and do nothing.
   */
  private boolean areViewsDisabled = false;
  protected boolean requestInProgress = false;
  protected boolean rideActive = false;
  private LocationSelectionState                  addressType = LocationSelectionState.PICKUP;
  private boolean firstLocationReceived = false;
  private String                    requestType = "Other";
  private boolean isHeartbeatStarted = false;
  protected boolean waitingForProposals = false;
  /**
   * Refresh interval in milliseconds, 30000 meaning 30 seconds.
   */
  protected int refreshIntervalMs = 30000;
  private boolean                   autoRefreshEnabled     = true;
  protected boolean                   bookingStarted         = false;
  private boolean errorOccurred = false;
  protected int retryCount = 0;
  protected boolean proposalsShown = false;
  protected boolean                   bookingPending         = false;
  /**
   * Compared with the current time in isWithinTimeWindow; 0 means no heartbeat has been recorded
   * yet.
   */
  private long              lastHeartbeatTime = 0L;
  protected boolean rideRequested = false;
  private boolean dropoffFromSuggestion = false;
  private int attemptCount = 0;
  private boolean overlayShown = false;
  /**
   * Defaults to the currency code of the US locale.
   */
  String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
  /**
   * Guards against registering the walking-path location listener twice; it is true only while a
   * callback is registered.
   */
  private boolean isUpdatingWalkingPathLocation = false;
  /**
   * Gives address lookups the current text from the pickup and dropoff controller; any AddressType
   * other than PICKUP or DROPOFF yields null.
   */
  private AddressRequest            addressProvider = new AddressRequest() {
    @Override
    public String getAddress(AddressType addressType) {
      switch (addressType) {
        case PICKUP:
          return getPickupDropoffController().getPickupAddress();
        case DROPOFF:
          return getPickupDropoffController().getDropoffAddress();
        default:
          return null;
      }
    }
  };

  /**
   * A pair of hooks: one for when an action starts and one for when it fails.
   */
  protected interface ActionCallbackPair {
    void onStart2();
    void onFailure();
  }

  /**
   * Error listener for requests whose failure should also close the no-driver progress dialog once
   * the user dismisses the error.
   */
  private class DialogErrorListener implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      // The error is rethrown so the catch clauses can sort it by type; they are tried in order,
      // so AuthError must stay ahead of the wider APIError.
      try {
        throw error;
      } catch (AuthError e) {
        BaseActivity.handleAuthError(MapActivity.this, e);
      } catch (APIError e) {
        // The click handler closes noDriverDialog only if it exists and is showing, so a stale or
        // absent dialog is left alone.
        showError(e, (dialog, which) -> {
          if (noDriverDialog != null && noDriverDialog.isShowing()) {
            noDriverDialog.close();
          }
        });
      }
    }
  }

  public interface SimpleCallback {
    void method();
  }

  /**
   * Error listener for the booking flow; every failure turns top view clicks back on and clears
   * currentRide before the error type is looked at.
   */
  class BookFlowErrorListener implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      logger2.debug("BOOK_FLOW, Enable top view clicks 19");
      enableTopViewClicks();
      MapActivity activity = MapActivity.this;
      activity.currentRide = null;
      try {
        throw error;
      } catch (AuthError e) {
        BaseActivity.handleAuthError(activity, e);
      } catch (TException e) {
        if (!TextUtils.isEmpty(e.getMessage())) {
          clearRideIfNotActive();
          showError((Throwable) e, (DialogInterface.OnClickListener) null);
        }
      } catch (APIError e) {
        // Any other API error goes to the generic booking-failure handler with no ride or message.
        activity.handleBookingFailure(null, null);
      }
    }
  }

  private void showLocationError() {
    // The error is shown only when the map fragment rejects currentLatLng; confirming the dialog
    // moves the map back to the user's location.
    if (!getMapFragment().isLocationSupported(currentLatLng)) {
      showError(new LocationNotSupportedException(getResources()), (dialog, which) -> recenterOnUserLocation());
    }
  }

  private void openBillingFlow() {
    // If the configuration chain cannot be resolved, the value falls back to false and the app's
    // own payment methods screen is opened.
    boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() -> getConfigResponse().getAppConfigurationMap().isWebPaymentProcessor(), false);
    if (isWebPaymentProcessor) {
      // Progress is shown before the request and hidden in both the error and success callbacks,
      // so it is never left on.
      showProgress(true);
      AddPaymentMethodRequest addPaymentMethodRequest = new AddPaymentMethodRequest(getAuthentication(), null, getRiderId(), "add_payment_method",
              LocaleUtils.getLocale(this), null, error -> {
        showError((Throwable) error, (DialogInterface.OnClickListener) null);
        showProgress(false);
        logger2.error("addPaymentMethod.onError" + String.valueOf(error));
      }, response -> {
        showProgress(false);
        if (!TextUtils.isEmpty(response.getUrl())) {
          // The billing listener is stored in RideConfigHolder before the payment screen is
          // launched, so it is there when the result comes back.
          MapBillingRequestListener billingListener = new MapBillingRequestListener(this);
          RideConfigHolder.getInstance().setBillingListener(billingListener);

          PaymentLauncher mPaymentLauncher = new PaymentLauncher();
          mPaymentLauncher.setContext(this);
          mPaymentLauncher.setResponse(response);
          mPaymentLauncher.setProfileId(DeviceUtil.getActiveProfile().getPersonaId().longValue());
          mPaymentLauncher.setSource(Screen.Billing);
          // Request code 14 is also used by openPaymentMethods, so both payment paths return
          // through the same result handling.
          launchActivityForResult(mPaymentLauncher.build(), 14);
        } else {
          // A response without a URL cannot open a payment page, so a generic server error is
          // shown.
          DialogUtils.showMessage(this, getString(R.string.error_server));
        }
      });
      addPaymentMethodRequest.send();
    } else {
      openPaymentMethods();
    }
  }

  private void refreshPendingState() {
    // Updates the passengers view only once the map is ready and the passengers controller exists;
    // before that the call does nothing.
    if (isMapReady() && passengersController != null) {
      updatePassengersView();
    }
  }

  /**
   * Hides the map overlay.
   */
  private void hideMapOverlay() {
    // The controller flag is cleared before the overlay event is handled, so handlers see the
    // overlay as already hidden.
    mapControlsController.setMapOverlayShown(false);
    onUpdateMapOverlay(new MapOverlayEvent(false));
  }

  /**
   * Switches the screen into waiting for proposals: panels, search and the pickup/dropoff editor
   * are reset and locked, the supplier is forced to VIA, the booking and passenger controls are
   * hidden, and the proposal controller gets origin, destination and names before it is shown. The
   * route is then drawn and a delayed map refresh is set up.
   */
  private void setWaitingForProposals() {
    resetPanels();
    rideSupplier = RideSupplier.VIA;
    applyRideSupplier(rideSupplier);
    proposalController.prepare();
    enableTopViewClicks();
    mapSplashController.reset();
    getMapFragment().setMapPadding(0);
    getPickupDropoffController().reset();
    mapSplashController.hideSuggestions();
    resetSearchState();
    getPickupDropoffController().setEditable(false);
    if (getMapFragment().getOriginMarker() != null) {
      getMapFragment().getOriginMarker().setVisible(true);
    }
    // Set after the pickup/dropoff editor is locked and before the bottom buttons and booking
    // controls are hidden.
    waitingForProposals = true;
    setBottomButtonsVisible(false);
    passengersController.disable();
    bookingController.hide();
    proposalController.setOrigin(originLatLng);
    proposalController.setDestination(destinationLatLng);

    // set last origin+destination if present
    String lastOrigin = null;
    String lastDestination = null;

    LastProposalInfo lastProposal;
    lastProposal = lastProposalInfoRepository.getLastProposalInfo();
    // The last stored proposal supplies fallback names. The repository is queried again for each
    // name, so a null result just leaves that fallback null.
    if (lastProposal != null) {
      lastOrigin = lastProposalInfoRepository.getLastProposalInfo().getOriginName();
    }

    if (lastProposalInfoRepository.getLastProposalInfo() != null) {
      lastDestination = lastProposalInfoRepository.getLastProposalInfo().getDestinationName();
    }

    logger2.debug("ADDRESS_ISSUES, lastOrigin = " + lastOrigin + ", origin = " + originName + ", lastDestination = " + lastDestination + ", destination = " + destinationName);

    // An empty current name is replaced by the stored one; for example, an empty originName and a
    // last origin of "Home" gives "Home", while a non-empty originName is kept.
    originName = !TextUtils.isEmpty(originName) ? originName : lastOrigin;
    destinationName = !TextUtils.isEmpty(destinationName) ? destinationName : lastDestination;
    // Names must be set on the proposal controller before show() so the panel opens with them.
    proposalController.setOriginName(originName);
    proposalController.setDestinationName(destinationName);
    proposalController.setRideSupplier(rideSupplier);
    proposalController.show();
    if (getMapFragment() != null) {
      // Markers are reset before the proposals route is drawn, so old pickup and dropoff markers
      // do not stay on the map.
      resetMapMarkers();
      ViaRiderApplication.getInstance().getRemoteLogger()
              .logMessage(String.format("setWaitingForProposalsState: mOriginLatLng = %1$s, mDropoffLatLng = %2$s", originLatLng, dropoffLatLng));
      getMapFragment().showProposalsRoute(true, rideSupplier, getProposalsState(), proposalController, getMapBoundsConfig());
    }
    updateMapPadding();
    // Runs last, after padding is updated, so the camera reset works with the final layout.
    scheduleMapRefresh();
  }

  /**
   * Synchronized on the activity so two calls cannot interleave clearing and reloading. With no
   * stored ride id, all ride state is dropped and the screen goes back to VIA booking; otherwise
   * the current ride is reloaded from the server.
   */
  private synchronized void resetOrCancelRide() {
    if (!currentRideRepository.getRideId().isPresent()) {
      logger2.debug("BOOK_FLOW, clearRideRepositories() 1");
      dropRepositories();
      // The extra heartbeat is sent after the repositories are dropped and before local ride state
      // is cleared.
      logger2.debug("Calling sendExtraHeartbeat() 1");
      sendExtraHeartbeat();
      clearRideState();
      switchToSupplier(RideSupplier.VIA);
    } else {
      loadCurrentRide();
    }
  }

  // True while a booking is pending and the last heartbeat is less than 3 seconds old.
  private boolean isWithinTimeWindow() {
    // For example, a heartbeat 2000 ms ago is under the 3000 ms limit and gives true if
    // bookingPending is set; 3000 ms or more gives false.
    return (System.currentTimeMillis() - lastHeartbeatTime < TimeUnit.SECONDS.toMillis(3L)) && bookingPending;
  }

  /**
   * When system is paused
   */
  private void pauseUpdates() {
    // Pauses the walking-path tracker before the map; the map is skipped if the fragment is gone.
    geoPath.getTracker().pause();
    if (getMapFragment() != null) {
      getMapFragment().pauseMap();
    }
  }

  private boolean hasUnreadInbox() {
    // With the inbox feature off there is no unread count to check, so the badge condition is
    // always false.
    if (!appFeatures.isInboxEnabled()) {
      return false;
    }

    int setToolBarBadge2 = InboxUtils.getUnreadCount();
    logger2.debug("INBOX_CHECK, setToolBarBadge2 = " + setToolBarBadge2);
    return setToolBarBadge2 > 0;
  }

  /**
   * When system is resumed
   */
  private void resumeUpdates() {
    geoPath.getTracker().resume();
  }

  private void showPendingDialog() {
    // Once the user acts on the delay message, the pending text is cleared before the city is
    // reloaded, so the same message is not shown again.
    DialogUtils.showMessageWithAction(this, pendingEtaDelayMessage, (dialog, which) -> {
      pendingEtaDelayMessage = null;
      reloadForCity(getCityId());
    });
  }

  /**
   * Clears every store that holds ride-specific data; each is checked for null so this can run
   * before they are all set up.
   */
  private void dropRepositories() {
    if (currentRideRepository != null) {
      currentRideRepository.drop();
    }
    if (getMapFragment() != null) {
      getMapFragment().clearMap();
    }

    if (zoomTrackingRepository != null) {
      zoomTrackingRepository.drop();
    }

    if (passengerChangeStore != null) {
      passengerChangeStore.clear();
    }
    if (travelReasonRepository != null) {
      travelReasonRepository.drop();
    }
  }

  /**
   * Shows at most one dialog per call, in this order: email verification announcement, welcome
   * feedback, pending ride message, the already-logged-in deeplink note, and otherwise proceeds
   * straight on. Each shown Optional is emptied so the next call moves to the next item.
   */
  private void showWelcomeMessages() {
    logger2.debug("WELCOME_MESSAGE, showAdditionalMessages");
    if (areViewsDisabled) {
      logger2.debug("WELCOME_MESSAGE, welcome is shown");
    } else if (!isFinishing() && announcement.isPresent()) {
      areViewsDisabled = true;
      // Closing the announcement leads on to the ride message and then the welcome-closed handler;
      // the button callback either opens the mail app or resends the verification email, and logs
      // the choice.
      AnnouncementDialog emailAnnouncementDialog = new AnnouncementDialog(this, announcement.get(), null, v -> {
        AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
        showRideMessage();
        onWelcomeMessageClosed();
      }, (action) -> {
        if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
          AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
          EmailUtil.openMailApp((Context) MapActivity.this);
        } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
          resendVerificationEmail();
        }
      });
      // Cleared before the dialog is shown, so a second call cannot show the same announcement
      // again.
      announcement = Optional.empty();
      DialogUtils.showDialog(this, emailAnnouncementDialog);
    } else if (!isFinishing() && feedbackOptional.isPresent()) {
      logger2.debug("WELCOME_MESSAGE, welcome is present");
      WelcomeMessageDialog announcementDialog
              = new WelcomeMessageDialog(this, feedbackOptional.get(), () -> ActivityUtil.scheduleOnMainThread(this::showRideMessage, 150L));
      // The welcome is marked as shown as soon as the dialog is built, not when the user closes
      // it.
      welcomeMessageRepository.setWelcomeMessageShown(true);
      feedbackOptional = Optional.empty();

      DialogUtils.showDialog(this, announcementDialog);
    } else if (pendingAnnouncementText.isPresent()) {
      logger2.debug("Show ride message");
      DialogUtils.showMessageWithAction(this, pendingAnnouncementText.get(), (dialog, which) -> ActivityUtil.scheduleOnMainThread(this::showWavMessage, 150L));
      pendingAnnouncementText = Optional.empty();
    } else {
      // The deeplink extra is removed before the message is shown, so on a later call the note is
      // not repeated.
      if (getIntent().hasExtra("profile_deeplink_extra")) {
        getIntent().removeExtra("profile_deeplink_extra");
        DialogUtils.showMessageWithAction(this, getString(R.string.signup_deeplink_already_logged_msg), (dialog, which) -> proceedAfterWelcome());
      } else {
        proceedAfterWelcome();
      }
    }
  }

  /**
   * Calls resumeUpdates and then pauseUpdates, so the tracker and the map end up paused.
   */
  private void pauseAll() {
    resumeUpdates();
    pauseUpdates();
  }

  final void showProgressLayout() {
    logger2.debug("showProgressLayout()");
    progressLayout.setVisibility(View.VISIBLE);
    // The background is set before it is read back, and the cast needs marker_loader to be an
    // animation drawable; the animation is kept in loadingAnimation.
    progressImage.setBackgroundResource(R.drawable.marker_loader);
    loadingAnimation = (AnimationDrawable) progressImage.getBackground();
    loadingAnimation.start();
  }

  private void dismissActionDialog() {
    if (actionDialog != null) {
      actionDialog.dismissDialog();
    }
  }

  /**
   * The camera is reset right away; the block passed on then puts the map controls into the
   * proposal controller's current state and hides the recenter and ticket buttons, with the timing
   * set by the call chain built on o.
   */
  private void scheduleMapRefresh() {
    getMapFragment().resetCamera();
    o.d(500L, TimeUnit.MILLISECONDS, f.b.z.b.a_2.a()).a(() -> {
      mapControlsController.updateState(proposalController.getState());
      setRecenterButtonVisible(false);
      setTicketButtonVisible(false);
    }).g();
  }

  /**
   * Adds extra charges for each passenger beyond the first, each as a multiplier of the base price
   * in whole currency units. The cents are divided as whole numbers, so 250 cents counts as 2;
   * with 3 passengers and multipliers 0.5 and 0.75 the result is 0.5×2 + 0.75×2 = 2.5. With no
   * pricing info, or a single passenger, it returns 0.
   */
  private float calculateExtraPrice() {
    PricingInfoResponse pricingInfo = ViaRiderApplication.getInstance().getUserRepository().getPricingInfo();
    float totalToAdd = 0.0F;
    if (pricingInfo != null) {
      int passengers = passengersController.getPassengersCount();
      if (passengers >= 2) {
        totalToAdd += pricingInfo.getScheme().getFirstExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L);
      }
      if (passengers >= 3) {
        totalToAdd += pricingInfo.getScheme().getSecondExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L);
      }
      // The third multiplier applies only at exactly 4 passengers, so counts above 4 add nothing
      // beyond the second.
      if (passengers == 4) {
        totalToAdd += pricingInfo.getScheme().getThirdExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L);
      }
    }
    return totalToAdd;
  }

  private void showRideMessage() {
    // Shown at most once: the text is emptied right after, and confirming it leads on to the WAV
    // message 150 ms later.
    if (pendingAnnouncementText.isPresent()) {
      logger2.debug("WELCOME_MESSAGE, Show ride message");
      DialogUtils.showMessageWithAction(this, pendingAnnouncementText.get(), (dialog, which) -> ActivityUtil.scheduleOnMainThread(this::showWavMessage, 150L));
      pendingAnnouncementText = Optional.empty();
    }
  }

  /**
   * Returns NONE unless the A/B flag is on. Power save mode wins over low battery. LOW_BATTERY
   * needs the level at or below the threshold and the device not charging; for example, with
   * threshold 20, a level of 15 unplugged gives LOW_BATTERY, but the same level while charging
   * gives NONE.
   */
  private BatteryEfficientMode getBatteryEfficiencyMode() {
    BatteryEfficientMode BatteryEfficientMode = via.rider.model.BatteryEfficientMode.NONE;
    boolean b = abTestingRepository.isABBooleanEnabled("enable_battery_efficient_mode", false);
    if (b) {
      AppPreferences prf = AppPreferences.getInstance(this);
      int level;
      // In legacy mode a mocked battery level from preferences is used instead of the real one.
      if (prf.isLegacyModeEnabled()) {
        level = prf.getMockedBatteryLevel();
      } else {
        level = BatteryUtils.getBatteryLevel().intValue();
      }
      if (BatteryUtils.isPowerSaveMode()) {
        BatteryEfficientMode = via.rider.model.BatteryEfficientMode.POWER_SAVE_ON;
      } else if (level <= abTestingRepository.getABIntegerVariable("battery_efficient_mode_threshold", Defaults.BATTERY_EFFICIENT_MODE_THRESHOLD).intValue()
              && !BatteryUtils.isCharging()) {
        BatteryEfficientMode = via.rider.model.BatteryEfficientMode.LOW_BATTERY;
      }
    }
    return BatteryEfficientMode;
  }

  private void updateWavSupport() {
    // The WAV setting is updated only when both the controller and the account snapshot exist;
    // otherwise the old value stays.
    if (mapControlsController != null) {
      ResponseSnapshot snapshot = getWavInfo2();
      if (snapshot != null) {
        mapControlsController.setWavEnabled(snapshot.isWav());
      }
    }
  }

  /**
   * Checks run in a fixed order, so if several controllers are active, set_pickup beats
   * wait_for_ride and wait_for_ride beats in_ride. The browse name is returned when none apply or
   * the controllers are null.
   */
  private String getCurrentStateName() {
    if (getPickupDropoffController() != null && getPickupDropoffController().isActive() && getPickupDropoffController().isPickupSet()) {
      return "set_pickup";
    } else if (getWaitForRideController() != null && getWaitForRideController().isActive()) {
      return "wait_for_ride";
    } else if (inRideController != null && inRideController.isActive()) {
      return "in_ride";
    }
    return "map_activity_browse";
  }

  private void showWavMessage() {
    // Both buttons lead to proceedAfterWelcome; OK first opens WAV support, and Cancel may first
    // show the already-logged-in deeplink note.
    if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
      AnalyticsLogger.logCustomEvent("WavSupportRefferal", MParticle.EventType.Navigation);
      DialogUtils.showConfirmation(this, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA"), getString(R.string.ok)
              , (dialog, which) -> {
                openWavSupport();
                proceedAfterWelcome();
              }, getString(R.string.cancel)
              , (dialog, which) -> {
                if (getIntent().hasExtra("profile_deeplink_extra")) {
                  getIntent().removeExtra("profile_deeplink_extra");
                  DialogUtils.showMessageWithAction(this, getString(R.string.signup_deeplink_already_logged_msg), (dialog1, which1) -> proceedAfterWelcome());
                } else {
                  proceedAfterWelcome();
                }
              }, false);
      // The extra is removed right after the dialog is shown, so the prompt comes once per intent.
      getIntent().removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
    } else {
      proceedAfterWelcome();
    }
  }

  private List<Favorite> getFavoritesList() {
    return favoritesRepository.getFavoritesList();
  }

  private void returnToBooking(){
    // The booking-bottom argument is ignored; the action books the return trip through the
    // proposal controller, under the action name "book_return".
    performAction(bookingBottom -> proposalController.bookReturn(), "book_return");
  }

  private int getInfoWindowHeight() {
    // Returns the content view height only when the location marker's info window is open, and 0
    // otherwise, so callers can add it to padding directly.
    return contentView != null && getMapFragment().getLocationMarker() != null && getMapFragment().getLocationMarker().isInfoWindowShown()
            ? contentView.getHeight()
            : 0;
  }

  private void openPaymentMethods() {
    AnalyticsUtils.logEvent(c.e.a.a.e.g_2.TAP, "ADD_PAYMENT_METHOD");
    Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
    intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", Screen.Billing);
    // The payment screen gets the entry screen, the active persona id and the current account
    // response; it is launched with the same request code 14 as openBillingFlow.
    intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", DeviceUtil.getActiveProfile().getPersonaId());
    intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
            ViaRiderApplication.getInstance().getUserRepository().getAccountResponse());
    launchActivityForResult(intent, 14);
  }

  private LatLng getCenterPosition() {
    // Needs a location marker on the map; this helper does not check for null.
    return getMapFragment().getLocationMarker().getPosition();
  }

  private void openFavorites() {
    launchActivity(new Intent(this, FavoritesActivity.class));
  }

  private void requestPoiOverlay() {
    // The POI overlay request is sent only when the city configuration enables it, asking for the
    // POI types the repository says are available.
    if (cityConfiguration.isShowPoiOverlay()) {
      PoiListRequest request = new PoiListRequest(getCityId(),
              getRiderId().longValue(),
              getAuthentication(),
              ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getAvailablePoiTypes());
      GetPoiRequest call = new GetPoiRequest(
              request,
              poiResponse -> {
                logger2.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                ViaRiderApplication.getInstance().getRepositories().getPoiRepository().onGetPoiResponse(poiResponse);
              },
              error -> {
                // Auth errors go to the shared auth handler; any other failure is only logged, and
                // no dialog is shown.
                try {
                  throw error;
                } catch (AuthError e) {
                  BaseActivity.handleAuthError(this, e);
                } catch (Exception e) {
                  logger2.error("getPoiRequest:error", error);
                }
              });
      // Up to 10 retries are allowed before the error callback runs.
      call.setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build());
      call.send();
    }
  }

  private void startWalkingPathUpdates(){
    logger2.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
    // Registers one listener with a 5000 ms interval; the flag is set only if a callback came
    // back, so a failed registration can be tried again on the next call.
    if(!isUpdatingWalkingPathLocation) {
      locationCallback2 = LocationManager.getInstance()
              .requestLocationUpdates(walkingPathLocationListener, 5000L);
      isUpdatingWalkingPathLocation = locationCallback2 != null;
    }
  }

  private TimeslotSchedule createTimeSlotSelection() {
    // Returns null when the proposal controller has not been created yet.
    if (proposalController != null) {
      return proposalController.getTimeslotSchedule();
    }
    return null;
  }

  private void stopBatteryEfficientMode() {
    logger2.debug("stopBatteryEffieicntMode");
    BatteryEfficientModeManager.getInstance().setEnabled(false);
  }

  private int getTripSupportHeight() {
    return tripSupportButton != null ? tripSupportButton.getVisibleHeight(true) : 0;
  }

  private void stopHeartbeat(){
    logger2.debug("stopHeartBeatFinally()");
    isHeartbeatStarted = false;
    // Passing null removes every pending callback and message on the handler, so no queued
    // heartbeat runs after this.
    heartbeatHandler.removeCallbacksAndMessages(null);
  }

  private int getTicketToggleHeight() {
    return ticketToggleButton != null ? ticketToggleButton.getVisibleHeight(true) : 0;
  }

  private void stopWalkingPathUpdates(){
    logger2.debug("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
    // The flag is cleared only if removing the callback succeeds; on failure it stays true, so a
    // later start call will not register a second listener.
    if(isUpdatingWalkingPathLocation
            && LocationManager.getInstance().removeLocationUpdates(locationCallback2)) {
      isUpdatingWalkingPathLocation = false;
    }
  }

  private ResponseSnapshot getWavInfo2() {
    // Prefers the live account response; if that is missing, falls back to the WAV info in the
    // stored login data, and returns null if any link in that chain is missing.
    AccountResponse accountResponse = ViaRiderApplication.getInstance().getUserRepository().getAccountResponse();
    if (accountResponse == null) {
      return ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getUserRepository().getLoginData().getAccountResponse().getWavInfo());
    } else {
      return accountResponse.getWavInfo();
    }
  }

  private void showDropoffSuggestions() {
    // Suggestions open only once, when pickup is set and dropoff is not; they are marked as shown
    // before the splash is hidden, so a repeat call goes to the else branch.
    if (!mapSplashController.isShowingSuggestions()
            && getPickupDropoffController().isPickupSet()
            && !getPickupDropoffController().isDropoffSet()) {
      mapSplashController.setSuggestionsShown(true);
      mapSplashController.hide();
      logger2.debug("SPLASH STUCK INVESTIGATION: tryToShowDropoffSuggestions() calling mMapSplashView.hide()."
              + " caller method: "+ Thread.currentThread().getStackTrace()[3].getMethodName());
      logger2.debug("1CLICK_STEP2, Show dropoff suggestions, after mMapSplashView.hide");
      // Selecting a suggestion moves the camera to that position.
      mapSplashController.showDropoffSuggestions(
              getMapFragment().getCurrentLatLng(),
              tripSuggestion,
              getMapFragment().getVisibleRegion(),
              lng -> getMapFragment().moveCameraTo(lng)
      );
    } else {
      logger2.debug("BOOK_FLOW, tryToShowDropoffSuggestions: enable dropoff buttons");
      getAddressBar().setDropoffEnabled(true); // when we finish walking route, enable dropoff fields
    }
  }

}
