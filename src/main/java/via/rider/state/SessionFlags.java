package via.rider.state;

import via.rider.ViaRiderApplication;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.utils.ObjectUtils;

/**
 * Flags that last for one run of the app.
 */
public final class SessionFlags {

    private SessionFlags() {
    }

    /** What this session's deeplinks may open. */
    public static final class Deeplinks {

        private Deeplinks() {
        }

        /**
         * Whether ViaPass pages may be opened from a deeplink: the account stored for this session
         * offers subscriptions to buy or already has an active one (the same rule the map applies
         * when the account arrives). False while no account is stored.
         */
        public static boolean get() {
            return ObjectUtils.resolveOrElse(() -> {
                AccountResponse account = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
                return (account.getSubscriptionPurchaseOptions() != null && !account.getSubscriptionPurchaseOptions().isEmpty())
                        || account.getRiderAccount().getActiveSubscription() != null;
            }, false);
        }
    }
}
