package via.rider.frontend.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.junit.Test;

import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.request.concession.LoginRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * The wire format of the backend calls, read and written with the settings of
 * APIManager.getObjectMapper: snake_case names, the whos_asking envelope, enums by name with
 * unknown values read as null, and the first commit's DTOs nested in the new answers.
 */
public class NetModelsJsonTest {

    private static ObjectMapper apiObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.disable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
        return objectMapper;
    }

    @Test
    public void requestsAndAnswersKeepTheBackendNames() throws Exception {
        ObjectMapper mapper = apiObjectMapper();

        // A login body carries the envelope and its own fields under snake_case names, and reads back.
        LoginRequest login = new LoginRequest(new BookingRequest(7L, "tok"), 3L,
                new ClientDetails("5.1", 51, "android", "15", "robolectric", "en_US"),
                "a@b.c", "pw", "dev-1", "key", null);
        JsonNode body = mapper.readTree(mapper.writeValueAsString(login));
        assertEquals(7L, body.path("whos_asking").path("id").asLong());
        assertEquals("tok", body.path("whos_asking").path("auth_token").asText());
        assertEquals(3L, body.path("city_id").asLong());
        assertEquals("5.1", body.path("client_details").path("app_version").asText());
        assertTrue(body.path("location").isMissingNode());
        LoginRequest read = mapper.readValue(body.toString(), LoginRequest.class);
        assertEquals("a@b.c", read.getEmail());
        assertEquals("tok", read.getWhosAsking().getAuthToken());

        // The login answer gives the credentials the app stores; unknown fields are ignored.
        LoginResponse loginResponse = mapper.readValue(
                "{\"uuid\":\"u1\",\"who_am_i\":{\"id\":42,\"auth_token\":\"t42\"},\"message\":\"hi\",\"extra\":1}",
                LoginResponse.class);
        assertEquals("u1", loginResponse.getUUID());
        assertEquals(Long.valueOf(42), loginResponse.getWhoAmI().getId());
        assertEquals("t42", loginResponse.getWhoAmI().getAuthToken());

        // A heartbeat: the ride's status and supplier by name, an unknown status read as null.
        HeartbeatResponse heartbeat = mapper.readValue("{\"uuid\":\"h\",\"pending_ride_status\":\"LATER_STATE\","
                + "\"ride_supplier\":\"VIA_EXPRESS\",\"boarding_pass\":{\"pop_up_display\":true},"
                + "\"current_ride_details\":{\"ride_id\":9,\"ride_status\":\"BOARDED\",\"ride_info\":{\"ride_cost\":1250}}}",
                HeartbeatResponse.class);
        assertNull(heartbeat.getPendingRideStatus());
        assertEquals(RideSupplier.VIA_EXPRESS, heartbeat.getRideSupplier());
        assertEquals(PendingRideStatus.BOARDED, heartbeat.getCurrentRideDetails().getRideStatus());
        assertEquals(Integer.valueOf(1250), heartbeat.getCurrentRideDetails().getRideInfo().getRideCost());
        assertTrue(heartbeat.getBoardingPass().popUpDisplay());

        // A booked series: the first commit's series summary and rides inside the new answer.
        ProposalUpdate booked = mapper.readValue("{\"confirmation_type\":\"RESERVED\",\"title\":\"Booked\","
                + "\"prescheduled_recurring_series\":{\"id\":5,\"rides_number\":3,"
                + "\"prescheduled_recurring_series_details\":{\"origin\":{\"geocoded_address\":\"Home\"}}},"
                + "\"prescheduled_recurring_series_rides\":{\"id\":11,\"prescheduled_recurring_series_id\":5}}",
                ProposalUpdate.class);
        assertEquals(ConfirmationType.RESERVED, booked.getConfirmationType());
        assertEquals(Integer.valueOf(3), booked.getPrescheduledRecurringSeries().getRidesNumber());
        assertEquals("Home", booked.getPrescheduledRecurringSeries().getPrescheduledRecurringSeriesDetails()
                .getOrigin().getGeocodedAddress());
        assertEquals(Long.valueOf(5), booked.getPrescheduledRecurringSeriesRides().get(0).getSeriesId());

        // Service polygons: the outline the map draws comes from the JSON points.
        ServiceAreaResponse area = mapper.readValue("{\"polygon_list\":[{\"id\":4,\"latlng_list\":"
                + "[{\"lat\":32.1,\"lng\":34.8},{\"lat\":32.2,\"lng\":34.9}]}]}", ServiceAreaResponse.class);
        assertEquals(Integer.valueOf(4), area.getPolygonList().get(0).getId());
        assertEquals(34.9, area.getPolygonList().get(0).getGoogleTypLatLngList().get(1).longitude, 1e-9);
    }
}
