/*
 * Asks for a school name and posts it as the form field "servername" to a lookup endpoint. A reply
 * with success 1 stores the name and the returned domain, logourl, schoolloginimg, ytapikey and
 * splash values in the "serverinfo" preferences. It then opens LoginActivity and closes this
 * screen. Any other outcome shows a toast and leaves the user here to try again.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

public class SchoolSelectActivity extends AppCompatActivity {

    //Variables
    ProgressDialog pd;
    EditText mschoolnameview;
    /**
     * Lookup endpoint; the system property "schoolselect.url" points it elsewhere (the local stand-in).
     * The school name is posted as "servername".
     */
    String getserverurl = System.getProperty("schoolselect.url", "https://www.schoolportal.example/API/getserverapi.php");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the fixed default theme, not variableinfo.apptheme.
        setTheme(R.style.DefaultAppTheme);
        setContentView(R.layout.activity_school_select);

        mschoolnameview = findViewById(R.id.schoolnameview);

        pd = new ProgressDialog(SchoolSelectActivity.this);
        pd.setMessage("Logging In...");
        pd.setCanceledOnTouchOutside(false);

        findViewById(R.id.nextbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked, so input made only of spaces counts as empty, and
                // the same trimmed text is what gets sent.
                if(mschoolnameview.getText().toString().trim().equals("")){
                    Toast.makeText(SchoolSelectActivity.this, "Error: School Name not entered", Toast.LENGTH_SHORT).show();
                }
                else{
                    fetchjson(getserverurl,mschoolnameview.getText().toString().trim());
                }
            }
        });
    }
    /**
     * schoolname is final because the anonymous listener and getParams read it after this method
     * returns.
     */
    private void fetchjson(String requrl, final String schoolname){

        pd.show();
        //Request for API
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("success") == 1) {

                                pd.cancel();
                                // Each value uses its own editor and apply call. If a key is
                                // missing from the reply, getString throws, the values applied
                                // before it stay saved, and the catch below shows a toast.
                                SharedPreferences prefs = getSharedPreferences("serverinfo", MODE_PRIVATE);
                                prefs.edit().putString("servername",schoolname).apply();
                                prefs.edit().putString("domain",object.getString("domain")).apply();
                                prefs.edit().putString("logourl",object.getString("logourl")).apply();
                                prefs.edit().putString("schoolloginimg",object.getString("schoolloginimg")).apply();
                                prefs.edit().putString("ytapikey",object.getString("ytapikey")).apply();
                                prefs.edit().putString("splash",object.getString("splash")).apply();
                                //Continue to login
                                startActivity(new Intent(SchoolSelectActivity.this,LoginActivity.class));
                                finish();
                            }
                            else{
                                // Unlike the quiz screens, no failure here finishes the activity,
                                // so the user can correct the name and retry.
                                Toast.makeText(SchoolSelectActivity.this,
                                        "Error: Check schoolname", Toast.LENGTH_SHORT).show();
                                pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(SchoolSelectActivity.this);
                            pd.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(SchoolSelectActivity.this);
                        pd.cancel();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("servername", schoolname);
                return params;
            }
        };
        MySingletonQueue.getInstance(SchoolSelectActivity.this).addToRequestQueue(stringRequest);
    }



}
