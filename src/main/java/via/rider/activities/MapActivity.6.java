/*
 * Drives the map booking screen by reacting to event-bus events, mostly delivered on the main
 * thread, and routing each one to the controllers and repositories held in its fields. Back
 * presses are resolved in a fixed order: open drawers first, then a visible generic sheet, a
 * booking-flow dialog, an active booking, and finally cases chosen from the proposal status and
 * the address type. Network actions check connectivity first, show progress, and build a request
 * inside withCredentials; completion paths hide progress and often send an extra heartbeat.
 * Boolean fields such as bookingPending2, bookingInProgress and bookingRetryPending are shared
 * between handlers and gate repeated or conflicting actions.
 */
package via.rider.activities;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.booking.multileg.MultilegRouteSelectedEvent;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ActionBarHelper;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.passengers.PassengerChangeSheet;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.PlusOneConcessionManager;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BookingFlowController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.ProposalController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.LoadingDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.BoardRideClickedEvent;
import via.rider.eventbus.event.BuyViaPassEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.CenterOnCurrentLocationEvent;
import via.rider.eventbus.event.ChangeConfirmProposalButtonTextEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.ChangePassengersStartEvent;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.eventbus.event.CollapseProfilePaymentHideEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.ProposalSheetState;
import via.rider.eventbus.event.ProposalStatus;
import via.rider.eventbus.event.ViaPassEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.billing.BillingInfo;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.requests.BoardRideRequest;
import via.rider.frontend.requests.ProposalRequest;
import via.rider.frontend.requests.RideRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.RecentExpenseCode;
import via.rider.model.ZoomType;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.PassengerFormatter;

public class MapActivity extends AddressSearchActivity
        implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
    protected BookingController bookingController;
    protected ProposalController proposalController;
    protected BookingFlowController bookingController4;
    protected BottomSheetController bottomSheetController2;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected ActionBarController bottomSheetController3;
    protected ABTestingRepository abTestingRepository;
    protected RideProposalRepository rideProposalRepository;
    private ExpenseCodeController expenseCodeMandatoryController;
    private EmailVerificationRepository emailVerificationRepository;
    protected boolean rideFlowActive;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private PlusOneConcessionManager passengerChangeStore;
    TravelReasonRepository travelReasonRepository;
    private PassengerDialog passengerDialog;
    private RelativeLayout rootLayout;
    private GenericBottomSheetView bottomSheetView2;
    private TicketToggleButton ticketToggleButton;
    /**
     * Pending proposal request; if the user confirms the exit dialog in onBackPressed, it is
     * cancelled before the activity finishes.
     */
    private ProposalRequest proposalRequest;
    RideRequest rideRequest;
    private String pendingText;
    private ErrorDialog errorDialog;
    protected ViaDrawerLayout drawerLayout;
    protected ActionBarHelper drawerToggle;
    private LoadingDialog loadingDialog;
    private boolean viewsInitialized;
    protected boolean mapReady = false;
    /**
     * Starts as PICKUP; onBackPressed and onCenterOnCurrentLocationCalled read it to decide
     * between pickup-phase and dropoff-phase behaviour.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;
    private boolean proposalRequested = false;
    /**
     * Set to true by onCancelProposal just before the cancel confirmation is requested; while it
     * is true, later cancel events return early, so a second confirmation cannot be stacked on the
     * first.
     */
    protected boolean bookingPending2 = false;
    private volatile boolean heartbeatRunning = false;
    /**
     * Read by onBackPressed: while true, back either returns to search (pass offer shown) or
     * cancels the proposal instead of leaving the screen.
     */
    protected boolean bookingInProgress = false;
    protected int heartbeatIntervalMs = 30000;
    private boolean rideInitialized = false;
    protected LocationSelectionTracker locationSelectionTracker = new LocationSelectionTracker();
    /**
     * Set to true when the confirm click takes the accept-price-decrease path.
     */
    protected boolean bookingRetryPending = false;
    protected boolean bookingConfirmed = false;
    /**
     * Starts as COLLAPSE; when it equals EXPAND for a booked ride, onBackPressed collapses the
     * sheet instead of asking to exit.
     */
    private ProposalSheetState bottomSheetState = ProposalSheetState.COLLAPSE;

    /**
     * Sends a heartbeat error to the map controller and the ride flow fragment, each only if
     * present, and then lets ErrorHandler decide how to react to it. The listener never rethrows:
     * every failure type ends in a handler or a log line.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (getMapController() != null) {
                getMapController().onHeartbeatError(error);
            }
            if (getRideFlowFragment() != null) {
                getRideFlowFragment().onHeartbeatError(error);
            }
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError e) {
                // The heartbeat is stopped before the auth handler runs, so no further heartbeats
                // are sent with credentials that were just rejected.
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable t) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + t.getClass().toString() + ": " + t.getMessage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutocompleteZoomModeCancelEvent(AutocompleteZoomModeCancelEvent autocompleteZoomModeCancelEvent) {
        logger2.debug("AUTOCOMPLETE_ZOOM, onAutocompleteZoomModeCancelEvent");

        if (canShowRideOptions()) {
            logger2.debug("AUTOCOMPLETE_ZOOM, AutocompleteZoomModeCancelEvent");

            getAddressController().setEmailRefreshPending(false);

            getRideFlowFragment().cancelAutocompleteZoom();
            clearRideProposal();
            ActionBarController actionBarController = this.bottomSheetController3;
            // The action bar is restored only when the event asks for it and the controller
            // exists. Its visibility then follows the fragment: INVISIBLE when the fragment is
            // null or ride options are hidden, VISIBLE otherwise.
            if (autocompleteZoomModeCancelEvent.shouldRestoreActionBar() && actionBarController != null) {
                actionBarController.restoreActionBar();
                actionBarController.setVisibility(getRideFlowFragment() == null || !getRideFlowFragment().isRideOptionsShown() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        logger2.debug("onBackPressed()");
        // The status is read before the drawer check, so getBottomButtonsController() must return
        // a controller even when a drawer is open.
        ProposalStatus proposalStatus = getBottomButtonsController().getProposalStatus();
        if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
            drawerLayout.closeDrawers();
            return;
        }
        if (bottomSheetView2 != null && bottomSheetView2.isSheetVisible()) {
            // A visible generic sheet is moved to state 5 rather than letting the press go
            // further.
            bottomSheetView2.setSheetState(5);
        } else if (bookingController4.isShowingDialog()) {
            bookingController4.dismissDialog();
        } else if (bookingInProgress) {
            // With the pass offer shown, back returns to search only if a sticky ViaPassEvent
            // exists; otherwise the press is ignored. Without the offer, the proposal is cancelled
            // through the same handler the CancelProposalEvent uses, with a null event.
            if (proposalController != null && proposalController.isViaPassOfferShown()) {
                if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ViaPassEvent.class) != null) {
                    onSearchButtonClicked();
                }
            } else {
                onCancelProposal(null);
            }
        } else if (proposalStatus.equals(ProposalStatus.PU_DO) && this.addressType.equals(LocationSelectionState.DROPOFF)) {
            refreshRideState();
        } else if (bottomSheetController2 != null && proposalStatus.equals(ProposalStatus.BOOKED)
                && (bottomSheetController2.isSheetOpen() || bottomSheetState.equals(ProposalSheetState.EXPAND))) {
            // For a booked ride, an open sheet is set to state 4 first; only when it is not open
            // but the tracked state is EXPAND is it collapsed.
            if (bottomSheetController2.isSheetOpen()) {
                bottomSheetController2.setState(4);
            } else if (bottomSheetState.equals(ProposalSheetState.EXPAND)) {
                bottomSheetController2.collapse();
            }
        } else if (proposalStatus.equals(ProposalStatus.PU_DO) && (this.addressType.equals(LocationSelectionState.PICKUP)) || proposalStatus.equals(ProposalStatus.BOOKED)) {
            DialogUtils.showConfirmDialog(this,
                    getString(tcl.lyon.R.string.wish_to_exit),
                    getString(tcl.lyon.R.string.yes),
                    ((dialog, which) -> {
                        if (proposalRequest != null) {
                            logger2.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled() + ", isExecuted = " + proposalRequest.isExecuted());
                            proposalRequest.cancel();
                        }
                        finish();
                    }),
                    getString(tcl.lyon.R.string.no),
                    null,
                    true
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(BoardRideClickedEvent boardRideClickedEvent) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            getBookingFlowController().setRequestInProgress(false);
            return;
        }

        logger2.debug("onBoardRideClicked()");
        showProgress();
        KeyboardUtils.hideKeyboard(this);

        withCredentials(credentials -> new BoardRideRequest(getWhoAmI(),
                getClientDetails(),
                (Long) rideRepository.getRideId().orElse(null),
                getCityId(),
                response -> {
                    // On success, an announcement is shown only if present and valid, then the
                    // in-progress flag is cleared, an extra heartbeat goes out and progress is
                    // hidden. Only this path clears the flag.
                    Announcement announcement = response.getAnnouncement();
                    if (announcement != null && announcement.isValid()) {
                        new AnnouncementDialog(this, announcement, null).show();
                    }
                    getBookingFlowController().setRequestInProgress(false);
                    sendExtraHeartbeat();
                    hideProgress();
                },
                error -> {
                    // Rethrowing the error lets the catch blocks dispatch by type, with the
                    // specific types tried before APIError. A RideStatusError shows the server
                    // message with a button that does nothing, while other API errors show a
                    // dialog whose button sends an extra heartbeat. Progress is hidden after any
                    // of them.
                    try {
                        throw error;
                    } catch (AuthError e) {
                        AuthErrorHandler.handle(this, e);
                    } catch (RideStatusError e) {
                        DialogUtils.showMessageDialog(this, e.getMessage(), (dialog, which) -> {

                        });
                    } catch (APIError e) {
                        showApiErrorDialog(e, (dialog, which) -> {
                            logger2.debug("Cancel ride error, calling sendExtraHeartbeat() " + 12);
                            sendExtraHeartbeat();
                        });
                    }
                    hideProgress();
                }).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyViaPass(BuyViaPassEvent buyViaPassEvent) {
        startViaPassActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(CancelAcceptedProposalEvent cancelAcceptedProposalEvent) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            getBottomButtonsController().setCancelEnabled(true);
            return;
        }

        logRideEvent("Cancel_ride_request");
        // Without a ride id there is no server-side ride to cancel, so local ride data is cleared,
        // the screen is reset, and a heartbeat is sent to resync. With an id, progress is shown
        // and cancelRide does the request.
        if (!rideRepository.getRideId().isPresent()) {
            logger2.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            logger2.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories();
            resetToInitialState();
            logger2.debug("Calling sendExtraHeartbeat() 4");
            sendExtraHeartbeat();
        } else {
            logger2.debug("onCancelAcceptedProposal()");
            showProgress();
            cancelRide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelProposal(CancelProposalEvent cancelProposalEvent) {
        logger2.debug("showCancelRequestDialogifPossible()");
        if (proposalController != null && proposalController.isViaPassOfferShown()) {
            if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ViaPassEvent.class) != null) {
                onSearchButtonClicked();
            }
            return;
        }
        if (bookingPending2) {
            return;
        }
        // Inside the expense-code flow, a selected code asks for confirmation. On yes, the codes
        // are hidden in the controller, the bottom buttons and the fragment. An expanded list only
        // collapses. If neither applies, the call ends with no change.
        if (getExpenseCodeController().isExpenseCodeFlowActive()) {
            if (getExpenseCodeController().isExpenseCodeSelected()) {
                confirmCancelProposal(confirmed -> {
                    if (confirmed) {
                        logger2.debug("BOOK_FLOW, confirm cancel proposal: confirmed. Hide expense codes");
                        getExpenseCodeController().hideExpenseCodes();
                        getBottomButtonsController().onProposalCancelled();
                        if (getRideFlowFragment() != null) {
                            getRideFlowFragment().hideExpenseCodes();
                        }
                    }
                });
            } else if (getExpenseCodeController().isExpenseCodeListExpanded()) {
                getExpenseCodeController().collapseExpenseCodeList();
            }
            return;
        }

        // The analytics map gets ride_id and ride_status only when each value exists, so an early
        // cancel before booking sends an empty map.
        Map<String, String> map = new HashMap();
        if (rideRepository.getRideId().isPresent()) {
            map.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }
        if (RideStatusHolder.getInstance().getRideStatus() != null) {
            map.put("ride_status", RideStatusHolder.getInstance().getRideStatus().name());
        }
        AnalyticsLogger.logCustomProperty("proposal cancelled", MParticle.EventType.Transaction, map);
        // The flag is raised before the dialog opens. For example, a second CancelProposalEvent
        // that arrives while the dialog is up returns at the bookingPending2 check.
        bookingPending2 = true;
        confirmCancelProposal(null);
    }

    @Subscribe
    public void onCenterOnCurrentLocationCalled(CenterOnCurrentLocationEvent event) {
        if (addressType.equals(LocationSelectionState.PICKUP)) {
            locationSelectionTracker.setPickupSource("current location");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeConfirmProposalButtonText(ChangeConfirmProposalButtonTextEvent changeConfirmProposalButtonTextEvent) {
        getBottomButtonsController();
        changeConfirmProposalButtonTextEvent.getButtonText();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(ChangePassengersConfirmEvent event) {
        String oldStr = PassengerFormatter.format(event.getPreviousPassengers());
        String newStr = PassengerFormatter.format(event.getNewPassengers());

        if (!cityFeatures.isPlusOneTypesEnabled() || !oldStr.equals(newStr)) {
            logPassengerCountChange(
                    "change_pax_confirm",
                    event.getPassengerSizeDiff(),
                    event.getSeatDiff(),
                    (Long) rideRepository.getRideId().orElse(null),
                    null,
                    null,
                    PassengerFormatter.format(event.getPreviousPassengers()),
                    PassengerFormatter.format(event.getNewPassengers())
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(final ChangePassengersStartEvent event) {
        final Long rideId = (Long) rideRepository.getRideId().orElse(null);
        final String paxTypes = PassengerFormatter.format(event.getPassengers());
        AnalyticsLogger.logCustomProperty("change_pax_start", MParticle.EventType.Transaction, new HashMap<String, String>() {
            {
                put("num_of_pax", String.valueOf(event.getPassengerCount()));
                if (paxTypes != null) {
                    put("pax_types", paxTypes);
                }

                if (rideId == null) {
                    put("phase", "set_pu_do");
                } else {
                    put("phase", "wfr");
                    put("ride_id", String.valueOf(rideId));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ChangePlusOneTypeEvent event) {
        List<PassengerCategory> plusOnes = passengerChangeStore.getSelectedPassengers();
        if (ListUtils.isEmpty(plusOnes)) {
            plusOnes = passengerChangeStore.getDefaultPassengers(this);
        }

        this.onChangePassengersStart(
                new ChangePassengersStartEvent(
                        PlusOneConcessionManager.countPassengers(plusOnes),
                        plusOnes
                )
        );

        // The sheet is created before the fetch so the response callback can bind it and attach
        // close and selection listeners to it.
        final PassengerChangeSheet passengerChangeSheet = new PassengerChangeSheet(this);

        // The loading callback shows the action bar loader, and both the response and the error
        // button hide it. A selection is passed on together with the response's plus-one type.
        passengerChangeStore.fetchPlusOneTypes(
                this,
                response -> {
                    logger2.debug("ChangePassengers: OnResponse");
                    bottomSheetController3.hideLoading();
                    passengerChangeSheet.bind(response, passengerChangeStore.getSelectedPassengers())
                            .setOnCloseClickListener(view -> {
                                if (bottomSheetView2 != null) {
                                    bottomSheetView2.hideSheet();
                                }
                            }).setOnPassengersSelectedListener(selectedConcessions -> {
                        onPlusOneTypesSelected(selectedConcessions, response.getPlusOneType());
                    });

                    updateBottomSheet(passengerChangeSheet, response);

                    // Log analytics
                    AnalyticsLogger.logCustomProperty("change_pax_drawer_impression", MParticle.EventType.Other, new RideParams(this));
                },
                error -> {
                    logger2.error("ChangePassengers: onErrorResponse", error);
                    // On failure, the loader is hidden and the generic sheet is moved to state 5
                    // only after the user dismisses the error dialog, so the loader stays visible
                    // until then.
                    showApiErrorDialog(error, (dialog, which) -> {
                        bottomSheetController3.hideLoading();
                        bottomSheetView2.setSheetState(5);
                    });
                },
                loading -> bottomSheetController3.showLoading()
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull BillingInfo event) {
        logger2.debug("Persona changed, sending HB");
        sendExtraHeartbeat();
        reloadRideState(null, true, new RequestFailureInvestigation(MapActivity.class, "onChoosePersona"));
        reloadPersonaData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentHideEvent collapseProfilePaymentHideEvent) {
        bookingController.updateProfilePayment(false, true, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger2.debug("LocaleChange: onConfigurationChanged");
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent confirmProposalClickEvent) {
        final BookingDetails bookingDetails = proposalController.getBookingDetails();
        boolean isMultiLeg = "multi_leg_public_transportation".equals(ObjectUtils.resolveOrNull(() -> bookingDetails.getProposal().getProposalType()));

        if ((RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) && !proposalController.isOnDemandAvailable()) || isMultiLeg) {
            if (isMultiLeg) {
                AnalyticsTracker.getInstance().logEvent(new MultilegRouteSelectedEvent(
                        bookingDetails.getRideCategoryLabel()));

                // Multi-leg routes open MultilegRouteActivity for a result under request code 16,
                // passing the proposal UUID.
                launchForResult(MultilegRouteActivity.createIntent(this, bookingDetails.getProposal().getProposalUUID()), 16);
            } else {
                // The transit-only path stops if the activity is finishing or the details are
                // null.
                if (isFinishing() || bookingDetails == null) {
                    return;
                }

                this.logEvent("BookRide", new HashMap<String, String>() {{
                    // original_ride_cost is the original price as an int divided by 100.0. For
                    // example, 1250 becomes 12.5, and any fractional part of the price is dropped
                    // before dividing. The key is left out when any link of the chain is missing.
                    Optional<Double> originalRideCost = ObjectUtils.resolve(() -> bookingDetails.getProposal().getRideInfo().getOriginalPrice().intValue() / 100.0);
                    if (originalRideCost.isPresent()) {
                        put("original_ride_cost", String.valueOf(originalRideCost.get()));
                    }
                    put("ride_cost", String.valueOf(bookingDetails.getProposal().getRideInfo().getRideCost()));
                    put("ride_cost_currency", bookingDetails.getCurrency());
                }});

                // Confirming and dismissing the transit dialog both reset the proposal buttons and
                // refresh the ride state, so either exit leaves the same screen.
                loadingDialog = new LoadingDialog(
                        this,
                        bookingDetails.getProposal().getRideInfo().getPublicTransportInfo(),
                        bookingDetails.getProposal().getRideInfo().getPickup().getLocation().getDescription(),
                        new PublicTransportDialog.PoiSelectionListener() {
                            @Override
                            public void onPositiveClick() {
                                getBottomButtonsController().resetProposalButtons();
                                refreshRideState();
                            }

                            @Override
                            public void onDismiss() {
                                getBottomButtonsController().resetProposalButtons();
                                refreshRideState();
                            }
                        }
                );
                loadingDialog.show();
            }
        } else {
            // With no code to reuse and none required, the price decrease is accepted: the confirm
            // button is disabled and progress is shown before the request. If a code is to be
            // reused but the mandatory controller does not require one, neither branch runs.
            final boolean reuseExpenseCode = proposalController.shouldReuseExpenseCode();
            if (!reuseExpenseCode && !getExpenseCodeController().isExpenseCodeRequired()) {
                getBottomButtonsController().onAcceptPriceDecrease();
                bookingRetryPending = true;
                logger2.debug("BOOK_FLOW, acceptProposalPriceDecrease: disable confirm proposal button click");
                showProgress();
                setConfirmEnabled(false);
                acceptProposalPriceDecrease();
            } else if (expenseCodeMandatoryController.isExpenseCodeRequired()) {
                // The transition excludes the expense-code list so that only the surrounding
                // layout animates while the proposals are hidden and the codes are prepared.
                TransitionSet transition = new AutoTransition();
                transition.excludeTarget(tcl.lyon.R.id.rvExpenseCodes, true);
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(tcl.lyon.R.id.rideFlowLayout), transition);
                proposalController.hideProposals();
                prepareExpenseCodes();
                RecentExpenseCode recentExpenseCode = recentExpenseCodeRepository.getRecentExpenseCode();

                // The recent code is reused only when the pickup and dropoff coordinates match
                // exactly, compared with double ==. For example, a pickup of 45.76 against a
                // stored 45.76 matches, while any difference in the last digit gives null.
                boolean isRequestTheSame = (proposalController != null
                        && recentExpenseCode != null
                        && bottomSheetController3 != null
                        && proposalController.getPickupLatLng() != null
                        && proposalController.getPickupLatLng().latitude == recentExpenseCode.getPickup().latitude
                        && proposalController.getPickupLatLng().longitude == recentExpenseCode.getPickup().longitude
                        && proposalController.getDropoffLatLng() != null
                        && proposalController.getDropoffLatLng().latitude == recentExpenseCode.getDropoff().latitude
                        && proposalController.getDropoffLatLng().longitude == recentExpenseCode.getDropoff().longitude);

                logger2.debug("EXPENSE_CODE, isRequestTheSame = " + isRequestTheSame);

                getExpenseCodeController().setRecentExpenseCode(isRequestTheSame ? recentExpenseCode : null);
                // After the codes are set, the map is zoomed to fit origin and destination without
                // animation, and the fragment is told the codes are shown.
                zoomMap(ZoomType.ORIGIN_DESTINATION, false);
                if (getRideFlowFragment() != null) {
                    getRideFlowFragment().onExpenseCodesShown();
                }
            }
        }
    }
}
