package via.rider.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.creditcard.CardDetailsRequest;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethod2;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.request.concession.AddPaymentMethodResponse;
import via.rider.frontend.request.concession.CreditCardAddRequest;
import via.rider.frontend.request.concession.CreditCardEditRequest;
import via.rider.frontend.request.concession.CreditCardRemoveRequest;
import via.rider.frontend.request.concession.WebDetailsRequest;
import via.rider.frontend.response.AddCardResult;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.frontend.response.CommuterBenefitInfo;
import via.rider.frontend.response.CreditCardRemoveResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.frontend.response.WebDetailsResponse;

import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 4: payment methods. The rider's cards are kept in memory (add stores a
 * card and makes it the default, edit replaces it, remove drops it); the hosted payment pages and
 * the CreditGuard form are pages of this same server. No payment is ever taken.
 */
final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        // the methods the payment provider offers here (cards through the city's provider); the
        // city's supported payment methods (a feature toggle) decide which of them riders may add
        backend.route("/account/rider/payment_method/available_methods", call -> {
            // a new rider signing up asks before having an account
            if (call.text("whos_asking") != null) {
                call.rider();
            }
            return new AvailablePaymentMethodsResponse(uuid(), Arrays.asList(
                    new PaymentMethod2(PaymentMethodType.CREDIT_CARD, "Credit card", null, null, false, null, true,
                            PaymentProviderType.valueOf(state.paymentProvider), false),
                    new PaymentMethod2(PaymentMethodType.VOUCHER, "City voucher", backend.getBaseUrl() + "web/voucher", "Buy a voucher",
                            false, null, false, PaymentProviderType.CREDIT_GUARD, false),
                    new PaymentMethod2(PaymentMethodType.CASH, "Cash", null, null, true, null, false, null, false)));
        });

        // a session at the request's provider: Braintree gets a client token for it, Adyen the city's
        // card encryption key ("exponent|modulus" in hex), CreditGuard its form and terminal
        backend.route("/account/rider/payment_method/create_session", call -> {
            if (call.text("whos_asking") != null) {
                call.rider();
            }
            AddPaymentMethodResponse request = call.read(AddPaymentMethodResponse.class);
            String session = uuid();
            PaymentProviderType provider = request.getPaymentProviderType();
            // the amount the provider verifies with 3-D Secure: the request's where the city asks for it, else none
            String verified = state.verifyWith3ds ? request.getAmount() : "0";
            return new PaymentSessionResponse(uuid(), new BraintreeSession(
                    provider == PaymentProviderType.BRAINTREE ? "client-token-" + session : null, verified, request.getNonce(),
                    backend.getBaseUrl() + "payment/creditguard", session, "0962832", "EUR", "en", null,
                    provider == PaymentProviderType.ADYEN ? cardKey(state) : null));
        });

        // the CreditGuard form (form POST of sessionId and the deal as int_in): answers the gateway's
        // XML with a card token and the card's mask for the deal's card, as the gateway would; no
        // payment is made
        backend.route("/payment/creditguard", call -> {
            String session = call.query.get("sessionId");
            String deal = call.query.get("int_in");
            if (session == null || deal == null) {
                throw new StandInBackend.Failure(400, "PaymentError", "The payment form is incomplete");
            }
            String number = tag(deal, "cardNo").replaceAll("\\D", "");
            if (number.length() < 12) {
                return "<ashrait><response><result>036</result><message>Invalid card number</message></response></ashrait>";
            }
            return "<ashrait><response><result>000</result><doDeal><cardId>cg-" + uuid() + "</cardId><cardMask>"
                    + number.substring(0, 6) + "******" + number.substring(number.length() - 4) + "</cardMask><cardExpiration>"
                    + tag(deal, "cardExpiration") + "</cardExpiration></doDeal></response></ashrait>";
        });

        backend.route("/account/rider/credit_card/add", call -> {
            BackendState.Rider rider = call.rider();
            CreditCardAddRequest request = call.read(CreditCardAddRequest.class);
            BackendState.Card card = store(state, rider, request.getPaymentMethodDetails(), null);
            return new AddCardResult(uuid(), new ViewableCardDetails(card.lastFour, card.cardType, false),
                    "Card ending in " + card.lastFour + " added", card.id);
        });

        backend.route("/account/rider/credit_card/edit", call -> {
            BackendState.Rider rider = call.rider();
            CreditCardEditRequest request = call.read(CreditCardEditRequest.class);
            BackendState.Card old = null;
            for (BackendState.Card card : rider.cards) {
                if (request.getCardId() != null && card.id == request.getCardId()) {
                    old = card;
                }
            }
            if (old == null) {
                throw new StandInBackend.Failure(400, "CannotUpdateCreditCardError", "This card can't be updated");
            }
            rider.cards.remove(old);
            BackendState.Card card = store(state, rider, request.getPaymentMethodDetails(), old.id);
            return new AddCardResult(uuid(), new ViewableCardDetails(card.lastFour, card.cardType, false),
                    "Card ending in " + card.lastFour + " updated", card.id);
        });

        // the card leaves the account; the first one left becomes the default if the default left
        backend.route("/account/rider/credit_card/remove", call -> {
            BackendState.Rider rider = call.rider();
            CreditCardRemoveRequest request = call.read(CreditCardRemoveRequest.class);
            if (request.getCardId() == null || !rider.cards.removeIf(card -> card.id == request.getCardId())) {
                throw new StandInBackend.Failure(400, "TException", "This payment method can't be removed");
            }
            if (!rider.cards.isEmpty() && rider.cards.stream().noneMatch(card -> card.isDefault)) {
                rider.cards.get(0).isDefault = true;
            }
            return new CreditCardRemoveResponse(uuid(), true);
        });

        backend.route("/account/rider/credit_card/commuter_benefits", call -> {
            call.rider();
            return new CommuterBenefitInfo(uuid(), Collections.emptyList());
        });

        // the provider's hosted page for adding a method (form POST of what the rider types there):
        // a valid card gets a billing id, and the page goes on to its success address with it, where
        // the app takes it over; no payment is made
        backend.route("/web/add_payment_method", call -> {
            String number = String.valueOf(call.query.get("card_number")).replaceAll("\\D", "");
            if (number.length() < 12 || !luhn(number)) {
                throw new StandInBackend.Failure(400, "PaymentError", "The card number is not valid");
            }
            String billingId = "web-" + uuid();
            state.webBillingIds.put(billingId, new BackendState.Card(0, number.substring(number.length() - 4),
                    brand(number), "CREDIT_CARD", null));
            return StandInBackend.map("redirect", backend.getBaseUrl() + "web/add_payment_method/success?payment_token="
                    + billingId + "&payment_method_type=credit_card");
        });

        // the app asks for these pages without credentials (also before sign-up)
        backend.route("/account/rider/webview/details", call -> {
            WebDetailsRequest request = call.read(WebDetailsRequest.class);
            String stage = request.getStage() == null ? "" : request.getStage();
            String page = backend.getBaseUrl() + "web/" + stage;
            return new WebDetailsResponse(uuid(), page, page + "/success",
                    "add_payment_method".equals(stage) ? "Add a payment method" : "Payment", "PAYMENT");
        });
    }

    /**
     * A card field the app encrypted with the city's Adyen key ("adyenan0_1_1$" + RSA-wrapped AES key
     * + "$" + IV and AES-GCM data, all base64), read back with the private key: the field's value
     * in its JSON; empty when it can't be read.
     */
    private static String decrypt(BackendState state, String field, String name) {
        String[] parts = field == null ? new String[0] : field.split("\\$");
        if (parts.length != 3) {
            return "";
        }
        try {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.DECRYPT_MODE, state.cardKeys.getPrivate());
            byte[] key = rsa.doFinal(java.util.Base64.getDecoder().decode(parts[1]));
            byte[] payload = java.util.Base64.getDecoder().decode(parts[2]);
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.GCMParameterSpec(64, payload, 0, 12));
            byte[] json = aes.doFinal(payload, 12, payload.length - 12);
            return StandInBackend.MAPPER.readTree(json).path(name).asText("");
        } catch (java.security.GeneralSecurityException | java.io.IOException e) {
            return "";
        }
    }

    /** The public half of the city's card encryption keys at Adyen, as "exponent|modulus" in hex. */
    private static String cardKey(BackendState state) {
        if (state.cardKeys == null) {
            try {
                java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                state.cardKeys = generator.generateKeyPair();
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey) state.cardKeys.getPublic();
        return key.getPublicExponent().toString(16) + "|" + key.getModulus().toString(16);
    }

    /** Whether the digits pass the card number checksum (Luhn). */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    static BackendState.Card store(BackendState state, BackendState.Rider rider, PaymentMethodDetails2 details, Long id)
            throws StandInBackend.Failure {
        CardDetailsRequest card = details == null || details.getPaymentInfo() == null ? null : details.getPaymentInfo().getCardDetails();
        // a billing id the hosted payment page issued stands for the card the rider entered there
        BackendState.Card issued = details == null || details.getPaymentToken() == null ? null
                : state.webBillingIds.remove(details.getPaymentToken());
        ViewableCardDetails viewable = issued != null ? new ViewableCardDetails(issued.lastFour, issued.cardType, false)
                : card == null ? null : card.getViewableCardDetails();
        // the card's masked number: the CreditGuard gateway's answer, or the card behind a Braintree nonce
        String mask = details == null || details.getVoucherCode() == null ? BraintreeGateway.mask(details == null ? null : details.getPaymentToken())
                : tag(details.getVoucherCode(), "cardMask");
        // a card encrypted with the city's Adyen key: the card is the number read with the private key
        via.rider.frontend.entity.card.CreditCardDetails encrypted = details == null || details.getPaymentInfo() == null ? null
                : details.getPaymentInfo().getEncryptedCardDetails();
        if (encrypted != null) {
            String number = state.cardKeys == null ? "" : decrypt(state, encrypted.getEncryptedNumber(), "number");
            if (number.length() < 12 || !luhn(number)) {
                throw new StandInBackend.Failure(400, "PaymentError", "The card details could not be read");
            }
            viewable = new ViewableCardDetails(number.substring(number.length() - 4), brand(number), false);
        }
        String lastFour = viewable != null && viewable.getLastFourDigits() != null ? viewable.getLastFourDigits()
                : mask.length() >= 4 ? mask.substring(mask.length() - 4) : "0000";
        BackendState.Card stored = new BackendState.Card(id == null ? state.nextId() : id, lastFour,
                viewable != null && viewable.getCardType() != null ? viewable.getCardType() : brand(mask),
                details == null || details.getPaymentMethod() == null ? "CREDIT_CARD" : details.getPaymentMethod().name(),
                details == null || details.getPaymentProviderType() == null ? null : details.getPaymentProviderType().name());
        // a new card becomes the default; an edited one only where the app sends it as the default
        stored.isDefault = id == null || details == null || !Boolean.FALSE.equals(details.isDefault());
        for (BackendState.Card other : rider.cards) {
            other.isDefault = other.isDefault && !stored.isDefault;
        }
        rider.cards.add(stored);
        return stored;
    }

    /** The card's brand from the first digits of its (masked) number. */
    private static String brand(String number) {
        return number.startsWith("4") ? "Visa" : number.matches("(5[1-5]|2[2-7]).*") ? "Mastercard"
                : number.matches("3[47].*") ? "Amex" : "Card";
    }

    /** The text of the first element of that name in a gateway XML message; empty when absent. */
    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end);
    }

    /** The rider's current persona and its default method, as the account names them. */
    static Map<String, Object> persona(BackendState.Rider rider) {
        for (BackendState.Card card : rider.cards) {
            if (card.isDefault) {
                return StandInBackend.map("persona_id", rider.personaId == null ? rider.id : rider.personaId,
                        "payment_method_id", card.id, "payment_method_type", card.method,
                        "display_name", card.cardType + " •••• " + card.lastFour);
            }
        }
        return StandInBackend.map("persona_id", rider.personaId == null ? rider.id : rider.personaId);
    }

    /** The rider's stored methods as the account lists them. */
    static List<PaymentMethodDetails> methodDetails(BackendState.Rider rider) {
        List<PaymentMethodDetails> list = new ArrayList<>();
        for (BackendState.Card card : rider.cards) {
            list.add(StandInBackend.build(PaymentMethodDetails.class,
                    "id", card.id,
                    "payment_method", card.method,
                    "payment_provider_type", card.provider,
                    "is_default", card.isDefault,
                    "display_name", card.cardType + " •••• " + card.lastFour,
                    "credit_card_details", StandInBackend.map("viewable_card_details",
                            new ViewableCardDetails(card.lastFour, card.cardType, false), "is_default", card.isDefault)));
        }
        return list;
    }
}
