package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field; the autofill type can be set, e.g. to keep the system from offering
 * autofill on a field.
 */
public class CustomEditText extends AppCompatEditText {

    private Integer autoFillType;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param autoFillType one of View.AUTOFILL_TYPE_*; AUTOFILL_TYPE_NONE turns autofill off
     */
    public void setAutoFillType(int autoFillType) {
        this.autoFillType = autoFillType;
        if (autoFillType == AUTOFILL_TYPE_NONE) {
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    @Override
    public int getAutofillType() {
        return autoFillType != null ? autoFillType : super.getAutofillType();
    }
}
