/*
 * Shows one bottom button at a time according to buttonType, and highlights one according to
 * selectedType; showButton turns the type into visibility, and setButtonType or refresh apply it
 * again. Every view is null-checked before use. With the address-bar constructor there are no
 * buttons, so the button calls do nothing and only the addresses, proposal status and container
 * state change. The stored proposal, the proposal status and buttonType together decide
 * getViewState. reset takes the controller back to the pickup step with status PU_DO.
 */
package via.rider.controllers;

import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.eventbus.event.BookingStage;
import via.rider.eventbus.event.MapViewState;
import via.rider.eventbus.event.ProposalStatus;
import via.rider.eventbus.event.SetDropoffBlockingEvent;
import via.rider.eventbus.event.SetPickupBlockingEvent;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * Drives the buttons at the bottom of the map that carry the booking on: "set pickup", "set
 * dropoff", then the proposal's confirm button. It shows the button of the step the rider is at,
 * keeps the buttons enabled and clickable as the map screen tells it, and keeps the proposal
 * status and view state those buttons follow. Built on the address bar instead, it keeps the same
 * state for the bar.
 */
public class PickupDropoffController {

    private static final ViaLogger logger = ViaLogger.getLogger(PickupDropoffController.class);

    /**
     * NO_BUTTON hides all three buttons; ACCEPTING_PROPOSAL is the only type that shows the
     * confirm button and leaves the progress view alone.
     */
    public enum ButtonType {
        NO_BUTTON,
        PICKUP,
        DROPOFF,
        ACCEPTING_PROPOSAL
    }

    /**
     * These may be null: the address-bar constructor sets all of them to null, and every use
     * checks first.
     */
    @Nullable
    private final CustomButton pickupButton;
    @Nullable
    private final CustomButton dropoffButton;
    @Nullable
    private final CustomButton confirmButton;
    @Nullable
    private final View proposalButton;
    @Nullable
    private final View acceptedConfirmButton;
    @Nullable
    private final View container;
    @Nullable
    private final PickupDropoffAddressView.AddressActionListener addressActionListener;
    /**
     * Applied once, as the container's bottom padding, by the button constructor.
     */
    private final int buttonsInset;

    /**
     * Given later through setProgressView; showButton hides it whenever a type other than
     * ACCEPTING_PROPOSAL is shown.
     */
    @Nullable
    private View progressView;
    /**
     * buttonType is the button shown; selectedType is only the activated highlight, so the two can
     * differ.
     */
    private ButtonType buttonType = ButtonType.PICKUP;
    private ButtonType selectedType = ButtonType.PICKUP;
    private ProposalStatus proposalStatus = ProposalStatus.PU_DO;
    private BookingStage bookingStage;
    private RideSupplier supplier;
    private BookingDetails proposal;
    private PriceBreakdownResponse priceBreakdown;
    private String pickupAddress;
    private String dropoffAddress;
    private String proposalTypeText;
    private boolean priceBreakdownShown;
    private boolean cancelEnabled = true;
    private boolean pinVisible = true;

    public PickupDropoffController(CustomButton pickupButton, CustomButton dropoffButton, CustomButton confirmButton,
                                   int buttonsInset, View proposalButton, View acceptedConfirmButton,
                                   RelativeLayout container) {
        this.pickupButton = pickupButton;
        this.dropoffButton = dropoffButton;
        this.confirmButton = confirmButton;
        this.buttonsInset = buttonsInset;
        this.proposalButton = proposalButton;
        this.acceptedConfirmButton = acceptedConfirmButton;
        this.container = container;
        this.addressActionListener = null;
        if (container != null) {
            // Only the bottom padding is replaced; the other three sides keep their current
            // values.
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), buttonsInset);
        }
        // a tap on "set pickup" or "set dropoff" goes to the map screen over the event bus
        if (pickupButton != null) {
            pickupButton.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new SetPickupBlockingEvent()));
        }
        if (dropoffButton != null) {
            dropoffButton.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new SetDropoffBlockingEvent()));
        }
        // Called last so the buttons are wired before PICKUP, the initial type, is made visible.
        showButton(buttonType);
    }

    public PickupDropoffController(PickupDropoffAddressView addressView,
                                   PickupDropoffAddressView.AddressActionListener addressActionListener) {
        this.pickupButton = null;
        this.dropoffButton = null;
        this.confirmButton = null;
        this.buttonsInset = 0;
        this.proposalButton = null;
        this.acceptedConfirmButton = null;
        this.container = addressView;
        // showButton is not called here, so nothing is hidden or shown at construction.
        this.addressActionListener = addressActionListener;
    }

    /* ---------- which button ---------- */

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        logger.debug("button type " + this.buttonType + " -> " + buttonType);
        // The field is updated before showButton runs, so a later refresh shows the same button.
        this.buttonType = buttonType;
        showButton(buttonType);
    }

    /**
     * Shows the button of the given step and hides the others.
     */
    public void showButton(ButtonType type) {
        setVisibility(pickupButton, type == ButtonType.PICKUP);
        setVisibility(dropoffButton, type == ButtonType.DROPOFF);
        setVisibility(confirmButton, type == ButtonType.ACCEPTING_PROPOSAL);
        // A progress view already visible stays visible while the confirm button is shown.
        if (progressView != null && type != ButtonType.ACCEPTING_PROPOSAL) {
            progressView.setVisibility(View.GONE);
        }
    }

    public ButtonType getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(ButtonType selectedType) {
        this.selectedType = selectedType;
        if (pickupButton != null) {
            // Uses the activated flag, the same one setButtonsEnabledState sets, so calling either
            // one replaces the other's look. The confirm button is never highlighted.
            pickupButton.setActivated(selectedType == ButtonType.PICKUP);
        }
        if (dropoffButton != null) {
            dropoffButton.setActivated(selectedType == ButtonType.DROPOFF);
        }
    }

    public void hideButtons() {
        // buttonType is kept, so refresh brings back the last button shown.
        showButton(ButtonType.NO_BUTTON);
    }

    public void hideBookRideButton() {
        // Only the visibility changes: while the type is ACCEPTING_PROPOSAL, refresh or showButton
        // shows the button again.
        setVisibility(confirmButton, false);
    }

    public void resetButtons() {
        // The type is set before the flags, so the buttons are enabled and clickable again even if
        // a booked stage left them unclickable.
        setButtonType(ButtonType.PICKUP);
        setSelectedType(ButtonType.PICKUP);
        setButtonsEnabled(true);
        setButtonsClickable(true);
    }

    public void resetPickup() {
        // The dropoff address and the dropoff button are left as they are.
        pickupAddress = null;
        setPickupButtonEnabled(true);
        setPickupButtonClickable(true);
    }

    public void resetProposalButtons() {
        // With no proposal stored, getViewState returns PROPOSAL only while the status is BOOKED.
        // The button type is kept.
        proposal = null;
        setVisibility(proposalButton, false);
        setVisibility(acceptedConfirmButton, false);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void reset() {
        // The proposal views go first, then the buttons return to the pickup step. With status
        // PU_DO and type PICKUP, getViewState returns PU_DO.
        resetProposalButtons();
        resetButtons();
        proposalStatus = ProposalStatus.PU_DO;
        bookingStage = null;
        priceBreakdownShown = false;
        cancelEnabled = true;
    }

    public void refresh() {
        showButton(buttonType);
    }

    /* ---------- enabled and clickable ---------- */

    public void setButtonsEnabled(boolean enabled) {
        // The array holds all three fields, nulls included, so each one is checked before use.
        for (View button : new View[]{pickupButton, dropoffButton, confirmButton}) {
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * Enabled look without touching clickability.
     */
    public void setButtonsEnabledState(boolean enabled) {
        for (View button : new View[]{pickupButton, dropoffButton, confirmButton}) {
            if (button != null) {
                button.setActivated(enabled);
            }
        }
    }

    public void setButtonsClickable(boolean clickable) {
        for (View button : new View[]{pickupButton, dropoffButton, confirmButton}) {
            if (button != null) {
                button.setClickable(clickable);
            }
        }
    }

    public void setPickupDropoffButtonsClickable(boolean clickable) {
        // The confirm button's clickability is left alone.
        setPickupButtonClickable(clickable);
        if (dropoffButton != null) {
            dropoffButton.setClickable(clickable);
        }
    }

    public boolean isPickupButtonEnabled() {
        // Always false with the address-bar constructor, because it has no pickup button.
        return pickupButton != null && pickupButton.isEnabled();
    }

    public void setPickupButtonEnabled(boolean enabled) {
        if (pickupButton != null) {
            pickupButton.setEnabled(enabled);
        }
    }

    public void setPickupButtonClickable(boolean clickable) {
        if (pickupButton != null) {
            pickupButton.setClickable(clickable);
        }
    }

    public void setPickupClickable(boolean clickable) {
        setPickupButtonClickable(clickable);
    }

    public void setDropoffEnabled(boolean enabled) {
        if (dropoffButton != null) {
            dropoffButton.setEnabled(enabled);
        }
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
    }

    public void setEnabled(boolean enabled) {
        if (container != null) {
            // The container is changed first, then the buttons; with the address bar only the
            // container is affected.
            container.setEnabled(enabled);
        }
        setButtonsEnabled(enabled);
    }

    public void setClickable(boolean clickable) {
        if (container != null) {
            container.setClickable(clickable);
        }
        setButtonsClickable(clickable);
    }

    public void setVisible(boolean visible) {
        // Hidden means GONE, so the container takes no space in the layout.
        setVisibility(container, visible);
    }

    public void setPinVisible(boolean pinVisible) {
        this.pinVisible = pinVisible;
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    /* ---------- texts ---------- */

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setDropoffAddress(String dropoffAddress) {
        this.dropoffAddress = dropoffAddress;
    }

    /**
     * Follows the map: the bar or buttons are usable only while enabled, and an address whose
     * point the map no longer has is dropped.
     */
    public void update(boolean enabled, @Nullable LatLng pickupLocation, @Nullable LatLng dropoffLocation) {
        setEnabled(enabled);
        setClickable(enabled);
        if (pickupLocation == null) {
            pickupAddress = null;
        }
        if (dropoffLocation == null) {
            dropoffAddress = null;
        }
    }

    /**
     * Both addresses go; built on the address bar, the bar is emptied too.
     */
    public void clear() {
        pickupAddress = null;
        dropoffAddress = null;
        if (container instanceof PickupDropoffAddressView) {
            ((PickupDropoffAddressView) container).reset();
        }
    }

    /**
     * The text of the button now shown.
     */
    public void setButtonText(String text) {
        // NO_BUTTON and PICKUP both fall through to the pickup button, so text set while no button
        // shows ends up on the pickup button.
        CustomButton button = buttonType == ButtonType.DROPOFF ? dropoffButton
                : buttonType == ButtonType.ACCEPTING_PROPOSAL ? confirmButton : pickupButton;
        if (button != null) {
            button.setText(text);
        }
    }

    public void setConfirmButtonText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public void setProposalTypeText(String proposalTypeText) {
        this.proposalTypeText = proposalTypeText;
        if (confirmButton != null) {
            // The content description is what accessibility services read for the confirm button.
            confirmButton.setContentDescription(proposalTypeText);
        }
    }

    /**
     * The icon of the proposal type, shown at the start of the confirm button.
     */
    public void setProposalTypeIcon(int icon) {
        if (confirmButton != null) {
            // The icon is a resource id. Passing 0 clears it, and the zeros for the other three
            // sides leave them with no drawable.
            confirmButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    public void setTitle(String title) {
        setButtonText(title);
    }

    public void setTitleSize(int titleSize) {
        for (CustomButton button : new CustomButton[]{pickupButton, dropoffButton, confirmButton}) {
            if (button != null) {
                // The size is read as scaled pixels, so it follows the user's font-size setting.
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            }
        }
    }

    public void setTitleColor(int color) {
        for (CustomButton button : new CustomButton[]{pickupButton, dropoffButton, confirmButton}) {
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    /* ---------- proposal ---------- */

    public ProposalStatus getProposalStatus() {
        return proposalStatus;
    }

    public void setProposalStatus(ProposalStatus proposalStatus) {
        this.proposalStatus = proposalStatus;
    }

    public void setStatus(ProposalStatus status) {
        setProposalStatus(status);
    }

    /**
     * Picking addresses while the proposal status is PU_DO, the proposal once booked or shown.
     */
    public MapViewState getViewState() {
        // BOOKED wins even without a proposal. For example, with no proposal, status PU_DO and
        // type NO_BUTTON, the result is NONE; with type DROPOFF it is PU_DO.
        if (proposal != null || ProposalStatus.BOOKED.equals(proposalStatus)) {
            return MapViewState.PROPOSAL;
        }
        return buttonType == ButtonType.NO_BUTTON ? MapViewState.NONE : MapViewState.PU_DO;
    }

    public void setBookingStage(BookingStage bookingStage) {
        this.bookingStage = bookingStage;
        // Only the BOOKED stage changes the status and makes all three buttons unclickable; any
        // other stage is just stored, and the status is not changed back.
        if (BookingStage.BOOKED.equals(bookingStage)) {
            setProposalStatus(ProposalStatus.BOOKED);
            setButtonsClickable(false);
        }
    }

    public void setSupplier(RideSupplier supplier) {
        this.supplier = supplier;
    }

    public void showProposal(BookingDetails proposal) {
        this.proposal = proposal;
        setVisibility(proposalButton, proposal != null);
        // With a null proposal the current type is applied again, so the shown button stays as it
        // was while the proposal button hides.
        setButtonType(proposal != null ? ButtonType.ACCEPTING_PROPOSAL : buttonType);
    }

    public void selectProposal(BookingDetails proposal) {
        showProposal(proposal);
    }

    public void onProposalCancelled() {
        // The proposal views and the proposal are cleared first. The rider then goes back to the
        // dropoff step, not the pickup step.
        resetProposalButtons();
        setProposalStatus(ProposalStatus.PU_DO);
        setButtonType(ButtonType.DROPOFF);
    }

    /**
     * The rider took the lower price: the proposal can be confirmed again.
     */
    public void onAcceptPriceDecrease() {
        // All three buttons are enabled and clickable again, including ones made unclickable by a
        // BOOKED stage.
        setButtonsEnabled(true);
        setButtonsClickable(true);
    }

    /**
     * The book button follows the proposal status: once booked it no longer takes taps.
     */
    public void updateBookRideButton(ProposalStatus status) {
        setProposalStatus(status);
        if (confirmButton != null) {
            // Only the enabled flag follows the status; clickability stays as it was.
            confirmButton.setEnabled(!ProposalStatus.BOOKED.equals(status));
        }
    }

    public void showPriceBreakdown(PriceBreakdownResponse priceBreakdown) {
        this.priceBreakdown = priceBreakdown;
        // A null breakdown clears the shown flag.
        priceBreakdownShown = priceBreakdown != null;
    }

    public void hidePriceBreakdown() {
        // The stored breakdown is kept; only the flag goes down.
        priceBreakdownShown = false;
    }

    private static void setVisibility(@Nullable View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view leaves no gap in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
