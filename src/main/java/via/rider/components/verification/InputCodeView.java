/*
 * Builds one centred numeric field in code and caps its length with a filter. Every edit, typed or
 * set through clearCode, reports the current text together with whether its length equals
 * CODE_LENGTH.
 */
package via.rider.components.verification;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import tcl.lyon.R;
import via.rider.components.SimpleTextWatcher;

/**
 * The field for the verification code sent by SMS: four digits, and the listener hears after each
 * change whether the code is complete.
 */
public class InputCodeView extends FrameLayout {

    /**
     * Both the length filter and the completeness test read this value. The four-dot hint is
     * separate text and does not follow it.
     */
    public static final int CODE_LENGTH = 4;

    public interface CodeEnteredListener {
        void onCodeCompletionChanged(String code, boolean isComplete);
    }

    private final EditText codeField;
    /**
     * Edits made before a listener is set are not reported later.
     */
    private CodeEnteredListener codeEnteredListener;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeField = new EditText(context);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter drops characters past the limit, so the text is never longer than
        // CODE_LENGTH, and "complete" means exactly that many characters.
        codeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        codeField.setGravity(Gravity.CENTER);
        codeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        codeField.setLetterSpacing(0.5f);
        codeField.setHint("····");
        codeField.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        codeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeEnteredListener != null) {
                    String code = s.toString();
                    // For example, "12" reports ("12", false) and "1234" reports ("1234", true).
                    // Deleting one digit from "1234" reports false again.
                    codeEnteredListener.onCodeCompletionChanged(code, code.length() == CODE_LENGTH);
                }
            }
        });
        addView(codeField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCodeEnteredListener(CodeEnteredListener listener) {
        this.codeEnteredListener = listener;
    }

    public String getCode() {
        return codeField.getText().toString();
    }

    public void clearCode() {
        // Goes through the watcher, so the listener hears ("", false).
        codeField.setText("");
    }

    public void requestInputFocus() {
        codeField.requestFocus();
    }
}
