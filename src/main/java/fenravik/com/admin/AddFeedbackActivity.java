/*
 * Collects a feedback subject and description and rejects either one when it is empty after
 * trimming. It then POSTs them, with the poster name and a fixed app type, to the feedback
 * endpoint through the shared Volley queue. The request URL is built once in onCreate, so
 * createfeedback relies on onCreate having run first. A progress dialog covers the request, and
 * every response or error path cancels it. A "success" value of 1 clears both fields and sets
 * RESULT_OK; any other value, unparsable body or network error shows the failure toast.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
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

public class AddFeedbackActivity extends AppCompatActivity {
EditText msubject,mdescription;
ProgressDialog pd;
/**
 * Holds the domain plus a servername query parameter; onCreate sets it before any post button
 * click can reach createfeedback.
 */
private String createfeedbackurl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_add_feedback);
        createfeedbackurl =variableinfo.getdomain(AddFeedbackActivity.this)+"createfeedbackapi.php/?servername=" + variableinfo.getsServerName(AddFeedbackActivity.this);

       findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              AddFeedbackActivity.this.finish();
           }
       });
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // Touches outside the dialog do not dismiss it; the listeners in createfeedback cancel it
        // on each outcome.
        pd.setCanceledOnTouchOutside(false);

       msubject = findViewById(R.id.feedbacksubject);
       mdescription = findViewById(R.id.feedbackdescription);

       ((TextView)findViewById(R.id.toolbarname)).setText("Feedback");


      findViewById(R.id.feedbackpostbtn).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // These emptiness checks use the trimmed text, as getParams trims the values before
              // sending them.
              if(msubject.getText().toString().trim().equals("")){
                  Toast.makeText(AddFeedbackActivity.this,"Error: Subject Empty", Toast.LENGTH_SHORT).show();
              }else if(mdescription.getText().toString().trim().equals("")){
                  Toast.makeText(AddFeedbackActivity.this,"Error: Description Empty", Toast.LENGTH_SHORT).show();
              } else {
                  createfeedback();
              }
          }
      });
    }

    private void createfeedback() {
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST,createfeedbackurl , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object, or one with no numeric "success", throws
                    // JSONException and ends in the catch branch below.
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if(success == 1) {
                        msubject.setText("");
                        mdescription.setText("");
                        functionhelper.successtoast(AddFeedbackActivity.this);
                        pd.cancel();
                        // The activity stays open after a successful post, so RESULT_OK reaches
                        // the caller only once the user leaves through the back button.
                        setResult(RESULT_OK);
                    }else{
                        functionhelper.failedtoast(AddFeedbackActivity.this);
                        pd.cancel();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(AddFeedbackActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AddFeedbackActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("postedby",variableinfo.name);
                map.put("subject",msubject.getText().toString().trim());
                map.put("description", mdescription.getText().toString().trim());
                // This value is the same for every post from this screen.
                map.put("apptype","Teacher");
                return map;
            }
        };
        MySingletonQueue.getInstance(AddFeedbackActivity.this).addToRequestQueue(request);
    }
}
