/*
 * Inflates screen and row layouts under the app theme and checks, for each listed id, that the
 * view exists and is an instance of the expected class. A last test checks the kind of two
 * drawables and the outer shape of the raw map style. All checks share inflate and assertView, and
 * the context field gives them the theme.
 */
package via.rider.components;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcl.lyon.R;

/**
 * The layouts the screens and adapters inflate: each inflates with the app's theme and holds the
 * views the code looks up, of the classes the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Wrapping the application in AppTheme gives inflation the theme whose attributes the layouts
     * refer to.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        // With a throwaway FrameLayout as parent and attachToRoot false, the root's layout
        // parameters are generated as under a real parent, but the returned view stays detached.
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    private static void assertView(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        // The resource entry name is the failure message, so a missing view is reported by its id
        // name. This null check runs first, so getClass below never sees null.
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        // isInstance also accepts subclasses, and the message names the class that was actually
        // inflated.
        assertTrue(root.getResources().getResourceEntryName(id) + " is a " + view.getClass().getName(), type.isInstance(view));
    }

    @Test
    public void screenLayoutsHoldTheViewsTheirScreensLookUp() {
        View login = inflate(R.layout.login);
        assertView(login, R.id.etEmail, CustomEditText.class);
        assertView(login, R.id.etPassword, CustomEditText.class);
        assertView(login, R.id.btnExtraLogin, CustomButton.class);
        assertView(login, R.id.tvNext, CustomTextView.class);
        assertView(login, R.id.googleSignInContainer, android.widget.LinearLayout.class);

        // Each block inflates one layout and names the ids and classes its screen relies on. A new
        // lookup in a screen needs its id added here.
        View verification = inflate(R.layout.activity_verification_code);
        assertView(verification, R.id.inputCodeView, via.rider.components.verification.InputCodeView.class);
        assertView(verification, R.id.btnNext, CustomTextView.class);
        assertView(verification, R.id.progress_layout, android.widget.RelativeLayout.class);

        View countries = inflate(R.layout.country_search_activity);
        assertView(countries, R.id.countries_list, android.widget.ListView.class);
        assertView(countries, R.id.countries_search_et, CustomEditText.class);
        assertView(countries, R.id.sideIndex, android.widget.LinearLayout.class);
        assertView(countries, R.id.selectedIndex, CustomTextView.class);

        View payment = inflate(R.layout.edit_credit_card_info_activity);
        assertView(payment, R.id.llPaymentMethods, via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView.class);
        assertView(payment, R.id.billing_help_one, CustomTextView.class);

        View concessions = inflate(R.layout.activity_concessions_edit);
        assertView(concessions, R.id.concessionsRecyclerView, androidx.recyclerview.widget.RecyclerView.class);
        assertView(concessions, R.id.textView_toolbar_title, CustomTextView.class);

        View web = inflate(R.layout.web_content);
        assertView(web, R.id.webview, android.webkit.WebView.class);
        assertView(web, R.id.web_view_toolbar_skip_btn, CustomTextView.class);
    }

    @Test
    public void rowLayoutsHoldTheViewsTheirAdaptersBind() {
        View concession = inflate(R.layout.view_concession_field);
        assertView(concession, R.id.tvConcessionDisplayName, CustomTextView.class);
        assertView(concession, R.id.switchConcession, android.widget.Switch.class);

        View day = inflate(R.layout.calendar_day_layout);
        assertView(day, R.id.tvCalendarDayDate, CustomTextView.class);
        assertView(day, R.id.llCalendarDots, android.widget.LinearLayout.class);

        View ride = inflate(R.layout.prescheduled_ride_item);
        assertView(ride, R.id.tvPickupTime, CustomTextView.class);
        assertView(ride, R.id.tvCancelRide, CustomTextView.class);
        assertView(ride, R.id.ivRideStatus, android.widget.ImageView.class);

        View proposal = inflate(R.layout.proposal_item);
        // The three proposal row layouts share the id llClickableArea, and in each of them it must
        // be a RelativeLayout.
        assertView(proposal, R.id.llClickableArea, android.widget.RelativeLayout.class);
        assertView(proposal, R.id.lottieProposalIcon, com.airbnb.lottie.LottieAnimationView.class);
        assertView(proposal, R.id.tvPrice, CustomTextView.class);
        assertView(proposal, R.id.ivQrProposalMarker, androidx.appcompat.widget.AppCompatImageView.class);

        View prescheduled = inflate(R.layout.proposals_prescheduling_item);
        assertView(prescheduled, R.id.llClickableArea, android.widget.RelativeLayout.class);
        assertView(prescheduled, R.id.tvCommunicatedWindow, CustomTextView.class);

        View unavailable = inflate(R.layout.unavailable_provider_item);
        assertView(unavailable, R.id.llClickableArea, android.widget.RelativeLayout.class);
        assertView(unavailable, R.id.tvAction, CustomTextView.class);

        assertView(inflate(R.layout.bubble_pu_eta), R.id.ivClockIcon, android.widget.ImageView.class);
        assertView(inflate(R.layout.bubble_do_eta), R.id.tvText, android.widget.TextView.class);
        // This layout only has to inflate; no view inside it is checked.
        assertNotNull(inflate(R.layout.proposals_prescheduling_view));
    }

    @Test
    public void artTheCodeCastsHasTheRightKind() {
        // The code casts these drawables, so the pickup marker must load as a bitmap and the
        // loader as a frame animation.
        assertTrue(context.getDrawable(R.drawable.pickup_marker) instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(context.getDrawable(R.drawable.marker_loader) instanceof android.graphics.drawable.AnimationDrawable);
        // The map style only has to open with [ and close with ] like a JSON array; its content is
        // not parsed.
        String style = readRaw(R.raw.map_style);
        assertTrue(style.startsWith("[") && style.endsWith("]"));
    }

    private String readRaw(int id) {
        // try-with-resources closes the stream on both paths, and readAllBytes reads the whole
        // file before it is decoded as UTF-8.
        try (java.io.InputStream in = context.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // The IOException is wrapped in an AssertionError, so the calling test fails without
            // having to declare throws.
            throw new AssertionError(e);
        }
    }
}
