package via.rider.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the stand-in backend (see {@link StandInBackend}) holds in memory: riders, the tokens and
 * verification codes it issued, the two cities with their service areas, places and POIs, proposals and
 * rides. Every answer is computed from this and the request.
 */
final class BackendState {

    /** The city's centre, the central test coordinate (Lyon, Place Bellecour). */
    static final double CENTER_LAT = 45.7578;
    static final double CENTER_LNG = 4.8320;
    static final long CITY_ID = 1L;
    static final String CITY_NAME = "Lyon";
    /** The phone code of the city's country (France). */
    static final String COUNTRY_PHONE_CODE = "33";
    /** Half the side of the square service area, in degrees (about 5.5 km north-south). */
    static final double AREA_HALF_SIDE = 0.05;

    /** A city the stand-in serves: its id, name and centre, the centre of its square service area. */
    static final class City {
        final long id;
        final String name;
        final double lat;
        final double lng;

        City(long id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** The cities served: Lyon, and Grenoble (its centre the Jardin de Ville). */
    static final List<City> CITIES = java.util.Arrays.asList(new City(CITY_ID, CITY_NAME, CENTER_LAT, CENTER_LNG),
            new City(2L, "Grenoble", 45.1925, 5.7290));
    /** Price: base fare plus a rate per km and per extra passenger, in cents. */
    static final int BASE_FARE_CENTS = 300;
    static final int CENTS_PER_KM = 150;
    static final int CENTS_PER_EXTRA_PASSENGER = 200;
    /** Driving speed used for times, and the walk speed for walking routes. */
    static final double DRIVING_METERS_PER_SECOND = 8.0;
    /** Where the cities' drivers wait for rides (Lyon: Croix-Rousse, Gerland; Grenoble: the station): a ride's driver comes from the nearest. */
    static final double[][] DRIVER_SPOTS = {{45.7800, 4.8320}, {45.7300, 4.8320}, {45.1913, 5.7147}};
    static final int CANCELLATION_FEE_CENTS = 500;

    static final class Rider {
        final long id;
        String email;
        String password;
        String firstName;
        String lastName;
        String phone;
        boolean wavRequired;
        Long personaId;
        /** The rider's business profile (persona), when the rider has one; the personal one's id is the rider's. */
        Long businessPersonaId;
        String businessEmail;
        boolean emailVerified = true;
        /** The token of the link in the last verification email sent to the rider (null once verified). */
        String emailVerificationToken;
        final List<Card> cards = new ArrayList<>();
        final Set<Integer> concessionIds = new LinkedHashSet<>();
        Long lastRideId;
        /** The rider's ride credit (cents), whether it is refilled automatically, the pass held (null: none) and its end (s). */
        int creditCents;
        boolean autoRefill;
        PurchaseOption pass;
        long passExpiresTs;
        /** The discount on the rider's fares that the promo codes the rider used give, and those codes. */
        int discountPercent;
        final Set<String> usedPromoCodes = new LinkedHashSet<>();
        /** How many times the rider signed in with a password here. */
        int signIns;
        /** The outside identity the rider signed up with (integration and token, as the sign-up sent it), or null. */
        String externalLogin;

        Rider(long id) {
            this.id = id;
        }
    }

    static final class Card {
        final long id;
        final String lastFour;
        final String cardType;
        final String method;
        final String provider;
        boolean isDefault;

        Card(long id, String lastFour, String cardType, String method, String provider) {
            this.id = id;
            this.lastFour = lastFour;
            this.cardType = cardType;
            this.method = method;
            this.provider = provider;
        }
    }

    /** What the city sells riders at payCents: creditCents of ride credit, or a pass (its name) for passDays days. */
    static final class PurchaseOption {
        final long id;
        final String name;
        final int payCents;
        final int creditCents;
        final int passDays;

        PurchaseOption(long id, String name, int payCents, int creditCents, int passDays) {
            this.id = id;
            this.name = name;
            this.payCents = payCents;
            this.creditCents = creditCents;
            this.passDays = passDays;
        }
    }

    static final class Quote {
        final long proposalId;
        final String proposalUuid;
        final String supplier;
        final double[] origin;
        final double[] destination;
        final String originText;
        final String destinationText;
        final int passengers;
        final int costCents;
        final long etaSeconds;
        /** The time (seconds) the ride is asked for, when asked for a time rather than now. */
        Long pickupTime;

        Quote(long proposalId, String supplier, double[] origin, double[] destination, String originText,
              String destinationText, int passengers, int costCents, long etaSeconds) {
            this.proposalId = proposalId;
            this.proposalUuid = UUID.randomUUID().toString();
            this.supplier = supplier;
            this.origin = origin;
            this.destination = destination;
            this.originText = originText;
            this.destinationText = destinationText;
            this.passengers = passengers;
            this.costCents = costCents;
            this.etaSeconds = etaSeconds;
        }
    }

    /** The ride states in the order each heartbeat moves a ride on. */
    static final String[] RIDE_STATES = {"SEARCHING_FOR_DRIVER", "ACCEPTED", "BOARDED", "COMPLETED"};

    static final class Ride {
        final long id;
        final long riderId;
        final Quote quote;
        int passengers;
        int state;
        boolean cancelled;
        Integer feeCents;
        Integer rating;
        String feedback;
        Integer tipCents;
        boolean boardedByRider;
        int heartbeatsAtPickup;
        /** How many times the rider asked the driver to call. */
        int driverCallRequests;
        final long bookedAt = System.currentTimeMillis() / 1000;
        /** Where the ride's driver is: at the nearest drivers' spot until the ride is taken, then nearing the pickup. */
        double[] driver;

        Ride(long id, long riderId, Quote quote) {
            this.id = id;
            this.riderId = riderId;
            this.quote = quote;
            this.passengers = quote.passengers;
            this.driver = nearestDriver(quote.origin);
        }

        String status() {
            return cancelled ? "CANCELLED" : RIDE_STATES[state];
        }

        boolean driverAssigned() {
            return !cancelled && state >= 1;
        }
    }

    /** A series of rides the rider booked ahead, and those of its rides not cancelled. */
    static final class BookedSeries {
        final long riderId;
        final via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary summary;
        final List<via.rider.frontend.ride.model.prescheduled.PrescheduledRide> rides;

        BookedSeries(long riderId, via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary summary,
                     List<via.rider.frontend.ride.model.prescheduled.PrescheduledRide> rides) {
            this.riderId = riderId;
            this.summary = summary;
            this.rides = new ArrayList<>(rides);
        }
    }

    /** A named place for geocoding and search: name, address line, lat, lng. */
    static final class Place {
        final String id;
        final String name;
        final String address;
        final double lat;
        final double lng;

        Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    final Map<Long, Rider> riders = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** Verification codes issued per phone number. */
    final Map<String, String> codes = new HashMap<>();
    final Map<Long, Quote> quotes = new HashMap<>();
    final Map<Long, Ride> rides = new LinkedHashMap<>();
    /** The series riders booked ahead, by series id. */
    final Map<Long, BookedSeries> bookedSeries = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();
    /** The rides a lost item was reported for (the support action the rider ran). */
    final Set<Long> lostItemReports = new LinkedHashSet<>();
    final List<Place> pois = new ArrayList<>();
    /** The login integrations the operator configured, by name; the rider configuration carries them. */
    final Map<String, via.rider.frontend.account.WebLoginConfig> integrations = new LinkedHashMap<>();
    /** Whether the city takes payment methods through the provider's hosted web page (app configuration). */
    boolean webPaymentProcessor;
    /** Whether the city's rides are for pass holders only (a rider holds one once bought). */
    boolean passRequired;
    /** Whether the city's riders have an inbox (the side menu offers it). */
    boolean inboxEnabled;
    /** Whether the city blocks booking rides now (feature toggles): its riders only schedule rides. */
    boolean blockOnDemandBooking;
    /** Whether the city offers rides combined with public transport, and the multi-leg trips proposed, by proposal UUID. */
    boolean multilegRoutes;
    final Map<String, TransitRoutes.Trip> multilegTrips = new HashMap<>();
    /** Whether a new rider's email address is to be verified (a link is sent at sign-up); on unless the operator turns it off. */
    boolean verifyEmailAtSignUp = true;
    /** The city's pricing scheme: the surcharge on fares (percent, 0 for none) and when the app shows it. */
    int surchargePercent;
    String surchargeShowMethod;
    /** The city's payment provider, through which riders' cards are added and kept, and whether it asks for 3-D Secure. */
    String paymentProvider = "CREDIT_GUARD";
    boolean verifyWith3ds;
    /** The payment methods the city supports (feature toggles); a city of cards only has riders add one at sign-up. */
    List<String> supportedPaymentMethods = java.util.Arrays.asList("credit_card", "cash");
    /** What the single-sign-on identity provider knows of its users, by e-mail: first and last name, phone, country. */
    final Map<String, String[]> identityProviderUsers = new HashMap<>();
    /** The city's card encryption keys at the Adyen provider, made when a session first needs them. */
    java.security.KeyPair cardKeys;
    /** The billing ids the hosted payment page issued, not yet added to an account: the card each stands for. */
    final Map<String, Card> webBillingIds = new HashMap<>();
    /** The ride credit and passes the city sells. */
    final List<PurchaseOption> purchaseOptions = new ArrayList<>();
    private long nextId = 1000;
    private int nextCode = 1234;

    BackendState() {
        places.add(new Place("place-bellecour", "Place Bellecour", "Place Bellecour, 69002 Lyon", 45.7578, 4.8320));
        places.add(new Place("place-perrache", "Gare de Perrache", "Cours de Verdun, 69002 Lyon", 45.7485, 4.8262));
        places.add(new Place("place-part-dieu", "Gare de Lyon Part-Dieu", "Place Charles Béraudier, 69003 Lyon", 45.7606, 4.8596));
        places.add(new Place("place-hotel-de-ville", "Hôtel de Ville", "Place de la Comédie, 69001 Lyon", 45.7675, 4.8357));
        places.add(new Place("place-fourviere", "Basilique de Fourvière", "8 Place de Fourvière, 69005 Lyon", 45.7623, 4.8225));
        places.add(new Place("place-confluence", "Confluence", "112 Cours Charlemagne, 69002 Lyon", 45.7405, 4.8180));
        places.add(new Place("place-jardin-de-ville", "Jardin de Ville", "Jardin de Ville, 38000 Grenoble", 45.1925, 5.7290));
        pois.add(new Place("1", "Bellecour station", "public_transit_timetable", 45.7574, 4.8330));
        pois.add(new Place("2", "Perrache station", "public_transit_timetable", 45.7490, 4.8270));
        pois.add(new Place("3", "Part-Dieu station", "public_transit_timetable", 45.7610, 4.8590));
        purchaseOptions.add(new PurchaseOption(501, null, 1800, 2000, 0));
        purchaseOptions.add(new PurchaseOption(502, null, 4000, 5000, 0));
        purchaseOptions.add(new PurchaseOption(601, "Weekly pass", 2500, 0, 7));
        purchaseOptions.add(new PurchaseOption(602, "Monthly pass", 8000, 0, 30));
    }

    long nextId() {
        return nextId++;
    }

    Rider addRider(String email, String password, String firstName, String lastName, String phone) {
        Rider rider = new Rider(nextId());
        rider.email = email;
        rider.password = password;
        rider.firstName = firstName;
        rider.lastName = lastName;
        rider.phone = phone;
        riders.put(rider.id, rider);
        return rider;
    }

    /** Sends the rider an email whose link verifies the address (a new link each time). */
    void sendEmailVerification(Rider rider) {
        rider.emailVerified = false;
        rider.emailVerificationToken = UUID.randomUUID().toString();
    }

    Rider riderByEmail(String email) {
        for (Rider rider : riders.values()) {
            if (rider.email != null && rider.email.equalsIgnoreCase(email)) {
                return rider;
            }
        }
        return null;
    }

    Rider riderByPhone(String phone) {
        for (Rider rider : riders.values()) {
            if (rider.phone != null && rider.phone.equals(phone)) {
                return rider;
            }
        }
        return null;
    }

    String issueToken(Rider rider) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, rider.id);
        return token;
    }

    Rider riderForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : riders.get(id);
    }

    String issueCode(String phone) {
        String code = String.valueOf(nextCode++);
        codes.put(phone, code);
        return code;
    }

    /** The rider's ride that is not finished or cancelled, if any. */
    Ride activeRide(long riderId) {
        for (Ride ride : rides.values()) {
            if (ride.riderId == riderId && !ride.cancelled && ride.state < RIDE_STATES.length - 1) {
                return ride;
            }
        }
        return null;
    }

    /** The drivers' spot nearest to this point. */
    static double[] nearestDriver(double[] point) {
        double[] nearest = DRIVER_SPOTS[0];
        for (double[] spot : DRIVER_SPOTS) {
            if (distanceMeters(spot[0], spot[1], point[0], point[1]) < distanceMeters(nearest[0], nearest[1], point[0], point[1])) {
                nearest = spot;
            }
        }
        return nearest.clone();
    }

    /** The seconds a driver at from takes to drive to to (at least a minute). */
    static long drivingSeconds(double[] from, double[] to) {
        return Math.max(60, Math.round(distanceMeters(from[0], from[1], to[0], to[1]) / DRIVING_METERS_PER_SECOND));
    }

    static boolean inServiceArea(double lat, double lng) {
        return cityAt(lat, lng) != null;
    }

    /** The city whose service area holds the point, or null outside every one. */
    static City cityAt(double lat, double lng) {
        for (City city : CITIES) {
            if (Math.abs(lat - city.lat) <= AREA_HALF_SIDE && Math.abs(lng - city.lng) <= AREA_HALF_SIDE) {
                return city;
            }
        }
        return null;
    }

    /** The great-circle distance in meters. */
    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The price in cents of a ride of this length for this many passengers. */
    static int priceCents(double meters, int passengers) {
        return BASE_FARE_CENTS + (int) Math.round(meters / 1000.0 * CENTS_PER_KM)
                + Math.max(0, passengers - 1) * CENTS_PER_EXTRA_PASSENGER;
    }

    static String money(int cents) {
        return String.format(java.util.Locale.US, "€%d.%02d", cents / 100, cents % 100);
    }

    /** The place nearest to a point. */
    Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double d = distanceMeters(lat, lng, place.lat, place.lng);
            if (d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }
}
