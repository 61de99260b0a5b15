/*
 * Exercises the online classes screens end to end under Robolectric, against the SchoolServer that
 * TestSupport starts, by driving real activities and then checking both their views and the rows
 * stored in the server's Db tables. Every test calls login first, because it opens the session,
 * fills db and returns the Intent the hub is started with. The helpers open the hub and wait on
 * its three tabs' row counts, lay out list rows so they can be tapped, and tap the create button.
 * They also hand a create screen's result back to the hub the way Android would. Loading runs off
 * the main thread, so each check polls through waitFor, and tests set up edge cases by editing Db
 * rows before a screen reads them.
 */
package fenravik.com.admin;

import static fenravik.com.admin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenravik.com.admin.helpingclasses.variableinfo;
import schoolserver.SchoolServer;

/** The online classes hub, a class's videos and docs, and the video player, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineClassesTest {
    /**
     * Server tables for the current test; it stays null until login runs, which is why every test
     * logs in before it reads or changes a row.
     */
    private SchoolServer.Db db;

    /** Logs in and starts home, which loads the account and whose licence check refuses; returns the Online Classes tile's Intent. */
    private Intent login(String user, String pass) throws Exception {
        // Logs in through TestSupport.behindGate, which leaves the signed-in account's id and type
        // in variableinfo for the hub Intent built below.
        TestSupport.behindGate(user, pass);
        db = TestSupport.server().db;
        // Points the youtube.oembed system property at the local server's API/oembed path before
        // any screen is started.
        System.setProperty("youtube.oembed", TestSupport.server().base() + "API/oembed");
        // Grants both storage permissions up front so the pick and download paths run without a
        // prompt; fileDocAsksForStorageThenDownloads denies the write permission again to reach
        // the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The hub is opened as the logged-in account itself, so its viewing type is the account's
        // own type.
        return hubIntent(variableinfo.accountid, variableinfo.accounttype);
    }

    /**
     * Builds the hub Intent for any account id and viewing type, which lets a test open the hub as
     * another account, as adminViewingATeacherCannotCreateButManagesTheirRows does with a
     * teacher's id.
     */
    private static Intent hubIntent(String accountid, String viewingtype) {
        return new Intent(RuntimeEnvironment.getApplication(), OnlineClassesActivity.class)
                .putExtra("accountid", accountid).putExtra("viewingtype", viewingtype);
    }

    /** Opens the hub and waits until its three tabs show the given row counts. */
    private static OnlineClassesActivity hub(Intent i, int banners, int classes, int live) {
        // setup() runs create, start, resume and makes the activity visible, so the fragments'
        // views exist before their lists are counted.
        OnlineClassesActivity a = Robolectric.buildActivity(OnlineClassesActivity.class, i).setup().get();
        // All three counts must match at once; because count gives -1 for a tab with no view or
        // adapter yet, an expected 0 only matches once that tab's adapter is attached and empty.
        assertTrue(waitFor(() -> count(list(a.mhomefragment)) == banners && count(list(a.mclassesfragment)) == classes
                && count(list(a.mliveClassFragment)) == live));
        return a;
    }

    private static RecyclerView list(Fragment f) {
        // A fragment whose view is not yet created yields null here, and count treats that as -1.
        return f.getView() == null ? null : f.getView().findViewById(R.id.rview);
    }

    private static int count(RecyclerView rv) {
        // -1 is kept apart from 0 so that "not loaded yet" never passes for "loaded and empty".
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The row at pos, laid out. */
    private static View row(RecyclerView rv, int pos) {
        // A RecyclerView only creates view holders during layout, so each poll measures and lays
        // it out again until the row at pos is bound.
        assertTrue(waitFor(() -> {
            // The width is fixed at 480 pixels, and the height may grow up to 3000 so that several
            // rows, for example the tenth row asked for by the paging tests, can come into view.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 480, rv.getMeasuredHeight());
            return rv.findViewHolderForAdapterPosition(pos) != null;
        }));
        // The holder is looked up again after the wait, since the lambda can only hand back a
        // boolean.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Gives the text of the latest toast, or null if none was shown, so a check right after a
        // tap sees only the most recent message.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the hub's create button on a tab and opens the screen it asks for; returns it with its request. */
    private static ShadowActivity.IntentForResult create(OnlineClassesActivity hub, int tab) {
        // The single create button acts on the current tab: tab 0 opens CreateBannerActivity with
        // request code 1, tab 1 CreateOnlineClassActivity with 2, and tab 2
        // CreateLiveClassActivity with 3, as the create tests assert.
        hub.mviewpager.setCurrentItem(tab);
        hub.findViewById(R.id.createbtn).performClick();
        // Robolectric records the start instead of launching it, so the caller builds the returned
        // screen itself or feeds the request straight back through receiveResult.
        return shadowOf(hub).getNextStartedActivityForResult();
    }

    /** Waits for the class list of a create screen and ticks the first class (all its sections). */
    private static void tickFirstClass(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rview);
        // The class list arrives from the server, so it is awaited before a row is tapped.
        assertTrue(waitFor(() -> count(rv) > 0));
        row(rv, 0).findViewById(R.id.classcheckbox).performClick();
    }

    /** Hands a create screen's result back to the hub, as Android does when it finishes. */
    private static void result(OnlineClassesActivity hub, ShadowActivity.IntentForResult req, Activity done) {
        // The create screen finishes on its own after the server accepts; waiting for that first
        // makes sure the result code read next has been set.
        assertTrue(waitFor(done::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // The original request Intent is passed back so the hub sees the request code it used; the
        // data Intent is null because the checks after this only depend on the result code.
        shadowOf(hub).receiveResult(req.intent, Activity.RESULT_OK, null);
    }

    /** The class screen as a row of the Classes tab opens it; waits for its first videos. */
    private static OnlineClassActivity openClass(OnlineClassesActivity hub, int pos, int videos) {
        // Tapping a Classes row starts OnlineClassActivity, and the Intent recorded for that start
        // is used to build the class screen.
        row(list(hub.mclassesfragment), pos).performClick();
        Intent i = shadowOf(hub).getNextStartedActivity();
        OnlineClassActivity a = Robolectric.buildActivity(OnlineClassActivity.class, i).setup().get();
        // Waiting for the load-more bar to hide as well as the row count makes sure no page
        // request is still in flight when the test goes on.
        assertTrue(waitFor(() -> count(a.mrecyclerview) == videos && a.loadMoreProgressBar.getVisibility() != View.VISIBLE));
        return a;
    }

    /**
     * Switches the class screen between its videos and docs lists with the given button and waits
     * for that list to settle at the given row count.
     */
    private static void tab(OnlineClassActivity a, int button, int rows) {
        a.findViewById(button).performClick();
        assertTrue(waitFor(() -> count(a.mrecyclerview) == rows && a.loadMoreProgressBar.getVisibility() != View.VISIBLE));
    }

    private static void pickTime(Activity a, int view, int hour, int minute) {
        a.findViewById(view).performClick();
        // Clicking the time view opens a TimePickerDialog, which is taken from ShadowDialog as the
        // latest one shown.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK click posted, so the time view's label is
        // updated before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Encodes a 4 by 4 RGB image as PNG with ImageIO, giving a small but valid image file to
        // pick; its byte count is later compared with what the server stores.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] served(String url) throws Exception {
        // Fetches a stored attachment URL over HTTP, so tests can compare the uploaded bytes with
        // what was picked.
        try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); }
    }

    private static int bg(View v) {
        // Returns the drawable resource id the background was inflated from, so icon state can be
        // compared against R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Lets the player run for some seconds and gives its time label. */
    private static String playFor(Activity v, int seconds) {
        // idleFor moves the main looper's clock forward by the given seconds and runs the
        // callbacks due in that time, which is how the player's time label advances in a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return text(v.getWindow().getDecorView(), R.id.play_time);
    }

    private JsonObject doc(String title) {
        // Looks up an onlineclassdocs row by title; a missing row comes back as null, which the
        // delete test asserts.
        return db.find("onlineclassdocs", "title", title);
    }

    // ---- The hub and its create screens ----

    @Test
    public void hubShowsBannersClassesAndLiveClassesInThreeTabs() throws Exception {
        // The admin sees one banner, two classes and one live class once all three tabs have
        // loaded.
        OnlineClassesActivity a = hub(login("admin1", "adminpass"), 1, 2, 1);
        assertEquals("Online Classes", text(a.getWindow().getDecorView(), R.id.toolbarname));
        assertEquals("Home", a.mtablayout.getTabAt(0).getText());
        assertEquals("Classes", a.mtablayout.getTabAt(1).getText());
        assertEquals("Live Classes", a.mtablayout.getTabAt(2).getText());
        View banner = row(list(a.mhomefragment), 0);
        assertEquals("Summer reading challenge", text(banner, R.id.bannerheading));
        assertEquals("December 31, 2026", text(banner, R.id.bannerdate));
        assertEquals("Posted for:  [5->A,B]", text(banner, R.id.postedfortext));
        View science = row(list(a.mclassesfragment), 0);   // newest first
        assertEquals("Science", text(science, R.id.classsubject));
        assertEquals("Ravi Deshmukh", text(science, R.id.classpostedby));
        assertEquals("Visibility: INVISIBLE", text(science, R.id.visibilitytext));
        assertEquals(View.VISIBLE, science.findViewById(R.id.deletebtn).getVisibility());   // an admin's controls
        View live = row(list(a.mliveClassFragment), 0);
        assertEquals("Mathematics revision", text(live, R.id.classsubject));
        // The pattern accepts either of two day values and any pair of hh:mm AM/PM times, so only
        // the layout of the class time label is checked exactly.
        assertTrue(text(live, R.id.classtimeview).matches("Class Time: 1[78] Jun, \\d\\d:\\d\\d [AP]M-\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void createBannerWithImageExpiryAndClassesShowsItInTheHomeTab() throws Exception {
        // The teacher starts with no banners, so the one created here must become the only Home
        // row.
        OnlineClassesActivity hub = hub(login("teacher1", "teacherpass"), 0, 2, 1);
        ShadowActivity.IntentForResult req = create(hub, 0);
        assertEquals(CreateBannerActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(1, req.requestCode);
        CreateBannerActivity c = Robolectric.buildActivity(CreateBannerActivity.class, req.intent).setup().get();
        ((TextView) c.findViewById(R.id.addeventheading)).setText("Science fair");
        ((TextView) c.findViewById(R.id.addeventdescription)).setText("Bring your model's poster");
        // A first tap with only heading and description filled is refused for want of an image,
        // which shows the image is checked before the class chooser opens.
        c.findViewById(R.id.createbannerbtn).performClick();
        assertEquals("Error: No Image selected", toast());
        c.findViewById(R.id.addeventimage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        // The picker's answer carries a Uri that TestSupport.picked builds for the given file name
        // and PNG bytes.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("fair.png", png())));
        c.findViewById(R.id.expirydatechooser).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month argument 0 is the first month of the
        // year.
        d.updateDate(2027, 0, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("January 15, 2027", text(c.getWindow().getDecorView(), R.id.expirydateview));
        // With heading, description, image and expiry all set, the same button now opens the class
        // chooser instead of creating the banner.
        c.findViewById(R.id.createbannerbtn).performClick();
        assertTrue(waitFor(() -> c.mclasschooserscreen.getVisibility() == View.VISIBLE));
        tickFirstClass(c);
        c.findViewById(R.id.submitbutton).performClick();
        result(hub, req, c);

        assertTrue(waitFor(() -> count(list(hub.mhomefragment)) == 1));
        View b = row(list(hub.mhomefragment), 0);
        assertEquals("Science fair", text(b, R.id.bannerheading));
        assertEquals("January 15, 2027", text(b, R.id.bannerdate));
        assertEquals("Posted for:  [5->A]", text(b, R.id.postedfortext));
        JsonObject stored = db.find("banners", "heading", "Science fair");
        assertEquals("Bring your model's poster", stored.get("description").getAsString());
        // The expiry date is shown in long form but stored in ISO year-month-day form.
        assertEquals("2027-01-15", stored.get("datexpiry").getAsString());
        // Byte length is compared instead of full contents, which is enough to show the picked
        // file, not some other one, was uploaded and served.
        assertEquals(png().length, served(stored.get("attachment").getAsString()).length);
    }

    @Test
    public void anAdminCreatesAnOnlineClassForAnyClassAndItShowsInTheClassesTab() throws Exception {
        OnlineClassesActivity hub = hub(login("admin1", "adminpass"), 1, 2, 1);
        ShadowActivity.IntentForResult req = create(hub, 1);
        // Request code 2 belongs to the Classes tab's create screen.
        assertEquals(2, req.requestCode);
        CreateOnlineClassActivity c = Robolectric.buildActivity(CreateOnlineClassActivity.class, req.intent).setup().get();
        tickFirstClass(c);
        ((TextView) c.findViewById(R.id.subjectname)).setText("Hindi");
        c.findViewById(R.id.createclassbutton).performClick();
        result(hub, req, c);
        // Two classes plus the new one gives three rows, and newest first puts it at position 0.
        assertTrue(waitFor(() -> count(list(hub.mclassesfragment)) == 3));
        View row = row(list(hub.mclassesfragment), 0);
        assertEquals("Hindi", text(row, R.id.classsubject));
        assertEquals("Visibility: VISIBLE", text(row, R.id.visibilitytext));
        assertEquals("Posted for:  [5->A,B]", text(row, R.id.postedfortext));
        // The new-item marker shows on the freshly created class.
        assertEquals(View.VISIBLE, row.findViewById(R.id.newgifview).getVisibility());
    }

    @Test
    public void createLiveClassWithDefaultMeetLinkAndTodaysTimesOpensTheMeetWhileLive() throws Exception {
        Intent home = login("teacher1", "teacherpass");
        // The default meet link preference is written before the hub opens, and the create screen
        // fills its meet link field from it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("meetlinkdefault", "https://meet.example.org/ravi").apply();
        OnlineClassesActivity hub = hub(home, 0, 2, 1);
        ShadowActivity.IntentForResult req = create(hub, 2);
        assertEquals(3, req.requestCode);
        CreateLiveClassActivity c = Robolectric.buildActivity(CreateLiveClassActivity.class, req.intent).setup().get();
        assertEquals("https://meet.example.org/ravi", text(c.getWindow().getDecorView(), R.id.meetlink));
        tickFirstClass(c);
        ((TextView) c.findViewById(R.id.subjectname)).setText("Geometry doubts");
        // Start at 00:00 and end at 23:59 is the widest span a single day allows.
        pickTime(c, R.id.starttimeview, 0, 0);
        pickTime(c, R.id.endtimeview, 23, 59);
        // The end time is shown on the 12-hour clock.
        assertEquals("11:59 PM", text(c.getWindow().getDecorView(), R.id.endtimeview));
        c.findViewById(R.id.createclassbutton).performClick();
        assertTrue(waitFor(c::isFinishing));
        JsonObject stored = db.find("liveclasses", "subject", "Geometry doubts");
        assertEquals("https://meet.example.org/ravi", stored.get("classid").getAsString());
        // The stored times must be 23 hours and 59 minutes apart: 23 × 3,600,000 + 59 × 60,000 =
        // 86,340,000 milliseconds.
        assertEquals(23 * 3600000L + 59 * 60000L, stored.get("endtime").getAsLong() - stored.get("starttime").getAsLong());
        long now = System.currentTimeMillis();   // today's 00:00-23:59 may be over by the tap (its last minute, midnight)
        // Moves the stored class to span from an hour before now to an hour after, so when the hub
        // reloads after the result the row counts as running when tapped.
        stored.addProperty("starttime", now - 3600000L);
        stored.addProperty("endtime", now + 3600000L);
        result(hub, req, c);
        // One live class already existed, so two rows show that the hub reloaded its live tab.
        assertTrue(waitFor(() -> count(list(hub.mliveClassFragment)) == 2));

        row(list(hub.mliveClassFragment), 0).performClick();   // running now
        Intent meet = shadowOf(hub).getNextStartedActivity();
        // Tapping a running class opens its meet link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, meet.getAction());
        assertEquals("https://meet.example.org/ravi", meet.getDataString());
    }

    // ---- A class's videos and docs, the video player ----

    @Test
    public void addVideoLinkListsItWithItsYouTubeTitle() throws Exception {
        // Opens the second Classes row, which holds one video.
        OnlineClassActivity a = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        assertEquals("Mathematics", text(a.getWindow().getDecorView(), R.id.toolbarname));
        assertEquals("Fractions made easy", text(row(a.mrecyclerview, 0), R.id.title));
        a.findViewById(R.id.addvideolinkbutton).performClick();
        assertEquals(View.VISIBLE, a.maddlinkscreen.getVisibility());
        ((TextView) a.findViewById(R.id.enterlinkurl)).setText("https://www.youtube.com/watch");   // no video id
        a.findViewById(R.id.postbutton).performClick();
        // An invalid link is only reported after a network check, so the toast is polled for
        // instead of read at once.
        assertTrue(waitFor(() -> "Invalid Link".equals(ShadowToast.getTextOfLatestToast())));
        ((TextView) a.findViewById(R.id.enterlinkurl)).setText("https://youtu.be/dQw4w9WgXcQ?t=42");
        a.findViewById(R.id.postbutton).performClick();
        assertTrue(waitFor(() -> count(a.mrecyclerview) == 2));
        assertEquals(View.GONE, a.maddlinkscreen.getVisibility());
        View v = row(a.mrecyclerview, 0);
        // The row's title comes from the oembed answer for that video id.
        assertEquals("YouTube video dQw4w9WgXcQ", text(v, R.id.title));
        // A newly added video has comments switched on.
        assertTrue(((CompoundButton) v.findViewById(R.id.commentsswitch)).isChecked());
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", doc("YouTube video dQw4w9WgXcQ").get("attachment").getAsString());
    }

    @Test
    public void addDocLinkAndUploadAFileListsBothInDocs() throws Exception {
        OnlineClassActivity a = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        // The docs list starts with one row.
        tab(a, R.id.docsbutton, 1);
        a.findViewById(R.id.adddoclinkbutton).performClick();
        ((TextView) a.findViewById(R.id.entertitle)).setText("Decimals chart");
        ((TextView) a.findViewById(R.id.enterlinkurl)).setText("https://docs.example.org/decimals");
        a.findViewById(R.id.postbutton).performClick();
        assertTrue(waitFor(() -> count(a.mrecyclerview) == 2));
        assertEquals("Decimals chart", text(row(a.mrecyclerview, 0), R.id.title));

        a.findViewById(R.id.adddocsbutton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("homework.txt", "Page 12, all sums".getBytes())));
        // A picked file is queued on the selected-files screen before anything is uploaded; the
        // continue button sends the queue.
        assertTrue(waitFor(() -> a.mselectedscreen.getVisibility() == View.VISIBLE && a.mselectedlist.size() == 1));
        a.findViewById(R.id.selectedcontinuebtn).performClick();
        // The success toast and the new row are awaited together, because the toast alone does not
        // show the list has been reloaded.
        assertTrue(waitFor(() -> "Successfully added 1 doc to class".equals(toast()) && count(a.mrecyclerview) == 3));
        assertEquals("homework.txt", text(row(a.mrecyclerview, 0), R.id.title));
        // The text stored on the server must match the picked file's bytes exactly.
        assertEquals("Page 12, all sums", new String(served(doc("homework.txt").get("attachment").getAsString())));
    }

    @Test
    public void videoPlayerLoadsTheVideoPlaysPausesAndOpensItsComments() throws Exception {
        Intent home = login("teacher1", "teacherpass");
        // Seeds one comment on video activity id 5 before the class screen opens, so the player's
        // comment count has a known value.
        db.table("comments").add(SchoolServer.Db.obj("commentid", "900", "activityname", "video", "activityid", "5",
                "accountid", "1", "accountname", "Asha Kulkarni", "accounttype", "Admin",
                "comment", "Watch till the end", "time", "2026-06-16 09:00:00", "attachment", "", "stamp", 3));
        OnlineClassActivity c = openClass(hub(home, 0, 2, 1), 1, 1);
        row(c.mrecyclerview, 0).findViewById(R.id.thumblain).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
        // The player takes the video id carried in the Intent from the row's thumbnail.
        assertEquals("M7lc1UVf-VE", v.VIDEO_ID);
        assertEquals("Fractions made easy", text(v.getWindow().getDecorView(), R.id.toolbarname));
        // The count label reads the single seeded comment in the singular.
        assertEquals("1 comment", text(v.getWindow().getDecorView(), R.id.commentscount));
        View button = v.findViewById(R.id.playpause_video);
        String played = playFor(v, 3);
        // After three seconds the label allows 00:02 or 00:03, since loading uses part of that
        // time.
        assertTrue(played, played.matches("00:0[23]"));   // loaded and playing
        button.performClick();
        // Pausing switches the button to the play icon.
        assertEquals(R.drawable.icon_play, bg(button));
        // While paused, two more seconds leave the label exactly as it was.
        assertEquals(played, playFor(v, 2));   // paused
        button.performClick();
        assertEquals(R.drawable.icon_pause, bg(button));
        // Resuming for two more seconds moves the label on to 00:04 or 00:05, counting from the
        // 00:02 or 00:03 reached before the pause.
        assertTrue(playFor(v, 2).matches("00:0[45]"));

        v.findViewById(R.id.commentsbtn).performClick();
        Intent comments = shadowOf(v).getNextStartedActivity();
        // The comments screen is keyed by activity name and id, matching the comment row seeded
        // above.
        assertEquals("video", comments.getStringExtra("activityname"));
        assertEquals("5", comments.getStringExtra("activityid"));
        CommentsActivity ca = Robolectric.buildActivity(CommentsActivity.class, comments).setup().get();
        RecyclerView rv = ca.findViewById(R.id.rview);
        assertTrue(waitFor(() -> count(rv) == 1));
        assertEquals("Watch till the end", text(row(rv, 0), R.id.commenttext));
    }

    // ---- Rules ----

    @Test
    public void videoVisibilityAndCommentSwitchesAreKeptAndDeleteRemoves() throws Exception {
        OnlineClassesActivity hub = hub(login("teacher1", "teacherpass"), 0, 2, 1);
        OnlineClassActivity a = openClass(hub, 1, 1);
        View v = row(a.mrecyclerview, 0);
        // A visible video starts with the visible icon.
        assertEquals(R.drawable.icon_visible, bg(v.findViewById(R.id.visibilityicon)));
        v.findViewById(R.id.visibilityicon).performClick();
        // Tapping the icon makes the server store visible as 0, and the change is polled for
        // because it is written off the main thread.
        assertTrue(waitFor(() -> doc("Fractions made easy").get("visible").getAsInt() == 0));
        // The row is fetched again because the first tap may have rebound the list.
        row(a.mrecyclerview, 0).findViewById(R.id.commentsswitch).performClick();
        assertTrue(waitFor(() -> doc("Fractions made easy").get("commentstatus").getAsInt() == 0));

        OnlineClassActivity again = openClass(hub, 1, 1);   // a later visit reads them back
        View w = row(again.mrecyclerview, 0);
        // A fresh class screen shows the stored state: the invisible icon and comments switched
        // off.
        assertTrue(waitFor(() -> bg(w.findViewById(R.id.visibilityicon)) == R.drawable.icon_invisible));
        assertFalse(((CompoundButton) w.findViewById(R.id.commentsswitch)).isChecked());

        w.findViewById(R.id.deletebtn).performClick();
        // mdeletescreen is read as a static field of OnlineClassActivity, and the delete button
        // shows it.
        assertEquals(View.VISIBLE, OnlineClassActivity.mdeletescreen.getVisibility());
        OnlineClassActivity.mdeletescreen.findViewById(R.id.deleteokbtn).performClick();
        assertTrue(waitFor(() -> count(again.mrecyclerview) == 0));
        // After the OK tap the doc row is gone from the server as well as from the list.
        assertNull(doc("Fractions made easy"));
        // Opening the class again finds no videos, so the deletion was not limited to the screen
        // that did it.
        openClass(hub, 1, 0);
    }

    @Test
    public void commentsOnAVideoWithCommentsOffAreRefused() throws Exception {
        login("teacher1", "teacherpass");
        // Switching comments off directly on the stored row is enough for the server to refuse new
        // comments on that video.
        doc("Fractions made easy").addProperty("commentstatus", 0);
        CommentsActivity ca = Robolectric.buildActivity(CommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommentsActivity.class).putExtra("activityname", "video").putExtra("activityid", "5")).setup().get();
        ((TextView) ca.findViewById(R.id.commenttext)).setText("Can you explain step 2?");
        ca.findViewById(R.id.submitbutton).performClick();
        assertTrue(waitFor(() -> "Failed: Try Again".equals(toast())));
        // The refused comment was not stored: no video comments exist, since this test seeded
        // none.
        assertEquals(0, db.where("comments", "activityname", "video").size());
    }

    @Test
    public void aLinkYouTubeDoesNotKnowIsRefusedAndNothingStored() throws Exception {
        OnlineClassActivity a = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        a.findViewById(R.id.addvideolinkbutton).performClick();
        a.findViewById(R.id.postbutton).performClick();
        // An empty link is refused at once, without a network call, so the toast can be read
        // straight away.
        assertEquals("Error: Empty Link", toast());
        ((TextView) a.findViewById(R.id.enterlinkurl)).setText("https://example.org/lesson");
        a.findViewById(R.id.postbutton).performClick();
        assertTrue(waitFor(() -> "Invalid Link".equals(toast())));
        // Class 1 still has its two docs, the video and the doc, so the rejected link added
        // nothing.
        assertEquals(2, db.where("onlineclassdocs", "classesid", "1").size());
        // The add-link screen stays open after a refusal so the user can correct the link.
        assertEquals(View.VISIBLE, a.maddlinkscreen.getVisibility());
    }

    @Test
    public void createScreensRefuseMissingSubjectClassesAndBackwardTimes() throws Exception {
        OnlineClassesActivity hub = hub(login("teacher1", "teacherpass"), 0, 2, 1);
        CreateOnlineClassActivity c = Robolectric.buildActivity(CreateOnlineClassActivity.class, create(hub, 1).intent).setup().get();
        assertTrue(waitFor(() -> count((RecyclerView) c.findViewById(R.id.rview)) == 2));   // 5 and 6, the permitted ones
        c.findViewById(R.id.createclassbutton).performClick();
        // The subject is checked before the class selection.
        assertEquals("Error: Empty Subject Name", toast());
        ((TextView) c.findViewById(R.id.subjectname)).setText("Hindi");
        c.findViewById(R.id.createclassbutton).performClick();
        assertEquals("Error: No class selected", toast());
        // Neither refusal closes the create screen.
        assertFalse(c.isFinishing());

        CreateLiveClassActivity l = Robolectric.buildActivity(CreateLiveClassActivity.class, create(hub, 2).intent).setup().get();
        tickFirstClass(l);
        ((TextView) l.findViewById(R.id.subjectname)).setText("Revision");
        ((TextView) l.findViewById(R.id.meetlink)).setText("meet.example.org/x");
        l.findViewById(R.id.createclassbutton).performClick();
        // A meet link without a scheme is refused.
        assertEquals("Error: Wrong Meet Link", toast());
        ((TextView) l.findViewById(R.id.meetlink)).setText("https://meet.example.org/x");
        pickTime(l, R.id.starttimeview, 10, 0);
        // An end time earlier than the start time is refused when create is tapped.
        pickTime(l, R.id.endtimeview, 9, 0);
        l.findViewById(R.id.createclassbutton).performClick();
        assertEquals("Error: End time must be after start time", toast());
        // The table counts are unchanged, so neither refused screen reached the server.
        assertEquals(3, db.table("onlineclasses").size());
        assertEquals(1, db.table("liveclasses").size());
    }

    @Test
    public void pastLiveClassIsOverAndItsRecordingPlaysWithoutComments() throws Exception {
        OnlineClassesActivity hub = hub(login("teacher1", "teacherpass"), 0, 2, 1);
        View live = row(list(hub.mliveClassFragment), 0);
        live.performClick();
        // A live class whose time is past only shows a toast on tap and opens nothing.
        assertEquals("Class Over", toast());
        // A past class shows the replay button for its recording.
        assertEquals(View.VISIBLE, live.findViewById(R.id.replayvideobutton).getVisibility());
        live.findViewById(R.id.replayvideobutton).performClick();
        Intent i = shadowOf(hub).getNextStartedActivity();
        // The replay button starts the player with the recording's video id.
        assertEquals("M7lc1UVf-VE", i.getStringExtra("videoid"));
        VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
        // The comments button is hidden when the player is opened for a live class recording.
        assertEquals(View.GONE, v.findViewById(R.id.commentsbtn).getVisibility());
    }

    @Test
    public void adminViewingATeacherCannotCreateButManagesTheirRows() throws Exception {
        login("admin1", "adminpass");
        // The admin's own session opens the hub with a teacher's account id and viewing type.
        OnlineClassesActivity hub = hub(hubIntent("2", "teacher"), 0, 2, 1);   // as the teacher's options give it
        // Viewing another account hides the create button.
        assertEquals(View.GONE, hub.findViewById(R.id.createbtn).getVisibility());
        View science = row(list(hub.mclassesfragment), 0);
        // The admin can still change the teacher's rows, for example toggling a class's
        // visibility.
        science.findViewById(R.id.visibilityicon).performClick();
        assertTrue(waitFor(() -> text(row(list(hub.mclassesfragment), 0), R.id.visibilitytext).equals("Visibility: VISIBLE")));
        assertEquals(1, db.find("onlineclasses", "classesid", "2").get("visible").getAsInt());   // the row changes on the server's answer
        OnlineClassActivity c = openClass(hub, 0, 0);
        // The class screen also hides its add button in this mode.
        assertEquals(View.GONE, c.findViewById(R.id.addbutton).getVisibility());

        // An account id the server has no list for makes the hub close with a failure toast.
        OnlineClassesActivity none = Robolectric.buildActivity(OnlineClassesActivity.class, hubIntent("nobody", "teacher")).setup().get();
        assertTrue(waitFor(none::isFinishing));   // a list the server refuses closes the hub
        assertEquals("Failed: Try Again", toast());
    }

    @Test
    public void classesTabLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        Intent home = login("teacher1", "teacherpass");
        // Ten extra classes, together with the teacher's two, make 12 rows, which is more than one
        // page of ten.
        for (int i = 1; i <= 10; i++)
            db.table("onlineclasses").add(SchoolServer.Db.obj("classesid", 100 + i, "companyid", 2, "accountid", "2",
                    "subject", "Batch " + i, "classesfor", "[]", "visible", 1, "posteddate", "2026-07-01 10:00:00"));
        OnlineClassesActivity hub = Robolectric.buildActivity(OnlineClassesActivity.class, home).setup().get();
        assertTrue(waitFor(() -> count(list(hub.mclassesfragment)) >= 10));   // a page is ten, newest first
        RecyclerView rv = list(hub.mclassesfragment);
        // Batch 10 heads the first page.
        assertEquals("Batch 10", text(row(rv, 0), R.id.classsubject));
        row(rv, 9);                                                            // the end of the list in view
        // Page 1 brings the remaining two rows: 10 + 2 = 12.
        assertTrue(waitFor(() -> count(rv) == 12));
        assertEquals("Mathematics", text(row(rv, 11), R.id.classsubject));   // page 2 is empty: the end

        // A created class reloads page 0 and paging goes on; a page still on its way then is dropped.
        View bar = hub.mclassesfragment.loadMoreProgressBar;
        // Waits until no page request is in flight before the reload loop starts.
        assertTrue(waitFor(() -> bar.getVisibility() != View.VISIBLE));
        // Each round adds one class, makes the hub reload page 0, then asks for page 1 and leaves
        // that answer pending, so the next round's reload has to drop it.
        for (int i = 11; i <= 12; i++) {
            db.table("onlineclasses").add(SchoolServer.Db.obj("classesid", 100 + i, "companyid", 2, "accountid", "2",
                    "subject", "Batch " + i, "classesfor", "[]", "visible", 1, "posteddate", "2026-07-01 10:00:00"));
            // A RESULT_OK for the Classes tab's request makes the hub reload, without running the
            // create screen.
            shadowOf(hub).receiveResult(create(hub, 1).intent, Activity.RESULT_OK, null);
            // The reload resets the list to the first page of ten.
            assertTrue(waitFor(() -> count(rv) == 10 && bar.getVisibility() != View.VISIBLE));
            row(rv, 9);                                                        // asks for page 1,
            Thread.sleep(1000);                                                // whose answer waits on the main looper
        }
        // Only the last round's page 1 lands: 2 original classes plus 12 batches give 14 rows, ten
        // on page 0 and four on page 1, with none shown twice.
        assertTrue(waitFor(() -> count(rv) == 14));
        // The newest batch heads the list after the reloads.
        assertEquals("Batch 12", text(row(rv, 0), R.id.classsubject));
    }

    @Test
    public void theHubRecreatedKeepsItsTabsAndTheirResults() throws Exception {
        Intent home = login("teacher1", "teacherpass");
        ActivityController<OnlineClassesActivity> c = Robolectric.buildActivity(OnlineClassesActivity.class, home).setup();
        c.recreate();                                                          // a rotation
        OnlineClassesActivity a = c.get();
        // After recreation the tabs load again with the same counts as before.
        assertTrue(waitFor(() -> count(list(a.mhomefragment)) == 0 && count(list(a.mclassesfragment)) == 2
                && count(list(a.mliveClassFragment)) == 1));
        db.table("onlineclasses").add(SchoolServer.Db.obj("classesid", 50, "companyid", 2, "accountid", "2",
                "subject", "Hindi", "classesfor", "[]", "visible", 1, "posteddate", "2026-07-01 10:00:00"));
        // A result delivered to the recreated hub must reach its new Classes fragment, which then
        // shows the added class.
        shadowOf(a).receiveResult(create(a, 1).intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> count(list(a.mclassesfragment)) == 3));
    }

    @Test
    public void leavingTheHubWhileAPageLoadsDropsItsAnswer() throws Exception {
        Intent home = login("teacher1", "teacherpass");
        ActivityController<OnlineClassesActivity> c = Robolectric.buildActivity(OnlineClassesActivity.class, home).setup();
        OnlineClassesActivity a = c.get();
        // Waits until the Home tab has no page in flight, so the only request pending at teardown
        // is the one started below.
        assertTrue(waitFor(() -> count(list(a.mclassesfragment)) == 2 && a.mhomefragment.loadMoreProgressBar.getVisibility() != View.VISIBLE));
        TestSupport.server().stop();                                           // the network goes
        shadowOf(a).receiveResult(create(a, 0).intent, Activity.RESULT_OK, null);   // banners reload
        c.pause().stop().destroy();                                            // the user leaves
        Thread.sleep(1000);
        // The test passes if running the late failure after destroy throws nothing.
        shadowOf(Looper.getMainLooper()).idle();                               // the failed answer finds no hub to run in
    }

    @Test
    public void shortShareLinksPlayFromALiveClassAndAVideoRow() throws Exception {
        Intent home = login("teacher1", "teacherpass");
        // Both the live class recording and the video row use a short share link, and each must
        // start the player with the same video id.
        db.find("liveclasses", "subject", "Mathematics revision").addProperty("attachment", "https://youtu.be/M7lc1UVf-VE");
        doc("Fractions made easy").addProperty("attachment", "https://youtu.be/M7lc1UVf-VE");
        OnlineClassesActivity hub = hub(home, 0, 2, 1);
        row(list(hub.mliveClassFragment), 0).findViewById(R.id.replayvideobutton).performClick();
        assertEquals("M7lc1UVf-VE", shadowOf(hub).getNextStartedActivity().getStringExtra("videoid"));
        OnlineClassActivity c = openClass(hub, 1, 1);
        row(c.mrecyclerview, 0).findViewById(R.id.thumblain).performClick();
        assertEquals("M7lc1UVf-VE", shadowOf(c).getNextStartedActivity().getStringExtra("videoid"));
    }

    @Test
    public void createScreensAskForAClassWhenLoadingIsDismissedBeforeTheList() throws Exception {
        OnlineClassesActivity hub = hub(login("teacher1", "teacherpass"), 0, 2, 1);
        // The screen is only created, started and resumed, and the latest dialog is dismissed
        // right after, so the class list has not yet arrived.
        CreateOnlineClassActivity c = Robolectric.buildActivity(CreateOnlineClassActivity.class, create(hub, 1).intent).create().start().resume().get();
        ShadowDialog.getLatestDialog().onBackPressed();                        // before the class list arrives
        ((TextView) c.findViewById(R.id.subjectname)).setText("Hindi");
        c.findViewById(R.id.createclassbutton).performClick();
        // With no list loaded nothing can be ticked, so create is refused for want of a class.
        assertEquals("Error: No class selected", toast());

        CreateLiveClassActivity l = Robolectric.buildActivity(CreateLiveClassActivity.class, create(hub, 2).intent).create().start().resume().get();
        ShadowDialog.getLatestDialog().onBackPressed();
        ((TextView) l.findViewById(R.id.subjectname)).setText("Revision");
        ((TextView) l.findViewById(R.id.meetlink)).setText("https://meet.example.org/x");
        for (int view : new int[]{R.id.starttimeview, R.id.endtimeview}) {
            l.findViewById(view).performClick();
            TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Start at 00:00 and end at 23:00 give a valid time span, so only the missing class
            // can cause the refusal.
            d.updateTime(view == R.id.starttimeview ? 0 : 23, 0);
            d.onClick(d, DialogInterface.BUTTON_POSITIVE);                     // OK, with the looper (and the list) held
        }
        l.findViewById(R.id.createclassbutton).performClick();
        // The live class screen gives the same refusal when its list was dismissed.
        assertEquals("Error: No class selected", toast());
    }

    @Test
    public void aFailedUploadKeepsTheScreenAndTryAgainSendsTheFile() throws Exception {
        OnlineClassActivity a = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        // Keeps the class row so it can be put back; while it is removed, the upload is refused.
        JsonObject cls = db.find("onlineclasses", "classesid", "1");
        db.table("onlineclasses").remove(cls);                                 // the server refuses for a while
        a.findViewById(R.id.adddocsbutton).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(TestSupport.picked("homework.txt", "Page 12".getBytes())));
        assertTrue(waitFor(() -> a.mselectedlist.size() == 1));
        a.findViewById(R.id.selectedcontinuebtn).performClick();
        // A failed upload shows a try-again button instead of closing the screen.
        assertTrue(waitFor(() -> a.mtryagainbtn.getVisibility() == View.VISIBLE));
        assertFalse(a.isFinishing());
        // With the class restored, try again resends the queued file, and the stored text must
        // match what was picked.
        db.table("onlineclasses").add(cls);
        a.mtryagainbtn.performClick();
        assertTrue(waitFor(() -> "Successfully added 1 doc to class".equals(toast())));
        assertEquals("Page 12", new String(served(doc("homework.txt").get("attachment").getAsString())));
    }

    @Test
    public void pickedFilesAreQueuedOnlyWhenReadAndWithinTheLimit() throws Exception {
        OnlineClassActivity a = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        a.findViewById(R.id.adddocsbutton).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // A single pick arrives as the result's data Uri.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(TestSupport.picked("a.txt", "A".getBytes())));
        a.findViewById(R.id.selectedcontinuebtn).performClick();               // before its path is known: nothing yet
        assertTrue(waitFor(() -> a.mselectedlist.size() == 1));

        // The file is registered with the content resolver so that reading it throws, which makes
        // the pick fail.
        Uri cloud = TestSupport.picked("cloud.txt", "C".getBytes());           // a file whose reading fails
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(cloud, () -> new InputStream() {
            @Override public int read() throws IOException { throw new IOException("offline"); }
        });
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(cloud));
        // Waits for either the failure toast or a queued file, then requires the queue to be
        // empty, so a file queued despite the read error fails the test.
        assertTrue(waitFor(() -> "Failed: Try Again".equals(toast()) || a.mselectedlist.size() > 0));
        assertEquals(0, a.mselectedlist.size());

        // big.bin is 15 × 1024 × 1024 + 1 = 15,728,641 bytes, one byte over 15 MB, and is sent in
        // a ClipData together with a small file.
        ClipData two = ClipData.newRawUri("", TestSupport.picked("big.bin", new byte[15 * 1024 * 1024 + 1]));
        two.addItem(new ClipData.Item(TestSupport.picked("b.txt", "B".getBytes())));
        Intent picked = new Intent();
        picked.setClipData(two);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
        // The size limit is reported at once, before any file is read.
        assertEquals("Files larger than 15MB not selected", toast());
        assertTrue(waitFor(() -> a.mselectedlist.size() == 1));
        Thread.sleep(1000);                                                    // time enough to read big.bin too
        shadowOf(Looper.getMainLooper()).idle();
        // Only b.txt is queued; the oversized file is left out, even after time enough to read it.
        assertEquals("b.txt", a.mselectedlist.get(0).getFilename());
        assertEquals(1, a.mselectedlist.size());
    }

    @Test
    public void playerIgnoresASeekBeforeItIsReadyAndStopsItsClockWhenClosed() throws Exception {
        OnlineClassActivity c = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        row(c.mrecyclerview, 0).findViewById(R.id.thumblain).performClick();
        ActivityController<VideoPlayActivity> p = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(c).getNextStartedActivity()).create();
        SeekBar bar = p.get().findViewById(R.id.video_seekbar);
        // Fires the seek bar's listener as a user drag at 50 while the activity is only created,
        // before the player is ready.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);   // a drag before the player is ready
        VideoPlayActivity v = p.start().resume().visible().get();
        // After being made visible, the player loads and plays; two seconds reach 00:01 or 00:02
        // despite the early seek.
        assertTrue(playFor(v, 2).matches("00:0[12]"));
        p.pause().stop().destroy();
        String closed = text(v.getWindow().getDecorView(), R.id.play_time);
        // After destroy, two more seconds of looper time leave the label unchanged, so the
        // player's clock is no longer ticking.
        assertEquals(closed, playFor(v, 2));
    }

    @Test
    public void fileDocAsksForStorageThenDownloads() throws Exception {
        OnlineClassActivity a = openClass(hub(login("teacher1", "teacherpass"), 0, 2, 1), 1, 1);
        // Adds a file doc whose attachment is served by the local server, giving the docs list two
        // rows.
        db.table("onlineclassdocs").add(SchoolServer.Db.obj("docsid", 950, "classesid", 1, "accountid", "2",
                "type", "file", "title", "notes.pdf", "attachment", TestSupport.server().base() + "files/notes.pdf",
                "visible", 1, "posteddate", "2026-06-16 10:00:00", "commentstatus", 0));
        tab(a, R.id.docsbutton, 2);
        // The write permission is denied again so that tapping a file row asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(a.mrecyclerview, 0).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant as the system would, with request code 2.
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download was queued, and it points at the doc's attachment URL.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(TestSupport.server().base() + "files/notes.pdf", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
