/*
 * Shows one student's attendance for a month on a calendar. onCreate reads the account id from the
 * Intent and requests the profile. That reply stores the class and section that every month
 * request needs, then asks for today's month. Each month reply goes to showmonth, which keeps only
 * this student's records and replaces all the dots and the three totals. fetchjson serves both
 * requests, and any failed or unsuccessful reply shows a toast and closes the screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;

import fenravik.com.admin.data.MonthAttendance;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * One student's attendance on a month calendar: each marked day gets a dot in the colour of its
 * value (present, absent, leave), holidays and Sundays an orange dot, and the month's totals are
 * shown. The class and section come from the student's profile, the records from the month-wise
 * report of that class, kept to this student. Changing the month fetches that month.
 */
public class AttendanceActivity extends AppCompatActivity {
    ProgressDialog pd;
    MaterialCalendarView mattcalendar;
    TextView mstudentinfo, mpresentcount, mabsentcount, mleavecount;
    String mstudentid, mclass, msection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView inflates the layout, or the views are
        // built with the activity's default theme.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_attendance);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbarname)).setText("Attendance");

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // Taps outside do not dismiss the dialog, so it normally stays up until the reply or error
        // handler cancels it.
        pd.setCanceledOnTouchOutside(false);

        mstudentinfo = findViewById(R.id.studentinfo);
        mpresentcount = findViewById(R.id.presentcount);
        mabsentcount = findViewById(R.id.absentcount);
        mleavecount = findViewById(R.id.leavecount);
        mattcalendar = findViewById(R.id.attendancecalendarview);
        // Only the shown month's days are drawn and none can be selected, so the calendar is for
        // display and paging only.
        mattcalendar.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        mattcalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        mattcalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Every page turn fetches that month's report. The CalendarDay passed here is also
                // the month that showmonth builds each dot's date from.
                fetchmonth(date);
            }
        });

        // showmonth compares this string with each record's studentid, so it must match the
        // report's ids exactly.
        mstudentid = getIntent().getExtras().getString("accountid");
        // No month is passed, which is how fetchjson knows to read the reply as the profile and
        // not as a month.
        fetchjson(variableinfo.getdomain(this) + "studentprofileapi.php/?servername=" + variableinfo.getsServerName(this)
                + "&q=" + mstudentid + "&companyid=" + variableinfo.getCurrsession(this), null);
    }

    private void fetchmonth(CalendarDay month) {
        // The current session id goes into the URL twice, as sessionid and as companyid.
        String companyid = variableinfo.getCurrsession(this);
        fetchjson(variableinfo.getdomain(this) + "attendancereport.php/?servername=" + variableinfo.getsServerName(this)
                + "&class=" + Uri.encode(mclass) + "&section=" + Uri.encode(msection) + "&sessionid=" + companyid
                + "&reporttype=monthwise&companyid=" + companyid + "&month=" + month.getMonth(), month);
    }

    /** Fetches the profile when month is null, else that month's records; any failure closes the screen. */
    private void fetchjson(String url, final CalendarDay month) {
        // Shown for each request. After the profile reply cancels it, fetchmonth shows it again
        // for the month request.
        pd.show();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A reply that parses but has success other than 1 becomes a JSONException, so
                    // it takes the same toast-and-finish path as malformed JSON.
                    if (obj.getInt("success") != 1) {
                        throw new JSONException("success " + obj.get("success"));
                    }
                    pd.cancel();
                    if (month == null) {
                        // Class and section are kept in fields because every month request,
                        // including those from later page turns, puts them in its URL.
                        mclass = obj.getString("class");
                        msection = obj.getString("section");
                        mstudentinfo.setText(obj.getString("name") + "\n" + mclass + " - " + msection);
                        // The first month request is sent only here, once class and section are
                        // known.
                        fetchmonth(CalendarDay.today());
                    } else {
                        showmonth(month, obj.getJSONArray("attendancelist"), obj.getJSONArray("holidayslist"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(AttendanceActivity.this);
                    pd.cancel();
                    // A missing key or a wrong type in either reply closes the screen instead of
                    // leaving a half-filled calendar.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AttendanceActivity.this);
                pd.cancel();
                finish();
            }
        });
        // Goes through the app-wide Volley queue. Volley delivers both listeners on the main
        // thread, so they can update views directly.
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    /** Draws this student's days, the holidays and Sundays of the month, and the month's totals. */
    private void showmonth(CalendarDay month, JSONArray attendancelist, JSONArray holidayslist) throws JSONException {
        // The month report lists every student of the class, each with their own records, so only
        // this student's are collected.
        MonthAttendance mattendance = new MonthAttendance();
        for (int i = 0; i < attendancelist.length(); i++) {
            JSONObject student = attendancelist.getJSONObject(i);
            // Other students are skipped. If no id matches, the month shows no marks and all three
            // totals are 0.
            if (!student.getString("studentid").equals(mstudentid)) {
                continue;
            }
            JSONArray records = student.getJSONArray("studentrecord");
            for (int j = 0; j < records.length(); j++) {
                // The map is keyed by day of month, so two records on the same day leave only the
                // later value. Integer.valueOf turns a helper result such as "07" into the key 7.
                mattendance.getDatemap().put(Integer.valueOf(functionhelper.FormatchangeDateOnly(
                        records.getJSONObject(j).getString("entrydate"))), records.getJSONObject(j).getString("attendancevalue"));
            }
        }

        // There is one set for each value that has a colour. Records with any other value are
        // counted nowhere and get no dot.
        HashMap<String, HashSet<CalendarDay>> days = new HashMap<>();
        days.put("P", new HashSet<CalendarDay>());
        days.put("A", new HashSet<CalendarDay>());
        days.put("L", new HashSet<CalendarDay>());
        for (Map.Entry<Integer, String> entry : mattendance.getDatemap().entrySet()) {
            if (days.containsKey(entry.getValue())) {
                // The date is the shown month with the key as its day: key 7 while a month is
                // shown becomes the 7th of that month and year.
                days.get(entry.getValue()).add(CalendarDay.from(month.getDate().withDayOfMonth(entry.getKey())));
            }
        }
        HashSet<CalendarDay> holidays = new HashSet<>();
        for (int i = 0; i < holidayslist.length(); i++) {
            // Holiday dates arrive as full date strings converted by the helper, so they are not
            // rebuilt from the shown month the way attendance days are.
            holidays.add(functionhelper.datetocalendarday(holidayslist.getJSONObject(i).getString("entrydate")));
        }
        // Every Sunday of the shown month joins the holiday set. A listed holiday that falls on a
        // Sunday is kept once, because the set drops equal CalendarDays.
        for (int day = 1; day <= month.getDate().lengthOfMonth(); day++) {
            if (month.getDate().withDayOfMonth(day).getDayOfWeek() == DayOfWeek.SUNDAY) {
                holidays.add(CalendarDay.from(month.getDate().withDayOfMonth(day)));
            }
        }

        // Clears the previous month's decorators first. Without this, the dots of every month
        // viewed would pile up.
        mattcalendar.removeDecorators();
        mattcalendar.addDecorator(new HolidaysActivity.EventDecorator(Color.parseColor("#ff831e"), holidays));
        mattcalendar.addDecorator(new HolidaysActivity.EventDecorator(ContextCompat.getColor(this, R.color.present), days.get("P")));
        mattcalendar.addDecorator(new HolidaysActivity.EventDecorator(ContextCompat.getColor(this, R.color.absent), days.get("A")));
        mattcalendar.addDecorator(new HolidaysActivity.EventDecorator(ContextCompat.getColor(this, R.color.leave), days.get("L")));
        // Totals are the sizes of the sets, so they count distinct marked days of this month: 20 P
        // days and 2 A days show "Present: 20" and "Absent: 2".
        mpresentcount.setText("Present: " + days.get("P").size());
        mabsentcount.setText("Absent: " + days.get("A").size());
        mleavecount.setText("Leave: " + days.get("L").size());
    }
}
