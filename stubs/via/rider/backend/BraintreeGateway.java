package via.rider.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Braintree's gateway, the server behind the Braintree client stand-in
 * (com.braintreepayments.api): it keeps the card each nonce the client issued stands for, as its
 * masked number (first six and last four digits), which the backend looks up when a rider's
 * method arrives as a nonce. No payment is made.
 */
public final class BraintreeGateway {

    private static final Map<String, String> MASKS = new ConcurrentHashMap<>();

    private BraintreeGateway() {
    }

    /** Called by the client stand-in when it tokenizes a card: the nonce now stands for that number. */
    public static void vault(String nonce, String number) {
        MASKS.put(nonce, number.substring(0, 6) + "******" + number.substring(number.length() - 4));
    }

    /** The masked number of the card behind the nonce; empty for a nonce the gateway never issued. */
    static String mask(String nonce) {
        return nonce == null ? "" : MASKS.getOrDefault(nonce, "");
    }
}
