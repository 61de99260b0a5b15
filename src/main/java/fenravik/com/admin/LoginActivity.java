/*
 * Logs a teacher account in and prepares the device for notifications as one chain of network
 * steps. After both fields are checked, the credentials and device id are posted to the login
 * endpoint. On success, savelogininfo stores the profile and the session list in the "profile"
 * preferences, gettoken asks Firebase for the instance id token, and uploadtoken posts that token
 * to the server. Only after the token upload succeeds is the token saved and MainActivity opened.
 * The one progress dialog stays up across the chain, and a failure at any step closes it with a
 * toast, leaving the user on this screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.notificationhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class LoginActivity extends AppCompatActivity {

    EditText musername,mpassword;
    String loginurl,uploadtokenurl;
    TextView mloginbutton;
    ProgressDialog pd;
    /**
     * The "profile" file holds the logged-in account; uploadtoken reads the account id back from
     * it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DefaultAppTheme);
        setContentView(R.layout.activity_login);

        prefs=getSharedPreferences("profile",MODE_PRIVATE);

        // Both URLs are built once, from the domain and server name current when the activity is
        // created.
        uploadtokenurl=variableinfo.getdomain(this)+"tokenhandleapi.php/?servername="+variableinfo.getsServerName(this);
        loginurl=variableinfo.getdomain(this)+"loginapi.php/?servername="+variableinfo.getsServerName(this);

        musername=findViewById(R.id.usernameview);
        mpassword=findViewById(R.id.passwordview);
        mloginbutton=findViewById(R.id.loginbutton);
        pd=new ProgressDialog(this);
        pd.setMessage("Logging In...");
        pd.setCanceledOnTouchOutside(false);

        // The logo URL comes from the "serverinfo" preferences, with "-1" when it is absent, and
        // the same image is loaded into both logo views.
        String mlogourl=getSharedPreferences("serverinfo",MODE_PRIVATE).getString("logourl","-1");
        ImageView logo=findViewById(R.id.skooliyalogoview);
        Glide.with(this).asBitmap().load(mlogourl).into(logo);
        logo=findViewById(R.id.schoollogo2);
        Glide.with(this).asBitmap().load(mlogourl).into(logo);

        mloginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked after trimming, and the trimmed text is what is sent, so
                // "  abc " is sent as "abc".
                if(musername.getText().toString().trim().equals("")){
                    Toast.makeText(LoginActivity.this,"Error: Username not entered",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mpassword.getText().toString().trim().equals("")){
                    Toast.makeText(LoginActivity.this,"Error: Password not entered",Toast.LENGTH_SHORT).show();
                    return;
                }
                fetchlogininfo(loginurl,musername.getText().toString().trim(),mpassword.getText().toString().trim());
            }
        });

        findViewById(R.id.changeschoolbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the cleared server info at once, before the school selection
                // screen starts and before this activity finishes.
                getSharedPreferences("serverinfo",MODE_PRIVATE).edit().clear().commit();
                variableinfo.domain="-1";
                startActivity(new Intent(LoginActivity.this,SchoolSelectActivity.class));
                finish();

            }
        });

        // The notification channels are set up each time this screen is created.
        notificationhelper.createnotificationchannels(this);

    }

    /**
     * On success the dialog is left open, because savelogininfo continues the chain. It is closed
     * only on a failure or after the final step.
     */
    private void fetchlogininfo(String url,final String username,final String password){
        pd.show();
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j=new JSONObject(response);
                    if(j.getInt("success")==1){
                        savelogininfo(j,password);
                    }
                    else {
                        Toast.makeText(LoginActivity.this,"Login Failed: Check username and password",Toast.LENGTH_SHORT).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(LoginActivity.this);
                    pd.cancel();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(LoginActivity.this);
                pd.cancel();
            }
        }){
            // Volley calls this when it builds the POST body, so the values are sent as form
            // fields. The Android id identifies the device as uniqueID.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                map.put("username",username);
                map.put("password",password);
                map.put("apptype", variableinfo.apptype);
                String android_id = Settings.Secure.getString(LoginActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                map.put("uniqueID",android_id);
                return map;
            }
        };
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Each field is written with its own apply. If a later key is missing, the JSONException stops
     * the copy, but the fields already applied stay saved.
     */
    private void savelogininfo(JSONObject jsonObject,String password){
        try {
            JSONObject j=jsonObject.getJSONObject("teacherinfo");
            // The account id is stored under "username"; uploadtoken sends it back as accountid.
            prefs.edit().putString("username",j.getString("accountid")).apply();
            prefs.edit().putString("name",j.getString("accountname")).apply();
            prefs.edit().putString("accounttype",j.getString("accounttype")).apply();
            // The password is kept as the trimmed text the user typed, not as anything the server
            // returned.
            prefs.edit().putString("password",password).apply();
            prefs.edit().putString("photo",j.getString("photo")).apply();
            prefs.edit().putString("address1",j.getString("address1")).apply();
            prefs.edit().putString("city",j.getString("city")).apply();
            prefs.edit().putString("state",j.getString("state")).apply();
            prefs.edit().putString("mobile",j.getString("mobile")).apply();
            prefs.edit().putString("birthday",j.getString("birthday")).apply();
            prefs.edit().putString("anniversary",j.getString("anniversary")).apply();
            prefs.edit().putString("noticepermission",j.getString("noticepermission")).apply();
            prefs.edit().putString("gallerypermission",j.getString("gallerypermission")).apply();
            prefs.edit().putString("eventspermission",j.getString("eventspermission")).apply();
            prefs.edit().putString("homeworkpermission",j.getString("homeworkpermission")).apply();
            prefs.edit().putString("quizpermission",j.getString("quizpermission")).apply();
            prefs.edit().putString("smspermission",j.getString("smspermission")).apply();
            prefs.edit().putString("onlineclasspermission",j.getString("onlineclasspermission")).apply();
            prefs.edit().putString("contactnopermission",j.getString("contactnopermission")).apply();
            // Each session object is stored as its JSON text in a set, so its order is lost and
            // identical entries collapse into one.
            JSONArray sessionlist=jsonObject.getJSONArray("sessionlist");
            Set<String> stringSet=new HashSet<>();
            for(int i=0;i<sessionlist.length();i++){
                stringSet.add(sessionlist.getJSONObject(i).toString());
            }
            prefs.edit().putStringSet("sessionlist",stringSet).apply();
            // The token step starts only after the profile has been written, since the token
            // upload reads the account id from it.
            gettoken("");
        } catch (JSONException e) {
            e.printStackTrace();
            functionhelper.failedtoast(this);
            pd.cancel();
        }

    }


    /**
     * Firebase returns the instance id asynchronously. If the task fails, the chain stops here
     * with a toast and the dialog closed.
     */
    private void gettoken(final String mtoken){
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if(!task.isSuccessful()){
                    functionhelper.failedtoast(LoginActivity.this);
                    pd.cancel();
                    return;
                }

                String token=task.getResult().getToken();
                uploadtoken(token,uploadtokenurl);
            }
        });
    }




    /**
     * The token is saved and MainActivity opened only after the server reports success. finish
     * keeps the login screen out of the back stack.
     */
    private void uploadtoken(final String mtoken,String url){
        pd.show();
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j=new JSONObject(response);
                    if(j.getInt("success")==1){
                        prefs.edit().putString("notificationtoken",mtoken).apply();
                        pd.cancel();
                        startActivity(new Intent(LoginActivity.this,MainActivity.class));
                        finish();
                    }
                    else{
                        functionhelper.failedtoast(LoginActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(LoginActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(LoginActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                // This reads the account id that savelogininfo stored, so the upload must come
                // after that save.
                map.put("accountid",prefs.getString("username",""));
                map.put("apptype","teacher");
                map.put("action","update");
                map.put("token",mtoken);
                return map;
            }
        };
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }
}
