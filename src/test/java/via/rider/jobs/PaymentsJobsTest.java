package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.model.MenuFeature;
import via.rider.testing.StandInBackendRule;

/**
 * Payments of a signed-in rider: the payment method editor the side menu opens, the methods the
 * server lets the rider add, and saving a card through the card provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs the known rider in from the launcher and opens the map the launcher leads to. */
    static ActivityController<MapActivity> signedInMap() throws Exception {
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, map).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return screen;
    }

    /** The payment method editor as the side menu's billing entry opens it, once its methods are listed. */
    private static ActivityController<EditPaymentMethodsActivity> openBilling(ActivityController<MapActivity> map) throws Exception {
        map.get().onMenuItemSelected(MenuFeature.BILLING, null);
        Intent billing = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(EditPaymentMethodsActivity.class.getName(), billing.getComponent().getClassName());
        ActivityController<EditPaymentMethodsActivity> screen = Robolectric.buildActivity(EditPaymentMethodsActivity.class, billing).setup();
        RadioGroup methods = screen.get().findViewById(R.id.rgPaymentMethods);
        waitFor(() -> methods.getChildCount() > 0);
        return screen;
    }

    private static List<String> names(RadioGroup group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Types the card into the card form: number, expiry and CVV, in the form's field order. */
    private static void typeCard(Activity screen, String number, String expiry, String cvv) {
        List<EditText> fields = new ArrayList<>();
        collect(screen.findViewById(R.id.flPaymentMethodForm), fields);
        fields.get(0).setText(number);
        fields.get(1).setText(expiry);
        fields.get(2).setText(cvv);
    }

    private static void collect(View view, List<EditText> into) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void theEditorListsTheMethodsTheServerOffersThatTheCityLetsRidersAdd() throws Exception {
        ActivityController<EditPaymentMethodsActivity> screen = openBilling(signedInMap());
        // the provider offers a voucher too, but the city's supported methods leave it out
        assertEquals(Arrays.asList("Credit card", "Cash"), names(screen.get().findViewById(R.id.rgPaymentMethods)));
    }

    @Test
    public void aValidCardIsSavedThroughTheCardProviderAndListedOnTheAccount() throws Exception {
        ActivityController<MapActivity> map = signedInMap();
        ActivityController<EditPaymentMethodsActivity> screen = openBilling(map);
        RadioGroup methods = screen.get().findViewById(R.id.rgPaymentMethods);
        methods.check(0);
        typeCard(screen.get(), "4111 1111 1111 1111", "12/39", "123");
        screen.get().findViewById(R.id.btnSaveBilling).performClick();

        waitFor(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // back on the map, which tells the rider what the server saved
        shadowOf(map.get()).receiveResult(screen.get().getIntent(), Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Card ending in 1111 added",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // the refreshed account lists the card as the rider's default method
        List<PaymentMethodDetails> listed = ViaRiderApplication.getInstance().getAccountRepository()
                .getAccountResponse().getRiderAccount().getPaymentMethodDetails();
        assertEquals(1, listed.size());
        assertEquals("1111", listed.get(0).getCreditCardDetails().getViewableCardDetails().getLastFourDigits());
        assertTrue(listed.get(0).isDefault());
    }

    @Test
    public void aCardFailingTheNumberCheckIsRefusedWithItsMessage() throws Exception {
        ActivityController<EditPaymentMethodsActivity> screen = openBilling(signedInMap());
        ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).check(0);
        typeCard(screen.get(), "4111 1111 1111 1112", "12/39", "123");
        screen.get().findViewById(R.id.btnSaveBilling).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(screen.get().getString(R.string.error_invalid_credit_card),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertTrue(!screen.get().isFinishing());
    }
}
