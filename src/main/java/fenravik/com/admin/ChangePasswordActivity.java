/*
 * Lets the signed-in account set a new password: the done button validates the two fields, and
 * changepassword posts the trimmed value with the account id and app type. On success the saved
 * "profile" preferences are cleared and the app restarts at LoginActivity.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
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

public class ChangePasswordActivity extends AppCompatActivity {

    EditText mpassword,mconfirmpassword;
    ProgressDialog pd;

    /**
     * Built once when the activity object is created, before onCreate runs.
     */
    private final String changepasswordurl=variableinfo.domain +"changepasswordapi.php/?servername="+ variableinfo.getsServerName(ChangePasswordActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_change_password);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.finish();
            }
        });

        mpassword=findViewById(R.id.passwordedit);
        mconfirmpassword=findViewById(R.id.confirmpasswordedit);

        // Shown during the request and cancelled on every failure path; on success the activity is
        // finished instead.
        pd=new ProgressDialog(ChangePasswordActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        ((TextView)findViewById(R.id.toolbarname)).setText("Change Password");

        setonclick();

    }

    /**
     * Checks run in order: empty password, empty confirmation, then a mismatch. Whitespace is
     * trimmed before each test, so a password of only spaces counts as empty, and the trimmed
     * value is what gets sent.
     */
    private void setonclick() {
        findViewById(R.id.passworddonebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mpassword.getText().toString().trim().equals("")){
                    Toast.makeText(ChangePasswordActivity.this,"Error: Password not entered",Toast.LENGTH_SHORT).show();
                }else{
                    if(mconfirmpassword.getText().toString().trim().equals("")){
                        Toast.makeText(ChangePasswordActivity.this,"Error: Confirm Password",Toast.LENGTH_SHORT).show();
                    }else{
                        if(!mconfirmpassword.getText().toString().trim().equals(mpassword.getText().toString().trim())){
                            Toast.makeText(ChangePasswordActivity.this,"Error: Password doesnot match",Toast.LENGTH_SHORT).show();
                        }else{
                            changepassword(mpassword.getText().toString().trim());
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the new password; the body fields come from getParams below, which Volley sends as
     * form data for a POST.
     */
    private void changepassword(final String password) {
        pd.show();
        StringRequest request=new StringRequest(Request.Method.POST, changepasswordurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){
                        functionhelper.successtoast(ChangePasswordActivity.this);
                        // Clears every value in the "profile" preferences, then finishAffinity
                        // closes this task's activities before LoginActivity starts fresh.
                        SharedPreferences sharedPreferences=getSharedPreferences("profile",MODE_PRIVATE);
                        sharedPreferences.edit().clear().commit();
                        // LoginActivity is started after the task is finished, so it is the only
                        // screen left and back cannot return here.
                        finishAffinity();
                        startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                    }else{
                        functionhelper.failedtoast(ChangePasswordActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(ChangePasswordActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(ChangePasswordActivity.this);
                pd.cancel();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // accountid and accounttype are read from variableinfo when Volley builds the
                // request body, not when the button is pressed.
                Map<String,String> params=new HashMap<>();
                params.put("accountid", variableinfo.accountid);
                params.put("password", password);
                params.put("accounttype", variableinfo.apptype);
                return params;
            }
        };
        MySingletonQueue.getInstance(ChangePasswordActivity.this).addToRequestQueue(request);
    }

}
