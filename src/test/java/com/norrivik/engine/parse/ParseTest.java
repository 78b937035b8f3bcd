/*
 * Runs ParseAdapter, Converter and ParseReportDelegate against a Parse Server and checks the
 * results over its REST API with the master key, through server, find and the small readers below.
 * Before each test, a random ANDROID_ID makes a new device, so every test gets its own user,
 * profile and events. ParseAdapter's private state and game-only methods are reached by
 * reflection, and the game's callbacks are read from the "game" log. Work runs on Parse's threads,
 * so each test waits with idleUntil.
 */
package com.norrivik.engine.parse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.norrivik.engine.AppTest;
import com.norrivik.engine.EngineGlobals;
import com.norrivik.engine.report.ParseReportDelegate;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Against the Parse Server that server/start.sh starts; results are read back with the master key.
 */
public class ParseTest extends AppTest {
    /**
     * This test's ANDROID_ID; the checks below expect the adapter to use it as the username.
     */
    private String deviceId;

    @Before
    public void newDevice() {
        // Unique per test, so users and profiles left by earlier runs on the same server never
        // match.
        deviceId = "device-" + UUID.randomUUID();
        Settings.Secure.putString(EngineGlobals.ApplicationInstance.getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    @Test
    public void loginSignsUpANewDeviceAndFetchesTheConfig() throws Exception {
        // The config is set on the server before login, so the fetch that follows login sees both
        // keys.
        server("PUT", "config", "{\"params\": {\"waves\": [1, 2], \"prices\": {\"tower\": 5}}}");

        ParseAdapter.login(null);

        // Waiting for prices shows that the config fetch finished, not only the sign-in.
        assertTrue(idleUntil(() -> signedIn() && ParseConfig.getCurrentConfig().get("prices") != null));
        assertEquals(1, find("users", "username", deviceId).length());
        // Sign-up did not use the device id as the password.
        assertFalse(logsIn(deviceId));
        // Each lookup gives a JSON object holding only the key asked for: "waves" returns
        // {"waves":[1,2]}.
        assertEquals("{\"waves\":[1,2]}", call("getParameterFromConfig", new Class<?>[] {String.class}, "waves"));
        assertEquals("{\"prices\":{\"tower\":5}}", call("getParameterFromConfig", new Class<?>[] {String.class}, "prices"));
    }

    @Test
    public void resumeLogsTheDeviceUserInAgain() throws Exception {
        ParseAdapter.login(null);
        assertTrue(idleUntil(this::signedIn));
        // Logging out clears the current user, so signedIn turns true again only if resume signs
        // in.
        ParseUser.logOut();

        ParseAdapter.resume();

        assertTrue(idleUntil(this::signedIn));
    }

    @Test
    public void loginReplacesTheDeviceIdPasswordOfAnOldUser() throws Exception {
        // An older user whose password is the device id, created before login.
        server("POST", "users", "{\"username\": \"" + deviceId + "\", \"password\": \"" + deviceId + "\"}");

        ParseAdapter.login(null);

        // Signed in, and the device id no longer works as the password, so login replaced it.
        assertTrue(idleUntil(() -> signedIn() && !logsIn(deviceId)));
        ParseUser.logOut();
        // Resume must then sign in with the replaced password.
        ParseAdapter.resume();
        assertTrue(idleUntil(this::signedIn));
    }

    @Test
    public void saveProfileCreatesTheDevicesProfileOnce() throws Exception {
        ParseAdapter.login(null);
        // The two saves below start only once savingProfile is false after login.
        assertTrue(idleUntil(() -> signedIn() && !saving()));

        ParseAdapter.saveProfile(new HashMap<String, String>(Map.of("name", "Ann")));
        // Called right after the first save; the checks show it creates no second profile and
        // leaves the name Ann.
        ParseAdapter.saveProfile(new HashMap<String, String>(Map.of("name", "Bob")));

        assertTrue(idleUntil(() -> !saving()));
        JSONArray profiles = find("classes/Profile", "deviceId", deviceId);
        assertEquals(1, profiles.length());
        assertEquals("Ann", profiles.getJSONObject(0).getString("name"));
    }

    @Test
    public void loginFindsTheDevicesProfileThatSaveProfileUpdates() throws Exception {
        String id = server("POST", "classes/Profile", "{\"deviceId\": \"" + deviceId + "\"}").getString("objectId");
        ParseAdapter.login(null);
        // Login finds the existing Profile by deviceId and keeps its objectId in profileObjectId.
        assertTrue(idleUntil(() -> signedIn() && id.equals(field("profileObjectId"))));

        ParseAdapter.saveProfile(new HashMap<String, String>(Map.of("level", "3")));

        assertTrue(idleUntil(() -> !saving()));
        JSONArray profiles = find("classes/Profile", "deviceId", deviceId);
        assertEquals(1, profiles.length());
        // Same objectId and one profile, so saveProfile updated the found profile instead of
        // creating another.
        assertEquals(id, profiles.getJSONObject(0).getString("objectId"));
        assertEquals("3", profiles.getJSONObject(0).getString("level"));
    }

    @Test
    public void getObjectsHandsTheGameTheObjectsOrTheError() throws Exception {
        // A random class name limits the query results to this test's objects.
        String objectClass = "Tower" + UUID.randomUUID().toString().replace("-", "");
        String id = server("POST", "classes/" + objectClass, "{\"name\": \"cannon\", \"cost\": [1, 2]}").getString("objectId");
        server("POST", "classes/" + objectClass, "{\"name\": \"mortar\"}");
        String hiddenClass = objectClass + "Hidden";
        // An empty find entry in the class-level permissions lets no client list this class.
        server("POST", "schemas/" + hiddenClass, "{\"classLevelPermissions\": {\"find\": {}}}");

        call("getObjects", new Class<?>[] {int.class, String.class, String.class}, 7, objectClass, "{\"name\": \"cannon\"}");
        // Request ids 7 and 8 tell the two callbacks apart; the hidden class gets an empty query.
        call("getObjects", new Class<?>[] {int.class, String.class, String.class}, 8, hiddenClass, "");

        assertTrue(idleUntil(() -> gameCalls().size() == 2));
        // The failed query reaches the game with null for the objects and the server's error
        // message.
        assertTrue(gameCalls().contains("requestCallback(0, 8, null, Permission denied)"));
        String objects = gameCalls().stream().filter(c -> c.startsWith("requestCallback(0, 7, ")).findFirst().get();
        // Strips the prefix "requestCallback(0, 7, " (22 characters) and the suffix ", null)" (7
        // characters), leaving the JSON of the results.
        JSONArray towers = new JSONObject(objects.substring(22, objects.length() - 7)).getJSONArray("results");
        assertEquals(1, towers.length());
        JSONObject tower = towers.getJSONObject(0);
        assertEquals(id, tower.getString("objectId"));
        assertEquals("cannon", tower.getString("name"));
        assertEquals("[1,2]", tower.getJSONArray("cost").toString());
    }

    @Test
    public void converterTurnsListsMapsAndDatesIntoJson() throws Exception {
        // GregorianCalendar months count from 0, so 11 shows as 12 in the formatted string.
        Date date = new GregorianCalendar(2026, 11, 15, 8, 5, 9).getTime();

        // The date in the list and the date in the map both become strings, while the Integer
        // stays a number.
        JSONArray json = (JSONArray) Converter.convertObject(Arrays.asList(date, Map.of("when", date, "n", 1)));

        assertEquals("15.12.2026 08:05:09", json.getString(0));
        assertEquals("15.12.2026 08:05:09", json.getJSONObject(1).getString("when"));
        assertEquals(1, json.getJSONObject(1).getInt("n"));
    }

    @Test
    public void reportDelegateTracksEventsWithTheDeviceId() throws Exception {
        ParseReportDelegate delegate = new ParseReportDelegate();
        String suffix = UUID.randomUUID().toString();

        delegate.logTimedEvent("start-" + suffix, 0);
        // Event type 50 is stored with its parameters except "cummulitive", plus the deviceId.
        delegate.endTimedEventWithParameters("wave-" + suffix, 50, Map.of("cummulitive", "1", "wave", "3"));
        // Event type 100 is not stored at all.
        delegate.logEventWithParameters("skipped-" + suffix, 100, Map.of("wave", "3"));
        delegate.logEventWithParameters("last-" + suffix, 0, Map.of());

        // The last event is the one waited on; the checks below read the earlier ones.
        assertTrue(idleUntil(() -> events("last-" + suffix).length() == 1));
        assertEquals(deviceId, events("start-" + suffix).getJSONObject(0).getJSONObject("dimensions").getString("deviceId"));
        JSONObject wave = events("wave-" + suffix).getJSONObject(0).getJSONObject("dimensions");
        assertEquals("3", wave.getString("wave"));
        assertEquals(deviceId, wave.getString("deviceId"));
        assertFalse(wave.has("cummulitive"));
        assertEquals(0, events("skipped-" + suffix).length());
    }

    @Test
    public void reportDelegateStoresLevelAndPurchasesOnTheInstallation() throws Exception {
        ParseReportDelegate delegate = new ParseReportDelegate();
        // The installation that this test's app created; its stored fields are read from the
        // server by this id.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();

        delegate.logEventWithParameters("level", 0, Map.of("level_number", "7"));
        assertTrue(idleUntil(() -> installation(installationId).optInt("level_number") == 7));
        delegate.logEventWithParameters("PURCHASE", 0, Map.of("total_money_purch", "9.99", "count", "2"));

        // The PURCHASE event's count lands in purchases_count, while total_money_purch keeps its
        // name.
        assertTrue(idleUntil(() -> installation(installationId).optInt("purchases_count") == 2));
        assertEquals(9.99, installation(installationId).getDouble("total_money_purch"), 0.001);
    }

    private boolean signedIn() {
        ParseUser user = ParseUser.getCurrentUser();
        // A matching username alone is not enough; the user must also hold a session token.
        return user != null && deviceId.equals(user.getUsername()) && user.getSessionToken() != null;
    }

    /** Whether the server logs the device's user in with this password. */
    private boolean logsIn(String password) {
        try {
            // HttpURLConnection throws FileNotFoundException for a 404 reply, which the code takes
            // as a refused login; any other failure fails the test.
            server("GET", "login?username=" + deviceId + "&password=" + URLEncoder.encode(password, "UTF-8"), null);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean saving() {
        return (Boolean) field("savingProfile");
    }

    private static Object field(String name) {
        try {
            Field field = ParseAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            // Reflection errors become AssertionError, so the polling lambdas can call this
            // without handling checked exceptions.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls one of the methods that only the game calls. */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = ParseAdapter.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // The methods are static, so invoke takes null as the target.
        return method.invoke(null, args);
    }

    private static JSONArray events(String name) {
        return find("classes/AnalyticsEvent", "name", name);
    }

    private static JSONObject installation(String installationId) {
        JSONArray found = find("installations", "installationId", installationId);
        // Until the installation reaches the server this returns an empty object, so optInt gives
        // 0 and the poll keeps waiting.
        return found.length() == 0 ? new JSONObject() : found.optJSONObject(0);
    }

    private static JSONArray find(String path, String key, String value) {
        try {
            // The where clause is the URL-encoded JSON {key: value}, an exact-match query.
            String where = URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
            return server("GET", path + "?where=" + where, null).getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject server(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "toydefense");
        connection.setRequestProperty("X-Parse-Master-Key", "toydefense-master-key");
        // Only requests with a body send one; GET calls pass null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(UTF_8));
        }
        // The delimiter \A matches only at the start of input, so next() returns the whole reply.
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(reply.next());
        }
    }
}
