/*
 * Shows ride proposals in a RecyclerView as three row kinds (regular proposals, prescheduled
 * proposals and unavailable-provider notices), picked per item by getItemViewType and bound by
 * onBindViewHolder. The adapter keeps three lists of ProposalItem objects: initialItems in the
 * order received, sortedItems which may move a tapped item to the front, and displayedItems which
 * the rows are read from. A tap calls updateItemsOnClick, which sets the selected flag by proposal
 * id in initialItems and sortedItems, reorders sortedItems when needed and then calls updateData.
 * updateData diffs displayedItems against initialItems (expanded) or sortedItems (collapsed) and
 * copies that list in. Taps reach ProposalListener as a selection, a booking or a retry, and a
 * booking turns further listener calls off until setClickEnabled(true).
 */
package via.rider.calendar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.mparticle.MParticle;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import tcl.lyon.R;

import via.rider.AlphaValues;
import via.rider.components.CustomTextView;
import via.rider.components.MultipleFamilyTypeface;
import via.rider.components.proposal.AnimatedProposalIcon;
import via.rider.components.proposal.DrawableProposalIcon;
import via.rider.components.proposal.ProposalIcon;
import via.rider.components.proposal.ProposalType;
import via.rider.controllers.BookingController2;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.DoEtaInfo;
import via.rider.frontend.booking.ride.DoEtaText;
import via.rider.frontend.booking.ride.Frequency;
import via.rider.frontend.booking.ride.ProviderAction;
import via.rider.frontend.booking.ride.RideInfo2;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.ride.TimeDisplayType;
import via.rider.frontend.booking.ride.UnavailableProvider;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ProposalDiffCallback;
import via.rider.config.AppConfig;
import via.rider.model.ProposalItem;
import via.rider.repository.ABTestingRepository;
import via.rider.util.DateTimeHelper;
import via.rider.util.FontUtils;
import via.rider.util.LinkSpanUtils;
import via.rider.util.ProposalIconUtils;
import via.rider.util.TextViewUtils;

public class ProposalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final ViaLogger logger = ViaLogger.getLogger(ProposalAdapter.class);
    /**
     * View type codes returned by getItemViewType; TYPE_NONE stands for a null item.
     */
    private static int TYPE_NONE = -1;
    private static int TYPE_UNAVAILABLE = 0;
    private static int TYPE_PROPOSAL = 1;
    private static int TYPE_PRESCHEDULED = 2;

    /**
     * Source of every position-based lookup (getItem, getItemCount, getItemId); the field is never
     * reassigned, and updateData replaces its contents in place through copyItems after the diff
     * is dispatched.
     */
    private List<ProposalItem> displayedItems = new ArrayList<>();
    /**
     * Items in the order received; updateData shows this list when expanded. updateItemsOnClick
     * swaps in the list built by applySelection, so the field points to a new list object after
     * every tap.
     */
    private List<ProposalItem> initialItems = new ArrayList<>();
    /**
     * Collapsed-mode list; it starts with clones of initialItems. After an expanded-mode tap at or
     * past visibleLimit it holds initialItems' order with the tapped item moved to index 0.
     */
    private List<ProposalItem> sortedItems = new ArrayList<>();
    /**
     * Chooses between the out-of-zone and not-available messages on a proposal row whose booking
     * details or proposal is null.
     */
    private boolean outOfViaZone = false;
    protected Activity activity;
    private ProposalListener listener;
    /**
     * Mode last passed to updateData, false until the first call; updateItemsOnClick reads it to
     * decide whether sortedItems is rebuilt and which mode to redraw with.
     */
    private boolean expanded = false;
    /**
     * Set to false when a proposal is booked so later taps stop reaching the listener; only
     * setClickEnabled turns it back on. While it is false, taps still run updateItemsOnClick.
     */
    private boolean clickEnabled = true;
    /**
     * When true, the arrow stays hidden on regular rows, and with it the tap-again-to-book path.
     */
    private boolean compact;
    /**
     * Click handlers ask it for the tapped view's current adapter position, which can differ from
     * the position captured when the row was bound.
     */
    private RecyclerView recyclerView;
    /**
     * Bind-time position of the previous handled tap. It starts at 0, so on a regular row with a
     * visible arrow, the first tap on position 0 already matches it and books directly.
     */
    private int lastClickedPosition = 0;
    /**
     * Index threshold taken from proposalLimit. An expanded-mode tap at or past it moves that item
     * to the head of sortedItems, and updateData resyncs sortedItems when the selected index is
     * below it.
     */
    private int visibleLimit;

    /**
     * Formats pickup times for prescheduled rows in the PICKUP_ETA display mode.
     */
    private final BookingController2 timeFormatter;

    /**
     * Fills initialItems from the given list and fills displayedItems and sortedItems with
     * ProposalItem.clone results of those items, so all three lists start with the same order and
     * contents.
     */
    public ProposalAdapter(Activity activity, List<ProposalItem> items, ProposalListener listener, boolean outOfViaZone,
                           int proposalLimit, boolean compact, BookingController2 timeFormatter) {
        this.activity = activity;
        this.timeFormatter = timeFormatter;
        this.visibleLimit = proposalLimit;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.outOfViaZone = outOfViaZone;
        this.compact = compact;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // addAll keeps the caller's references, so initialItems holds the caller's own
        // ProposalItem objects while the other two lists hold clones; markSelected later sets
        // flags on whatever objects initialItems holds.
        initialItems.addAll(items);
        copyItems(initialItems, displayedItems);
        copyItems(initialItems, sortedItems);
    }

    /**
     * A position outside displayedItems throws IndexOutOfBoundsException; the null check only
     * covers a missing list.
     */
    public ProposalItem getItem(int position) {
        return displayedItems == null ? null : displayedItems.get(position);
    }

    @Override
    public int getItemCount() {
        return displayedItems == null ? 0 : displayedItems.size();
    }

    /**
     * Uses the proposal id as the row id, with -1 when the item or its booking details is null.
     */
    @Override
    public long getItemId(int position) {
        return displayedItems.get(position) == null || displayedItems.get(position).getBookingDetails() == null ? -1 : displayedItems.get(position).getBookingDetails()
                .getProposal()
                .getProposalId();
    }

    /**
     * The prescheduled check runs first, so an item that reports both prescheduled and
     * unavailable-provider is bound as prescheduled.
     */
    @Override
    public int getItemViewType(int position) {
        ProposalItem item = getItem(position);
        return item != null ?
                item.isPrescheduled() ? TYPE_PRESCHEDULED  : item.isUnavailableProvider() ? TYPE_UNAVAILABLE : TYPE_PROPOSAL
                : TYPE_NONE;
    }

    /**
     * Keeps the RecyclerView so click handlers can turn a tapped view back into an adapter
     * position.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * INVISIBLE and GONE both count as not visible here.
     */
    private boolean isVisible(@NonNull View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Dispatches on getItemViewType. Regular proposals get icon, ETA, price, badges, click
     * handling and spoken text. Unavailable providers get header, body and an optional retry
     * action. Prescheduled proposals get frequency, pickup time, cost and a select-only click
     * handler. A one-item list is drawn as selected without relying on the item's flag.
     */
    @SuppressLint({"CheckResult", "RestrictedApi"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        final int viewType = getItemViewType(position);
        final ProposalItem item = getItem(position);
        if (viewType == TYPE_PROPOSAL) {
            final ProposalViewHolder holder = (ProposalViewHolder) baseHolder;
            final BookingDetails details = item != null ? item.getBookingDetails() : null;
            if (details != null && details.getProposal() != null) {
                // A row counts as selected only when the item says so and there is more than one
                // row; with one row, updateSelectedHalf drives the selected look instead.
                final boolean selected = item.isSelected() && getItemCount() > 1;
                boolean updateSelectedHalf = false;
                final boolean sharedTaxi = details.getRideSupplier() == RideSupplier.SHARED_TAXI;
                // Comparing from the literal keeps a null proposal type from throwing; multi-leg
                // rows never show the arrow.
                boolean multiLeg = "multi_leg_public_transportation".equals(ObjectUtils.resolveOrNull(() -> details.getProposal()
                        .getProposalType()));
                // With one row, the area stays tappable only when the arrow flag is on. A lone
                // proposal needs that before it can be booked.
                holder.clickableArea.setEnabled(getItemCount() > 1 || AppConfig.AbTestFlags.isProposalArrowEnabled());
                // With several rows, the icon and (below) the content layout mirror the clickable
                // area's state; with one row, the icon is set selected directly instead.
                holder.iconView.setDuplicateParentStateEnabled(getItemCount() > 1);
                // Single-row case: the icon and the Lottie view are forced selected and the
                // animation no longer follows the parent state. updateSelectedHalf then makes the
                // animation tint white further down.
                if (getItemCount() == 1) {
                    holder.iconView.setSelected(true);
                    holder.iconAnimation.setDuplicateParentStateEnabled(false);
                    holder.iconAnimation.setSelected(true);
                    updateSelectedHalf = true;
                }
                holder.contentLayout.setDuplicateParentStateEnabled(getItemCount() > 1);
                this.bindIcon(details, holder);
                // Booking by a second tap depends on this arrow being VISIBLE, so the flag,
                // compact mode and multi-leg type all decide whether a row can be booked.
                holder.arrowView.setVisibility(getItemCount() >= 1 && AppConfig.AbTestFlags.isProposalArrowEnabled() && !compact && !multiLeg ?
                        View.VISIBLE :
                        View.INVISIBLE);
                // Shared-taxi rows use their own background drawable.
                holder.clickableArea.setBackgroundResource(sharedTaxi
                        ?
                        R.drawable.proposal_background_st
                        : R.drawable.proposal_background);
                holder.clickableArea.setSelected(selected);
                final String etaText = ObjectUtils.resolveOrNull(() -> details.getProposal()
                        .getRideInfo()
                        .getPickup()
                        .getEtaDescription());
                // An empty ETA leaves the text view's earlier content in place.
                if (!TextUtils.isEmpty(etaText)) {
                    holder.etaText.setText(etaText);
                }

                // The QR marker shows only when the van info carries a QR code and the proposal
                // says the badge is displayed; resolveOrElse supplies false when that chain gives
                // nothing.
                Optional qrCodeValue = ObjectUtils.resolve(() -> item.getBookingDetails().getProposal().getRideInfo().getVanInfo().getQrCode());
                Boolean isQrBadgeDisplayed = ObjectUtils.resolveOrElse(
                        () -> item.getBookingDetails().getProposal().isQrBadgeDisplayed(),
                        false);

                holder.qrMarkerView.setVisibility(qrCodeValue.isPresent() && isQrBadgeDisplayed ?
                        View.VISIBLE :
                        View.GONE);

                // bindPrice writes priceText now. bindPriceAndToll, run after layout below, only
                // writes priceText when the cost string is empty, no drop-off text was found and
                // the view is still blank.
                holder.bindPrice(details);
                // An empty category label hides the type text with GONE, so it takes no space.
                String rideCategoryLabel = details.getRideCategoryLabel();
                if (!TextUtils.isEmpty(rideCategoryLabel)) {
                    holder.typeText.setText(rideCategoryLabel);
                    holder.typeText.setVisibility(View.VISIBLE);
                } else {
                    holder.typeText.setVisibility(View.GONE);
                }
                boolean finalUpdateSelectedHalf = updateSelectedHalf;
                // The listener gets the position read from recyclerView, while the booking test
                // compares the bind-time position with lastClickedPosition. Example: row 2 is
                // unselected and lastClickedPosition is 0; the first tap calls onProposalSelected
                // and stores 2, and a second tap with the arrow VISIBLE calls onProposalBooked and
                // sets clickEnabled false. selected is this binding's value, so a row selected at
                // bind time reports no selection. updateItemsOnClick runs on every tap, even with
                // clicks off or no listener.
                holder.clickableArea.setOnClickListener(view -> {
                    final int clickedPos = recyclerView.getChildAdapterPosition(view);
                    logger.debug("clicked_pos = " + clickedPos);
                    if (clickEnabled && listener != null) {
                        if (holder.arrowView.getVisibility() == View.VISIBLE && position == lastClickedPosition) {
                            clickEnabled = false;
                            listener.onProposalBooked(details, clickedPos);
                        } else if (!selected) {
                            listener.onProposalSelected(details, clickedPos);
                        }
                        lastClickedPosition = position;
                    }
                    updateItemsOnClick(clickedPos);
                });
                // The spoken description ends with a double-tap-to-book hint when selected and a
                // select-then-book hint otherwise.
                if (selected) {
                    holder.clickableArea.setContentDescription(BookingController2.getProposalDescription(details,
                            false) + this.activity
                            .getResources()
                            .getString(R.string.talkback_divider) + this.activity
                            .getResources()
                            .getString(R.string.talkback_proposal_double_tap_to_book));
                } else {
                    holder.clickableArea.setContentDescription(BookingController2.getProposalDescription(details,
                            false) + this.activity
                            .getResources()
                            .getString(R.string.talkback_divider) + this.activity
                            .getResources()
                            .getString(R.string.talkback_proposal_select_and_then_book));
                }
                // White for a selected row or a lone row, and the default option color otherwise.
                // The KeyPath ending in "**" applies the SRC_ATOP filter to every layer below
                // "animation_layer".
                int proposalTextColorResId = selected || finalUpdateSelectedHalf ? R.color.white : R.color.tipping_option_default_text_color;
                holder.iconAnimation.addValueCallback(new KeyPath("animation_layer",
                                "**"),
                        LottieProperty.COLOR_FILTER,
                        new LottieValueCallback<>(new PorterDuffColorFilter(ContextCompat.getColor(holder.itemView.getContext(),
                                proposalTextColorResId),
                                PorterDuff.Mode.SRC_ATOP)));

                // With a screen reader on, the selected row takes focus, including focus in touch
                // mode.
                if (selected) {
                    if (AccessibilityUtils.isVoiceOverEnabled()) {
                        holder.clickableArea.requestFocus();
                        holder.clickableArea.requestFocusFromTouch();
                    }
                }

                // One-shot listener. It removes itself before calling bindPriceAndToll, so the
                // toll and drop-off texts are set once after the next layout pass, not on every
                // later pass.
                holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bindPriceAndToll(details, holder);
                    }
                });
            } else {
                // Fallback row for an item without booking details or proposal: the row is
                // disabled and shows the default icon, a message chosen by outOfViaZone and an N/A
                // price, with the arrow and type text hidden.
                holder.clickableArea.setEnabled(false);
                logger.debug("proposalContainer = " + details);
                holder.bindIcon(ProposalType.VIA_PROPOSAL.getIcon());
                holder.iconView.setEnabled(false);
                holder.etaText.setText(this.
                        activity
                        .getString(outOfViaZone ?
                                R.string.proposal_out_of_via_zone :
                                R.string.proposal_via_not_available));
                holder.priceText.setText(this.activity.getString(R.string.proposal_na));
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.typeText.setVisibility(View.INVISIBLE);
            }
        } else if (viewType == TYPE_UNAVAILABLE) {
            // Unavailable-provider rows; a null provider leaves the views as they were.
            final UnavailableProviderViewHolder holder = (UnavailableProviderViewHolder) baseHolder;
            final UnavailableProvider provider = item != null ? item.getUnavailableProvider() : null;
            if (provider != null) {
                TextViewUtils.setTextOrHide(provider.getHeader(), holder.titleText);
                TextViewUtils.setTextOrHide(provider.getBody(), holder.bodyText);
                // Every bind clears the click handler and makes the area non-clickable. Only a
                // RETRY action sets a handler again, and setOnClickListener makes the view
                // clickable once more.
                holder.clickableArea.setOnClickListener(null);
                holder.clickableArea.setClickable(false);
                final ProviderAction action = provider.getAction();
                if (action == null) {
                    holder.actionText.setVisibility(View.GONE);
                } else {
                    TextViewUtils.setTextOrHide(action.getText(), holder.actionText);
                    String actionType = action.getType();
                    // The action type is matched as a string against the enum name. Any other
                    // value, or null, still shows the action text but leaves the row untappable.
                    if (ProviderAction.ActionType.RETRY.name().equals(actionType)) {
                        holder.clickableArea.setOnClickListener(view -> {
                            if (listener != null) {
                                listener.onRetryClicked();
                            }
                        });
                    }
                }
                // The title may wrap to three lines only when it is the only visible text; with a
                // body or action shown, it is held to two.
                if (isVisible(holder.titleText) && !isVisible(holder.bodyText) && !isVisible(holder.actionText)) {
                    holder.titleText.setMaxLines(3);
                } else {
                    holder.titleText.setMaxLines(2);
                }
            }
        } else if (viewType == TYPE_PRESCHEDULED) {
            // Prescheduled rows use the same selected rule as regular rows, but no tap here books.
            PrescheduledProposalViewHolder prescheduledProposalViewHolder = (PrescheduledProposalViewHolder) baseHolder;
            final BookingDetails details = item != null ? item.getBookingDetails() : null;
            if (details != null) {
                // Without ride info, the text fields and spoken description are left untouched,
                // while the icon, state and click handling are still set.
                RideInfo2 rideInfo = ObjectUtils.resolveOrNull(() -> details.getProposal().getRideInfo());
                boolean selected = item.isSelected() && getItemCount() > 1;
                if (rideInfo != null) {
                    prescheduledProposalViewHolder.bindFrequency(rideInfo);
                    prescheduledProposalViewHolder.bindPickupTime(rideInfo, timeFormatter, item);
                    prescheduledProposalViewHolder.bindRideCost(rideInfo, item);
                    TextViewUtils.setTextOrHide(rideInfo.getDuration(), prescheduledProposalViewHolder.durationText);
                    LinkSpanUtils.apply(1);
                    // Runs after bindPickupTime and bindRideCost because it reads windowText and
                    // priceText back to build the description.
                    prescheduledProposalViewHolder.bindContentDescription(selected, activity.getBaseContext(), details, rideInfo);
                }

                prescheduledProposalViewHolder.iconView.setDuplicateParentStateEnabled(getItemCount() > 1);
                boolean updateSelectedHalf = false;
                // With one row, the icon is forced selected; together, the two conditions below
                // enable the clickable area for any non-empty list.
                if (getItemCount() == 1) {
                    prescheduledProposalViewHolder.iconView.setSelected(true);
                    updateSelectedHalf = true;
                }
                prescheduledProposalViewHolder.clickableArea
                        .setEnabled(getItemCount() > 1 || updateSelectedHalf);

                // Content, price and arrow follow the area's state only when there are several
                // rows.
                prescheduledProposalViewHolder.contentLayout.setDuplicateParentStateEnabled(getItemCount() > 1);
                prescheduledProposalViewHolder.priceText.setDuplicateParentStateEnabled(getItemCount() > 1);
                prescheduledProposalViewHolder.arrowView.setDuplicateParentStateEnabled(getItemCount() > 1);
                prescheduledProposalViewHolder.bindIcon(ProposalType.VIA_PROPOSAL.getIcon());
                prescheduledProposalViewHolder.clickableArea.setBackgroundResource(R.drawable.proposal_background);
                prescheduledProposalViewHolder.clickableArea.setSelected(selected);

                // Prescheduled taps can only select. onProposalSelected fires when the row was
                // unselected at bind time and its bind position differs from lastClickedPosition,
                // and lastClickedPosition changes only when a listener is set. updateItemsOnClick
                // runs on every tap.
                prescheduledProposalViewHolder.clickableArea.setOnClickListener(view -> {
                    final int clickedPos = recyclerView.getChildAdapterPosition(view);
                    logger.debug("clicked_pos = " + clickedPos);

                    if (clickEnabled) {
                        if (listener != null) {
                            if (!selected && position != lastClickedPosition) {
                                listener.onProposalSelected(details, clickedPos);
                            }
                            lastClickedPosition = position;
                        }
                    }

                    updateItemsOnClick(clickedPos);
                });

                if (selected && AccessibilityUtils.isVoiceOverEnabled()) {
                    prescheduledProposalViewHolder.clickableArea.requestFocus();
                    prescheduledProposalViewHolder.clickableArea.requestFocusFromTouch();
                }
            } else {
                // A prescheduled row without booking details shows the default icon disabled and
                // keeps its other views as they were.
                prescheduledProposalViewHolder.bindIcon(ProposalType.VIA_PROPOSAL.getIcon());
                prescheduledProposalViewHolder.iconView.setEnabled(false);
            }
        }
    }

    /**
     * Partial rebind: super with payloads falls back to the full onBindViewHolder, so the row is
     * fully rebound first. On proposal and prescheduled rows, a "key_selected" entry in the first
     * payload then fades the clickable area's alpha from FADE_START to FADE_END over 150 ms and
     * sets its selected state. Unavailable rows ignore payloads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (!ListUtils.isEmpty(payloads)) {
            RelativeLayout containerLayout;
            if (getItemViewType(position) == TYPE_PROPOSAL) {
                containerLayout = ((ProposalViewHolder) holder).clickableArea;
            } else if (getItemViewType(position) == TYPE_PRESCHEDULED) {
                containerLayout = ((PrescheduledProposalViewHolder) holder).clickableArea;
            } else {
                containerLayout = null;
            }

            if (containerLayout != null) {
                // Only the first payload is read, and it must be a Bundle for the cast to succeed.
                Bundle bundle = (Bundle) payloads.get(0);
                for (String key : bundle.keySet()) {
                    if (key.equals("key_selected")) {
                        logger.debug("onBindViewHolder, update2 = " + position + ", " + bundle.getBoolean("key_selected"));
                        ObjectAnimator.ofFloat(
                                containerLayout,
                                "alpha",
                                AlphaValues.FADE_START, AlphaValues.FADE_END)
                                .setDuration(150)
                                .start();
                        containerLayout.setSelected(bundle.getBoolean("key_selected"));
                    }
                }
            }
        }
    }

    /**
     * Inflates by view type. Any type other than TYPE_UNAVAILABLE or TYPE_PROPOSAL, including
     * TYPE_PRESCHEDULED and TYPE_NONE, gets the prescheduled layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_UNAVAILABLE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.unavailable_provider_item, parent, false);
            return new UnavailableProviderViewHolder(v);
        } else if (viewType == TYPE_PROPOSAL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.proposal_item, parent, false);
            return new ProposalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.proposals_prescheduling_item, parent, false);
            return new PrescheduledProposalViewHolder(v);
        }
    }

    /**
     * Clears dest, then fills it in order with ProposalItem.clone results of src. The RxJava chain
     * has no scheduler, so it runs on the calling thread and dest is full when the method returns;
     * updateData and updateItemsOnClick read the list right after. Passing the same list as src
     * and dest would empty it before copying.
     */
    @SuppressLint("CheckResult")
    private void copyItems(List<ProposalItem> src, List<ProposalItem> dest) {
        dest.clear();
        Observable.fromIterable(src)
                .map(ProposalItem::clone)
                .toList()
                .subscribe((Consumer<List>) dest::addAll);
    }

    /**
     * On a tap, the proposal id at clickedPos in displayedItems is looked up. concatArray runs
     * applySelection on initialItems and then on sortedItems, each callback swapping in the
     * rebuilt list. The completion handler reorders sortedItems in expanded mode and then redraws
     * with updateData in the current mode.
     */
    private void updateItemsOnClick(int clickedPos) {
        // A null id, as for an item without booking details, matches no item, so markSelected
        // leaves every item unselected.
        Long selectedProposalId = ObjectUtils.resolveOrNull(() -> displayedItems.get(clickedPos).getBookingDetails().getProposal().getProposalId());
        Completable
                .concatArray(applySelection(initialItems, result -> {
                    logger.debug("UPDATE mInitialItems");
                    initialItems = result;
                    return Completable.complete();
                }, selectedProposalId), applySelection(sortedItems, result -> {
                    logger.debug("UPDATE mSortedItems");
                    sortedItems = result;
                    return Completable.complete();
                }, selectedProposalId))
                .subscribe(() -> {
                    logger.debug("UPDATE COMPLETED");
                    if (expanded) {
                        // In expanded mode, displayedItems mirrors initialItems, so clickedPos
                        // indexes initialItems too. Example with visibleLimit 3 and items A–F: a
                        // tap on position 4 rebuilds sortedItems as E, A, B, C, D, F, so
                        // collapsing shows E first. A tap on position 1 just resets sortedItems to
                        // A–F.
                        if (clickedPos >= visibleLimit) {
                            copyItems(initialItems, sortedItems);
                            ProposalItem selected = sortedItems.get(clickedPos);
                            sortedItems.remove(clickedPos);
                            sortedItems.add(0, selected);
                            // These two pipelines only log the proposal ids of initialItems and
                            // sortedItems at debug level.
                            Observable
                                    .fromIterable(initialItems)
                                    .map(proposalItem -> Observable.just(proposalItem != null ?
                                            String.valueOf(proposalItem.getBookingDetails()
                                                    .getProposal()
                                                    .getProposalId()) :
                                            "null"))
                                    .toList()
                                    .subscribe(toString -> logger.debug("onBindViewHolder, initial = " + toString.toString()));
                            Observable
                                    .fromIterable(sortedItems)
                                    .map(proposalItem -> Observable.just(proposalItem != null ?
                                            String.valueOf(proposalItem.getBookingDetails()
                                                    .getProposal()
                                                    .getProposalId()) :
                                            "null"))
                                    .toList()
                                    .subscribe(toString -> logger.debug("onBindViewHolder, sorted = " + toString.toString()));
                        } else {
                            copyItems(initialItems, sortedItems);
                        }
                    }
                    // Redraws in the same mode. In collapsed mode, sortedItems only had its flags
                    // refreshed, so the order stays and the selection changes.
                    updateData(expanded);
                });
    }

    /**
     * Fills the toll and drop-off ETA line of a regular row after layout. The drop-off text is the
     * DoEtaText whose name equals the A/B string "proposalDropoffETA"; with no variable, no texts
     * or no match, it stays null.
     */
    private void bindPriceAndToll(BookingDetails details, ProposalViewHolder holder) {
        RideInfo2 totalCostAndTollRoad = details.getProposal().getRideInfo();
        String rideCost = totalCostAndTollRoad.getRideCostAsString();
        String tollroad = totalCostAndTollRoad.getTollRoadText();
        String selectedVariable = new ABTestingRepository(activity).getABStringVariable("proposalDropoffETA");
        String proposalDoEtaText = null;
        DoEtaInfo proposalDoEtaInfo = details.getDoEtaInfo();
        List<DoEtaText> proposalDoEtaTexts = null;
        if (proposalDoEtaInfo != null){
            proposalDoEtaTexts = details.getDoEtaInfo().getDoEtaTexts();
        }
        if (!TextUtils.isEmpty(selectedVariable) && proposalDoEtaTexts != null && !proposalDoEtaTexts.isEmpty()){
            // The loop does not stop at a match, so when several names match, the last one wins.
            for(DoEtaText text : proposalDoEtaTexts){
                if(text.getName().equals(selectedVariable)){
                    proposalDoEtaText = text.getText();
                }
            }
        }
        // When the ride cost is empty, the ETA branch leaves the price untouched. Only the else
        // branch writes the empty cost into priceText, and only when no price is shown yet.
        if (TextUtils.isEmpty(rideCost)) {
            if (!TextUtils.isEmpty(proposalDoEtaText)){
                holder.doEtaText.setVisibility(View.VISIBLE);
                holder.doEtaText.setText(proposalDoEtaText);
            }
            else{
                if (TextUtils.isEmpty(holder.priceText.getText())) {
                    holder.priceText.setText(rideCost);
                }
                holder.doEtaText.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(tollroad)){
                holder.tollText.setVisibility(View.VISIBLE);
                holder.tollText.setText(tollroad);
            }
            else {
                holder.tollText.setVisibility(View.INVISIBLE);
            }
        } else if (!TextUtils.isEmpty(tollroad) && !TextUtils.isEmpty(proposalDoEtaText)) {
            // For a non-empty cost, bindPrice has already set the price, so these branches only
            // show or hide the toll and drop-off views.
            holder.doEtaText.setVisibility(View.VISIBLE);
            holder.tollText.setVisibility(View.VISIBLE);
            holder.tollText.setText(tollroad);
            holder.doEtaText.setText(proposalDoEtaText);
        } else if (!TextUtils.isEmpty(proposalDoEtaText)) {
            holder.doEtaText.setVisibility(View.VISIBLE);
            holder.tollText.setVisibility(View.INVISIBLE);
            holder.doEtaText.setText(proposalDoEtaText);

        } else if (!TextUtils.isEmpty(tollroad)) {
            holder.doEtaText.setVisibility(View.INVISIBLE);
            holder.tollText.setVisibility(View.VISIBLE);
            holder.tollText.setText(tollroad);
        } else {
            holder.tollText.setVisibility(View.INVISIBLE);
            holder.doEtaText.setVisibility(View.INVISIBLE);
        }

        // The container is judged by the views' text, not their visibility. An INVISIBLE toll or
        // drop-off view that still holds earlier text keeps the whole line VISIBLE.
        int newVisibility = (TextUtils.isEmpty(holder.doEtaText.getText()) && TextUtils.isEmpty(holder.tollText.getText())) ? View.GONE : View.VISIBLE;
        holder.doEtaAndTollLayout.setVisibility(newVisibility);
    }

    /**
     * Switches mode and animates the change. DiffUtil compares the rows now shown with
     * initialItems (expanded) or sortedItems (collapsed) and dispatches the updates, and only then
     * is the target copied into displayedItems.
     */
    public void updateData(boolean expandProposals) {
        expanded = expandProposals;
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ProposalDiffCallback(displayedItems,
                expandProposals ? initialItems : sortedItems));
        logger.debug("updateData, expanded = " + expandProposals);
        diffResult.dispatchUpdatesTo(this);
        copyItems(expandProposals ? initialItems : sortedItems, displayedItems);
        // After expanding, the first selected index in initialItems (0 if none) decides what
        // collapsing will show. Below visibleLimit, sortedItems is reset to the original order; at
        // or past it, sortedItems keeps its moved-to-front item. Example with visibleLimit 3: a
        // selection at index 1 resets, one at index 4 keeps.
        if (expandProposals) {
            int selectedIndex = 0;
            for (int i = 0; i < initialItems.size(); i++) {
                if (initialItems.get(i).isSelected()) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex < visibleLimit) {
                copyItems(initialItems, sortedItems);
            }
        }
    }

    /**
     * Runs markSelected over every item in order, collects the results into a new list and hands
     * it to afterSelection. Its Completable ends the chain, and with these synchronous sources the
     * whole chain finishes during subscribe.
     */
    private Completable applySelection(List<ProposalItem> items,
                               Function<List<ProposalItem>, CompletableSource> afterSelection,
                               Long selectedProposalId) {
        return Observable
                .fromIterable(items)
                .flatMap(originItem -> markSelected(originItem, selectedProposalId))
                .toList()
                .flatMapCompletable(afterSelection);
    }

    /**
     * Sets the flag on the item itself and re-emits it. Only items whose proposal id equals
     * selectedProposalId end up selected; every other item, including any without booking details,
     * is cleared. A null id matches nothing.
     */
    @SuppressLint("CheckResult")
    private Observable<ProposalItem> markSelected(ProposalItem item, Long selectedProposalId) {
        if (item.getBookingDetails() != null && item.getBookingDetails().getProposal().getProposalId().equals(selectedProposalId)) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }

        return Observable.just(item);
    }

    /**
     * isWav() takes priority over the supplier; otherwise the switch on the ride supplier picks
     * among beta, highway, airport, branded and default variants. A supplier without a case leaves
     * the previously bound icon in place.
     */
    private void bindIcon(@NonNull final BookingDetails details, @NonNull final ProposalViewHolder holder) {
        if (details.isWav()) {
            holder.bindIcon(ProposalType.VIA_WAV_PROPOSAL.getIcon());
        } else {
            final String proposalType = ObjectUtils.resolveOrNull(() -> details.getProposal().getProposalType());
            final RideSupplier supplier = details.getRideSupplier();
            switch (supplier) {
                case VIA_PRIVATE:
                    if (details.getProposal().isNew()) {
                        holder.bindIcon(ProposalType.VIA_PRIVATE_PROPOSAL_BETA.getIcon());
                    } else {
                        holder.bindIcon(ProposalType.VIA_PRIVATE_PROPOSAL.getIcon());
                    }
                    break;
                case PUBLIC_TRANSPORT:
                    if ("multi_leg_public_transportation".equals(proposalType)) {
                        holder.bindIcon(ProposalType.PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL.getIcon());
                        break;
                    }
                    holder.bindIcon(ProposalType.PUBLIC_TRANSPORT_PROPOSAL.getIcon());
                    break;
                case VIA_EXPRESS:
                    if (details.isAirportExpress()) {
                        holder.bindIcon(ProposalType.AIRPORT_EXPRESS_PROPOSAL.getIcon());
                        break;
                    }

                    if (details.getProposal().isNew()) {
                        // A null highway flag is treated like true, so the highway variant is used
                        // when the flag is unset.
                        if (details.getProposal().isHighWay() == null || details.getProposal().isHighWay()) {
                            holder.bindIcon(ProposalType.VIA_EXPRESS_PROPOSAL_BETA_HWY.getIcon());
                        } else {
                            holder.bindIcon(ProposalType.VIA_EXPRESS_PROPOSAL_BETA.getIcon());
                        }
                    } else {
                        if (details.getProposal().isHighWay() == null || details.getProposal().isHighWay()) {
                            holder.bindIcon(ProposalType.VIA_EXPRESS_PROPOSAL_HWY.getIcon());
                        } else {
                            holder.bindIcon(ProposalType.VIA_EXPRESS_PROPOSAL.getIcon());
                        }
                    }

                    break;
                case SHARED_TAXI:
                    if (details.getProposal().isSharedTaxiBeta()) {
                        holder.bindIcon(ProposalType.SHARED_TAXI_PROPOSAL_BETA.getIcon());
                    } else {
                        holder.bindIcon(ProposalType.SHARED_TAXI_PROPOSAL.getIcon());
                    }
                    break;
                case VIA:
                case FLEX:
                    // Branded icons apply only to the two named proposal types, and only when
                    // ProposalIconUtils returns one. The other checks run in order: airport
                    // express beats the booking-confirmation icon, which beats low emission.
                    final ProposalIcon brandedIcon = ProposalIconUtils.getBrandedIcon(activity, proposalType);
                    if ("northwestern".equals(proposalType) && brandedIcon != null) {
                        holder.bindIcon(brandedIcon);
                    } else if ("Columbia_SafeRide".equals(proposalType) && brandedIcon != null) {
                        holder.bindIcon(brandedIcon);
                    } else if (details.isAirportExpress()) {
                        holder.bindIcon(ProposalType.AIRPORT_EXPRESS_PROPOSAL.getIcon());
                    } else if (details.getProposal().getRideInfo().getShouldShowBookingConfirmation()) {
                        holder.bindIcon(ProposalType.VIA_SHARED_PROPOSAL.getIcon());
                    } else if (details.getProposal().isLowEmission()) {
                        holder.bindIcon(ProposalType.EVIA_PROPOSAL.getIcon());
                    } else {
                        holder.bindIcon(ProposalType.VIA_PROPOSAL.getIcon());
                    }
                    break;
            }
        }
    }

    /**
     * Re-enables tap reporting after a booking turned it off; nothing in the adapter does this by
     * itself.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Positions passed here are adapter positions read from the RecyclerView at tap time.
     */
    public interface ProposalListener {
        void onProposalSelected(BookingDetails item, int position);

        void onProposalBooked(BookingDetails item, int position);

        void onRetryClicked();
    }

    /**
     * Holds the views of a regular proposal row; the constructor marks the holder non-recyclable.
     */
    public static class ProposalViewHolder extends RecyclerView.ViewHolder {
        final LottieAnimationView iconAnimation;
        final ImageView iconView;
        final ImageView arrowView;
        final CustomTextView priceText;
        final CustomTextView tollText;
        final CustomTextView typeText;
        final CustomTextView etaText;
        final CustomTextView doEtaText;
        final RelativeLayout contentLayout;
        final RelativeLayout clickableArea;
        final RelativeLayout doEtaAndTollLayout;
        final AppCompatImageView qrMarkerView;
        /**
         * The post-layout check that bindPrice adds to priceText, kept so the next bindPrice can
         * detach it before adding a new one.
         */
        private ViewTreeObserver.OnGlobalLayoutListener priceLayoutListener;

        public ProposalViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            this.clickableArea = itemView.findViewById(R.id.llClickableArea);
            this.iconAnimation = itemView.findViewById(R.id.lottieProposalIcon);
            this.iconView = itemView.findViewById(R.id.ivProposalIcon);
            this.typeText = itemView.findViewById(R.id.tvProposalType);
            this.etaText = itemView.findViewById(R.id.tvEtaTime);
            this.priceText = itemView.findViewById(R.id.tvPrice);
            this.tollText = itemView.findViewById(R.id.tvToll);
            this.arrowView = itemView.findViewById(R.id.ivArrow);
            this.doEtaText = itemView.findViewById(R.id.tvDoEta);
            this.contentLayout = itemView.findViewById(R.id.rlContent);
            this.qrMarkerView = itemView.findViewById(R.id.ivQrProposalMarker);
            this.doEtaAndTollLayout = itemView.findViewById(R.id.rlDoEtaAndToll);
        }

        /**
         * At most one of the image and the Lottie view ends up VISIBLE. Drawable icons, and
         * animated icons without an animation, use the image; animated icons with one play in the
         * Lottie view; any other icon type hides both.
         */
        @SuppressLint("RestrictedApi")
        void bindIcon(@NonNull ProposalIcon proposalIcon) {
            final boolean iconBound;
            final boolean animationBound;
            if (proposalIcon instanceof DrawableProposalIcon) {
                iconBound = true;
                animationBound = false;
                this.iconView.setImageResource(((DrawableProposalIcon) proposalIcon).getDrawableRes());
            } else if (proposalIcon instanceof AnimatedProposalIcon) {
                final AnimatedProposalIcon animatedProposalIcon = (AnimatedProposalIcon) proposalIcon;
                if (animatedProposalIcon.hasAnimation()) {
                    iconBound = false;
                    animationBound = true;
                    this.iconAnimation.setAnimation(animatedProposalIcon.getAnimation());
                    this.iconAnimation.playAnimation();
                } else {
                    iconBound = true;
                    animationBound = false;
                    this.iconView.setImageResource(animatedProposalIcon.getDrawableRes());
                }
            } else {
                iconBound = false;
                animationBound = false;
            }
            this.iconView.setVisibility(iconBound ? View.VISIBLE : View.GONE);
            this.iconAnimation.setVisibility(animationBound ? View.VISIBLE : View.GONE);
        }

        /**
         * Writes the price text. The struck-through original price appears only when the ride info
         * has an original price string and the A/B flag "proposalOriginalPrice" is on (default
         * false). Otherwise the bold regular price is set and no layout listener is added.
         */
        void bindPrice(BookingDetails details) {
            final Context context = itemView.getContext();
            // Removing the earlier listener first stops a previous binding's check from
            // overwriting this binding's text with its own price.
            if (priceLayoutListener != null) {
                priceText.getViewTreeObserver().removeOnGlobalLayoutListener(priceLayoutListener);
                priceLayoutListener = null;
            }
            final String regularPriceText = formatRideCost(details, context);
            final String originalPriceText = ObjectUtils.resolveOrNull(() -> details.getProposal()
                        .getRideInfo()
                        .getOriginalPriceAsString());
            boolean originalPriceTestVariant = new ABTestingRepository(priceText.getContext())
                    .isABBooleanEnabled("proposalOriginalPrice", false);

            if (TextUtils.isEmpty(originalPriceText) || !originalPriceTestVariant) {
                FontUtils.applyTypeface(context, context.getString(R.string.typeface_bold), priceText);
                priceText.setText(regularPriceText);
                return;
            }

            final String formattedText = context.getString(R.string.pricing_view_cost, originalPriceText, regularPriceText);
            SpannableString text = new SpannableString(formattedText);

            // The spans assume the formatted string starts with the original price. Characters 0
            // up to originalPriceLen get strikethrough, the light face, the distance color and the
            // smaller size, and everything after up to the end is bold. Example: an original
            // "12.00" of length 5 marks characters 0–4 and bolds from 5 onward.
            final int originalPriceLen = originalPriceText.length();
            final int regularPriceOffset = originalPriceLen;
            final int regularPriceLen = text.length();

            text.setSpan(new StrikethroughSpan(), 0, originalPriceText.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new MultipleFamilyTypeface(context.getString(R.string.typeface_light),
                            FontUtils.getTypeface(context, R.string.typeface_light)), 0, originalPriceLen,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.proposal_distance_color)),
                    0, originalPriceLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(
                    new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.original_price_text_size)),
                    0, originalPriceLen,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(
                    new MultipleFamilyTypeface(context.getString(R.string.typeface_bold),
                            FontUtils.getTypeface(context, R.string.typeface_bold)),
                    regularPriceOffset, regularPriceLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            priceText.setText(text);

            priceLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // If the combined text ellipsizes on its first line, it falls back to the
                    // regular price alone and logs it. The listener stays attached until that
                    // happens or the row is rebound.
                    if (priceText.getLayout() != null && priceText.getLayout().getEllipsisCount(0) > 0) {
                        priceText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        priceText.setText(regularPriceText);
                        FontUtils.applyTypeface(context, context.getString(R.string.typeface_bold), priceText);
                        AnalyticsLogger
                                .logCustomProperty("original_price_hidden",
                                        "proposal_id",
                                        String.valueOf(details.getProposal().getProposalId()), MParticle.EventType.Other);
                    }
                }
            };
            priceText.getViewTreeObserver().addOnGlobalLayoutListener(priceLayoutListener);
        }

        /**
         * Prefers the ready-made cost string. Only when it is empty, the supplier is not shared
         * taxi and the integer cost is positive is a price built from that cost divided by 100:
         * 1250 becomes 12.5, formatted with proposal_cost_formatter and combined with the currency
         * through proposal_cost. Otherwise the string comes back unchanged.
         */
        private String formatRideCost(@NonNull BookingDetails details, @NonNull Context context) {
            String prescheduledPriceText = details.getProposal().getRideInfo().getRideCostAsString();
            if (TextUtils.isEmpty(prescheduledPriceText) && details.getRideSupplier() != RideSupplier.SHARED_TAXI &&
                    details.getProposal().getRideInfo().getRideCost() != null &&
                    details.getProposal().getRideInfo().getRideCost().intValue() > 0) {
                double rideCost =
                        BigDecimal.valueOf(details.getProposal().getRideInfo().getRideCost().intValue() / 100.0).doubleValue();
                prescheduledPriceText = String.format(context.getString(R.string.proposal_cost),
                        details.getCurrency(),
                        String.format(context.getResources().getString(R.string.proposal_cost_formatter), rideCost));
            }
            return prescheduledPriceText;
        }
    }

    /**
     * Holds the views of a prescheduled row and formats its frequency, pickup time, cost and
     * spoken description.
     */
    public static class PrescheduledProposalViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout clickableArea;
        final RelativeLayout contentLayout;
        final CustomTextView frequencyText;
        final CustomTextView windowText;
        final CustomTextView durationText;
        final CustomTextView priceText;
        final ImageView arrowView;
        final ImageView iconView;

        PrescheduledProposalViewHolder(@NonNull View itemView) {
            super(itemView);

            this.clickableArea = itemView.findViewById(R.id.llClickableArea);
            this.contentLayout = itemView.findViewById(R.id.rlContent);
            this.frequencyText = itemView.findViewById(R.id.tvFrequency);
            this.windowText = itemView.findViewById(R.id.tvCommunicatedWindow);
            this.durationText = itemView.findViewById(R.id.tvDuration);
            this.priceText = itemView.findViewById(R.id.tvPrice);
            this.arrowView = itemView.findViewById(R.id.ivArrow);
            this.iconView = itemView.findViewById(R.id.ivProposalIcon);
        }

        /**
         * Only drawable icons are shown; any other icon type, animated ones included, hides the
         * image.
         */
        void bindIcon(@NonNull ProposalIcon proposalIcon) {
            final boolean iconBound;
            if (proposalIcon instanceof DrawableProposalIcon) {
                iconBound = true;
                this.iconView.setImageResource(((DrawableProposalIcon) proposalIcon).getDrawableRes());
            } else {
                iconBound = false;
            }
            this.iconView.setVisibility(iconBound ? View.VISIBLE : View.GONE);
        }

        /**
         * Uses short day names; the spoken description calls formatFrequency with full names.
         */
        void bindFrequency(RideInfo2 rideInfo) {
            TextViewUtils.setTextOrHide(formatFrequency(rideInfo, false), frequencyText);
        }

        // Replaces the "{frequency}" placeholder with the formatted week day names
        private String formatFrequency(@NonNull RideInfo2 rideInfo, boolean isAccessibilityRegime) {
            // EEEE gives full day names and EEE short ones, printed in the default locale.
            String format = isAccessibilityRegime ? "EEEE" : "EEE";
            String frequencyText = null;
            try {
                frequencyText = rideInfo.getFrequencyStr();
                final List<Frequency> frequencyList = rideInfo.getFrequency();
                if (!ListUtils.isEmpty(frequencyList) && !TextUtils.isEmpty(frequencyText) && frequencyText.contains("{frequency}")) {
                    List<String> weekDaysList = new ArrayList<>();
                    for (Frequency frequency : frequencyList) {
                        if (frequency != null) {
                            // Each number becomes a date in the current week through
                            // withDayOfWeek, which takes ISO numbers, 1 for Monday to 7 for
                            // Sunday. With short names, 1 and 3 give "Mon, Wed" in an English
                            // locale. A number outside that range throws, and the catch returns
                            // the string with its placeholder unreplaced; null entries are
                            // skipped.
                            weekDaysList.add(org.joda.time.format.DateTimeFormat
                                    .forPattern(format)
                                    .print(LocalDate
                                            .now()
                                            .withDayOfWeek(frequency.getNumber())
                                            .toDate()
                                            .getTime()));
                        }
                    }
                    frequencyText = frequencyText.replace("{frequency}", TextUtils.join(", ", weekDaysList));
                }
            } catch (Exception e) {
                logger.error("Failed to set frequency text", e);
            }

            // Returns null when the ride info has no frequency string, and the raw string when the
            // list is empty or the placeholder is missing.
            return frequencyText;
        }

        /**
         * Picks the pickup text by display type. PICKUP_ETA prefers the start timestamp, then the
         * pickup ETA, then the default text when local fallback is on, all through timeFormatter.
         * PICKUP_WINDOW shows a start–end range, the start alone or the ETA through
         * DateTimeHelper. Any other type, or no usable value, passes null to setTextOrHide.
         */
        void bindPickupTime(RideInfo2 rideInfo, BookingController2 timeFormatter, ProposalItem proposalItem) {
            String pickupWindowText = null;
            Double eta = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getEtaTime());
            TimeDisplayType timeDisplayType = rideInfo.getTimeDisplayType();
            if (TimeDisplayType.PICKUP_ETA.equals(timeDisplayType)) {
                if (rideInfo.getPickupStartTs() != null) {
                    pickupWindowText = timeFormatter.formatTime(rideInfo.getPickupStartTs());
                } else if (eta != null) {
                    pickupWindowText = timeFormatter.formatTime(eta.longValue());
                } else if (proposalItem.isLocalFallbackEnabled()) {
                    pickupWindowText = timeFormatter.getDefaultPickupTimeText();
                }
            } else if (TimeDisplayType.PICKUP_WINDOW.equals(timeDisplayType)) {
                if (rideInfo.getPickupStartTs() != null) {
                    if (rideInfo.getPickupEndTs() != null) {
                        pickupWindowText = DateTimeHelper.formatTimestampRange(rideInfo.getPickupStartTs(), rideInfo.getPickupEndTs());
                    } else {
                        pickupWindowText = DateTimeHelper.formatTimeOnly(rideInfo.getPickupStartTs());
                    }
                } else if (eta != null) {
                    pickupWindowText = DateTimeHelper.formatTimeOnly(eta.longValue());
                }
            }
            TextViewUtils.setTextOrHide(pickupWindowText, windowText);
        }

        /**
         * Starts from the ready-made cost string. It builds one only when local fallback is on,
         * the string is empty, the integer cost is positive and a currency is present: 990 becomes
         * 9.9 before formatting. A failure while formatting is logged, and the unformatted string
         * is kept.
         */
        void bindRideCost(RideInfo2 rideInfo, ProposalItem item) {
            String rideCost = rideInfo.getRideCostAsString();
            try {
                if (item.getBookingDetails() != null) {
                    String currency = item.getBookingDetails().getCurrency();
                    if (item.isLocalFallbackEnabled() && TextUtils.isEmpty(rideCost) && rideInfo.getRideCost() != null &&
                            rideInfo.getRideCost().intValue() > 0 && !TextUtils.isEmpty(currency)) {
                        Context context = itemView.getContext();
                        rideCost = String.format(context.getString(R.string.proposal_cost),
                                currency,
                                String.format(context.getString(R.string.proposal_cost_formatter),
                                        BigDecimal
                                                .valueOf(rideInfo.getRideCost().intValue() / 100.0)
                                                .doubleValue()));
                    }
                }
            } catch (Exception exception) {
                logger.error("Failed to convert ride cost", exception);
            }

            TextViewUtils.setTextOrHide(rideCost, priceText);
        }

        /**
         * Builds the spoken description from the supplier name, the full-name frequency and the
         * text already in windowText and priceText, so it must follow those binds. PICKUP_ETA uses
         * the minutes template and every other type the window template. A null supplier leaves
         * the earlier description in place.
         */
        public void bindContentDescription(boolean selected, @NonNull Context context, BookingDetails details, @NonNull RideInfo2 rideInfo) {
            final RideSupplier supplier = details.getRideSupplier();
            if (supplier != null) {
                final String frequencyText = formatFrequency(rideInfo, true);
                String supplierText = context.getResources().getString(supplier.getTextId());
                if (!TextUtils.isEmpty(frequencyText)) {
                    supplierText = supplierText + " " + frequencyText;
                }
                final String windowSentenceText = windowText.getText().toString();
                final TimeDisplayType timeDisplayType = rideInfo.getTimeDisplayType();
                int resId = TimeDisplayType.PICKUP_ETA.equals(timeDisplayType) ?
                        R.string.talkback_preschedule_proposal_selected_st_min :
                        R.string.talkback_preschedule_proposal_selected_window;
                String resultWindowText = context.getResources()
                        .getString(resId, supplierText, windowSentenceText, priceText.getText());

                if (selected) {
                    clickableArea.setContentDescription(resultWindowText + context.getResources()
                            .getString(R.string.talkback_divider) + context.getResources()
                            .getString(R.string.talkback_proposal_double_tap_to_book));
                } else {
                    clickableArea.setContentDescription(resultWindowText + context.getResources()
                            .getString(R.string.talkback_divider) + context.getResources()
                            .getString(R.string.talkback_proposal_select_and_then_book));
                }
            }
        }
    }

    /**
     * Holds the title, body and action views of an unavailable-provider row; the adapter's
     * onBindViewHolder fills them.
     */
    public static class UnavailableProviderViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout clickableArea;
        final CustomTextView titleText;
        final CustomTextView bodyText;
        final CustomTextView actionText;

        UnavailableProviderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.clickableArea = itemView.findViewById(R.id.llClickableArea);
            this.titleText = itemView.findViewById(R.id.tvTitle);
            this.bodyText = itemView.findViewById(R.id.tvBody);
            this.actionText = itemView.findViewById(R.id.tvAction);
        }
    }
}
