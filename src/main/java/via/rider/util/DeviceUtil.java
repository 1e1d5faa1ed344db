package via.rider.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.ProfileUpdateFlow;
import via.rider.activities.SupportCenterActivity;
import via.rider.analytics.model.Screen;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.booking.billing.BillingInfo;
import via.rider.frontend.booking.persona.PersonaInfo;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.profile.UserProfile;
import via.rider.frontend.request.UpdatePhoneRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.PersonaUpdateResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PersonaRepository;

/**
 * What the stored account says about the rider's payment methods and current persona, and the
 * device's displays.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The persona the rider had when the last persona switch was logged; null until then.
     */
    private static PersonaInfo previousPersona;

    private static AccountResponse account() {
        return new AccountResponseRepository(ViaRiderApplication.getInstance()).getAccountResponse();
    }

    private static List<PaymentMethodDetails> paymentMethods() {
        AccountResponse account = account();
        List<PaymentMethodDetails> methods = ObjectUtils.resolveOrNull(() -> account.getRiderAccount().getPaymentMethodDetails());
        return methods != null ? methods : Collections.emptyList();
    }

    public static boolean hasPaymentMethod(PaymentMethodType type) {
        for (PaymentMethodDetails method : paymentMethods()) {
            if (type == method.getPaymentMethod()) {
                return true;
            }
        }
        return false;
    }

    public static PaymentMethodDetails getPaymentMethodById(Long id) {
        for (PaymentMethodDetails method : paymentMethods()) {
            if (id != null && id.equals(method.getId())) {
                return method;
            }
        }
        return null;
    }

    /**
     * The rider's default payment method, or null.
     */
    public static PaymentMethodDetails getPaymentMethodDetails() {
        for (PaymentMethodDetails method : paymentMethods()) {
            if (method.isDefault()) {
                return method;
            }
        }
        return null;
    }

    /**
     * The name the rider's first method of this type shows, or null when the rider has none.
     */
    public static String getPaymentMethodDisplayName(PaymentMethodType type) {
        for (PaymentMethodDetails method : paymentMethods()) {
            if (type == method.getPaymentMethod()) {
                return method.getDisplayName();
            }
        }
        return null;
    }

    /**
     * Fills a payment screen's profile and payment row from the stored account: the current
     * profile's default payment method by name, or the prompt to add one; a progress while
     * loading; whether the rider can tap it. Returns whether the row is to be shown: when asked
     * to be visible and the rider has a profile, and, with paymentMethodRequired, only while that
     * profile has a payment method.
     */
    public static boolean updatePaymentView(Context context, ProfilePaymentView paymentView, boolean loading,
                                            boolean clickable, boolean paymentMethodRequired, boolean visible) {
        UserProfile profile = getProfile();
        PaymentMethodDetails method = profile != null ? getPaymentMethodById(profile.getDefaultPaymentMethodId()) : null;
        if (loading) {
            paymentView.showProgress();
        } else {
            paymentView.hideProgress();
        }
        paymentView.setCreditCardName(method != null ? method.getDisplayName() : context.getString(R.string.add_payment_method));
        paymentView.updatePaymentMethodLayout(method != null, clickable);
        return visible && profile != null && (method != null || !paymentMethodRequired);
    }

    /**
     * Shows under the proposals the current profile's default payment method by name, or the
     * prompt to add one, with the loaders hidden.
     */
    public static void refreshPaymentView(Context context, ProposalProfilePaymentView paymentView) {
        UserProfile profile = getProfile();
        PaymentMethodDetails method = profile != null ? getPaymentMethodById(profile.getDefaultPaymentMethodId()) : null;
        paymentView.showProfileProgress(false);
        paymentView.showPaymentMethodProgress(false);
        paymentView.setPaymentMethodName(method != null ? method.getDisplayName() : context.getString(R.string.add_payment_method));
    }

    /**
     * Blocked when the server named the supported payment methods and this one is not among them.
     */
    public static boolean isPaymentMethodBlocked(PaymentMethodType type) {
        List<String> supported = supportedPaymentMethods();
        return supported != null && !supported.contains(type.getServerName());
    }

    /**
     * True when a credit card is the only payment method the server supports.
     */
    public static boolean isCreditCardOnly() {
        List<String> supported = supportedPaymentMethods();
        return supported != null && supported.size() == 1
                && supported.contains(PaymentMethodType.CREDIT_CARD.getServerName());
    }

    /**
     * True while the rider has no payment method, so a card must be added first.
     */
    public static boolean isCreditCardRequired() {
        return paymentMethods().isEmpty();
    }

    /**
     * The rider's current persona: the one the account's billing names, else the first stored.
     */
    public static PersonaInfo getCurrentPersona() {
        return toPersona(getProfile());
    }

    private static PersonaInfo toPersona(UserProfile profile) {
        return profile != null ? new PersonaInfo(profile.getPersonaId(), null, profile.getPersonaType()) : null;
    }

    /**
     * The persona the rider had before the current one: the one the last logged switch led to,
     * or the current persona while no switch was logged yet.
     */
    public static PersonaInfo getPreviousPersona() {
        return previousPersona != null ? previousPersona : getCurrentPersona();
    }

    /**
     * Logs the rider's change from one persona to another, with the screen it was made on and the
     * ride's status (nothing is logged when both are the same persona); the new persona is kept
     * as the previous one for the next switch.
     */
    public static void logPersonaSwitch(PersonaInfo from, PersonaInfo to, Screen screen, PendingRideStatus rideStatus) {
        previousPersona = to;
        if (from == null || to == null || Objects.equals(from.getPersonaId(), to.getPersonaId())) {
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("previous_persona_id", String.valueOf(from.getPersonaId()));
        properties.put("previous_persona_type", String.valueOf(from.getPersonaType()));
        properties.put("persona_id", String.valueOf(to.getPersonaId()));
        properties.put("persona_type", String.valueOf(to.getPersonaType()));
        properties.put("screen", screen != null ? screen.getAnalyticsName() : Screen.NotAvailable.getAnalyticsName());
        properties.put("ride_status", String.valueOf(rideStatus));
        AnalyticsLogger.logCustomProperty("persona_switch", MParticle.EventType.Navigation, properties);
    }

    public static UserProfile getProfile() {
        List<UserProfile> personas = new PersonaRepository(ViaRiderApplication.getInstance()).getPersonas();
        AccountResponse account = account();
        Long currentId = ObjectUtils.resolveOrNull(() -> account.getPersonas().getPersonaId());
        for (UserProfile persona : personas) {
            if (currentId != null && currentId.equals(persona.getPersonaId())) {
                return persona;
            }
        }
        if (personas.isEmpty() && currentId != null) {
            // none stored yet (the rider never switched): the persona the account names
            BillingInfo persona = account.getPersonas();
            return new UserProfile(currentId, null, persona.getPaymentMethodId(),
                    ObjectUtils.resolveOrNull(() -> account.getRiderAccount().getRiderProfile().getContact().getEmail()));
        }
        return personas.isEmpty() ? null : personas.get(0);
    }

    /**
     * The rider's other profile (persona), the one a tap on the profile switches to: the first
     * stored persona that is not the current one; null while the rider has no other.
     */
    public static UserProfile getPersona() {
        UserProfile current = getProfile();
        for (UserProfile persona : new PersonaRepository(ViaRiderApplication.getInstance()).getPersonas()) {
            if (current == null || !Objects.equals(persona.getPersonaId(), current.getPersonaId())) {
                return persona;
            }
        }
        return null;
    }

    /**
     * The persona the server made current replaces its stored copy (or joins the stored ones),
     * and the stored account names it, with its default payment method, as the current one.
     */
    public static void saveProfile(PersonaUpdateResponse response) {
        UserProfile updated = new UserProfile(response.getPersonaId(), response.getPersonaType(),
                response.getDefaultPaymentMethodId(), response.getEmail());
        PersonaRepository personaRepository = new PersonaRepository(ViaRiderApplication.getInstance());
        List<UserProfile> personas = new ArrayList<>(personaRepository.getPersonas());
        boolean replaced = false;
        for (int i = 0; i < personas.size(); i++) {
            if (Objects.equals(personas.get(i).getPersonaId(), updated.getPersonaId())) {
                personas.set(i, updated);
                replaced = true;
            }
        }
        if (!replaced) {
            personas.add(updated);
        }
        personaRepository.setPersonas(personas);

        AccountResponse account = account();
        if (account != null) {
            PaymentMethodDetails method = getPaymentMethodById(updated.getDefaultPaymentMethodId());
            account.setPersonas(new BillingInfo(updated.getPersonaId(), updated.getDefaultPaymentMethodId(),
                    method != null ? method.getPaymentMethod() : null, method != null ? method.getDisplayName() : null));
            new AccountResponseRepository(ViaRiderApplication.getInstance()).save(account);
        }
    }

    /**
     * Sends the rider's changed profile to the server (/account/rider/profile/update); the outcome
     * goes to the callback.
     */
    public static void updateProfile(ActionItem activity, AccountCreateRequest riderProfile, ProfileUpdateFlow.ToggleCallback callback) {
        new UpdatePhoneRequest(activity.getCredentials(), activity.getCityId(), riderProfile, activity.getClientDetails(),
                callback::onSuccess, callback::onError).send();
    }

    /**
     * Opens the help (support) center for the screen the rider is on, whose analytics name goes
     * with it as the origin; with slideUp it enters from the bottom. The screen's progress view is
     * hidden first, so it is not left up behind the help center.
     */
    public static void openHelp(ActionItem activity, Screen screen, boolean slideUp, RelativeLayout progressLayout) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        String origin = (screen != null ? screen : Screen.NotAvailable).getAnalyticsName();
        activity.openActivity(SupportCenterActivity.createIntent(activity, origin), slideUp);
    }

    /**
     * Records that the rider switches from one profile (persona) to another, before the switch is
     * sent: the persona switch log with the screen and the ride state.
     */
    public static void updateProfile(UserProfile from, UserProfile to, Screen screen, PendingRideStatus rideStatus) {
        logPersonaSwitch(toPersona(from), toPersona(to), screen, rideStatus);
    }

    /**
     * False when the server's feature toggles block on-demand booking.
     */
    public static boolean isBookingEnabled() {
        return !new FeatureToggleRepository(ViaRiderApplication.getInstance()).shouldBlockOnDemandBooking();
    }

    public static int getDisplayCount() {
        DisplayManager displayManager = (DisplayManager) ViaRiderApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
        return displayManager != null ? displayManager.getDisplays().length : 1;
    }

    private static List<String> supportedPaymentMethods() {
        return new FeatureToggleRepository(ViaRiderApplication.getInstance()).getSupportedPaymentMethods();
    }
}
