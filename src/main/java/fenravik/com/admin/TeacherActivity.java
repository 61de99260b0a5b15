/*
 * Lists teachers loaded from the server and filters them by name as the user types. onCreate
 * queues a GET built from functionhelper.getteacherurl plus the current session. On success, the
 * "teachers" value is parsed by Gson into TeacherDetails objects and shown through a
 * TeacherAdapter, which also receives the option-screen overlay. Each search change filters
 * mteacherslist and passes only the matches to the adapter, so the full list stays intact. Any
 * load failure shows a toast and closes the activity.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.TeacherAdapter;
import fenravik.com.admin.data.TeacherDetails;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class TeacherActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    SearchView mteachersearchview;
    /**
     * Holds the full list from the server; it starts empty until the first reply arrives.
     * Filtering reads from this list and never changes it, so every search starts from all
     * teachers.
     */
    ArrayList<TeacherDetails> mteacherslist;
    TeacherAdapter madapter;
    RelativeLayout mteacheroptionscreen;
    RecyclerView mrecyclerview;
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_teacher_activity);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        TextView toolbarname = findViewById(R.id.toolbarname);
        toolbarname.setText("Teacher Activities");
        pd=new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        mrecyclerview=findViewById(R.id.tactivityrview);
        mteacherslist=new ArrayList<>();
        mteachersearchview=findViewById(R.id.teachersearchview);
        mteacheroptionscreen=findViewById(R.id.teacheroptionscreen);
        // Tapping the overlay's background hides it; onBackPressed does the same.
        mteacheroptionscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mteacheroptionscreen.setVisibility(View.GONE);

            }
        });
        // The session value is appended directly to the end of the teacher URL.
        fetchjson(functionhelper.getteacherurl(this)+ variableinfo.getCurrsession(this));
        mteachersearchview.setOnQueryTextListener(this);
    }

    private void fetchjson( String url) {
        pd.show();
        StringRequest request= new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject Jobjectmain = new JSONObject(response);

                    if (Jobjectmain.getInt("success") == 1) {
                        // "teachers" is read as a string, so a JSON array arrives as its JSON
                        // text, which updateui then parses with Gson.
                        updateui(Jobjectmain.getString("teachers"));
                        pd.cancel();
                    }else{
                        functionhelper.failedtoast(TeacherActivity.this);
                        pd.cancel();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(TeacherActivity.this);
                    pd.cancel();
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(TeacherActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(TeacherActivity.this).addToRequestQueue(request);
    }

    /**
     * Replaces mteacherslist with the parsed list and creates a new adapter for it, so later
     * searches filter this new data.
     */
    private void updateui(String jsonString) {
        Gson gson=new GsonBuilder().create();
        mteacherslist=gson.fromJson(jsonString,new TypeToken<List<TeacherDetails>>(){}.getType());
        madapter=new TeacherAdapter(mteacherslist,TeacherActivity.this,mteacheroptionscreen);
        mrecyclerview.setAdapter(madapter);
        mrecyclerview.setLayoutManager(new LinearLayoutManager(TeacherActivity.this));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default; filtering happens on
        // every text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // madapter is only created in updateui, so this guard also stops changelist being reached
        // before any data has loaded.
        if (mteacherslist.size()==0){
            return false;
        }
        ArrayList<TeacherDetails> templist=new ArrayList<>();

        for (int i=0;i<mteacherslist.size();i++ ) {
            // Matching is case-insensitive and finds the text anywhere in the name; for example,
            // "an" matches "Anna". Empty search text matches every teacher, which restores the
            // full list.
            if (mteacherslist.get(i).getAccountname().toLowerCase().contains(newText.toLowerCase())){
                templist.add(mteacherslist.get(i));
            }
        }

        madapter.changelist(templist);
        return true;
    }
    /**
     * Back hides the option overlay first and only finishes the activity when the overlay is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if(mteacheroptionscreen.getVisibility()==View.VISIBLE){
            mteacheroptionscreen.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }
}
