/*
 * Shows a student's active status and photo-upload permission as two switches, seeded from the
 * intent extras "status" and "photopermission", plus a reset-password button. Each tap sends one
 * form POST through changepermission, naming the change as activitytype with a "Y" or "N" value
 * for the student in the "accountid" extra. A progress dialog stays up until the reply, and a JSON
 * "success" of 1 shows a success toast; any other reply, parse error or network error shows a
 * failed toast.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * this activity manages a student's active status, photo upload permission and password reset
 */
public class StudentPermissionActivity extends AppCompatActivity {

    ProgressDialog pd;
    Switch mstudentstatusswitch, muploadphotoswitch;
    TextView mresetbutton;
    /**
     * Built once, when the activity object is constructed; changepermission appends "&companyid="
     * with the current session to it on every request.
     */
    private final String changepermissionurl = variableinfo.domain + "addupdatestudent.php/?servername=" + variableinfo.getsServerName(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_student_permission);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mtoolbartext = findViewById(R.id.toolbarname);
        mtoolbartext.setText("Permissions");

        mstudentstatusswitch = findViewById(R.id.mstudentstatusswitch);
        muploadphotoswitch = findViewById(R.id.uploadphotoswitch);
        mresetbutton = findViewById(R.id.resetpasswordbutton);

        //set the switch as per the value
        if (getIntent().getExtras().getString("status").equals("Active")) {
            // Only the exact string "Active" checks the switch; any other status leaves it as the
            // layout sets it.
            mstudentstatusswitch.setChecked(true);
        }
        // Bundle.getInt returns 0 when the extra is absent, so a missing "photopermission" leaves
        // the switch unchecked.
        if (getIntent().getExtras().getInt("photopermission") == 1) {
            muploadphotoswitch.setChecked(true);
        }
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        setonclick();
    }

    //set function of each field
    private void setonclick() {
        // A click listener fires after the switch has toggled, so isChecked already gives the new
        // state; for example, turning it on sends ("changestatus", "Y"). The setChecked calls in
        // onCreate run before this listener exists, so they send nothing.
        mstudentstatusswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mstudentstatusswitch.isChecked()) {
                    changepermission("changestatus", "Y");
                } else {
                    changepermission("changestatus", "N");
                }
            }
        });

        muploadphotoswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (muploadphotoswitch.isChecked()) {
                    changepermission("photopermission", "Y");
                } else {
                    changepermission("photopermission", "N");
                }
            }
        });

        // Reset has no off state, so it always sends "Y" under the "resetpassword" type.
        mresetbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changepermission("resetpassword", "Y");
            }
        });
    }

    /**
     * Sends one change: permtype becomes the "activitytype" parameter and permvalue the "status"
     * parameter.
     */
    private void changepermission(final String permtype, final String permvalue) {
        pd.show();
        // The query string carries servername and companyid, while the body carries the form
        // fields from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST,
                changepermissionurl + "&companyid=" + variableinfo.getCurrsession(StudentPermissionActivity.this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            // A reply without a "success" key makes getInt throw, which falls into
                            // the catch and shows the failed toast.
                            if (responseobj.getInt("success") == 1) {
                                pd.cancel();
                                functionhelper.successtoast(StudentPermissionActivity.this);
                            } else {
                                functionhelper.failedtoast(StudentPermissionActivity.this);
                                pd.cancel();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(StudentPermissionActivity.this);
                            pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(StudentPermissionActivity.this);
                pd.cancel();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> details = new HashMap<>();
                // The student id is read from the intent each time a request builds its body.
                details.put("studentid", getIntent().getExtras().getString("accountid"));//for finding the row
                //which activity is to change
                details.put("activitytype", permtype);
                //and its value is given here
                details.put("status", permvalue);
                //parameters
                return details;
            }
        };
        // The shared queue delivers both listeners on the main thread, so the toasts and dialog
        // calls in them touch the UI directly.
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }
}
