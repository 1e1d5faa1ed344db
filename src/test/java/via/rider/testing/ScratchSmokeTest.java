package via.rider.testing;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.backend.StandInBackend;

public class ScratchSmokeTest {
    static HttpClient http = HttpClient.newHttpClient();
    static ObjectMapper m = new ObjectMapper();
    String base;

    String post(String path, String body) throws Exception {
        HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(base + path.substring(1)))
                .POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json").build(),
                HttpResponse.BodyHandlers.ofString());
        System.out.println("### " + path + " -> " + r.statusCode() + " " + r.body());
        return r.body();
    }

    String get(String path) throws Exception {
        HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(base + path.substring(1))).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        System.out.println("### GET " + path + " -> " + r.statusCode() + " " + r.body());
        return r.body();
    }

    @Test
    public void smoke() throws Exception {
        StandInBackend s = new StandInBackend().start();
        base = s.getBaseUrl();
        JsonNode login = m.readTree(post("/account/rider/login", "{\"email\":\"rider@example.com\",\"password\":\"" + StandInBackend.KNOWN_RIDER_PASSWORD + "\"}"));
        String who = "\"whos_asking\":" + login.get("who_am_i");
        String w = "{" + who + "}";
        for (String p : new String[]{"/account/rider/get", "/account/rider/configuration", "/ops/rider/feature_toggles/get", "/account/rider/share/get",
                "/ops/rider/city/polygon/get", "/rider/trip/poi/get", "/account/rider/enjoy_ride/strings", "/account/rider/email/verification/resend",
                "/rider/trip/timeslots_methods", "/rider/trip/travelreasons/get", "/account/rider/pricing_scheme/popup", "/account/rider/concessions/get",
                "/account/rider/payment_method/available_methods", "/account/rider/credit_card/commuter_benefits", "/account/rider/live_support/action_list/get",
                "/rider/trip/support/action_list", "/ops/rider/maskedphone", "/ops/rider/ride/request_driver_call", "/ops/rider/ride/tipping"}) {
            post(p, w);
        }
        post("/account/rider/get", "{\"whos_asking\":{\"id\":1,\"auth_token\":\"bad\"}}");
        post("/account/general/config/get", "{" + who + ",\"keys\":[\"contact_us_email_address\"]}");
        post("/ops/rider/city/get", "{" + who + ",\"location\":{\"lat\":45.76,\"lng\":4.83}}");
        post("/ops/rider/polygon/whitelist", "{" + who + ",\"location\":{\"lat\":45.76,\"lng\":4.83}}");
        post("/account/rider/live_support/action_view/get", "{" + who + ",\"action_id\":\"email_us\"}");
        post("/account/rider/concessions/set", "{" + who + ",\"concession_id\":2,\"enable\":true}");
        post("/account/rider/phone/verification/start", "{\"phone\":{\"e164_format\":\"+33612345678\"},\"verification_type\":\"SMS\"}");
        post("/account/rider/phone/verification/check", "{\"phone\":{\"e164_format\":\"+33612345678\"},\"code\":\"9999\"}");
        post("/account/rider/phone/verification/check", "{\"phone\":{\"e164_format\":\"+33612345678\"},\"code\":\"1234\"}");
        post("/account/rider/create", "{\"rider_info\":{\"person_name\":{\"first_name\":\"Al\",\"last_name\":\"B\"},\"contact_details\":{\"email\":\"al@example.com\",\"phone\":{\"e164_format\":\"+33612345678\"}},\"password\":\"pw\"}}");
        post("/account/rider/external_login/validate", "{\"integration_name\":\"IDM_GOOGLE\",\"id_token\":\"new@example.com\"}");
        post("/account/rider/profile/update", "{" + who + ",\"rider_profile\":{\"name\":{\"first_name\":\"Dana\",\"last_name\":\"R\"},\"wav_required\":true}}");
        post("/account/rider/credit_card/add", "{" + who + ",\"payment_method_details\":{\"payment_method\":\"CREDIT_CARD\",\"payment_info\":{\"card_details\":{\"viewable_card_details\":{\"last_four_digits\":\"4242\",\"card_type\":\"Visa\"}}}}}");
        post("/account/rider/get", w);
        post("/account/rider/payment_method/create_session", "{" + who + ",\"amount\":\"1.00\"}");
        post("/account/rider/webview/details", "{" + who + ",\"stage\":\"add_payment_method\"}");
        post("/ops/rider/proposal/prescheduled/timeslots", "{" + who + ",\"origin\":{\"lat\":45.76,\"lng\":4.83},\"timeslot_method\":\"departure\"}");
        JsonNode props = m.readTree(post("/ops/rider/proposal/get", "{" + who + ",\"proposal_details\":{\"origin\":{\"coordinates\":{\"lat\":45.7578,\"lng\":4.8320}},\"destination\":{\"geocoded_address\":\"Part-Dieu\",\"coordinates\":{\"lat\":45.7606,\"lng\":4.8596}},\"passenger_count\":2}}"));
        String accept = post("/ops/rider/proposal/accept", "{" + who + ",\"proposal\":" + props.get("proposal") + "}");
        long ride = m.readTree(accept).path("ride_details").path("ride_id").asLong();
        post("/ops/rider/ride/cancel/fee", "{" + who + ",\"ride_id\":" + ride + "}");
        post("/ops/rider/heartbeat", w);
        post("/ops/rider/ride/cancel/fee", "{" + who + ",\"ride_id\":" + ride + "}");
        post("/rider/trip/passengercountchange/estimate", "{" + who + ",\"ride_id\":" + ride + ",\"new_count\":3}");
        post("/rider/trip/passengercountchange/update", "{" + who + ",\"ride_id\":" + ride + ",\"new_count\":3}");
        post("/rider/trip/ride/board", "{" + who + ",\"ride_id\":" + ride + "}");
        post("/ops/rider/heartbeat", w);
        post("/ops/rider/heartbeat", w);
        post("/ops/rider/heartbeat", w);
        post("/ops/rider/ride/feedback", "{" + who + ",\"ride_id\":" + ride + ",\"rating\":5}");
        post("/ops/rider/ride/tipping/post_ride", "{" + who + ",\"ride_id\":" + ride + ",\"tip_option_id\":2}");
        post("/ops/rider/ride/cancel", "{" + who + ",\"ride_id\":" + ride + "}");
        post("/rider/trip/map/api/get", "{" + who + ",\"request_type\":\"GEOCODE\",\"params\":{\"address\":\"perrache\"}}");
        get("/maps/api/geocode/json?key=k&latlng=45.7606,4.8590");
        get("/maps/api/place/autocomplete/json?input=gare&key=k");
        get("/maps/api/place/details/json?fields=geometry,name&placeid=place-perrache&key=k");
        get("/maps/api/directions/json?mode=walking&origin=45.75,4.83&destination=45.76,4.84&key=k");
        post("/account/rider/logout", w);
        post("/account/rider/get", w);
        s.stop();
    }
}
