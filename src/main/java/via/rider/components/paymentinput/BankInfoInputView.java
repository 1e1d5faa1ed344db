/*
 * Builds two text fields in code, one for the IBAN and one for the account owner's name, and
 * watches both with one watcher. After any edit, the optional listener gets true only when both
 * cleaned values are non-empty. The getters remove spaces from the IBAN and trim the name.
 * getPaymentMethodInfo packs those same cleaned values for saving.
 */
package via.rider.components.paymentinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import via.rider.components.SimpleTextWatcher;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.payments.BankAccountDetails;

/**
 * The SEPA form: the IBAN and the account owner's name. After each change the listener hears
 * whether both are filled in.
 */
public class BankInfoInputView extends LinearLayout {

    private final EditText ibanField;
    private final EditText nameField;
    @Nullable
    private ActionCallback<Boolean> bankInfoFilledListener;

    public BankInfoInputView(Context context) {
        this(context, null);
    }

    public BankInfoInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ibanField = new EditText(context);
        ibanField.setHint("IBAN");
        // The keyboard is asked for capitals, but getIban returns the letters as typed, with no
        // case change.
        ibanField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        nameField = new EditText(context);
        nameField.setHint("Account owner");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        addView(ibanField);
        addView(nameField);
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (bankInfoFilledListener != null) {
                    // Uses the cleaned getters, so a field holding only spaces counts as not
                    // filled in.
                    bankInfoFilledListener.call(!TextUtils.isEmpty(getIban()) && !TextUtils.isEmpty(getName()));
                }
            }
        };
        ibanField.addTextChangedListener(watcher);
        nameField.addTextChangedListener(watcher);
    }

    /**
     * @return the IBAN without spaces
     */
    public String getIban() {
        // Only plain spaces are removed, e.g. 'AB12 3456' gives 'AB123456'.
        return ibanField.getText().toString().replace(" ", "");
    }

    public String getName() {
        return nameField.getText().toString().trim();
    }

    /**
     * Fills in the account owner (the rider's name) when the field is empty.
     */
    public void setOwnerName(@Nullable String ownerName) {
        // A name already in the field is kept. setText here fires the watcher, so the listener
        // hears the new state.
        if (TextUtils.isEmpty(nameField.getText()) && ownerName != null) {
            nameField.setText(ownerName);
        }
    }

    public BankAccountDetails getPaymentMethodInfo() {
        return new BankAccountDetails(getIban(), getName());
    }

    public void setBankInfoFilledListener(@Nullable ActionCallback<Boolean> listener) {
        this.bankInfoFilledListener = listener;
    }

    public void reset() {
        // Each clear fires the watcher, which then reports false.
        ibanField.setText("");
        nameField.setText("");
    }
}
