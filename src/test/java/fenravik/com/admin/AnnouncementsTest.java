/*
 * Drives the announcement screens under Robolectric against a SchoolServer whose tables each test
 * seeds and later reads back. Tests log in as an admin or a teacher and open MessageSeeActivity
 * with the extras its entry points use. They check the list, its paging, the detail panel and the
 * row actions against the server's data. Create tests fill MessageCreateActivity and find the
 * posted message by its heading. Comment tests open CommentsActivity and advance the paused main
 * looper to run its polling. Helpers wait on conditions and never assume timing.
 */
package fenravik.com.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenravik.com.admin.helpingclasses.variableinfo;
import schoolserver.SchoolServer;

/** Announcements list, detail and actions; creating one; its comments. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /** Logs in and lands on the home screen (behind the licence gate), which loads the profile its tiles use. */
    private static SchoolServer login(String user, String pass) throws Exception {
        TestSupport.behindGate(user, pass);
        // The server handle is taken after login, so tests can add rows to its tables and read
        // back what the app wrote.
        return TestSupport.server();
    }

    /** The Intent the home tile (showbyme), the bell (showforme) or a student's options give. */
    private static MessageSeeActivity see(String accountid, String viewingtype, String flag) {
        // setup runs the activity through create, start and resume, so its first page request is
        // already sent when this returns.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MessageSeeActivity.class)
                .putExtra("accountid", accountid).putExtra("viewingtype", viewingtype).putExtra("flag", flag);
        return Robolectric.buildActivity(MessageSeeActivity.class, in).setup().get();
    }

    /** The home tile (showbyme) or the notification bell (showforme) of the logged-in account. */
    private static MessageSeeActivity tile(String flag) {
        // Uses the logged-in account's own id and type, so the list is what that account posted or
        // received.
        return see(variableinfo.accountid, variableinfo.accounttype, flag);
    }

    private static RecyclerView list(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        // Waits until the adapter holds exactly count rows. If it never does, the failure message
        // shows the expected count.
        assertTrue("rows: " + count, TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == count));
        return rv;
    }

    /** The row at pos, after a layout tall enough to hold every row (which also asks for the next page). */
    private static View row(RecyclerView rv, int pos) {
        // Exact sizes force a full measure and layout without a window.
        // findViewHolderForAdapterPosition only finds rows that this layout has bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean toast(String s) {
        // Polls because toasts follow network replies. Only the most recent toast is compared.
        return TestSupport.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JsonObject message(SchoolServer s, String heading) {
        // A linear scan by heading. null means the app has not written the message yet, or it was
        // deleted.
        for (JsonObject m : s.db.table("messages")) if (heading.equals(m.get("msgheading").getAsString())) return m;
        return null;
    }

    private static void grantStorage() {
        // Grants both storage permissions to the app under test before a pick or download is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void byMePagesAndOpensDetailWithAttachmentAndCommentsCount() throws Exception {
        SchoolServer s = login("admin1", "adminpass");
        String file = s.base() + "files/7_fees.pdf";
        // Adds 11 older messages, ids 101 to 111 on days 1 to 11 of one month. Only number 11
        // carries the file above as its attachment.
        for (int i = 1; i <= 11; i++)
            s.db.table("messages").add(SchoolServer.Db.obj("msgid", 100 + i, "msgheading", "Old notice " + i, "msgbody", "b",
                    "msgtype", "circular", "entrydate", String.format("2026-01-%02d 10:00:00", i), "postedby", "Asha Kulkarni",
                    "postedbyid", "1", "attachment", i == 11 ? file : "", "commentstatus", 1, "companyid", "2",
                    "sentto", new com.google.gson.JsonArray()));
        MessageSeeActivity a = tile("showbyme");
        assertEquals("Announcements", text(a, R.id.toolbarname));
        // The first page holds 10 rows. Laying out row 9 loads the next page, and the total of 13
        // means 2 messages were on the server before these 11.
        RecyclerView rv = list(a, R.id.msgseerview, 10);
        row(rv, 9);
        list(a, R.id.msgseerview, 13);
        assertEquals("Staff meeting", text(row(rv, 0), R.id.noticeseeheading));

        // Rows 0 and 1 are the two earlier messages and row 2 is Old notice 11, the latest added,
        // so the list runs from newest to oldest.
        row(rv, 2).performClick();
        assertEquals(View.VISIBLE, MessageSeeActivity.mopenedscreen.getVisibility());
        assertEquals("Old notice 11", text(a, R.id.openedheading));
        assertEquals(View.VISIBLE, a.findViewById(R.id.openedattachmentlayout).getVisibility());
        assertEquals("7_fees.pdf", text(a, R.id.openedfilename));
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.attachmenticon).getVisibility());
        grantStorage();
        // With permission granted, tapping the attachment queues exactly one DownloadManager
        // request, for the file's own URL.
        a.findViewById(R.id.openedattachmentlayout).performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(file), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        a.findViewById(R.id.closehomeworkbtn).performClick();

        row(rv, 0).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.openedattachmentlayout).getVisibility());
        // The top message has no comments. Its comments button opens CommentsActivity with
        // activityname announcements and its msgid, 2, as activityid.
        assertEquals("0 comments", text(a, R.id.commentsbtn));
        a.findViewById(R.id.commentsbtn).performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), c.getComponent().getClassName());
        assertEquals("announcements", c.getStringExtra("activityname"));
        assertEquals("2", c.getStringExtra("activityid"));

        // At the list's end (an empty page), a create's RESULT_OK reloads page 0 and paging goes on.
        row(rv, 12);
        // Waits until the empty last page has loaded, so the reload below does not overlap a page
        // still loading.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.loadMoreProgressBar).getVisibility() != View.VISIBLE));
        a.findViewById(R.id.createbtn).performClick();
        // A RESULT_OK from the create screen reloads from page 0: 10 rows first, then 13 after
        // paging again.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        row(list(a, R.id.msgseerview, 10), 9);
        list(a, R.id.msgseerview, 13);
    }

    @Test
    public void recipientsCommentsSwitchAndAdminDeletesOldMessage() throws Exception {
        SchoolServer s = login("admin1", "adminpass");
        MessageSeeActivity a = tile("showbyme");
        RecyclerView rv = list(a, R.id.msgseerview, 2);

        // Message 0's send-to button opens its recipient list, and that list has 3 groups with the
        // teachers group first.
        row(rv, 0).findViewById(R.id.sendtobtn).performClick();
        assertTrue(TestSupport.waitFor(() -> MessageSeeActivity.msendtoscreen.getVisibility() == View.VISIBLE));
        RecyclerView to = a.findViewById(R.id.sendtolistrview);
        assertEquals(3, to.getAdapter().getItemCount());
        assertEquals("Teachers List", text(row(to, 0), R.id.classname));
        a.findViewById(R.id.closesendtoscreenbtn).performClick();
        // Message 1 went to everyone, so its button shows a toast instead of the list.
        row(rv, 1).findViewById(R.id.sendtobtn).performClick();
        assertEquals("Send to all", ShadowToast.getTextOfLatestToast());

        row(rv, 0).performClick();
        // Comments start off for msgid 2. One tap on the switch writes commentstatus 1 on the
        // server and then toasts Success.
        android.widget.Switch sw = a.findViewById(R.id.commentsswitch);
        assertFalse(sw.isChecked());
        sw.performClick();
        assertTrue(TestSupport.waitFor(() -> s.db.find("messages", "msgid", "2").get("commentstatus").getAsInt() == 1));
        assertTrue(toast("Success"));

        View old = row(rv, 1);
        // An admin sees delete on the older message. Confirming removes it from the list, leaving
        // 1 row, and deletes msgid 1 on the server.
        assertEquals(View.VISIBLE, old.findViewById(R.id.deletebtn).getVisibility());
        old.findViewById(R.id.deletebtn).performClick();
        assertEquals(View.VISIBLE, MessageSeeActivity.mdeletescreen.getVisibility());
        a.findViewById(R.id.deleteokbtn).performClick();
        list(a, R.id.msgseerview, 1);
        assertNull(s.db.find("messages", "msgid", "1"));
    }

    @Test
    public void forMeListsWhatWasSentToTheTeacherWithoutActions() throws Exception {
        // A teacher's notices view has a different title, no create button, and no delete or
        // send-to on its rows.
        login("teacher1", "teacherpass");
        MessageSeeActivity a = tile("showforme");
        assertEquals("My Notices", text(a, R.id.toolbarname));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.createbtn).getVisibility());
        RecyclerView rv = list(a, R.id.msgseerview, 2);
        assertEquals("Staff meeting", text(row(rv, 0), R.id.noticeseeheading));
        assertEquals("Annual Day rehearsal", text(row(rv, 1), R.id.noticeseeheading));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.deletebtn).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.sendtobtn).getVisibility());
    }

    @Test
    public void teacherDeletesOnlyOwnMessagesUnderTwoHoursOld() throws Exception {
        SchoolServer s = login("teacher1", "teacherpass");
        // Posted one minute ago under the teacher's own id 2, so it is within the two-hour window.
        // The older row gets no delete button.
        s.db.table("messages").add(SchoolServer.Db.obj("msgid", 200, "msgheading", "Fresh", "msgbody", "b", "msgtype", "circular",
                "entrydate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000)),
                "postedby", "Ravi Deshmukh", "postedbyid", "2", "attachment", "", "commentstatus", 1, "companyid", "2",
                "sentto", new com.google.gson.JsonArray()));
        MessageSeeActivity a = tile("showbyme");
        RecyclerView rv = list(a, R.id.msgseerview, 2);
        assertEquals("Fresh", text(row(rv, 0), R.id.noticeseeheading));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.deletebtn).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.deletebtn).getVisibility());
        row(rv, 0).findViewById(R.id.deletebtn).performClick();
        // Confirming the delete removes the fresh message from both the list and the server table.
        a.findViewById(R.id.deleteokbtn).performClick();
        list(a, R.id.msgseerview, 1);
        assertNull(message(s, "Fresh"));
    }

    @Test
    public void teacherCreatesHomeworkWithAttachmentForClassAndSection() throws Exception {
        SchoolServer s = login("teacher1", "teacherpass");
        MessageSeeActivity see = tile("showbyme");
        list(see, R.id.msgseerview, 1);
        see.findViewById(R.id.createbtn).performClick();
        Intent toCreate = shadowOf(see).getNextStartedActivityForResult().intent;
        MessageCreateActivity c = Robolectric.buildActivity(MessageCreateActivity.class, toCreate).setup().get();
        // For a teacher, the circular and teacher-specific types are hidden, and homework is used
        // below.
        assertEquals(View.GONE, c.findViewById(R.id.circularbtn).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.teacherspecificbtn).getVisibility());

        grantStorage();
        c.findViewById(R.id.attachmentlayout).performClick();
        Intent chooser = shadowOf(c).getNextStartedActivityForResult().intent;
        // The picked Uri is copied in the background, so mpath is only set when the copy ends.
        shadowOf(c).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("timetable.pdf", "PDF".getBytes())));
        assertTrue(TestSupport.waitFor(() -> c.mpath != null));
        assertEquals("timetable.pdf", text(c, R.id.filename));

        c.findViewById(R.id.homeworkbtn).performClick();
        TestSupport.type(c, R.id.adddiarymessageheading, "Science project");
        TestSupport.type(c, R.id.adddiarymessagebody, "Bring a leaf collection on Monday.");
        c.findViewById(R.id.messagecreatebtn).performClick();
        // With type, heading and body filled, create opens the chooser, which asks for students
        // when the type is homework.
        assertTrue(TestSupport.waitFor(() -> c.findViewById(R.id.contactschooserscreen).getVisibility() == View.VISIBLE));
        assertEquals("Select Students", text(c, R.id.selectdialogheading));
        Spinner cls = c.findViewById(R.id.classspinner), sec = c.findViewById(R.id.sectionspinner);
        // Class index 2 fills the section spinner with 3 entries. Section index 2 then lists 2
        // students as checkboxes.
        cls.setSelection(2);
        assertTrue(TestSupport.waitFor(() -> sec.getCount() == 3));
        sec.setSelection(2);
        GridLayout boxes = c.findViewById(R.id.classescheckbox);
        assertTrue(TestSupport.waitFor(() -> boxes.getChildCount() == 2));
        c.findViewById(R.id.postmessagebtn).performClick();
        // Posting with nothing checked is refused with a toast. Each checkbox label starts with
        // the student's id.
        assertEquals("Error: No students selected", ShadowToast.getTextOfLatestToast());
        assertEquals("101 Aarav Patil", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        c.findViewById(R.id.postmessagebtn).performClick();
        assertTrue(TestSupport.waitFor(() -> message(s, "Science project") != null));
        JsonObject m = message(s, "Science project");
        assertEquals("homework", m.get("msgtype").getAsString());
        // sentto holds the checked students' ids as strings, here only 101.
        assertEquals("[\"101\"]", m.get("sentto").toString());
        assertTrue(m.get("attachment").getAsString().endsWith("timetable.pdf"));
        assertTrue(TestSupport.waitFor(() -> shadowOf(c).getResultCode() == Activity.RESULT_OK));

        // Passing create's result back to the list reloads it, and the new homework is first of 2.
        shadowOf(see).receiveResult(toCreate, Activity.RESULT_OK, null);
        assertEquals("Science project", text(row(list(see, R.id.msgseerview, 2), 0), R.id.noticeseeheading));
        // Student 101 sees it first of 3 notices. Student 102, who was not checked, still has only
        // 2.
        MessageSeeActivity student = see("101", "student", "showforme");
        assertEquals("Science project", text(row(list(student, R.id.msgseerview, 3), 0), R.id.noticeseeheading));
        assertEquals(2, list(see("102", "student", "showforme"), R.id.msgseerview, 2).getAdapter().getItemCount());
    }

    @Test
    public void createSendsTheFilePickedLastOnceItsPathIsKnown() throws Exception {
        SchoolServer s = login("admin1", "adminpass");
        MessageCreateActivity c = Robolectric.buildActivity(MessageCreateActivity.class).setup().get();
        grantStorage();
        c.findViewById(R.id.attachmentlayout).performClick();
        Intent chooser = shadowOf(c).getNextStartedActivityForResult().intent;
        // The same chooser Intent is answered twice: old.pdf now, and new.pdf after the form is
        // filled.
        shadowOf(c).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("old.pdf", "A".getBytes())));
        assertTrue(TestSupport.waitFor(() -> c.mpath != null));
        c.findViewById(R.id.circularbtn).performClick();
        TestSupport.type(c, R.id.adddiarymessageheading, "Fee dates");
        TestSupport.type(c, R.id.adddiarymessagebody, "See the attached list.");
        shadowOf(c).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("new.pdf", "B".getBytes())));
        c.findViewById(R.id.messagecreatebtn).performClick();
        // While new.pdf is still being copied, create is refused. Once mpath is set again, the
        // message goes out with new.pdf and not old.pdf.
        assertEquals("Attachment still loading: Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.waitFor(() -> c.mpath != null));
        c.findViewById(R.id.messagecreatebtn).performClick();
        assertTrue(TestSupport.waitFor(() -> message(s, "Fee dates") != null));
        assertTrue(message(s, "Fee dates").get("attachment").getAsString().endsWith("new.pdf"));
    }

    @Test
    public void createRefusesMissingTypeHeadingMessageOrTeacherThenSendsToTeacher() throws Exception {
        SchoolServer s = login("admin1", "adminpass");
        MessageCreateActivity c = Robolectric.buildActivity(MessageCreateActivity.class).setup().get();
        View ok = c.findViewById(R.id.messagecreatebtn);
        // Checks run in order: type, then heading, then body. Each failure toasts and stops before
        // the next check.
        ok.performClick();
        assertEquals("Error: Announcement Type Not Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, c.findViewById(R.id.teacherspecificbtn).getVisibility());
        c.findViewById(R.id.teacherspecificbtn).performClick();
        ok.performClick();
        assertEquals("Error: Empty Heading", ShadowToast.getTextOfLatestToast());
        TestSupport.type(c, R.id.adddiarymessageheading, "Duty roster");
        // A body of only spaces counts as empty.
        TestSupport.type(c, R.id.adddiarymessagebody, "   ");
        ok.performClick();
        assertEquals("Error: Empty Message", ShadowToast.getTextOfLatestToast());
        TestSupport.type(c, R.id.adddiarymessagebody, "Gate duty this week: Ravi.");
        ok.performClick();
        assertTrue(TestSupport.waitFor(() -> c.findViewById(R.id.contactschooserscreen).getVisibility() == View.VISIBLE));
        // Teacher-specific asks for teachers, and posting with none checked is refused.
        assertEquals("Select Teachers", text(c, R.id.selectdialogheading));
        c.findViewById(R.id.postmessagebtn).performClick();
        assertEquals("Error: No teachers selected", ShadowToast.getTextOfLatestToast());
        GridLayout boxes = c.findViewById(R.id.classescheckbox);
        // Checks the teacher whose label starts with "2 ", so sentto becomes ["2"].
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().startsWith("2 ")) ((CheckBox) boxes.getChildAt(i)).setChecked(true);
        c.findViewById(R.id.postmessagebtn).performClick();
        assertTrue(TestSupport.waitFor(() -> message(s, "Duty roster") != null));
        assertEquals("[\"2\"]", message(s, "Duty roster").get("sentto").toString());
    }

    /** Opens the comments of announcement msgid as its detail's comments button does. */
    private static CommentsActivity comments(String msgid) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("activityname", "announcements").putExtra("activityid", msgid);
        return Robolectric.buildActivity(CommentsActivity.class, in).setup().get();
    }

    /** Lets the 3 s poll run and waits for the list to reach count rows. */
    private static RecyclerView poll(CommentsActivity a, int count) {
        // idleFor moves the paused main looper's clock, so the delayed poll runs without a real 3
        // s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return list(a, R.id.rview, count);
    }

    @Test
    public void commentsReadPostTextAndPostImage() throws Exception {
        SchoolServer s = login("teacher1", "teacherpass");
        CommentsActivity a = comments("3");
        assertEquals("Comments", text(a, R.id.toolbarname));
        // Announcement 3 already has 2 comments, and row 0 was written by a student account.
        RecyclerView rv = list(a, R.id.rview, 2);
        assertEquals("Is question 10 compulsory?", text(row(rv, 0), R.id.commenttext));
        assertEquals("Student", text(row(rv, 0), R.id.accounttype));

        a.mfrag.mcommenttext.setText("Submit by Friday.");
        // A successful post toasts Success and clears the text box. The comment appears only after
        // the next poll.
        a.findViewById(R.id.submitbutton).performClick();
        assertTrue(toast("Success"));
        assertEquals("", a.mfrag.mcommenttext.getText().toString());
        boolean[] inserted = {false};
        // The observer proves the poll appends just the one new comment at position 2 instead of
        // rebuilding the list.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start == 2 && count == 1;
            }
        });
        poll(a, 3);
        assertTrue(inserted[0]);
        assertEquals("Submit by Friday.", text(row(rv, 2), R.id.commenttext));
        assertEquals("Ravi Deshmukh", text(row(rv, 2), R.id.commentby));

        grantStorage();
        a.mfrag.mattachmenticon.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The comment picker asks only for images.
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("leaf.png", new byte[]{9, 8, 7})));
        assertEquals(View.VISIBLE, a.findViewById(R.id.attachmentImage).getVisibility());
        a.mfrag.mcommenttext.setText("My leaf");
        a.findViewById(R.id.submitbutton).performClick();
        // The fourth stored comment's attachment URL ends with the picked name, and after the next
        // poll its row shows the attachment icon.
        assertTrue(TestSupport.waitFor(() -> s.db.table("comments").size() == 4));
        String url = s.db.table("comments").get(3).get("attachment").getAsString();
        assertTrue(url.endsWith("leaf.png"));
        assertEquals(View.VISIBLE, row(poll(a, 4), 3).findViewById(R.id.attachmenticon).getVisibility());

        // Several images picked come back as clip data only; the first is attached.
        a.mfrag.mattachmenticon.performClick();
        ClipData two = new ClipData("images", new String[]{"image/*"}, new ClipData.Item(TestSupport.picked("oak.png", new byte[]{1})));
        two.addItem(new ClipData.Item(TestSupport.picked("elm.png", new byte[]{2})));
        Intent picks = new Intent();
        picks.setClipData(two);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picks);
        assertEquals(View.VISIBLE, a.findViewById(R.id.attachmentImage).getVisibility());
        a.mfrag.mcommenttext.setText("Two leaves");
        a.findViewById(R.id.submitbutton).performClick();
        assertTrue(TestSupport.waitFor(() -> s.db.table("comments").size() == 5));
        // oak.png, the first clip item, is uploaded, and elm.png is not.
        assertTrue(s.db.table("comments").get(4).get("attachment").getAsString().endsWith("oak.png"));
    }

    @Test
    public void commentsOutliveRecreationAndStopPollingWhenLeft() throws Exception {
        login("teacher1", "teacherpass");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("activityname", "announcements").putExtra("activityid", "3");
        ActivityController<CommentsActivity> c = Robolectric.buildActivity(CommentsActivity.class, in).setup();
        c.recreate();
        // After recreation there is still exactly one comments fragment.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        CommentsFragment f = c.get().mfrag;
        list(c.get(), R.id.rview, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // lasttime is read after one poll. It must not change after destroy, even with more looper
        // time and real time for the poll in flight.
        String last = f.lasttime;
        c.pause().stop().destroy();  // while the poll just sent is on its way
        for (int i = 0; i < 2; i++) {
            // The real sleep lets the pending network reply arrive before the looper runs again.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals(last, f.lasttime);
    }

    @Test
    public void commentRefusedWhenEmptyOrCommentsOff() throws Exception {
        SchoolServer s = login("teacher1", "teacherpass");
        CommentsActivity a = comments("2");
        // Message 2 has no comments, and as in the switch test its comments start off.
        list(a, R.id.rview, 0);
        a.findViewById(R.id.submitbutton).performClick();
        assertEquals("Error: Empty Comment", ShadowToast.getTextOfLatestToast());
        a.mfrag.mcommenttext.setText("Noted");
        a.findViewById(R.id.submitbutton).performClick();
        // The server refuses the post. The text stays in the box for another try, and the comments
        // table keeps its 2 rows.
        assertTrue(toast("Failed: Try Again"));
        assertEquals("Noted", a.mfrag.mcommenttext.getText().toString());
        assertEquals(2, s.db.table("comments").size());
    }
}
