/*
 * Shows a month calendar that marks the company's stored holidays and the Sundays of visited
 * months with orange dots, shows how many such days fall in the shown month, and lets the user add
 * or remove a holiday on the selected date. fetchjson loads the holiday list into mholidaylist,
 * then updateui turns its entries into holidayday, rebuilds the Sunday set and the decorators, and
 * refreshes the count. Creating or deleting posts to a server endpoint. On success it clears the
 * holiday state and all decorators and calls fetchjson again, so the calendar redraws from the
 * server's list. Each request shows the shared ProgressDialog, and its handlers or updateui close
 * it.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class HolidaysActivity extends AppCompatActivity {
    ProgressDialog pd;
    /**
     * Ends with the company id key, so callers append the current session value, as onCreate and
     * both success handlers do.
     */
    private final String URL = variableinfo.domain+"getholidaysapi.php/?servername="+ variableinfo.getsServerName(HolidaysActivity.this)+"&companyid=";
    /**
     * Days with a stored holiday. updateui builds it from mholidaylist, and it is emptied before
     * each refetch.
     */
    HashSet<CalendarDay> holidayday;
    /**
     * setsundays adds to this set and returns it, so Sundays of months shown earlier stay in it.
     */
    HashSet<CalendarDay> sundays;
    /**
     * Server entries, each read for its "entrydate" and "reason" strings.
     */
    JSONArray mholidaylist;
    MaterialCalendarView mholidaycalendar;
    TextView mholidaycount;
    EditText mreasonbox;
    RelativeLayout mreasonscreen;
    FloatingActionButton mdeletebtn, mcreatebtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_holidays);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mactivityname = findViewById(R.id.toolbarname);
        mactivityname.setText("Holidays");

        pd = new ProgressDialog(HolidaysActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        mholidaycalendar = findViewById(R.id.holidaycalendarview);
        mholidaycalendar.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        mholidaycalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        mholidaycalendar.setSelectionColor(getResources().getColor(R.color.black));

        mholidaycount = findViewById(R.id.holidaycount);

        holidayday = new HashSet<>();
        mholidaylist = new JSONArray();
        sundays = new HashSet<>();
        mreasonscreen = findViewById(R.id.reasonscreen);
        mreasonbox = findViewById(R.id.enterreason);
        mdeletebtn = findViewById(R.id.deletebtn);
        mcreatebtn = findViewById(R.id.createbtn);

        // The create button starts hidden when the current session value, read as an integer, is
        // below variableinfo.maxsession.
        if(Integer.valueOf(variableinfo.getCurrsession(this))<variableinfo.maxsession)
            mcreatebtn.hide();
        fetchjson(URL+variableinfo.getCurrsession(HolidaysActivity.this));

        mholidaycalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, final CalendarDay date, boolean selected) {
                mdeletebtn.hide();
                mcreatebtn.show();
                if(holidayday.contains(date)){
                    for(int i=0;i<mholidaylist.length();i++){
                        try {
                            // Compares the entry's date string with the LocalDate's ISO
                            // year-month-day text, so the delete button appears only if the
                            // server's "entrydate" uses that same form.
                            if(mholidaylist.getJSONObject(i).getString("entrydate").trim().equals(date.getDate().toString().trim())){
                                mdeletebtn.show();
                                mcreatebtn.hide();
                                Toast.makeText(HolidaysActivity.this, "Holiday: "+ mholidaylist.getJSONObject(i).getString("reason"), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(sundays.contains(date)){
                    Toast.makeText(HolidaysActivity.this, "Holiday: Sunday", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mdeletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteholiday();
            }
        });

        mcreatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason screen opens only when a date is selected, because createholiday
                // reads the selected date when it sends.
                if(mholidaycalendar.getSelectedDate()==null)
                    Toast.makeText(HolidaysActivity.this, "Error: Date Not selected", Toast.LENGTH_SHORT).show();
                else {
                    mreasonscreen.setVisibility(View.VISIBLE);
                    // Setting the listener here replaces any listener from an earlier click, so
                    // only one done handler is active at a time.
                    findViewById(R.id.donebtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mreasonbox.getText().toString().trim().equals(""))
                                Toast.makeText(HolidaysActivity.this, "Error: Reason not entered", Toast.LENGTH_SHORT).show();
                            else
                                createholiday(mreasonbox.getText().toString().trim());
                        }
                    });

                }
            }
        });
    }

    /**
     * Loads the holiday list from urlget and hands it to updateui. If "success" is not 1, or on a
     * parse error or a network error, it shows a failure toast and closes the activity.
     */
    private void fetchjson(String urlget) {
        pd.show();

        StringRequest request = new StringRequest(urlget, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getInt("success")==1){
                        mholidaylist = obj.getJSONArray("list");
                        // With an empty list, updateui's loop never runs, so nothing there would
                        // close the dialog; it is cancelled here instead.
                        if(mholidaylist.length()==0){
                            updateui(CalendarDay.today());
                            pd.cancel();
                        }
                        // Draws around the selected date's month when a date is selected, and
                        // otherwise around today's month.
                        if(mholidaycalendar.getSelectedDate()==null || mholidaycalendar.getSelectedDate()==CalendarDay.today())
                            updateui(CalendarDay.today());
                        else
                            updateui(mholidaycalendar.getSelectedDate());
                    }else{
                        functionhelper.failedtoast(HolidaysActivity.this);
                        pd.cancel();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(HolidaysActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(HolidaysActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(HolidaysActivity.this).addToRequestQueue(request);
    }

    /**
     * Refreshes the Sunday set and decorators for date's month, adds every listed holiday to
     * holidayday, and then shows the count for that month. It also installs the month-change
     * listener. That listener recounts for each newly shown month, clears the selection and hides
     * delete, since deleting needs a selected date.
     */
    private void updateui(CalendarDay date) {
        sundays = setsundays(date);

        for(int i=0;i<mholidaylist.length();i++){
            try {
                JSONObject currobj = mholidaylist.getJSONObject(i);
                CalendarDay currday = functionhelper.datetocalendarday(currobj.getString("entrydate"));
                holidayday.add(currday);
                // EventDecorator copies the set it is given, so a new decorator is added after
                // each addition to take in the newest day.
                mholidaycalendar.addDecorator(new EventDecorator(Color.parseColor("#ff831e"), holidayday));
                pd.cancel();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showtotaldays(holidayday, sundays, date);

        mholidaycalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                HashSet<CalendarDay> sundaysupdated = setsundays(date);
                showtotaldays(holidayday, sundaysupdated, date);
                mholidaycalendar.clearSelection();
                mdeletebtn.hide();
            }
        });
    }

    /**
     * Walks date's month one day at a time, adds each Sunday to the shared sundays set, then adds
     * a decorator for the whole set and returns it. CalendarDay months run 1 to 12 and Calendar
     * months 0 to 11, hence the minus one here and the plus one below. For example, CalendarDay
     * month 3 sets Calendar.MONTH to 2.
     */
    private HashSet<CalendarDay> setsundays(CalendarDay date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth()-1, 1);

        int currmonth = calendar.get(Calendar.MONTH);
        do{
            int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
            if(dayofweek == Calendar.SUNDAY){
                sundays.add(CalendarDay.from(LocalDate.of(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))));
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }while (calendar.get(Calendar.MONTH)==currmonth);
        mholidaycalendar.addDecorator(new EventDecorator(Color.parseColor("#ff831e"), sundays));
        return sundays;
    }

    /**
     * A date that is both a stored holiday and a Sunday counts once. Only days of date's month
     * are checked, so Sundays from other months in sundaysupdated leave the count unchanged.
     */
    private void showtotaldays(HashSet<CalendarDay> holiday, HashSet<CalendarDay> sundaysupdated, CalendarDay date) {
        int daycount = 0;

        // Same day-by-day walk as setsundays. For example, a month with four Sundays and two
        // stored holidays, one of them on a Sunday, shows 5.
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth()-1, 1);

        int currmonth = calendar.get(Calendar.MONTH);
        do{
            CalendarDay currdate = CalendarDay.from(LocalDate.of(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
            if(holiday.contains(currdate) || sundaysupdated.contains(currdate))
                daycount++;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }while (calendar.get(Calendar.MONTH)==currmonth);
        mholidaycount.setText(": "+daycount);
    }

    /**
     * Posts a delete for the selected date. getParams builds the parameters when Volley sends the
     * request, so the date is the one selected at that moment. The delete button shows only once a
     * date that matches a stored entry is selected.
     */
    private void deleteholiday() {
        String urldelete = variableinfo.domain+"holidaycreatedeleteapi.php/?servername="+variableinfo.getsServerName(this);
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, urldelete, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getInt("success")==1){
                        functionhelper.successtoast(HolidaysActivity.this);
                        holidayday = new HashSet<>();
                        mholidaylist = new JSONArray();
                        mdeletebtn.hide();
                        // Removing all decorators also drops the Sunday dots; the refetch's
                        // updateui adds both kinds back.
                        mholidaycalendar.removeDecorators();
                        fetchjson(URL+variableinfo.getCurrsession(HolidaysActivity.this));
                        pd.cancel();
                    }else{
                        functionhelper.failedtoast(HolidaysActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(HolidaysActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(HolidaysActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("date", mholidaycalendar.getSelectedDate().getDate().toString().trim());
                params.put("action", "delete");
                params.put("companyid", variableinfo.getCurrsession(HolidaysActivity.this));
                return params;
            }
        };
        MySingletonQueue.getInstance(HolidaysActivity.this).addToRequestQueue(request);

    }

    /**
     * Posts a new holiday with the given reason for the selected date. On success it closes the
     * reason screen, empties the text box, hides the keyboard, shows delete because the selected
     * date is now a holiday, and refetches. The dialog stays up until the refetch's handlers close
     * it.
     */
    private void createholiday(final String reason) {
        String urlcreate = variableinfo.domain+"holidaycreatedeleteapi.php/?servername="+variableinfo.getsServerName(this);
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, urlcreate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getInt("success")==1){
                        functionhelper.successtoast(HolidaysActivity.this);
                        holidayday = new HashSet<>();
                        mholidaylist = new JSONArray();
                        mdeletebtn.show();
                        mreasonscreen.setVisibility(View.GONE);
                        mreasonbox.setText("");
                        functionhelper.hideKeyboard(mreasonbox);
                        mholidaycalendar.removeDecorators();
                        fetchjson(URL+variableinfo.getCurrsession(HolidaysActivity.this));
                    }else{
                        functionhelper.failedtoast(HolidaysActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(HolidaysActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(HolidaysActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("date", mholidaycalendar.getSelectedDate().getDate().toString().trim());
                params.put("action", "create");
                params.put("companyid", variableinfo.getCurrsession(HolidaysActivity.this));
                params.put("reason",reason);
                return params;
            }
        };
        MySingletonQueue.getInstance(HolidaysActivity.this).addToRequestQueue(request);

    }

    /**
     * Puts a dot of radius 10 in the given color on each day of its own copy of the given set.
     * Because it keeps a copy, later changes to the source set need a new decorator.
     */
    static class EventDecorator implements DayViewDecorator {
        private final int color;
        private final HashSet<CalendarDay> dates;
        public EventDecorator(int color, HashSet<CalendarDay> dates) {
            this.color = color;
            this.dates = new HashSet<>(dates);
        }
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }
        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(10, color));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the reason screen if it is open and keeps the activity. Only when the
        // screen is already closed does it leave.
        if(mreasonscreen.getVisibility()==View.VISIBLE) {
            mreasonscreen.setVisibility(View.GONE);
        }else
            super.onBackPressed();
    }
}
