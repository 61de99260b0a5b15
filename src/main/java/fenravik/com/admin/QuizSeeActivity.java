/*
 * Shows a paged list of quizzes for the current account. Each page is fetched from a URL built by
 * functionhelper.getQuizUrl and appended to a QuizseeAdapter. The RecyclerView's scroll listener
 * drives paging through the shared isLoading, isLastPage and currentPage fields: loadMoreItems
 * moves to the next page and calls fetchjson. The response reaches updateui, which clears
 * isLoading and flags the last page when a page comes back empty. A create button opens
 * QuizCreateActivity, and a successful result from it clears the list and starts again from page
 * 0. Any failed or unsuccessful response shows a toast and closes the screen.
 */
package fenravik.com.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.QuizseeAdapter;
import fenravik.com.admin.data.Quizsee;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class QuizSeeActivity extends AppCompatActivity {

    //Variables
    RecyclerView mrecyclerview;
    SharedPreferences prefs;
    /**
     * These static fields hold the views of whichever instance ran onCreate most recently; each
     * onCreate replaces them.
     */
    public static ProgressDialog pd;
    FloatingActionButton mcreatebtn;
    public static RelativeLayout mdeletescreen;
    public static ProgressBar loadMoreProgressBar;
    QuizseeAdapter madapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Page numbers are zero-based: the first fetch from initRecyclerView requests page 0, and each
     * load-more adds one.
     */
    private static final int PAGE_START = 0;
    /**
     * Set true in loadMoreItems before a page request is sent and cleared in updateui when that
     * page arrives; the scroll listener reads it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Becomes true once a page returns an empty list, and is reset only when the list is reloaded
     * in onActivityResult.
     */
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_quiz_see);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbarname)).setText("Quiz");

        //Shared preferences
        prefs = getSharedPreferences("profile", MODE_PRIVATE);

        // Either check alone hides the create button, so it stays visible only when the current
        // session is the latest and "quizpermission" is exactly "Y". Example: a session string of
        // "3" with maxsession 4 hides it; a missing permission defaults to "N" and also hides it.
        mcreatebtn = findViewById(R.id.createbtn);
        //Hide button for sessions older than the latest one
        if(Integer.valueOf(variableinfo.getCurrsession(QuizSeeActivity.this))<variableinfo.maxsession){
            mcreatebtn.hide();
        }
        //Hide button if no modify permission
        if(!prefs.getString("quizpermission","N").equals("Y")){
            mcreatebtn.hide();
        }
        mcreatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(QuizSeeActivity.this,QuizCreateActivity.class);
                // Request code 1 is the value onActivityResult matches before it decides to reload
                // the list.
                startActivityForResult(intent,1);
            }
        });
        mdeletescreen = findViewById(R.id.deletescreen);
        pd = new ProgressDialog(QuizSeeActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);

        initRecyclerView();
    }
    private void initRecyclerView(){
        mrecyclerview = findViewById(R.id.quizseerview);
        // The adapter starts empty; every page is appended through addAll, and clearList runs only
        // before a reload.
        madapter = new QuizseeAdapter(new ArrayList<Quizsee>(),QuizSeeActivity.this);
        mrecyclerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(QuizSeeActivity.this,LinearLayoutManager.VERTICAL,false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        // The overridden isLastPage and isLoading expose this activity's fields to the listener,
        // and loadMoreItems is where it asks for the next page.
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // The page must be incremented before fetchjson, because fetchjson reads
                // currentPage when it builds the URL.
                currentPage += 1;
                fetchjson();
            }
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }
            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // This is the initial load of page 0; later pages come only from scrolling.
        fetchjson();
    }
    private void fetchjson(){

        // The URL is built at call time from the account id and currentPage, so each call requests
        // whatever page is current at that moment.
        String quizurl = functionhelper.getQuizUrl(QuizSeeActivity.this, variableinfo.accountid, currentPage);
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        //Request for API
        StringRequest stringRequest = new StringRequest(quizurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only success equal to 1 is accepted. Any other value, a body that is
                            // not JSON, or a missing key (getInt and getString throw
                            // JSONException) shows a failure toast and finishes the activity.
                            if (object.getInt("success") == 1) {
                                updateui(object.getString("list"));
                                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                            }
                            else{
                                functionhelper.failedtoast(QuizSeeActivity.this);
                                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(QuizSeeActivity.this);
                            loadMoreProgressBar.setVisibility(View.INVISIBLE);
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(QuizSeeActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }
                });
        MySingletonQueue.getInstance(QuizSeeActivity.this).addToRequestQueue(stringRequest);
    }

    private void updateui(String list){

        Gson gson = new GsonBuilder().create();
        // Gson parses the "list" string into Quizsee objects through a TypeToken, because a
        // generic List type cannot be named with a class literal. Example: "[]" yields an empty
        // list, which marks the last page.
        ArrayList<Quizsee> newlist = gson.fromJson(list,new TypeToken<List<Quizsee>>(){}.getType());
        // isLoading is cleared whatever the page size, so a non-empty page allows the listener to
        // request another one.
        isLoading = false;
        if(newlist.size()==0){
            isLastPage = true;
        }
        madapter.addAll(newlist);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==Activity.RESULT_OK){
                // The page and last-page flag are reset before clearList and the fetch, so the new
                // request asks for page 0 and scrolling can page again. Example: after pages 0 to
                // 3 were shown, creating a quiz reloads from page 0.
                currentPage=PAGE_START;
                isLastPage = false;
                madapter.clearList();
                fetchjson();
            }
        }
    }
}
