/*
 * Covers the teachers list and its options panel, and the teacher permission screen with its class
 * and section chooser, always logged in as the seeded admin through StudentsTest.login. Helpers
 * lay out RecyclerViews so rows exist as child views, find rows by their label, and wait for the
 * permission screen's pd dialog. Granted classes are read back from the server's permittedclasses
 * table. Tests tap switches, checkboxes and submit, then compare the server rows and the screen
 * when it is opened again.
 */
package fenravik.com.admin;

import static fenravik.com.admin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The teachers list and its options, a teacher's permission switches, classes and sections. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest {

    /**
     * Same layout step as StudentsTest.list; it returns the list so calls can be chained.
     */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /**
     * laidOut runs in the loop condition on every pass. Teacher rows label with teachername and
     * chooser rows with classcheckbox, so the label falls back to the checkbox, and the first row
     * containing the text wins.
     */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < laidOut(rv).getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView label = v.findViewById(R.id.teachername) != null ? v.findViewById(R.id.teachername) : v.findViewById(R.id.classcheckbox);
            if (label.getText().toString().contains(text)) return v;
        }
        throw new AssertionError(text + " not listed");
    }

    /** Logged in as the admin, the teachers list as the home tile opens it; the panel of Ravi Deshmukh open. */
    static TeacherActivity openRaviOptions() throws Exception {
        StudentsTest.login("admin1", "adminpass");
        TeacherActivity a = Robolectric.buildActivity(TeacherActivity.class, new Intent()).setup().get();
        RecyclerView rv = a.findViewById(R.id.tactivityrview);
        // The adapter is set only once the teacher fetch answers.
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        // Labels are id, newline, name, so this selects account 2's row and opens its panel.
        row(rv, "2\nRavi Deshmukh").performClick();
        return a;
    }

    static TeacherPermissionActivity openPermissions(String accountid) {
        TeacherPermissionActivity p = Robolectric.buildActivity(TeacherPermissionActivity.class,
                new Intent().putExtra("accountid", accountid)).setup().get();
        // The wait is not asserted, so an unknown account still returns the screen for the caller
        // to check.
        waitFor(() -> !p.pd.isShowing());
        return p;
    }

    static void submitAndWait(TeacherPermissionActivity p) {
        // Cleared so the toast checked below is this submit's reply and not an older one.
        ShadowToast.reset();
        p.findViewById(R.id.submitbutton).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // A successful submit also hides the chooser.
        assertEquals(View.GONE, p.findViewById(R.id.classchooserscreen).getVisibility());
    }

    /**
     * Joins class and section per granted row in table order, for example class 7 section B gives
     * "7B"; tests compare ordered lists, so the row order matters.
     */
    static List<String> granted(String accountid) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonObject r : TestSupport.server().db.where("permittedclasses", "accountid", accountid))
            out.add(r.get("class").getAsString() + r.get("section").getAsString());
        return out;
    }

    @Test
    public void teachersListSearchAndOptionsPanel() throws Exception {
        TeacherActivity a = openRaviOptions();
        RecyclerView rv = a.findViewById(R.id.tactivityrview);
        // The seed holds three teachers.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(rv, "Ravi Deshmukh").findViewById(R.id.whatsappmessage).getVisibility());
        assertEquals(View.GONE, row(rv, "Meera Joshi").findViewById(R.id.phonecall).getVisibility());   // no mobile

        View panel = a.findViewById(R.id.teacheroptionscreen);
        // Button, expected activity, then extras; the address extra joins its parts with " ,".
        Object[][] expected = {
                {R.id.teacherprofilebtn, TeacherProfileActivity.class, "id", "2", "name", "Ravi Deshmukh", "mobile", "9876500002",
                        "address", "4 Mill Street ,Nashik ,Maharashtra"},
                {R.id.teacherannouncementsbtn, MessageSeeActivity.class, "accountid", "2", "viewingtype", "teacher", "flag", "showbyme"},
                {R.id.teacheronlineclassesbtn, OnlineClassesActivity.class, "accountid", "2", "viewingtype", "teacher"},
                {R.id.teacherpermissionbtn, TeacherPermissionActivity.class, "accountid", "2"}};
        TestSupport.panelStarts(a, panel, expected, () -> row(rv, "Ravi Deshmukh").performClick());
        // Back closes the panel before it would close the screen.
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());

        ((SearchView) a.findViewById(R.id.teachersearchview)).setQuery("meera", false);
        // The lowercase query still finds the one matching teacher.
        assertEquals(1, laidOut(rv).getAdapter().getItemCount());
        row(rv, "3\nMeera Joshi");
    }

    @Test
    public void permissionSwitchesAreSavedOneTapAtATimeAndReadBack() throws Exception {
        TeacherActivity list = openRaviOptions();
        list.findViewById(R.id.teacherpermissionbtn).performClick();
        TeacherPermissionActivity p = Robolectric.buildActivity(TeacherPermissionActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Switch sms = p.findViewById(R.id.smsswitch), notice = p.findViewById(R.id.noticeswitch),
                admin = p.findViewById(R.id.makeadminswitch), status = p.findViewById(R.id.teacherstatusswitch);
        // The switches are set only after the load, so the test polls the notice switch, which the
        // seed leaves on.
        assertTrue(waitFor(notice::isChecked));
        assertFalse(sms.isChecked());   // seed: teacher1 may not send SMS
        assertTrue(status.isChecked());
        assertFalse(admin.isChecked());
        JsonObject ravi = TestSupport.server().db.find("accounts", "accountid", "2");

        // Each tap saves on its own, with no submit button: sms gives "Y", notice gives "N", and
        // the admin switch makes accounttype "admin".
        sms.performClick();
        assertTrue(waitFor(() -> "Y".equals(ravi.get("smspermission").getAsString())));
        notice.performClick();
        assertTrue(waitFor(() -> "N".equals(ravi.get("noticepermission").getAsString())));
        admin.performClick();
        assertTrue(waitFor(() -> "admin".equals(ravi.get("accounttype").getAsString())));
        waitFor(() -> !p.pd.isShowing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // A fresh screen for account 2 shows the three saved values.
        TeacherPermissionActivity again = openPermissions("2");
        assertTrue(((Switch) again.findViewById(R.id.smsswitch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.noticeswitch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.makeadminswitch)).isChecked());

        // an account the server doesn't know: the failure is told and the screen stays
        ShadowToast.reset();
        // For an unknown account the failure toast is shown, but unlike attendance the screen does
        // not finish.
        TeacherPermissionActivity unknown = openPermissions("999");
        assertEquals("Failed: Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void classesAndSectionsAreGrantedAndShownAgain() throws Exception {
        StudentsTest.login("admin1", "adminpass");
        TeacherPermissionActivity p = openPermissions("3");   // Meera Joshi: no classes yet
        p.findViewById(R.id.classpermissionbtn).performClick();
        View chooser = p.findViewById(R.id.classchooserscreen);
        assertTrue(waitFor(() -> chooser.getVisibility() == View.VISIBLE));
        RecyclerView rv = p.findViewById(R.id.rview);
        // One row for each of classes 5, 6 and 7.
        assertEquals(3, rv.getAdapter().getItemCount());

        // Checking a class box grants all its sections, which become 7A, 7B and 7C.
        row(rv, "7").findViewById(R.id.classcheckbox).performClick();   // the whole class
        ViewGroup five = row(rv, "5").findViewById(R.id.sectionslayout);
        // Child 0 is section A and child 1 is section B.
        five.getChildAt(1).performClick();   // section B only
        laidOut(rv);
        // With one of class 5's two sections chosen, the class box stays unchecked.
        assertFalse(((CheckBox) row(rv, "5").findViewById(R.id.classcheckbox)).isChecked());
        submitAndWait(p);
        // Only the chosen rows are stored: 5B and the three sections of class 7.
        assertEquals(List.of("5B", "7A", "7B", "7C"), granted("3"));

        // opened again, the chooser shows what the teacher has
        p.findViewById(R.id.classpermissionbtn).performClick();
        assertTrue(waitFor(() -> chooser.getVisibility() == View.VISIBLE));
        laidOut(rv);
        assertTrue(((CheckBox) row(rv, "7").findViewById(R.id.classcheckbox)).isChecked());
        five = row(rv, "5").findViewById(R.id.sectionslayout);
        assertFalse(((CheckBox) five.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) five.getChildAt(1)).isChecked());

        // "All classes" grants every class and section
        ((RadioButton) p.findViewById(R.id.allclassesoption)).setChecked(true);
        submitAndWait(p);
        assertEquals(List.of("5A", "5B", "6A", "7A", "7B", "7C"), granted("3"));
    }
}
