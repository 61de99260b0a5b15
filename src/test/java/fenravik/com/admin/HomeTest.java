/*
 * Exercises the screens behind the licence gate under Robolectric, against the SchoolServer that
 * TestSupport runs. behindGate logs in and waits for the licence check to refuse; home then calls
 * MainActivity's private initializeapp by reflection, so the home screen is built as it would be
 * after a passed check. Screens are opened from the Intents that their tiles, drawer items or
 * buttons start, and describe turns each Intent into a short "Class{sorted extras}" string so a
 * whole sequence can be compared in one assertion. Other tests read and set SharedPreferences, the
 * server's Db rows, a WebView's client and the NotificationManager to check what the screens store
 * and show.
 */
package fenravik.com.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenravik.com.admin.helpingclasses.MyFirebaseMessagingService;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * Behind the licence gate: home tiles, the drawer's screens, settings and password, school
 * info and web pages, teacher and student profiles, push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Logs in through LoginActivity and starts MainActivity with the Intent login gives; the licence
     * check refuses ("License Expired"), so the screens behind it are started from here.
     */
    private static MainActivity behindGate(String user, String pass) throws Exception {
        MainActivity main = TestSupport.behindGate(user, pass);
        TextView error = main.findViewById(R.id.errortext);
        // The tests open their screens only after this refusal, so nothing MainActivity does later
        // can interfere.
        assertTrue(TestSupport.waitFor(() -> error.getText().toString().startsWith("License Expired")));
        return main;
    }

    /**
     * The home screen as the passed licence check goes on: MainActivity's own initializeapp (the drawer,
     * the session spinner, the tiles), then schoolinfo.php's answer, which fetchschoolinfo stores and shows.
     */
    private static MainActivity home(String user, String pass) throws Exception {
        MainActivity main = behindGate(user, pass);
        // initializeapp is private, so it is reached by reflection; renaming it breaks these tests
        // when they run, not when they compile.
        Method initializeapp = MainActivity.class.getDeclaredMethod("initializeapp");
        initializeapp.setAccessible(true);
        initializeapp.invoke(main);
        // The school name appearing shows that schoolinfo.php's answer has arrived and been shown.
        assertTrue(TestSupport.waitFor(() -> text(main, R.id.schoolnamemainscreen).equals("Greenfield Public School")));
        return main;
    }

    /** Picks a drawer item and returns the Intent it starts (some start after a 300 ms timer). */
    private static Intent drawer(MainActivity main, int item) {
        // Calls the drawer's listener directly with the menu item, as a tap in the drawer would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationview)).getMenu().findItem(item));
        // Idling the main looper for 300 ms runs any delayed start before the next started Intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The home screen's own tiles (R.id.optionsrview), laid out so that all of them show. */
    private static RecyclerView tiles(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.optionsrview);
        // An exact 1080 x 6000 measure gives room for every tile, so all are bound;
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    private static View tile(RecyclerView rv, int pos) {
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static <T extends Activity> T open(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toast(String t) {
        // Waits until the latest toast equals t and returns waitFor's result, so callers assert on
        // it.
        return TestSupport.waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The target screen and its extras, e.g. "AlbumActivity{flag=events}". */
    private static String describe(Intent in) {
        // A TreeMap sorts extras by key, so the string does not depend on insertion order, e.g.
        // {accountid=1, flag=showbyme, viewingtype=admin}.
        TreeMap<String, Object> extras = new TreeMap<>();
        if (in.getExtras() != null) for (String k : in.getExtras().keySet()) extras.put(k, in.getExtras().get(k));
        // For a class in the app's package getShortClassName gives ".MainActivity"; removing dots
        // leaves "MainActivity", followed by "{}" when there are no extras.
        return in.getComponent().getShortClassName().replace(".", "") + extras;
    }

    private static String started(Activity a) {
        return describe(shadowOf(a).getNextStartedActivity());
    }

    /** A WebView's request for url, of the page itself (mainFrame) or of one of its images or scripts. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers getUrl with the parsed url and every other call with mainFrame, so
        // only getUrl and boolean methods such as isForMainFrame may be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void homeTilesOpenTheirScreensWithTheirExtras() throws Exception {
        MainActivity main = home("admin1", "adminpass");
        RecyclerView rv = tiles(main);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View tile = tile(rv, i);
            tile.performClick();
            // Each line pairs the tile's label with the screen it started, in tile order.
            opened.add(((TextView) tile.findViewById(R.id.optionname)).getText() + " > " + started(main));
        }
        // The order of tiles is fixed; Attendance Report carries the newest session, 2026-27, and
        // Timetable's URL is built from the server's base address.
        assertEquals(String.join("\n",
                "Announcements > MessageSeeActivity{accountid=1, flag=showbyme, viewingtype=admin}",
                "Student Activities > StudentActivity{}", "Teacher Activities > TeacherActivity{}",
                "Mark Attendance > MarkAttendanceActivity{}", "Quiz > QuizSeeActivity{}",
                "Events > AlbumActivity{flag=events}", "Gallery > AlbumActivity{flag=albums}",
                "Transport > TransportActivity{}", "Online Classes > OnlineClassesActivity{accountid=1, viewingtype=admin}",
                "Attendance Report > AttendanceReportActivity{sessionyear=2026-27}", "Fees Collection > FeeCollectionActivity{}", "Holidays > HolidaysActivity{}",
                "Feedbacks > FeedbackActivity{}", "Timetable > WebpageActivity{activityname=Timetable, redirecturl="
                        + TestSupport.server().base() + "API/timetable.php/?servername=greenfield}"), String.join("\n", opened));
    }

    @Test
    public void aTeacherWithoutOnlineClassPermissionGetsNoAdminOrOnlineTiles() throws Exception {
        // Compared with the admin's 14 tiles, teacher2 loses Teacher Activities, Online Classes,
        // Fees Collection and Holidays, leaving 10.
        RecyclerView rv = tiles(home("teacher2", "meerapass"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            names.add(((TextView) tile(rv, i).findViewById(R.id.optionname)).getText().toString());
        assertEquals("[Announcements, Student Activities, Mark Attendance, Quiz, Events, Gallery, Transport, "
                + "Attendance Report, Feedbacks, Timetable]", names.toString());
    }

    @Test
    public void settingsStoreTheMeetLinkAndTheThemeWhichTheRestartApplies() throws Exception {
        behindGate("teacher1", "teacherpass");
        Activity settings = open(SettingsActivity.class, intent(SettingsActivity.class));
        // The link is typed with surrounding spaces and stored trimmed.
        TestSupport.type(settings, R.id.meetlinkdefault, " https://meet.example.org/gf-5a ");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("https://meet.example.org/gf-5a", defaults.getString("meetlinkdefault", null));
        // The theme button stores the style's resource id and restarts MainActivity.
        settings.findViewById(R.id.theme3button).performClick();
        assertEquals(R.style.AppTheme3, defaults.getInt("apptheme", 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals("MainActivity{}", describe(restart));
        // Only the two flags are masked out, so other flags on the Intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Starting MainActivity reads the stored theme into variableinfo.apptheme.
        open(MainActivity.class, restart);
        assertEquals(R.style.AppTheme3, variableinfo.apptheme);
        assertEquals("https://meet.example.org/gf-5a", text(open(SettingsActivity.class, intent(SettingsActivity.class)), R.id.meetlinkdefault));
    }

    @Test
    public void changePasswordRefusesBadPairsThenStoresItSoOnlyTheNewOneLogsIn() throws Exception {
        behindGate("teacher1", "teacherpass");
        Activity settings = open(SettingsActivity.class, intent(SettingsActivity.class));
        settings.findViewById(R.id.changepassworsetting).performClick();
        Activity change = open(ChangePasswordActivity.class, shadowOf(settings).getNextStartedActivity());
        View done = change.findViewById(R.id.passworddonebtn);
        // Validation runs in order: missing password, missing confirmation, then a mismatch.
        done.performClick();
        assertTrue(toast("Error: Password not entered"));
        TestSupport.type(change, R.id.passwordedit, "newpass1");
        done.performClick();
        assertTrue(toast("Error: Confirm Password"));
        TestSupport.type(change, R.id.confirmpasswordedit, "newpass2");
        done.performClick();
        assertTrue(toast("Error: Password doesnot match"));
        // The confirmation, typed with spaces, matches once trimmed.
        TestSupport.type(change, R.id.confirmpasswordedit, " newpass1 ");
        done.performClick();
        // Success sends the user to LoginActivity and empties the "profile" preferences, which
        // logs the session out.
        assertEquals("LoginActivity{}", describe(TestSupport.nextStarted(change)));
        assertTrue(toast("Success"));
        assertTrue(prefs("profile").getAll().isEmpty());

        Activity login = open(LoginActivity.class, intent(LoginActivity.class));
        TestSupport.type(login, R.id.usernameview, "teacher1");
        TestSupport.type(login, R.id.passwordview, "teacherpass");
        login.findViewById(R.id.loginbutton).performClick();
        // The server now refuses the old password and accepts only the new one.
        assertTrue(toast("Login Failed: Check username and password"));
        TestSupport.type(login, R.id.passwordview, "newpass1");
        login.findViewById(R.id.loginbutton).performClick();
        assertEquals("MainActivity{}", describe(TestSupport.nextStarted(login)));
    }

    @Test
    public void schoolInfoOpensAndAWebPageLoadsWithTheNewestSessionAndItsParameters() throws Exception {
        MainActivity main = home("admin1", "adminpass");
        Activity info = open(SchoolinfoActivity.class, drawer(main, R.id.schoolinfooption));
        // Three values are joined so that one assertion checks the toolbar, the school name and
        // the phone.
        assertEquals("School Info|Greenfield Public School|0253-2345678", String.join("|", text(info, R.id.toolbarname), text(info, R.id.fschoolname1), text(info, R.id.fphone)));

        // The drawer's take-a-tour; companyid is the newest session's (2026-27) that the app picks after login.
        String domain = TestSupport.server().base() + "API/", tour = domain + "takeatour.php/?servername=greenfield";
        WebpageActivity web = open(WebpageActivity.class, drawer(main, R.id.takeatouroption));
        assertEquals("Take a Tour", text(web, R.id.toolbarname));
        WebView view = web.findViewById(R.id.webview);
        // The tour URL gets the session's companyid, the account id, the server name and the API
        // base appended as query parameters.
        assertEquals(tour + "&companyid=2&accountid=1&servername=greenfield&serverurl=" + domain, shadowOf(view).getLastLoadedUrl());

        // An image that fails to load leaves the page; the page itself failing closes the screen and its loading dialog.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A host-lookup failure, used for both requests below.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The loading dialog shows while the page loads.
        assertTrue(web.pd.isShowing());
        // A failed image or script request leaves the screen open.
        client.onReceivedError(view, request("http://cdn.invalid/logo.png", false), error);
        assertFalse(web.isFinishing());
        // A failure of the page itself finishes the screen and dismisses its dialog.
        client.onReceivedError(view, request(tour, true), error);
        assertTrue(web.isFinishing());
        assertFalse(web.pd.isShowing());
    }

    @Test
    public void hideKeyboardHidesAShownKeyboardAndLeavesAHiddenOneHidden() throws Exception {
        // No login is needed; only the settings screen's edit box is used.
        Activity settings = open(SettingsActivity.class, intent(SettingsActivity.class));
        View box = settings.findViewById(R.id.meetlinkdefault);
        InputMethodManager imm = settings.getSystemService(InputMethodManager.class);
        imm.showSoftInput(box, 0);
        functionhelper.hideKeyboard(box);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // A second call, with the keyboard already hidden, must leave it hidden.
        functionhelper.hideKeyboard(box);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void ownTeacherProfileShowsItsDataAndAnUploadedPhotoIsKept() throws Exception {
        // The drawer's my-profile item opens teacher1's own profile.
        TeacherProfileActivity profile = open(TeacherProfileActivity.class, drawer(home("teacher1", "teacherpass"), R.id.myprofileoption));
        // The empty anniversary shows as an empty string, and the address is joined with " ,".
        assertArrayEquals(new String[]{"Ravi Deshmukh", "2", "9876500002", "", "4 Mill Street ,Nashik ,Maharashtra"},
                new String[]{text(profile, R.id.ftteachername1), text(profile, R.id.ftteacherid), text(profile, R.id.ftmobile),
                        text(profile, R.id.ftanniversary), text(profile, R.id.ftaddress)});

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.addpicbtn).performClick();
        // The photo button starts a content picker, answered below with the picked file.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] bytes = "a new profile photo".getBytes(StandardCharsets.UTF_8);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("me.png", bytes)));
        // A confirmation screen shows the chosen photo before any upload.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.selectedscreen).getVisibility());
        profile.findViewById(R.id.selectedcontinuebtn).performClick();
        assertTrue(toast("Success"));

        // The new photo URL is kept in the "profile" preferences, matches account 2's row, and
        // serves the uploaded bytes.
        String url = prefs("profile").getString("photo", "");
        assertEquals(url, TestSupport.server().db.find("accounts", "accountid", "2").get("photo").getAsString());
        try (InputStream in = new URL(url).openStream()) { assertArrayEquals(bytes, in.readAllBytes()); }
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void studentProfileShowsTheStudentAndSavesEditedNumbers() throws Exception {
        behindGate("teacher1", "teacherpass");
        // The student's account id is passed as a String extra.
        StudentProfileActivity sp = open(StudentProfileActivity.class, intent(StudentProfileActivity.class).putExtra("accountid", "101"));
        assertTrue(TestSupport.waitFor(() -> text(sp, R.id.fstudentname1).equals("Aarav Patil")));
        assertEquals("5 A|21 College Road, Near Park, Nashik|9822000101|9822000201|9822000301|MH15-1001",
                String.join("|", text(sp, R.id.fclasssec), text(sp, R.id.faddress), text(sp, R.id.fcontactno),
                        text(sp, R.id.fathersmobile), text(sp, R.id.mothersmobile), text(sp, R.id.fbusno)));

        sp.findViewById(R.id.editcontacticon).performClick();
        assertEquals(View.VISIBLE, sp.findViewById(R.id.editcontactscreen).getVisibility());
        assertEquals("9822000101", text(sp, R.id.editcontactnumber));
        ((EditText) sp.findViewById(R.id.editcontactnumber)).setText("9000000001");
        ((EditText) sp.findViewById(R.id.editfathersnumber)).setText("9000000002");
        ((EditText) sp.findViewById(R.id.editmothersnumber)).setText("");
        sp.findViewById(R.id.updatebutton).performClick();
        // The edit screen closes once the update has finished.
        assertTrue(TestSupport.waitFor(() -> sp.findViewById(R.id.editcontactscreen).getVisibility() == View.GONE));
        assertEquals("9000000001|9000000002|", String.join("|", text(sp, R.id.fcontactno), text(sp, R.id.fathersmobile), text(sp, R.id.mothersmobile)));
        // With no mother's number, her call button is hidden.
        assertEquals(View.GONE, sp.findViewById(R.id.motherphonecall).getVisibility());
        // The server's student row holds the same three numbers, the last one empty.
        com.google.gson.JsonObject st = TestSupport.server().db.find("students", "studentid", "101");
        assertEquals("9000000001|9000000002|", String.join("|", st.get("contactno").getAsString(),
                st.get("fathermobile").getAsString(), st.get("mothermobile").getAsString()));
    }

    @Test
    public void profilesHideWhatTheAccountMayNotDoAndAnUnknownStudentCloses() throws Exception {
        // teacher2 has fewer rights: contact editing and call or message buttons are hidden, and
        // the contact number is left blank.
        behindGate("teacher2", "meerapass");
        StudentProfileActivity sp = open(StudentProfileActivity.class, intent(StudentProfileActivity.class).putExtra("accountid", "101"));
        assertTrue(TestSupport.waitFor(() -> text(sp, R.id.fstudentname1).equals("Aarav Patil")));
        for (int id : new int[]{R.id.editcontactlayout, R.id.phonecall, R.id.fatherphonecall, R.id.motherwhatsappmessage})
            assertEquals(View.GONE, sp.findViewById(id).getVisibility());
        assertEquals("", text(sp, R.id.fcontactno));

        StudentProfileActivity unknown = open(StudentProfileActivity.class, intent(StudentProfileActivity.class).putExtra("accountid", "999"));
        // An unknown student id makes the screen show a toast and finish.
        assertTrue(TestSupport.waitFor(unknown::isFinishing));
        assertTrue(toast("Failed: Try Again"));

        // Another teacher's profile, as the teachers list opens it: no photo upload, no call without a number.
        TeacherProfileActivity other = open(TeacherProfileActivity.class, intent(TeacherProfileActivity.class)
                .putExtra("name", "Ravi Deshmukh").putExtra("id", "2").putExtra("mobile", "").putExtra("photo", "")
                .putExtra("birthday", "1988-09-30").putExtra("anniversary", "null").putExtra("address", "4 Mill Street ,Nashik ,Maharashtra"));
        // Opened from extras for another teacher: no photo upload button, and an empty mobile
        // hides both the call and the WhatsApp buttons.
        assertNotEquals(View.VISIBLE, other.findViewById(R.id.addpicbtn).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.phonecall).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.whatsappmessage).getVisibility());
    }

    @Test
    public void pushMessagesShowInTheirTopicsChannelWithTheirTapTarget() throws Exception {
        // A plain login is enough here, since no screen is opened.
        TestSupport.login("teacher1", "teacherpass");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Each case holds a topic, the channel it must post to and the screen a tap must open;
        // Fees falls to the Other channel and opens MainActivity.
        String[][] cases = {
                {"Circular", app.getString(R.string.Circular_Channel), "MessageSeeActivity{accountid=2, flag=showforme, viewingtype=teacher}"},
                {"NoticeTeacher", app.getString(R.string.TeacherSpecific_Channel), "MessageSeeActivity{accountid=2, flag=showforme, viewingtype=teacher}"},
                {"Event", app.getString(R.string.Event_Channel), "AlbumActivity{flag=events}"},
                {"Gallery", app.getString(R.string.Gallery_Channel), "AlbumActivity{flag=albums}"},
                {"Fees", app.getString(R.string.Other_Channel), "MainActivity{}"}};
        for (String[] c : cases) {
            // Clearing first makes each case see only its own notification.
            nm.cancelAll();
            // As firebase-messaging's receiver hands a data message to the service.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(new Intent(
                    "com.google.android.c2dm.intent.RECEIVE").putExtra("topic", c[0]).putExtra("title", "Title").putExtra("description", "Text"));
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            assertEquals(c[0], 1, shown.size());
            assertEquals(c[0], c[1], shown.get(0).getChannelId());
            Uri tone = nm.getNotificationChannel(c[1]).getSound();   // android.resource://<package>/<numeric id>
            // The sound URI's last segment is a numeric resource id, resolved back to its name to
            // check every channel's tone.
            assertEquals(c[0], "fenravik.com.admin:raw/notificationtone", app.getResources().getResourceName(Integer.parseInt(tone.getLastPathSegment())));
            // The notification's content intent must open the case's screen with its extras.
            assertEquals(c[0], c[2], describe(shadowOf(shown.get(0).contentIntent).getSavedIntent()));
        }
    }
}
