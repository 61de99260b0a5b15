/*
 * Shows feedback entries in a list that loads one page at a time as the user scrolls, and opens a
 * separate screen for creating feedback. initRecyclerView requests page 0, and the scroll listener
 * asks for later pages while the isLoading and isLastPage flags allow it. fetchjson parses each
 * response, and updateui appends the page to the adapter and updates both flags. A failed page
 * request finishes the activity. A granted storage permission result with request code 1 downloads
 * the URL held in mtempattachmenturl.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import fenravik.com.admin.Adapters.FeedbackAdapter;
import fenravik.com.admin.data.Feedback;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class FeedbackActivity extends AppCompatActivity {


    /**
     * Public and static, so it can be assigned from outside this activity; when storage permission
     * is granted, onRequestPermissionsResult downloads whatever URL it holds.
     */
    public static String mtempattachmenturl = "";


    RecyclerView mrecyclerview;
    ProgressDialog pd;
    FeedbackAdapter madapter;

    /**
     * Pages are numbered from 0; currentPage is the last page requested, not the last page
     * received.
     */
    private static final int PAGE_START = 0;
    /**
     * Set when a further page is requested and cleared in updateui; isLastPage becomes true on the
     * first empty page, and no code here sets it back to false.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;
    LinearLayoutManager linearLayoutManager;

    public static RelativeLayout mopenedscreen;

    ProgressBar loadMoreProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_feedback);


        //To declare views
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.createbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FeedbackActivity.this, AddFeedbackActivity.class), 1);
            }
        });
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);




        ((TextView)findViewById(R.id.toolbarname)).setText("Feedbacks");

        mopenedscreen = findViewById(R.id.openedscreen);

        //Progress Dialogue
        pd = new ProgressDialog(FeedbackActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);


        initRecyclerView();

    }


    private void initRecyclerView(){
        mrecyclerview = findViewById(R.id.feedbackrview);
        // Starts with an empty list; each page is appended through addAll rather than replacing
        // the adapter.
        madapter = new FeedbackAdapter(new ArrayList<Feedback>(), FeedbackActivity.this);
        mrecyclerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(FeedbackActivity.this, LinearLayoutManager.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);


        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Marked as loading before the request, and isLoading() reports this flag to the
                // scroll listener; currentPage is advanced first, so after page 0 the next request
                // is for page 1.
                isLoading = true;
                currentPage++;
                fetchjson(functionhelper.getfeedbackurl(FeedbackActivity.this, variableinfo.accountid, currentPage));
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


        // The first request, for page 0, goes through the same fetch as every later page.
        fetchjson(functionhelper.getfeedbackurl(this, variableinfo.accountid, currentPage));
    }



    //Json String Request to fetch feedbacks
    private void fetchjson(String url){

        // Every page load shows the inline progress bar, and each response path hides it again.
        loadMoreProgressBar.setVisibility(View.VISIBLE);


        StringRequest mstringrequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A success value other than 1, a parse error or a network error each end the
                    // activity, even if earlier pages are already on screen.
                    if(jsonObject.getInt("success") == 1){
                        updateui(jsonObject.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else{
                        functionhelper.failedtoast(FeedbackActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(FeedbackActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(FeedbackActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });

        MySingletonQueue.getInstance(this).addToRequestQueue(mstringrequest);
    }

    //Update UI
    private void updateui(String responsejson){
        Gson gson = new GsonBuilder().create();
        List<Feedback> datalist = gson.fromJson(responsejson, new TypeToken<List<Feedback>>() {
        }.getType());

        // Clearing the flag here lets the scroll listener ask for the next page.
        isLoading = false;

        // An empty page marks the end: if pages 0 and 1 return items and page 2 returns none,
        // currentPage stays at 2 and isLastPage() reports true from then on.
        if(datalist.size() == 0){
            isLastPage = true;
        }

        madapter.addAll(datalist);
    }



    //Calling when permission been granted or denied
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; other request codes do nothing.
        if(requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //To downalod and open file
                functionhelper.downloadAndOpenFile(FeedbackActivity.this, mtempattachmenturl);

            } else {
                // A denial, or a cancelled prompt with empty results, shows a long toast and
                // vibrates instead of downloading.
                Toast.makeText(FeedbackActivity.this, "Storage Permission Denied: Failed to download attachment", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(FeedbackActivity.this);
            }
            return;
        }
    }
}
