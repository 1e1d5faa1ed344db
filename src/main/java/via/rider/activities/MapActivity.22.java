/*
 * Handles the map screen's server replies for booking a ride, validating a prescheduled ride,
 * cancelling, heartbeats and feedback, using inner listener classes that read and reset the
 * activity's shared booking fields and controllers. Error listeners first put the screen back into
 * a usable state (buttons, progress views, proposal panel). They then pick a follow-up by
 * rethrowing the error and catching it by type. A prescheduled validation reply is repacked as an
 * AccountInfoResponse and passed to the same listener that handles an immediate ride request, so
 * both paths end in the same display and state updates. Heartbeat replies and errors are forwarded
 * to the ride state manager.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ProposalView;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.TripController;
import via.rider.controllers.routetask.RouteTaskController;
import via.rider.controllers.routetask.RouteTaskManager;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.InfoDialog;
import via.rider.dialog.LoadingDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.payment.PaymentMethodMap;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.ride.TimeDisplayType;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.EmailVerificationError;
import via.rider.frontend.error.NoAlternativeCreditCardError;
import via.rider.frontend.error.OriginDestinationInDifferentAirports;
import via.rider.frontend.error.OriginDestinationInSameAirport;
import via.rider.frontend.error.OriginInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.RecurringValidateResponse;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.RideState;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.store.PassengerChangeStore;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtil;
import via.rider.util.ErrorHandler;
import via.rider.util.address.provider.AddressRequest;

// Map screen: state fields and the listeners for booking, cancel, heartbeat and feedback requests.
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
    /**
     * Event name under which the email verification dialog's close and resend clicks are logged.
     * Each click sends a property map with a fixed origin of set_dropoff and an action_type that
     * depends on the button.
     */
    private static final String EMAIL_VALIDATION_RESEND_KEY = "email_validation_resend_email";
    protected BottomSheetController bottomSheetController;
    protected ProposalController proposalController;
    protected ActionBarController bottomSheetController3;
    private TripController tripController;
    private RouteTaskController routeTaskController;
    private BookingController bookingController;
    protected Integer rideId;
    private PassengerChangeStore passengerChangeStore;
    private InfoDialog infoDialog;
    private TripSupportButton tripSupportButton;
    private TicketToggleButton ticketToggleButton;
    protected String originName;
    protected String destinationForProposal;
    protected String selectedAddress;
    double priceAmount;
    RideRequest rideRequest;
    private String pickupName;
    private String dropoffName;
    private String pickupDescription;
    private BottomDialog bottomDialog;
    private String dropoffDescription;
    protected Integer proposalIndex;
    protected PaymentMethodMap currentRide;
    private LoadingDialog loadingDialog;
    private long requestTimestamp;
    private LatLng lastKnownLatLng;
    protected boolean mapReady = false;
    protected boolean dropoffPaddingReset = false;
    /**
     * Status label used until a real status is assigned.
     */
    private String rideStatusLabel = "N/A";
    protected boolean bookingPending2 = false;
    protected boolean bookingInProgress = false;
    protected boolean bookingConfirmed = false;
    protected boolean bookingPending = false;
    /**
     * Gives address text on demand by reading the address controller when called, not when
     * created, so it always returns the current pickup or dropoff text. Any other address type
     * gets null.
     */
    private AddressRequest addressTextProvider = new AddressRequest() {
        @Override
        public String getAddressText(AddressType type) {
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupText();
                case DROPOFF:
                    return getAddressController().getDropoffText();
                default:
                    return null;
            }
        }
    };
    /**
     * A single callback instance kept in a field, so the same object is handed out and removed
     * each time, and route updates go to handleRouteUpdate.
     */
    private RouteTaskManager.Task.Callback routeCallback = this::handleRouteUpdate;
    protected ProposalView bookingPanel;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    public boolean cancelDialogShown = false;
    protected LatLng dropoffLatLng;
    protected boolean heartbeatRequired = false;
    private ProposalView cancelRideDialog;
    private boolean wasRideStatusChanged = false;
    private boolean heartbeatStarted = false;
    private EmailVerificationRepository emailVerificationRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private ProgressDialog noDriverDialog;

    /**
     * Handles a failed cancellation-details request. It stops the pending-vehicle animation, hides
     * progress, shows the proposal again and re-enables the bottom buttons before anything else,
     * so the screen works whatever dialog follows.
     */
    protected class RideErrorListener2 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            stopVisualizePendingVehicle();
            hideProgressLayout2();
            setProposalVisible(true);
            getRequestLogger().logCancellationDetailsError(error);
            getBottomButtonsController().setButtonsEnabled(true);
            // Rethrowing lets the catch clauses dispatch on the error's runtime type. Java
            // requires the subclass catches (AuthError, RideStatusError) to come before the
            // general APIError catch, so their order must be kept.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
            } catch (APIError e) {
                // For any other API error, dismissing the dialog restarts the heartbeat cycle
                // through resetHeartbeat.
                showErrorDialog(e, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    resetHeartbeat();
                });
            }
        }
    }

    /**
     * Records a failed heartbeat with the request logger and the ride state manager, each only
     * when present, and then sorts the error by type.
     */
    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            if (getRequestLogger() != null) {
                getRequestLogger().logHeartbeatError(error);
            }

            if (getRideStateManager() != null) {
                getRideStateManager().onHeartbeatError(error);
            }

            try {
                ErrorHandler.rethrowError(MapActivity.this, error);
            } catch (AuthError e) {
                // The heartbeat is stopped before the auth handler runs, so no further heartbeats
                // go out with rejected credentials. TException and all other throwables are only
                // logged and leave the heartbeat running.
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: "
                        + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Processes the heartbeat reply first and then propagates the ride status.
     * wasRideStatusChanged is read at reply time, so the value passed is whatever the field holds
     * then.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            processHeartBeatResponse2(response);
            propagateRideStatus(response, wasRideStatusChanged);
        }
    }

    /**
     * Heartbeat period in milliseconds: 30000 ms is 30 seconds.
     */
    protected int heartbeatIntervalMs = 30000;
    /**
     * Tracks the location choices behind the current booking. Its analytics properties are added
     * to both the success and the failure of a ride request.
     */
    protected LocationSelectionTracker bookingState = new LocationSelectionTracker();
    protected boolean bookingRetryPending = false;
    protected boolean isDropoffCheckPending = false;

    /**
     * Handles a failed prescheduled-ride validation. It first clears every busy state the booking
     * flow set: top view clicks, bottom sheet, address-in-progress flag, suggestions interaction,
     * proposal loading and the progress layout. Each error type then gets a dialog whose dismissal
     * runs a different recovery.
     */
    private class PrescheduleErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 5");
            enableTopViewClicks();
            bottomSheetController.reset();
            getAddressController().setInProgress(false);
            if (suggestionsFragment != null)
                suggestionsFragment.setInteractionEnabled(true);
            setProposalLoading(false);
            hideProgressLayout2();
            try {
                ErrorHandler.rethrowError(MapActivity.this, error);
            } catch (PreScheduleProposalFailed | OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError e) {
                DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), (dialog, which) -> {
                    enableMapInteraction();
                });

            } catch (AirportServiceInactive e) {
                DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), (dialog, which) -> {
                    clearRideRepositories2();
                });
            } catch (OriginInvalid e) {
                DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), (dialog, which) -> {
                    refreshRideState();
                });
            } catch (CreditCardInvalid | PaymentError e) {
                handlePaymentError(e);
            } catch (Throwable e) {
                showErrorDialog(e, (dialog, which) -> {
                    cancelBooking();
                });
            }
        }
    }

    /**
     * Turns a prescheduled-ride validation reply into the shape used for immediate ride requests.
     * A null reply, a missing address controller or no selected proposal is handled as a failure
     * through the prescheduling error path.
     */
    private class ValidatePrescheduledResponseListener implements ResponseListener<RecurringValidateResponse> {
        @Override
        public void onResponse(RecurringValidateResponse response) {
            logger2.debug("OnValidatePrescheduledRideResponseListener.onResponse()");
            String extraPricingInfo;
            if (response == null || getAddressController() == null || proposalController.getSelectedProposal() == null) {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
            } else {
                proposalController.setEditRideButtonDisabled(response.shouldDisableEditRideButton());
                // Every extra proposal from the server is tagged scheduled_rides and wrapped as an
                // immediate VIA booking with no other options set. An empty or null list leaves
                // additionalProposals empty instead of null.
                List<BookingDetails> additionalProposals = new ArrayList<>();
                List<Proposal> additionalProposalsFromServer = response.getProposals();
                if (!ListUtils.isEmpty(additionalProposalsFromServer)) {
                    for (Proposal additionalProposal : additionalProposalsFromServer) {
                        additionalProposal.setProposalType("scheduled_rides");
                        additionalProposals.add(
                                new BookingDetails(PendingProposal.IMMEDIATE,
                                        additionalProposal,
                                        RideSupplier.VIA,
                                        null, false, null, null, false, null, null, null, false, false, null));
                    }
                }
                // The main proposal is tagged scheduled_rides_v1 and set to show a pickup ETA. The
                // server's pricing message is stored in its ride info duration as well as being
                // passed on as extra pricing info below.
                Proposal mainProposal = response.getProposal();
                if (mainProposal != null) {
                    mainProposal.setProposalType("scheduled_rides_v1");
                    RideInfo rideInfo = mainProposal.getRideInfo();
                    rideInfo.setTimeDisplayType(TimeDisplayType.PICKUP_ETA);
                    rideInfo.setDuration(response.getPricingMessage());
                }
                extraPricingInfo = response.getPricingMessage();
                // The repacked reply always uses the US currency code and a zero amount, whatever
                // the proposals hold. It is handed straight to a new
                // RideRequestedResponseListener, so the prescheduled path shares the
                // immediate-booking display and state updates.
                AccountInfoResponse accountInfoResponse = new AccountInfoResponse(
                        response.getUUID(),
                        mainProposal,
                        additionalProposals,
                        null,
                        extraPricingInfo,
                        Currency.getInstance(Locale.US).getCurrencyCode(),
                        0,
                        null, null, null);
                new RideRequestedResponseListener().onResponse(accountInfoResponse);

            }
        }
    }

    /**
     * Handles a failed book-flow request. It re-enables top view clicks and drops currentRide
     * whatever the error.
     */
    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            currentRide = null;

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                // A TException with an empty or null message shows nothing and leaves the ride
                // untouched. With a message, the ride is cleared if it is not active and the
                // message is shown.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    clearRideIfNotActive();
                    showErrorDialog(e, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                // Any other API error shows a dialog with no title or message arguments.
                showDialog(null, null);
            }
        }
    }

    /**
     * Handles a failed ride request. bookingPending is cleared and the analytics properties are
     * recorded before any branching, so both branches below see the same state.
     */
    protected class BookRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            bookingPending = false;
            setCurrentDialog(null);
            addAnalyticsProperties(bookingState.getAnalyticsProperties(), dropoffLatLng);

            getRequestLogger().logRideRequestError(error);

            // When the request was refused or the service is inactive, and the city allows
            // prescheduling, only a try-again button is shown. The booking UI is not reset, so the
            // rider can switch to prescheduling from the current proposal.
            if (ObjectUtils.isInstanceOfAny(error, RideRequestRefused.class, ServiceInactiveError.class)
                    && cityConfiguration.allowPreschedulingRides()
                    && proposalController != null) {
                logger2.debug("Prescheduling: show try again btn");
                proposalController.showTryAgainButton(error);
            } else {
                // All other failures fully unwind the booking UI and tell the ride state manager
                // the request failed before any dialog is shown.
                logger2.debug("BOOK_FLOW, Enable top view clicks 4");
                enableTopViewClicks();
                bottomSheetController.reset();
                getAddressController().setInProgress(false);
                if (suggestionsFragment != null)
                    suggestionsFragment.setInteractionEnabled(true);
                setProposalLoading(false);
                hideProgressLayout2();
                getRideStateManager().onRideRequestFailed();
                bookingInProgress = false;
                try {
                    // rethrowErrorWithDialog either handles the error with its own dialog, whose
                    // dismissal enables map interaction, or throws it so the typed catches below
                    // pick the follow-up.
                    ErrorHandler.rethrowErrorWithDialog(MapActivity.this, error, (dialog, which) -> {
                        enableMapInteraction();
                    });
                } catch (OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError | NoAlternativeCreditCardError e) {
                    DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), (dialog, which) -> {
                        enableMapInteraction();
                    });
                } catch (AirportServiceInactive e) {
                    DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), (dialog, which) -> {
                        clearRideRepositories2();
                    });
                } catch (OriginInvalid e) {
                    DialogUtils.showAlertDialog(MapActivity.this, e.getMessage(), (dialog, which) -> {
                        refreshRideState();
                    });
                } catch (RideRequestRefused e) {
                    logger2.debug("Got signposting (FTTG) error : " + e);
                    handleRideRefusedDialog(e);
                } catch (EmailVerificationError e) {
                    logger2.debug("EmailVerificationError : " + e);

                    if (e.getAnnouncement() != null) {
                        // Both button callbacks below share this map, so origin stays set_dropoff
                        // while action_type is overwritten per click before it is logged.
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", "set_dropoff");
                        (new AnnouncementDialog(MapActivity.this, e.getAnnouncement(), null, view -> {
                            params.put("action_type", "close_popup");
                            AnalyticsLogger.logCustomProperty(EMAIL_VALIDATION_RESEND_KEY, MParticle.EventType.Transaction, params);
                            enableMapInteraction();
                        }, buttonType -> {
                            // Resend enables the map and asks for a new verification email.
                            // Open-mail enables the map and launches a mail app. Other button
                            // types do nothing.
                            if (AnnouncementButtonAction.RESEND_EMAIL.equals(buttonType)) {
                                params.put("action_type", "resend_mail");
                                AnalyticsLogger.logCustomProperty(EMAIL_VALIDATION_RESEND_KEY, MParticle.EventType.Transaction, params);
                                enableMapInteraction();
                                requestResendVerificationEmail();
                            } else if (AnnouncementButtonAction.OPEN_MAIL.equals(buttonType)) {
                                enableMapInteraction();
                                EmailUtil.openMailApp((Context) MapActivity.this);
                            }
                        })).show();
                    }
                } catch (SubscriptionRequiredError e) {
                    // The booking is cancelled whichever button is pressed. The subscription
                    // screen is opened first only for the subscription-form button.
                    new SubscriptionAnnouncementDialog(MapActivity.this, error.getAnnouncement(), buttonType -> {
                        if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(buttonType)){
                            startViaPassActivity(null);
                        }
                        cancelBooking();
                    }).show();
                } catch (CreditCardInvalid | PaymentError e) {
                    handlePaymentError(e);
                } catch (Throwable e) {
                    showErrorDialog(e, (dialog, which) -> {
                        cancelBooking();
                    });
                }
            }
        }
    }

    /**
     * Handles a failed cancel request. An error dialog appears only while the ride state manager
     * still has a current ride, so a failure for a ride that is already gone is silent.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getRequestLogger().logCancelRideError(error);
            hideProgressLayout2();

            if (getRideStateManager().getCurrentRide() != null) {
                try {
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    logger2.debug("Cancel ride error");
                    showErrorDialog(e, (DialogInterface.OnClickListener) null);
                }
            }
            // Pending passenger changes are dropped and the bottom sheet returns to mode 1 in
            // every case, the same reset as a successful non-rebook cancel.
            passengerChangeStore.setChanges((List) null);
            bottomSheetController3.setMode(1);
        }
    }

    /**
     * A single no-argument method, so any matching lambda or method reference can be passed where
     * it is expected.
     */
    public interface SimpleCallback {
       void method();
    }

    /**
     * Handles a successful cancel. isRebook decides whether the cancelled ride is replaced with a
     * new request, and pendingState is the bottom sheet mode to restore when it is.
     */
    protected class CancelRideResponseListener implements ResponseListener<RideCancelResponse> {
        private boolean isRebook;
        private int pendingState;

        CancelRideResponseListener(boolean isRebook, int pendingState) {
            this.isRebook = isRebook;
            this.pendingState = pendingState;
        }

        @Override
        public void onResponse(RideCancelResponse response) {
            stopVisualizePendingVehicle();
            getRequestLogger().logCancelRideResponse(response);
            hideProgressLayout2();
            // rebookInProgress is updated from this listener before branching, so code reached
            // from the calls below sees whether this cancel is part of a rebook.
            rebookInProgress = isRebook;
            if (isRebook) {
                // For a rebook, the bottom sheet mode is restored and the ride state is reset, and
                // an important heartbeat and a proposal failure are recorded before the new
                // proposal request is sent with credentials. Sending the request last keeps the
                // new proposal from landing on stale ride state.
                bottomSheetController3.setMode(pendingState);
                resetRideState();
                sendImportantHeartbeat(false);
                onProposalFailed("OnCancelRideResponse + isRebook");
                withCredentials(b -> sendProposalRequest(b, isRebook, pendingState));
            } else {
                // Repositories are dropped and the supplier is reset to VIA only while a current
                // ride still exists. Passenger changes and the bottom sheet mode are reset every
                // time.
                if (getRideStateManager().getCurrentRide() != null) {
                    logger2.debug("BOOK_FLOW, clearRideRepositories() 2");
                    dropRepositories();
                    enableMapInteraction();
                    logger2.debug("onCancelRideResponse sending important hearbeat");
                    setSupplierType(RideSupplier.VIA);
                }
                passengerChangeStore.setChanges((List) null);
                bottomSheetController3.setMode(1);
            }
        }
    }

    /**
     * Shows the cancel confirmation after the fee details arrive. The fee explanation is the
     * message, or an empty string when the reply, its cancellation or the explanation is null.
     */
    protected class CancelFeeResponseListener implements ResponseListener<CancellationDetailsResponse> {
        @Override
        public void onResponse(CancellationDetailsResponse response) {
            hideProgressLayout2();
            getRequestLogger().logCancellationDetailsResponse(response);
            setProposalVisible(true);
            String feeExplanation = (response != null && response.getCancellation() != null && response.getCancellation().getFeeExplanation() != null) ? response.getCancellation().getFeeExplanation() : "";
            // The standard cancel title is used only when a cancellation exists and its fee
            // explanation is empty. For example, an explanation of "Fee applies" gives an empty
            // title with that text as the message, while an empty explanation gives the standard
            // title with an empty message. A null reply leaves both empty.
            String title = (response != null && response.getCancellation() != null && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())) ? getResources().getString(tcl.lyon.R.string.cancel_ride_dialog_title) : "";
            // Yes resets or cancels the ride. No only re-enables the bottom buttons, which were
            // disabled while the request was running. The dialog is kept in cancelRideDialog.
            cancelRideDialog = DialogUtils.showConfirmationDialog(MapActivity.this, title, feeExplanation,
                    getString(tcl.lyon.R.string.yes), (dialog, which) -> resetOrCancelRide(),
                    getString(tcl.lyon.R.string.no), (dialog, which) -> getBottomButtonsController().setButtonsEnabled(true),
                    false);
        }
    }

    /**
     * Handles a failed enjoy-the-ride strings request by hiding progress, logging the error with
     * its class and showing it in a dialog with no follow-up action.
     */
    private class EnjoyTheRideStringsErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRequestLogger().logEnjoyTheRideStringsError(error);
            try {
                throw error;
            } catch (APIError e) {
                logger2.error("OnGetEnjoyTheRideScreenStringsError APIError: "
                        + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog(e, (DialogInterface.OnClickListener) null);
            }
        }

        private EnjoyTheRideStringsErrorListener(Activity activity) {}
    }

    /**
     * Completes a ride request, either from the server or from a repacked prescheduled validation
     * reply. bookingPending is cleared and the current dialog removed before the proposals are
     * shown.
     */
    protected class RideRequestedResponseListener implements ResponseListener<AccountInfoResponse> {
        @Override
        public void onResponse(AccountInfoResponse response) {
            String tempString;
            bookingPending = false;
            logger2.debug("BOOK_FLOW, Enable top view clicks 3");
            setCurrentDialog(null);

            Map<String, String> analyticData = bookingState.getAnalyticsProperties();
            // The reply's uuid is added to the analytics properties only when it is non-empty.
            if (!TextUtils.isEmpty(response.getUUID())) {
                analyticData.put("uuid", response.getUUID());
            }
            addAnalyticsProperties(analyticData, dropoffLatLng);
            handleProposalsResponse(response, "");
            hideProgressLayout2();

            if (suggestionsFragment != null)
                suggestionsFragment.setInteractionEnabled(true);

            // The addresses are refreshed from the origin and destination names stored when the
            // proposal was requested, not from what the address fields show now.
            tempString = originName;
            String tempDest = destinationForProposal;

            updateAddresses(tempString, tempDest);

            // After a successful request no heartbeat is marked as required, dropoff padding is
            // flagged for reset, and the ride state moves to REQUESTED_RIDE with bookingPending2
            // cleared last.
            heartbeatRequired = false;
            getRequestLogger().logRideRequestResponse(response);
            dropoffPaddingReset = true;
            updateProposalState(false);

            rideState = RideState.REQUESTED_RIDE;
            bookingPending2 = false;
        }
    }

    /**
     * Handles a failed ride-feedback request. Auth errors go to the auth handler. Other errors
     * show a dialog whose dismissal resets the no-driver dialog if it is still on screen.
     */
    private class RideFeedbackResponseListener2 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (noDriverDialog != null && noDriverDialog.isShowing()) {
                            noDriverDialog.resetState();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles ride-feedback details. The no-driver dialog is dismissed unless the activity is
     * finishing.
     */
    private class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!isFinishing() && noDriverDialog != null && noDriverDialog.isShowing()) {
                noDriverDialog.dismiss();
            }

            // With no feedback text, the default location is fetched at once. With text, the rider
            // sees it first and the fetch runs when the alert is dismissed. Each fetch is tagged
            // with its calling class and a label for tracing failures.
            if (response.getFeedbackText() == null || TextUtils.isEmpty(response.getFeedbackText())) {
                fetchDefaultLocation(new RequestFailureInvestigation(RideFeedbackResponseListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            } else {
                DialogUtils.showAlertDialog(MapActivity.this,
                        response.getFeedbackText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reported under this click listener's own class
                                fetchDefaultLocation(new RequestFailureInvestigation(this.getClass(),
                                        "OnRideFeedbackDetailsResponse::showAlertDialog"));
                            }
                        });
            }
        }
    }

    /**
     * Handles a details reply by logging it as an enjoy-the-ride strings response and hiding
     * progress. Nothing in the reply changes screen state here.
     */
    private class ProposalResponseListener implements ResponseListener<DetailsResponse> {

        @Override
        public void onResponse(DetailsResponse response) {
            getRequestLogger().logEnjoyTheRideStringsResponse(response);
            hideProgressLayout2();
        }
    }

    /**
     * Computed once per activity instance and always the US currency code.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    /**
     * Set by the cancel listener on every successful cancel. It stays true after a rebook until a
     * later non-rebook cancel sets it to false.
     */
    private boolean rebookInProgress = false;
}
