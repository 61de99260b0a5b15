/*
 * Lets an admin create a class for a chosen set of target classes, with a subject name and a
 * visibility flag, by posting them to the server. onCreate builds the views and calls
 * fetchpermittedclasses, whose reply goes to displaypermittedlist to install the selectable
 * adapter. createclass later serialises that adapter's selected entries into the request. One
 * progress dialog spans both requests, and a successful create returns RESULT_OK and closes the
 * screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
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

public class CreateOnlineClassActivity extends AppCompatActivity{
    Switch mvisibilityswitch;
    EditText msubjectname;
    /**
     * Shared by both requests, and cancelled on each of their success and failure paths.
     */
    ProgressDialog pd;
    PermittedClassAdapter madapter;
    TextView mvisibilitytext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView for the layout to inflate with it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_create_class);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Add Class");
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        mvisibilityswitch = findViewById(R.id.visibilityswitch);
        msubjectname = findViewById(R.id.subjectname);
        mvisibilitytext = findViewById(R.id.visibilitytext);
        // The click listener reads madapter only when pressed, so wiring it before the adapter is
        // created works.
        setclick();
        // madapter holds no class until this fetch succeeds and displaypermittedlist replaces it.
        madapter = new PermittedClassAdapter(new ArrayList<PermittedClass>(),this);
        fetchpermittedclasses();
    }
    private void setclick(){
        findViewById(R.id.createclassbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the subject is checked here; the target selection is checked inside
                // createclass after the dialog is shown.
                if (msubjectname.getText().toString().trim().equals("")){
                    Toast.makeText(CreateOnlineClassActivity.this,"Error: Empty Subject Name",Toast.LENGTH_SHORT).show();
                }
                else{
                    createclass();
                }
            }
        });
        // The switch only updates the label; the flag sent is read from isChecked when the request
        // body is built.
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
     * Posts the class to the insertclass action. The dialog is shown first, so the early return
     * for an empty selection has to cancel it.
     */
    private void createclass(){
        pd.show();
        // Built from whatever list the adapter holds when the button is pressed. Before the fetch
        // completes that is the empty placeholder, so the array is empty and the no-selection
        // error is shown.
        JSONArray mjsonarray = functionhelper.createSelectedClassesJSON(madapter.getmList());
        if(mjsonarray.length()==0){
            Toast.makeText(this,"Error: No class selected",Toast.LENGTH_SHORT).show();
            pd.cancel();
            return;
        }
        // Made final so getParams, which Volley runs later on the request, can capture it.
        final String mclassesfor = mjsonarray.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(this, variableinfo.accountid,"insertclass",-1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only success equal to 1 closes the screen. Another value, a missing
                            // key or text that is not JSON gives a failure toast and keeps the
                            // form for another try.
                            if(jsonObject.getInt("success")==1){
                                functionhelper.successtoast(CreateOnlineClassActivity.this);
                                pd.cancel();
                                // RESULT_OK tells the caller a class was created.
                                setResult(RESULT_OK);
                                finish();
                            }
                            else {
                                functionhelper.failedtoast(CreateOnlineClassActivity.this);
                                pd.cancel();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            functionhelper.failedtoast(CreateOnlineClassActivity.this);
                            pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error also keeps the form open.
                functionhelper.failedtoast(CreateOnlineClassActivity.this);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("subject", msubjectname.getText().toString().trim());
                params.put("classesfor", mclassesfor);
                params.put("visible",(mvisibilityswitch.isChecked()?"1":"0"));
                return params;
            }
        };
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Fetches the permitted target classes with a plain GET. Nothing could be selected without
     * them, so a reply that is not JSON, or a network error, closes the screen after a failure
     * toast.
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
                    functionhelper.failedtoast(CreateOnlineClassActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(CreateOnlineClassActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Swaps in an adapter over the parsed list; createclass reads madapter on each press, so it
     * sees this list and the selections made in it. The dialog shown by fetchpermittedclasses is
     * dismissed here on success.
     */
    private void displaypermittedlist(JSONObject jsonObject){
        ArrayList<PermittedClass>mlist = functionhelper.parsePermittedClasses(jsonObject);
        RecyclerView mrecyclerView = findViewById(R.id.rview);
        madapter = new PermittedClassAdapter(mlist,this);
        mrecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mrecyclerView.setAdapter(madapter);
        pd.cancel();
    }
}
