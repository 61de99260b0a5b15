/*
 * Lists the fee vouchers of one student, whose id comes in the launching intent under the
 * accountid extra. onCreate builds the request URL and fetchjson loads it once. On success,
 * updateui turns the list field into Feevoucher objects with Gson and sets a new adapter and
 * layout manager. Any failure shows a toast and closes the screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.FeeVoucherAdapter;
import fenravik.com.admin.data.Feevoucher;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class FeesActivity extends AppCompatActivity {


    //Declarations
    private final String feeurl = variableinfo.domain + "feesvoucherapi.php/?servername=" + variableinfo.getsServerName(this) + "&studentid=";

    ImageView mbackbtn;
    RecyclerView mrecyclerview;
    FeeVoucherAdapter madapter;


    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_fees);

        //To declare views
        //Back Button
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.toolbarname)).setText("Fees");

        mrecyclerview = findViewById(R.id.feerecyclerview);

        //Progress Dialogue
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);


        //To fetch fee vouchers
        fetchjson(feeurl + getIntent().getExtras().getString("accountid") + "&companyid=" + variableinfo.getCurrsession(this));
    }


    //To fetch json
    private void fetchjson(String url)
    {
        pd.show();

        StringRequest requestjson = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Only success equal to 1 shows data; any other value, a missing key or a
                    // network error shows a toast and finishes the activity.
                    if(jsonObject.getInt("success") == 1){
                        updateui(jsonObject.getString("list"));
                        pd.cancel();
                    }else{
                        functionhelper.failedtoast(FeesActivity.this);
                        pd.cancel();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(FeesActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(FeesActivity.this);
                pd.cancel();
                finish();
            }
        });

        MySingletonQueue.getInstance(this).addToRequestQueue(requestjson);
    }



    //Update UI Functions
    private void updateui(String responsejson){
        Gson gson = new GsonBuilder().create();
        // Gson turns the JSON text of the list field into Feevoucher objects; for a List target
        // Gson builds an ArrayList, which is why the cast below holds.
        List<Feevoucher> datalist = gson.fromJson(responsejson, new TypeToken<List<Feevoucher>>() {
        }.getType());


        //Update ui
        madapter = new FeeVoucherAdapter((ArrayList<Feevoucher>)datalist, FeesActivity.this);
        mrecyclerview.setAdapter(madapter);
        mrecyclerview.setLayoutManager(new LinearLayoutManager(FeesActivity.this));
    }
}
