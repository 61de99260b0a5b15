/*
 * Lets a user pick a class, a section and a date, then loads the attendance for that group and
 * opens MarkAttendanceActivity2 to mark it. On creation, the date defaults to today and the
 * classes the account may use are fetched to fill the class spinner. Picking a class fills the
 * section spinner from the same class data. The go button checks the choices, builds the
 * attendance URL, and fetchattendance and updateui turn the answer into MarkAttendance rows for
 * the next screen. The shared progress dialog is shown for each request and closed on every
 * outcome.
 */
package fenravik.com.admin;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.data.MarkAttendance;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class MarkAttendanceActivity extends AppCompatActivity {

    private Spinner mclassspinner,msectionspinner;
    /**
     * The date is shown as day-month-year, with no leading zeros on day or month and the year in
     * full.
     */
    SimpleDateFormat dateforshowingformat=new SimpleDateFormat("d-M-yyy");
    LinearLayout mdatechooser;
    TextView mdateview;
    ProgressDialog pd;
    /**
     * mdate is the server form, year-month-day without zero padding, and mdateforshowing is the
     * display form; "NA" marks mdate as not yet set.
     */
    String mdate,mdateforshowing;
    /**
     * It starts empty, so the go button does nothing until the class list has arrived.
     */
    JSONArray permittedresponse=new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_mark_attendance);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title=findViewById(R.id.toolbarname);
        title.setText("Mark Attendance");

        mdatechooser=findViewById(R.id.datechooser);
        mdateview=findViewById(R.id.dateview);
        mdate="NA";
        mclassspinner=findViewById(R.id.classspinner);
        msectionspinner=findViewById(R.id.sectionspinner);

        pd=new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        final Calendar cal=Calendar.getInstance();
        String date= dateforshowingformat.format(cal.getTime());
        mdateforshowing=date;
        mdateview.setText(date);
        // Calendar.MONTH counts from 0, so 1 is added; month index 2 becomes "3". This sets today
        // as the default date in place of "NA".
        mdate=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);

        fetchpermittedclasses(functionhelper.getpermittedclasses(this,variableinfo.accountid));

        setonclick();


    }

    private void setonclick(){
        mclassspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "Select Class" placeholder is ignored; any other choice refills the section
                // spinner from permittedresponse for that class.
                String myclass=mclassspinner.getItemAtPosition(position).toString();
                if(myclass.equals("Select Class")){
                    return;
                }
                functionhelper.setsectionspinner(MarkAttendanceActivity.this,mclassspinner.getSelectedItem().toString(),permittedresponse,msectionspinner);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        msectionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This Calendar is read once, so the picker always opens at the date the listeners were
        // set, not at the last date picked.
        final Calendar cal=Calendar.getInstance();
        mdatechooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MarkAttendanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        Calendar cal2=Calendar.getInstance();
                        cal2.set(year,month,dayOfMonth);
                        String date=dateforshowingformat.format(cal2.getTime());
                        mdateforshowing=date;
                        mdateview.setText(date);
                        // The picker's month counts from 0 like Calendar's, so it is passed to
                        // cal2 unchanged and increased by 1 only for the server string.
                        mdate=year+"-"+(month+1)+"-"+dayOfMonth;
                    }
                },cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        findViewById(R.id.gobutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no class data loaded, the click is ignored without a message.
                if(permittedresponse.length()==0){
                    return;
                }
                if(mclassspinner.getSelectedItem().equals("Select Class")){
                    Toast.makeText(MarkAttendanceActivity.this,"Error: Class not selected",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(msectionspinner.getSelectedItem().equals("Select Section")){
                    Toast.makeText(MarkAttendanceActivity.this,"Error: Section not selected",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mdate.equals("NA")){
                    Toast.makeText(MarkAttendanceActivity.this,"Error: Select end date",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Class and section are URL-encoded because they come from spinner text; the date
                // is built only from digits and hyphens.
                String url=functionhelper.getattendanceclasswiseurl(MarkAttendanceActivity.this)+"&companyid="+variableinfo.getCurrsession(MarkAttendanceActivity.this)+"&class="+Uri.encode(mclassspinner.getSelectedItem().toString())+"&section="+Uri.encode(msectionspinner.getSelectedItem().toString())+"&accountid="+variableinfo.accountid;
                url+="&date="+mdate+"&reporttype=takeattandance";
                fetchattendance(url);

            }
        });

    }

    private void fetchattendance(String url){
        pd.show();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj=new JSONObject(response);
                    if(jobj.getInt("success")==1){
                        // On success, updateui is left to close the dialog.
                        updateui(jobj);
                    }
                    else{
                        functionhelper.failedtoast(MarkAttendanceActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MarkAttendanceActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(MarkAttendanceActivity.this);
                pd.cancel();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(request);

    }

    /**
     * A missing "attendancelist" ends the request with a toast. A missing "company" or "session"
     * leaves session empty, and the next screen still opens.
     */
    private void updateui(JSONObject jobj){
        JSONArray attendancelist = null;
        String session="";
        try {
            attendancelist=jobj.getJSONArray("attendancelist");
            JSONObject company=jobj.getJSONObject("company");
            session=company.getString("session");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(attendancelist==null){
            functionhelper.failedtoast(MarkAttendanceActivity.this);
            pd.cancel();
            return;
        }
        ArrayList<MarkAttendance> list=new ArrayList<>();
        int rollno;
        // Students with no saved record get the value "N" and an empty note.
        String studentid,studentname,attvalue="N",note="";JSONArray studentrecord;
        // A student entry that fails to parse is skipped, because the row is added only after all
        // its fields are read; the other students are kept.
        for(int i=0;i<attendancelist.length();i++){
            try {
                JSONObject student=attendancelist.getJSONObject(i);
                rollno=student.getInt("rollno");
                studentid=student.getString("studentid");
                studentname=student.getString("studentname");
                studentrecord=student.getJSONArray("studentrecord");
                // The first record, if any, holds the attendance already saved for this student
                if(studentrecord.length()!=0){
                    attvalue=studentrecord.getJSONObject(0).getString("attendancevalue");
                    note=studentrecord.getJSONObject(0).getString("remarks");
                }
                else {
                    // The defaults are reset for each student so a previous student's values are
                    // not carried over.
                    attvalue="N";
                    note="";
                }
                list.add(new MarkAttendance(rollno,studentid,studentname,attvalue,note));

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The next screen receives the rows, the session, and both forms of the date.
        final Intent myintent=new Intent(MarkAttendanceActivity.this,MarkAttendanceActivity2.class);
        myintent.putParcelableArrayListExtra("attendancelist",list);
        myintent.putExtra("session",session);
        myintent.putExtra("date",mdateforshowing);
        myintent.putExtra("datetoreturn",mdate);

        // This screen is not finished, so returning from the next screen comes back here.
        startActivity(myintent);
        pd.cancel();

    }

    /**
     * Admin accounts use the "allclass" array and all others use "permittedclass". If the needed
     * key is missing or the request fails, the screen shows a toast and closes, since nothing can
     * be chosen without classes.
     */
    private void fetchpermittedclasses(String url){
        pd.show();
        //fetch data from server
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj=new JSONObject(response);
                    JSONArray array=new JSONArray();
                    if(variableinfo.accounttype.equals("admin")){
                        array=jobj.getJSONArray("allclass");}
                    else {
                        array = jobj.getJSONArray("permittedclass");
                    }
                    permittedresponse=array;
                    functionhelper.setclassspinner(MarkAttendanceActivity.this,mclassspinner,permittedresponse);
                    pd.cancel();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MarkAttendanceActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(MarkAttendanceActivity.this);
                pd.cancel();
                finish();
            }
        });
        //add query to queue
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }


}
