/*
 * Drives the Events, Gallery and Feedback screens under Robolectric against the in-process
 * SchoolServer, checking both what each screen shows and what ends up in the server's tables. Each
 * test starts with login, which passes the licence gate through TestSupport, keeps the server's Db
 * in the db field and grants storage permissions. Screens are then built from Intents, tapped, and
 * polled with waitFor until the server's answer has arrived. Pickers are answered through the
 * shadow activity's receiveResult, and uploaded files are read back over their stored URL with
 * served so their bytes can be compared with what was picked. Several tests edit Db rows directly
 * to set up, or break, the server state a screen then sees.
 */
package fenravik.com.admin;

import static fenravik.com.admin.QuizTest.layout;
import static fenravik.com.admin.QuizTest.row;
import static fenravik.com.admin.QuizTest.text;
import static fenravik.com.admin.TestSupport.picked;
import static fenravik.com.admin.TestSupport.type;
import static fenravik.com.admin.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Events, gallery and feedback, through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsGalleryFeedbackTest {
    /**
     * Set by login, which every test calls first; the helpers and assertions that read db depend
     * on that order.
     */
    private SchoolServer.Db db;

    private void login(String user, String pass) throws Exception {
        TestSupport.behindGate(user, pass);   // the licence gate; the tiles' screens start behind it
        db = TestSupport.server().db;
        // Both storage permissions are granted to the application, so screens that check them
        // before picking or downloading find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The Events or Gallery tile's Intent; waits for the first page. */
    private AlbumActivity albums(String flag, int rows) {
        // The "flag" extra chooses the list: "events" gives the Events screen and "albums" the
        // Gallery, as the toolbar titles in the tests confirm.
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("flag", flag)).setup().get();
        // Both conditions are needed: the row count alone could match while the load-more bar
        // still shows a request in flight, and the next assertions would then race it.
        assertTrue(waitFor(() -> rv(a, R.id.albumrview).getAdapter().getItemCount() == rows
                && a.findViewById(R.id.loadMoreProgressBar).getVisibility() != View.VISIBLE));
        return a;
    }

    /**
     * The generic findViewById supplies the RecyclerView type, so callers need no cast; it is
     * package-private so other tests in this package can reuse it.
     */
    static RecyclerView rv(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String toast() {
        // Toasts are not cleared between checks, so a check that expects the same text twice can
        // match the older toast; the video-link loop resets ShadowToast for that reason.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the image box, checks the picker asked for, and answers it with the picture. */
    private static void pick(Activity a, int imageBox, Uri picture) {
        // The click must start an activity for result; getNextStartedActivityForResult consumes
        // it, so each pick sees only its own request.
        a.findViewById(imageBox).performClick();
        ShadowActivity.IntentForResult pickIt = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIt.intent.getAction());
        assertEquals("image/*", pickIt.intent.getType());
        // The picked URI comes back as the result's data, just as a content picker returns a
        // single file, and the screen reads the file behind it.
        shadowOf(a).receiveResult(pickIt.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static byte[] served(String url) throws Exception {
        // Opens the URL the server stored and reads all of it, so a test can compare the served
        // bytes with the bytes it picked; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void eventsListedWithDateAndDeletedByCreator() throws Exception {
        login("teacher1", "teacherpass");
        AlbumActivity a = albums("events", 2);   // this session's two
        assertEquals("Events", text(a.getWindow().getDecorView(), R.id.toolbarname));
        RecyclerView list = rv(a, R.id.albumrview);
        View first = row(list, 0);
        assertEquals("Annual Sports Day", text(first, R.id.eventheading));
        // The stored date is shown with the month name, day and year.
        assertEquals("December 20, 2026", text(first, R.id.eventdate));
        assertEquals(View.GONE, first.findViewById(R.id.deletebtn).getVisibility());   // the admin's
        View own = row(list, 1);
        // Tapping a row expands it: its description's line limit is raised to 100.
        first.performClick();
        assertEquals(100, ((android.widget.TextView) first.findViewById(R.id.eventdescription)).getMaxLines());
        // Row 1 is the teacher's own event and so has a visible delete button; the delete goes
        // through the confirmation screen, after which the list drops to one row and event 312 is
        // gone from the table.
        own.findViewById(R.id.deletebtn).performClick();
        a.findViewById(R.id.deletescreen).findViewById(R.id.deleteokbtn).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertNull(db.find("events", "eventid", "312"));
    }

    @Test
    public void createsEventWithImage() throws Exception {
        login("teacher1", "teacherpass");
        AlbumActivity a = albums("events", 2);
        a.findViewById(R.id.createbtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Request code 1 marks the event create; the album create uses 2. The same Intent is later
        // used to deliver the result back to the list.
        assertEquals(1, started.requestCode);
        LocalDate opened = LocalDate.now();   // the screen's date is the day it opens; midnight may pass before the check
        EventsCreateActivity c = Robolectric.buildActivity(EventsCreateActivity.class, started.intent).setup().get();
        // Validation runs in order: the heading first, then the image.
        c.findViewById(R.id.createeventbtn).performClick();
        assertEquals("Error: Empty Heading", toast());
        type(c, R.id.addeventheading, "Parents Meeting");
        type(c, R.id.addeventdescription, "Report cards for term 1.");
        c.findViewById(R.id.createeventbtn).performClick();
        assertEquals("Error: No Image selected", toast());
        // 16 MB is over the 15 MB limit, so the picture is refused with a toast and no image is
        // kept, as the next create attempt shows.
        pick(c, R.id.addeventimage, picked("huge.png", new byte[16 * 1024 * 1024]));
        assertEquals("Select an image less than 15MB in size", toast());
        c.findViewById(R.id.createeventbtn).performClick();
        assertEquals("Error: No Image selected", toast());

        // The picture's bytes are its own name's text, so served can tell this file apart from
        // other uploads.
        pick(c, R.id.addeventimage, picked("meeting.png", "PNG meeting.png".getBytes()));
        c.findViewById(R.id.createeventbtn).performClick();
        // The screen finishes only after the server has accepted the event, and it returns
        // RESULT_OK to the list.
        assertTrue(waitFor(c::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        JsonObject e = db.find("events", "heading", "Parents Meeting");
        // "2" is teacher1's account id, the same row the unknown-account feedback test removes.
        assertEquals("2", SchoolServer.Db.str(e, "creatorid"));
        LocalDate date = LocalDate.parse(SchoolServer.Db.str(e, "eventdate"));
        // The date must fall between the day the screen opened and today; the assertion message
        // shows the stored date if it does not.
        assertTrue(date.toString(), !date.isBefore(opened) && !date.isAfter(LocalDate.now()));
        assertArrayEquals("PNG meeting.png".getBytes(), served(SchoolServer.Db.str(e, "imageurl")));

        // Delivering RESULT_OK for the create request makes the list reload, so it now holds three
        // events.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        RecyclerView list = rv(a, R.id.albumrview);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        // The position of the new event is not fixed, so the loop only checks that one of the
        // three rows shows its heading.
        boolean shown = false;
        for (int i = 0; i < 3; i++) shown |= text(row(list, i), R.id.eventheading).equals("Parents Meeting");
        assertTrue(shown);
    }

    @Test
    public void albumsListedOpenToGridAndSlideshow() throws Exception {
        login("teacher1", "teacherpass");
        AlbumActivity a = albums("albums", 2);
        assertEquals("Gallery", text(a.getWindow().getDecorView(), R.id.toolbarname));
        // Row 1 is the Diwali album; the tap below opens its photos.
        View diwali = row(rv(a, R.id.albumrview), 1);
        assertEquals("Diwali Celebration", text(diwali, R.id.albumheading));
        assertEquals("Asha Kulkarni", text(diwali, R.id.albumpostedby));
        diwali.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The album id travels as an int extra.
        assertEquals(321, open.getExtras().getInt("albumid"));
        // The video row is added before PhotosActivity loads, so the grid picks it up on its first
        // load.
        db.table("photos").add(SchoolServer.Db.obj("photoid", "339", "albumid", "321", "creatorid", "1", "type", "v",
                "url", "https://youtu.be/aqz-KE-bpKQ"));   // a short link, stored so by another client

        PhotosActivity p = Robolectric.buildActivity(PhotosActivity.class, open).setup().get();
        assertEquals("Diwali Celebration", text(p.getWindow().getDecorView(), R.id.toolbarname));
        RecyclerView grid = rv(p, R.id.photosrview);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        assertEquals(5, grid.getAdapter().getItemCount());   // 2 photos, two videos and the add cell
        // Row 2 is a video, shown with a play button.
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.videoplaybtn).getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.deletebtn).getVisibility());   // not own
        // Tapping a photo opens the slideshow on that photo's position, here 1.
        row(grid, 1).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.pagerparentview).getVisibility());
        assertEquals(1, ((ViewPager) p.findViewById(R.id.slideshowviewpager)).getCurrentItem());
        // Back closes the slideshow rather than the screen, which stays open.
        p.onBackPressed();
        assertEquals(View.GONE, p.findViewById(R.id.pagerparentview).getVisibility());
        assertTrue(!p.isFinishing());

        row(grid, 2).performClick();
        Intent video = shadowOf(p).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        // The video id is taken from the item's stored link and passed with the album name as the
        // player's title.
        assertEquals("M7lc1UVf-VE", video.getStringExtra("videoid"));
        assertEquals("Diwali Celebration", video.getStringExtra("activityname"));
        row(grid, 3).performClick();
        // Row 3 is the short link added above; its id is the path after youtu.be/.
        assertEquals("aqz-KE-bpKQ", shadowOf(p).getNextStartedActivity().getStringExtra("videoid"));
    }

    @Test
    public void createsAlbumThenUploadsPhotosAndAVideoLink() throws Exception {
        login("teacher1", "teacherpass");
        AlbumActivity a = albums("albums", 2);
        a.findViewById(R.id.createbtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Request code 2 marks the album create, unlike the events' 1.
        assertEquals(2, started.requestCode);
        AlbumCreateActivity c = Robolectric.buildActivity(AlbumCreateActivity.class, started.intent).setup().get();
        // The image is picked first, so the create attempt that follows fails only on the empty
        // heading.
        pick(c, R.id.addalbumimage, picked("cover.png", "PNG cover.png".getBytes()));
        c.findViewById(R.id.createalbumbtn).performClick();
        assertEquals("Error: Empty Heading", toast());
        type(c, R.id.addalbumheading, "Annual Day");
        c.findViewById(R.id.createalbumbtn).performClick();
        assertTrue(waitFor(c::isFinishing));
        assertEquals("Album Added", toast());
        JsonObject album = db.find("albums", "heading", "Annual Day");
        String albumid = SchoolServer.Db.str(album, "albumid");
        // After creating, the screen starts AddPhotosActivity with the new album's id, the same id
        // the table holds.
        Intent toAdd = shadowOf(c).getNextStartedActivity();
        assertEquals(Integer.parseInt(albumid), toAdd.getExtras().getInt("albumid"));
        assertArrayEquals("PNG cover.png".getBytes(), served(SchoolServer.Db.str(album, "imageurl")));

        AddPhotosActivity add = Robolectric.buildActivity(AddPhotosActivity.class, toAdd).setup().get();
        add.findViewById(R.id.addphotosbtn).performClick();
        ShadowActivity.IntentForResult pickIt = shadowOf(add).getNextStartedActivityForResult();
        // The picker is asked to allow several files.
        assertTrue(pickIt.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("photos", picked("stage.png", "PNG stage.png".getBytes()));
        // Three files are picked, with a 20 MB one in the middle.
        clip.addItem(new ClipData.Item(picked("big.png", new byte[20 * 1024 * 1024])));
        clip.addItem(new ClipData.Item(picked("prize.png", "PNG prize.png".getBytes())));
        picked.setClipData(clip);
        shadowOf(add).receiveResult(pickIt.intent, Activity.RESULT_OK, picked);
        // The oversized file is dropped with a toast while the other two stay selected.
        assertEquals("Photos larger than 15MB not selected", toast());
        assertEquals(View.VISIBLE, add.findViewById(R.id.selectedscreen).getVisibility());
        assertEquals(2, rv(add, R.id.selectedrview).getAdapter().getItemCount());
        add.findViewById(R.id.selectedcontinuebtn).performClick();
        // The toast counts the photos uploaded: 2 here.
        assertTrue(waitFor(() -> "Successfully added 2 photos to album".equals(toast())));
        List<JsonObject> photos = db.where("photos", "albumid", albumid);
        assertEquals(2, photos.size());
        // Rows follow upload order, so index 1 is prize.png, the second file kept.
        assertArrayEquals("PNG prize.png".getBytes(), served(SchoolServer.Db.str(photos.get(1), "url")));
        assertEquals(View.VISIBLE, row(rv(add, R.id.uploadingrview), 1).findViewById(R.id.doneicon).getVisibility());

        add.findViewById(R.id.addvideosbtn).performClick();
        // A link that is not a YouTube link is refused.
        type(add, R.id.entervideolink, "https://vimeo.com/123");
        add.findViewById(R.id.postvideosbtn).performClick();
        assertEquals("Invalid Link", toast());
        // YouTube links without a video id are refused too; the toast is reset so each attempt
        // must raise its own "Invalid Link".
        for (String noId : new String[]{"https://www.youtube.com/watch", "https://youtu.be/"}) {
            ShadowToast.reset();
            type(add, R.id.entervideolink, noId);
            add.findViewById(R.id.postvideosbtn).performClick();
            assertEquals("Invalid Link", toast());
        }
        type(add, R.id.entervideolink, "https://youtu.be/aqz-KE-bpKQ");
        add.findViewById(R.id.postvideosbtn).performClick();
        assertTrue(waitFor(() -> "Successfully added to album".equals(toast())));
        // The short link is stored in the full watch?v= form as the album's third item.
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", SchoolServer.Db.str(db.where("photos", "albumid", albumid).get(2), "url"));

        // The toolbar's back button returns RESULT_OK with datachange "change", which the photo
        // grid treats as a signal to reload.
        add.findViewById(R.id.toolbarbackbtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("change", shadowOf(add).getResultIntent().getStringExtra("datachange"));
    }

    @Test
    public void aFailedUploadStaysForTryAgainAndTheEarlierPhotosAreReported() throws Exception {
        login("teacher1", "teacherpass");
        // The screen is opened directly for album 322, not from a grid.
        AddPhotosActivity add = Robolectric.buildActivity(AddPhotosActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddPhotosActivity.class).putExtra("albumid", 322)).setup().get();
        pick(add, R.id.addphotosbtn, picked("stage.png", "PNG stage.png".getBytes()));
        add.findViewById(R.id.selectedcontinuebtn).performClick();
        // With one photo the toast uses the singular.
        assertTrue(waitFor(() -> "Successfully added 1 photo to album".equals(toast())));
        JsonObject album = db.find("albums", "albumid", "322");
        db.table("albums").remove(album);   // the upload of the next one fails
        pick(add, R.id.addphotosbtn, picked("prize.png", "PNG prize.png".getBytes()));
        add.findViewById(R.id.selectedcontinuebtn).performClick();
        assertTrue(waitFor(() -> "Failed: Try Again".equals(toast())));
        // After the failure the screen stays open so the upload can be retried.
        assertTrue(!add.isFinishing());
        db.table("albums").add(album);
        // With the album restored, try-again re-sends the failed photo, and the total of 2 counts
        // the photo that had already succeeded.
        add.findViewById(R.id.tryagainbtn).performClick();
        assertTrue(waitFor(() -> "Successfully added 2 photos to album".equals(toast())));
        add.findViewById(R.id.toolbarbackbtn).performClick();
        // Any successful upload makes back report a change.
        assertEquals("change", shadowOf(add).getResultIntent().getStringExtra("datachange"));
    }

    @Test
    public void photosAddedFromGridReloadAndOwnPhotoDeleted() throws Exception {
        login("teacher1", "teacherpass");
        PhotosActivity p = Robolectric.buildActivity(PhotosActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhotosActivity.class).putExtra("albumid", Integer.valueOf(322)).putExtra("albumname", "Picnic to Pandavleni")).setup().get();
        RecyclerView grid = rv(p, R.id.photosrview);
        // The count of 3 includes the add cell, which is always last.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        row(grid, 2).performClick();   // the add cell
        ShadowActivity.IntentForResult add = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(AddPhotosActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(322, add.intent.getExtras().getInt("albumid"));
        // This row stands for a finished upload, so the reload triggered below shows four cells.
        db.table("photos").add(SchoolServer.Db.obj("photoid", "339", "albumid", "322", "creatorid", "2", "type", "p", "url", "x"));
        // The datachange "change" extra makes the grid reload from the server.
        shadowOf(p).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("datachange", "change"));
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 4));

        // Row 0 is a photo the teacher created, so its delete button is visible; confirming the
        // delete removes photo 334.
        View del = row(grid, 0).findViewById(R.id.deletebtn);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        p.findViewById(R.id.deletescreen).findViewById(R.id.deleteokbtn).performClick();
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 3));
        assertNull(db.find("photos", "photoid", "334"));
    }

    @Test
    public void adminDeletesAlbumWithItsPhotos() throws Exception {
        login("admin1", "adminpass");
        AlbumActivity a = albums("albums", 2);
        RecyclerView list = rv(a, R.id.albumrview);
        row(list, 0).findViewById(R.id.deletebtn).performClick();   // the picnic, a teacher's
        View screen = a.findViewById(R.id.deletescreen);
        // Cancel hides the confirmation and deletes nothing, so the same delete can be started
        // again.
        screen.findViewById(R.id.deletecancelbtn).performClick();
        assertEquals(View.GONE, screen.getVisibility());
        row(list, 0).findViewById(R.id.deletebtn).performClick();
        screen.findViewById(R.id.deleteokbtn).performClick();
        // Deleting the album also removes its photos from the table, and only the Diwali album is
        // left.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertNull(db.find("albums", "albumid", "322"));
        assertTrue(db.where("photos", "albumid", "322").isEmpty());
        assertEquals("Diwali Celebration", text(row(list, 0), R.id.albumheading));
    }

    @Test
    public void feedbackListedWithAttachmentDetail() throws Exception {
        login("teacher1", "teacherpass");
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        RecyclerView list = rv(f, R.id.feedbackrview);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Feedbacks", text(f.getWindow().getDecorView(), R.id.toolbarname));
        View library = row(list, 0), bus = row(list, 1);
        // The poster's name is shown after the poster's account type.
        assertEquals("Student: Isha Kale", text(library, R.id.feedbackpostedby));
        // The attachment icon shows only for entries that carry an attachment.
        assertEquals(View.GONE, library.findViewById(R.id.attachmenticon).getVisibility());
        assertEquals(View.VISIBLE, bus.findViewById(R.id.attachmenticon).getVisibility());

        // Tapping an entry opens its detail screen inside the same activity.
        bus.performClick();
        View opened = f.findViewById(R.id.openedscreen);
        assertEquals(View.VISIBLE, opened.getVisibility());
        assertEquals("Bus timing", text(opened, R.id.openedheading));
        assertEquals("Aarav Patil", text(opened, R.id.openedpostedby));
        assertEquals("December 9, 2026", text(opened, R.id.openeddate));
        assertTrue(text(opened, R.id.openedfilename).endsWith("bus-timing.txt"));
        assertEquals(View.GONE, opened.findViewById(R.id.commentsbtn).getVisibility());
        // Tapping the attachment queues exactly one DownloadManager request for the stored
        // attachment URL; served then checks the file behind that URL.
        opened.findViewById(R.id.openedattachmentlayout).performClick();
        DownloadManager dm = (DownloadManager) f.getSystemService(Activity.DOWNLOAD_SERVICE);
        String url = SchoolServer.Db.str(db.find("feedback", "feedbackid", "341"), "attachment");
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        assertEquals("Attached to: Bus timing", new String(served(url)));

        library.performClick();
        // Opening an entry without an attachment hides the attachment row left over from the
        // previous entry.
        assertEquals(View.GONE, opened.findViewById(R.id.openedattachmentlayout).getVisibility());
        opened.findViewById(R.id.closehomeworkbtn).performClick();
        // Closing makes the detail screen INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, opened.getVisibility());
    }

    @Test
    public void feedbackOfAnUnknownAccountClosesWithFailure() throws Exception {
        login("teacher1", "teacherpass");
        // With teacher1's account row removed, the feedback load fails, so the screen shows a
        // toast and finishes.
        db.table("accounts").remove(db.find("accounts", "accountid", "2"));
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        assertTrue(waitFor(f::isFinishing));
        assertEquals("Failed: Try Again", toast());
    }

    @Test
    public void addsFeedbackWhichTheListThenHolds() throws Exception {
        login("teacher1", "teacherpass");
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        assertTrue(waitFor(() -> rv(f, R.id.feedbackrview).getAdapter().getItemCount() == 2));
        f.findViewById(R.id.createbtn).performClick();
        AddFeedbackActivity add = Robolectric.buildActivity(AddFeedbackActivity.class,
                shadowOf(f).getNextStartedActivityForResult().intent).setup().get();
        // Validation runs in order: the subject first, then the description.
        add.findViewById(R.id.feedbackpostbtn).performClick();
        assertEquals("Error: Subject Empty", toast());
        type(add, R.id.feedbacksubject, "Projector");
        add.findViewById(R.id.feedbackpostbtn).performClick();
        assertEquals("Error: Description Empty", toast());
        type(add, R.id.feedbackdescription, "The projector in room 12 needs a new lamp.");
        add.findViewById(R.id.feedbackpostbtn).performClick();
        assertTrue(waitFor(() -> "Success".equals(toast())));
        // On success the form is cleared and the screen sets RESULT_OK.
        assertEquals("", text(add.getWindow().getDecorView(), R.id.feedbacksubject));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject row = db.find("feedback", "subject", "Projector");
        // The poster's name and type come from the logged-in account, not from the form.
        assertEquals("Ravi Deshmukh", SchoolServer.Db.str(row, "postedby"));
        assertEquals("Teacher", SchoolServer.Db.str(row, "apptype"));

        // A fresh screen loads the list again; the new entry comes first, newest first.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        RecyclerView list = rv(again, R.id.feedbackrview);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("Teacher: Ravi Deshmukh", text(row(list, 0), R.id.feedbackpostedby));
        assertEquals("Projector", text(row(list, 0), R.id.feedbacksubject));
    }

    @Test
    public void eventsPageOnStopAtTheLastPageAndStartAgainAfterACreate() throws Exception {
        login("teacher1", "teacherpass");
        // The 11 added events plus the session's two make 13 rows: a first page of 10, a second
        // page of 3, then an empty page.
        for (int k = 0; k < 11; k++)
            db.table("events").add(SchoolServer.Db.obj("eventid", String.valueOf(500 + k), "heading", "Event " + k,
                    "description", "d", "eventdate", String.format("2026-10-%02d", k + 1), "imageurl", "", "creatorid", "1", "companyid", "2"));
        AlbumActivity a = albums("events", 10);
        RecyclerView list = rv(a, R.id.albumrview);
        View root = list.getRootView();
        View more = a.findViewById(R.id.loadMoreProgressBar);
        // Scrolling to the last loaded row and laying the window out 600 px high brings that row
        // into view, which requests the next page.
        list.scrollToPosition(9);
        layout(root, 600);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13 && more.getVisibility() != View.VISIBLE));
        list.scrollToPosition(12);
        layout(root, 600);
        assertTrue(waitFor(() -> more.getVisibility() != View.VISIBLE));   // the empty page: the end
        // Scrolling away from the end and back again must not start a new request once the empty
        // page has marked the end, so the bar stays INVISIBLE.
        list.scrollBy(0, -40);
        list.scrollBy(0, 40);
        assertEquals(View.INVISIBLE, more.getVisibility());
        // an event created: the list starts again from page 0 and pages on as before
        a.findViewById(R.id.createbtn).performClick();
        // The create's result makes the list start again from page 0, so it shows 10 rows.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10 && more.getVisibility() != View.VISIBLE));
        list.scrollToPosition(9);
        layout(root, 600);
        // Paging works again after the reset, reaching 13 rows.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13));
    }
}
