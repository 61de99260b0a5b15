/*
 * Exercises the student list screen, its options panel, and the permission and attendance screens
 * it opens, logged in as seeded teacher or admin accounts on the local server. Every spinner
 * choice triggers a fetch, so the helpers pick spinner items and lay out the RecyclerView as a
 * person would, then wait for StudentActivity's static pd progress dialog to close. Tests also
 * change the server's db tables directly, granting or revoking classes or planting attendance
 * marks. They then check what the screens show, and after switches and buttons are tapped, what
 * the server rows hold.
 */
package fenravik.com.admin;

import static fenravik.com.admin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Students by class and section, their options, permissions and attendance. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

    /**
     * Logs in and lands on the home screen as a person does (MainActivity loads the stored
     * account, then its licence gate answers "License Expired"); the screens are opened behind it.
     */
    static void login(String user, String pass) throws Exception {
        // TeachersTest also calls this to log in, so both classes start from the same home screen
        // state.
        TestSupport.behindGate(user, pass);
    }

    /** Opens the students screen as the home tile does and waits for the class list. */
    static StudentActivity openStudents() {
        // An empty intent, because the home tile passes no extras; the class list is filled from
        // the server, so the helper waits until the spinner has items.
        StudentActivity a = Robolectric.buildActivity(StudentActivity.class, new Intent()).setup().get();
        Spinner classes = a.findViewById(R.id.classspinner);
        assertTrue(waitFor(() -> classes.getCount() > 0));
        return a;
    }

    /** Chooses an item of a spinner as a person does, and waits for what it fetches. */
    static void choose(Spinner sp, String item) {
        // Items are compared by toString, and the first exact match is selected.
        for (int i = 0; i < sp.getCount(); i++) {
            if (item.equals(sp.getItemAtPosition(i).toString())) {
                sp.setSelection(i);
                // The waitFor result is not asserted here, so a fetch that never finishes shows up
                // as a failure in a later assertion.
                waitFor(() -> !StudentActivity.pd.isShowing());
                return;
            }
        }
        // Also fires when a class or section isn't granted, which tests rely on to show it is
        // hidden.
        throw new AssertionError(item + " not offered");
    }

    static String items(Spinner sp) {
        StringBuilder b = new StringBuilder();
        // Joins every item with commas and no trailing one; for example, four items give "Select
        // Class,All,5,6".
        for (int i = 0; i < sp.getCount(); i++) b.append(sp.getItemAtPosition(i)).append(i + 1 < sp.getCount() ? "," : "");
        return b.toString();
    }

    static RecyclerView list(StudentActivity a) {
        RecyclerView rv = a.findViewById(R.id.studentsrview);
        // Measuring and laying out in a 1000 by 3000 box makes the adapter bind rows as child
        // views so row() can find them; rows past that height would not become children.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /**
     * Student rows reuse the teachername view, whose text is id, newline, name, so "101\nAarav
     * Patil" matches exactly one row.
     */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.teachername)).getText().toString().contains(text)) return v;
        }
        throw new AssertionError(text + " not listed");
    }

    /** Lists class 5 section A and taps the row of the given student, opening the options panel. */
    static StudentActivity openOptions(String name) {
        StudentActivity a = openStudents();
        choose(a.findViewById(R.id.classspinner), "5");
        choose(a.findViewById(R.id.sectionspinner), "A");
        row(list(a), name).performClick();
        return a;
    }

    @Test
    public void teacherListsPermittedStudentsSearchesAndCalls() throws Exception {
        login("teacher1", "teacherpass");
        StudentActivity a = openStudents();
        Spinner classes = a.findViewById(R.id.classspinner), sections = a.findViewById(R.id.sectionspinner);
        // The two placeholder entries come first, followed only by the classes granted to the
        // account.
        assertEquals("Select Class,All,5,6", items(classes));   // class 7 isn't granted to teacher1
        choose(classes, "5");
        assertEquals("Select Section,All,A", items(sections));
        choose(sections, "A");
        RecyclerView rv = list(a);
        // Only the two students of class 5 section A are listed.
        assertEquals(2, rv.getAdapter().getItemCount());
        View aarav = row(rv, "101\nAarav Patil"), diya = row(rv, "102\nDiya Shah");
        assertEquals(View.VISIBLE, aarav.findViewById(R.id.phonecall).getVisibility());
        assertEquals(View.GONE, diya.findViewById(R.id.phonecall).getVisibility());   // no number
        assertEquals(View.GONE, diya.findViewById(R.id.whatsappmessage).getVisibility());

        // The message button starts an intent whose data is the send URL with the row's number and
        // empty text.
        aarav.findViewById(R.id.whatsappmessage).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+919822000101&text=",
                shadowOf(a).getNextStartedActivity().getDataString());

        ((SearchView) a.findViewById(R.id.studentsearchview)).setQuery("DIYA", false);
        // The search ignores case: "DIYA" leaves one row, and the list is laid out again because
        // the adapter changed.
        rv = list(a);
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, "Diya Shah");

        // "All" classes and sections: only the granted sections' students (5 A and 6 A, not 5 B)
        choose(classes, "All");
        choose(sections, "All");
        rv = list(a);
        // Three rows: two from 5 A and one from 6 A.
        assertEquals(3, rv.getAdapter().getItemCount());
        row(rv, "Isha Kale");
    }

    @Test
    public void callButtonsHiddenWithoutContactPermissionAndRevokedClassRefused() throws Exception {
        login("teacher2", "meerapass");   // contactnopermission N, no classes yet
        SchoolServer s = TestSupport.server();
        // The grant goes straight into the server table, so the next class fetch for account 3
        // returns class 5 section A.
        s.db.table("permittedclasses").add(SchoolServer.Db.obj("accountid", "3", "class", "5", "section", "A"));
        StudentActivity a = openStudents();
        choose(a.findViewById(R.id.classspinner), "5");
        choose(a.findViewById(R.id.sectionspinner), "A");
        View aarav = row(list(a), "Aarav Patil");
        // Without contact permission both buttons stay hidden, even for a student who has a
        // number.
        assertEquals(View.GONE, aarav.findViewById(R.id.phonecall).getVisibility());
        assertEquals(View.GONE, aarav.findViewById(R.id.whatsappmessage).getVisibility());

        // the grant is taken back while the screen is open: the server refuses the section
        s.db.table("permittedclasses").clear();
        Spinner sections = a.findViewById(R.id.sectionspinner);
        // The server refuses this fetch; the screen shows a failure toast and puts the section
        // spinner back on its placeholder at position 0.
        choose(sections, "All");
        assertEquals("Failed: Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sections.getSelectedItemPosition());
    }

    @Test
    public void optionsPanelOpensEachScreenWithTheStudent() throws Exception {
        login("admin1", "adminpass");
        StudentActivity a = openOptions("Aarav Patil");
        View panel = a.findViewById(R.id.stuoptionscreen);
        String domain = TestSupport.server().base() + "API/";
        // Each row gives a panel button, the activity it must start, and the extras it must carry
        // as key and value pairs; the report card URL is the domain plus the school name and
        // student id. panelStarts also gets a runnable that taps the row, so the panel can be
        // opened again between buttons.
        Object[][] expected = {
                {R.id.myannouncements, MessageSeeActivity.class, "accountid", "101", "viewingtype", "student", "flag", "showforme"},
                {R.id.reportcard, WebpageActivity.class, "redirecturl", domain + "studentreportcard.php?servername=greenfield&studentid=101", "activityname", "Report Card"},
                {R.id.stufeebtn, FeesActivity.class, "accountid", "101"},
                {R.id.stuprofilebtn, StudentProfileActivity.class, "accountid", "101"},
                {R.id.stuattendancebtn, AttendanceActivity.class, "accountid", "101"},
                {R.id.studentpermissionbtn, StudentPermissionActivity.class, "accountid", "101", "status", "Active"}};
        TestSupport.panelStarts(a, panel, expected, () -> row(list(a), "Aarav Patil").performClick());
        // a school with a fee machine shows the web fee card instead
        a.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("machine", "1").apply();
        panel.findViewById(R.id.stufeebtn).performClick();
        assertEquals(domain + "studentfeecard.php?servername=greenfield&studentid=101",
                shadowOf(a).getNextStartedActivity().getStringExtra("redirecturl"));
        // Back closes the panel before the screen
        row(list(a), "Aarav Patil").performClick();
        // With the panel open, Back only hides the panel and the activity keeps running.
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());
        // the list refreshed by a search while the panel is open: its buttons still act on the student tapped
        row(list(a), "Diya Shah").performClick();
        ((SearchView) a.findViewById(R.id.studentsearchview)).setQuery("Aarav", false);
        list(a);
        // The panel keeps the student that was tapped, id 102, even though the search now lists
        // only 101.
        panel.findViewById(R.id.stuprofilebtn).performClick();
        assertEquals("102", shadowOf(a).getNextStartedActivity().getStringExtra("accountid"));
    }

    @Test
    public void studentPermissionsAreSavedAndReadBack() throws Exception {
        login("admin1", "adminpass");
        StudentActivity list = openOptions("Aarav Patil");
        list.findViewById(R.id.studentpermissionbtn).performClick();
        Intent toPerm = shadowOf(list).getNextStartedActivity();
        StudentPermissionActivity p = Robolectric.buildActivity(StudentPermissionActivity.class, toPerm).setup().get();
        Switch status = p.findViewById(R.id.mstudentstatusswitch), photo = p.findViewById(R.id.uploadphotoswitch);
        // Both switches start on, from the status and photo permission the list passed.
        assertTrue(status.isChecked());
        assertTrue(photo.isChecked());
        // Keeping a reference to the server's row lets the polls below see each change as the app
        // posts it.
        JsonObject aarav = TestSupport.server().db.find("students", "studentid", "101");

        status.performClick();
        // A switch tap saves at once, with no submit; turning status off stores "N".
        assertTrue(waitFor(() -> "N".equals(aarav.get("status").getAsString())));
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        photo.performClick();
        assertTrue(waitFor(() -> "N".equals(aarav.get("photopermission").getAsString())));
        p.findViewById(R.id.resetpasswordbutton).performClick();
        // Resetting the password sets it to the student's id, "101".
        assertTrue(waitFor(() -> "101".equals(aarav.get("password").getAsString())));

        // read back: the list now gives the permissions screen both switches off
        StudentActivity again = openOptions("Aarav Patil");
        again.findViewById(R.id.studentpermissionbtn).performClick();
        p = Robolectric.buildActivity(StudentPermissionActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertFalse(((Switch) p.findViewById(R.id.mstudentstatusswitch)).isChecked());
        assertFalse(((Switch) p.findViewById(R.id.uploadphotoswitch)).isChecked());

        // an unknown student is refused
        p = Robolectric.buildActivity(StudentPermissionActivity.class, new Intent().putExtra("accountid", "999")
                .putExtra("photopermission", 0).putExtra("status", "Active")).setup().get();
        // The toast is cleared first, so the assertions see this reply and not the earlier
        // "Success".
        ShadowToast.reset();
        p.findViewById(R.id.resetpasswordbutton).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Failed: Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attendanceShowsTheStudentsMonthAndFollowsMonthChanges() throws Exception {
        login("admin1", "adminpass");
        SchoolServer s = TestSupport.server();
        // The marks are placed on days 1 to 3 of the current month.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        s.db.table("attendance").clear();   // only the marks below, whatever month it is
        // Each triple is student id, mark, day. Student 101 gets P, A, P, giving Present 2, Absent
        // 1, Leave 0; the L belongs to 102 and is not counted.
        String[][] marks = {{"101", "P", "1"}, {"101", "A", "2"}, {"101", "P", "3"}, {"102", "L", "3"}};
        for (String[] m : marks) {
            s.db.table("attendance").add(SchoolServer.Db.obj("studentid", m[0], "companyid", "2",
                    "entrydate", first.withDayOfMonth(Integer.parseInt(m[2])).toString(), "attendancevalue", m[1], "remarks", ""));
        }
        // One leave in the previous month, which only shows after stepping back.
        s.db.table("attendance").add(SchoolServer.Db.obj("studentid", "101", "companyid", "2",
                "entrydate", first.minusMonths(1).toString(), "attendancevalue", "L", "remarks", ""));

        StudentActivity list = openOptions("Aarav Patil");
        list.findViewById(R.id.stuattendancebtn).performClick();
        AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView present = a.findViewById(R.id.presentcount);
        // The counts are filled in once the fetch answers.
        assertTrue(waitFor(() -> present.getText().length() > 0));
        // the screen opens on today's month; if the month turned since the marks went in, once more in the new one
        if (!first.equals(LocalDate.now().withDayOfMonth(1))) { attendanceShowsTheStudentsMonthAndFollowsMonthChanges(); return; }
        assertEquals("Aarav Patil\n5 - A", ((TextView) a.findViewById(R.id.studentinfo)).getText().toString());
        assertEquals("Present: 2", present.getText().toString());
        assertEquals("Absent: 1", ((TextView) a.findViewById(R.id.absentcount)).getText().toString());
        assertEquals("Leave: 0", ((TextView) a.findViewById(R.id.leavecount)).getText().toString());

        ArrayList<View> previous = new ArrayList<>();
        // Finds the calendar's previous-month control by its content description; clicking it
        // makes the screen fetch that month.
        a.findViewById(R.id.attendancecalendarview).findViewsWithText(previous, "Previous month", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        previous.get(0).performClick();
        // The previous month has only the planted leave: Present 0, Leave 1.
        assertTrue(waitFor(() -> "Present: 0".equals(present.getText().toString())));
        assertEquals("Leave: 1", ((TextView) a.findViewById(R.id.leavecount)).getText().toString());
    }

    @Test
    public void attendanceOfAnUnknownStudentClosesWithFailure() throws Exception {
        login("admin1", "adminpass");
        // Account 999 is unknown to the server, so the screen shows a failure toast and finishes,
        // unlike the permission screens, which stay open.
        Activity a = Robolectric.buildActivity(AttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class).putExtra("accountid", "999")).setup().get();
        assertTrue(waitFor(a::isFinishing));
        assertEquals("Failed: Try Again", ShadowToast.getTextOfLatestToast());
    }
}
