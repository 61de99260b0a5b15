/*
 * Shows a paged list of notices or announcements for one account. Each page is fetched as JSON
 * over a shared Volley queue and appended to a MessageSeeAdapter. The intent extras accountid,
 * viewingtype and flag decide the toolbar title, whether the create button stays visible and which
 * flag goes into the request URL. initRecyclerView sends page 0 and installs a scroll listener
 * that asks for each later page, and fetchjson and updateui share the isLoading, isLastPage and
 * currentPage fields with that listener. A successful return from the create screen resets those
 * fields and reloads from page 0, while a failed request closes the screen.
 */
package fenravik.com.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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

import fenravik.com.admin.Adapters.MessageSeeAdapter;
import fenravik.com.admin.data.Message;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class MessageSeeActivity extends AppCompatActivity {

    FloatingActionButton mcreatebtn;
    /**
     * Public and static, so other classes can reach the dialog and the overlay screens below
     * without a reference to this activity; each onCreate replaces them with the new instance's
     * views.
     */
    public static ProgressDialog pd;
    MessageSeeAdapter madapter;
    TextView mtoolbarname;
    /**
     * Starts empty; onRequestPermissionsResult downloads whatever URL it holds once storage
     * permission is granted.
     */
    public static String mtempattachmenturl = "";
    String accountid,viewingtype,flag;

    //For Pagination
    private static final int PAGE_START = 0;
    /**
     * isLoading is true from the moment the scroll listener asks for a page until updateui has
     * parsed it, and isLastPage turns true on the first empty page; the listener reads both
     * through the overrides in initRecyclerView.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;
    ProgressBar loadMoreProgressBar;

    public static RelativeLayout mopenedscreen, mdeletescreen,msendtoscreen;
    RecyclerView mmsgseerview;
    LinearLayout mclosesendtoscreenbtn;
    LinearLayoutManager linearLayoutManager;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_message_see);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtoolbarname=findViewById(R.id.toolbarname);
        prefs=getSharedPreferences("profile", Context.MODE_PRIVATE);
        mcreatebtn=findViewById(R.id.createbtn);
        // The intent must carry all three extras, since flag and viewingtype are later compared
        // with equals.
        accountid=getIntent().getExtras().getString("accountid");
        viewingtype=getIntent().getExtras().getString("viewingtype");
        flag=getIntent().getExtras().getString("flag");
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);
        mmsgseerview=findViewById(R.id.msgseerview);
        mopenedscreen=findViewById(R.id.openedscreen);
        mdeletescreen=findViewById(R.id.deletescreen);
        msendtoscreen=findViewById(R.id.sendtoscreen);
        mclosesendtoscreenbtn=findViewById(R.id.closesendtoscreenbtn);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        // Only the exact flag "showforme" gives the notices title; any other value shows
        // Announcements.
        if(flag.equals("showforme"))
            mtoolbarname.setText("My Notices");
        else
            mtoolbarname.setText("Announcements");

        // checkandhidecreatebutton needs prefs and mcreatebtn already set, and initRecyclerView
        // comes after the views because it sends the first request, which uses
        // loadMoreProgressBar.
        checkandhidecreatebutton();
        setclick();
        initRecyclerView();

        mclosesendtoscreenbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msendtoscreen.setVisibility(View.GONE);
            }
        });
    }

    private void initRecyclerView() {
        mmsgseerview=findViewById(R.id.msgseerview);
        madapter=new MessageSeeAdapter(new ArrayList<>(),MessageSeeActivity.this,viewingtype,flag);
        mmsgseerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(MessageSeeActivity.this, RecyclerView.VERTICAL, false);
        mmsgseerview.setLayoutManager(linearLayoutManager);

        // loadMoreItems bumps currentPage before building the URL, so after the initial page 0 the
        // first scroll request asks for page 1, the next for page 2, and so on.
        mmsgseerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage += 1;

                // Teachers and admins send the flag from the intent, while students always send
                // flag=showforme whatever the intent said; any other viewingtype sends no request.
                if(viewingtype.equals("teacher") || viewingtype.equals("admin")) {
                    String url = functionhelper.getmessageseeurl(MessageSeeActivity.this) + accountid + "&flag="+flag+"&companyid="+variableinfo.getCurrsession(MessageSeeActivity.this)+"&page=" + currentPage;
                    fetchjson(url);
                }
                else if(viewingtype.equals("student")) {
                    String url = functionhelper.getmessageseeurl(MessageSeeActivity.this) + accountid + "&flag=showforme&companyid="+variableinfo.getCurrsession(MessageSeeActivity.this)+"&page=" + currentPage;
                    fetchjson(url);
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

        // Same URL rule as in loadMoreItems, sent once for the first page with currentPage still
        // 0.
        if(viewingtype.equals("teacher") || viewingtype.equals("admin")) {
            String url = functionhelper.getmessageseeurl(MessageSeeActivity.this) + accountid + "&flag="+flag+"&companyid="+variableinfo.getCurrsession(MessageSeeActivity.this)+"&page=" + currentPage;
            fetchjson(url);
        }
        else if(viewingtype.equals("student")) {
            String url = functionhelper.getmessageseeurl(MessageSeeActivity.this) + accountid + "&flag=showforme&companyid="+variableinfo.getCurrsession(MessageSeeActivity.this)+"&page=" + currentPage;
            fetchjson(url);
        }
    }

    private void setclick() {
        mcreatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MessageSeeActivity.this,MessageCreateActivity.class);
                // Request code 1 ties the create screen's result to the reload in
                // onActivityResult.
                startActivityForResult(intent,1);
            }
        });
        final CardView minfolayout=findViewById(R.id.infolayout);
        final View minfobutton=findViewById(R.id.infobutton);
        minfobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minfolayout.setVisibility(View.VISIBLE);
                // Hides the info card two seconds after the tap; onTick does nothing because the
                // interval equals the whole duration. Each tap starts its own timer, so an earlier
                // timer can hide the card before a later tap's two seconds are up.
                final CountDownTimer timer=new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        minfolayout.setVisibility(View.GONE);
                    }
                };
                timer.start();
            }
        });
    }

    private void checkandhidecreatebutton() {
        // Any one rule hides the button: the showforme flag, an admin viewing the teacher list, or
        // a teacher viewing the teacher list with neither noticepermission nor homeworkpermission
        // equal to "Y" (missing keys count as "N"). For example, a teacher with noticepermission
        // "N" and homeworkpermission "Y" keeps it. The session check below runs regardless:
        // current session 3 with maxsession 4 hides the button.
        if(flag.equals("showforme"))
            mcreatebtn.hide();
        else if(variableinfo.accounttype.equals("admin") && viewingtype.equals("teacher"))
            mcreatebtn.hide();
        else if(variableinfo.accounttype.equals("teacher") && viewingtype.equals("teacher") && (!prefs.getString("noticepermission","N").equals("Y") && !prefs.getString("homeworkpermission","N").equals("Y")))
            mcreatebtn.hide();

        //Hide Create when previous session
        if(Integer.valueOf(variableinfo.getCurrsession(this))<variableinfo.maxsession)
            mcreatebtn.hide();

    }

    /**
     * Shows the footer spinner while the request runs. A success value of 1 passes the "list"
     * string to updateui; any other value, malformed JSON or a network error shows the failure
     * toast and finishes the activity, with no retry.
     */
    private void fetchjson(String url) {

        loadMoreProgressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj=new JSONObject(response);
                    if(jobj.getInt("success")==1)
                    {
                        updateui(jobj.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else {
                        functionhelper.failedtoast(MessageSeeActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MessageSeeActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(MessageSeeActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        MySingletonQueue.getInstance(MessageSeeActivity.this).addToRequestQueue(request);
    }

    private void updateui(String list) {
        Gson gson=new GsonBuilder().create();
        // The "list" value is itself a JSON array string, which Gson turns into Message objects
        // through the TypeToken for a generic list.
        ArrayList<Message> messages= gson.fromJson(list,new TypeToken<List<Message>>(){}.getType());
        isLoading = false;
        // Only an empty page ends paging; a short but non-empty page still lets another request go
        // out.
        if (messages.size()==0)
            isLastPage = true;

        // Appends rather than replaces, so the adapter accumulates pages in the order they arrive.
        madapter.addAll(messages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the create screen reloads. The page and last-page flag are reset
        // before the clear so that scrolling resumes from page 1, and the reload always uses
        // flag=showbyme, whatever flag opened the activity.
        if(requestCode==1 && resultCode== Activity.RESULT_OK)
        {
            currentPage=PAGE_START;
            isLastPage = false;
            madapter.clearList();

            String url=functionhelper.getmessageseeurl(MessageSeeActivity.this)+accountid+"&flag=showbyme&companyid="+variableinfo.getCurrsession(MessageSeeActivity.this)+"&page=" + currentPage;
            fetchjson(url);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // This request code 1 belongs to permission requests and is separate from the
        // activity-result code 1; an empty grantResults, as for an interrupted request, counts as
        // denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                functionhelper.downloadAndOpenFile(MessageSeeActivity.this, mtempattachmenturl);

            } else {
                Toast.makeText(MessageSeeActivity.this, "Storage Permission Denied: Failed to download attachment", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(MessageSeeActivity.this);
            }
        }
    }
}
