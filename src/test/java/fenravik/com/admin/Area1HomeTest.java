package fenravik.com.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * Jobs 5–9, behind the licence gate: home tiles, drawer and session, settings and password, school
 * info and web pages, teacher and student profiles, push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class Area1HomeTest {

    /** Logs in and opens MainActivity as login does; it stops at "License Expired". */
    private static MainActivity home(String user, String pass) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user, pass)).setup().get();
        TextView error = main.findViewById(R.id.errortext);
        assertTrue(TestSupport.waitFor(() -> error.getText().toString().startsWith("License Expired")));
        // The drawer as initializeapp sets it up once the licence passes: its items are run from here.
        main.mdrawerlayout = main.findViewById(R.id.drawerlayout);
        return main;
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.navigationview);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** "Reload data": schoolinfo.php and loginapi.php fill the tiles, the school's data and the sessions. */
    private static RecyclerView reload(MainActivity main, int tiles) {
        drawer(main, R.id.reloaddataoption);
        RecyclerView rv = main.findViewById(R.id.optionsrview);
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == tiles
                && MainActivity.msessionspinner.getAdapter() != null && prefs("profile").contains("schoolname")));
        return rv;
    }

    /** Lays the tiles out (all of them fit) and returns the one at pos. */
    private static View tile(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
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
        return TestSupport.waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The target screen and its extras, e.g. "AlbumActivity{flag=events}". */
    private static String describe(Intent in) {
        TreeMap<String, Object> extras = new TreeMap<>();
        if (in.getExtras() != null) for (String k : in.getExtras().keySet()) extras.put(k, in.getExtras().get(k));
        return in.getComponent().getShortClassName().replace(".", "") + extras;
    }

    private static String started(Activity a) {
        return describe(shadowOf(a).getNextStartedActivity());
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void homeTilesOpenTheirScreensAndTheChosenSessionIsUsed() throws Exception {
        MainActivity main = home("admin1", "adminpass");
        RecyclerView rv = reload(main, 14);
        assertEquals("2", variableinfo.currsession);
        MainActivity.msessionspinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", variableinfo.currsession);

        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            View tile = tile(rv, i);
            tile.performClick();
            opened.add(((TextView) tile.findViewById(R.id.optionname)).getText() + " > " + started(main));
        }
        String domain = TestSupport.server().base() + "API/";
        assertEquals(String.join("\n",
                "Announcements > MessageSeeActivity{accountid=1, flag=showbyme, viewingtype=admin}",
                "Student Activities > StudentActivity{}", "Teacher Activities > TeacherActivity{}",
                "Mark Attendance > MarkAttendanceActivity{}", "Quiz > QuizSeeActivity{}",
                "Events > AlbumActivity{flag=events}", "Gallery > AlbumActivity{flag=albums}",
                "Transport > TransportActivity{}", "Online Classes > OnlineClassesActivity{accountid=1, viewingtype=admin}",
                "Attendance Report > AttendanceReportActivity{sessionyear=2025-26}",
                "Fees Collection > FeeCollectionActivity{}", "Holidays > HolidaysActivity{}", "Feedbacks > FeedbackActivity{}",
                "Timetable > WebpageActivity{activityname=Timetable, redirecturl=" + domain + "timetable.php/?servername=greenfield}"),
                String.join("\n", opened));
    }

    @Test
    public void aTeacherWithoutOnlineClassPermissionGetsNoAdminOrOnlineTiles() throws Exception {
        RecyclerView rv = reload(home("teacher2", "meerapass"), 10);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 10; i++) names.add(((TextView) tile(rv, i).findViewById(R.id.optionname)).getText().toString());
        assertEquals("[Announcements, Student Activities, Mark Attendance, Quiz, Events, Gallery, Transport, "
                + "Attendance Report, Feedbacks, Timetable]", names.toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogoutDeletesTheToken() throws Exception {
        MainActivity main = home("admin1", "adminpass");
        String domain = TestSupport.server().base() + "API/";
        drawer(main, R.id.schoolinfooption);
        assertEquals("SchoolinfoActivity{}", started(main));
        drawer(main, R.id.settingoption);
        assertEquals("SettingsActivity{}", started(main));
        drawer(main, R.id.takeatouroption);
        assertEquals("WebpageActivity{activityname=Take a Tour, redirecturl=" + domain + "takeatour.php/?servername=greenfield}", started(main));
        drawer(main, R.id.privacypolicyoption);
        assertEquals("https://schoolapp.example/privacypolicy/adminapp.html", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(main, R.id.myprofileoption);
        assertEquals("TeacherProfileActivity{address=12 Lake Road ,Nashik ,Maharashtra, anniversary=2005-12-01, birthday=1980-04-12, "
                + "id=1, mobile=9876500001, name=Asha Kulkarni, photo=}", started(main));

        drawer(main, R.id.logoutoption);
        assertEquals("SchoolSelectActivity{}", describe(TestSupport.nextStarted(main)));
        assertEquals("", TestSupport.server().db.find("accounts", "accountid", "1").get("token").getAsString());
        assertTrue(prefs("profile").getAll().isEmpty());
    }

    @Test
    public void settingsStoreTheMeetLinkAndTheThemeWhichTheRestartApplies() throws Exception {
        home("teacher1", "teacherpass");
        Activity settings = open(SettingsActivity.class, intent(SettingsActivity.class));
        TestSupport.type(settings, R.id.meetlinkdefault, " https://meet.example.org/gf-5a ");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("https://meet.example.org/gf-5a", defaults.getString("meetlinkdefault", null));
        settings.findViewById(R.id.theme3button).performClick();
        assertEquals(R.style.AppTheme3, defaults.getInt("apptheme", 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals("MainActivity{}", describe(restart));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        open(MainActivity.class, restart);
        assertEquals(R.style.AppTheme3, variableinfo.apptheme);
        assertEquals("https://meet.example.org/gf-5a", text(open(SettingsActivity.class, intent(SettingsActivity.class)), R.id.meetlinkdefault));
    }

    @Test
    public void changePasswordRefusesBadPairsThenStoresItSoOnlyTheNewOneLogsIn() throws Exception {
        home("teacher1", "teacherpass");
        Activity settings = open(SettingsActivity.class, intent(SettingsActivity.class));
        settings.findViewById(R.id.changepassworsetting).performClick();
        Activity change = open(ChangePasswordActivity.class, shadowOf(settings).getNextStartedActivity());
        View done = change.findViewById(R.id.passworddonebtn);
        done.performClick();
        assertTrue(toast("Error: Password not entered"));
        TestSupport.type(change, R.id.passwordedit, "newpass1");
        done.performClick();
        assertTrue(toast("Error: Confirm Password"));
        TestSupport.type(change, R.id.confirmpasswordedit, "newpass2");
        done.performClick();
        assertTrue(toast("Error: Password doesnot match"));
        TestSupport.type(change, R.id.confirmpasswordedit, " newpass1 ");
        done.performClick();
        assertEquals("LoginActivity{}", describe(TestSupport.nextStarted(change)));
        assertTrue(toast("Success"));
        assertTrue(prefs("profile").getAll().isEmpty());

        Activity login = open(LoginActivity.class, intent(LoginActivity.class));
        TestSupport.type(login, R.id.usernameview, "teacher1");
        TestSupport.type(login, R.id.passwordview, "teacherpass");
        login.findViewById(R.id.loginbutton).performClick();
        assertTrue(toast("Login Failed: Check username and password"));
        TestSupport.type(login, R.id.passwordview, "newpass1");
        login.findViewById(R.id.loginbutton).performClick();
        assertEquals("MainActivity{}", describe(TestSupport.nextStarted(login)));
    }

    @Test
    public void schoolInfoShowsTheServersAnswerAndWebPagesLoadWithTheirParameters() throws Exception {
        MainActivity main = home("admin1", "adminpass");
        reload(main, 14);
        Activity info = open(SchoolinfoActivity.class, intent(SchoolinfoActivity.class));
        assertArrayEquals(new String[]{"Greenfield Public School", "Nashik", "0253-2345678", "9876500000", "office@greenfield.example"},
                new String[]{text(info, R.id.fschoolname1), text(info, R.id.fcity), text(info, R.id.fphone), text(info, R.id.fmobile), text(info, R.id.femail)});

        String domain = TestSupport.server().base() + "API/";
        String[][] pages = {
                {"takeatour.php/?servername=greenfield", "Take a Tour", "Welcome to Greenfield Public School"},
                {"studentreportcard.php?servername=greenfield&studentid=101", "Report Card", "<td>Mathematics</td><td>86 / 100</td>"},
                {"studentfeecard.php?servername=greenfield&studentid=101", "Fees", "Total paid: 5500"},
                {"trackbus.php?servername=greenfield&busid=1&busno=MH15-1001", "Track Bus", "Driver Ganesh Pawar"}};
        for (String[] p : pages) {
            Activity web = open(WebpageActivity.class, intent(WebpageActivity.class)
                    .putExtra("redirecturl", domain + p[0]).putExtra("activityname", p[1]));
            assertEquals(p[1], text(web, R.id.toolbarname));
            String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(domain + p[0] + "&companyid=2&accountid=1&servername=greenfield&serverurl=" + domain, loaded);
            assertTrue(loaded, fetch(loaded).contains(p[2]));
        }
    }

    @Test
    public void ownTeacherProfileShowsItsDataAndAnUploadedPhotoIsKept() throws Exception {
        MainActivity main = home("teacher1", "teacherpass");
        drawer(main, R.id.myprofileoption);
        TeacherProfileActivity profile = open(TeacherProfileActivity.class, shadowOf(main).getNextStartedActivity());
        assertArrayEquals(new String[]{"Ravi Deshmukh", "2", "9876500002", "", "4 Mill Street ,Nashik ,Maharashtra"},
                new String[]{text(profile, R.id.ftteachername1), text(profile, R.id.ftteacherid), text(profile, R.id.ftmobile),
                        text(profile, R.id.ftanniversary), text(profile, R.id.ftaddress)});

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.addpicbtn).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "Download/me.png");
        photo.getParentFile().mkdirs();
        byte[] bytes = "a new profile photo".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        Uri uri = FileProvider.getUriForFile(profile, "fenravik.com.admin.fileprovider", photo);
        // The bytes come from here: Robolectric on Java 17 can't close a provider's file descriptor.
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.selectedscreen).getVisibility());
        profile.findViewById(R.id.selectedcontinuebtn).performClick();
        assertTrue(toast("Success"));

        String url = prefs("profile").getString("photo", "");
        assertEquals(url, TestSupport.server().db.find("accounts", "accountid", "2").get("photo").getAsString());
        try (InputStream in = new URL(url).openStream()) { assertArrayEquals(bytes, in.readAllBytes()); }
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void studentProfileShowsTheStudentAndSavesEditedNumbers() throws Exception {
        home("teacher1", "teacherpass");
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
        assertTrue(TestSupport.waitFor(() -> sp.findViewById(R.id.editcontactscreen).getVisibility() == View.GONE));
        assertEquals("9000000001|9000000002|", String.join("|", text(sp, R.id.fcontactno), text(sp, R.id.fathersmobile), text(sp, R.id.mothersmobile)));
        assertEquals(View.GONE, sp.findViewById(R.id.motherphonecall).getVisibility());
        com.google.gson.JsonObject st = TestSupport.server().db.find("students", "studentid", "101");
        assertEquals("9000000001|9000000002|", String.join("|", st.get("contactno").getAsString(),
                st.get("fathermobile").getAsString(), st.get("mothermobile").getAsString()));
    }

    @Test
    public void profilesHideWhatTheAccountMayNotDoAndAnUnknownStudentCloses() throws Exception {
        home("teacher2", "meerapass");
        StudentProfileActivity sp = open(StudentProfileActivity.class, intent(StudentProfileActivity.class).putExtra("accountid", "101"));
        assertTrue(TestSupport.waitFor(() -> text(sp, R.id.fstudentname1).equals("Aarav Patil")));
        for (int id : new int[]{R.id.editcontactlayout, R.id.phonecall, R.id.fatherphonecall, R.id.motherwhatsappmessage})
            assertEquals(View.GONE, sp.findViewById(id).getVisibility());
        assertEquals("", text(sp, R.id.fcontactno));

        StudentProfileActivity unknown = open(StudentProfileActivity.class, intent(StudentProfileActivity.class).putExtra("accountid", "999"));
        assertTrue(TestSupport.waitFor(unknown::isFinishing));
        assertTrue(toast("Failed: Try Again"));

        // Another teacher's profile, as the teachers list opens it: no photo upload, no call without a number.
        TeacherProfileActivity other = open(TeacherProfileActivity.class, intent(TeacherProfileActivity.class)
                .putExtra("name", "Ravi Deshmukh").putExtra("id", "2").putExtra("mobile", "").putExtra("photo", "")
                .putExtra("birthday", "1988-09-30").putExtra("anniversary", "null").putExtra("address", "4 Mill Street ,Nashik ,Maharashtra"));
        assertNotEquals(View.VISIBLE, other.findViewById(R.id.addpicbtn).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.phonecall).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.whatsappmessage).getVisibility());
    }

    @Test
    public void pushMessagesShowInTheirTopicsChannelWithTheirTapTarget() throws Exception {
        TestSupport.login("teacher1", "teacherpass");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        String[][] cases = {
                {"Circular", app.getString(R.string.Circular_Channel), "MessageSeeActivity{accountid=2, flag=showforme, viewingtype=teacher}"},
                {"NoticeTeacher", app.getString(R.string.Other_Channel), "MessageSeeActivity{accountid=2, flag=showforme, viewingtype=teacher}"},
                {"Event", app.getString(R.string.Event_Channel), "AlbumActivity{flag=events}"},
                {"Gallery", app.getString(R.string.Gallery_Channel), "AlbumActivity{flag=albums}"},
                {"Fees", app.getString(R.string.Other_Channel), "MainActivity{}"}};
        for (String[] c : cases) {
            nm.cancelAll();
            Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("topic", c[0])
                    .putExtra("title", "Title").putExtra("description", "Text")).create().startCommand(0, 1);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            assertEquals(c[0], 1, shown.size());
            assertEquals(c[0], c[1], shown.get(0).getChannelId());
            assertTrue(c[0], nm.getNotificationChannel(c[1]) != null);
            assertEquals(c[0], c[2], describe(shadowOf(shown.get(0).contentIntent).getSavedIntent()));
        }
    }
}
