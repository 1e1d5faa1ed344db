package via.rider.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.account.AccountField;
import via.rider.frontend.account.ConfigurationLinks;
import via.rider.frontend.account.RiderAccount;
import via.rider.frontend.account.SignUpRestrictions;
import via.rider.frontend.account.WebLoginConfig;
import via.rider.frontend.entity.config.menu.MenuMetadata;
import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.profile.PersonName;
import via.rider.frontend.entity.social.ShareInfo;
import via.rider.frontend.entity.social.SocialLink;
import via.rider.frontend.entity.verification.WebViewState;
import via.rider.frontend.request.concession.LoginRequest;
import via.rider.frontend.request.concession.PhoneVerificationCheckRequest;
import via.rider.frontend.request.concession.ProfileUpdateRequest;
import via.rider.frontend.request.concession.VerificationStartRequest;
import via.rider.frontend.request.concession.support.ExternalLoginValidateRequest;
import via.rider.frontend.response.AccountAvailabilityResponse;
import via.rider.frontend.response.AccountCreateResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.ConfigurationResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.ExternalLoginResponse;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.LocationResponse;
import via.rider.frontend.response.LogOutResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.PasswordForgotResponse;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.frontend.response.ResendEmailResponse;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.ride.auth.BookingRequest;

import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.map;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 1: sign-in, sign-up, phone verification, the rider's account, start-up
 * configuration, feature toggles and share configuration.
 */
final class SessionRoutes {

    private SessionRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        backend.route("/account/rider/login", call -> {
            LoginRequest request = call.read(LoginRequest.class);
            BackendState.Rider rider = state.riderByEmail(request.getEmail());
            if (rider == null || rider.password == null || !rider.password.equals(request.getPassword())) {
                throw new StandInBackend.Failure(401, "AuthError", "The e-mail or password is incorrect");
            }
            // a rider who signed in here before is greeted back
            return new LoginResponse(uuid(), new BookingRequest(rider.id, state.issueToken(rider)),
                    rider.signIns++ > 0 ? "Welcome back, " + rider.firstName : null);
        });

        backend.route("/account/rider/external_login/validate", call -> {
            ExternalLoginValidateRequest request = call.read(ExternalLoginValidateRequest.class);
            // the id token stands for an e-mail address here: the rider who signed up with this identity, or one
            // with that e-mail, signs in; another signs up, tied to the identity (integration and token)
            String email = request.getIdToken();
            String identity = request.getIntegrationName() + ":" + email;
            WebLoginConfig integration = state.integrations.get(request.getIntegrationName());
            if (integration == null || email == null || email.isEmpty()) {
                // the city has no such integration, or its page handed on no token: the organisation refused the rider
                String refusal = integration == null ? "This city offers no sign-in named " + request.getIntegrationName()
                        : integration.getLoginErrorMessage() != null ? integration.getLoginErrorMessage() : "Your organisation did not sign you in";
                return new ExternalLoginResponse(uuid(), null, null, build(via.rider.frontend.booking.ride.RideError.class, "message", refusal,
                        "announcement", map("title", "Sign-in refused", "body", refusal, "buttons", Arrays.asList(map("label", "Try again")))));
            }
            BackendState.Rider rider = state.riders.values().stream().filter(known -> identity.equals(known.externalLogin))
                    .findFirst().orElse(state.riderByEmail(email));
            if (rider != null) {
                return new ExternalLoginResponse(uuid(),
                        build(via.rider.frontend.booking.account.ExistingUser.class,
                                "whos_asking", new BookingRequest(rider.id, state.issueToken(rider))),
                        null, null);
            }
            String name = email == null || !email.contains("@") ? "" : email.substring(0, email.indexOf('@'));
            String[] known = email == null ? null : state.identityProviderUsers.get(email);
            return new ExternalLoginResponse(uuid(), null,
                    build(via.rider.frontend.booking.account.NewUserDetails.class,
                            "first_name", known != null ? known[0] : name, "last_name", known != null ? known[1] : null,
                            "phone_number", known != null ? known[2] : null, "country_code", known != null ? known[3] : null,
                            "email", email, "external_login_details", identity),
                    null);
        });

        backend.route("/account/rider/sso_login_url/get", call -> {
            String name = call.text("integration_name");
            WebLoginConfig integration = name == null ? null : state.integrations.get(name);
            if (integration == null || !"SAML".equals(integration.getWebIntegrationType())) {
                throw new StandInBackend.Failure(400, "TException", "No SAML integration is named " + name);
            }
            // the identity provider's page, with a new SAML request for this sign-in
            return new SsoLoginUrlResponse(uuid(), integration.getLoginUrl() + "?SAMLRequest=" + uuid());
        });

        backend.route("/account/rider/password/forgot", call -> {
            BackendState.Rider rider = state.riderByEmail(call.text("email"));
            if (rider == null) {
                throw new StandInBackend.Failure(400, "TException", "No account uses this e-mail address");
            }
            return new PasswordForgotResponse(uuid(), "We sent a message to " + rider.phone + " to set a new password");
        });

        backend.route("/account/rider/phone/verification/start", call -> {
            VerificationStartRequest request = call.read(VerificationStartRequest.class);
            String phone = e164(request.getPhone());
            if (phone == null || !phone.matches("\\+[0-9]{8,15}")) {
                throw new StandInBackend.Failure(400, "PhoneVerificationUserError", "This phone number is not valid", null, true);
            }
            state.issueCode(phone);
            return new VerificationResponse(uuid(), true, null);
        });

        backend.route("/account/rider/phone/verification/check", call -> {
            PhoneVerificationCheckRequest request = call.read(PhoneVerificationCheckRequest.class);
            String phone = e164(request.getPhone());
            String issued = phone == null ? null : state.codes.get(phone);
            if (issued == null) {
                throw new StandInBackend.Failure(400, "PhoneVerificationGeneralError", "No code was sent to this number");
            }
            if (!issued.equals(request.getCode())) {
                throw new StandInBackend.Failure(400, "PhoneVerificationUserError", "The code is incorrect", null, false);
            }
            state.codes.remove(phone);
            // a number from another country than the city's is checked on a web page as well
            boolean abroad = !phone.startsWith("+" + BackendState.COUNTRY_PHONE_CODE);
            return new VerificationResponse(uuid(), true,
                    abroad ? new WebViewState("verification", "phone_verification") : new WebViewState(null, null));
        });

        backend.route("/account/rider/check_availability", call -> {
            String email = call.body.path("rider_info").path("contact_details").path("email").asText(null);
            boolean available = email == null || state.riderByEmail(email) == null;
            return new AccountAvailabilityResponse(uuid(), available, available ? null : "This e-mail address is already registered");
        });

        backend.route("/account/rider/create", call -> {
            via.rider.frontend.request.concession.AccountCreateRequest request =
                    call.read(via.rider.frontend.request.concession.AccountCreateRequest.class);
            via.rider.frontend.account.AccountProfileRequest info = request.getRiderInfo();
            String email = info == null || info.getContactDetails() == null ? null : info.getContactDetails().getEmail();
            if (email == null || state.riderByEmail(email) != null) {
                throw new StandInBackend.Failure(400, "TException", email == null ? "An e-mail address is needed" : "This e-mail address is already registered");
            }
            PersonName name = info.getPersonName();
            BackendState.Rider rider = state.addRider(email, info.getPassword(),
                    name == null ? null : name.getFirstName(), name == null ? null : name.getLastName(),
                    e164(info.getContactDetails().getPhone()));
            rider.externalLogin = info.getExternalLoginDetails();
            if (info.getPaymentMethodForInit() != null) {
                PaymentRoutes.store(state, rider, info.getPaymentMethodForInit(), null);
            }
            if (state.verifyEmailAtSignUp) {
                state.sendEmailVerification(rider);
            }
            return new AccountCreateResponse(uuid(), new BookingRequest(rider.id, state.issueToken(rider)),
                    riderAccount(rider), "Welcome, " + rider.firstName, null, null, null, null, !state.verifyEmailAtSignUp ? null
                            : verifyEmailAnnouncement(rider, "We sent a link to " + rider.email + " to verify your email address"));
        });

        backend.route("/account/rider/get", call -> {
            BackendState.Rider rider = call.rider();
            List<AccountField> concessions = RideRoutes.concessionFields(rider);
            return build(AccountResponse.class,
                    "uuid", uuid(),
                    "rider_account", riderAccount(rider),
                    "concessions_settings", concessions,
                    "wav_info", map("is_wav", rider.wavRequired, "wav_title", "Wheelchair accessible vehicle"),
                    "personas", PaymentRoutes.persona(rider),
                    "subscription_purchase_options", PurchaseRoutes.options(state, true),
                    "credit_purchase_options", PurchaseRoutes.options(state, false),
                    "waive_surcharge_threshold", 0);
        });

        backend.route("/account/rider/profile/update", call -> {
            BackendState.Rider rider = call.rider();
            AccountCreateRequest profile = call.read(ProfileUpdateRequest.class).getRiderProfile();
            if (profile != null) {
                if (profile.getName() != null) {
                    rider.firstName = profile.getName().getFirstName();
                    rider.lastName = profile.getName().getLastName();
                }
                if (profile.getContact() != null) {
                    if (profile.getContact().getEmail() != null) {
                        rider.email = profile.getContact().getEmail();
                    }
                    String phone = e164(profile.getContact().getPhone());
                    if (phone != null) {
                        rider.phone = phone;
                    }
                }
                rider.wavRequired = profile.isWavRequired();
                rider.personaId = profile.getPersonaId();
            }
            return new ProfileUpdateResponse(uuid(), profile(rider), "Your profile was updated", null);
        });

        backend.route("/account/rider/logout", call -> {
            call.rider();
            state.tokens.remove(call.body.path("whos_asking").path("auth_token").asText());
            return new LogOutResponse(uuid());
        });

        backend.route("/account/rider/email/verification/resend", call -> {
            BackendState.Rider rider = call.rider();
            if (!rider.emailVerified) {
                state.sendEmailVerification(rider);
            }
            return new ResendEmailResponse(uuid(), emailVerificationState(rider));
        });

        // the link of the verification email, opened in the rider's mail
        backend.route("/web/email/verify", call -> {
            for (BackendState.Rider rider : state.riders.values()) {
                if (call.query.get("token") != null && call.query.get("token").equals(rider.emailVerificationToken)) {
                    rider.emailVerified = true;
                    rider.emailVerificationToken = null;
                    return map("email", rider.email, "state", "VERIFIED");
                }
            }
            throw new StandInBackend.Failure(404, "TException", "This link is no longer valid");
        });

        backend.route("/account/rider/configuration", call -> {
            String base = backend.getBaseUrl();
            ObjectNode answer = StandInBackend.MAPPER.valueToTree(new ConfigurationResponse2(uuid(),
                    new ConfigurationLinks(base + "web/privacy", base + "web/faq", base + "web/subscription_terms", base + "web/terms"),
                    null,
                    build(MenuMetadata.class, "city_id", call.body.path("city_id").asLong(BackendState.CITY_ID), "version", 1,
                            "menu_items", Arrays.asList(map("type", "edit_profile", "label", "Profile"),
                                    map("type", "ride_credit", "label", "Ride credit"), map("type", "viapass", "label", "Pass"),
                                    map("type", "billing", "label", "Billing"),
                                    map("type", "ride_history", "label", "History"), map("type", "scheduled_rides", "label", "Scheduled rides"),
                                    map("type", "favorites", "label", "Favorites"), map("type", "promo_codes", "label", "Promo codes"),
                                    map("type", "feedback", "label", "Feedback"),
                                    map("type", "help_center", "label", "Help"))),
                    new LinkedHashMap<>(state.integrations),
                    build(SignUpRestrictions.class, "disable_via_login", false, "disable_via_signup", false)));
            if (state.inboxEnabled) {
                ((com.fasterxml.jackson.databind.node.ArrayNode) answer.path("menu_metadata").path("menu_items"))
                        .add(StandInBackend.MAPPER.valueToTree(map("type", "inbox", "label", "Inbox")));
            }
            // the app configuration under its JSON names only: written from AppConfig it would also
            // carry its unannotated getters (nextRidesVisibleTabs...), which the app can't read
            answer.set("app_configuration", StandInBackend.MAPPER.valueToTree(map("time_since_last_heartbeat_in_seconds", 30,
                    "isWebPaymentProcessor", state.webPaymentProcessor,
                    "concession_toggle", map("concession_id", 2, "show_on_map", true),
                    "prescheduled_display_status_info", Arrays.asList(map("type", NextRidesRoutes.BOOKED, "color", "#1E88E5")))));
            return answer;
        });

        backend.route("/ops/rider/feature_toggles/get", call -> {
            Map<String, Boolean> toggles = new LinkedHashMap<>();
            toggles.put("allow_prescheduling_rides", true);
            toggles.put("prescheduling_v3", true);
            toggles.put("block_on_demand_booking", state.blockOnDemandBooking);
            toggles.put("verify_with_3ds", state.verifyWith3ds);
            toggles.put("show_travel_reason_popup", false);
            toggles.put("google_proxy_enabled", false);
            toggles.put("show_poi_overlay", true);
            toggles.put("plus_one_types", true);
            return new FeatureToggleResponse(uuid(), toggles, state.supportedPaymentMethods);
        });

        backend.route("/account/rider/share/get", call -> {
            BackendState.Rider rider = call.rider();
            String code = referralCode(rider);
            String url = backend.getBaseUrl() + "web/invite/" + code;
            // named after the rider's city, the one the request is for (the first city where it names none served)
            String cityName = BackendState.CITY_NAME;
            for (BackendState.City city : BackendState.CITIES) {
                cityName = city.id == call.body.path("city_id").asLong() ? city.name : cityName;
            }
            String message = "Ride with me in " + cityName + ": use my code " + code;
            List<ShareInfo> share = new ArrayList<>();
            // the channels under the names the app's ShareFactory knows
            for (String type : new String[]{"SMS", "Email", "Whatsapp", "Facebook", "Twitter", "Native"}) {
                share.add(new ShareInfo(type, message + " " + url, "A free ride for you", message + "\n" + url, url, url));
            }
            return new LocationResponse(uuid(), share,
                    Arrays.asList(new SocialLink("Facebook", backend.getBaseUrl() + "web/facebook", "rider-app"),
                            new SocialLink("Twitter", backend.getBaseUrl() + "web/twitter", "rider-app")),
                    code);
        });

        backend.route("/account/general/config/get", call -> {
            Map<String, String> known = new LinkedHashMap<>();
            known.put("contact_us_email_address", "support@example.com");
            known.put("support_phone_number", "+33400000000");
            Map<String, String> answer = new LinkedHashMap<>();
            for (com.fasterxml.jackson.databind.JsonNode key : call.body.path("keys")) {
                if (known.containsKey(key.asText())) {
                    answer.put(key.asText(), known.get(key.asText()));
                }
            }
            return new ConfigurationResponse(uuid(), answer.isEmpty() ? known : answer);
        });
    }

    static String e164(PhoneDetails phone) {
        return phone == null ? null : phone.getE164Format();
    }

    static String referralCode(BackendState.Rider rider) {
        return ((rider.firstName == null ? "RIDER" : rider.firstName.toUpperCase()) + rider.id);
    }

    static AccountCreateRequest profile(BackendState.Rider rider) {
        return new AccountCreateRequest(new PersonName(rider.firstName, rider.lastName),
                new ContactDetails(rider.email, new PhoneDetails(rider.phone, null)), rider.wavRequired, rider.personaId);
    }

    static RiderAccount riderAccount(BackendState.Rider rider) {
        return build(RiderAccount.class,
                "rider_profile", profile(rider),
                "account_balance", PurchaseRoutes.balance(rider),
                "activated", true,
                "active_subscription", PurchaseRoutes.activePass(rider),
                "referral_code", referralCode(rider),
                "payment_methods_details", PaymentRoutes.methodDetails(rider),
                "email_verification_state", emailVerificationState(rider));
    }

    /** Tells the rider to open the verification email's link, with a button to send it again and one to open the mail. */
    static via.rider.infra.entity.announcement.Announcement verifyEmailAnnouncement(BackendState.Rider rider, String body) {
        return build(via.rider.infra.entity.announcement.Announcement.class, "title", "Verify your email address", "body", body,
                "buttons", Arrays.asList(map("label", "Resend email", "action", "resend_email"),
                        map("label", "Open mail", "action", "open_mail")));
    }

    /** The state of the rider's email address, with the warning the address bar shows until it is verified. */
    static via.rider.frontend.ride.email.EmailVerificationState emailVerificationState(BackendState.Rider rider) {
        return build(via.rider.frontend.ride.email.EmailVerificationState.class,
                "state", rider.emailVerified ? "VERIFIED" : "NOT_VERIFIED",
                "warning_title", rider.emailVerified ? null : "Please verify your email address " + rider.email);
    }
}
