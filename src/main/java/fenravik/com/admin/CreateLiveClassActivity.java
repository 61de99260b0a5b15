/*
 * Lets an admin schedule a live class by posting its details to the server. The form takes a
 * subject, a meeting link, a visibility flag, a start and end time, and one or more target classes
 * picked from a list. onCreate builds the views and starts fetchpermittedclasses, whose reply goes
 * to displaypermittedlist. That method installs the adapter that createclass later reads for the
 * selected classes. The two Calendar fields are shared by settime, which edits them, the create
 * button's checks, and getParams, which sends them as epoch milliseconds. A successful post
 * returns RESULT_OK and closes the screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.PermittedClassAdapter;
import fenravik.com.admin.data.PermittedClass;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class CreateLiveClassActivity extends AppCompatActivity{
    /**
     * Both calendars start at the moment the activity is created, and settime only changes their
     * hour, minute and millisecond, so their date stays the day the screen was opened.
     */
    private Calendar mcalstarttime = Calendar.getInstance(),mcalendtime = Calendar.getInstance();
    Switch mvisibilityswitch;
    EditText msubjectname,mmeetlink;
    /**
     * One progress dialog covers both network calls, and every success and failure path of each
     * call cancels it.
     */
    ProgressDialog pd;
    PermittedClassAdapter madapter;
    TextView mvisibilitytext;
    private TextView mstarttime,mendtime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_create_live_class);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Add Live Class");
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        mvisibilityswitch = findViewById(R.id.visibilityswitch);
        msubjectname = findViewById(R.id.subjectname);
        mmeetlink = findViewById(R.id.meetlink);
        mvisibilitytext = findViewById(R.id.visibilitytext);
        mstarttime = findViewById(R.id.starttimeview);
        mendtime = findViewById(R.id.endtimeview);
        // Both labels show the current time until the user picks another one.
        mstarttime.setText(functionhelper.mformattime.format(mcalstarttime.getTimeInMillis()));
        mendtime.setText(functionhelper.mformattime.format(mcalendtime.getTimeInMillis()));
        // The link field is prefilled from the default shared preference key meetlinkdefault, or
        // left empty when that key is absent.
        mmeetlink.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("meetlinkdefault",""));
        // The listeners read madapter only when clicked, so wiring them before the adapter below
        // is created works.
        setclick();
        // madapter holds no class until this fetch succeeds and displaypermittedlist replaces it.
        madapter = new PermittedClassAdapter(new ArrayList<PermittedClass>(),this);
        fetchpermittedclasses();
    }
    private void setclick(){
        findViewById(R.id.starttimeview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settime("starttime");
            }
        });
        findViewById(R.id.endtimeview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settime("endtime");
            }
        });
        findViewById(R.id.createclassbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failure is reported. The link must
                // contain the text http somewhere. Equal times are rejected because of the >=
                // test, so a start of 9:30 with an end of 9:30 fails just as an end of 9:00 does.
                if (msubjectname.getText().toString().trim().equals("")){
                    Toast.makeText(CreateLiveClassActivity.this,"Error: Empty Subject Name",Toast.LENGTH_SHORT).show();
                }
                else if(mmeetlink.getText().toString().trim().equals("")){
                    Toast.makeText(CreateLiveClassActivity.this,"Error: Empty Meet Link",Toast.LENGTH_SHORT).show();
                }
                else if(!mmeetlink.getText().toString().contains("http")){
                    Toast.makeText(CreateLiveClassActivity.this,"Error: Wrong Meet Link",Toast.LENGTH_SHORT).show();
                }
                else if(mcalstarttime.getTimeInMillis()>=mcalendtime.getTimeInMillis()){
                    Toast.makeText(CreateLiveClassActivity.this,"Error: End time must be after start time",Toast.LENGTH_SHORT).show();
                }
                else{
                    createclass();
                }
            }
        });
        // The switch only changes the label; the value sent is read from isChecked when the
        // request builds its parameters.
        mvisibilityswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    mvisibilitytext.setText("Visibility: VISIBLE");
                }
                else{
                    mvisibilitytext.setText("Visibility: INVISIBLE");
                }

            }
        });
    }
    /**
     * Posts the new live class, assuming the button's checks passed. The dialog is shown first, so
     * the early return for an empty selection must cancel it itself.
     */
    private void createclass(){
        pd.show();
        // The array is built from the adapter's current list, so it reflects choices made in the
        // list installed by displaypermittedlist. Zero length means nothing was selected, which is
        // also the case while the empty starting adapter is still in place.
        JSONArray mjsonarray = functionhelper.createSelectedClassesJSON(madapter.getmList());
        if(mjsonarray.length()==0){
            Toast.makeText(this,"Error: No class selected",Toast.LENGTH_SHORT).show();
            pd.cancel();
            return;
        }
        // Serialised once and captured as final so getParams, which Volley calls later when it
        // builds the request body, can send it.
        final String mclassesfor = mjsonarray.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(this, variableinfo.accountid,"insertliveclass",-1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a success value of 1 counts. Any other value, a reply without
                            // that key or text that is not JSON gives a failure toast and leaves
                            // the form open for another try.
                            if(jsonObject.getInt("success")==1){
                                functionhelper.successtoast(CreateLiveClassActivity.this);
                                pd.cancel();
                                // RESULT_OK tells the caller a class was created.
                                setResult(RESULT_OK);
                                finish();
                            }
                            else {
                                functionhelper.failedtoast(CreateLiveClassActivity.this);
                                pd.cancel();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            functionhelper.failedtoast(CreateLiveClassActivity.this);
                            pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error also keeps the form, so the user can send again.
                functionhelper.failedtoast(CreateLiveClassActivity.this);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("subject", msubjectname.getText().toString().trim());
                params.put("meetlink",mmeetlink.getText().toString().trim());
                params.put("classesfor", mclassesfor);
                params.put("visible",(mvisibilityswitch.isChecked()?"1":"0"));
                params.put("starttime",""+mcalstarttime.getTimeInMillis());
                params.put("endtime",""+mcalendtime.getTimeInMillis());
                return params;
            }
        };
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Loads the classes this account may target with a GET request, the method Volley uses for a
     * StringRequest built without one. Nothing could be selected without them, so a reply that is
     * not JSON, or a network error, closes the screen after the failure toast.
     */
    private void fetchpermittedclasses(){
        pd.show();
        StringRequest stringRequest = new StringRequest(functionhelper.getpermittedclasses(this, variableinfo.accountid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    displaypermittedlist(jsonObject);
                }
                catch(JSONException e){
                    e.printStackTrace();
                    functionhelper.failedtoast(CreateLiveClassActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(CreateLiveClassActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Replaces the empty placeholder adapter with one over the parsed list. createclass reads
     * madapter afresh on each press, so it sees this list and any selections made in it. On
     * success, the dialog shown by fetchpermittedclasses is dismissed here.
     */
    private void displaypermittedlist(JSONObject jsonObject){
        ArrayList<PermittedClass>mlist = functionhelper.parsePermittedClasses(jsonObject);
        RecyclerView mrecyclerView = findViewById(R.id.rview);
        madapter = new PermittedClassAdapter(mlist,this);
        mrecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mrecyclerView.setAdapter(madapter);
        pd.cancel();
    }
    /**
     * Edits the start calendar when type is "starttime" and the end calendar for any other value.
     * The picker opens at 0:00 in 12-hour mode each time, not at the current value. The chosen
     * hour and minute replace those of the matching calendar, its milliseconds are zeroed and its
     * label is refreshed, while its date is left as it was.
     */
    public void settime(final String type){
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if(type.equals("starttime")){
                    mcalstarttime.set(Calendar.MINUTE,minute);
                    mcalstarttime.set(Calendar.HOUR_OF_DAY,hour);
                    mcalstarttime.set(Calendar.MILLISECOND,0);
                    mstarttime.setText(functionhelper.mformattime.format(mcalstarttime.getTimeInMillis()));
                }
                else{
                    mcalendtime.set(Calendar.MINUTE,minute);
                    mcalendtime.set(Calendar.HOUR_OF_DAY,hour);
                    mcalendtime.set(Calendar.MILLISECOND,0);
                    mendtime.setText(functionhelper.mformattime.format(mcalendtime.getTimeInMillis()));
                }
            }
        }, 0, 0, false);
        timePickerDialog.show();
    }
}
