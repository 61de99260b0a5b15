package fenravik.com.admin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.prolificinteractive.materialcalendarview.*;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.threeten.bp.LocalDate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.MyFirebaseMessagingService;
import fenravik.com.admin.helpingclasses.notificationhelper;

@RunWith(RobolectricTestRunner.class)
public class FoundationScratchTest {
    @Test
    public void all() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialCalendarView cal = new MaterialCalendarView(a);
        final AtomicReference<CalendarDay> sel = new AtomicReference<>();
        final AtomicReference<CalendarDay> mon = new AtomicReference<>();
        cal.setOnDateChangedListener((w, d, s) -> sel.set(d));
        cal.setOnMonthChangedListener((w, d) -> mon.set(d));
        final LocalDate today = LocalDate.now();
        cal.addDecorator(new DayViewDecorator() {
            public boolean shouldDecorate(CalendarDay day) { return day.getDate().equals(today.withDayOfMonth(1)); }
            public void decorate(DayViewFacade v) { v.addSpan(new DotSpan(10, 0xffff0000)); }
        });
        ArrayList<View> found = new ArrayList<>();
        cal.findViewsWithText(found, today.withDayOfMonth(1).toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        CharSequence t = ((TextView) found.get(0)).getText();
        assertEquals(1, ((android.text.Spanned) t).getSpans(0, t.length(), DotSpan.class).length);
        found.get(0).performClick();
        assertEquals(CalendarDay.from(today.withDayOfMonth(1)), sel.get());
        assertEquals(sel.get(), cal.getSelectedDate());
        cal.goToNext();
        assertEquals(CalendarDay.from(today.withDayOfMonth(1).plusMonths(1)), mon.get());

        File f = new File(a.getCacheDir(), "x.txt");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("hello".getBytes()); }
        assertEquals(f.getPath(), FileUtils.getRealPath(a, Uri.fromFile(f)));
        final AtomicReference<String> path = new AtomicReference<>();
        PickiT p = new PickiT(a, new PickiTCallbacks() {
            public void PickiTonUriReturned() {}
            public void PickiTonStartListener() {}
            public void PickiTonProgressUpdate(int x) {}
            public void PickiTonCompleteListener(String pth, boolean a1, boolean b, boolean ok, String r) { path.set(pth); }
        }, a);
        p.getPath(Uri.fromFile(f), 35);
        assertEquals(f.getPath(), path.get());

        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        assertTrue(task.isSuccessful());
        assertEquals(task.getResult().getToken(), FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());

        notificationhelper.createnotificationchannels(a);
        Intent i = new Intent().putExtra("topic", "Event").putExtra("title", "T").putExtra("description", "D");
        Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
    }
}
