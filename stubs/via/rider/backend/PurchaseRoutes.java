package via.rider.backend;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.account.AccountBalance;
import via.rider.frontend.booking.subscription.SubscriptionOption;
import via.rider.frontend.request.concession.AutoRefillRequest;
import via.rider.frontend.request.concession.PurchaseRequest;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.frontend.ride.subscription.ActiveSubscription;

import static via.rider.backend.BackendState.money;
import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 9: what riders buy. The city's ride credit and passes are in its state
 * ({@link BackendState#purchaseOptions}); a purchase charges the rider through the city's payment
 * provider ({@link StandInBackend.PaymentGateway}), whose stand-in never reports a payment as made:
 * the purchase is then refused and nothing is credited.
 */
final class PurchaseRoutes {

    private PurchaseRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        // buys the option at the price the app showed, with the nonce the app got for the payment or
        // else the rider's default method
        backend.route("/account/rider/purchase/make", call -> {
            BackendState.Rider rider = call.rider();
            PurchaseRequest request = call.read(PurchaseRequest.class);
            BackendState.PurchaseOption option = null;
            for (BackendState.PurchaseOption offered : state.purchaseOptions) {
                if (request.getSubscriptionOptionId() != null && offered.id == request.getSubscriptionOptionId()) {
                    option = offered;
                }
            }
            if (option == null) {
                throw new StandInBackend.Failure(400, "TException", "This option is no longer offered");
            }
            if (!String.valueOf(option.payCents).equals(request.getAmount())) {
                throw new StandInBackend.Failure(400, "TException", name(option) + " now costs " + money(option.payCents));
            }
            String nonce = request.getPaymentNonce() != null ? request.getPaymentNonce().getNonce() : null;
            String method = null;
            for (BackendState.Card card : rider.cards) {
                if (method == null && card.isDefault) {
                    method = card.cardType + " •••• " + card.lastFour;
                }
            }
            if (method == null && nonce == null) {
                throw new StandInBackend.Failure(400, "PaymentError", "Add a payment method to buy " + name(option));
            }
            // the nonce is charged where the app got one (e.g. from Google Pay); the rider's method names it
            if (!backend.paymentGateway.charge(rider.email, nonce != null ? nonce : method, option.payCents)) {
                throw new StandInBackend.Failure(400, "PaymentError", "No payment was made with " + (method != null ? method : nonce) + ": "
                        + name(option) + " was not bought");
            }
            if (option.passDays > 0) {
                rider.pass = option;
                rider.passExpiresTs = System.currentTimeMillis() / 1000 + option.passDays * 86400L;
            } else {
                rider.creditCents += option.creditCents;
            }
            return new PurchaseResponse(uuid(), "You bought " + name(option), balance(rider));
        });

        backend.route("/account/rider/credit/autorefill", call -> {
            BackendState.Rider rider = call.rider();
            rider.autoRefill = Boolean.TRUE.equals(call.read(AutoRefillRequest.class).isDoAutoRefill());
            return new AutoRefillResponse(uuid(), balance(rider));
        });
    }

    private static String name(BackendState.PurchaseOption option) {
        return option.passDays > 0 ? option.name : money(option.creditCents) + " of ride credit";
    }

    /** The city's ride credit options (passes false) or passes (true), as the account offers them. */
    static List<SubscriptionOption> options(BackendState state, boolean passes) {
        List<SubscriptionOption> options = new ArrayList<>();
        for (BackendState.PurchaseOption option : state.purchaseOptions) {
            if (option.passDays > 0 == passes) {
                options.add(new SubscriptionOption(option.id, option.payCents, null, "EUR", null, true, name(option), null,
                        passes ? "Unlimited rides for " + option.passDays + " days" : "You save " + money(option.creditCents - option.payCents)));
            }
        }
        return options;
    }

    /** The rider's balance: the ride credit and whether it is refilled automatically. */
    static AccountBalance balance(BackendState.Rider rider) {
        return build(AccountBalance.class, "balance", 0, "balance_ride_credit", rider.creditCents / 100.0,
                "balance_str", money(0), "balance_ride_credit_left_str", money(rider.creditCents) + " of ride credit",
                "do_auto_refill", rider.autoRefill);
    }

    /** The pass the rider holds, null when none or when it ended. */
    static ActiveSubscription activePass(BackendState.Rider rider) {
        return rider.pass == null || rider.passExpiresTs < System.currentTimeMillis() / 1000 ? null
                : new ActiveSubscription(rider.pass.id, rider.pass.name, rider.passExpiresTs, null);
    }
}
