/*
 * Presenter for the pickup and drop-off address bars. It tracks the pickup and drop-off states,
 * which address type the editor acts on, and whether the pickup bar is selected, and turns user
 * actions into event-bus events such as PickupStateEvent, AddressUpdateEvent, DropoffStateEvent,
 * ClearRideEvent and RefreshEmailEvent. The constructor wires the view listeners, then sets
 * default addresses, which already posts address updates. The refresh-email button starts a short
 * timer that polls the session account for a verified email. Heartbeat results arriving through
 * onDone may reset the state or clear the searched addresses.
 */
package via.rider.controllers;

import android.location.Address;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.transition.TransitionListenerAdapter;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.map.ResultCallback;
import via.rider.callbacks.map.RouteCallback;
import via.rider.components.AddressClickListener;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.eventbus.event.AddressUpdateEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.ClearRideEvent;
import via.rider.eventbus.event.DropoffStateEvent;
import via.rider.eventbus.event.PickupStateEvent;
import via.rider.eventbus.event.RefreshEmailEvent;
import via.rider.frontend.booking.account.EmailVerificationState;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.SearchedAddressRepository;

public class PickupDropoffPresenter extends via.rider.controllers.BasePresenter<PickupDropoffAddressView> implements PickupDropoffAddressView.AddressActionListener, ResultCallback, RouteCallback {
    private static final ViaLogger logger = ViaLogger.getLogger(PickupDropoffPresenter.class);
    // Swallows Enter key-down events (action 0, key code 66)
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int n, KeyEvent keyEvent) {
            boolean bl;
            if (keyEvent.getAction() == 0 && n == 66) {
                bl = true;
                return bl;
            }
            bl = false;
            return bl;
        }
    };
    /**
     * Only stored and returned through its setter and getter; nothing else in this class reads or
     * changes it.
     */
    private boolean emailRefreshPending;
    /**
     * Starts as NOT_SET without posting an event; only setDropoffState posts DropoffStateEvent.
     */
    private DropoffState dropoffState = DropoffState.DROPOFF_NOT_SET;
    /**
     * The bar that the editor, the selection highlight, the type visibility and the clear buttons
     * act on; it changes only through setAddressType.
     */
    private AddressType addressType = AddressType.PICKUP;
    private SearchedAddressRepository searchedAddressRepository;
    /**
     * While true, a tap on a pickup bar that is already set posts nothing.
     */
    private boolean pickupSelected = false;
    /**
     * Drives the pickup tap handling and getCurrentAddressType; changed only through
     * setPickupState and resetPickupState.
     */
    private PickupState pickupState = PickupState.PICKUP_NOT_SET;
    /**
     * Replaced by a new timer on each refresh click, so cancelRefreshEmailVerificationTimer stops
     * only the latest one.
     */
    private CountDownTimer refreshEmailTimer;

    /**
     * Listeners are wired before the default addresses are set, and each non-empty default posts
     * an AddressUpdateEvent while the presenter is still being constructed.
     */
    public PickupDropoffPresenter(PickupDropoffAddressView pickupDropoffAddressView, GoogleApiClient googleApiClient) {
        super(pickupDropoffAddressView);
        new FeatureToggleRepository(this.getContext());
        this.searchedAddressRepository = new SearchedAddressRepository();
        this.favoritesAddressRepository = FavoritesAddressRepository.getInstance();
        this.setupViewListeners();
        this.setPickupAddress(this.getBaseView().getResources().getString(R.string.pickup_default_address));
        this.setDropoffAddress(this.getBaseView().getResources().getString(R.string.dropoff_default_address));
    }

    // Polls the account every second for five seconds and closes the view once the email is verified
    private void startEmailVerificationTimer() {
        this.refreshEmailTimer = new CountDownTimer(5000L, 1000L) {

            @Override
            public void onFinish() {
                logger.debug("BOOK_FLOW, countdown timer finished");
                PickupDropoffPresenter.this.getBaseView().setRefreshEmailVerificationButtonEnabled(true);
            }

            @Override
            public void onTick(long l) {
                AccountResponse account = ViaRiderApplication.getInstance().getSession().getAccount();
                // An account with no verification state counts as not verified, so the poll simply
                // moves on to the next tick.
                if (account != null && account.getRiderAccount().getEmailVerificationState() != null && EmailVerificationState.VERIFIED.equals(account.getRiderAccount().getEmailVerificationState().getState())) {
                    PickupDropoffPresenter.this.cancelRefreshEmailVerificationTimer();
                    PickupDropoffPresenter.this.finishView();
                }
            }
        };
        this.refreshEmailTimer.start();
    }

    public AddressInputView getView() {
        return this.getBaseView();
    }

    public void finishView() {
        this.getBaseView().finish();
    }

    public boolean isViewsLocked() {
        return this.getBaseView().isLocked();
    }

    /**
     * The pickup is set once its state says so (setPickupState), as well as once an address is
     * typed in for it.
     */
    @Override
    public boolean isPickupSet() {
        return pickupState == PickupState.PICKUP_SET || super.isPickupSet();
    }

    public boolean isDropoffSet() {
        // RESET counts as set, so only NOT_SET gives false; this matches the true or false that
        // setDropoffState posts.
        boolean bl = this.dropoffState == DropoffState.DROPOFF_RESET || this.dropoffState == DropoffState.DROPOFF_SET;
        return bl;
    }

    public boolean isViewLoading() {
        return this.getBaseView().isLoading();
    }

    public boolean isPickupSelected() {
        return this.pickupSelected;
    }

    public boolean isEmailRefreshPending() {
        return this.emailRefreshPending;
    }

    public boolean isViewVisible() {
        return this.getBaseView().isVisible();
    }

    public void postClearRideEvent() {
        this.postEvent(new ClearRideEvent());
    }

    /**
     * Order: base reset, hide the describe-dropoff view with 8, switch both left icons to the edit
     * drawables, post ClearRideEvent, then mark the pickup not set. The drop-off state is left
     * unchanged.
     */
    public void resetPickupState() {
        this.resetState();
        this.setDescribeDropoffVisibility(8);
        this.setPickupLeftImage(true);
        this.setDropoffLeftImage(true);
        this.postClearRideEvent();
        this.setPickupState(PickupState.PICKUP_NOT_SET);
    }

    public void showAddressEditor() {
        this.getBaseView().showAddressEditor(this.addressType);
    }

    public void hideAddressEditor() {
        this.getBaseView().hideAddressEditor(this.addressType);
    }

    /**
     * A locked view ignores taps on both bars. The pickup tap still posts
     * AutocompleteZoomModeCancelEvent(false) first, even when locked.
     */
    protected void setupViewListeners() {
        this.getBaseView().setOnDescribeDropoffClickListener(new AddressClickListener() {

            @Override
            public void onClick(View view) {
                if (!PickupDropoffPresenter.this.getBaseView().isLocked()) {
                    AnalyticsLogger.logCustomEvent("do_address_bar_click");
                    // The DropoffState enum itself is posted as the event, so subscribers receive
                    // the current drop-off state.
                    PickupDropoffPresenter.this.postEvent(PickupDropoffPresenter.this.dropoffState);
                }
            }
        });
        this.getBaseView().setOnDescribePickupClickListener(new AddressClickListener() {

            @Override
            public void onClick(View view) {
                ViaRiderApplication.getInstance().getEventBus().post(new AutocompleteZoomModeCancelEvent(false));
                if (!PickupDropoffPresenter.this.getBaseView().isLocked()) {
                    // PICKUP_SET posts only while the pickup bar is not selected, and
                    // PICKUP_NOT_SET always posts; the default branch covers no value of this
                    // two-valued enum.
                    switch (PickupDropoffPresenter.this.pickupState) {
                        default: {
                            break;
                        }
                        case PICKUP_SET: {
                            if (PickupDropoffPresenter.this.isPickupSelected()) break;
                            AnalyticsLogger.logCustomProperty("pu_address_bar_click", "ride_phase", "set_do");
                            PickupDropoffPresenter.this.postEvent(new PickupStateEvent(PickupState.PICKUP_SET));
                            break;
                        }
                        case PICKUP_NOT_SET: {
                            AnalyticsLogger.logCustomProperty("pu_address_bar_click", "ride_phase", "set_pu");
                            PickupDropoffPresenter.this.postEvent(new PickupStateEvent(PickupState.PICKUP_NOT_SET));
                        }
                    }
                }
            }
        });
        // One listener instance serves both fields, which works because it keeps no state.
        this.getBaseView().setPickupEtKeyListener(this.enterKeyListener);
        this.getBaseView().setDropoffEtKeyListener(this.enterKeyListener);
        // The button is disabled before the timer starts, and the timer's onFinish turns it back
        // on.
        this.getBaseView().setRefreshEmailClickListener(view -> {
            this.postEvent(new RefreshEmailEvent());
            this.getBaseView().setRefreshEmailVerificationButtonEnabled(false);
            this.startEmailVerificationTimer();
        });
    }

    public void resetView() {
        this.getBaseView().reset();
    }

    /**
     * Null or empty text is ignored: the view keeps its text and no AddressUpdateEvent is posted.
     */
    public void setPickupAddress(@Nullable String string) {
        if (!TextUtils.isEmpty(string)) {
            this.getBaseView().setPickupAddress(string);
            this.postEvent(new AddressUpdateEvent(AddressType.PICKUP, string));
        }
    }

    public void setEmailRefreshPending(boolean bl) {
        this.emailRefreshPending = bl;
    }

    public void setCategoryIconEnabled(boolean bl) {
        this.getBaseView().setCategoryIconEnabled(bl);
    }

    /**
     * true shows the edit drawable and false shows the search drawable; setPickupLeftImage follows
     * the same rule.
     */
    public void setDropoffLeftImage(boolean bl) {
        this.getBaseView().setDropoffLeftImage(bl ? R.drawable.ic_do_edit : R.drawable.ic_do_search);
    }

    public void setPickupSelected(boolean bl) {
        this.pickupSelected = bl;
    }

    public void setPickupLeftImage(boolean bl) {
        this.getBaseView().setPickupLeftImage(bl ? R.drawable.ic_pu_edit : R.drawable.ic_pu_search);
    }

    public void setAccessibilityPlayback(boolean bl) {
        this.getBaseView().setShouldPlayAccessibility(bl);
    }

    public void setAddressTypeVisibility(boolean bl) {
        this.getBaseView().setAddressTypeVisibility(bl, this.addressType);
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    /**
     * The timer is null until the first refresh click, and then the call does nothing.
     */
    public void cancelRefreshEmailVerificationTimer() {
        if (this.refreshEmailTimer != null) {
            logger.debug("BOOK_FLOW, cancelRefreshEmailVerificationTimer");
            this.refreshEmailTimer.cancel();
        }
    }

    public void disableViewClicks() {
        logger.debug("DISABLED PICKUP BUTTON: disableViewClicks()");
        this.getBaseView().disableViewClicks();
    }

    public void enableViewClicks() {
        logger.debug("DISABLED PICKUP BUTTON: enableViewClicks()");
        this.getBaseView().enableViewClicks();
    }

    public AddressType getCurrentAddressType() {
        // Derived from the pickup state, not from the addressType field, so the two getters can
        // differ. Example: pickup set while addressType is PICKUP gives DROPOFF here.
        AddressType addressType = this.pickupState.equals(PickupState.PICKUP_NOT_SET) ? AddressType.PICKUP : AddressType.DROPOFF;
        return addressType;
    }

    public AddressType getAddressType() {
        return this.addressType;
    }

    public String getDropoffAddress() {
        return this.getBaseView().getDropoffAddress();
    }

    public int getDropoffViewHeight() {
        return this.getBaseView().getDropoffViewHeight();
    }

    public String getPickupAddress() {
        return this.getBaseView().getPickupAddress();
    }

    public int getPickupViewHeight() {
        return this.getBaseView().getPickupViewHeight();
    }

    public PickupState getPickupState() {
        return this.pickupState;
    }

    public void setPickupAddressTitle(@StringRes int n) {
        this.getBaseView().setPickupAddressTitle(n);
    }

    public void setEmailVerificationWarningText(String string) {
        this.getBaseView().setEmailVerificationWarningText(string);
    }

    public void setDropoffAddress(@Nullable String string) {
        if (!TextUtils.isEmpty(string)) {
            this.getBaseView().setDropoffAddress(string);
            this.postEvent(new AddressUpdateEvent(AddressType.DROPOFF, string));
        }
    }

    public void setDescribeDropoffVisibility(int n) {
        this.getBaseView().setDescribeDropoffVisibility(n);
    }

    /**
     * Whether a tap on the drop-off bar (its row and its field) is taken.
     */
    public void setDropoffClickable(boolean clickable) {
        this.getBaseView().findViewById(R.id.llDropoffRow).setClickable(clickable);
        this.getBaseView().findViewById(R.id.etDropoffAddress).setClickable(clickable);
    }

    /**
     * The text the empty drop-off field shows.
     */
    public void setDropoffHint(String hint) {
        ((android.widget.EditText) this.getBaseView().findViewById(R.id.etDropoffAddress)).setHint(hint);
    }

    /**
     * A blocked drop-off bar is shown disabled and takes no input.
     */
    public void setDropoffBlocked(boolean blocked) {
        logger.debug("DROPOFF BLOCKED setDropoffBlocked " + blocked);
        this.getBaseView().findViewById(R.id.llDropoffRow).setEnabled(!blocked);
        this.getBaseView().findViewById(R.id.etDropoffAddress).setEnabled(!blocked);
    }

    /**
     * Marks the bar of the address type being set as selected, and the other one as not.
     */
    public void refreshViews() {
        this.getBaseView().setAddressSelected(this.addressType == AddressType.PICKUP, AddressType.PICKUP);
        this.getBaseView().setAddressSelected(this.addressType == AddressType.DROPOFF, AddressType.DROPOFF);
    }

    public void setLoading(boolean loading) {
        this.getBaseView().setLoading(loading);
    }

    public void setPickupState(@NonNull PickupState pickupState) {
        this.pickupState = pickupState;
    }

    /**
     * Posts on every call, even when the state is unchanged: false for NOT_SET, and true for both
     * SET and RESET.
     */
    public void setDropoffState(@NonNull DropoffState dropoffState) {
        logger.debug("DROPOFF BLOCKED set dropoff state to " + dropoffState.name());
        this.dropoffState = dropoffState;
        if (this.dropoffState == DropoffState.DROPOFF_NOT_SET) {
            this.postEvent(new DropoffStateEvent(false));
        } else {
            this.postEvent(new DropoffStateEvent(true));
        }
    }

    /**
     * Nothing happens while the pending ride is searching for a driver or has none available. When
     * the flag is set and a ride status exists, only NO_SHOW resets the state, and every other
     * status returns before the feedback check. Otherwise a feedback ride clears the searched
     * addresses.
     */
    @Override
    public void onDone(HeartbeatResponse heartbeatResponse, boolean bl) {
        if (heartbeatResponse.getPendingRideStatus() == null || !heartbeatResponse.getPendingRideStatus().equals(PendingRideStatus.SEARCHING_FOR_DRIVER)) {
            if (heartbeatResponse.getPendingRideStatus() != null && heartbeatResponse.getPendingRideStatus().equals(PendingRideStatus.NO_AVAILABLE_DRIVER)) {
                return;
            }
            if (heartbeatResponse != null && heartbeatResponse.getCurrentRideDetails() != null && heartbeatResponse.getCurrentRideDetails().getRideStatus() != null && bl) {
                switch (heartbeatResponse.getCurrentRideDetails().getRideStatus()) {
                    default: {
                        return;
                    }
                    // NO_SHOW is the only case that falls through to resetState.
                    case NO_SHOW: 
                }
                this.resetState();
                return;
            }
            if (heartbeatResponse.getFeedbackRide() != null) {
                this.searchedAddressRepository.clear();
            }
        }
    }

    public void setAddressType(@NonNull AddressType addressType) {
        this.addressType = addressType;
    }

    /**
     * The clear button of the bar being edited gets 0 when the text is non-empty and 8 when it is
     * empty.
     */
    public void onAddressTextChanged(Editable editable) {
        boolean bl = this.addressType == AddressType.PICKUP;
        int n = 8;
        if (bl) {
            PickupDropoffAddressView pickupDropoffAddressView = this.getBaseView();
            int n2 = editable.length() == 0 ? n : 0;
            pickupDropoffAddressView.setClearPickupVisibility(n2);
        } else {
            PickupDropoffAddressView pickupDropoffAddressView = this.getBaseView();
            int n3 = editable.length() == 0 ? n : 0;
            pickupDropoffAddressView.setClearDropoffVisibility(n3);
        }
    }

    /**
     * The bar is chosen by getCurrentAddressType, so it follows the pickup state rather than
     * addressType, and the view's formatted address of that type is the key.
     */
    public void updateSearchedAddresses(ArrayList<Address> arrayList) {
        if (this.getCurrentAddressType().equals(AddressType.PICKUP)) {
            this.searchedAddressRepository.updatePickupAddress(this.getView().formatAddress(AddressType.PICKUP), arrayList);
        } else {
            this.searchedAddressRepository.updateDropoffAddress(this.getView().formatAddress(AddressType.DROPOFF), arrayList);
        }
    }

    public void addTransitionListener(TransitionListenerAdapter transitionListenerAdapter) {
        this.getBaseView().addTransitionListener(transitionListenerAdapter);
    }

    /**
     * This callback and both error callbacks are empty, so ride-cancel results and API errors get
     * no handling here.
     */
    @Override
    public void onSuccess(RideCancelResponse rideCancelResponse) {
    }

    @Override
    public void onError(APIError aPIError) {
    }

    @Override
    public void onError2(APIError aPIError) {
    }

    /**
     * RESET counts as set in isDropoffSet and in the posted DropoffStateEvent.
     */
    public enum DropoffState {
        DROPOFF_NOT_SET,
        DROPOFF_RESET,
        DROPOFF_SET
    }

    public enum PickupState {
        PICKUP_SET,
        PICKUP_NOT_SET
    }

}
