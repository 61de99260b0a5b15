/*
 * Tests the admin screens for marking attendance, attendance reports, fee totals and vouchers,
 * holidays, and transport under Robolectric, against the test server reached through TestSupport.
 * Each test first logs in through home(), then starts a screen and drives its spinners, date
 * pickers and buttons through the helpers at the bottom. After each step the main looper is
 * drained with idle() or polled with waitFor, so background results land before the assertions.
 * Results are checked in three places: view text and visibility, the latest toast, and rows read
 * back from the server's db through stored() and holiday().
 */
package fenravik.com.admin;

import static fenravik.com.admin.TestSupport.nextStarted;
import static fenravik.com.admin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenravik.com.admin.Adapters.FeeVoucherAdapter;
import fenravik.com.admin.data.MarkAttendance;
import schoolserver.SchoolServer;

/** Mark attendance, attendance report (day-wise, month-wise CSV), fees, holidays, transport. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")   // tall enough that every row of a list is laid out
public class AttendanceFeesHolidaysTransportTest {

    // ---- mark attendance ----

    @Test
    public void markAttendanceSubmitsTheChangedRowsAndASecondLoadShowsThem() throws Exception {
        // The screens read the logged-in account and session, so home() must run before any of
        // them starts.
        home();
        Activity mark = start(MarkAttendanceActivity.class, null);
        select(mark, R.id.classspinner, "5");
        select(mark, R.id.sectionspinner, "A");
        // pickDate takes a 1-based month, and the chooser shows the date as day-month-year without
        // zero padding.
        pickDate(mark, R.id.datechooser, 2026, 12, 3);
        assertEquals("3-12-2026", text(mark, R.id.dateview));
        // go() sends the Intent through a Parcel, so the sheet must rebuild its extras the way it
        // would on a device.
        Activity sheet = go(mark);
        assertEquals("Attendance Session: 2026-27", text(sheet, R.id.attendancesession));
        assertEquals("3-12-2026", text(sheet, R.id.date));
        // Both students of this class start unmarked (N) on this day.
        assertEquals(Arrays.asList("N", "N"), codes(sheet));

        // Each tap moves a code one step along the cycle given in the trailing comments, so three
        // taps from N land on Leave.
        tapCode(sheet, 0, 1);                       // N -> P
        tapCode(sheet, 1, 3);                       // N -> P -> A -> L
        // The reason box is shown for the Leave row, and its text is what gets submitted as the
        // remark.
        EditText reason = row(sheet, 1).findViewById(R.id.reasonview);
        assertEquals(View.VISIBLE, reason.getVisibility());
        reason.setText("Fever");
        assertEquals(Arrays.asList("P", "L"), codes(sheet));
        // The totals are recomputed after each tap. One P and one L give Present 1 and Leave 1,
        // and unmarked rows count in none of the three.
        assertEquals("Present:1  Absent:0  Leave:1", text(sheet, R.id.totalcountsview));
        sheet.findViewById(R.id.submitbutton).performClick();
        // The sheet finishes only after the server accepts the submission, so waitFor keeps
        // draining the looper until then.
        assertTrue(waitFor(sheet::isFinishing));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The rows are read back from the server db. Row 0 is student 101 and row 1 is student
        // 102, so the codes and the reason line up with those ids.
        assertEquals("P", stored("101", "2026-12-03").get("attendancevalue").getAsString());
        assertEquals("Fever", stored("102", "2026-12-03").get("remarks").getAsString());

        // A second Go from the same chooser loads the saved marks, so the sheet shows P, L and the
        // typed reason instead of N.
        Activity again = go(mark);
        assertEquals(Arrays.asList("P", "L"), codes(again));
        assertEquals("Fever", ((EditText) row(again, 1).findViewById(R.id.reasonview)).getText().toString());
        assertEquals("Present:1  Absent:0  Leave:1", text(again, R.id.totalcountsview));
    }

    @Test
    public void markAttendanceRefusesMissingChoicesAndUnmarkedRows_marksAllAndSorts() throws Exception {
        // The checks run in order, class before section, and each failed Go only shows a toast.
        home();
        Activity mark = start(MarkAttendanceActivity.class, null);
        mark.findViewById(R.id.gobutton).performClick();
        assertEquals("Error: Class not selected", ShadowToast.getTextOfLatestToast());
        select(mark, R.id.classspinner, "5");
        mark.findViewById(R.id.gobutton).performClick();
        assertEquals("Error: Section not selected", ShadowToast.getTextOfLatestToast());

        // Choosing All in both spinners gives a five-student sheet carrying the seed's marks for
        // that day, with two rows still unmarked.
        select(mark, R.id.classspinner, "All");
        select(mark, R.id.sectionspinner, "All");
        pickDate(mark, R.id.datechooser, 2026, 12, 1);
        Activity sheet = go(mark);
        assertEquals(Arrays.asList("P", "L", "P", "N", "N"), codes(sheet));   // the seed's marks of 1 Dec
        assertEquals("Present:2  Absent:0  Leave:1", text(sheet, R.id.totalcountsview));

        // The name heading sorts by name and the roll heading sorts by roll number, which swaps
        // the third and fourth rows. names() idles first so the re-sorted rows are bound.
        sheet.findViewById(R.id.studentnameheading).performClick();
        assertEquals(Arrays.asList("Aarav Patil", "Diya Shah", "Isha Kale", "Kabir Rao", "Vihaan More"), names(sheet));
        sheet.findViewById(R.id.rollnumberheading).performClick();
        assertEquals(Arrays.asList("Aarav Patil", "Diya Shah", "Kabir Rao", "Isha Kale", "Vihaan More"), names(sheet));

        // With an N row present, submit stops at the first unmarked student in the current order
        // and shows that student's name.
        sheet.findViewById(R.id.submitbutton).performClick();
        assertEquals("Attendance Not Marked for Isha Kale", ShadowToast.getTextOfLatestToast());

        // markallpresent toggles: the first click sets every row to P and relabels itself A, and
        // the second click sets every row to A.
        TextView all = sheet.findViewById(R.id.markallpresent);
        all.performClick();
        idle();
        assertEquals(Arrays.asList("P", "P", "P", "P", "P"), codes(sheet));
        assertEquals("A", all.getText().toString());
        all.performClick();
        idle();
        assertEquals(Arrays.asList("A", "A", "A", "A", "A"), codes(sheet));
        assertEquals("Present:0  Absent:5  Leave:0", text(sheet, R.id.totalcountsview));

        // A Leave row with no reason blocks the submit. The sheet stays open and no attendance for
        // that day is written for student 104.
        tapCode(sheet, 0, 1);                       // A -> L, no reason typed
        sheet.findViewById(R.id.submitbutton).performClick();
        assertEquals("Enter Leave Reason for Aarav Patil", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isFinishing());
        assertNull(stored("104", "2026-12-01"));
    }

    // ---- attendance report ----

    @Test
    public void dayWiseReportListsTheClassWithPresentNamesInBlack() throws Exception {
        home();
        // The report screen gets the session name as an extra, as its home tile gives it.
        Activity report = start(AttendanceReportActivity.class, "2026-27");
        report.findViewById(R.id.viewreportbtn).performClick();
        // The report checks the class, then the section, then the date, each with its own toast.
        assertEquals("Error: Class not selected", ShadowToast.getTextOfLatestToast());
        select(report, R.id.classspinner, "5");
        select(report, R.id.sectionspinner, "A");
        report.findViewById(R.id.viewreportbtn).performClick();
        assertEquals("Error: Select date", ShadowToast.getTextOfLatestToast());

        pickDate(report, R.id.datechooser, 2026, 12, 1);
        report.findViewById(R.id.viewreportbtn).performClick();
        // The day-wise list loads in the background and then shows inside an overlay, so the test
        // waits for the overlay to become visible.
        View overlay = report.findViewById(R.id.datewisescreen);
        assertTrue(waitFor(() -> overlay.getVisibility() == View.VISIBLE));
        idle();
        RecyclerView list = report.findViewById(R.id.datewiserview);
        // Only the present and leave students are listed. Each row reads roll number, newline,
        // name, in black for present and errorred for leave.
        TextView present = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.teachername);
        TextView leave = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.teachername);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("101\nAarav Patil", present.getText().toString());
        assertEquals(ContextCompat.getColor(report, R.color.black), present.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(report, R.color.errorred), leave.getCurrentTextColor());

        // postbtntext closes the overlay by setting it to GONE.
        report.findViewById(R.id.postbtntext).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void monthWiseReportWritesTheCsvWithMarksHolidaysAndSundays() throws Exception {
        home();
        Activity report = start(AttendanceReportActivity.class, "2026-27");
        select(report, R.id.classspinner, "5");
        select(report, R.id.sectionspinner, "A");
        select(report, R.id.monthspinner, "December");
        // Without storage permission, the first click shows a toast and requests permission with
        // code 1. The test grants it, then passes the result to onRequestPermissionsResult by
        // hand, which starts writing the report.
        report.findViewById(R.id.generatereportbtn).performClick();   // asks for storage first
        assertEquals("Storage permission needed for creating report", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(report).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast())));
        // The file name joins C, class, section, month and session, and the file sits under
        // AdminApp/AttendanceReport on external storage.
        File csv = new File(Environment.getExternalStorageDirectory(), "AdminApp/AttendanceReport/C5ADecember2026-27.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        // Every CSV cell is double-quoted. The lines are a title, a blank quoted line, then a
        // header of S.No., Name and 31 day columns. The first student has marks on days 1 and 2,
        // so the loop from 3 adds 29 dash cells.
        StringBuilder days = new StringBuilder("\"S.No.\",\"Name\"");
        StringBuilder aarav = new StringBuilder("\"1\",\"Aarav Patil\",\"P\",\"A\"");
        for (int d = 1; d <= 31; d++) days.append(",\"").append(d).append('"');
        for (int d = 3; d <= 31; d++) aarav.append(",\"-\"");
        assertEquals(Arrays.asList("\"Monthly Attendance Report (Class 5 A, December Session:2026-27)\"", "\"\"",
                days.toString(), aarav.toString()), lines.subList(0, 4));
        // Only the start of the second student's row is checked.
        assertTrue(lines.get(4).startsWith("\"2\",\"Diya Shah\",\"L\",\"P\",\"-\""));
        // After the students come an empty line, a Holidays heading and one "day - reason" line
        // per listed holiday. Then another empty line and each Sunday of the month as "day -
        // Sunday".
        assertEquals(Arrays.asList("", "\"Holidays\"", "\"25 - Christmas\"", "", "\"6 - Sunday\"", "\"13 - Sunday\"",
                "\"20 - Sunday\"", "\"27 - Sunday\""), lines.subList(5, lines.size()));
    }

    @Test
    public void monthWiseReportRefusesAMissingMonthAndAMonthWithoutMarks() throws Exception {
        home();
        // Granting permission first sends each click straight to the checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity report = start(AttendanceReportActivity.class, "2026-27");
        select(report, R.id.classspinner, "6");
        report.findViewById(R.id.generatereportbtn).performClick();
        // The checks run in order: section, then month.
        assertEquals("Error: Section Not selected", ShadowToast.getTextOfLatestToast());
        select(report, R.id.sectionspinner, "A");
        report.findViewById(R.id.generatereportbtn).performClick();
        assertEquals("Error: Month Not selected", ShadowToast.getTextOfLatestToast());
        select(report, R.id.monthspinner, "December");
        report.findViewById(R.id.generatereportbtn).performClick();
        // Class 6 A has no marks for the month, so the background job ends with the failure toast
        // and writes no file.
        assertTrue(waitFor(() -> "Failed: Try Again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AdminApp/AttendanceReport/C6ADecember2026-27.csv").exists());
    }

    // ---- fees ----

    @Test
    public void feeCollectionTotalsForAClassAndTheSchoolWithADateRange() throws Exception {
        home();
        Activity fees = start(FeeCollectionActivity.class, null);
        select(fees, R.id.classspinner, "5");
        select(fees, R.id.sectionspinner, "A");
        // With no dates chosen, the class total covers every recorded payment. Setting a start and
        // end date then narrows it from 8000 to 5500.
        fees.findViewById(R.id.classcalculatebtn).performClick();
        assertTrue(waitFor(() -> text(fees, R.id.classtotal).equals("Total: 8000")));
        pickDate(fees, R.id.classstartchooser, 2026, 4, 1);
        pickDate(fees, R.id.classendchooser, 2026, 4, 30);
        // This screen shows dates as an abbreviated month, day and year, unlike the attendance
        // screens.
        assertEquals("Apr 1, 2026", text(fees, R.id.classstartview));
        fees.findViewById(R.id.classcalculatebtn).performClick();
        assertTrue(waitFor(() -> text(fees, R.id.classtotal).equals("Total: 5500")));
        // Reset returns the total to the bare label and the date view to "--".
        fees.findViewById(R.id.classresetbtn).performClick();
        assertEquals("Total:", text(fees, R.id.classtotal));
        assertEquals("--", text(fees, R.id.classstartview));

        // The school-wide total works the same way. An end date with no start is accepted and
        // drops the total from 15750 to 8550.
        fees.findViewById(R.id.overallcalculatebtn).performClick();
        assertTrue(waitFor(() -> text(fees, R.id.overalltotal).equals("Total: 15750")));
        pickDate(fees, R.id.overallendchooser, 2026, 5, 31);          // an end date alone is allowed
        fees.findViewById(R.id.overallcalculatebtn).performClick();
        assertTrue(waitFor(() -> text(fees, R.id.overalltotal).equals("Total: 8550")));
    }

    @Test
    public void feeCollectionRefusesMissingChoicesAndAStartWithoutEnd() throws Exception {
        home();
        Activity fees = start(FeeCollectionActivity.class, null);
        // Class and section are checked first, then a start date without an end date is refused
        // for both the class and the school-wide totals. The class total stays at its bare label.
        fees.findViewById(R.id.classcalculatebtn).performClick();
        assertEquals("Error: Class not selected", ShadowToast.getTextOfLatestToast());
        select(fees, R.id.classspinner, "7");
        fees.findViewById(R.id.classcalculatebtn).performClick();
        assertEquals("Error: Section not selected", ShadowToast.getTextOfLatestToast());
        select(fees, R.id.sectionspinner, "B");
        pickDate(fees, R.id.classstartchooser, 2026, 4, 1);
        fees.findViewById(R.id.classcalculatebtn).performClick();
        assertEquals("Error: Select end date", ShadowToast.getTextOfLatestToast());
        pickDate(fees, R.id.overallstartchooser, 2026, 4, 1);
        fees.findViewById(R.id.overallcalculatebtn).performClick();
        assertEquals("Error: Select end date", ShadowToast.getTextOfLatestToast());
        assertEquals("Total:", text(fees, R.id.classtotal));
    }

    @Test
    public void studentFeeVouchersAreListedAndAnUnknownStudentClosesTheScreen() throws Exception {
        home();
        // The voucher screen takes the student's account id as the "accountid" extra. It has no
        // class spinner, so it is built directly rather than through start().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeesActivity.class).putExtra("accountid", "101");
        Activity fees = Robolectric.buildActivity(FeesActivity.class, intent).setup().get();
        RecyclerView list = fees.findViewById(R.id.feerecyclerview);
        // The adapter is set once vouchers arrive, and the second row must be laid out before it
        // can be read.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null));
        View first = list.findViewHolderForAdapterPosition(0).itemView, second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("501", text(first, R.id.vidnumber));
        // The paid months are joined with ", ". The first voucher shows no old balance, while the
        // second shows a rupee amount of 0.
        assertEquals("April, May", text(first, R.id.vpaidformonths));
        assertEquals("", text(first, R.id.voldbalance));
        assertEquals("\u20B9 3000", text(first, R.id.vrecievedfees));
        assertEquals("\u20B9 0", text(second, R.id.voldbalance));
        assertEquals("\u20B9 300", text(second, R.id.vbalanceamount));
        // the second row bound again to the first voucher, as recycling does: no old balance is left from 502
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(1);
        ((FeeVoucherAdapter) list.getAdapter()).onBindViewHolder((FeeVoucherAdapter.HeadViewHolder) reused, 0);
        // Binding must clear the old-balance field, or a recycled holder would keep the text of
        // the voucher it showed before.
        assertEquals("", text(reused.itemView, R.id.voldbalance));

        // The same Intent with an unknown id makes the screen show the failure toast and finish
        // itself.
        intent.putExtra("accountid", "999");
        Activity none = Robolectric.buildActivity(FeesActivity.class, intent).setup().get();
        assertTrue(waitFor(none::isFinishing));
        assertEquals("Failed: Try Again", ShadowToast.getTextOfLatestToast());
    }

    // ---- holidays ----

    @Test
    public void holidaysAreMarkedCountedCreatedAndDeleted() throws Exception {
        home();
        Activity hol = start(HolidaysActivity.class, null);
        // The count label reads ": n" once the holidays have loaded.
        assertTrue(waitFor(() -> text(hol, R.id.holidaycount).startsWith(": ")));
        showMonth(hol, 2026, 12);
        // dotted() is true only where the calendar drew a DotSpan on that day's label.
        assertEquals(": 5", text(hol, R.id.holidaycount));            // Sundays 6, 13, 20, 27 and Christmas
        assertTrue(dotted(hol, "2026-12-25"));
        assertTrue(dotted(hol, "2026-12-20"));
        assertFalse(dotted(hol, "2026-12-18"));

        // Tapping a holiday shows its reason in a toast and offers Delete instead of Create.
        day(hol, "2026-12-25").performClick();
        assertEquals("Holiday: Christmas", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(hol, R.id.deletebtn));
        assertFalse(shown(hol, R.id.createbtn));
        day(hol, "2026-12-20").performClick();
        assertEquals("Holiday: Sunday", ShadowToast.getTextOfLatestToast());

        // Tapping a plain day offers Create, which opens the reason panel.
        day(hol, "2026-12-18").performClick();
        assertTrue(shown(hol, R.id.createbtn));
        hol.findViewById(R.id.createbtn).performClick();
        assertEquals(View.VISIBLE, hol.findViewById(R.id.reasonscreen).getVisibility());
        // The reason is typed with surrounding spaces, and it is stored trimmed.
        TestSupport.type(hol, R.id.enterreason, " Sports Day ");
        hol.findViewById(R.id.donebtn).performClick();
        // After saving, the count rises by one, the panel closes and the new day gets a dot.
        assertTrue(waitFor(() -> text(hol, R.id.holidaycount).equals(": 6")));
        assertEquals(View.GONE, hol.findViewById(R.id.reasonscreen).getVisibility());
        assertTrue(dotted(hol, "2026-12-18"));
        assertEquals("Sports Day", holiday("2026-12-18").get("reason").getAsString());

        // Deleting a holiday lowers the count, removes the dot and removes the db row.
        day(hol, "2026-12-25").performClick();
        hol.findViewById(R.id.deletebtn).performClick();
        assertTrue(waitFor(() -> text(hol, R.id.holidaycount).equals(": 5")));
        assertFalse(dotted(hol, "2026-12-25"));
        assertNull(holiday("2026-12-25"));
    }

    @Test
    public void holidayCreateNeedsADateAndAReason_monthCountFollowsThePage() throws Exception {
        home();
        Activity hol = start(HolidaysActivity.class, null);
        assertTrue(waitFor(() -> text(hol, R.id.holidaycount).startsWith(": ")));
        // Create with no day selected is refused.
        hol.findViewById(R.id.createbtn).performClick();
        assertEquals("Error: Date Not selected", ShadowToast.getTextOfLatestToast());

        showMonth(hol, 2027, 1);
        assertEquals(": 6", text(hol, R.id.holidaycount));            // Sundays 3, 10, 17, 24, 31 and Republic Day
        day(hol, "2027-01-26").performClick();
        assertEquals("Holiday: Republic Day", ShadowToast.getTextOfLatestToast());
        // Done with an empty reason is refused. A back press then closes only the reason panel,
        // leaving the activity open and nothing saved.
        day(hol, "2027-01-05").performClick();
        hol.findViewById(R.id.createbtn).performClick();
        hol.findViewById(R.id.donebtn).performClick();
        assertEquals("Error: Reason not entered", ShadowToast.getTextOfLatestToast());
        hol.onBackPressed();
        assertEquals(View.GONE, hol.findViewById(R.id.reasonscreen).getVisibility());
        assertFalse(hol.isFinishing());
        assertNull(holiday("2027-01-05"));
    }

    // ---- transport ----

    @Test
    public void transportListsBusesWithCallWhatsAppAndTrackBus() throws Exception {
        home();
        // Registers an activity that handles ACTION_DIAL with a tel: URI, so the call button's
        // Intent resolves and is recorded as a started activity.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);

        Activity buses = start(TransportActivity.class, null);
        RecyclerView list = buses.findViewById(R.id.busrview);
        // Bus rows arrive in the background, so the test waits until the second one is laid out.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        View bus = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("MH15-1001", text(bus, R.id.busno));
        assertEquals("MH15AB1001", text(bus, R.id.busregno));
        assertEquals("Ganesh Pawar", text(bus, R.id.drivername));
        assertEquals("9811000002", text(bus, R.id.conductormobile));

        // The driver's call button dials the driver's number. The conductor's message button opens
        // a send link whose phone is +91 followed by the conductor's mobile.
        bus.findViewById(R.id.driverphonecall).performClick();
        Intent call = shadowOf(buses).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9811000001", call.getDataString());
        bus.findViewById(R.id.conductorwhatsappmessage).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+919811000002&text=", shadowOf(buses).getNextStartedActivity().getDataString());

        // Track Bus passes a title and a URL made of the server base, trackbus.php, servername,
        // busid and busno. The web page screen then loads that URL with companyid and accountid
        // appended.
        bus.findViewById(R.id.trackbusbutton).performClick();
        Intent track = shadowOf(buses).getNextStartedActivity();
        SchoolServer s = TestSupport.server();
        assertEquals("Track Bus", track.getStringExtra("activityname"));
        assertEquals(s.base() + "API/trackbus.php?servername=greenfield&busid=1&busno=MH15-1001", track.getStringExtra("redirecturl"));
        Activity page = Robolectric.buildActivity(WebpageActivity.class, track).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(track.getStringExtra("redirecturl") + "&companyid=2&accountid="));
    }

    // ---- helpers ----

    /** Logs in as the admin and opens the home screen, which loads the account and session the screens read. */
    private static void home() throws Exception {
        // behindGate logs in with these credentials, and idle lets the home screen finish loading
        // the account and session.
        TestSupport.behindGate("admin1", "adminpass");
        idle();
    }

    /** Starts a screen with the Intent its home tile gives (Attendance Report adds the session name). */
    private static Activity start(Class<? extends Activity> screen, String sessionyear) {
        // The session extra is added only when a session is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (sessionyear != null) intent.putExtra("sessionyear", sessionyear);
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        // Class lists load in the background. The wait ends once the class spinner has an adapter,
        // or at once when the screen has no Spinner under that id.
        assertTrue(waitFor(() -> !(a.findViewById(R.id.classspinner) instanceof Spinner)
                || ((Spinner) a.findViewById(R.id.classspinner)).getAdapter() != null));
        return a;
    }

    /** Taps Go and opens the sheet it starts, its extras passed through a Parcel as Android does. */
    private static Activity go(Activity mark) {
        // The Intent goes through a Parcel: write, rewind to position 0 before reading, then
        // recycle. The extras class loader is set to the app's loader so MarkAttendance extras can
        // be read back out of the Parcel.
        mark.findViewById(R.id.gobutton).performClick();
        Intent next = nextStarted(mark);
        assertNotNull(next);
        Parcel p = Parcel.obtain();
        next.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        delivered.setExtrasClassLoader(MarkAttendance.class.getClassLoader());
        // The sheet is always MarkAttendanceActivity2, built with the Intent read back from the
        // Parcel.
        Activity sheet = Robolectric.buildActivity(MarkAttendanceActivity2.class, delivered).setup().get();
        idle();
        return sheet;
    }

    /**
     * Matches items by toString, then idles so the selection listener's work runs. A label not
     * offered fails with an AssertionError instead of leaving the old choice selected.
     */
    private static void select(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                idle();
                return;
            }
        throw new AssertionError(item + " not offered");
    }

    /**
     * DatePickerDialog months are 0-based, so month 12 becomes index 11. The positive button fires
     * the screen's date-set listener.
     */
    private static void pickDate(Activity a, int chooser, int year, int month, int day) {
        a.findViewById(chooser).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the laid-out row at a position. An off-screen position has no holder and throws a
     * NullPointerException.
     */
    private static View row(Activity sheet, int position) {
        return ((RecyclerView) sheet.findViewById(R.id.rview)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles after each tap so the row is rebound before the next tap reads it.
     */
    private static void tapCode(Activity sheet, int position, int times) {
        for (int i = 0; i < times; i++) {
            row(sheet, position).findViewById(R.id.attendancevalue).performClick();
            idle();
        }
    }

    /**
     * Reads the code text of every row in adapter order.
     */
    private static List<String> codes(Activity sheet) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = sheet.findViewById(R.id.rview);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(sheet, i), R.id.attendancevalue));
        return out;
    }

    /**
     * Idles first, because a heading click re-sorts and rebinds the list.
     */
    private static List<String> names(Activity sheet) {
        idle();
        List<String> out = new ArrayList<>();
        RecyclerView rv = sheet.findViewById(R.id.rview);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(sheet, i), R.id.studentname));
        return out;
    }

    /** Pages the calendar from the month it shows (today's, or the one before if the month turned since it opened) to the given one. */
    private static void showMonth(Activity hol, int year, int month) {
        YearMonth now = YearMonth.now();
        if (day(hol, now.atDay(15).toString()) == null) now = now.minusMonths(1);
        int steps = (year * 12 + month) - (now.getYear() * 12 + now.getMonthValue());
        for (int i = 0; i < Math.abs(steps); i++) byDescription(hol.getWindow().getDecorView(), steps > 0 ? "Next month" : "Previous month").performClick();
        idle();
    }

    /**
     * Calendar days are found by their content description, which is the ISO date.
     */
    private static View day(Activity hol, String date) {
        return byDescription(hol.findViewById(R.id.holidaycalendarview), date);
    }

    /**
     * A day that is not on the current page gives null here and throws.
     */
    private static boolean dotted(Activity hol, String date) {
        CharSequence t = ((TextView) day(hol, date)).getText();
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length > 0;
    }

    /**
     * Depth-first search in child order that returns the first match, or null. A null description
     * becomes the text "null", so it never matches a date.
     */
    private static View byDescription(View v, String description) {
        if (description.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) v).getChildAt(i), description);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Advances the main clock by one second so that delayed visibility changes apply before the
     * check.
     */
    private static boolean shown(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Scans the student's attendance rows for the one whose entrydate matches the ISO date, and
     * returns null when none does.
     */
    private static JsonObject stored(String studentid, String date) throws Exception {
        for (JsonObject o : TestSupport.server().db.where("attendance", "studentid", studentid))
            if (o.get("entrydate").getAsString().equals(date)) return o;
        return null;
    }

    /**
     * The tests expect null when no holiday row has this entrydate.
     */
    private static JsonObject holiday(String date) throws Exception {
        return TestSupport.server().db.find("holidays", "entrydate", date);
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
