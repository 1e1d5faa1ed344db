package via.rider.backend;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * Stand-in for the rider app's backend (the ViaApi paths) and for the Google web services the app
 * calls (GoogleApi): a small HTTP server on 127.0.0.1 and a free port. It keeps riders, codes,
 * tokens, rides and settings in memory ({@link BackendState}) and computes each answer from the
 * request and that state. Bodies are read and written with the app's own request and response
 * classes and Jackson set up as APIManager sets it up, so the JSON names agree. Failures come back
 * as a non-2xx status with the body the app's senders decode ({@link ErrorResponse}).
 */
public final class StandInBackend {

    /** The rider the stand-in knows from the start; tests and the start runner sign in with it. */
    public static final String KNOWN_RIDER_EMAIL = "rider@example.com";
    public static final String KNOWN_RIDER_PASSWORD = "secret-ride-42";

    /** A JSON handler: gets the parsed body (or the query, for GET), returns the answer object. */
    interface Route {
        Object answer(Call call) throws Failure;
    }

    /** One request as a handler sees it. */
    static final class Call {
        final String path;
        final JsonNode body;
        final Map<String, String> query;
        final StandInBackend backend;

        Call(String path, JsonNode body, Map<String, String> query, StandInBackend backend) {
            this.path = path;
            this.body = body;
            this.query = query;
            this.backend = backend;
        }

        /** The body as the app's request class. */
        <T> T read(Class<T> type) {
            try {
                return MAPPER.treeToValue(body, type);
            } catch (IOException e) {
                throw new IllegalArgumentException("body of " + path + " is no " + type.getSimpleName() + ": " + e.getMessage(), e);
            }
        }

        /** The rider the body's whos_asking speaks for; an unknown id or token is an AuthError. */
        BackendState.Rider rider() throws Failure {
            JsonNode who = body == null ? null : body.get("whos_asking");
            BookingRequest credentials = who == null || who.isNull() ? null : MAPPER.convertValue(who, BookingRequest.class);
            BackendState.Rider rider = credentials == null ? null : backend.state.riderForToken(credentials.getAuthToken());
            if (rider == null || credentials.getId() == null || rider.id != credentials.getId()) {
                throw new Failure(401, "AuthError", "Please log in again");
            }
            return rider;
        }

        String text(String field) {
            JsonNode node = body == null ? null : body.get(field);
            return node == null || node.isNull() ? null : node.asText();
        }
    }

    /** An error answer: HTTP status and the APIError type the app should raise. */
    static final class Failure extends Exception {
        final int status;
        final String type;
        final String frontendError;
        final Boolean illegalPhone;
        /** What the app shows for the error, with its buttons (null: the message alone). */
        Announcement announcement;

        Failure(int status, String type, String message) {
            this(status, type, message, null, null);
        }

        Failure(int status, String type, String message, String frontendError, Boolean illegalPhone) {
            super(message);
            this.status = status;
            this.type = type;
            this.frontendError = frontendError;
            this.illegalPhone = illegalPhone;
        }

        Failure(int status, String type, String message, Announcement announcement) {
            this(status, type, message);
            this.announcement = announcement;
        }
    }

    /** The settings of via.rider.infra.frontend.APIManager.getObjectMapper. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING)
            .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.WRITE_ENUMS_USING_INDEX);

    /** Used to build answers from name/value pairs: a name the app's class doesn't have fails. */
    private static final ObjectMapper STRICT = MAPPER.copy().enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * An instance of the app's class {@code type} made from JSON name/value pairs (values may be
     * app objects, maps, lists or plain values).
     */
    static <T> T build(Class<T> type, Object... namesAndValues) {
        return STRICT.convertValue(map(namesAndValues), type);
    }

    static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The city's payment provider as the backend charges riders through it (a purchase). Billing
     * can't be had here: this stand-in never reports a payment as made; only a test may hand in one
     * that does ({@link #configurePaymentGateway}).
     */
    public interface PaymentGateway {
        /** Charges the rider this many cents with the method (a nonce or a stored card); whether the payment was made. */
        boolean charge(String riderEmail, String method, int cents);
    }

    final BackendState state;
    PaymentGateway paymentGateway = (riderEmail, method, cents) -> false;
    private final Map<String, Route> routes = new HashMap<>();
    /** The city id each request named, in the order they came. */
    private final List<Long> citiesAsked = new ArrayList<>();
    private HttpServer server;
    private String baseUrl;

    public StandInBackend() {
        state = new BackendState();
        state.addRider(KNOWN_RIDER_EMAIL, KNOWN_RIDER_PASSWORD, "Dana", "Rider", "+12125550100");
        state.riderByEmail(KNOWN_RIDER_EMAIL).businessPersonaId = state.nextId();
        state.riderByEmail(KNOWN_RIDER_EMAIL).businessEmail = "dana@work.example.com";
        SessionRoutes.register(this);
        MapRoutes.register(this);
        RideRoutes.register(this);
        PaymentRoutes.register(this);
        SupportRoutes.register(this);
        TripExtrasRoutes.register(this);
        NextRidesRoutes.register(this);
        ScheduleRoutes.register(this);
        PurchaseRoutes.register(this);
        TransitRoutes.register(this);
        HistoryAndPromoRoutes.register(this);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on 127.0.0.1 and a free port. */
    public synchronized StandInBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Configures a login integration for the city, as the server's operator does: the rider
     * configuration then carries it under its name (a web login, or "IDM_GOOGLE" for Google sign-in).
     */
    public StandInBackend configureLoginIntegration(String name, String type, String loginUrl, String redirectUrl,
                                                    String webClientKey, String loginErrorMessage) {
        synchronized (state) {
            state.integrations.put(name, new via.rider.frontend.account.WebLoginConfig(null, null, redirectUrl, loginUrl,
                    type, webClientKey, loginErrorMessage));
        }
        return this;
    }

    /**
     * Makes the city a web payment processor, as the server's operator does: the app configuration
     * then says so, and riders add payment methods through the provider's hosted page.
     */
    public StandInBackend configureWebPaymentProcessor(boolean webPaymentProcessor) {
        synchronized (state) {
            state.webPaymentProcessor = webPaymentProcessor;
        }
        return this;
    }

    /**
     * Makes the city's rides for pass holders only, as the server's operator does: a rider without a
     * pass then gets no proposals but the offer of a pass.
     */
    public StandInBackend configurePassRequired(boolean passRequired) {
        synchronized (state) {
            state.passRequired = passRequired;
        }
        return this;
    }

    /**
     * Gives the city's riders an inbox, as the server's operator does: the side menu then offers it.
     */
    public StandInBackend configureInbox(boolean inboxEnabled) {
        synchronized (state) {
            state.inboxEnabled = inboxEnabled;
        }
        return this;
    }

    /**
     * Makes the city block booking rides now, as the server's operator does: the feature toggles
     * then tell the app so, and its riders schedule their rides in the trip's timeslots.
     */
    public StandInBackend configureOnDemandBookingBlocked(boolean blockOnDemandBooking) {
        synchronized (state) {
            state.blockOnDemandBooking = blockOnDemandBooking;
        }
        return this;
    }

    /**
     * Makes the city offer rides combined with public transport, as the server's operator does: a
     * trip between places nearest to different stations then also gets a multi-leg proposal.
     */
    public StandInBackend configureMultilegRoutes(boolean multilegRoutes) {
        synchronized (state) {
            state.multilegRoutes = multilegRoutes;
        }
        return this;
    }

    /**
     * Whether the city verifies a new rider's email address, as the server's operator sets it (on by
     * default): when off, a sign-up sends no verification link and the new rider is only welcomed.
     */
    public StandInBackend configureEmailVerification(boolean verifyEmailAtSignUp) {
        synchronized (state) {
            state.verifyEmailAtSignUp = verifyEmailAtSignUp;
        }
        return this;
    }

    /**
     * Sets the city's pricing scheme, as the server's operator does: a surcharge of this many percent
     * on fares (0 for none), which riders are told of in the pricing popup the app shows at showMethod.
     */
    public StandInBackend configurePricingScheme(int surchargePercent, String showMethod) {
        synchronized (state) {
            state.surchargePercent = surchargePercent;
            state.surchargeShowMethod = showMethod;
        }
        return this;
    }

    /**
     * A card the rider put in their Google Pay wallet and chose on another device, as the account
     * then lists it: a Google Pay method through the Braintree provider, now the rider's default.
     */
    public StandInBackend storeGooglePay(String email, String lastFour) {
        return storeDefaultCard(email, lastFour, "Google Pay", "GOOGLE_PAY", "BRAINTREE");
    }

    /**
     * Sets the city's payment provider (BRAINTREE, ADYEN or CREDIT_GUARD) and whether its payments
     * go through 3-D Secure, as the server's operator does: riders then add cards through that
     * provider, and the feature toggles ask the app for the 3-D Secure step.
     */
    public StandInBackend configurePaymentProvider(String provider, boolean verifyWith3ds) {
        synchronized (state) {
            state.paymentProvider = provider;
            state.verifyWith3ds = verifyWith3ds;
        }
        return this;
    }

    /** The payment provider that purchases are charged through (see {@link PaymentGateway}). */
    public StandInBackend configurePaymentGateway(PaymentGateway gateway) {
        synchronized (state) {
            paymentGateway = gateway;
        }
        return this;
    }

    /** Sets the payment methods the city supports (server names, e.g. credit_card, cash), as the server's operator does. */
    public StandInBackend configureSupportedPaymentMethods(String... methods) {
        synchronized (state) {
            state.supportedPaymentMethods = java.util.Arrays.asList(methods);
        }
        return this;
    }

    /** A user of the single-sign-on identity provider (its id token stands for the e-mail), with the phone (E.164) it knows. */
    public StandInBackend addIdentityProviderUser(String email, String firstName, String lastName, String phone, String countryIso) {
        synchronized (state) {
            state.identityProviderUsers.put(email, new String[]{firstName, lastName, phone, countryIso});
        }
        return this;
    }

    /** A card the rider added on another device through the city's payment provider, now the rider's default. */
    public StandInBackend storeCard(String email, String lastFour) {
        synchronized (state) {
            return storeDefaultCard(email, lastFour, "Visa", "CREDIT_CARD", state.paymentProvider);
        }
    }

    /** Adds the card to the rider's account as the rider's default method. */
    private StandInBackend storeDefaultCard(String email, String lastFour, String cardType, String method, String provider) {
        synchronized (state) {
            BackendState.Rider rider = state.riderByEmail(email);
            for (BackendState.Card card : rider.cards) {
                card.isDefault = false;
            }
            BackendState.Card card = new BackendState.Card(state.nextId(), lastFour, cardType, method, provider);
            card.isDefault = true;
            rider.cards.add(card);
        }
        return this;
    }

    /** The server's base URL, with a trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The last verification code sent to this phone number (what its SMS or call says), or null. */
    public String lastCodeSentTo(String phone) {
        synchronized (state) {
            return state.codes.get(phone);
        }
    }

    /**
     * A rider who signed up elsewhere (as /account/rider/create does): the account exists and the
     * verification email is sent, not yet opened.
     */
    public StandInBackend signUpRider(String email, String password, String firstName, String lastName, String phone) {
        synchronized (state) {
            state.sendEmailVerification(state.addRider(email, password, firstName, lastName, phone));
        }
        return this;
    }

    /** The link of the last verification email sent to this address (what the email says), or null. */
    public String lastEmailVerificationLinkSentTo(String email) {
        synchronized (state) {
            BackendState.Rider rider = state.riderByEmail(email);
            return rider == null || rider.emailVerificationToken == null ? null
                    : baseUrl + "web/email/verify?token=" + rider.emailVerificationToken;
        }
    }

    /** The city ids the requests so far named (the city a request is made for), in the order they came. */
    public List<Long> citiesAskedFor() {
        synchronized (citiesAsked) {
            return new ArrayList<>(citiesAsked);
        }
    }

    /** Whether the rider reported a lost item for this ride (through the support action). */
    public boolean isLostItemReported(long rideId) {
        synchronized (state) {
            return state.lostItemReports.contains(rideId);
        }
    }

    /** Whether this auth token still speaks for a rider (it stops when the rider logs out). */
    public boolean isSignedIn(String authToken) {
        synchronized (state) {
            return state.riderForToken(authToken) != null;
        }
    }

    /** The tip given for this ride (what the rider's card is charged for it), in cents, or null. */
    public Integer tipGivenFor(long rideId) {
        synchronized (state) {
            BackendState.Ride ride = state.rides.get(rideId);
            return ride == null ? null : ride.tipCents;
        }
    }

    /** How many times the rider asked the driver of this ride to call, 0 for no such ride. */
    public int driverCallsRequestedFor(long rideId) {
        synchronized (state) {
            BackendState.Ride ride = state.rides.get(rideId);
            return ride == null ? 0 : ride.driverCallRequests;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, error("TException", "No such path: " + path, null, null));
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonNode body;
            if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
                // a form post (the CreditGuard payment form): its fields join the query
                query.putAll(query(new String(raw, StandardCharsets.UTF_8)));
                body = MAPPER.createObjectNode();
            } else {
                body = raw.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(raw);
            }
            if (body.has("city_id")) {
                synchronized (citiesAsked) {
                    citiesAsked.add(body.get("city_id").asLong());
                }
            }
            Call call = new Call(path, body, query, this);
            Object answer;
            synchronized (state) {
                answer = route.answer(call);
            }
            send(exchange, 200, MAPPER.writeValueAsBytes(answer));
        } catch (Failure failure) {
            send(exchange, failure.status, MAPPER.writeValueAsBytes(new ErrorResponse(failure.type, failure.getMessage(),
                    failure.frontendError, failure.announcement, null, failure.illegalPhone, null)));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            send(exchange, 400, error("TException", "The body is no JSON: " + e.getOriginalMessage(), null, null));
        } catch (RuntimeException e) {
            send(exchange, 500, error("TException", String.valueOf(e.getMessage()), null, null));
        }
    }

    private static byte[] error(String type, String message, String frontendError, Boolean illegalPhone) throws IOException {
        return MAPPER.writeValueAsBytes(new ErrorResponse(type, message, frontendError, null, null, illegalPhone, null));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The map proxy's params as a query map (the proxy body carries Google's query parameters). */
    static Map<String, String> params(JsonNode body) {
        Map<String, String> params = new HashMap<>();
        JsonNode node = body == null ? null : body.get("params");
        if (node instanceof ObjectNode) {
            node.fields().forEachRemaining(e -> params.put(e.getKey(), e.getValue().asText()));
        }
        return params;
    }
}
