/*
 * Runs the rider's map screen and booking flow. Pickup and dropoff coordinates, addresses and
 * booking flags live in shared fields that the acceptance, prescheduling and series-swap steps all
 * read and write, so coordinates and a proposal must be set before those steps run. Proposal
 * acceptance sends one request and routes each failure type to its own dialog. Every failure first
 * clears bookingPending, hides progress and queues a single heartbeat. Side menu picks become
 * launches of other screens, and the passenger and support bottom sheets are built on the one
 * shared bottomSheetView.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.model.Screen;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.SafeClickListener;
import via.rider.components.ViaAlertDialog;
import via.rider.components.map.SupportCenterView;
import via.rider.components.passengers.PassengerSelectionView;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.VoucherErrorDialog;
import via.rider.eventbus.event.AcceptProposalFailedEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.VoucherCodeEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.booking.ProposalType;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;
import via.rider.frontend.entity.config.PassengerType;
import via.rider.frontend.entity.config.menu.SideMenuItem;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.Ride;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.PaymentMethodNotSupported;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.frontend.request.ProposalAcceptRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PrescheduledRideResponse;
import via.rider.frontend.response.SupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.MapListener;
import via.rider.listeners.MenuListener;
import via.rider.listeners.RideStateListener;
import via.rider.listeners.SheetCallback;
import via.rider.listeners.map.MarkerListener;
import via.rider.managers.PassengersManager;
import via.rider.config.AbTestFlags;
import via.rider.model.AddressType;
import via.rider.model.BookingState;
import via.rider.model.MenuFeature;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DeviceUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LinkUtils;
import via.rider.util.NotificationUtils;
import via.rider.util.PermissionUtils;
import via.rider.util.map.address.AddressProvider;

/**
 * Implements the menu, suggestion, map, marker and ride state listeners itself, so callbacks from
 * all of those sources run on this instance and share its fields.
 */
public class MapActivity extends AddressSearchActivity
        implements MenuListener, SuggestionsFragment.FragmentListener, MapListener, MarkerListener, RideStateListener {
    /**
     * Protected and static, so subclasses log through this same logger.
     */
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);
    /**
     * Before a prescheduled booking it is cleared with drop() and then given the passenger count
     * from bottomSheetController.
     */
    protected PricingBreakdownRepository pricingBreakdownRepository;
    /**
     * Supplies the refreshed proposal id that confirmAcceptProposal stores in proposalId before it
     * looks up the proposal.
     */
    protected RideProposalRepository rideProposalRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    /**
     * Keeps the last confirmed passenger types. confirmPassengerChange reads it as the "before"
     * list and overwrites it with the new selection only after the change event has been sent.
     */
    private PassengersManager passengerChangeStore;

    /**
     * Nullable. In this class it is written only by applyPrescheduledSeries, as a copy of the new
     * pickup.
     */
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    /**
     * bookPrescheduledRide goes ahead only when both pickupLatLng and dropoffLatLng are non-null.
     * applyPrescheduledSeries reads both without a check, so they must be set before it runs.
     */
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    /**
     * Cleared together with proposalId at the start of bookPrescheduledRide.
     */
    protected ProposalType pendingProposal;
    private Optional<Announcement> announcement = Optional.empty();
    protected boolean topViewClickable = false;
    protected boolean bookingActive = false;
    protected boolean gesturesEnabled = true;
    protected boolean dropoffEnabled = true;
    /**
     * Gets its locations and passenger count in bookPrescheduledRide. Its pickup and dropoff
     * enabled flags are then copied into gesturesEnabled and dropoffEnabled.
     */
    protected BookingState bookingState = new BookingState();
    /**
     * Starts at 0 and is passed to bookingState unchanged. It is a separate value from the count
     * that bottomSheetController reports.
     */
    protected int passengerCount = 0;
    /**
     * When true, confirmAcceptProposal opens the driver search even if the proposal status is not
     * PENDING, and it passes this flag on to that screen.
     */
    protected boolean batteryModePromptShown = false;
    protected String pickupAddress;
    protected String originName;
    protected String destinationAddress;
    protected String destinationName;
    /**
     * Swaps places with originName when applyPrescheduledSeries reverses the trip.
     */
    protected String destinationForProposal;
    protected String currentRideId;
    protected BookingController proposalController;
    protected ActionBarController bottomSheetController;
    protected ConfirmDialog bookingDialog;
    /**
     * Package-private. It must be assigned before an acceptance error arrives, because the error
     * handler posts singleHeartbeatRunnable on it without a null check.
     */
    Handler heartbeatHandler;
    /**
     * Holds the current announcement dialog. showAnnouncementDialog2 checks it so that only one
     * dialog shows at a time.
     */
    private AnnouncementDialog2 announcementDialog;
    private GenericBottomSheetView bottomSheetView;
    private AddressDialog activeBottomSheet;
    protected Ride currentRide;
    /**
     * Swaps values with autoZoomPending in applyPrescheduledSeries.
     */
    private boolean dropoffFromSuggestion;
    private boolean autoZoomPending;
    private AlertDialog confirmDialog;
    RideRequest pendingRequest;
    /**
     * Boxed and nullable. bookPrescheduledRide sets it to null, and confirmAcceptProposal replaces
     * it with the repository's updated id.
     */
    protected Long proposalId;
    /**
     * Set to false both when the driver search opens and when acceptance fails.
     */
    protected boolean bookingPending = false;
    private boolean areViewsDisabled = false;
    private boolean autoRefreshEnabled = true;
    private long lastHeartbeatTime = 0;
    protected boolean isWaitingForActivityResult = false;
    protected boolean proposalScreenActive = false;
    /**
     * Runs a single heartbeat unless the activity is finishing
     */
    private Runnable singleHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!MapActivity.this.isFinishing()) {
                MapActivity.this.onSingleHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };
    /**
     * Maps a sheet type to the address controller's current pickup or dropoff text. Any other
     * AddressType gives null.
     */
    private AddressProvider addressProvider = new AddressProvider() {
        @Override
        public String getAddress(AddressType sheetType) {
            switch (sheetType) {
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
     * Dismisses any accepted-proposal view first. When the proposal is pending, or the battery
     * prompt was shown, it opens the driver search before sending the request, so that screen is
     * already up while the request runs. It then sends a ProposalAcceptRequest. Success goes to
     * the caller's listener, and the inline handler maps each error type to its own recovery
     * dialog.
     */
    private void confirmAcceptProposal(@NonNull Proposal proposal,
                                       @NonNull Long passengerId,
                                       @NonNull RideSupplier supplier,
                                       @Nullable PaymentInfo paymentInfo,
                                       @NonNull ResponseListener<AcceptProposalResponse> response) {
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().dismiss();
        }

        // Example: a status other than PENDING with batteryModePromptShown false skips this block,
        // and only the request below is sent.
        if (proposalController.getProposalStatus().equals(ProposalType.PENDING) || batteryModePromptShown) {
            LOGGER.debug("confirmAcceptProposal opening SearchForDriverActivity");
            bookingPending = false;
            // Must run before the lookup on the next line, which reads the proposal by the
            // refreshed id.
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            // True for any proposal whose type is not PENDING. That can happen only when this
            // block was entered because batteryModePromptShown is true.
            boolean isScheduled = !proposalController.getProposalById(proposalId).getProposalType().equals(ProposalType.PENDING);
            openSearchForDriver(proposalId, supplier, batteryModePromptShown, isScheduled, false, false);
        }

        // Ride id and passenger id come from the ride details controller, and credentials and
        // client details from the activity. setFailureInvestigation tags the request with this
        // class and method name before send().
        new ProposalAcceptRequest(proposal,
                getRiderCredentials(),
                passengerId,
                supplier,
                getClientDetails(),
                paymentInfo,
                getRideDetailsController().getRideId(),
                getRideDetailsController().getPassengerId(),
                response,
                error -> {
                    // These common steps run for every error type before the type-specific branch:
                    // report the error, clear the pending flag, hide progress, queue a heartbeat,
                    // and post AcceptProposalFailedEvent.
                    getAnalyticsTracker().reportAcceptProposalError(error);
                    bookingPending = false;
                    hideProgressLayout();
                    LOGGER.debug("OnAcceptProposalError: start single heartbeat");
                    // A zero delay still goes through the handler queue, so the heartbeat runs
                    // after the current callback returns rather than inside it.
                    heartbeatHandler.postDelayed(singleHeartbeatRunnable, 0L);

                    ViaRiderApplication.getComponent().getEventBus().post(new AcceptProposalFailedEvent());
                    // The timer is cancelled before ErrorRouter takes over auth handling.
                    if (error instanceof AuthError) {
                        LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                        cancelTimer();

                        ErrorRouter.handleAuthError(this, (AuthError) error);
                    } else if (error instanceof ProposalAcceptanceRefused) {
                        LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, ProposalAcceptanceRefused (FTTG): " + error.getMessage()
                                + " AND there\u2019s only 1 proposal ");
                        // Retry sends a null event to onTryBookingAgainEvent. Cancel clears
                        // currentRide and the timer, then restores map and proposal clicks.
                        DialogInterface.OnClickListener retry = (dialog, which) -> {
                            onTryBookingAgainEvent(null);
                        };

                        DialogInterface.OnClickListener cancel = (dialog, i) -> {
                            currentRide = null;
                            cancelTimer();
                            enableMapInteraction();
                            enableProposalClicks(true);
                        };

                        DialogUtils.showTitledDialog(this, null, error.getMessage(),
                                getString(R.string.try_again), retry, getString(R.string.cancel), cancel, false);
                    } else if (error instanceof CantProposalSmallVanWithCommuterBenefitsError) {
                        DialogUtils.showMessageWithButton(this, error.getMessage(),
                                (dialog, which) -> {
                                    // With exactly one selected passenger the booking is torn down
                                    // (the timer is cancelled and the map is re-enabled).
                                    // Otherwise only proposal clicks come back, so the user can
                                    // pick another proposal.
                                    if (proposalController.getSelectedPassengerCount() == 1) {
                                        LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, CantProposalSmallVanWithCommuterBenefitsError: " + error.getMessage());

                                        cancelTimer();
                                        enableMapInteraction();

                                    } else {
                                        enableProposalClicks(true);
                                    }

                                });
                    } else if (error instanceof DoubleBookingError) {
                        LOGGER.debug("BOOK_FLOW, DoubleBookingError");
                        // No click listener is given, so the dialog's button triggers no extra
                        // booking step from this class.
                        DialogInterface.OnClickListener close = null;

                        showErrorDialog((Throwable) error, close);

                    } else if (error instanceof VoucherCodeError) {

                        // Posted for every voucher error, but the dialog below appears only when
                        // the error carries an announcement.
                        ViaRiderApplication.getComponent().getEventBus()
                                .post(new VoucherCodeEvent());

                        if (error.getAnnouncement() != null) {

                            VoucherErrorDialog voucherErrorDialog = new VoucherErrorDialog(this,
                                    error.getAnnouncement(), action -> {
                                // Promo opens PromoCodesActivity for result with request code 7,
                                // the same code the promo menu entry uses. Billing opens
                                // EditCreditCardActivity. cancelBooking runs after either action,
                                // and also after any other action.
                                if (AnnouncementButtonAction.OPEN_PROMO.equals(action)) {
                                    launchActivityForResult(new Intent(MapActivity.this,
                                            PromoCodesActivity.class), 7);
                                } else if (AnnouncementButtonAction.OPEN_BILLING.equals(action)) {
                                    launchActivity(new Intent(MapActivity.this,
                                            EditCreditCardActivity.class));
                                }
                                cancelBooking();
                            });
                            // Both cancel and dismiss re-enable the map, so closing the dialog any
                            // way leaves the map usable.
                            voucherErrorDialog.setOnCancelListener(d -> enableMapInteraction());
                            voucherErrorDialog.setOnDismissListener(d -> enableMapInteraction());
                            voucherErrorDialog.show();

                        }

                    } else if (error instanceof CreditCardInvalid) {
                        showCreditCardInvalid((CreditCardInvalid) error);
                    } else if (error instanceof PaymentMethodNotSupported) {
                        handlePaymentMethodNotSupported(((PaymentMethodNotSupported) error));
                    } else {
                        LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                        MapDialogListener listener = new MapDialogListener(this);
                        // The timer is cancelled and the generic error dialog shown only when
                        // AnnouncementHandler.handle returns false. That dialog's button cancels
                        // the booking.
                        if (!AnnouncementHandler.handle(this, error.getAnnouncement(), listener, progressLayout,
                                Screen.Proposal)) {
                            cancelTimer();
                            DialogInterface.OnClickListener close = (dialog, which) -> {
                                cancelBooking();
                            };

                            showErrorDialog(error, close);
                        }
                    }
                })
                .setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "confirmAcceptProposal"))
                .send();
    }

    /**
     * Offline, the features in the check below only show the no-connection alert. Every other
     * feature is handled by the switch even without a network.
     */
    @Override
    public void onMenuItemSelected(MenuFeature feature, @Nullable SideMenuItem menuItem) {

        if (!ConnectivityUtils.isConnected(this) &&
                (feature == MenuFeature.EDIT_PROFILE ||
                        feature == MenuFeature.RIDE_CREDIT ||
                        feature == MenuFeature.BILLING ||
                        feature == MenuFeature.VIAPASS ||
                        feature == MenuFeature.SCHEDULED_RIDES ||
                        feature.equals(MenuFeature.FEEDBACK))) {

            DialogUtils.showNoConnectionAlert(this);
            return;
        }

        switch (feature) {

            case EDIT_PROFILE: {
                AnalyticsLogger.logCustomEvent("Clicked on Edit Profile");
                Intent intent = new Intent(this, ProfileActivity.class);
                // Launched for result with request code 3124.
                launchActivityForResult(intent, 3124);
                break;
            }

            case FAVORITES:
                AnalyticsLogger.logCustomEvent("Clicked on Favorites");
                openFavorites();
                break;

            case PROMO_CODES: {
                Intent intent = new Intent(this, PromoCodesActivity.class);
                launchActivityForResult(intent, 7);
                break;
            }

            case SHARE:
                AnalyticsLogger.logCustomEvent("Clicked on Share");
                shareApp();
                break;

            // Runs the same share flow as SHARE; only the logged event name differs.
            case FREE_RIDES:
                AnalyticsLogger.logCustomEvent("Clicked on Free Rides");
                shareApp();
                break;

            case RIDE_CREDIT:
                AnalyticsLogger.logCustomEvent("Clicked on Ride Credit");
                startBuyRidesActivity(null);
                break;

            case VIAPASS:
                AnalyticsLogger.logCustomEvent("Clicked on ViaPass");
                startViaPassActivity(null);
                break;

            case BILLING: {
                // Does nothing when AbTestFlags.isEnabled() is false. Otherwise a tablet or phone
                // opens EditCreditCardActivity, and any other device opens openBillingFlow.
                if (AbTestFlags.isEnabled()) {
                    AnalyticsLogger.logCustomEvent("Clicked on Billing");
                    if (DeviceUtils.isTablet() || DeviceUtils.isPhone()) {
                        Intent intent = new Intent(this, EditCreditCardActivity.class);
                        launchActivity(intent);
                    } else {
                        openBillingFlow();
                    }
                }
                break;
            }
            case RIDE_HISTORY: {
                AnalyticsLogger.logCustomEvent("Clicked on History");
                Intent historyActivity = new Intent(this, HistoryActivity.class);

                // Prevent opening multiple instance of ride history
                historyActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchActivity(historyActivity);
                break;
            }

            case INBOX: {
                // Read once, so the analytics property and the debug log report the same count.
                int notificationsCount = NotificationUtils.getUnreadCount();
                AnalyticsLogger.logCustomProperty("notification_center_menu_click",
                        MParticle.EventType.Navigation,
                        new HashMap<String, String>() {{
                            put("unread_notifications_ctr", String.valueOf(notificationsCount));
                        }});

                LOGGER.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + notificationsCount);
                Intent inbox = new Intent(this, InboxActivity.class);
                launchActivity(inbox);
                break;
            }

            case SCHEDULED_RIDES:
                // The casts pick the overload that takes a View and a Date; the source is tagged
                // as "menu".
                openNextJourneys((View) null, (Date) null, "menu");
                break;

            case FEEDBACK:
                requestShareConfiguration();
                break;

            // Help center and contact us share one path, with the source tagged as "menu".
            case HELP_CENTER:
            case CONTACT_US:
                onSupportClicked((View) null, "menu", true);
                break;

            case EXTERNAL_APP_LINK: {
                // TextUtils.isEmpty covers both null and "", so a missing package name falls back
                // to the packaged string resource.
                String packageName = ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getPackageName());
                LinkUtils.openLink(this,
                        TextUtils.isEmpty(packageName) ? getString(R.string.action_external_app_packagename) : packageName,
                        null);
                break;
            }

            case URL: {
                // A null menuItem only logs an error, and no link opens.
                if (menuItem != null) {
                    LinkUtils.openLink(this, null,
                            menuItem.getActionData().getUrl());
                } else {
                    LOGGER.error("URL menu item is null");
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Show dialog with informative content from announcement
     *
     * @param announcement announcement to show
     */
    private void showAnnouncementDialog2(Announcement announcement) {

        // Returns early when a dialog is already showing or the activity is finishing, so a repeat
        // call never stacks a second dialog.
        if ((announcementDialog != null && announcementDialog.isShowing()) || isFinishing()) {
            return;
        }

        announcementDialog = new AnnouncementDialog2(this, announcement,
                new AnnouncementDialog2.AnnouncementDialogListener() {
                    @Override
                    public void onDismissed() {
                        // Closes the dialog only if it is still showing.
                        if (announcementDialog != null && announcementDialog.isShowing()) {
                            announcementDialog.close();
                        }
                    }
                });

        // Set to non-cancelable before show(), so the user must use the dialog's own controls to
        // close it.
        announcementDialog.setCancelable(false);

        // Checked again because the activity may have started finishing between the first check
        // and this point.
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }

    /**
     * With CALL_PHONE already granted it goes straight to logCallDriverEvent. Otherwise it shows a
     * non-cancelable ConfirmDialog, kept in bookingDialog, whose callback logs using the number
     * the dialog returns.
     */
    private void dialPhoneOrAsk(String phoneNumber, RideSupplier supplier) {
        if (PermissionUtils.hasPermission(this, "android.permission.CALL_PHONE")) {
            logCallDriverEvent(phoneNumber, supplier);
            return;
        }

        // Ask for the call permission before placing the call
        bookingDialog = new ConfirmDialog(this, phoneNumber, supplier,
                number -> logCallDriverEvent(number, supplier));

        bookingDialog.setCancelable(false);
        if (!isFinishing()) {
            bookingDialog.show();
        }
    }

    /**
     * Book a prescheduled ride
     *
     * @param confirmDialogAction action passed on to the prescheduling flow {@link ActionCallback}
     * @param errorTitle          title passed on to the prescheduling flow {@link String}
     */
    private void bookPrescheduledRide(ActionCallback<Boolean> confirmDialogAction, @NonNull String errorTitle) {
        proposalId = null;
        pendingProposal = null;

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                cancelBooking();
                enableTopViewClicks();
            });
        } else if (pickupLatLng != null && dropoffLatLng != null) {

            // Marks the pickup as selected before bookingState copies locations from the same
            // address controller.
            getAddressController().setPickupSelected(true);
            // Drops the old pricing breakdown before the current passenger count is saved into it.
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bottomSheetController.getPassengerCount());

            bookingState.setLocations(getAddressController(), pickupLatLng, dropoffLatLng);
            bookingState.setPassengerCount(passengerCount);

            // Read after setLocations and setPassengerCount so that the flags reflect this
            // booking's state.
            gesturesEnabled = bookingState.isPickupEnabled();
            dropoffEnabled = bookingState.isDropoffEnabled();

            disablePickupDropoffViews();
            // Calls onProposalFailed with this tag before prescheduleRide starts, so
            // proposal-related UI is reset first.
            onProposalFailed("onDropoffSetForPrescheduledRide");
            prescheduleRide(confirmDialogAction, errorTitle);
        } else {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
            enableTopViewClicks();
        }
    }

    /**
     * Actions for the confirm and cancel buttons of a popup.
     */
    protected interface ActionCallbackPair {
        /**
         * Called when the popup is confirmed.
         */
        void onStart();

        /**
         * Called when the popup is cancelled.
         */
        void onFailure();
    }

    /**
     * Hides progress and reports the error. Because the error is thrown and caught right away,
     * every APIError reaches the catch block, which logs its class and message and shows an error
     * dialog with no click listener.
     */
    private class EnjoyTheRideStringsErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout();
            getAnalyticsTracker().reportError(error);
            try {
                throw error;
            } catch (APIError e) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                DialogInterface.OnClickListener okClickListener = null;
                showErrorDialog((Throwable) e, okClickListener);
            }
        }

        /**
         * Takes an Activity but stores nothing; the outer instance is reached through the
         * inner-class reference.
         */
        private EnjoyTheRideStringsErrorListener(Activity activity) {}
    }

    /**
     * Header and message come from popupResponse. Confirm calls onStart. "Cancel ride" calls
     * onFailure and then resets the pickup title, in that order.
     */
    private ViaAlertDialog createConfirmPopup(PopupResponse popupResponse,
                                              final ActionCallbackPair action) {
        return DialogUtils.showTitledDialog(this, popupResponse.getPopupHeader(), popupResponse.getPopupMessage(),
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onStart();
                    }
                }, getString(R.string.cancel_ride), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onFailure();
                        getAddressController().setPickupAddressTitle(R.string.set_pickup_location_title);
                    }
                }, false);
    }

    /**
     * setupSupportCenter - set the support bottom sheet content list
     *
     * @param supportCenter - support center bottom sheet to edit
     * @param response      - support actions to list; if null, a single action is shown instead
     */
    public void setupSupportCenter(@NonNull SupportCenterView supportCenter,
                                   @Nullable SupportActionsResponse response) {
        // With a response, each item click runs the support action and logs it, the sheet is set
        // uncollapsed, and an impression event records the list size.
        if (response != null) {

            supportCenter.addItems(response, item -> {
                LOGGER.debug("SupportCenter: support action item click");
                handleSupportAction(item);
                logEvent("live_support_menu_click", new SupportActionClickProperties(this, item, response));

            }).setCollapsed(false);

            logEvent("live_support_menu_impression", new HashMap<String, String>() {{
                put("num_items_in_list", String.valueOf(ListUtils.safeSize(response.getSupportActionsList())));
            }});

        } else {
            // Without a response, a single action collapses the sheet and requests the share
            // configuration, which is the same call the FEEDBACK menu entry makes.
            supportCenter.setAction(true, new SafeClickListener() {
                @Override
                public void onClick(View view) {
                    MapActivity.this.bottomSheetView.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    MapActivity.this.requestShareConfiguration();
                }
            });
        }

        // Set up in both branches. Any change to COLLAPSED or HIDDEN logs a close event of type
        // "user_close".
        bottomSheetView.setDraggable(true)
                .setStateChangeListener(new SheetCallback() {

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {

                        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                            MapActivity.this.logEvent("live_support_menu_closed", new HashMap<String, String>() {{
                                put("type", "user_close");
                            }});
                        }
                    }
                });
    }

    /**
     * Confirms the passenger change and notifies the listeners.
     * The cached passenger types, when present, are used instead of the preview passengers.
     *
     * @param selectedPassengers    - passengers the user selected
     * @param previewPassengerCount - passengers shown before the change. may be null
     */
    private void confirmPassengerChange(@Nullable List<PassengerType> selectedPassengers,
                                        @Nullable List<PassengerType> previewPassengerCount) {
        LOGGER.debug("ChangePassengers: confirmation button click");

        List<PassengerType> cachedPassengerTypes = passengerChangeStore.getCachedPassengerTypes();
        final List<PassengerType> passengerTypes = !ListUtils.isEmpty(cachedPassengerTypes) ? cachedPassengerTypes : previewPassengerCount;

        onChangePassengersConfirm(new ChangePassengersConfirmEvent(PassengersManager.getTotalPassengerCount(passengerTypes), PassengersManager.getTotalPassengerCount(selectedPassengers),
                passengerTypes, selectedPassengers));
        bottomSheetController.setPassengers(selectedPassengers);
        passengerChangeStore.cachePassengerTypes(selectedPassengers);
        bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * title is a string resource id resolved here, and titleColor is a color resource id that
     * setToolbarStyle resolves.
     */
    public void setToolbarStyleRes(int title, int titleSize, int titleColor) {
        setToolbarStyle(getString(title), titleSize, titleColor);
    }

    public void setToolbarStyle(String title, int titleSize, int titleColor) {

        // titleSize goes through unchanged, and titleColor goes through ContextCompat.getColor, so
        // it must be a color resource id.
        getBottomButtonsController().setTitle(title);
        getBottomButtonsController().setTitleSize(titleSize);
        getBottomButtonsController().setTitleColor(ContextCompat.getColor(this, titleColor));

    }

    /**
     * Setup select passenger bottom sheet.
     *
     * @param passengerSheet - passenger sheet
     * @param passengerTypes - passenger types
     */
    private void setupBottomSheet(@NonNull PassengerSelectionView passengerSheet, @NonNull PassengerTypesResponse passengerTypes) {
        // A positive peek height selects the plus-one layout, which gets padding and a fade
        // drawable. Zero or less hides the sheet content.
        int peekHeight = passengerSheet.getPeekHeight();
        if (peekHeight > 0) {
            bottomSheetView.setPeekPadding(getResources().getDimensionPixelSize(R.dimen.button_padding),
                    getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height),
                    R.drawable.bottomsheet_white_fade);

        } else {
            bottomSheetView.hideContent();
        }

        boolean isPlusOneType = peekHeight > 0;
        // The plus-one layout allows only HIDDEN; the other layout allows HIDDEN and COLLAPSED.
        // Hideable is true while content is set and is switched to false right after.
        bottomSheetView.setStates(isPlusOneType ? new int[]{BottomSheetBehavior.STATE_HIDDEN} : new int[]{BottomSheetBehavior.STATE_HIDDEN,
                        BottomSheetBehavior.STATE_COLLAPSED})
                .setHideable(true)
                .setDraggable(true)
                .setTouchOutsideClose(false)
                .setExpandable(true)
                .setContent(passengerSheet, null, peekHeight, false, isPlusOneType ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED, isPlusOneType ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED, false)
                .setHideable(false)
                .setStateChangeListener(new SheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Confirms the passengers only on a change into an allowed state. Example:
                        // in the plus-one layout, reaching COLLAPSED does nothing, while reaching
                        // HIDDEN confirms.
                        if (MapActivity.this.bottomSheetView.isStateAllowed(newState)) {
                            MapActivity.this.confirmPassengerChange(passengerSheet.getPassengers(), passengerTypes.getPlusOneType());
                        }
                    }
                }).show();
    }

    /**
     * Reverses the trip for a recurring series. Addresses come from the response's series origin
     * and destination, falling back to the given strings. Coordinates, names and the two zoom
     * flags are swapped, and the schedule is reapplied when a proposal controller exists.
     */
    private void applyPrescheduledSeries(String resultPickup, String resultDrop, PrescheduledRideResponse response, Date currentStartDate, RecurringSeriesType oldRecurringRide, Date pickupEndDate) {
        String changeResultPickup = ObjectUtils.resolveOrElse(() -> response.getPrescheduledRecurringSeries().getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress(), resultPickup);
        String changeResultDrop = ObjectUtils.resolveOrElse(() -> response.getPrescheduledRecurringSeries().getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress(), resultDrop);

        // Swap pickup and dropoff
        LatLng temp = pickupLatLng;
        String tempPickupStr = originName;
        destinationAddress = changeResultDrop;
        // The pickup text is set from the response origin, not swapped from the old dropoff, so it
        // follows the server's address when the response has one.
        pickupAddress = changeResultPickup;
        pickupLatLng = new LatLng(dropoffLatLng.latitude, dropoffLatLng.longitude);
        // originLatLng and destinationLatLng get their own copies, matching the new pickup and
        // dropoff.
        originLatLng = new LatLng(dropoffLatLng.latitude, dropoffLatLng.longitude);
        dropoffLatLng = new LatLng(temp.latitude, temp.longitude);
        destinationLatLng = new LatLng(temp.latitude, temp.longitude);
        originName = destinationForProposal;
        destinationForProposal = tempPickupStr;

        PickupDropoffPresenter pickupDropoffPresenter = getAddressController();
        // The presenter's addresses are updated only when an address controller exists.
        if (getAddressController() != null) {
            pickupDropoffPresenter.setDropoffAddress(changeResultDrop);
            pickupDropoffPresenter.setPickupAddress(changeResultPickup);
        }
        // A three-step swap through a local variable, so neither flag loses its value.
        boolean wasDropoffFromSuggestion = dropoffFromSuggestion;
        dropoffFromSuggestion = autoZoomPending;
        autoZoomPending = wasDropoffFromSuggestion;

        if (proposalController != null) {
            // The schedule is rebuilt from the given start date, recurring type and end date
            // before it is applied to the proposal controller.
            TimeslotSchedule scheduleTime = new TimeslotSchedule();
            scheduleTime.setStartDate(currentStartDate);
            scheduleTime.setRecurringSeriesType(oldRecurringRide);
            scheduleTime.setEndDate(pickupEndDate);

            proposalController.applySchedule(scheduleTime);
        }
    }
}
