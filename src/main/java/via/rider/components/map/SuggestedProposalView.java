/*
 * A bottom drawer that switches between four panels: a loading spinner, the proposal list, a
 * prescheduling picker and an error panel. It keeps its buttons, bottom-sheet peek height and map
 * zoom button in step with the panel shown. initViews binds child views and records the screen
 * size, and setupListeners must then be called to wire the scroll arrow, list scrolling, zoom
 * button, pricing breakdown, sheet callback and confirm button. updateView swaps panels with a
 * slide-and-fade transition, setting viewType at once but stableViewType only when the transition
 * ends or is cancelled. Heights come from measuring inflated or live views at the recorded screen
 * width, and the adapter passed to initProposalsView drives the peek height and the scroll
 * indicator. Outgoing actions such as confirm, proposals requested, zoom changes and panel changes
 * are posted on the application event bus.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import tcl.lyon.R;
import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.analytics.events.timetable.TimetableAnalytics;
import via.rider.calendar.ProposalAdapter;
import via.rider.components.ClipOutlineProvider;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.AppConfig;
import via.rider.config.BookingFlow;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.ProposalViewTypeChangedEvent;
import via.rider.eventbus.event.ProposalsRequestedEvent;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.PricingInfo;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.ride.ZoomInfo;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProposalItem;
import via.rider.model.ZoomType;
import via.rider.model.ZoomTypeEvent;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DeviceUtil;

/**
 * Implements ProposalSectionListener so the prescheduling view can report section clicks back to
 * this drawer; here they are only logged.
 */
public class SuggestedProposalView extends BaseLayoutView implements ProposalPreschedulingView.ProposalSectionListener {

    /**
     * The four panels the drawer can show; after updateView runs, only the container matching the
     * new type is VISIBLE and the other three are GONE.
     */
    public enum ProposalViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR
    }

    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalView.class);

    private View confirmProposalButton;
    private CoordinatorLayout coordinatorLayout;
    private ProposalSpinnerView spinnerView;
    private PricingBreakdownView pricingBreakdownView;
    private RecyclerView recyclerView;
    private RelativeLayout bottomSheetLayout;
    private LinearLayoutManager layoutManager;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private View progressLayout;
    private View errorContainer;
    private View mapMarkerLoader;
    private View scheduleDate;
    private CustomTextView scheduleDateText;
    private CustomButton scheduleButton;
    private View scrollIndicator;
    private View bottomView;
    private View scrollIndicatorBackground;
    private ImageView scrollIndicatorImage;
    private ProposalZoomButton zoomButton;
    /**
     * Set by showProgressLayout from the marker loader background; it stays null until then, which
     * is why hideProgressLayout checks it before stopping.
     */
    private AnimationDrawable loaderAnimation;
    private RelativeLayout animationContainer;
    /**
     * Cached measured height of one proposal row; 0 means not yet measured, and getItemHeight
     * fills it on first use.
     */
    private int itemHeight;
    /**
     * Expansion state last applied to the adapter; setExpanded compares against it to skip repeat
     * updates, and collapseBottomSheet clears it directly.
     */
    private boolean isBottomSheetExpanded = false;
    private View progressContainer;
    private View showSchedulerButton;
    private View profilePreschedulingContainer;
    private View schedulerButtonProgress;
    private View selectFirstProposalView;
    private ProposalProfilePaymentView paymentView;
    private ImageView schedulerSpinner;
    /**
     * Timeslot method last reported by the prescheduling view through onTimeslotMethodSelected;
     * null until the user makes a pick.
     */
    private String selectedTimeslotMethod;
    /**
     * Shared by the confirm button and the accessibility select-first-proposal view; both only
     * post ConfirmProposalClickEvent and leave the handling to bus subscribers.
     */
    private View.OnClickListener voiceOverClickListener = view -> ViaRiderApplication.getInstance().getEventBus().post(new ConfirmProposalClickEvent());

    private ProposalAdapter proposalsAdapter;

    /**
     * Previous sheet state seen by the callback, used to tell which direction a drag or settle is
     * heading from.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * Maps bottom-sheet state changes to list expansion; it has no effect until setupListeners
     * registers it on the behavior.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        // Acts only when the adapter holds more rows than getMinItemsToShow, since a shorter list
        // already fits the collapsed sheet. When the requested state differs from the stored one
        // it rotates the arrow 180 degrees, swaps the talkback label, asks the adapter for
        // expanded or collapsed data, scrolls back to the first row and refreshes the top circle.
        private void setExpanded(boolean isExpanded) {
            if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                // Without this guard every drag and settle callback for the same direction would
                // reload adapter data and jump the list back to row 0.
                if (isBottomSheetExpanded != isExpanded) {
                    scrollIndicatorImage.setRotation(isExpanded ? 180f : 0f);
                    scrollIndicator.setContentDescription(getContext().getString(isExpanded ? R.string.talkback_collapse : R.string.talkback_expand));
                    proposalsAdapter.updateData(isExpanded);
                    // Scrolling to the top first matters because updateTopCircleBackground reads
                    // the first visible position.
                    recyclerView.scrollToPosition(0);
                    updateTopCircleBackground();
                }
                isBottomSheetExpanded = isExpanded;
            }
        }

        @Override
        public void onStateChanged(@NonNull View view, int state) {

            // Collapse is applied as soon as a drag or settle starts from EXPANDED, not only on
            // reaching COLLAPSED. Example: EXPANDED then DRAGGING calls setExpanded(false);
            // DRAGGING then SETTLING matches neither check; arriving back at EXPANDED calls
            // setExpanded(true).
            if ((bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && (state == BottomSheetBehavior.STATE_DRAGGING || state == BottomSheetBehavior.STATE_SETTLING))
                    || state == BottomSheetBehavior.STATE_COLLAPSED) {
                logger.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                setExpanded(false);
            }

            // Mirror of the collapse check; the two conditions can never both hold for one call,
            // because the previous state and the new state would each have to be two values at
            // once.
            if ((bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED && (state == BottomSheetBehavior.STATE_DRAGGING || state == BottomSheetBehavior.STATE_SETTLING))
                    || state == BottomSheetBehavior.STATE_EXPANDED) {
                logger.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                setExpanded(true);
            }
            logger.debug("roposal Drawer: onStateChanged:" + state);
            // Stored last so that the next callback compares against this state rather than an
            // older one.
            bottomSheetState = state;
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {

        }
    };

    public SuggestedProposalView(Context context) {
        super(context);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Binds child views and sets their starting visibility. The payment view and scheduler button
     * depend on viewType being PROPOSALS or ERROR, which it is not at this point, so both start
     * hidden.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // Must exist before updateSchedulerButtonVisibility(isSchedulerButtonVisible()) further
        // down, which queries it.
        featureToggleRepository = new FeatureToggleRepository(getContext());

        animationContainer = findViewById(R.id.rlAnimationContainer);
        // Clips the container to a top-position ClipOutlineProvider outline; the same helper is
        // applied to each panel below so all share the rounded edge.
        applyClipOutline(animationContainer, ClipOutlineProvider.OutlinePosition.TOP);

        View proposalBottomPlaceholder = findViewById(R.id.proposalsBottomPlaceholder);
        applyClipOutline(proposalBottomPlaceholder, ClipOutlineProvider.OutlinePosition.TOP);

        errorText = findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        applyClipOutline(errorContainer, ClipOutlineProvider.OutlinePosition.TOP);

        progressContainer = findViewById(R.id.flProposalProgressContainer);
        progressContainer.setVisibility(View.VISIBLE);

        paymentView = findViewById(R.id.proposalProfilePaymentView);
        paymentView.setVisibility(isProfilePaymentVisible() ? VISIBLE : GONE);

        profilePreschedulingContainer = findViewById(R.id.rlProfilePreschedulingContainer);
        schedulerButtonProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinner = findViewById(R.id.ivSchedulerSpinner);

        showSchedulerButton = findViewById(R.id.rlShowSchedulerBtn);
        updateSchedulerButtonVisibility(isSchedulerButtonVisible());

        preschedulingView = findViewById(R.id.pvProposalPreschedulingView);
        preschedulingView.setScheduleFlipperListener(this);
        // Both callbacks write to scheduleButton, which is looked up further down in this method,
        // so they must not fire before initViews finishes.
        preschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onTabColorChanged(int color) {
                scheduleButton.setBackgroundResource(color);
            }

            @Override
            public void onTimeslotMethodSelected(String timeslotMethod, PrescheduledSelection selection) {

                // An empty button text from the selection falls back to the scheduler header
                // string inside setScheduleButtonText.
                setScheduleButtonText(selection.getPrescheduledSelectionButtonText());
                selectedTimeslotMethod = timeslotMethod;
            }
        });
        applyClipOutline(preschedulingView, ClipOutlineProvider.OutlinePosition.TOP);

        scheduleButton = findViewById(R.id.setScheduleButton);

        bottomView = findViewById(R.id.llBottomView);
        applyClipOutline(bottomView, ClipOutlineProvider.OutlinePosition.BOTTOM);

        // Uses the default display size; the usable width removes the drawer padding from both
        // sides. Example: a 1080 px wide display with 16 px padding gives screenWidth 1048.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        screenHeight = size.y;

        selectFirstProposalView = findViewById(R.id.llSelectFirstProposal);
        View recyclerViewLayout = findViewById(R.id.llProposals);
        applyClipOutline(recyclerViewLayout, ClipOutlineProvider.OutlinePosition.TOP);

        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);

        confirmProposalButton = findViewById(R.id.confirm_proposal_button);

        progressLayout = findViewById(R.id.progress_layout_proposal);

        mapMarkerLoader = findViewById(R.id.mapMarkerLoaderProposal);

        scheduleDate = findViewById(R.id.llScheduling);
        scheduleDateText = scheduleDate.findViewById(R.id.tvScheduleDate);
        recyclerView = findViewById(R.id.rvNewProposals);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (AccessibilityUtils.isVoiceOverEnabled()) {
            recyclerView.setItemAnimator(null);
        }

        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBackground = findViewById(R.id.rvScrollIndicatorBG);
        scrollIndicatorImage = findViewById(R.id.ivIndicator);
        zoomButton = findViewById(R.id.btnProposalZoom);
        bottomSheetLayout = findViewById(R.id.bottom_sheet);

        // The layout must attach a UserLockBottomSheetBehavior to bottom_sheet, otherwise this
        // cast throws ClassCastException.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // With profile payment enabled the list gets no bottom padding;
        // getBottomSheetViewPeekHeight applies the same flag so its extra height matches this
        // padding.
        int bottomPadding = (AppConfig.AbTestFlags.isProfilePaymentEnabled()) ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom);
        recyclerView.setPadding(0, 0, 0, bottomPadding);

        spinnerView = findViewById(R.id.proposalSpinner);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Runs last because it reads the visibility of preschedulingView and showSchedulerButton
        // set above.
        updateSchedulerContainerVisibility();
    }

    /**
     * The schedule button also acts as the try-again button in the ERROR panel, where updateView
     * changes its text, so this one listener handles both uses.
     */
    public void setConfirmScheduleClickListener(@Nullable View.OnClickListener listener) {
        scheduleButton.setOnClickListener(listener);
    }

    /**
     * The spinner drawable is started or stopped only if it is Animatable; the progress overlay's
     * visibility is toggled in either case.
     */
    public void showSchedulerButtonProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + showProgress);
        Drawable drawable = schedulerSpinner.getDrawable();
        if (drawable instanceof Animatable) {
            if (showProgress) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
        schedulerButtonProgress.setVisibility(showProgress ? VISIBLE : GONE);
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }

    public void setOpenSchedulerClickListener(@Nullable View.OnClickListener listener) {
        showSchedulerButton.setOnClickListener(listener);
    }

    /**
     * Returns the section index in the same numbering that confirmScheduleChange expects.
     */
    public int getSchedulerFlipperDisplayedChild() {
        return preschedulingView.getDisplayedSection();
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return preschedulingView;
    }

    /**
     * Reads viewType, which updateView changes before the transition finishes; getStableViewType
     * gives the panel whose animation has completed.
     */
    public boolean isSpinnerShowing() {
        return ProposalViewType.SPINNER.equals(viewType);
    }

    /**
     * Also requires the error container to actually be VISIBLE, not just the type to be ERROR.
     */
    public boolean isErrorShowing() {
        return ProposalViewType.ERROR.equals(viewType) && errorContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isSchedulerShowing() {
        return ProposalViewType.SCHEDULER.equals(viewType) && preschedulingView.getVisibility() == View.VISIBLE;
    }

    public void setRecyclerViewClickable(boolean isClickable) {
        recyclerView.setClickable(isClickable);
    }

    @Nullable
    public TimeslotSchedule getRideSchedule() {
        return preschedulingView.getRideSchedule();
    }

    /**
     * Marks the top circle selected only when the given position is the first row, and chooses the
     * shared-taxi circle drawable when that row's supplier is SHARED_TAXI. With no adapter or a
     * null item nothing changes, not even the selected state.
     */
    public void updateTopCircleForPosition(int topPosition) {

        ProposalItem item = null;

        if (proposalsAdapter != null) {
            item = proposalsAdapter.getItem(topPosition);
        }

        if (item != null) {
            scrollIndicatorBackground.setSelected(topPosition == 0);

            BookingDetails details = item.getBookingDetails();
            if (details != null) {
                RideSupplier supplier = details.getRideSupplier();
                scrollIndicatorBackground.setBackgroundResource((supplier == RideSupplier.SHARED_TAXI) ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    /**
     * No-op before initProposalsView or after resetInitialState has cleared the adapter.
     */
    public void setProposalsClickable(boolean isClickable) {
        if (proposalsAdapter != null) {
            proposalsAdapter.setClickEnabled(isClickable);
        }
    }

    /**
     * Inflates a throwaway proposal_item without a parent and measures it once at the screen
     * width; a measured height of 0 is not cached and triggers a new measurement on the next call.
     */
    public int getItemHeight() {
        if (itemHeight == 0) {
            View mockView = LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null);
            itemHeight = measureViewHeight(mockView);
        }
        return itemHeight;
    }

    /**
     * Not cached: a fresh prescheduling layout is inflated and measured on every call.
     */
    public int getSchedulingViewHeight() {
        View mockView = LayoutInflater.from(getContext()).inflate(R.layout.proposals_prescheduling_view, null);
        return measureViewHeight(mockView);
    }

    public boolean hasProposals() {
        return proposalsAdapter != null && proposalsAdapter.getItemCount() > 0;
    }

    /**
     * Returns true when it consumed the back press by leaving the scheduler for the error panel if
     * the last result was an error, or for the list if proposals exist; any other case returns
     * false so the caller handles back.
     */
    public boolean handleBackButtonClick() {

        logger.debug("Proposal Drawer: handleBackButtonClick");

        if (isSchedulerShowing()) {
            // hasError is set on entering ERROR and cleared on entering SPINNER or PROPOSALS, so
            // here it records what came before the scheduler.
            if (hasError) {
                setViewType(ProposalViewType.ERROR);
                return true;
            } else if (hasProposals()) {
                setViewType(ProposalViewType.PROPOSALS);
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the chosen text in scheduleButtonText as well as applying it to the button.
     */
    private void setScheduleButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            scheduleButtonText = text;
        } else {
            scheduleButtonText = getContext().getString(R.string.scheduler_header);
        }
        scheduleButton.setText(scheduleButtonText);
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    /**
     * The panel whose transition last ended or was cancelled; during an animation it can differ
     * from viewType. It starts as SPINNER.
     */
    public ProposalViewType getStableViewType() {
        return stableViewType;
    }

    /**
     * Updating the zoom margin computes the default-mode height first; the second calculation for
     * the requested mode then overwrites bottomViewHeight, so the returned value is the one for
     * defaultMode.
     */
    public int calculateBottomHeight(boolean defaultMode) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(defaultMode);
    }

    /**
     * Flips between ORIGIN_PICKUP and ORIGIN_DESTINATION only while neither the error nor the
     * scheduler is showing; any other zoom type is left as is. The event is posted in every case
     * with the zoom type after any flip.
     */
    public void toggleZoomType(boolean allowAnalytics) {

        if (!isErrorShowing() && !isSchedulerShowing()) {

            ZoomType zoomType = zoomButton.getZoomType();
            switch (zoomType) {
                case ORIGIN_PICKUP:
                    setCurrentZoomType(ZoomType.ORIGIN_DESTINATION);
                    break;
                case ORIGIN_DESTINATION:
                    setCurrentZoomType(ZoomType.ORIGIN_PICKUP);
                    break;
            }
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ZoomTypeEvent(zoomButton.getZoomType(), allowAnalytics));
    }

    @NonNull
    private Fade createFadeTransition(@NonNull View nodeToHide) {
        // Fades the outgoing panel over 600 ms, alongside its exit slide.
        Fade fade = new Fade(Fade.OUT);
        fade.addTarget(nodeToHide).setDuration(600L);
        return fade;
    }

    @NonNull
    private Slide createExitTransition(@NonNull View nodeToHide) {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.addTarget(nodeToHide).setDuration(600L);
        return slide;
    }

    /**
     * Same 600 ms bottom slide as the exit, but starting 40 ms later; the set runs all three
     * transitions together.
     */
    @NonNull
    public Slide createEnterTransition(@NonNull View nodeToShow) {

        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600L)
                .setStartDelay(40L)
                .addTarget(nodeToShow);
        return slide;
    }

    /**
     * Begins a delayed transition on animationContainer; the visibility changes it animates are
     * made afterwards by updateView within the same frame. The exit slide, fade and enter slide
     * run together with a linear interpolator.
     */
    private void applyViewChange(@NonNull View viewToHide, @NonNull View viewToShow, @Nullable ActionCallback<Boolean> onTransitionEndCallback, @NonNull ProposalViewType targetViewType) {

        logger.debug("Proposal Drawer: animateViewChange, viewToHide = " + viewToHide.getId() + "; viewToShow = " + viewToShow.getId() + "; targetViewType = " + targetViewType);

        // The spinner is reset on every panel swap, whichever panel is leaving or arriving.
        spinnerView.reset();

        TransitionManager.beginDelayedTransition(animationContainer, new TransitionSet()
                .addTransition(createExitTransition(viewToHide))
                .addTransition(createFadeTransition(viewToHide))
                .addTransition(createEnterTransition(viewToShow))
                .setOrdering(TransitionSet.ORDERING_TOGETHER).setInterpolator(new LinearInterpolator())
                .addListener(new TransitionListenerAdapter() {

                    // A cancelled transition is handled like a finished one, so stableViewType,
                    // the callback and the change event still advance.
                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        SuggestedProposalView.this.onTransitionAnimationEnd(transition, onTransitionEndCallback, targetViewType);
                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {

                        SuggestedProposalView.this.onTransitionAnimationEnd(transition, onTransitionEndCallback, targetViewType);

                        // On a normal end into the scheduler a second SCHEDULER change event
                        // follows the one from onTransitionAnimationEnd; a cancel posts only the
                        // first.
                        if (viewToShow instanceof ProposalPreschedulingView) {
                            ViaRiderApplication.getInstance().getEventBus().post(new ProposalViewTypeChangedEvent(ProposalViewType.SCHEDULER));
                        }
                    }
                }));
    }

    /**
     * Order: stableViewType is updated, then the callback receives true, then the change event is
     * posted, so listeners reading getStableViewType already see the new panel.
     */
    private void onTransitionAnimationEnd(@NonNull Transition transition, @Nullable ActionCallback<Boolean> onTransitionEndCallback,
                                          @NonNull ProposalViewType targetViewType) {

        logger.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + targetViewType);

        stableViewType = targetViewType;

        if (onTransitionEndCallback != null) {
            onTransitionEndCallback.call(true);
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ProposalViewTypeChangedEvent(targetViewType));
    }

    public void setCurrentZoomType(ZoomType zoomType) {
        zoomButton.setZoomType(zoomType);
    }

    /**
     * Needs the profile-payment flag and a target panel of PROPOSALS or ERROR.
     */
    private boolean isProfilePaymentVisible() {
        return AppConfig.AbTestFlags.isProfilePaymentEnabled() && (ProposalViewType.PROPOSALS.equals(viewType) || ProposalViewType.ERROR.equals(viewType));
    }

    /**
     * Shown when prescheduling is allowed or on-demand booking is blocked, and only while the
     * target panel is PROPOSALS or ERROR.
     */
    private boolean isSchedulerButtonVisible() {
        return (featureToggleRepository.allowPreschedulingRides() || featureToggleRepository.shouldBlockOnDemandBooking()) &&
                (ProposalViewType.PROPOSALS.equals(viewType) || ProposalViewType.ERROR.equals(viewType));
    }

    /**
     * Also tells the payment view whether the scheduler button is present next to it.
     */
    public void updateSchedulerButtonVisibility(boolean isVisible) {

        logger.debug("Proposal Drawer: showSchedulerBtnVisibility : " + isVisible);

        showSchedulerButton.setVisibility(isVisible ? VISIBLE : GONE);
        paymentView.setSchedulerButtonVisible(isVisible);
    }

    public void resetPrescheduling() {
        preschedulingView.resetPrescheduling();
    }

    /**
     * Shows the shared profile and scheduler container only while the prescheduling panel is
     * hidden and either the payment rule holds or the scheduler button is visible. It reads
     * current visibilities, so it must run after those are set.
     */
    private void updateSchedulerContainerVisibility() {
        boolean isPreschedulingVisible = preschedulingView.getVisibility() == View.VISIBLE;
        boolean isSchedulerVisible = isProfilePaymentVisible() || showSchedulerButton.getVisibility() == View.VISIBLE;
        profilePreschedulingContainer.setVisibility((!isPreschedulingVisible && isSchedulerVisible) ? VISIBLE : GONE);
    }

    /**
     * Measures with an exact screen width and at most the screen height, so results depend on the
     * screen size recorded in initViews.
     */
    private int measureViewHeight(View viewToMeasure) {
        viewToMeasure.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return viewToMeasure.getMeasuredHeight();
    }

    /**
     * Corner radius plus the margin above the list; this is the sheet chrome added on top of the
     * rows.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius)
                + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    private int getSpinnerViewHeight() {
        return measureViewHeight(spinnerView);
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    private int getSchedulerViewHeight() {
        return measureViewHeight(preschedulingView);
    }

    private int getBottomButtonViewHeight() {
        return measureViewHeight(bottomView);
    }

    /**
     * Returns 4 when four rows, the bottom button and additionalPadding still leave at least 35%
     * of the screen height free, otherwise 3. Example: screenHeight 2000, row 250, button 200,
     * padding 100 give 2000 - 1000 - 200 - 100 = 700, which meets 0.35 * 2000 = 700, so 4.
     */
    public int getMinItemsToShow() {

        float halfOfScreenMinPadding = screenHeight * 0.35f;
        int bottomButtonHeight = getBottomButtonViewHeight();
        int viewPaddings = additionalPadding;
        int freeSpace = screenHeight - getItemHeight() * 4 - bottomButtonHeight - viewPaddings;

        return (freeSpace >= halfOfScreenMinPadding) ? 4 : 3;
    }

    /**
     * Rows counted are the item count capped at getMinItemsToShow; with no adapter both count and
     * row height are 0, leaving only the extras. Example: 6 proposals, cap 3, row 250, extra 40,
     * margin 60 give 3 * 250 + 40 + 60 = 850.
     */
    private int getBottomSheetViewPeekHeight() {

        int visibleProposalsCount = 0, itemHeight = 0;

        if (proposalsAdapter != null) {
            visibleProposalsCount = proposalsAdapter.getItemCount();
            itemHeight = getItemHeight();

            if (visibleProposalsCount > getMinItemsToShow()) {
                visibleProposalsCount = getMinItemsToShow();
            }
        }

        int additionalHeight = (AppConfig.AbTestFlags.isProfilePaymentEnabled()) ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom);

        return visibleProposalsCount * itemHeight + getExtraHeightForBottomSheet() + additionalHeight;
    }

    /**
     * Computes the drawer height for the current viewType and caches it in bottomViewHeight; when
     * viewType is null the cached value is returned unchanged. The non-list panels each sum their
     * own measured height, the bottom button and the drawer padding.
     */
    private int calculateBottomViewHeight(boolean defaultMode) {

        if (viewType != null) {

            logger.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + defaultMode + "; ViewType = " + viewType);

            switch (viewType) {
                case SPINNER:
                    bottomViewHeight = getSpinnerViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;

                case PROPOSALS:
                    logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + defaultMode);

                    int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
                    // for the prescheduling view height
                    if (!defaultMode) {
                        bottomSheetViewPeekHeight += getSchedulingViewHeight();
                    }

                    // When the list overflows and the indicator shows, only the top margin is
                    // removed; otherwise the whole extra height is. Example: peek 850, button 200,
                    // padding 16, overflowing with margin 24 gives 850 + 200 + 16 - 24 = 1042.
                    boolean greaterThanMinItemsToShow = proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow();
                    int bottomButtonViewHeight = getBottomButtonViewHeight();

                    bottomViewHeight = bottomSheetViewPeekHeight + bottomButtonViewHeight
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings)
                            - (greaterThanMinItemsToShow ? getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet());

                    logger.debug(String.format("calculateBottomViewHeight bottomSheetViewPeekHeight %s, greaterThanMinItemsToShow %s, bottomButtonViewHeight %s, mBottomHeight %s",
                            bottomSheetViewPeekHeight, greaterThanMinItemsToShow, bottomButtonViewHeight, bottomViewHeight));
                    break;

                case SCHEDULER:
                    bottomViewHeight = getSchedulerViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case ERROR:
                    bottomViewHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
            }
        }

        return bottomViewHeight;
    }

    /**
     * Section 1 confirms a timeslot change and section 2 a date change; any other index, such as
     * 0, does nothing.
     */
    public void confirmScheduleChange(int displayedChild) {
        logger.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + displayedChild);
        if (displayedChild == 1) {
            preschedulingView.confirmTimeslotChange(false);
        } else if (displayedChild == 2) {
            preschedulingView.confirmDateChange(false);
        }
    }

    public ZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    /**
     * Section clicks are only logged here; no panel or state changes follow.
     */
    @Override
    public void onSectionClicked(int currentViewIndex) {
        logger.debug("Proposal Drawer: onSectionClicked : " + currentViewIndex);
    }

    /**
     * Toggles the map zoom type.
     */
    private final View.OnClickListener zoomClickListener = view -> toggleZoomType(true);

    /**
     * Switches to the view with all proposals
     */
    private final View.OnClickListener goToProposalsListener = view -> hidePricingBreakdown(true);

    /**
     * Same as updateView without a schedule press, so the scheduler button follows
     * isSchedulerButtonVisible.
     */
    public void setViewType(ProposalViewType viewType) {
        updateView(viewType, false);
    }

    /**
     * Switching to the current type is skipped only for PROPOSALS; repeating SPINNER, SCHEDULER or
     * ERROR replays the transition and visibility updates. viewType must be non-null because
     * equals is called on it.
     */
    public void updateView(ProposalViewType newType, boolean isSchedulePressed) {
        logger.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + newType);
        if (!viewType.equals(newType) || !ProposalViewType.PROPOSALS.equals(newType)) {
            switch (newType) {
                case SPINNER:
                    // The outgoing view follows the current type: the scheduler or error panel if
                    // shown, otherwise the list container.
                    applyViewChange(ProposalViewType.SCHEDULER.equals(viewType) ? preschedulingView :
                            ProposalViewType.ERROR.equals(viewType) ? errorContainer : coordinatorLayout, spinnerView, null, newType);
                    hasError = false;
                    break;
                case PROPOSALS:
                    hasError = false;
                    proposalError = Optional.empty();
                    // The outgoing view is the spinner when coming from SPINNER and the
                    // prescheduling view in every other case; once the transition ends a
                    // ProposalsRequestedEvent is posted.
                    applyViewChange(ProposalViewType.SPINNER.equals(viewType) ? spinnerView : preschedulingView, coordinatorLayout,
                            b -> ViaRiderApplication.getInstance().getEventBus().post(new ProposalsRequestedEvent()), newType);
                    break;
                case SCHEDULER:
                    // The scheduler always opens on its first section.
                    preschedulingView.setDisplayedSection(0);
                    applyViewChange(ProposalViewType.SPINNER.equals(viewType) ? spinnerView :
                            ProposalViewType.ERROR.equals(viewType) ? errorContainer : coordinatorLayout, preschedulingView, null, newType);
                    break;
                case ERROR:
                    hasError = true;
                    applyViewChange(ProposalViewType.SPINNER.equals(viewType) ? spinnerView : preschedulingView, errorContainer, null, newType);
                    break;
            }
        } else {
            return;
        }
        // viewType changes immediately, while stableViewType waits for the transition to end.
        viewType = newType;
        final boolean isProposalsViewType = ProposalViewType.PROPOSALS.equals(newType);
        final boolean isErrorViewType = ProposalViewType.ERROR.equals(newType);
        final boolean isSpinnerViewType = ProposalViewType.SPINNER.equals(newType);
        final boolean isSchedulerViewType = ProposalViewType.SCHEDULER.equals(newType);
        logger.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposalsViewType + "; isErrorViewType = " + isErrorViewType +
                "; isSpinnerViewType = " + isSpinnerViewType + "; isSchedulerViewType = " + isSchedulerViewType);
        // These visibility changes, made after beginDelayedTransition, are what the transition
        // animates.
        spinnerView.setVisibility(isSpinnerViewType ? VISIBLE : GONE);
        coordinatorLayout.setVisibility(isProposalsViewType ? VISIBLE : GONE);
        preschedulingView.setVisibility(isSchedulerViewType ? VISIBLE : GONE);
        errorContainer.setVisibility(isErrorViewType ? VISIBLE : GONE);
        // A schedule press hides the scheduler button whatever the rule says.
        updateSchedulerButtonVisibility(!isSchedulePressed && isSchedulerButtonVisible());
        paymentView.setVisibility(isProfilePaymentVisible() ? VISIBLE : GONE);
        // On SPINNER the confirm button stays visible but disabled and dimmed to 0.2 alpha; it is
        // hidden on ERROR and SCHEDULER and enabled only on PROPOSALS.
        confirmProposalButton.setVisibility(isErrorViewType || isSchedulerViewType ? GONE : VISIBLE);
        // INVISIBLE rather than GONE keeps the container's space in the layout while the scheduler
        // shows.
        progressContainer.setVisibility(isSchedulerViewType ? View.INVISIBLE : VISIBLE);
        confirmProposalButton.setEnabled(isProposalsViewType);
        confirmProposalButton.setAlpha(isProposalsViewType ? AlphaValues.enabledAlpha : 0.2f);
        // In ERROR and SCHEDULER the schedule button takes the confirm button's place.
        scheduleButton.setVisibility(isErrorViewType || isSchedulerViewType ? VISIBLE : GONE);
        updateSchedulerContainerVisibility();
        // In ERROR the schedule button reads try again and is disabled when the stored error is a
        // ServiceInactiveError, so showProposalError must run before switching to ERROR for this
        // check to see it.
        if (isErrorViewType) {
            boolean disableTryAgainBtn = ObjectUtils.isInstanceOfAny(proposalError.orElse(null), ServiceInactiveError.class);
            logger.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + disableTryAgainBtn);
            scheduleButton.setText(R.string.try_again);
            scheduleButton.setEnabled(!disableTryAgainBtn);
            scheduleButton.setAlpha(disableTryAgainBtn ? 0.2f : AlphaValues.enabledAlpha);
        } else {
            scheduleButton.setEnabled(true);
            scheduleButton.setAlpha(AlphaValues.enabledAlpha);
        }
    }

    /**
     * Must run after initViews. Calling it again adds a second scroll listener, since
     * addOnScrollListener accumulates, while the other setters replace their listener.
     */
    public void setupListeners() {
        scrollIndicator.setOnClickListener(arrowClickListener);
        recyclerView.addOnScrollListener(scrollListener);
        zoomButton.setOnClickListener(zoomClickListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(goToProposalsListener);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        confirmProposalButton.setOnClickListener(voiceOverClickListener);
    }

    public void updatePaymentView() {
        DeviceUtil.refreshPaymentView(getContext(), paymentView);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    /**
     * Uses the first visible row: the selected state comes from that item's isSelected and the
     * drawable from its supplier. Unlike updateTopCircleForPosition, a missing item clears the
     * selected state.
     */
    public void updateTopCircleBackground() {

        ProposalItem item = null;

        if (proposalsAdapter != null) {
            item = proposalsAdapter.getItem(layoutManager.findFirstVisibleItemPosition());
        }

        boolean selected = (item != null && item.isSelected());

        scrollIndicatorBackground.setSelected(selected);

        if (item != null) {
            BookingDetails details = item.getBookingDetails();
            if (details != null) {
                RideSupplier supplier = details.getRideSupplier();
                scrollIndicatorBackground.setBackgroundResource((supplier == RideSupplier.SHARED_TAXI) ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    public void showPaymentMethodProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showPaymentMethodProgress = " + showProgress);
        paymentView.showPaymentMethodProgress(showProgress);
    }

    public void showProfileProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showProfileProgress = " + showProgress);
        paymentView.showProfileProgress(showProgress);
    }

    /**
     * Without a screen reader the view is only made non-focusable and non-clickable. With one, an
     * empty description removes it from accessibility and drops its click listener, while a
     * non-empty description makes it click to confirm and moves accessibility focus to it.
     */
    public void setViewContentDescription(String viewContentDescription) {
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
        selectFirstProposalView.setFocusable(isVoiceOverEnabled);
        selectFirstProposalView.setFocusableInTouchMode(isVoiceOverEnabled);
        selectFirstProposalView.setClickable(isVoiceOverEnabled);

        if (isVoiceOverEnabled) {
            selectFirstProposalView.setContentDescription(viewContentDescription);

            if (TextUtils.isEmpty(viewContentDescription)) {
                selectFirstProposalView.setOnClickListener(null);
                selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                selectFirstProposalView.setOnClickListener(voiceOverClickListener);
                selectFirstProposalView.requestFocus();
                selectFirstProposalView.requestFocusFromTouch();
                selectFirstProposalView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        }
    }

    /**
     * Read by getMinItemsToShow, so it should be set before initProposalsView to count toward the
     * row limit.
     */
    public void setAdditionalPadding(int padding) {
        additionalPadding = padding;
    }

    /**
     * Stable ids are enabled only with a screen reader on, and before setAdapter because
     * RecyclerView rejects setHasStableIds once the adapter has observers.
     */
    public void initProposalsView(ProposalAdapter adapter) {

        logger.debug("Proposal Drawer: initProposalsView");

        proposalsAdapter = adapter;

        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();

        if (isVoiceOverEnabled) {
            proposalsAdapter.setHasStableIds(true);
        }

        // The scroll indicator appears only when there are more rows than the collapsed sheet
        // shows.
        boolean greaterThanMinItemsToShow = proposalsAdapter.getItemCount() > getMinItemsToShow();
        scrollIndicator.setVisibility(greaterThanMinItemsToShow ? VISIBLE : GONE);
        scrollIndicatorBackground.setVisibility(greaterThanMinItemsToShow ? VISIBLE : GONE);
        scrollIndicatorBackground.setSelected(greaterThanMinItemsToShow);
        recyclerView.setAdapter(proposalsAdapter);

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();

        // Sets the new peek height and re-collapses the sheet so it rests at that height.
        if (bottomSheetViewPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // The zoom button margin depends on the new list height, so it is updated last.
        updateZoomButtonMargin();
    }

    /**
     * Returns to the spinner panel without a transition and drops the adapter and stored error.
     * viewType, stableViewType and hasError are left as they were, so the next updateView compares
     * against the previous type.
     */
    public void resetInitialState() {

        logger.debug("Proposal Drawer: resetInitialState()");

        showSchedulerButtonProgress(false);

        preschedulingView.reset();
        spinnerView.setVisibility(VISIBLE);
        coordinatorLayout.setVisibility(GONE);
        preschedulingView.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        collapseBottomSheet();
        hidePricingBreakdown(false);
        setCurrentZoomType(ZoomType.ORIGIN_DESTINATION);
        spinnerView.reset();
        proposalsAdapter = null;
        proposalError = Optional.empty();
    }

    /**
     * The flag is cleared before the state change, so the callback's setExpanded(false) finds no
     * change left to apply.
     */
    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        isBottomSheetExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Installs a ClipOutlineProvider for the given edge and turns on clipping so children are cut
     * to that outline.
     */
    private void applyClipOutline(@NonNull View view, @NonNull ClipOutlineProvider.OutlinePosition outlinePosition) {
        view.setOutlineProvider(new ClipOutlineProvider(outlinePosition));
        view.setClipToOutline(true);
    }

    public void setTimetableAnalytics(TimetableAnalytics.Listener timetableAnalytics) {
        preschedulingView.setTimetableAnalytics(timetableAnalytics);
    }

    public boolean isScrollIndicatorVisible() {
        return scrollIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Places the zoom button above the drawer, with its bottom margin set to the default-mode
     * height minus a fixed offset. This overwrites bottomViewHeight as a side effect and needs
     * ConstraintLayout layout params.
     */
    public void updateZoomButtonMargin() {
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) zoomButton.getLayoutParams();
        layoutParams.setMargins(0, 0, 0,
                calculateBottomViewHeight(true) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin));
        zoomButton.setLayoutParams(layoutParams);
        zoomButton.requestLayout();
    }

    public boolean isSchedulerProgressVisible() {
        return schedulerButtonProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * The background is reset each time so a fresh AnimationDrawable is fetched and started;
     * marker_loader must be an animation-list or the cast fails.
     */
    public void showProgressLayout() {
        logger.debug("Proposal Drawer: showProgressLayout()");
        progressLayout.setVisibility(VISIBLE);
        mapMarkerLoader.setBackgroundResource(R.drawable.marker_loader);
        loaderAnimation = (AnimationDrawable) mapMarkerLoader.getBackground();
        loaderAnimation.start();
    }

    public void hideProgressLayout() {
        logger.debug("Proposal Drawer: hideProgressLayout()");
        progressLayout.setVisibility(GONE);
        if (loaderAnimation != null) {
            loaderAnimation.stop();
        }
    }

    public void hideSpinner() {
        logger.debug("Proposal Drawer: hideSpinner");
        spinnerView.setVisibility(GONE);
    }

    /**
     * An empty or null date hides the date row; a present date also raises the peek height by the
     * scheduling view height when the list peek height is non-zero.
     */
    public void showScheduleLayout(String scheduleDate) {
        logger.debug("Proposal Drawer: showScheduleLayout");

        boolean visible = !TextUtils.isEmpty(scheduleDate);

        this.scheduleDate.setVisibility(visible ? VISIBLE : GONE);
        recyclerView.setVisibility(VISIBLE);

        if (visible) {
            scheduleDateText.setText(scheduleDate);
            if (getBottomSheetViewPeekHeight() != 0) {
                bottomSheetBehavior.setPeekHeight(getSchedulingViewHeight() + getBottomSheetViewPeekHeight());
            }
        }
    }

    /**
     * Reverses showPricingBreakdown: it unlocks the sheet, restores the list, indicator, scheduler
     * and payment views and recomputes the peek height. When animated, the price list inside the
     * breakdown is excluded from the 200 ms transition.
     */
    public void hidePricingBreakdown(boolean withAnimation) {

        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");

        bottomSheetBehavior.setLocked(false);

        if (withAnimation) {
            Transition transition = new AutoTransition();
            transition.excludeTarget(R.id.rvPriceBreakdown, true);
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(this, transition);
        }

        pricingBreakdownView.setVisibility(GONE);

        if (proposalsAdapter != null) {
            boolean greaterThanMinItemsToShow = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(greaterThanMinItemsToShow ? VISIBLE : GONE);
            scrollIndicatorBackground.setVisibility(greaterThanMinItemsToShow ? VISIBLE : GONE);
        }

        recyclerView.setVisibility(VISIBLE);
        updateSchedulerButtonVisibility(isSchedulerButtonVisible());
        paymentView.setVisibility(isProfilePaymentVisible() ? VISIBLE : GONE);
        updateSchedulerContainerVisibility();

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        if (bottomSheetViewPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
        }

        setProposalsClickable(true);
    }

    /**
     * Locks the sheet, fills the breakdown and measures it at screen size, then sets the peek
     * height to its height plus the top margin while the list views are hidden.
     */
    public void showPricingBreakdown(PricingInfo pricingInfo, BookingDetails bookingDetails, ZoomInfo selectedZoom, boolean revenueShareEnabled) {

        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");

        bottomSheetBehavior.setLocked(true);

        pricingBreakdownView.setPricing(pricingInfo, bookingDetails, selectedZoom, revenueShareEnabled);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);

        pricingBreakdownView.measure(widthMeasureSpec, heightMeasureSpec);

        int bottomSheetPeekHeight = pricingBreakdownView.getMeasuredHeight()
                + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);

        Transition transition = new AutoTransition();
        transition.excludeTarget(R.id.rvPriceBreakdown, true);
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(this, transition);

        updateSchedulerButtonVisibility(false);
        paymentView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        scrollIndicator.setVisibility(GONE);
        scrollIndicatorBackground.setVisibility(GONE);
        pricingBreakdownView.setVisibility(VISIBLE);
        bottomSheetBehavior.setPeekHeight(bottomSheetPeekHeight);
    }

    public void setTimeslots(TimeslotSchedule schedule, String timeslotMethod, List<String> selectionOrderList) {
        preschedulingView.setTimeslots(schedule, timeslotMethod, selectionOrderList);
    }

    /**
     * A true result switches to SCHEDULER and then loads the timeslots; the caller's callback
     * receives the result in every case, true or not.
     */
    public void showTimeslotSelection(BookingFlow bookingFlow, ActionCallback<Boolean> onChangeViewCallback, TimeslotSchedule schedule, String selectedTimeslotsMethod, @NonNull String origin) {
        preschedulingView.setOrigin(origin);
        preschedulingView.showTimeslotSelection(bookingFlow, schedule, b -> {
            if (Boolean.TRUE.equals(b)) {
                setViewType(ProposalViewType.SCHEDULER);
                setTimeslots(schedule, selectedTimeslotsMethod, bookingFlow.getOrderedMethods());
            }
            onChangeViewCallback.call(b);
        });
    }

    public void setSelectedTime(long scheduleTime) {
        preschedulingView.setSelectedTime(scheduleTime);
    }

    /**
     * Only stores and displays the error, without changing panels. error must not be null, since
     * getMessage is called on it.
     */
    public void showProposalError(APIError error) {
        logger.debug("Proposal Drawer: showProposalError : " + error);
        proposalError = Optional.ofNullable(error);
        errorText.setText(error.getMessage());
    }

    private int additionalPadding;
    private ProposalPreschedulingView preschedulingView;
    private String scheduleButtonText;
    private CustomTextView errorText;
    /**
     * Last error from showProposalError; cleared on entering PROPOSALS and in resetInitialState,
     * and read when entering ERROR.
     */
    private Optional<? super APIError> proposalError = Optional.empty();
    /**
     * viewType is the panel being switched to, and stableViewType the one whose transition has
     * completed; both start as SPINNER.
     */
    private ProposalViewType viewType = ProposalViewType.SPINNER, stableViewType = viewType;
    /**
     * True while the last panel entered was ERROR; handleBackButtonClick uses it to choose where
     * to return.
     */
    private boolean hasError = false;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * Last result of calculateBottomViewHeight, returned unchanged when viewType is null.
     */
    private int bottomViewHeight = 0;

    /**
     * The listener that determines the click of the scroll arrow.
     * This will expand the ride details when collapsed by
     * setting the state of the bottom sheet or vice versa.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any state other than EXPANDED, including dragging or settling, leads to an expand.
            boolean shouldCollapse = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
            bottomSheetBehavior.setState(shouldCollapse ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);

            HashMap<String, String> props = new HashMap<>();
            // The analytics event records the action taken, collapse or expand, under the type
            // property.
            props.put("type", shouldCollapse ? "collapse" : "expand");
            AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, props);
        }
    };

    /**
     * Updates the top circle background while the proposals list scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on every scroll callback and rereads the first visible row each time.
            updateTopCircleBackground();
        }
    };


}
