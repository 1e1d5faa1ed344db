/*
 * Builds a vertical form in code: a text field for the code with a link under it that starts
 * hidden. Every edit of the field sends the trimmed text to the code-change callback. The link
 * shows only when the given info has a non-empty link text, and tapping it passes that info's
 * purchase link to the click callback. Both callbacks and the info are read when each event fires,
 * so they can be set or replaced at any time after construction.
 */
package via.rider.components.paymentinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tcl.lyon.R;
import via.rider.components.SimpleTextWatcher;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The voucher form: the voucher code, and a link to buy a voucher when the payment method offers
 * one. After each change the listener gets the code.
 */
public class VoucherInputView extends LinearLayout {

    /**
     * Where a voucher can be bought, and the text of the link to it.
     */
    public static class VoucherInfo {
        private final String purchaseLink;
        private final String purchaseLinkText;

        public VoucherInfo(String purchaseLink, String purchaseLinkText) {
            this.purchaseLink = purchaseLink;
            this.purchaseLinkText = purchaseLinkText;
        }

        public String getPurchaseLink() {
            return purchaseLink;
        }

        public String getPurchaseLinkText() {
            return purchaseLinkText;
        }
    }

    private final EditText codeField;
    private final TextView purchaseLink;
    @Nullable
    private VoucherInfo voucherInfo;
    @Nullable
    private ActionCallback<String> codeChangeListener;
    @Nullable
    private ActionCallback<String> voucherLinkClickListener;

    public VoucherInputView(Context context) {
        this(context, null);
    }

    public VoucherInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        codeField = new EditText(context);
        codeField.setHint("Voucher code");
        // The caps-characters flag only asks the keyboard to offer capitals. Typed lowercase
        // letters stay lowercase, and getVoucherCode does not change their case either.
        codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        purchaseLink = new TextView(context);
        purchaseLink.setTextColor(ContextCompat.getColor(context, R.color.scheduled_rides_text_color));
        // Stays hidden until setPaymentMethodInfo receives info with a non-empty link text.
        purchaseLink.setVisibility(GONE);
        purchaseLink.setOnClickListener(v -> {
            // Both are checked at tap time. With no listener set, or the info cleared, a tap does
            // nothing.
            if (voucherLinkClickListener != null && voucherInfo != null) {
                voucherLinkClickListener.call(voucherInfo.getPurchaseLink());
            }
        });
        addView(codeField);
        addView(purchaseLink);
        // Fires on every edit, including the setText("") in reset(), which sends "" to the
        // listener.
        codeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeChangeListener != null) {
                    codeChangeListener.call(getVoucherCode());
                }
            }
        });
    }

    public String getVoucherCode() {
        // Surrounding whitespace is dropped, e.g. "  AB12 " gives "AB12", and a field of only
        // spaces gives "".
        return codeField.getText().toString().trim();
    }

    /**
     * Shows the link to buy a voucher (when it has a text).
     */
    public void setPaymentMethodInfo(@Nullable VoucherInfo voucherInfo) {
        this.voucherInfo = voucherInfo;
        // A null info, or one whose link text is null or "", counts as no link. In that case the
        // text is cleared and the view is set to GONE.
        boolean hasLink = voucherInfo != null && !TextUtils.isEmpty(voucherInfo.getPurchaseLinkText());
        purchaseLink.setText(hasLink ? voucherInfo.getPurchaseLinkText() : null);
        purchaseLink.setVisibility(hasLink ? VISIBLE : GONE);
    }

    @Nullable
    public VoucherInfo getPaymentMethodInfo() {
        return voucherInfo;
    }

    public void setCodeChangeListener(@Nullable ActionCallback<String> listener) {
        this.codeChangeListener = listener;
    }

    public void setVoucherLinkClickListener(@Nullable ActionCallback<String> listener) {
        this.voucherLinkClickListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        codeField.setOnEditorActionListener(listener);
    }

    public void reset() {
        codeField.setText("");
    }
}
