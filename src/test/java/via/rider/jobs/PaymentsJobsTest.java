package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.backend.StandInBackend;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.model.MenuFeature;
import via.rider.testing.StandInBackendRule;
import via.rider.util.DeviceUtil;

/**
 * Payments of a signed-in rider: the payment method editor the side menu opens, the methods the
 * server lets the rider add, and saving a card through the card provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs the known rider in from the launcher and opens the map the launcher leads to. */
    static ActivityController<MapActivity> signedInMap() throws Exception {
        ActivityController<MapActivity> screen = MapRideJobsTest.signedInMap();
        // the map refreshes the rider's account, which the payment screens are handed
        waitFor(() -> ViaRiderApplication.getInstance().getSession().getAccount() != null);
        return screen;
    }

    /** The billing screen as the side menu's billing entry opens it on a phone, once it lists the rider's methods. */
    static ActivityController<EditCreditCardActivity> openCards(ActivityController<MapActivity> map) throws Exception {
        shadowOf(map.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MapMenuJobsTest.tapMenuItem(map.get(), "Billing");
        Intent billing = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(EditCreditCardActivity.class.getName(), billing.getComponent().getClassName());
        ActivityController<EditCreditCardActivity> screen = Robolectric.buildActivity(EditCreditCardActivity.class, billing).setup();
        waitFor(() -> screen.get().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return screen;
    }

    /** The payment method editor that the billing screen's button opens, once its methods are listed. */
    static ActivityController<EditPaymentMethodsActivity> openEditor(ActivityController<EditCreditCardActivity> cards, View button) throws Exception {
        button.performClick();
        ShadowActivity.IntentForResult editor = shadowOf(cards.get()).getNextStartedActivityForResult();
        assertEquals(EditPaymentMethodsActivity.class.getName(), editor.intent.getComponent().getClassName());
        ActivityController<EditPaymentMethodsActivity> screen = Robolectric.buildActivity(EditPaymentMethodsActivity.class, editor.intent).setup();
        RadioGroup methods = screen.get().findViewById(R.id.rgPaymentMethods);
        waitFor(() -> methods.getChildCount() > 0);
        return screen;
    }

    /** The payment method editor as the billing screen's add button opens it. */
    static ActivityController<EditPaymentMethodsActivity> openBilling(ActivityController<MapActivity> map) throws Exception {
        ActivityController<EditCreditCardActivity> cards = openCards(map);
        return openEditor(cards, cards.get().findViewById(R.id.btnAddPaymentMethod));
    }

    /** The names of the methods the billing screen lists. */
    static List<String> cardNames(EditCreditCardActivity cards) {
        List<TextView> names = new ArrayList<>();
        collect(cards.findViewById(R.id.llCards), TextView.class, names);
        names.removeIf(name -> name instanceof Button);
        List<String> texts = new ArrayList<>();
        names.forEach(name -> texts.add(name.getText().toString()));
        return texts;
    }

    /** The billing screen's button in the row of the named method. */
    private static View rowButton(EditCreditCardActivity cards, String name, int button) {
        ViewGroup list = cards.findViewById(R.id.llCards);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvCardName)).getText())) {
                return list.getChildAt(i).findViewById(button);
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Hands the editor's result back to the billing screen, which tells the rider the server's message. */
    private static String returnToCards(ActivityController<EditCreditCardActivity> cards, ActivityController<EditPaymentMethodsActivity> editor) {
        shadowOf(cards.get()).receiveResult(editor.get().getIntent(), Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static List<String> names(RadioGroup group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Types the card into the card form: number, expiry and CVV, in the form's field order. */
    static void typeCard(Activity screen, String number, String expiry, String cvv) {
        List<EditText> fields = new ArrayList<>();
        collect(screen.findViewById(R.id.flPaymentMethodForm), EditText.class, fields);
        fields.get(0).setText(number);
        fields.get(1).setText(expiry);
        fields.get(2).setText(cvv);
    }

    /** Saves a valid card in the opened editor and waits until the editor closes with its result. */
    private static void saveCard(ActivityController<EditPaymentMethodsActivity> screen) throws Exception {
        ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).check(0);
        typeCard(screen.get(), "4111 1111 1111 1111", "12/39", "123");
        screen.get().findViewById(R.id.btnSaveBilling).performClick();
        waitFor(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }

    /** The shown views of that type under view, in layout order. */
    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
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
        ActivityController<EditCreditCardActivity> cards = openCards(signedInMap());
        ActivityController<EditPaymentMethodsActivity> screen = openEditor(cards, cards.get().findViewById(R.id.btnAddPaymentMethod));
        saveCard(screen);
        // back on the billing screen, which tells the rider what the server saved and lists it
        assertEquals("Card ending in 1111 added", returnToCards(cards, screen));
        waitFor(() -> cardNames(cards.get()).equals(Arrays.asList("Visa •••• 1111")));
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

    // card.io's classes carry no stack map frames, which the JVM needs; Robolectric writes them when
    // it instruments a package
    @Config(instrumentedPackages = "io.card.payment")
    @Test
    public void aScannedCardFillsTheCardFormOnceTheCameraIsAllowed() throws Exception {
        ActivityController<EditPaymentMethodsActivity> screen = openBilling(signedInMap());
        ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).check(0);
        List<Button> buttons = new ArrayList<>();
        collect(screen.get().findViewById(R.id.flPaymentMethodForm), Button.class, buttons);
        buttons.get(0).performClick();

        // the camera is asked for first; the scanner opens once the rider allows it
        ShadowActivity shadow = shadowOf(screen.get());
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.get().onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertTrue(scanner.intent.getBooleanExtra("io.card.payment.suppressManual", false));

        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("io.card.payment.scanResult",
                new CreditCard("4111111111111111", 12, 2039, "123", null, null)));
        List<EditText> fields = new ArrayList<>();
        collect(screen.get().findViewById(R.id.flPaymentMethodForm), EditText.class, fields);
        assertEquals("4111111111111111", fields.get(0).getText().toString());
        assertEquals("12/39", fields.get(1).getText().toString());
        assertEquals("123", fields.get(2).getText().toString());
        assertTrue(screen.get().findViewById(R.id.btnSaveBilling).isEnabled());
    }

    /** The system's answer to the camera request that the screen made last, granted or refused. */
    private static void answerCamera(Activity screen, int result) {
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** A rider who first refuses the camera, then agrees to be asked again and allows it, gets the scanner. */
    @Config(instrumentedPackages = "io.card.payment")
    @Test
    public void theScannerOpensWhenTheCameraIsAllowedAfterTheExplanation() throws Exception {
        ActivityController<EditPaymentMethodsActivity> screen = openBilling(signedInMap());
        ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).check(0);
        List<Button> buttons = new ArrayList<>();
        collect(screen.get().findViewById(R.id.flPaymentMethodForm), Button.class, buttons);
        buttons.get(0).performClick();
        answerCamera(screen.get(), PackageManager.PERMISSION_DENIED);

        Dialog explanation = BookingPaymentJobsTest.awaitPastOthers(screen.get().getString(R.string.permission_camera_prompt));
        explanation.findViewById(R.id.dialog_positive).performClick();
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCamera(screen.get(), PackageManager.PERMISSION_GRANTED);
        Intent scanner = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(scanner);
        assertEquals(CardIOActivity.class.getName(), scanner.getComponent().getClassName());
    }

    @Test
    public void theRideCreditScreensPaymentRowAddsAMethodAndThenShowsIt() throws Exception {
        ActivityController<MapActivity> map = signedInMap();
        map.get().onMenuItemSelected(MenuFeature.RIDE_CREDIT, null);
        ActivityController<RideCreditActivity> credit = Robolectric.buildActivity(RideCreditActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup();
        List<TextView> texts = new ArrayList<>();
        collect(credit.get().findViewById(R.id.profilePaymentView), TextView.class, texts);
        TextView methodName = texts.get(texts.size() - 1);
        assertEquals(credit.get().getString(R.string.add_payment_method), methodName.getText().toString());

        // the payment row leads to the payment methods screen, the new card comes back to the row
        ((View) methodName.getParent()).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(credit.get()).getNextStartedActivityForResult();
        assertEquals(EditPaymentMethodsActivity.class.getName(), editor.intent.getComponent().getClassName());
        ActivityController<EditPaymentMethodsActivity> screen = Robolectric.buildActivity(EditPaymentMethodsActivity.class, editor.intent).setup();
        waitFor(() -> ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).getChildCount() > 0);
        saveCard(screen);
        credit.pause();
        shadowOf(credit.get()).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        credit.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Card ending in 1111 added",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("Visa •••• 1111", methodName.getText().toString());
    }

    @Test
    public void onTheBillingScreenARiderEditsOneCardsExpiryAndRemovesTheOther() throws Exception {
        backend.getServer().storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "1881").storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "0004");
        ActivityController<EditCreditCardActivity> cards = openCards(signedInMap());
        assertEquals(Arrays.asList("Visa •••• 1881", "Visa •••• 0004"), cardNames(cards.get()));

        // the editor is given the card: it offers its type only, and saves the new expiry as an edit
        ActivityController<EditPaymentMethodsActivity> editor = openEditor(cards, rowButton(cards.get(), "Visa •••• 1881", R.id.btnEditCard));
        assertEquals(Arrays.asList("Credit card"), names(editor.get().findViewById(R.id.rgPaymentMethods)));
        ((RadioGroup) editor.get().findViewById(R.id.rgPaymentMethods)).check(0);
        typeCard(editor.get(), "4012 8888 8888 1881", "10/38", "321");
        editor.get().findViewById(R.id.btnSaveBilling).performClick();
        waitFor(() -> editor.get().isFinishing());
        assertEquals("Card ending in 1881 updated", returnToCards(cards, editor));
        // the app sent the edited card as not the default: once the list is in again, the rider's method is still the other
        waitFor(() -> cards.get().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals("Visa •••• 0004", DeviceUtil.getPaymentMethodDetails().getDisplayName());

        rowButton(cards.get(), "Visa •••• 0004", R.id.btnRemoveCard).performClick();
        waitFor(() -> cardNames(cards.get()).equals(Arrays.asList("Visa •••• 1881")));
    }

    @Test
    public void anEditWithAnExpiredDateIsRefusedWithTheFormsMessage() throws Exception {
        backend.getServer().storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "5556");
        ActivityController<EditCreditCardActivity> cards = openCards(signedInMap());
        ActivityController<EditPaymentMethodsActivity> editor = openEditor(cards, rowButton(cards.get(), "Visa •••• 5556", R.id.btnEditCard));
        ((RadioGroup) editor.get().findViewById(R.id.rgPaymentMethods)).check(0);
        typeCard(editor.get(), "4000 0566 5566 5556", "02/21", "456");
        editor.get().findViewById(R.id.btnSaveBilling).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(editor.get().getString(R.string.error_invalid_credit_card),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertTrue(!editor.get().isFinishing());
    }

    @Test
    public void aMastercardAddedAtBraintreeShowsAsMastercardWithItsLastFour() throws Exception {
        backend.getServer().configurePaymentProvider("BRAINTREE", false);
        ActivityController<EditCreditCardActivity> cards = openCards(signedInMap());
        ActivityController<EditPaymentMethodsActivity> screen = openEditor(cards, cards.get().findViewById(R.id.btnAddPaymentMethod));
        ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).check(0);
        typeCard(screen.get(), "5105 1051 0510 5100", "07/37", "852");
        screen.get().findViewById(R.id.btnSaveBilling).performClick();
        waitFor(() -> screen.get().isFinishing());

        // the app sent Braintree's nonce: the server reads the card behind it
        assertEquals("Card ending in 5100 added", returnToCards(cards, screen));
        waitFor(() -> cardNames(cards.get()).equals(Arrays.asList("Mastercard •••• 5100")));
    }
}
