package via.rider.util;

import android.content.Context;
import android.hardware.display.DisplayManager;

import java.util.Collections;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.activities.ProfileUpdateFlow;
import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.booking.persona.PersonaInfo;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.profile.UserProfile;
import via.rider.frontend.request.UpdatePhoneRequest;
import via.rider.frontend.response.AccountResponse;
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
        UserProfile profile = getProfile();
        return profile != null ? new PersonaInfo(profile.getPersonaId(), null, profile.getPersonaType()) : null;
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
        return personas.isEmpty() ? null : personas.get(0);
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
