package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.StudentAdapter;
import fenravik.com.admin.data.Student;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * Lists the students of a permitted class and section, with a search by name.
 */
public class StudentActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private Spinner mclassspinner;
    private Spinner msectionspinner;
    /**
     * Static and reassigned in every onCreate, so it refers to the dialog of the most recently
     * created instance of this activity.
     */
    public static ProgressDialog pd;
    public static RelativeLayout mstuoptionscreen;
    ArrayList<Student> mstudentslist;
    StudentAdapter madapter;
    RecyclerView msturview;
    SearchView mstudentsearchview;
    /**
     * Starts as an empty array so the section spinner has something to read before the class fetch
     * returns.
     */
    JSONArray permittedresponse = new JSONArray();
    /**
     * The students URL of the latest choice; an answer to an earlier one still on its way is
     * dropped, so it cannot replace the list of the class and section shown in the spinners.
     */
    String mstudentsurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_student_activity);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mtoolbartext = findViewById(R.id.toolbarname);
        mtoolbartext.setText("Student Activities");

        mclassspinner = findViewById(R.id.classspinner);
        msectionspinner = findViewById(R.id.sectionspinner);
        mstuoptionscreen = findViewById(R.id.stuoptionscreen);
        mstudentslist = new ArrayList<>();
        mstudentsearchview = findViewById(R.id.studentsearchview);

        // Tapping the overlay hides it, the same as the back button does while it is showing.
        mstuoptionscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mstuoptionscreen.setVisibility(View.GONE);
            }
        });

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        msturview = findViewById(R.id.studentsrview);

        //fetch the permission of classes from the server for the current account
        fetchpermittedclasses(functionhelper.getpermittedclasses(this, variableinfo.accountid));

        //when a class is selected from the spinner
        mclassspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised only by its exact text.
                String selectedClass = mclassspinner.getItemAtPosition(position).toString();
                //the default item "Select Class" does nothing
                if (selectedClass.equals("Select Class")) {
                    return;
                }
                /*description:to setup the second spinner sections as per the selected class */
                //function to set the adapter for the second spinner,the list is fetched from the json
                //array returned,sets the list in the spinner.
                functionhelper.setsectionspinner(StudentActivity.this,
                        mclassspinner.getSelectedItem().toString(), permittedresponse, msectionspinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //it is mandatory to add this function
            }
        });

        msectionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedsection = msectionspinner.getItemAtPosition(i).toString();
                if (selectedsection.equals("Select Section")) {
                    return;
                }
                // The class comes from the class spinner's current selection, so changing the
                // class re-fills the sections before a new student fetch.
                fetchjsonstudents(functionhelper.getstudentsurl(StudentActivity.this,
                        mclassspinner.getSelectedItem().toString(), selectedsection,
                        variableinfo.accountid));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mstudentsearchview.setOnQueryTextListener(this);

    }

    /**
     * this function is to fetch permitted classes from the server
     * , Only run when the activity starts , this hits the server and sets the new class spinner
     */
    private void fetchpermittedclasses(String urlEndPoint) {
        // Every path in both listeners below cancels this dialog, and it cannot be dismissed by
        // touching outside it.
        pd.show();
        StringRequest request = new StringRequest(urlEndPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseobj = new JSONObject(response);
                    JSONArray resultarr = new JSONArray();
                    //check for the accounttype
                    if (variableinfo.accounttype.equals("admin")) {
                        resultarr = responseobj.getJSONArray("allclass");
                    } else {
                        resultarr = responseobj.getJSONArray("permittedclass");
                    }
                    // Kept so the section spinner can later be filled from the same array without
                    // another request.
                    permittedresponse = resultarr;
                    //now to set up the spinner class
                    functionhelper.setclassspinner(StudentActivity.this,mclassspinner,permittedresponse);
                    pd.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(StudentActivity.this);
                    pd.cancel();
                    // Without a class list the screen has nothing to show, so it closes.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(StudentActivity.this);
                pd.cancel();
                finish(); //close if failed
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    //fetch students from the server, of a particular class and section
    private void fetchjsonstudents(String urlendpoint) {
        mstudentsurl = urlendpoint;
        pd.show();
        StringRequest request = new StringRequest(urlendpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!urlendpoint.equals(mstudentsurl)) {
                    return;
                }
                try {
                    JSONObject responseobj = new JSONObject(response);
                    // Any value other than 1 counts as a failure.
                    if (responseobj.getInt("success") == 1) {
                        pd.cancel();
                        // The students array is passed on as raw JSON text and parsed by Gson.
                        setstudentlist(responseobj.getString("students"));
                    } else {
                        // Going back to the placeholder lets the same section be chosen again to
                        // retry, and that selection returns early without a fetch.
                        msectionspinner.setSelection(0);
                        functionhelper.failedtoast(StudentActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msectionspinner.setSelection(0);
                    functionhelper.failedtoast(StudentActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!urlendpoint.equals(mstudentsurl)) {
                    return;
                }
                msectionspinner.setSelection(0);
                functionhelper.failedtoast(StudentActivity.this);
                pd.cancel();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    //parse json to studentlist and setup the recycler view
    private void setstudentlist(String studentjson) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<Student>>() {
        }.getType();
        // Replaces the whole list, so later searches filter only the latest class and section.
        mstudentslist = gson.fromJson(studentjson, type);
        // A new adapter is built on every fetch rather than updating the old one.
        madapter = new StudentAdapter(mstudentslist, StudentActivity.this, 1);
        msturview.setAdapter(madapter);
        msturview.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    //while the user searches for a student
    @Override
    public boolean onQueryTextChange(String newText) {
        // Before any fetch the list is empty and madapter is still null, so this early return
        // keeps typing from reaching the adapter.
        if (mstudentslist.size() == 0) {
            return false;
        }
        //array list that will contain the filtered students
        ArrayList<Student> filtered = new ArrayList<Student>();
        for (int i = 0; i < mstudentslist.size(); i++) {
            // Case-insensitive substring match; empty text matches every name, so clearing the
            // search restores the full list.
            if (mstudentslist.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                filtered.add(mstudentslist.get(i));
            }
        }
        madapter.changelist(filtered);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the overlay first and leaves the screen only when the overlay is not
        // showing.
        if (mstuoptionscreen.getVisibility() == View.VISIBLE) {
            mstuoptionscreen.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
