/*
 * Lets a user total collected fees either for one class and section or across all classes,
 * optionally bounded by a start and end date. onCreate binds views, builds the base request URL,
 * requests the class list and attaches listeners. The class list is stored in permittedresponse,
 * and the class spinner later uses it to fill the section spinner. Each calculate button checks
 * its inputs, appends query parameters to feeurl and calls fetchjsonfees, whose type argument
 * decides which label shows the server's totalfees value. Dates are held as strings where NA means
 * not chosen, and one progress dialog is shared by every request.
 */
package fenravik.com.admin;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class FeeCollectionActivity extends AppCompatActivity {



    //Declarations
    SimpleDateFormat mchooserformat = new SimpleDateFormat("MMM d, yyyy");
    private String feeurl;

    /**
     * Empty until fetchpermittedclasses succeeds; the class spinner listener passes it to
     * functionhelper to build the section choices for the chosen class.
     */
    JSONArray permittedresponse = new JSONArray();

    LinearLayout mclassstartchooser;
    TextView mclassstartview;
    LinearLayout mclassendchooser;
    TextView mclassendview;
    /**
     * NA means no date was chosen; the string goes into the query unchanged, so an unset bound
     * reaches the server as the literal NA.
     */
    String mclassstartdate;
    String mclassenddate;
    private Spinner mclassspinner;
    private Spinner msectionspinner;
    TextView mclasstotal;

    LinearLayout moverallstartchooser;
    LinearLayout moverallendchooser;
    TextView moverallstartview;
    TextView moverallendview;
    String moverallstartdate;
    String moverallenddate;
    TextView moveralltotal;


    /**
     * A single loading dialog shared by the class-list request and every fee total request; each
     * response and error path cancels it.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_fee_collection);


        //To set feeurl
        feeurl = variableinfo.domain + "feecollectionapi.php/?servername=" + variableinfo.getsServerName(this) + "&companyid=";



        //To declare views
        //Toolbar Views
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Fees Collection");

        //Class chooser views
        mclassstartchooser = findViewById(R.id.classstartchooser);
        mclassstartview = findViewById(R.id.classstartview);
        mclassendchooser = findViewById(R.id.classendchooser);
        mclassendview = findViewById(R.id.classendview);
        // Both class bounds start as NA so that calculating with no dates picked passes validation
        // and sends NA for both.
        mclassstartdate = "NA";
        mclassenddate = "NA";
        //Spinner
        mclassspinner = findViewById(R.id.classspinner);
        msectionspinner = findViewById(R.id.sectionspinner);
        mclasstotal = findViewById(R.id.classtotal);

        //Overall views
        moverallstartchooser = findViewById(R.id.overallstartchooser);
        moverallendchooser = findViewById(R.id.overallendchooser);
        moverallstartview = findViewById(R.id.overallstartview);
        moverallendview = findViewById(R.id.overallendview);
        moverallstartdate = "NA";
        moverallenddate = "NA";
        moveralltotal = findViewById(R.id.overalltotal);


        //Progress Dialogue
        pd = new ProgressDialog(FeeCollectionActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);


        //To fetch permitted classes and sections
        fetchpermittedclasses(functionhelper.getpermittedclasses(this, variableinfo.accountid));


        //To set on click
        setonclick();
    }

    private void setonclick()
    {
        //Date Picker
        final Calendar cal = Calendar.getInstance();

        mclassstartchooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(FeeCollectionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);
                        mclassstartview.setText(mchooserformat.format(c.getTime()));
                        // DatePicker months are zero-based, hence month+1; no zero padding is
                        // added, so the third month's fifth day becomes year followed by -3-5,
                        // while the label shows the formatted month name.
                        mclassstartdate = year + "-" + (month+1) + "-" + dayOfMonth;
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        mclassendchooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(FeeCollectionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);
                        mclassendview.setText(mchooserformat.format(c.getTime()));
                        mclassenddate = year + "-" + (month+1) + "-" + dayOfMonth;
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        //Class spinner on item selected
        mclassspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder entry leaves the section spinner as it is; any real class
                // rebuilds the section choices from permittedresponse.
                if(mclassspinner.getItemAtPosition(position).toString().equals("Select Class")){

                }
                else{
                    //To set section spinner
                    functionhelper.setsectionspinner(FeeCollectionActivity.this, mclassspinner.getSelectedItem().toString(), permittedresponse, msectionspinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Section spinner on item selected
        msectionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a section does nothing here; the calculate button reads the spinner's
                // current item directly.
                if(msectionspinner.getItemAtPosition(position).toString().equals("Select Section")){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Class calculate button
        findViewById(R.id.classcalculatebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: class, then section, then a start date without an end date.
                // An end date without a start date, or no dates at all, passes and sends NA for
                // each missing bound.
                if(mclassspinner.getSelectedItem().equals("Select Class")){
                    Toast.makeText(FeeCollectionActivity.this, "Error: Class not selected", Toast.LENGTH_SHORT).show();
                }else if(msectionspinner.getSelectedItem().equals("Select Section")){
                    Toast.makeText(FeeCollectionActivity.this, "Error: Section not selected", Toast.LENGTH_SHORT).show();
                }else if(!mclassstartdate.equals("NA") && mclassenddate.equals("NA")){
                    Toast.makeText(FeeCollectionActivity.this, "Error: Select end date", Toast.LENGTH_SHORT).show();
                }else{
                    // Class and section names are URL-encoded because they may contain spaces or
                    // symbols; the dates are appended unencoded, since they hold only digits,
                    // hyphens or NA.
                    String tempurl = feeurl + variableinfo.getCurrsession(FeeCollectionActivity.this) + "&classname=" + Uri.encode(mclassspinner.getSelectedItem().toString()) + "&section=" + Uri.encode(msectionspinner.getSelectedItem().toString());
                    tempurl += "&startdate=" + mclassstartdate + "&enddate=" + mclassenddate;
                    fetchjsonfees(tempurl, "class");
                }
            }
        });

        //Overall start chooser
        moverallstartchooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(FeeCollectionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);
                        moverallstartview.setText(mchooserformat.format(c.getTime()));
                        moverallstartdate = year + "-" + (month+1) + "-" + dayOfMonth;
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        //Overall end chooser
        moverallendchooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(FeeCollectionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);
                        moverallendview.setText(mchooserformat.format(c.getTime()));
                        moverallenddate = year + "-" + (month+1) + "-" + dayOfMonth;
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        //To calculate overall button
        findViewById(R.id.overallcalculatebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a start date without an end date is rejected; no class or section is needed
                // here.
                if(!moverallstartdate.equals("NA") && moverallenddate.equals("NA")){
                    Toast.makeText(FeeCollectionActivity.this, "Error: Select end date", Toast.LENGTH_SHORT).show();
                }else{
                    // Sends NA for classname and section, the same marker used for dates that are
                    // not set.
                    String tempurl = feeurl + variableinfo.getCurrsession(FeeCollectionActivity.this) + "&classname=NA&section=NA";
                    tempurl += "&startdate=" + moverallstartdate + "&enddate=" + moverallenddate;
                    fetchjsonfees(tempurl, "overall");
                }
            }
        });


        //Class reset button
        findViewById(R.id.classresetbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns both spinners to their first entry and restores the NA markers and the
                // placeholder labels, so the next calculate behaves as on a freshly opened screen.
                mclassspinner.setSelection(0);
                msectionspinner.setSelection(0);
                mclassstartdate = "NA";
                mclassstartview.setText("--");
                mclassenddate = "NA";
                mclassendview.setText("--");
                mclasstotal.setText("Total:");
            }
        });

        //Overall reset button
        findViewById(R.id.overallresetbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the overall range and total; the class section's values are left
                // untouched.
                moverallstartdate= "NA";
                moverallstartview.setText("--");
                moverallenddate= "NA";
                moverallendview.setText("--");
                moveralltotal.setText("Total:");
            }
        });

    }



    //To fetch permitted classes and sections
    private void fetchpermittedclasses(String tempurl){
        // The dialog is shown before the request is queued; every listener path below cancels it.
        pd.show();
        StringRequest mstringrequest = new StringRequest(Request.Method.GET, tempurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    JSONArray mresponse = new JSONArray();

                    //If accounttype is admin
                    if(variableinfo.accounttype.equals("admin")){
                        mresponse = jsonObject.getJSONArray("allclass");
                    }else{
                        mresponse = jsonObject.getJSONArray("permittedclass");
                    }
                    // Stored before the spinner is filled, so section lookups triggered by a class
                    // selection use this list.
                    permittedresponse = mresponse;


                    //To set class spinner
                    functionhelper.setclassspinner(FeeCollectionActivity.this, mclassspinner, permittedresponse);

                    pd.cancel();

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(FeeCollectionActivity.this);
                    pd.cancel();
                    // A parse failure closes the screen, the same as the network error path below.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(FeeCollectionActivity.this);
                pd.cancel();
                finish();
            }
        });

        MySingletonQueue.getInstance(this).addToRequestQueue(mstringrequest);
    }




    //To fetch json fees
    private void fetchjsonfees(String url, String type)
    {
        pd.show();

        StringRequest requestjson = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Any success value other than 1 counts as failure; the dialog closes but the
                    // activity stays open, unlike a failed class-list fetch.
                    if(jsonObject.getInt("success") == 1){

                        // Any type other than class, overall included, writes to the overall total
                        // label.
                        if(type.equals("class")){
                            // totalfees is read as a string and shown as-is after the Total:
                            // prefix, so its number format comes from the server.
                            mclasstotal.setText("Total: " + jsonObject.getString("totalfees"));
                        }else{
                            moveralltotal.setText("Total: " + jsonObject.getString("totalfees"));
                        }

                        pd.cancel();

                    }else{
                        functionhelper.failedtoast(FeeCollectionActivity.this);
                        pd.cancel();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(FeeCollectionActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(FeeCollectionActivity.this);
                pd.cancel();
            }
        });

        MySingletonQueue.getInstance(this).addToRequestQueue(requestjson);
    }


}
