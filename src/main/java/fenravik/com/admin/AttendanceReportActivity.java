/*
 * Builds an attendance report screen with two outputs for a chosen class and section: a date-wise
 * list shown in an overlay RecyclerView, and a month-wise CSV file written to external storage.
 * onCreate fetches the classes the account may see, fills the class spinner from them, and keeps
 * the raw array so the section spinner can be rebuilt whenever a class is picked. The view button
 * sends a date-wise request and hands the JSON list to setstudentlist. The generate button passes
 * the storage permission check and then runs checkandcallapi, fetchjsonattendance, buildcsv and
 * createcsv in that order. One ProgressDialog is shared by every request.
 */
package fenravik.com.admin;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.StudentAdapter;
import fenravik.com.admin.data.MonthAttendance;
import fenravik.com.admin.data.Student;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class AttendanceReportActivity extends AppCompatActivity {

    /**
     * Class and section are filled by functionhelper from the permitted-classes array; the month
     * spinner is filled locally by setmonthspinner.
     */
    private Spinner mclassspinner;
    private Spinner msectionspinner;
    private Spinner mmonthspinner;

    /**
     * Holds "NA" until a date is picked, then year-month-day with month and day unpadded; the view
     * button refuses to send a request while it is "NA".
     */
    String mdate;
    TextView mdateview;
    LinearLayout mdatechooser;
    /**
     * Overlay holding the date-wise list; setstudentlist shows it, and the Close text or the back
     * key hides it.
     */
    RelativeLayout mdatewisescreen;
    /**
     * Ends with an open class= parameter, so callers append the class value, or further
     * parameters, directly after it.
     */
    private String attendanceurl;

    /**
     * Shared by every request: each failure path and the date-wise success path cancel it
     * themselves, while the month-wise success path leaves it open until createcsv finishes.
     */
    ProgressDialog pd;
    /**
     * Stays empty until the class fetch succeeds; the section spinner is built from it each time a
     * class is chosen.
     */
    JSONArray permittedresponse=new JSONArray();

    ArrayAdapter spinnerArrayAdapter;
    /**
     * Index 0 is a placeholder, so indexes 1 to 12 line up with month numbers.
     */
    ArrayList<String> mmonthslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_attendance_report);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceReportActivity.this.finish();
            }
        });

        // Built once in onCreate; both report requests extend this same prefix.
        attendanceurl=variableinfo.domain +"attendancereport.php/?servername="+ variableinfo.getsServerName(AttendanceReportActivity.this)+"&class=";

        ((TextView)findViewById(R.id.toolbarname)).setText("Attendance Report");

        mclassspinner=findViewById(R.id.classspinner);
        msectionspinner=findViewById(R.id.sectionspinner);
        mmonthspinner=findViewById(R.id.monthspinner);

        mdatechooser=findViewById(R.id.datechooser);
        mdateview=findViewById(R.id.dateview);
        mdate="NA";

        mdatewisescreen=findViewById(R.id.datewisescreen);

        // Calls setinfo when the shared session value is empty, ahead of the class fetch that
        // reads accountid and accounttype from variableinfo.
        if(variableinfo.currsession.equals("")){
            variableinfo.setinfo(AttendanceReportActivity.this);
        }
        // Touches outside do not dismiss it, so it stays up until a response handler cancels it.
        pd=new ProgressDialog(AttendanceReportActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        // Started before the listeners are set; its response arrives later on the main thread and
        // fills the class spinner.
        fetchpermittedclasses(functionhelper.getpermittedclasses(this,variableinfo.accountid));

        setonClick();

        setmonthspinner();

    }

    private void setonClick() {
        mclassspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking the "Select Class" placeholder leaves the section spinner as it is; any
                // real class rebuilds it from permittedresponse.
                if(mclassspinner.getItemAtPosition(i).toString().equals("Select Class")){

                }else{
                    functionhelper.setsectionspinner(AttendanceReportActivity.this,mclassspinner.getSelectedItem().toString(),permittedresponse,msectionspinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        msectionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(msectionspinner.getItemAtPosition(i).toString().equals("Select Section")){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mdatechooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display format for the chosen date only; the value sent in the request is built
                // separately into mdate.
                final SimpleDateFormat mchooserformat=new SimpleDateFormat("MMM d, yyyy");
                final Calendar calendar=Calendar.getInstance();
                // The picker opens on today's date.
                DatePickerDialog datePickerDialog=new DatePickerDialog(AttendanceReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        Calendar newdate=Calendar.getInstance();
                        // Calendar and DatePicker both use a zero-based month, so i1 passes
                        // through unchanged here.
                        newdate.set(i,i1,i2);
                        mdateview.setText(mchooserformat.format(newdate.getTime()));

                        // Adds 1 to the zero-based month: day 5 of the third month in year Y gives
                        // "Y-3-5", with no zero padding.
                        mdate=i+"-"+(i1+1)+"-"+i2;
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        findViewById(R.id.viewreportbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order class, section, date, and only the first missing one is
                // reported.
                if(mclassspinner.getSelectedItem().equals("Select Class")){
                    Toast.makeText(AttendanceReportActivity.this,"Error: Class not selected",Toast.LENGTH_SHORT).show();
                }else{
                    if(msectionspinner.getSelectedItem().equals("Select Section")){
                        Toast.makeText(AttendanceReportActivity.this,"Error: Section not selected",Toast.LENGTH_SHORT).show();
                    }else{
                        if(mdate.equals("NA")){
                            Toast.makeText(AttendanceReportActivity.this,"Error: Select date",Toast.LENGTH_SHORT).show();
                        }else{
                            // Class and section are URL-encoded so spaces or symbols in their
                            // names do not break the query; the date is appended as built in
                            // onDateSet.
                            String api=attendanceurl+"&class="+Uri.encode(mclassspinner.getSelectedItem().toString())+"&reporttype=datewise&companyid="+ variableinfo.getCurrsession(AttendanceReportActivity.this)+"&section="+Uri.encode(msectionspinner.getSelectedItem().toString());
                            api+="&date="+mdate;
                            fetchjsonattdatewise(api);
                        }
                    }
                }

            }
        });

        findViewById(R.id.generatereportbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 the storage permission is checked at run time: when granted the
                // report starts at once, otherwise a request with code 1 is made and
                // onRequestPermissionsResult continues the flow.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        checkandcallapi();
                    }else{
                        if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        }else{
                            // Shown only when the system gives no rationale flag; the request
                            // below is made either way.
                            Toast.makeText(AttendanceReportActivity.this,"Storage permission needed for creating report",Toast.LENGTH_SHORT).show();
                        }
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                    }
                }
            }
        });
    }

    /**
     * Loads the classes this account may see, fills the class spinner and stores the array for
     * section lookups.
     */
    private void fetchpermittedclasses(String fetchclassurl) {
        pd.show();
        StringRequest request=new StringRequest(Request.Method.GET, fetchclassurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=new JSONArray();
                    // Admin accounts read the full class list; every other account type reads only
                    // its permitted classes.
                    if(variableinfo.accounttype.equals("admin")){
                        jsonArray=jsonObject.getJSONArray("allclass");
                    }else{
                        jsonArray=jsonObject.getJSONArray("permittedclass");
                    }
                    permittedresponse=jsonArray;

                    functionhelper.setclassspinner(AttendanceReportActivity.this, mclassspinner,permittedresponse);

                    pd.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(AttendanceReportActivity.this);
                    pd.cancel();
                    // Without a class list the screen cannot be used, so a bad response closes it,
                    // as a network error does below.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AttendanceReportActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(AttendanceReportActivity.this).addToRequestQueue(request);
    }

    /**
     * Sends the date-wise request; a success value of 1 passes the list string to setstudentlist,
     * while any other value, a parse error or a network error shows the failure toast.
     */
    private void fetchjsonattdatewise(String api) {
        pd.show();
        StringRequest request=new StringRequest(Request.Method.GET, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){
                        setstudentlist(jsonObject.getString("list"));
                        pd.cancel();
                    }else{
                        pd.cancel();
                        functionhelper.failedtoast(AttendanceReportActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.cancel();
                    functionhelper.failedtoast(AttendanceReportActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                functionhelper.failedtoast(AttendanceReportActivity.this);
            }
        });

        MySingletonQueue.getInstance(AttendanceReportActivity.this).addToRequestQueue(request);

    }

    /**
     * Parses the JSON list string into Student objects with Gson, binds them to the date-wise
     * RecyclerView and then shows the overlay.
     */
    private void setstudentlist(String list) {
        ArrayList<Student> slist=new ArrayList<>();
        Gson gson=new GsonBuilder().create();
        Type type=new TypeToken<List<Student>>(){}.getType();
        // The TypeToken carries the generic element type, so Gson builds Student objects rather
        // than generic maps.
        slist=gson.fromJson(list,type);

        StudentAdapter recyclerViewadapter=new StudentAdapter(slist,AttendanceReportActivity.this,0);
        RecyclerView recyclerview = findViewById(R.id.datewiserview);
        recyclerview.setAdapter(recyclerViewadapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(AttendanceReportActivity.this));

        TextView mclosebtn=findViewById(R.id.postbtntext);
        mclosebtn.setText("Close");
        // The listener is set again on each call, replacing the earlier one, and it always hides
        // the same overlay.
        mclosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdatewisescreen.setVisibility(View.GONE);
            }
        });


        mdatewisescreen.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the three spinners, then builds the month-wise URL and the labels list and starts
     * the request.
     */
    private void checkandcallapi(){
        // Item id 0 is read as nothing selected; for the month spinner, whose ArrayAdapter uses
        // the position as id, that is the "NA" entry.
        if(mclassspinner.getSelectedItemId()==0){
            Toast.makeText(this,"Error: Class Not selected",Toast.LENGTH_SHORT).show();
        }else{
            if(msectionspinner.getSelectedItemId()==0){
                Toast.makeText(this,"Error: Section Not selected",Toast.LENGTH_SHORT).show();
            }else{
                if(mmonthspinner.getSelectedItemId()==0){
                    Toast.makeText(this,"Error: Month Not selected",Toast.LENGTH_SHORT).show();
                }else{
                    String mcclass= mclassspinner.getSelectedItem().toString();
                    String msection= msectionspinner.getSelectedItem().toString();

                    // The class goes straight after the open class parameter from
                    // attendanceurl.
                    String getattapi=attendanceurl+Uri.encode(mcclass)+"&section="+Uri.encode(msection)+"&sessionid="+ variableinfo.getCurrsession(AttendanceReportActivity.this);

                    // The order is fixed: class, section, month name, session year. createcsv
                    // reads them by index for the file name and title.
                    ArrayList<String> data=new ArrayList<>();
                    data.add(mcclass);
                    data.add(msection);
                    data.add(mmonthspinner.getSelectedItem().toString());
                    data.add(getIntent().getExtras().getString("sessionyear"));
                    // The month value is the spinner position: "March" sits at position 3, so the
                    // URL gets &month=3.
                    getattapi+="&reporttype=monthwise&companyid="+ variableinfo.getCurrsession(AttendanceReportActivity.this)+"&month="+ mmonthspinner.getSelectedItemPosition();
                    fetchjsonattendance(getattapi,data);
                }
            }
        }
    }

    /**
     * Index 0 holds "NA" so that positions 1 to 12 match month numbers; checkandcallapi treats
     * position 0 as no month chosen.
     */
    private void setmonthspinner() {

        mmonthslist=new ArrayList<>();

        mmonthslist.add("NA");
        mmonthslist.add("January");
        mmonthslist.add("February");
        mmonthslist.add("March");
        mmonthslist.add("April");
        mmonthslist.add("May");
        mmonthslist.add("June");
        mmonthslist.add("July");
        mmonthslist.add("August");
        mmonthslist.add("September");
        mmonthslist.add("October");
        mmonthslist.add("November");
        mmonthslist.add("December");

        spinnerArrayAdapter = new ArrayAdapter(AttendanceReportActivity.this,
                android.R.layout.simple_spinner_dropdown_item,mmonthslist);

        mmonthspinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The two-argument StringRequest constructor sends a GET. A success value of 1 hands both
     * lists to buildcsv; any other value, a parse error or a network error shows the failure toast
     * and closes the dialog.
     */
    private void fetchjsonattendance(String getattapi, final ArrayList<String> data) {
        pd.show();
        StringRequest request=new StringRequest(getattapi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){
                        // The dialog stays up through buildcsv; createcsv cancels it once the
                        // file is written or its writing fails.
                        buildcsv(jsonObject.getString("attendancelist"),jsonObject.getString("holidayslist"),data);
                    }else{
                        functionhelper.failedtoast(AttendanceReportActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(AttendanceReportActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AttendanceReportActivity.this);
                pd.cancel();
            }
        });


        MySingletonQueue.getInstance(AttendanceReportActivity.this).addToRequestQueue(request);
    }

    /**
     * Turns the attendance JSON into MonthAttendance rows keyed by day, the holidays into "day -
     * reason" lines and the month into a list of Sunday day numbers, then passes all of it to
     * createcsv.
     */
    private void buildcsv(String list,String holidaylist, final ArrayList<String> data) {
        ArrayList<MonthAttendance> mattendancelist=new ArrayList<>();

        try {
            JSONArray jsonArray=new JSONArray(list);
            // An empty attendance list counts as a failure, and no file is written.
            if(jsonArray.length()==0){
                functionhelper.failedtoast(AttendanceReportActivity.this);
                pd.cancel();
            }else{

                // Taken from the first record of the first student that has any records; it fixes
                // the year and month for the Sunday list. If no student has records it stays empty
                // and no Sundays are listed.
                String firstdate="";
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    MonthAttendance monthattendance=new MonthAttendance();
                    monthattendance.setStudentid(jsonObject.getString("studentid"));
                    monthattendance.setStudentname(jsonObject.getString("studentname"));
                    mattendancelist.add(monthattendance);

                    // Each student gets a fresh map, so days never carry over from one student to
                    // the next.
                    JSONArray jsonArrayofdates=(JSONArray)jsonObject.get("studentrecord");
                    HashMap<Integer,String> mmap=new HashMap<Integer, String>();
                    for(int j=0;j<jsonArrayofdates.length();j++){
                        JSONObject jsonObject1=jsonArrayofdates.getJSONObject(j);
                        // createcsv looks up keys 1 to 31, so the converted entry date must be the
                        // day of the month. A repeated day keeps the later value.
                        mmap.put(Integer.valueOf(functionhelper.FormatchangeDateOnly(jsonObject1.getString("entrydate"))),jsonObject1.getString("attendancevalue"));
                        if(firstdate.equals("")){
                            firstdate=jsonObject1.getString("entrydate");
                        }
                    }
                    monthattendance.setDatemap(mmap);
                }


                ArrayList<String> holidayslist=new ArrayList<>();
                JSONArray jsonArrayofholidayslist=new JSONArray(holidaylist);
                if(jsonArrayofholidayslist.length()==0){

                }else{
                    for(int k=0;k<jsonArrayofholidayslist.length();k++){
                        JSONObject jsonObject=jsonArrayofholidayslist.getJSONObject(k);
                        // For an entry date of the form yyyy-mm-dd, index 8 starts the day, and
                        // Integer.valueOf drops a leading zero: day "07" with reason R becomes "7
                        // - R".
                        String holiday=Integer.valueOf(jsonObject.getString("entrydate").substring(8))+" - "+jsonObject.getString("reason");
                        holidayslist.add(holiday);
                    }
                }

                // collect the day numbers of every Sunday in the report's month
                ArrayList<String> sundaydata=new ArrayList<>();
                if(!firstdate.equals("")){
                    int year=Integer.valueOf(firstdate.split("-")[0]);
                    int month=Integer.valueOf(firstdate.split("-")[1])-1;
                    Calendar calendar=Calendar.getInstance();
                    // Starts on day 1 of the month read from firstdate; the month part was lowered
                    // by one for Calendar's zero-based months.
                    calendar.set(year,month,1);
                    // Advances one day at a time until the month changes, so each day of the month
                    // is seen once; when day 1 is a Sunday the list is 1, 8, 15, 22, 29.
                    do{
                        int dayofweek=calendar.get(Calendar.DAY_OF_WEEK);
                        if(dayofweek==Calendar.SUNDAY){
                            sundaydata.add(calendar.get(Calendar.DAY_OF_MONTH)+"");
                        }
                        calendar.add(Calendar.DATE,1);
                    }while (calendar.get(Calendar.MONTH)==month);
                }

                createcsv(mattendancelist,holidayslist,sundaydata,data);

            }
        } catch (JSONException e) {
            functionhelper.failedtoast(AttendanceReportActivity.this);
            pd.cancel();
        }
    }

    /**
     * Writes the report to AdminApp/AttendanceReport under external storage: a title row, a header
     * row with 31 day columns, one row per student, then the holiday and Sunday lines. The dialog
     * is cancelled after the write succeeds or throws an IOException.
     */
    private void createcsv(ArrayList<MonthAttendance> mattendancelist, ArrayList<String> holidayslist, ArrayList<String> sundaylist, ArrayList<String> data) {
        String path = Environment.getExternalStorageDirectory().toString();
        File dir = new File(path + "/AdminApp/AttendanceReport");
        if (!dir.exists()){
            // Creates any missing parent folders as well.
            dir.mkdirs();
        }
        try{
            // The name joins class, section, month name and session year with no separators: class
            // 5, section A and March give "C5AMarch" followed by the year. Repeating the same
            // choices replaces the earlier file, as FileWriter truncates it.
            File givenFile = new File(dir, "C" + data.get(0)+data.get(1)+data.get(2)+data.get(3) + ".csv");
            CSVWriter writer=new CSVWriter(new FileWriter(givenFile));

            writer.writeNext(new String[]{"Monthly Attendance Report (Class "+ data.get(0)+" "+data.get(1)+", "+data.get(2)+" Session:"+data.get(3)+")"});
            writer.writeNext(new String[]{""});

            // 33 columns: serial number, name, then days 1 to 31 at indexes 2 to 32, so day d sits
            // at index d+1.
            String[] mcolumnlist=new String[33];
            mcolumnlist[0]="S.No.";
            mcolumnlist[1]="Name";

            for(int k=1;k<32;k++){
                mcolumnlist[k+1]=""+k;
            }
            writer.writeNext(mcolumnlist);

            for(int i=0;i<mattendancelist.size();i++){
                String[] mcolumnvalueslist=new String[33];
                mcolumnvalueslist[0]=""+(i+1);
                mcolumnvalueslist[1]=mattendancelist.get(i).getStudentname();
                // Days with no entry in the student's map are written as "-", including days past
                // the end of a shorter month.
                for(int day=1;day<32;day++){
                    if(mattendancelist.get(i).getDatemap().containsKey(day)){
                        mcolumnvalueslist[day+1]=""+mattendancelist.get(i).getDatemap().get(day);
                    }else{
                        mcolumnvalueslist[day+1]="-";
                    }
                }
                writer.writeNext(mcolumnvalueslist);

            }

            writer.writeNext(new String[]{});

            // The Holidays heading appears when either list has entries; the Sunday lines follow
            // separately after a blank row.
            if(holidayslist.size()!=0 ||sundaylist.size()!=0){

                writer.writeNext(new String[]{"Holidays"});

                for(int a=0;a<holidayslist.size();a++){
                    writer.writeNext(new String[]{holidayslist.get(a)});
                }
            }

            writer.writeNext(new String[]{});

            for(int a=0;a<sundaylist.size();a++){
                writer.writeNext(new String[]{sundaylist.get(a)+" - Sunday"});
            }

            // Closing flushes the rows to the file before success is reported.
            writer.close();

            pd.cancel();
            functionhelper.successtoast(AttendanceReportActivity.this);

        } catch (IOException e) {
            e.printStackTrace();
            pd.cancel();
            functionhelper.failedtoast(AttendanceReportActivity.this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the one used by the generate button; a grant resumes with checkandcallapi, a
        // denial shows the same hint toast.
        switch (requestCode) {
            case 1:
                if(grantResults.length>0 && (grantResults[0])==PackageManager.PERMISSION_GRANTED){
                    checkandcallapi();
                }else{
                    Toast.makeText(AttendanceReportActivity.this,"Storage permission needed for creating report",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the date-wise overlay if it is open, and leaves the screen only when
        // the overlay is hidden.
        if(mdatewisescreen.getVisibility()==View.VISIBLE){
            mdatewisescreen.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }
}
