/*
 * Stand-in for the platform geocoding service behind android.location.Geocoder (a host): a
 * Robolectric shadow of Geocoder, installed for the start and every test by
 * src/test/resources/robolectric.properties. It places text and points with the small data file
 * stubs/geocoder/places.json (cities, postal codes, and streets with a house-number range from one
 * point to another, around the seed stores): "12 Oak Street, Springfield, IL 62701" is placed on
 * its street at the number's point along it, a postal code or a city named alone at its centre, a
 * point within 100 m of a street at the nearest house number. What it cannot place gets no answer.
 */
package geocoder;

import android.location.Address;
import android.location.Geocoder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static final String DATA = "stubs/geocoder/places.json";

    private static List<JsonNode> places;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * The places the text names, as "number street[, city][, state postal code][, country]", or a
     * postal code or city with nothing but its state or country beside it.
     */
    @Implementation
    protected List<Address> getFromLocationName(String text, int maxResults) {
        List<String> parts = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.isBlank()) {
                parts.add(part.trim());
            }
        }
        Matcher line = Pattern.compile("(\\d+)\\s+(\\D.*)").matcher(parts.isEmpty() ? "" : parts.get(0));
        boolean onStreet = line.matches();
        List<String> rest = onStreet ? parts.subList(1, parts.size()) : parts;
        int number = onStreet ? Integer.parseInt(line.group(1)) : 0;
        List<Address> found = new ArrayList<>();
        for (JsonNode place : places()) {
            boolean named = onStreet ? place.path("street").asText().equalsIgnoreCase(line.group(2))
                    && number >= place.path("from").path(0).asInt() && number <= place.path("to").path(0).asInt()
                    : !place.has("street") && !rest.isEmpty() && has(text, place.path(place.has("postalCode") ? "postalCode" : "city").asText());
            if (named && found.size() < maxResults && rest.stream().allMatch(part -> onlyNames(part, place))) {
                found.add(address(place, number));
            }
        }
        return found;
    }

    /** The street addresses within 100 m of the point, nearest first, each at its number's point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Object[]> near = new ArrayList<>();
        double metersEast = 111320 * Math.cos(Math.toRadians(latitude));
        double metersNorth = 110540;
        for (JsonNode place : places()) {
            if (place.has("street")) {
                JsonNode from = place.get("from");
                JsonNode to = place.get("to");
                double sx = (to.get(2).asDouble() - from.get(2).asDouble()) * metersEast;
                double sy = (to.get(1).asDouble() - from.get(1).asDouble()) * metersNorth;
                double px = (longitude - from.get(2).asDouble()) * metersEast;
                double py = (latitude - from.get(1).asDouble()) * metersNorth;
                double t = Math.max(0, Math.min(1, (px * sx + py * sy) / (sx * sx + sy * sy)));
                double distance = Math.hypot(px - t * sx, py - t * sy);
                if (distance <= 100) {
                    near.add(new Object[]{distance, address(place, (int) Math.round(along(place, 0, t)))});
                }
            }
        }
        near.sort(Comparator.comparingDouble(entry -> (Double) entry[0]));
        List<Address> found = new ArrayList<>();
        for (int i = 0; i < near.size() && i < maxResults; i++) {
            found.add((Address) near.get(i)[1]);
        }
        return found;
    }

    /** The place as the platform answers it; on a street, at the number's point along it. */
    private static Address address(JsonNode place, int number) {
        String city = place.path("city").asText();
        String state = place.path("state").asText();
        String postalCode = place.has("postalCode") ? place.get("postalCode").asText() : null;
        Address address = new Address(Locale.US);
        if (place.has("street")) {
            double t = (number - place.get("from").get(0).asDouble())
                    / (place.get("to").get(0).asDouble() - place.get("from").get(0).asDouble());
            address.setFeatureName(String.valueOf(number));
            address.setSubThoroughfare(String.valueOf(number));
            address.setThoroughfare(place.get("street").asText());
            address.setLatitude(Math.round(along(place, 1, t) * 1e6) / 1e6);
            address.setLongitude(Math.round(along(place, 2, t) * 1e6) / 1e6);
        } else {
            address.setFeatureName(postalCode != null ? postalCode : city);
            address.setLatitude(place.get("at").get(0).asDouble());
            address.setLongitude(place.get("at").get(1).asDouble());
        }
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(postalCode);
        address.setCountryCode("US");
        address.setCountryName("United States");
        address.setAddressLine(0, (place.has("street") ? number + " " + place.get("street").asText() + ", " : "")
                + city + ", " + state + (postalCode != null ? " " + postalCode : "") + ", USA");
        return address;
    }

    /** The value at index i (0 number, 1 latitude, 2 longitude) at t along the street from its start. */
    private static double along(JsonNode place, int i, double t) {
        double from = place.get("from").get(i).asDouble();
        return from + t * (place.get("to").get(i).asDouble() - from);
    }

    /** Whether the part names nothing but the place's city, state, postal code or country. */
    private static boolean onlyNames(String part, JsonNode place) {
        String left = " " + part.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ") + " ";
        for (String word : new String[]{place.path("city").asText(), place.path("state").asText(),
                place.path("postalCode").asText(), "united states", "usa", "us"}) {
            if (!word.isEmpty()) {
                left = left.replace(" " + word.toLowerCase(Locale.ROOT) + " ", " ");
            }
        }
        return left.isBlank();
    }

    /** Whether the text has the words, as whole words. */
    private static boolean has(String text, String words) {
        return (" " + text.toLowerCase(Locale.ROOT).replaceAll("[,\\s]+", " ") + " ")
                .contains(" " + words.toLowerCase(Locale.ROOT) + " ");
    }

    private static synchronized List<JsonNode> places() {
        if (places == null) {
            places = new ArrayList<>();
            try {
                new ObjectMapper().readTree(new File(DATA)).forEach(places::add);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + DATA, e);
            }
        }
        return places;
    }
}
