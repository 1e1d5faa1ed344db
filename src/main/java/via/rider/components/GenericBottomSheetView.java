package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.callbacks.BottomSheetStateListener;
import via.rider.listeners.SheetCallback;

/**
 * A bottom sheet over the map that shows any content view (support actions, passengers). It is
 * set up in a chain (content, hideable, expanded, dimmed, draggable, allowed states) and then
 * shown. While dimmed, the map behind it is darkened and a tap on it closes the sheet when
 * allowed. The state listener hears every state change and the slide.
 */
public class GenericBottomSheetView extends CoordinatorLayout {

    private final View dim;
    private final FrameLayout sheet;
    private final View peekFade;
    private final BottomSheetBehavior<FrameLayout> behavior;
    private final List<Integer> allowedStates = new ArrayList<>();
    private boolean expanded;
    private boolean expandable = true;
    private int openState = -1;
    private boolean dimmed;
    private boolean touchOutsideClose = true;
    @Nullable
    private BottomSheetStateListener stateListener;
    @Nullable
    private SheetCallback stateChangeListener;

    public GenericBottomSheetView(@NonNull Context context) {
        this(context, null);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dim = new View(context);
        dim.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDimMap));
        dim.setVisibility(GONE);
        dim.setOnClickListener(v -> {
            if (touchOutsideClose) {
                hideSheet();
            }
        });
        addView(dim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sheet = new FrameLayout(context);
        sheet.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        LayoutParams sheetParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        behavior = new BottomSheetBehavior<>();
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetParams.setBehavior(behavior);
        addView(sheet, sheetParams);

        peekFade = new View(context);
        peekFade.setVisibility(GONE);
        LayoutParams fadeParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        fadeParams.gravity = Gravity.BOTTOM;
        addView(peekFade, fadeParams);

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED && !expandable) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }
                dim.setVisibility(dimmed && newState != BottomSheetBehavior.STATE_HIDDEN ? VISIBLE : GONE);
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    peekFade.setVisibility(GONE);
                }
                if (stateListener != null) {
                    stateListener.onStateChanged(bottomSheet, newState);
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (stateListener != null) {
                    stateListener.onSlide(bottomSheet, slideOffset);
                }
            }
        });
    }

    // ---- set-up chain

    public GenericBottomSheetView setContent(@NonNull View content) {
        openState = -1;
        sheet.removeAllViews();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        sheet.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Shows the content with its own header (or none) at the given peek height: the sheet starts
     * in the closed state and show() opens it to the open state.
     *
     * @param dimmed             whether the map behind is darkened
     * @param touchOutsideClose  whether a tap on the darkened map closes the sheet
     */
    public GenericBottomSheetView setContent(@NonNull View content, @Nullable View header, int peekHeight, boolean dimmed,
                                             int closedState, int openState, boolean touchOutsideClose) {
        setContent(content);
        if (header != null) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            sheet.removeView(content);
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(header);
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            sheet.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        behavior.setPeekHeight(peekHeight);
        this.dimmed = dimmed;
        this.touchOutsideClose = touchOutsideClose;
        this.openState = openState;
        behavior.setState(closedState);
        return this;
    }

    /**
     * Whether the rider may pull the sheet open to its full height.
     */
    public GenericBottomSheetView setExpandable(boolean expandable) {
        this.expandable = expandable;
        return this;
    }

    public GenericBottomSheetView setHideable(boolean hideable) {
        behavior.setHideable(hideable);
        return this;
    }

    /**
     * Whether the sheet opens expanded (true) or collapsed at its peek height (false).
     */
    public GenericBottomSheetView setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public GenericBottomSheetView setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        return this;
    }

    public GenericBottomSheetView setDraggable(boolean draggable) {
        behavior.setDraggable(draggable);
        return this;
    }

    /**
     * Whether a tap on the dimmed map closes the sheet.
     */
    public GenericBottomSheetView setTouchOutsideClose(boolean touchOutsideClose) {
        this.touchOutsideClose = touchOutsideClose;
        return this;
    }

    /**
     * The states the sheet may rest in; any state is allowed while none are given.
     */
    public GenericBottomSheetView setStates(int[] states) {
        allowedStates.clear();
        for (int state : states) {
            allowedStates.add(state);
        }
        return this;
    }

    public GenericBottomSheetView setStateChangeListener(@Nullable SheetCallback listener) {
        this.stateChangeListener = listener;
        return this;
    }

    public void setStateListener(@Nullable BottomSheetStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Shows the sheet with the set-up made before; it slides in when animated, else it is laid out
     * in place at once.
     */
    public void show(boolean animate) {
        setVisibility(VISIBLE);
        dim.setVisibility(dimmed ? VISIBLE : GONE);
        if (openState != -1) {
            behavior.setState(openState);
        } else {
            behavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (!animate) {
            sheet.requestLayout();
        }
    }

    /**
     * Shows the sheet sliding in.
     */
    public void show() {
        show(true);
    }

    // ---- state

    public boolean isStateAllowed(int state) {
        return allowedStates.isEmpty() || allowedStates.contains(state);
    }

    public boolean isSheetVisible() {
        return getVisibility() == VISIBLE && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    public void setState(int state) {
        behavior.setState(state);
    }

    /**
     * Moves the sheet to the given state (e.g. 5, STATE_HIDDEN, to close it).
     */
    public void setSheetState(int state) {
        setState(state);
    }

    public void hideSheet() {
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Takes the content out of the sheet.
     */
    public void hideContent() {
        sheet.removeAllViews();
        peekFade.setVisibility(GONE);
    }

    /**
     * Shows the content with side padding and a fading band of the given height at the bottom of
     * the peeking sheet.
     */
    public void setPeekPadding(int padding, int fadeHeight, @DrawableRes int fadeDrawable) {
        sheet.setPadding(padding, 0, padding, 0);
        peekFade.setBackgroundResource(fadeDrawable);
        peekFade.getLayoutParams().height = fadeHeight;
        peekFade.setVisibility(VISIBLE);
        peekFade.requestLayout();
    }
}
