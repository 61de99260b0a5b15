/*
 * Lets an admin view and change one teacher's permissions, identified by the "accountid" intent
 * extra. On start, fetchpermissions loads the current flags and turns on the matching switches.
 * Each switch click, and the class-chooser submit, goes through changepermission, which POSTs a
 * single permission type and value. The class chooser is filled on demand by fetchpermittedclasses
 * and displaypermittedlist, which merge the full class list with the teacher's permitted sections
 * into adapter data. All requests share the one ProgressDialog and go through the MySingletonQueue
 * request queue.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.PermittedClassAdapter;
import fenravik.com.admin.data.PermittedClass;
import fenravik.com.admin.data.PermittedSection;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class TeacherPermissionActivity extends AppCompatActivity {

    /**
     * One switch per yes/no permission; each click sends that permission as "Y" or "N" to the
     * server at once.
     */
    Switch mnoticeswitch,mgalleryswitch,meventsswitch,mhomeworkswitch,mquizswitch,mmakeadminswitch,
            msmsswitch,monlineclassesswitch,mteacherstatusswitch,mcontactnumberswitch;
    /**
     * Shared by every request in this activity: shown before a request is queued and cancelled in
     * every response and error branch.
     */
    ProgressDialog pd;
    LinearLayout msubmitbutton;
    RecyclerView mrview;
    /**
     * Created only after the class list has loaded, so the submit handler can use it only after
     * the class chooser has been opened once.
     */
    PermittedClassAdapter madapter;
    /**
     * Overlay that holds the class list and submit button; it is shown when the list has loaded
     * and hidden by its close button or by a successful "classcontrol" change.
     */
    RelativeLayout mclasschooserscreen;
    /**
     * Built once when the activity object is constructed; the teacher's account id is appended
     * later in onCreate to form the GET URL.
     */
    private final String teacherpermissionurl = variableinfo.domain+"teacherpermissionapi.php/?servername="+ variableinfo.getsServerName(this)+"&accountid=";
    /**
     * POST endpoint for every permission change; the account id travels in the form body from
     * getParams, not in this URL.
     */
    private final String changepermissionurl = variableinfo.domain+"changepermissionapi.php/?servername="+ variableinfo.getsServerName(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_teacher_permission);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mname = findViewById(R.id.toolbarname);
        mname.setText("Permissions");


        mnoticeswitch = findViewById(R.id.noticeswitch);
        mgalleryswitch = findViewById(R.id.galleryswitch);
        meventsswitch = findViewById(R.id.eventsswitch);
        mhomeworkswitch = findViewById(R.id.homeworkswitch);
        mquizswitch = findViewById(R.id.quizswitch);
        msmsswitch = findViewById(R.id.smsswitch);
        monlineclassesswitch = findViewById(R.id.onlineclassesswitch);
        mteacherstatusswitch = findViewById(R.id.teacherstatusswitch);
        mmakeadminswitch = findViewById(R.id.makeadminswitch);
        mcontactnumberswitch = findViewById(R.id.contactnumberswitch);
        mrview = findViewById(R.id.rview);
        mclasschooserscreen = findViewById(R.id.classchooserscreen);
        msubmitbutton = findViewById(R.id.submitbutton);

        // Created before fetchpermissions runs, because that call shows the dialog immediately.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);


        // Makes the radio group with the "all classes" option visible, which the submit handler
        // reads when choosing between "all" and an explicit class list.
        findViewById(R.id.radiogroup).setVisibility(View.VISIBLE);


        // Assumes the launching intent carries an "accountid" extra; getExtras() returns null when
        // there are no extras at all.
        String teacheraccountid = getIntent().getExtras().getString("accountid");
        fetchpermissions(teacherpermissionurl + teacheraccountid);

        // setChecked in the fetch response does not fire OnClickListener, so the loaded state
        // never sends change requests; only a user click does.
        setonclick();

    }


    /**
     * Loads the full class list and the teacher's permitted classes for the class chooser. Any
     * network error or unparsable body shows a failure toast and closes the whole activity.
     */
    private void fetchpermittedclasses(String url){

        pd.show();

        StringRequest strreq = new StringRequest(url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);

                    displaypermittedlist(jobj);

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(TeacherPermissionActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(TeacherPermissionActivity.this);
                pd.cancel();
                finish();
            }
        });


        // Each click on the class-permission button sends a new request, and each successful
        // response builds a new adapter.
        MySingletonQueue.getInstance(TeacherPermissionActivity.this).addToRequestQueue(strreq);

    }

    /**
     * Marks each section in "allclass" as permitted when the same class and section also appear in
     * "permittedclass". Example: permittedclass [{"class":"10","section":["A"]}] and allclass
     * [{"class":"10","section":["A","B"]}] give class "10" with A checked, B unchecked and a count
     * of 1.
     */
    private void displaypermittedlist(JSONObject response) {
        try {
            JSONArray allclass = response.getJSONArray("allclass");
            JSONArray permittedclass = response.getJSONArray("permittedclass");
            String classname,sectionname;
            JSONArray sectionarray;
            JSONObject structure;

            // keys are class name + section name of every section already permitted
            HashSet<String> permittedclasses = new HashSet<>();
            // Each "section" value is read as a string, so numeric section names are converted to
            // text before concatenation.
            for (int i = 0; i < permittedclass.length(); i++) {
                structure = permittedclass.getJSONObject(i);
                classname = structure.getString("class");
                sectionarray = structure.getJSONArray("section");
                for (int j = 0; j < sectionarray.length(); j++) {
                    sectionname = sectionarray.getString(j);
                    permittedclasses.add(classname+sectionname);
                }
            }

            ArrayList<PermittedClass> classesdatalist = new ArrayList<>();
            // Number of permitted sections in the current class; reset after each class is added.
            int count=0;
            for (int i = 0; i < allclass.length(); i++) {
                structure = allclass.getJSONObject(i);
                classname = structure.getString("class");
                sectionarray = structure.getJSONArray("section");
                ArrayList<PermittedSection> section = new ArrayList<>();

                for (int j = 0; j < sectionarray.length(); j++) {
                    sectionname = sectionarray.getString(j);
                    // Lookup uses the same class+section concatenation that filled the set, so
                    // names must match the two lists exactly.
                    if(permittedclasses.contains(classname+sectionname)){
                        section.add(new PermittedSection(sectionarray.getString(j), true));
                        count++;
                    }else{
                        section.add(new PermittedSection(sectionarray.getString(j), false));
                    }

                }
                // The count is passed as a one-element int array rather than a plain int.
                classesdatalist.add(new PermittedClass(classname,new int[]{count},section));
                count=0;
            }


            // Replaces any previous adapter, so selections made earlier in the chooser are rebuilt
            // from the server response.
            madapter = new PermittedClassAdapter(classesdatalist,TeacherPermissionActivity.this);
            mrview.setLayoutManager(new LinearLayoutManager(TeacherPermissionActivity.this));
            mrview.setAdapter(madapter);
            // The overlay becomes visible and the dialog is cancelled only after the adapter is
            // set; a JSONException here prints the stack trace and skips both steps.
            mclasschooserscreen.setVisibility(View.VISIBLE);
            pd.cancel();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setonclick() {

        findViewById(R.id.classpermissionbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from functionhelper and uses the same "accountid" extra that
                // onCreate read.
                fetchpermittedclasses(functionhelper.getpermittedclasses(TeacherPermissionActivity.this,getIntent().getExtras().getString("accountid")));
            }
        });

        findViewById(R.id.closeclasschooserscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the chooser without sending anything; the adapter and its selections stay
                // in place until the next load.
                mclasschooserscreen.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.submitbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The radio button decides between granting every class ("all") and sending only
                // the classes selected in the adapter.
                RadioButton radioButton = findViewById(R.id.allclassesoption);
                // An empty list sends nothing, so a school with no classes cannot change class
                // control from here.
                if(madapter.getmList().size()==0){
                    return;
                }
                if(radioButton.isChecked())
                    changepermission("classcontrol","all");
                else{
                    // The selected classes are serialized to a JSON string and sent as the
                    // "permvalue" form field.
                    changepermission("classcontrol",functionhelper.createSelectedClassesJSON(madapter.getmList()).toString());
                }

            }
        });


        // The click listener runs after the switch has toggled, so isChecked() is already the new
        // state. If the request fails, the switch keeps its new position and only a failure toast
        // appears.
        mnoticeswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mnoticeswitch.isChecked()){
                    changepermission("notice","Y");
                }else{
                    changepermission("notice","N");
                }
            }
        });

        mcontactnumberswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mcontactnumberswitch.isChecked()){
                    changepermission("contactno","Y");
                }else{
                    changepermission("contactno","N");
                }
            }
        });
        // Sent as "makeadmin", while the load step reads this switch's state from the
        // "accounttype" field.
        mmakeadminswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mmakeadminswitch.isChecked()){
                    changepermission("makeadmin","Y");
                }else{
                    changepermission("makeadmin","N");
                }
            }
        });
        monlineclassesswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monlineclassesswitch.isChecked()){
                    changepermission("onlineclass","Y");
                }else{
                    changepermission("onlineclass","N");
                }
            }
        });
        mteacherstatusswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mteacherstatusswitch.isChecked()){
                    changepermission("teacherstatus","Y");
                }else{
                    changepermission("teacherstatus","N");
                }
            }
        });
        mhomeworkswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mhomeworkswitch.isChecked()){
                    changepermission("homework","Y");
                }else{
                    changepermission("homework","N");
                }
            }
        });
        mgalleryswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mgalleryswitch.isChecked()){
                    changepermission("gallery","Y");
                }else{
                    changepermission("gallery","N");
                }
            }
        });
        meventsswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(meventsswitch.isChecked()){
                    changepermission("events","Y");
                }else{
                    changepermission("events","N");
                }
            }
        });
        mquizswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mquizswitch.isChecked()){
                    changepermission("quiz","Y");
                }else{
                    changepermission("quiz","N");
                }
            }
        });
        msmsswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(msmsswitch.isChecked()){
                    changepermission("sms","Y");
                }else{
                    changepermission("sms","N");
                }
            }
        });

    }

    /**
     * Sends one permission change as form fields accountid, permtype and permvalue. Success is
     * "success" equal to 1 in a JSON reply; anything else, a parse error or a network error shows
     * a failure toast.
     */
    private void changepermission(final String permtype,String value){

        pd.show();


        // A POST StringRequest; the anonymous subclass below overrides getParams so the fields are
        // sent as a form body.
        StringRequest strreq = new StringRequest(Request.Method.POST,changepermissionurl,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getInt("success")==1){
                        pd.cancel();
                        functionhelper.successtoast(TeacherPermissionActivity.this);
                        // Only a class-control change closes the chooser, so the admin sees the
                        // saved state confirmed by the overlay closing.
                        if(permtype.equals("classcontrol")){
                            mclasschooserscreen.setVisibility(View.GONE);
                        }
                    }else{
                        functionhelper.failedtoast(TeacherPermissionActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(TeacherPermissionActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(TeacherPermissionActivity.this);
                pd.cancel();
            }
        }){
            // Called by Volley when the request body is built; permtype and value are captured
            // from the enclosing call.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> mp = new HashMap<>();
                // The account id is read again from the intent here instead of being passed in, so
                // it must still be present when the request is sent.
                String teacheraccountid = getIntent().getExtras().getString("accountid");
                mp.put("accountid",teacheraccountid);
                mp.put("permtype",permtype);
                mp.put("permvalue",value);

                return mp;
            }
        };

        MySingletonQueue.getInstance(TeacherPermissionActivity.this).addToRequestQueue(strreq);

    }

    /**
     * Loads the teacher's current permissions and turns on each switch whose field equals "Y". A
     * missing field throws a JSONException, which skips the remaining switches and shows a failure
     * toast.
     */
    private void fetchpermissions(String url){
        pd.show();

        StringRequest strreq = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getInt("success")==1){
                        JSONObject permissions = jobj.getJSONObject("permissions");
                        // Switches are only ever set to checked here; a value other than "Y"
                        // leaves the switch in its layout default.
                        if(permissions.getString("noticepermission").equals("Y"))
                            mnoticeswitch.setChecked(true);
                        if(permissions.getString("gallerypermission").equals("Y"))
                            mgalleryswitch.setChecked(true);
                        if(permissions.getString("eventspermission").equals("Y"))
                            meventsswitch.setChecked(true);
                        if(permissions.getString("homeworkpermission").equals("Y"))
                            mhomeworkswitch.setChecked(true);
                        if(permissions.getString("quizpermission").equals("Y"))
                            mquizswitch.setChecked(true);
                        if(permissions.getString("smspermission").equals("Y"))
                            msmsswitch.setChecked(true);
                        if(permissions.getString("onlineclasspermission").equals("Y"))
                            monlineclassesswitch.setChecked(true);
                        if(permissions.getString("teacherstatus").equals("Y"))
                            mteacherstatusswitch.setChecked(true);
                        if(permissions.getString("contactnopermission").equals("Y"))
                            mcontactnumberswitch.setChecked(true);
                        // The admin switch follows the "accounttype" field, which must be exactly
                        // "Y" for the switch to show on.
                        if(permissions.getString("accounttype").equals("Y"))
                            mmakeadminswitch.setChecked(true);

                        // The dialog is cancelled only after all ten switches are set.
                        pd.cancel();
                    }else{
                        functionhelper.failedtoast(TeacherPermissionActivity.this);
                        pd.cancel();
                    }
                }catch (JSONException e) {
                    functionhelper.failedtoast(TeacherPermissionActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(TeacherPermissionActivity.this);
                pd.cancel();
            }
        });

        MySingletonQueue.getInstance(TeacherPermissionActivity.this).addToRequestQueue(strreq);

    }

}
