/*
 * Shows a list of student attendance records passed in through the launching intent and lets the
 * user edit them, then posts only the edited records to a server. onCreate looks up the header
 * views, attaches the click handlers and builds the adapter over the intent's parcelable list. The
 * mark-all, sort and submit handlers all read or reorder the same adapter-held list. Submit checks
 * every record first, then builds a JSON change list and sends it with Volley, and the screen
 * closes only when the server reports success.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.MarkAttendanceAdapter;
import fenravik.com.admin.data.MarkAttendance;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class MarkAttendanceActivity2 extends AppCompatActivity {
    ProgressDialog pd;
    RecyclerView mrview;
    /**
     * Holds the record list that the mark-all, sort and submit handlers work on directly through
     * getmList.
     */
    MarkAttendanceAdapter madapter;
    TextView mtotalcountsview,mattendancesessionview,mdateview,mrollnumberheading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_mark_attendance2);
        // This must run before the adapter is built and before the counts line below, because both
        // use mtotalcountsview, which stays null until intialize assigns it.
        intialize();
        setonclick();
        pd=new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        ArrayList<MarkAttendance> attendancelist=getIntent().getParcelableArrayListExtra("attendancelist");
        mrview=findViewById(R.id.rview);
        madapter=new MarkAttendanceAdapter(attendancelist ,this,mtotalcountsview);
        mrview.setAdapter(madapter);
        mrview.setLayoutManager(new LinearLayoutManager(this));
        // The totals come from static getters on MarkAttendance, not from counting attendancelist
        // here.
        mtotalcountsview.setText("Present:"+MarkAttendance.getTotalpresent()+"  Absent:"+MarkAttendance.getTotalabsent()+"  Leave:"+MarkAttendance.getTotalleave());
        mattendancesessionview.setText("Attendance Session: "+getIntent().getStringExtra("session"));
        mdateview.setText(getIntent().getStringExtra("date"));
    }

    private void setonclick() {
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView markallpresent=findViewById(R.id.markallpresent);
        markallpresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is the value applied to every record, so it works as
                // a toggle: a tap while it reads "P" marks all present and relabels it "A", so the
                // next tap marks all absent.
                String value=markallpresent.getText().toString();
                ArrayList<MarkAttendance> list=madapter.getmList();
                for(int i=0;i<list.size();i++){
                    MarkAttendance attendance=list.get(i);
                    attendance.setAttendancevaluefinal(value);
                }
                madapter.notifylistchange();
                // Any label other than "P" falls into the else branch and resets the button to "P"
                // with the present color.
                if(value.equals("P")){
                    markallpresent.setText("A");
                    markallpresent.setBackgroundColor(ContextCompat.getColor(MarkAttendanceActivity2.this,R.color.absent));
                }else{
                    markallpresent.setText("P");
                    markallpresent.setBackgroundColor(ContextCompat.getColor(MarkAttendanceActivity2.this,R.color.present));
                }
            }
        });
        findViewById(R.id.submitbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject mobject=new JSONObject();
                JSONArray mchangearray=new JSONArray();
                ArrayList<MarkAttendance> list=madapter.getmList();
                // Validation stops at the first failing record and returns, so nothing is sent
                // until every record passes. A record fails if it is "L" with an empty leave
                // reason, or still "N" (not marked).
                for(int i=0;i<list.size();i++){
                    MarkAttendance attendance=list.get(i);
                    if(attendance.getAttendancevaluefinal().equals("L") && attendance.getLeavereasonfinal().equals("")){
                        Toast.makeText(MarkAttendanceActivity2.this,"Enter Leave Reason for "+attendance.getStudentname(),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if(attendance.getAttendancevaluefinal().equals("N")){
                        Toast.makeText(MarkAttendanceActivity2.this,"Attendance Not Marked for "+attendance.getStudentname(),Toast.LENGTH_SHORT).show();
                        return;
                    }else if(!attendance.getAttendancevaluefinal().equals(attendance.getAttendancevalueinitial()) || !attendance.getLeavereasonfinal().equals(attendance.getLeavereasoninitial())){
                        JSONObject mobject1=new JSONObject();
                        try {
                            mobject1.put("studentid",attendance.getStudentid());
                            mobject1.put("value",attendance.getAttendancevaluefinal());
                            mobject1.put("reason",attendance.getLeavereasonfinal());
                            mchangearray.put(mobject1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The server gets the "datetoreturn" extra, not the "date" extra shown in
                    // mdateview.
                    mobject.put("date",getIntent().getStringExtra("datetoreturn"));
                    mobject.put("changelist",mchangearray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The company id from the current session is appended as a query parameter to the
                // class-wise attendance URL.
                submitattendance(functionhelper.getattendanceclasswiseurl(MarkAttendanceActivity2.this)+"&companyid="+variableinfo.getCurrsession(MarkAttendanceActivity2.this),mobject);
            }
        });
        findViewById(R.id.studentnameheading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts the adapter's own list in place, then refreshes the whole view.
                // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
                Collections.sort( madapter.getmList(), new Comparator<MarkAttendance>() {
                    @Override
                    public int compare(MarkAttendance o1, MarkAttendance o2) {
                        return o1.getStudentname().compareTo(o2.getStudentname());
                    }
                });
                madapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.rollnumberheading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collections.sort( madapter.getmList(), new Comparator<MarkAttendance>() {
                    @Override
                    public int compare(MarkAttendance o1, MarkAttendance o2) {
                // Ascending by roll number through subtraction: rolls 3 and 7 give 3-7 = -4, so
                // roll 3 comes first.
                return (o1.getRollno()-(o2.getRollno()));
                    }
                });
                madapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the progress dialog until the request ends. A response whose integer "success" is 1
     * closes the screen. A different value, an unparsable body or a network error shows the
     * failure toast, cancels the dialog and leaves the screen open so the user can submit again.
     */
    private void submitattendance(String murl, final JSONObject mobject) {
        pd.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, murl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getInt throws JSONException if "success" is absent, which sends control to
                    // the failure branch below.
                    if(obj.getInt("success")==1) {
                        functionhelper.successtoast(MarkAttendanceActivity2.this);
                        pd.cancel();
                        finish();
                    }
                    else{
                        functionhelper.failedtoast(MarkAttendanceActivity2.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MarkAttendanceActivity2.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(MarkAttendanceActivity2.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String ,String > params=new HashMap<>();
                params.put("returnresponse",mobject.toString());
                return params;
            }
        };
        // The request goes on the app-wide queue from MySingletonQueue instead of a queue created
        // per screen.
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void intialize() {
        // Sets the shared toolbar's title and caches the header views that onCreate fills with
        // counts, session and date.
        TextView toolbarname=findViewById(R.id.toolbarname);
        toolbarname.setText("Mark Attendance");
        mtotalcountsview=findViewById(R.id.totalcountsview);
        mattendancesessionview=findViewById(R.id.attendancesession);
        mdateview=findViewById(R.id.date);
        mrollnumberheading=findViewById(R.id.rollnumberheading);
    }
}
