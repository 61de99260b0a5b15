/*
 * Loads the buses for the current session from the server and lists them. onCreate builds the
 * request URL, and fetchjson sends it through the shared Volley queue behind a progress dialog
 * that touches outside it cannot dismiss. On a success reply, updateui turns the list into Businfo
 * objects for a RecyclerView. Any failure shows a toast, closes the dialog and finishes the
 * screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.TransportinfoAdapter;
import fenravik.com.admin.data.Businfo;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class TransportActivity extends AppCompatActivity {
    ProgressDialog pd;
    RecyclerView busesrview;
    TransportinfoAdapter madapter;
    /**
     * Base endpoint with the server name query; onCreate appends the current session as companyid,
     * a second parameter joined with "&".
     */
    private final String busesinfourl = variableinfo.domain + "getbusesinfoapi.php/?servername="+variableinfo.getsServerName(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_transport);

        //Toolbar
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Transport");

        busesrview=findViewById(R.id.busrview);
        pd=new ProgressDialog(TransportActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        fetchjson(busesinfourl+"&companyid="+ variableinfo.getCurrsession(this));
    }

    /**
     * With no method argument the StringRequest is a GET, and Volley delivers both listeners on
     * the main thread, so they can touch pd and the views directly.
     */
    private void fetchjson(String url){
        pd.show();
        StringRequest stringrequest =new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                // A reply counts only when success is 1; its list field is read as text and parsed
                // separately by updateui.
                if (jsonObject.getInt("success") == 1) {

                    updateui(jsonObject.getString("list"));
                    pd.cancel();

                } else {
                    functionhelper.failedtoast(TransportActivity.this);
                    pd.cancel();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                functionhelper.failedtoast(TransportActivity.this);
                pd.cancel();
                finish();
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(TransportActivity.this);
                pd.cancel();
                finish();
            }
        });
        // Nothing is sent until the request is added to the queue.
        MySingletonQueue.getInstance(TransportActivity.this).addToRequestQueue(stringrequest);

    }

    /**
     * Gson needs the TypeToken to know the element type of the generic list; without it the
     * elements would come back as untyped maps rather than Businfo objects.
     */
    private void updateui(String jsonString) {

        Gson gson = new GsonBuilder().create();

    /*Setting the type for the ArrayList
    * */
        Type listType = new TypeToken<List<Businfo>>() {}.getType();
        ArrayList<Businfo> buslist = gson.fromJson(jsonString, listType);
        madapter=new TransportinfoAdapter(buslist,TransportActivity.this);
        busesrview.setAdapter(madapter);

        // The RecyclerView lays out no rows until it has a layout manager, so setting it after the
        // adapter still shows the list on the next layout pass.
        busesrview.setLayoutManager(new LinearLayoutManager(TransportActivity.this));
    }


}
