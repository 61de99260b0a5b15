/*
 * Shows a paged vertical list of either albums or events, chosen by the "flag" string extra of the
 * launching intent. initRecyclerView installs the matching adapter and a pagination scroll
 * listener, then requests page 0; later pages are requested when the listener calls loadMoreItems,
 * which advances currentPage and calls fetchjson. fetchjson sends a Volley string request and
 * hands the response's "list" field to updateui, which parses it with Gson, clears isLoading and
 * marks the last page when a page comes back empty. A RESULT_OK return from a create screen resets
 * paging and reloads from page 0, while any server, parse or network failure shows a toast and
 * closes the screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Context;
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

import fenravik.com.admin.Adapters.AlbumAdapter;
import fenravik.com.admin.Adapters.EventAdapter;
import fenravik.com.admin.data.Album;
import fenravik.com.admin.data.Event;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class AlbumActivity extends AppCompatActivity {
    TextView mtoolbarname;
    RecyclerView mrecyclerview;
    LinearLayoutManager linearLayoutManager;
    AlbumAdapter malbumadapter;
    EventAdapter meventadapter;
    /**
     * Static, so it holds the delete-screen view of whichever instance ran onCreate most recently.
     */
    public static RelativeLayout mdeletescreen;
    private static final int PAGE_START = 0;
    /**
     * Paging state shared between the scroll listener and the fetch callbacks; it is read by the
     * listener only through the isLastPage() and isLoading() overrides below.
     */
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    FloatingActionButton mcreatebtn;
    String flag;
    SharedPreferences prefs;
    /**
     * Static, so each new instance replaces the dialog of the previous one.
     */
    public static ProgressDialog pd;
    ProgressBar loadMoreProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_album);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        mcreatebtn = findViewById(R.id.createbtn);
        // The launching intent must carry extras with a "flag" string; any value other than
        // "albums" or "events" leaves the screen with no adapter and no request.
        flag = getIntent().getExtras().getString("flag");
        mrecyclerview = findViewById(R.id.albumrview);
        mtoolbarname = findViewById(R.id.toolbarname);
        mdeletescreen = findViewById(R.id.deletescreen);
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        // The session value is stored as a string and parsed here; a session below maxsession
        // hides the button, and the permission checks below can only hide it further, never show
        // it again.
        if (Integer.valueOf(variableinfo.getCurrsession(this)) < variableinfo.maxsession) {
            mcreatebtn.hide();
        }
        if (flag.equals("albums")) {
            mtoolbarname.setText("Gallery");
            if (!prefs.getString("gallerypermission", "N").equals("Y"))
                mcreatebtn.hide();
            mcreatebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mintent = new Intent(AlbumActivity.this, AlbumCreateActivity.class);
                    // Request code 2 marks album creation, so onActivityResult knows to clear and
                    // reload the album adapter.
                    startActivityForResult(mintent, 2);
                }
            });
        } else if (flag.equals("events")) {
            mtoolbarname.setText("Events");
            if (!prefs.getString("eventspermission", "N").equals("Y"))
                mcreatebtn.hide();
            mcreatebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mintent = new Intent(AlbumActivity.this, EventsCreateActivity.class);
                    // Request code 1 marks event creation, matched in onActivityResult to reload
                    // the event adapter.
                    startActivityForResult(mintent, 1);
                }
            });
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        mrecyclerview = findViewById(R.id.albumrview);

        if (flag.equals("albums")) {
            malbumadapter = new AlbumAdapter(new ArrayList<Album>(), AlbumActivity.this, variableinfo.accountid);
            mrecyclerview.setAdapter(malbumadapter);
        } else if (flag.equals("events")) {
            meventadapter = new EventAdapter(new ArrayList<Event>(), AlbumActivity.this);
            mrecyclerview.setAdapter(meventadapter);
        }

        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request goes out so that, while it is in flight, isLoading()
                // reports true to the listener and the same page is not requested again.
                isLoading = true;
                // The initial load used page 0, so the first scroll to the end asks for page 1,
                // the next for page 2, and so on.
                currentPage += 1;

                if (flag.equals("albums")) {
                    fetchjson(functionhelper.getalbumsurl(AlbumActivity.this, currentPage));
                } else if (flag.equals("events")) {
                    fetchjson(functionhelper.geteventsurl(AlbumActivity.this, currentPage));
                }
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
        // currentPage is still PAGE_START here, so this is the page-0 request.
        if (flag.equals("albums")) {
            fetchjson(functionhelper.getalbumsurl(this, currentPage));
        } else if (flag.equals("events")) {
            fetchjson(functionhelper.geteventsurl(this, currentPage));
        }
    }


    private void fetchjson(String murl) {
        // Shown for every request and hidden again on each of the success, failure and error paths
        // below.
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        StringRequest mstringrequest = new StringRequest(murl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mobject = new JSONObject(response);
                    // The body must be a JSON object with an integer "success" and a "list" field;
                    // a "success" other than 1 or a missing key closes the activity, even when
                    // only a later page failed.
                    if (mobject.getInt("success") == 1) {
                        // The list is passed on as raw JSON text for Gson to parse into model
                        // objects.
                        updateui(mobject.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        functionhelper.failedtoast(AlbumActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(AlbumActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AlbumActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        MySingletonQueue.getInstance(this).addToRequestQueue(mstringrequest);
    }

    private void updateui(String response) {
        Gson mgson = new GsonBuilder().create();

        if (flag.equals("albums")) {
            ArrayList<Album> minitdata = mgson.fromJson(response, new TypeToken<List<Album>>() {
            }.getType());
            // isLoading is cleared only on this success path; every failure path finishes the
            // activity instead.
            isLoading = false;
            // Only an empty page ends paging: if page 3 returns [], isLastPage becomes true and
            // scrolling stops requesting, while a short non-empty page does not stop it.
            if (minitdata.size() == 0)
                isLastPage = true;
            // New items are appended after those already shown, so pages accumulate in order.
            malbumadapter.addAll(minitdata);
        } else if (flag.equals("events")) {
            ArrayList<Event> minitdata = mgson.fromJson(response, new TypeToken<List<Event>>() {
            }.getType());
            isLoading = false;
            if (minitdata.size() == 0)
                isLastPage = true;
            meventadapter.addAll(minitdata);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Paging is reset and the old rows cleared before the fetch, so the fresh page 0
                // is not appended after stale items.
                currentPage = PAGE_START;
                isLastPage = false;
                meventadapter.clearList();
                fetchjson(functionhelper.geteventsurl(AlbumActivity.this, currentPage));
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                currentPage = PAGE_START;
                isLastPage = false;
                malbumadapter.clearList();
                fetchjson(functionhelper.getalbumsurl(AlbumActivity.this, currentPage));
            }
        }
    }
}
