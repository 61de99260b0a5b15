/*
 * Drives the app's entry screens under Robolectric against a local school server started through
 * TestSupport. Each test checks which activity gets started, and what ends up in the "serverinfo"
 * and "profile" shared preferences and the server's accounts table. Tests build the activities
 * themselves, click buttons and read the next started intent, so steps must run in order: start
 * the server, choose the school, log in, then open the home screen. Server replies arrive
 * asynchronously, so toasts and texts are polled through waitFor instead of read at once.
 */
package fenravik.com.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;


import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Start routing, choosing the school, logging in, the licence gate and logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test and gives the emulated device a fixed ANDROID_ID in secure settings,
     * so each test sees the same device identifier.
     */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
    }

    /**
     * Opens the same private preference files the app writes, so tests can check stored values
     * without going through the screens.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Compares class names of the intent's component; an intent with no component makes this throw
     * instead of failing the assertion.
     */
    private static void assertOpens(Class<?> target, Intent started) {
        assertEquals(target.getName(), started.getComponent().getClassName());
    }

    /**
     * Returns whatever waitFor reports for the latest toast matching exactly, so callers wrap it
     * in assertTrue.
     */
    private static boolean toast(String text) {
        return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist before any
     * click.
     */
    private static Activity start(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * Reads the server's own account row, letting tests compare tokens and passwords the app sent.
     */
    private static JsonObject account(String id) throws Exception {
        return TestSupport.server().db.find("accounts", "accountid", id);
    }

    @Test
    public void startWithNothingStoredOpensSchoolSelect() throws Exception {
        TestSupport.startServer();
        // A launcher intent like the one the home screen sends; with nothing stored, MainActivity
        // must pass control to school selection and finish itself.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertOpens(SchoolSelectActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void chooseSchoolRefusesEmptyAndUnknownNamesAndStoresAKnownOne() throws Exception {
        SchoolServer s = TestSupport.startServer();
        Activity select = start(SchoolSelectActivity.class);
        // Blank input counts as "not entered", so the name is checked after trimming.
        TestSupport.type(select, R.id.schoolnameview, "   ");
        select.findViewById(R.id.nextbtn).performClick();
        assertTrue(toast("Error: School Name not entered"));
        TestSupport.type(select, R.id.schoolnameview, "nowhere");
        select.findViewById(R.id.nextbtn).performClick();
        assertTrue(toast("Error: Check schoolname"));
        // Neither refused name may leave a domain stored.
        assertFalse(prefs("serverinfo").contains("domain"));

        // Padding is accepted, and the name is stored trimmed as "greenfield".
        TestSupport.type(select, R.id.schoolnameview, " greenfield ");
        select.findViewById(R.id.nextbtn).performClick();
        assertOpens(LoginActivity.class, TestSupport.nextStarted(select));
        SharedPreferences info = prefs("serverinfo");
        assertEquals("greenfield", info.getString("servername", null));
        // The domain is the server base plus "API/", and the logo URL lies under the server's
        // files path.
        assertEquals(s.base() + "API/", info.getString("domain", null));
        assertTrue(info.getString("logourl", "").startsWith(s.base() + "files/"));
        assertEquals("local-key", info.getString("ytapikey", null));
    }

    @Test
    public void loginRefusesBadInputThenStoresTheProfileAndUploadsTheToken() throws Exception {
        TestSupport.startServer();
        Activity select = start(SchoolSelectActivity.class);
        TestSupport.type(select, R.id.schoolnameview, "greenfield");
        select.findViewById(R.id.nextbtn).performClick();
        // The login screen is built from the intent the selection screen started, so it gets any
        // extras that screen passed.
        Activity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.nextStarted(select)).setup().get();
        View button = login.findViewById(R.id.loginbutton);
        // The checks come in order: the username, then the password, then the server's answer.
        button.performClick();
        assertTrue(toast("Error: Username not entered"));
        TestSupport.type(login, R.id.usernameview, "teacher1");
        button.performClick();
        assertTrue(toast("Error: Password not entered"));
        TestSupport.type(login, R.id.passwordview, "wrongpass");
        button.performClick();
        assertTrue(toast("Login Failed: Check username and password"));
        // A refused login stores no profile.
        assertFalse(prefs("profile").contains("username"));

        TestSupport.type(login, R.id.passwordview, "teacherpass");
        button.performClick();
        assertOpens(MainActivity.class, TestSupport.nextStarted(login));
        SharedPreferences p = prefs("profile");
        // The stored "username" is the account id "2", not the name that was typed.
        assertEquals("2", p.getString("username", null));
        assertEquals("Ravi Deshmukh", p.getString("name", null));
        assertEquals("teacherpass", p.getString("password", null));
        assertEquals(2, p.getStringSet("sessionlist", null).size());
        String token = p.getString("notificationtoken", "");
        assertFalse(token.isEmpty());
        // The token kept locally must equal the one in the server's account row, which shows it
        // was uploaded.
        assertEquals(token, account("2").get("token").getAsString());
    }

    @Test
    public void changeSchoolFromLoginClearsTheServerInfo() throws Exception {
        TestSupport.startServer();
        Activity select = start(SchoolSelectActivity.class);
        TestSupport.type(select, R.id.schoolnameview, "greenfield");
        select.findViewById(R.id.nextbtn).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.nextStarted(select)).setup().get();
        login.findViewById(R.id.changeschoolbtn).performClick();
        assertOpens(SchoolSelectActivity.class, shadowOf(login).getNextStartedActivity());
        // Changing the school wipes every serverinfo key, not just the domain.
        assertTrue(prefs("serverinfo").getAll().isEmpty());
    }

    @Test
    public void licenceExpiredScreenLogsOutOnOk() throws Exception {
        // TestSupport.login returns the intent for MainActivity, and the token is already on the
        // server before the home screen runs.
        Intent toMain = TestSupport.login("teacher1", "teacherpass");
        assertFalse(account("2").get("token").getAsString().isEmpty());
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TextView error = main.findViewById(R.id.errortext);
        // The licence reply is asynchronous, so the error text is polled until it appears.
        assertTrue(TestSupport.waitFor(() -> error.getText().toString().equals("License Expired\nContact Vendor")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorscreen).getVisibility());
        assertEquals("OK", ((TextView) main.findViewById(R.id.postbtntext)).getText().toString());

        // OK must log out fully: it opens school selection, shows a toast, empties the server
        // token and clears both preference files.
        main.findViewById(R.id.postbtntext).performClick();
        assertOpens(SchoolSelectActivity.class, TestSupport.nextStarted(main));
        assertTrue(toast("Logged Out"));
        assertEquals("", account("2").get("token").getAsString());
        assertTrue(prefs("profile").getAll().isEmpty());
        assertTrue(prefs("serverinfo").getAll().isEmpty());
    }

    @Test
    public void aStoredPasswordThatNoLongerMatchesLogsOut() throws Exception {
        Intent toMain = TestSupport.login("admin1", "adminpass");
        // Editing the server row stands for a password changed on another device; the stored
        // password then no longer matches, and opening MainActivity logs out.
        account("1").addProperty("password", "changedelsewhere");
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertOpens(SchoolSelectActivity.class, TestSupport.nextStarted(main));
        assertEquals("", account("1").get("token").getAsString());
        assertTrue(prefs("profile").getAll().isEmpty());
    }
}
