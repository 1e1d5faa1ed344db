package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import retrofit2.Call;

import tcl.lyon.R;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PromoCodeRequest;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.util.DialogUtils;

/**
 * The rider's promo codes (menu and deep link). A code the server accepted is confirmed in a
 * dialog whose buttons close the screen; a confirmed code is handed back to the opener.
 */
public class PromoCodesActivity extends PlainScreenActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_promo_codes;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_promo_codes;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText code = findViewById(R.id.etPromoCode);
        // a link to this page may carry the code to use
        String linkedCode = getIntent().getStringExtra("promo_code");
        if (!TextUtils.isEmpty(linkedCode)) {
            code.setText(linkedCode);
        }
        findViewById(R.id.btnApplyPromoCode).setOnClickListener(v -> applyPromoCode(code.getText().toString().trim()));
    }

    /**
     * Sends the code to the server: an accepted code is confirmed in a dialog, a refused one shows
     * the server's message and the rider may try another.
     */
    private void applyPromoCode(String promoCode) {
        if (TextUtils.isEmpty(promoCode)) {
            return;
        }
        setLoading(true);
        new BaseRequest<PromoCodeResponse, PromoCodeRequest>(
                new PromoCodeRequest(getCredentials(), getCityId(), getClientDetails(), promoCode), response -> {
            setLoading(false);
            showAcceptedCode(response);
        }, error -> {
            setLoading(false);
            handleApiError(error, null);
        }) {
            @Override
            protected Call<PromoCodeResponse> createCall(PromoCodeRequest request) {
                return getApi(ViaApi.class).usePromoCode(request);
            }
        }.send();
    }

    /**
     * An opener waiting for the result confirms the code or cancels; a screen opened from a link
     * (its intent names the page) has nobody to hand the code to, so its dialog only closes it.
     */
    private void showAcceptedCode(PromoCodeResponse response) {
        String title = response.getAnnouncement() != null ? response.getAnnouncement().getTitle() : null;
        if (!getIntent().hasExtra("page")) {
            DialogHandler handler = new DialogHandler(this);
            DialogUtils.showTitledDialog(this, title, response.getMessage(), getString(R.string.ok),
                    new PromoCodeConfirmListener(handler, response), getString(R.string.cancel),
                    new PromoCodeDismissListener(handler), false);
        } else {
            DialogUtils.showTitledMessage(this, title, response.getMessage(), getString(R.string.ok),
                    new PromoCodesDismissListener(new DismissHandler(this)));
        }
    }

    /**
     * The rider confirmed the code the server accepted: the opener learns that the account
     * changed, with the server's words for it to show.
     */
    void onPromoCodeConfirmed(PromoCodeResponse response) {
        setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE",
                response.getMessage()));
    }

    /**
     * The buttons of the dialog that confirms an accepted code.
     */
    static class DialogHandler {
        final PromoCodesActivity activity;

        DialogHandler(PromoCodesActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The button of a dialog that only closes the screen.
     */
    static class DismissHandler {
        final PromoCodesActivity activity;

        DismissHandler(PromoCodesActivity activity) {
            this.activity = activity;
        }
    }
}
