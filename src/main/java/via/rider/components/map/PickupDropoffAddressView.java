/*
 * Inflates the two address bars into a vertical layout and drives them for the map screen and for
 * the address search, which reaches it through AddressInputView. editedType records which bar is
 * being edited: showAddressEditor sets it, hideAddressEditor clears it, and getAddressView falls
 * back to the pickup field when it is null. Text set from code goes through showText, so the
 * stored text watcher sees only typing. Editor changes are animated on the parent with the
 * registered transition listeners. The back key in either field goes to the key-back listener.
 */
package via.rider.components.map;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.activities.AddressSearchActivity;
import via.rider.calendar.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressInputView;
import via.rider.model.AddressType;

/**
 * The pickup and dropoff address bars on the map. Each bar has an icon on its left, the address
 * field and a clear button; while an address is being edited its field takes input and the
 * suggestions list shows under the bars. An email verification warning with a refresh button can
 * show below them.
 */
public class PickupDropoffAddressView extends LinearLayout implements AddressInputView {

    /**
     * Told about what the user does with the addresses.
     */
    public interface AddressActionListener {
    }

    private View pickupRow;
    private View dropoffRow;
    private ImageView pickupLeftImage;
    private ImageView dropoffLeftImage;
    private ImageView categoryIcon;
    private ImageView clearPickup;
    private ImageView clearDropoff;
    private TextView pickupTitle;
    private EditText pickupAddress;
    private EditText dropoffAddress;
    private View loadingView;
    private View emailWarning;
    private TextView emailWarningText;
    private View refreshEmailButton;
    private RecyclerView suggestionsList;
    private View noResults;
    /**
     * Each one is attached to every transition that beginTransition starts; none are ever removed.
     */
    private final List<TransitionListenerAdapter> transitionListeners = new ArrayList<>();
    /**
     * Null when no bar is being edited; getAddressView reads it to choose a field.
     */
    private AddressType editedType;
    private AddressSearchActivity.OnSearchDismissListener keyBackListener;
    /**
     * Kept so showText can detach and reattach it; null until setTextChangeListener is called.
     */
    private TextWatcher textWatcher;
    /**
     * Set by disableViewClicks, cleared by enableViewClicks and reported through isLocked.
     */
    private boolean locked;
    private boolean loading;
    /**
     * True by default, so new addresses are announced until this is turned off.
     */
    private boolean shouldPlayAccessibility = true;

    public PickupDropoffAddressView(Context context) {
        super(context);
        init();
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // attachToRoot true adds the layout's children directly into this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pickup_dropoff_address, this, true);
        pickupRow = findViewById(R.id.llPickupRow);
        dropoffRow = findViewById(R.id.llDropoffRow);
        pickupLeftImage = findViewById(R.id.ivPickupLeft);
        dropoffLeftImage = findViewById(R.id.ivDropoffLeft);
        categoryIcon = findViewById(R.id.ivCategoryIcon);
        clearPickup = findViewById(R.id.ivClearPickup);
        clearDropoff = findViewById(R.id.ivClearDropoff);
        pickupTitle = findViewById(R.id.tvPickupTitle);
        pickupAddress = findViewById(R.id.etPickupAddress);
        dropoffAddress = findViewById(R.id.etDropoffAddress);
        loadingView = findViewById(R.id.pbAddressLoading);
        emailWarning = findViewById(R.id.llEmailWarning);
        emailWarningText = findViewById(R.id.tvEmailWarning);
        refreshEmailButton = findViewById(R.id.btnRefreshEmail);
        suggestionsList = findViewById(R.id.rvAddressSuggestions);
        noResults = findViewById(R.id.tvNoAddressSuggestions);
        suggestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Clearing goes through setText rather than showText, so the text watcher hears it as if
        // the rider had erased the field.
        clearPickup.setOnClickListener(v -> pickupAddress.setText(""));
        clearDropoff.setOnClickListener(v -> dropoffAddress.setText(""));
        // Default key handling covers back only. The two set...EtKeyListener methods later replace
        // this listener with one that still falls back to onBackKey.
        pickupAddress.setOnKeyListener(this::onBackKey);
        dropoffAddress.setOnKeyListener(this::onBackKey);
    }

    private boolean onBackKey(View v, int keyCode, android.view.KeyEvent event) {
        // Acts only on the key release and only when a key-back listener is set. For example, a
        // back press sends ACTION_DOWN, which returns false, then ACTION_UP, which dismisses and
        // consumes the key.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP && keyBackListener != null) {
            keyBackListener.onDismiss();
            return true;
        }
        return false;
    }

    // ---- the two address bars

    public void setPickupAddress(String address) {
        showText(pickupAddress, address);
        // Announced after the text is set; announce stays silent when the field is off screen or
        // announcements are turned off.
        announce(pickupAddress, address);
    }

    public void setDropoffAddress(String address) {
        showText(dropoffAddress, address);
        announce(dropoffAddress, address);
    }

    public String getPickupAddress() {
        return pickupAddress.getText().toString();
    }

    public String getDropoffAddress() {
        return dropoffAddress.getText().toString();
    }

    /**
     * Height in pixels; this is 0 before the row has been laid out.
     */
    public int getPickupViewHeight() {
        return pickupRow.getHeight();
    }

    public int getDropoffViewHeight() {
        return dropoffRow.getHeight();
    }

    public void setPickupAddressTitle(@StringRes int title) {
        pickupTitle.setText(title);
    }

    public void setPickupLeftImage(int drawableRes) {
        pickupLeftImage.setImageResource(drawableRes);
    }

    public void setDropoffLeftImage(int drawableRes) {
        dropoffLeftImage.setImageResource(drawableRes);
    }

    public void setCategoryIconEnabled(boolean enabled) {
        categoryIcon.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setClearPickupVisibility(int visibility) {
        clearPickup.setVisibility(visibility);
    }

    public void setClearDropoffVisibility(int visibility) {
        clearDropoff.setVisibility(visibility);
    }

    /**
     * Shows or hides the dropoff bar.
     */
    public void setDescribeDropoffVisibility(int visibility) {
        dropoffRow.setVisibility(visibility);
    }

    public void setOnDescribePickupClickListener(View.OnClickListener listener) {
        // Set on both the row and its field, so a tap reaches the listener whether it hits the
        // text or the rest of the bar.
        pickupRow.setOnClickListener(listener);
        pickupAddress.setOnClickListener(listener);
    }

    public void setOnDescribeDropoffClickListener(View.OnClickListener listener) {
        dropoffRow.setOnClickListener(listener);
        dropoffAddress.setOnClickListener(listener);
    }

    public void setPickupEtKeyListener(View.OnKeyListener listener) {
        // The caller's listener runs first. onBackKey runs only if it returns false, so a caller
        // that consumes back also stops the dismiss.
        pickupAddress.setOnKeyListener((v, keyCode, event) -> listener.onKey(v, keyCode, event) || onBackKey(v, keyCode, event));
    }

    public void setDropoffEtKeyListener(View.OnKeyListener listener) {
        dropoffAddress.setOnKeyListener((v, keyCode, event) -> listener.onKey(v, keyCode, event) || onBackKey(v, keyCode, event));
    }

    /**
     * Shows the bar of the given type only (true) or both bars (false).
     */
    public void setAddressTypeVisibility(boolean onlyThisType, AddressType addressType) {
        boolean pickup = addressType == AddressType.PICKUP;
        // For example, onlyThisType true with DROPOFF gives pickup GONE and dropoff VISIBLE; with
        // false both bars are VISIBLE whatever the type.
        pickupRow.setVisibility(!onlyThisType || pickup ? VISIBLE : GONE);
        dropoffRow.setVisibility(!onlyThisType || !pickup ? VISIBLE : GONE);
    }

    /**
     * Whether the bars announce their new addresses to the screen reader.
     */
    public void setShouldPlayAccessibility(boolean shouldPlayAccessibility) {
        this.shouldPlayAccessibility = shouldPlayAccessibility;
    }

    private void announce(View view, String text) {
        // isShown is false when this view or any ancestor is hidden, or when it is detached, so
        // hidden bars stay silent.
        if (shouldPlayAccessibility && view.isShown()) {
            view.announceForAccessibility(text);
        }
    }

    // ---- editing an address

    public void showAddressEditor(AddressType addressType) {
        // The transition begins before the changes so it can capture the layout before them and
        // animate to the layout after them.
        beginTransition();
        editedType = addressType;
        EditText field = fieldOf(addressType);
        // hideAddressEditor made the field non-focusable, so touch-mode focus must be granted
        // again before requestFocus can succeed.
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        suggestionsList.setVisibility(VISIBLE);
    }

    public void hideAddressEditor(AddressType addressType) {
        beginTransition();
        EditText field = fieldOf(addressType);
        field.clearFocus();
        field.setFocusable(false);
        suggestionsList.setVisibility(GONE);
        // Clears editedType only when the bar being hidden is the one being edited. The
        // suggestions list hides in either case.
        if (editedType == addressType) {
            editedType = null;
        }
    }

    /**
     * A listener hears only transitions started after it is added.
     */
    public void addTransitionListener(TransitionListenerAdapter listener) {
        transitionListeners.add(listener);
    }

    private void beginTransition() {
        // beginDelayedTransition needs a ViewGroup as the scene root; with no such parent the
        // changes apply without animation.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        Transition transition = new AutoTransition();
        // A new AutoTransition each time, carrying every listener registered so far.
        for (TransitionListenerAdapter listener : transitionListeners) {
            transition.addListener(listener);
        }
        TransitionManager.beginDelayedTransition((ViewGroup) getParent(), transition);
    }

    // ---- state

    public void disableViewClicks() {
        // Only the rows stop taking clicks; the field click listeners set by
        // setOnDescribe...ClickListener are not touched.
        locked = true;
        pickupRow.setClickable(false);
        dropoffRow.setClickable(false);
    }

    public void enableViewClicks() {
        locked = false;
        pickupRow.setClickable(true);
        dropoffRow.setClickable(true);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Back to the start: only the pickup bar (the addresses stay as set), no editor, nothing loading.
     */
    public void reset() {
        // The texts stay as they are; the clear buttons and the suggestions list are hidden, and
        // the bars become clickable again.
        dropoffRow.setVisibility(GONE);
        pickupRow.setVisibility(VISIBLE);
        clearPickup.setVisibility(GONE);
        clearDropoff.setVisibility(GONE);
        suggestionsList.setVisibility(GONE);
        editedType = null;
        // Goes through setLoading so the flag and the progress view change together.
        setLoading(false);
        enableViewClicks();
    }

    // ---- email verification warning

    public void setEmailVerificationWarningText(String text) {
        emailWarningText.setText(text);
        // Setting the text also shows the warning; finish hides it again.
        emailWarning.setVisibility(VISIBLE);
    }

    public void setRefreshEmailClickListener(View.OnClickListener listener) {
        refreshEmailButton.setOnClickListener(listener);
    }

    public void setRefreshEmailVerificationButtonEnabled(boolean enabled) {
        refreshEmailButton.setEnabled(enabled);
    }

    /**
     * Closes the email verification warning (the email has been verified).
     */
    public void finish() {
        emailWarning.setVisibility(GONE);
    }

    // ---- AddressInputView

    @Override
    public void showAddress(AddressType addressType) {
        // Only makes the row visible; animateAddress fades it in instead.
        rowOf(addressType).setVisibility(VISIBLE);
    }

    @Override
    public void animateAddress(AddressType addressType, AnimatorListenerAdapter animatorListenerAdapter) {
        View row = rowOf(addressType);
        // Alpha is set to 0 first, so the fade always starts from invisible even if the row was
        // already showing.
        row.setAlpha(0f);
        row.animate().alpha(1f).setListener(animatorListenerAdapter).start();
    }

    @Override
    public void setAddressText(AddressType addressType, String addressText) {
        showText(fieldOf(addressType), addressText);
    }

    /**
     * An address the screen shows is no typing: the text watcher hears only what the rider types.
     */
    private void showText(EditText field, String text) {
        // Detaching the watcher while the text changes keeps text set from code from looking like
        // typing; it is reattached only if one has been set.
        field.removeTextChangedListener(textWatcher);
        field.setText(text);
        if (textWatcher != null) {
            field.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void setAddressSelected(boolean isSelected, AddressType addressType) {
        rowOf(addressType).setSelected(isSelected);
    }

    @Override
    public String formatAddress(AddressType addressType) {
        // Trimmed, unlike getAddressInputFor: for example, "  Main St " becomes "Main St".
        return fieldOf(addressType).getText().toString().trim();
    }

    @Override
    public void setAddressVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        // setSearchAddressProgressVisibility changes the same view but not this flag; isLoading
        // reports only what was set through this method.
        loadingView.setVisibility(isLoading ? VISIBLE : GONE);
    }

    @Override
    public String getAddressInput() {
        return getAddressView().getText().toString();
    }

    @Override
    public EditText getAddressView() {
        // With no bar being edited, this is the pickup field.
        return fieldOf(editedType != null ? editedType : AddressType.PICKUP);
    }

    @Override
    public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter addressSuggestionsAdapter) {
        suggestionsList.setAdapter(addressSuggestionsAdapter);
    }

    @Override
    public void setKeyBackListener(AddressSearchActivity.OnSearchDismissListener onSearchDismissListener) {
        keyBackListener = onSearchDismissListener;
    }

    @Override
    public void setSearchAddressProgressVisibility(int progressVisibility) {
        loadingView.setVisibility(progressVisibility);
    }

    @Override
    public void setTextChangeListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        // Added to both fields, so one watcher hears typing in either bar; showText detaches it
        // around text set from code.
        pickupAddress.addTextChangedListener(textWatcher);
        dropoffAddress.addTextChangedListener(textWatcher);
    }

    /**
     * Sets the keyboard of both address fields: text with the given InputType flags.
     */
    @Override
    public void configureInput(int inputTypeFlags) {
        // TYPE_CLASS_TEXT is always kept, so flags such as TYPE_TEXT_FLAG_NO_SUGGESTIONS modify
        // the text keyboard rather than replace its class.
        pickupAddress.setInputType(InputType.TYPE_CLASS_TEXT | inputTypeFlags);
        dropoffAddress.setInputType(InputType.TYPE_CLASS_TEXT | inputTypeFlags);
    }

    @Override
    public String getAddressInputFor(AddressType addressType) {
        return fieldOf(addressType).getText().toString();
    }

    @Override
    public void setNoResultsVisible(boolean visible) {
        noResults.setVisibility(visible ? VISIBLE : GONE);
    }

    @NonNull
    private EditText fieldOf(AddressType addressType) {
        // Any type other than PICKUP, null included, maps to the dropoff field; rowOf below
        // follows the same rule.
        return addressType == AddressType.PICKUP ? pickupAddress : dropoffAddress;
    }

    @NonNull
    private View rowOf(AddressType addressType) {
        return addressType == AddressType.PICKUP ? pickupRow : dropoffRow;
    }
}
