/*
 * Shows one class's video links and documents in a single paged list and lets the user post new
 * links or upload files. Two server calls fill the list: one fetches video links and one fetches
 * documents, one page at a time. Which one runs depends on the current tab; each tab has its own
 * adapter and its own last-page flag, but they share one page counter. Posting a link goes through
 * a form POST. File uploads go through a picker and a path resolver into a staging list, then into
 * an upload queue. The queue is sent one file at a time, and each success starts the next file.
 * The field lastuploaded and the static flag inprogress track how far the queue has got.
 */
package fenravik.com.admin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.OnlineClassDocAdapter;
import fenravik.com.admin.Adapters.OnlineClassVideoAdapter;
import fenravik.com.admin.Adapters.SelectedFileAdapter;
import fenravik.com.admin.Adapters.UploadingAdapter;
import fenravik.com.admin.data.OnlineClassDoc;
import fenravik.com.admin.data.UploadingFile;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * The activity is its own PickiT callback, so the file paths resolved after picking come back into
 * PickiTonCompleteListener below.
 */
public class OnlineClassActivity extends AppCompatActivity implements PickiTCallbacks{
    ProgressBar loadMoreProgressBar;
    /**
     * Index in mlist of the last file the server confirmed; -1 means no file has been confirmed
     * yet. The next file to send is always lastuploaded + 1.
     */
    int lastuploaded;
    RecyclerView mrecyclerview, muploadingrview;
    ArrayList<OnlineClassDoc> mvideos = new ArrayList<>(), mdocs = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    /**
     * Either "videos" or "docs". It chooses which fetch runs, which last-page flag the scroll
     * listener reads, and which list reloads after a post.
     */
    String currenttab = "videos";
    OnlineClassVideoAdapter monlineclassvideoadapter;
    OnlineClassDocAdapter monlineclassdocadapter;
    TextView menterlinkheading;
    RelativeLayout maddlinkscreen, muploadscreen;
    /**
     * Upload queue. Files are appended from the staging list and never removed, so indexes stay
     * stable and match the itemid echoed back by the server.
     */
    ArrayList<UploadingFile> mlist;
    UploadingAdapter madapter;
    EditText menterlinkurl, mentertitle;
    PickiT pickiT;
    TextView mvisibilitytext, mtryagainbtn;
    ImageView mvideopreviewimage;
    LinearLayout mvideopreviewlayout, mvisibilitylayout;
    String classID, accountid;
    /**
     * One progress dialog, shared by link posting, title lookup and file uploads. Each of those
     * paths calls cancel on it when it ends.
     */
    public static ProgressDialog pd;
    Switch mvisibilityswitch, mcommentsswitch;
    private boolean isLoading = false;
    /**
     * Paging is tracked for each tab separately. An empty page sets the flag for its tab, and
     * switching to a tab clears that tab's flag again.
     */
    private boolean isLastPage = false, isVideoLastPage = false, isDocLastPage = false;
    /**
     * One page counter serves both tabs. Every path that changes tab or reloads resets it to
     * PAGE_START. PAGE_START is a constant variable, so it can be used here before its own
     * declaration.
     */
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 0;
    /**
     * Upload state as set in this file: 0 means idle, 1 means a file is being sent, 3 means the
     * last send failed. A new upload is started from addtoupload only while this is 0.
     */
    public static int inprogress;
    RelativeLayout mselectedscreen;
    RecyclerView mselectedrview;
    /**
     * Staging list for files picked but not yet confirmed. PickiT results are appended here, and
     * the continue button moves them into mlist.
     */
    ArrayList<UploadingFile> mselectedlist = new ArrayList<>();
    SelectedFileAdapter mselectedadapter;
    public static RelativeLayout mdeletescreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, because views inflated earlier would not
        // pick it up.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_online_class);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText(getIntent().getStringExtra("subjectname"));

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        mrecyclerview = findViewById(R.id.rview);
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);
        maddlinkscreen = findViewById(R.id.addlinkscreen);
        menterlinkurl = findViewById(R.id.enterlinkurl);
        menterlinkheading = findViewById(R.id.enterlinkheading);
        mentertitle = findViewById(R.id.entertitle);
        // The path lookups started later report back to this activity through the PickiTCallbacks
        // methods.
        pickiT = new PickiT(this, this, this);
        mvisibilityswitch = findViewById(R.id.visibilityswitch1);
        mcommentsswitch = findViewById(R.id.commentsswitch);
        mvisibilitytext = findViewById(R.id.visibilitytext);
        mvisibilitylayout = findViewById(R.id.visibilitylayout);
        mtryagainbtn = findViewById(R.id.tryagainbtn);
        mvideopreviewlayout = findViewById(R.id.videopreviewlayout);
        mvideopreviewimage = findViewById(R.id.videopreviewimage);
        mdeletescreen = findViewById(R.id.deletescreen);
        mselectedscreen = findViewById(R.id.selectedscreen);

        mlist = new ArrayList<>();

        // The class id arrives as an int extra and is kept as a string for URLs and form fields.
        // Bundle.getInt returns 0 when the key is absent.
        classID = getIntent().getExtras().getInt("classid") + "";

        muploadingrview = findViewById(R.id.uploadingrview);
        muploadscreen = findViewById(R.id.uploadscreen);
        accountid = getIntent().getExtras().getString("accountid");
        // Starting state: nothing is uploading and nothing has been confirmed, so the first file
        // queued will be sent from index 0.
        inprogress = 0;
        lastuploaded = -1;
        setonclick();

//        hide the add button when an admin views the class as teacher
        checkandhideaddbutton();

        initRecyclerView();

    }

    private void initRecyclerView() {

        // Both adapters start empty and are filled by addAll as pages arrive. Only the video
        // adapter is attached at first, matching the default tab.
        monlineclassvideoadapter = new OnlineClassVideoAdapter(new ArrayList<>(), this, accountid);
        monlineclassdocadapter = new OnlineClassDocAdapter(new ArrayList<>(), this, accountid);
        mrecyclerview.setAdapter(monlineclassvideoadapter);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);

        //         managing  pagination
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // The page number rises before the fetch, so the first scroll load after page 0
                // asks for page 1.
                currentPage += 1;

                if (currenttab.equals("docs")){
                    fetchclassdocs();
                } else {
                    fetchclassvideos();
                }

            }

            @Override
            public boolean isLastPage() {
                // The answer follows the tab that is shown, so reaching the end of one tab does
                // not stop paging in the other.
                return currenttab.equals("docs")? isDocLastPage:isVideoLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

//        fetch class videos with page 0
        fetchclassvideos();
    }

    private void checkandhideaddbutton() {
        // The button is hidden only when both hold: the intent says the class is viewed as a
        // teacher, and the signed-in account is an admin.
        if (getIntent().getExtras().getString("viewingtype").equals("teacher") && variableinfo.accounttype.equals("admin")){
            findViewById(R.id.addbutton).setVisibility(View.GONE);
        }
    }

    private void fetchclassvideos() {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        // Requests the current page of video links for this class. A success of 1 hands the
        // "videolist" JSON text to updateVideoList.
        StringRequest stringRequest = new StringRequest(functionhelper.getOnlineclassurl(this, accountid, "getvideolink", currentPage)+"&classesid="+classID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int success = object.getInt("success");
                    if (success == 1){
                        updateVideoList(object.getString("videolist"));
                    } else {
                        // Any answer other than success 1, a JSON parse failure or a network error
                        // shows a failure toast and closes the activity.
                        functionhelper.failedtoast(OnlineClassActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(OnlineClassActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(OnlineClassActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        // Requests go through the app's shared Volley queue. The response callbacks run later on
        // the main thread, so the UI can be updated in them.
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void fetchclassdocs() {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        // Same flow as fetchclassvideos, but it asks for files and reads the "docslist" field.
        StringRequest stringRequest = new StringRequest(functionhelper.getOnlineclassurl(this, accountid, "getfile", currentPage)+"&classesid="+ classID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int success = object.getInt("success");
                    if (success == 1){
                        updateDocList(object.getString("docslist"));
                    } else {
                        functionhelper.failedtoast(OnlineClassActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(OnlineClassActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(OnlineClassActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void updateVideoList(String videolist) {
        ArrayList<OnlineClassDoc> items;
        Gson gson = new GsonBuilder().create();
        // Gson turns the JSON array into OnlineClassDoc objects.
        items = gson.fromJson(videolist, new TypeToken<List<OnlineClassDoc>>(){}.getType());
        isLoading = false;
        // A page with zero items marks the end of the list. For example, if pages 0 and 1 hold
        // items and page 2 comes back empty, the listener stops asking for more.
        if (items.size() == 0) isVideoLastPage = true;
        // Items are appended, so earlier pages stay in the list. A reload must call clearList
        // first.
        monlineclassvideoadapter.addAll(items);
        loadMoreProgressBar.setVisibility(View.INVISIBLE);
    }

    private void updateDocList(String onlineclassdocs) {
        ArrayList<OnlineClassDoc> items;
        Gson gson = new GsonBuilder().create();
        items = gson.fromJson(onlineclassdocs, new TypeToken<List<OnlineClassDoc>>(){}.getType());
        isLoading = false;
        if (items.size() == 0) isDocLastPage = true;
        monlineclassdocadapter.addAll(items);
        loadMoreProgressBar.setVisibility(View.INVISIBLE);
    }

    private void setonclick() {

        findViewById(R.id.morebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The tag is "video" or "doc", set by the two add-link buttons, and picks which
                // installed app to launch.
                if (menterlinkheading.getTag().equals("video")) {
                     intent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                } else {
                    intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");
                }

                // Nothing happens if the package has no launch intent, so a missing app does not
                // crash the activity.
                if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.closeuploadscreenbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the upload screen only hides it. Any upload in progress keeps running.
                muploadscreen.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.uploaddonebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muploadscreen.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.addvideolinkbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prepares the link screen for a video: no title field, because fetchvideotitle
                // takes the title from the video. A comments switch and a cleared preview are
                // shown.
                mentertitle.setVisibility(View.GONE);
                menterlinkheading.setText("Enter Video Link");
                mcommentsswitch.setVisibility(View.VISIBLE);
                menterlinkheading.setTag("video");
                menterlinkurl.setHint("Video Link");
                mvideopreviewimage.setImageDrawable(null);
                maddlinkscreen.setVisibility(View.VISIBLE);
                mvideopreviewlayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.adddocsbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is checked first. If the dialog is needed, the chooser opens from
                // onRequestPermissionsResult.
                checkforpermissionsandchoosedoc();
            }
        });

        findViewById(R.id.adddoclinkbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prepares the same screen for a doc link. The title is typed by the user, and
                // there is no preview or comments switch.
                mentertitle.setText("");
                mentertitle.setVisibility(View.VISIBLE);
                menterlinkheading.setText("Enter Doc Link");
                menterlinkheading.setTag("doc");
                menterlinkurl.setHint("Doc Link");
                mvideopreviewlayout.setVisibility(View.GONE);
                mcommentsswitch.setVisibility(View.GONE);
                maddlinkscreen.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.videopreviewbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a blank link there is nothing to preview, so the current thumbnail is left
                // as it is.
                if (menterlinkurl.getText().toString().trim().equals("")){
                    return;
                }
                // The entered link goes through checkyoutubeurl, then the thumbnail URL built from
                // it is loaded into the preview image as a bitmap.
                String url = functionhelper.checkyoutubeurl(menterlinkurl.getText().toString());
                Glide
                        .with(OnlineClassActivity.this)
                        .asBitmap()
                        .load(functionhelper.getvideothumblainurl(url))
                        .into(mvideopreviewimage);
            }
        });

        findViewById(R.id.postbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menterlinkurl.getText().toString().trim().equals("")){
                    Toast.makeText(OnlineClassActivity.this, "Error: Empty Link", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The hint tells the two modes apart: "Doc Link" is set only by adddoclinkbutton.
                // A doc link needs a typed title and is posted straight away.
                if (menterlinkurl.getHint().toString().equals("Doc Link")){
                if (mentertitle.getText().toString().trim().equals("")){
                    Toast.makeText(OnlineClassActivity.this, "Error: Empty Title", Toast.LENGTH_SHORT).show();
                    return;
                }
                createlink("doclink", mentertitle.getText().toString().trim(), menterlinkurl.getText().toString().trim());
                }else {
                    // For a video, the title is looked up first, and fetchvideotitle calls
                    // createlink only when the lookup succeeds.
                    fetchvideotitle();
                }
            }


        });

        findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the link means the next time the screen opens it starts empty.
                menterlinkurl.setText("");
                maddlinkscreen.setVisibility(View.GONE);
            }
        });

        mtryagainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry resets the state to idle, redraws the rows, and sends the file after the
                // last confirmed one. For example, if index 1 failed after index 0 succeeded,
                // lastuploaded is 0 and index 1 is sent again.
                mtryagainbtn.setVisibility(View.GONE);
                inprogress = 0;
                madapter.notifyDataSetChanged();
                startuploading(mlist.get(lastuploaded+1).getMpath(), mlist.get(lastuploaded+1).getFilename(), lastuploaded+1);
            }
        });

        mvisibilityswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the label changes here. The switch itself is read at send time by
                // createlink and startuploading.
                if (isChecked){
                    mvisibilitytext.setText("Visibility: VISIBLE");
                }else{
                    mvisibilitytext.setText("Visibility: INVISIBLE");
                }
            }
        });

        findViewById(R.id.videosbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs empties that tab's adapter, attaches it, and fetches from page 0
                // with its last-page flag cleared, so the list is always rebuilt from the server.
                currenttab = "videos";
                monlineclassvideoadapter.clearList();
                mrecyclerview.setAdapter(monlineclassvideoadapter);
                currentPage=PAGE_START;
                isVideoLastPage = false;
                fetchclassvideos();
            }
        });

        findViewById(R.id.docsbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currenttab = "docs";
                monlineclassdocadapter.clearList();
                mrecyclerview.setAdapter(monlineclassdocadapter);
                currentPage=PAGE_START;
                isDocLastPage = false;
                fetchclassdocs();
            }
        });
    }

    private void fetchvideotitle() {
        // The normalized link is used both for the lookup and as the attachment stored by
        // createlink.
        String enteredurl = functionhelper.checkyoutubeurl(menterlinkurl.getText().toString());
        // Uses YouTube's oEmbed endpoint (the setting youtube.oembed points it elsewhere). A response
        // that has a "title" field is taken as a valid video; anything else is an invalid link.
        String url = System.getProperty("youtube.oembed", "https://www.youtube.com/oembed")+"?url="+enteredurl+"&format=json";
        // The dialog stays up on success, because createlink shows it again and closes it when the
        // post finishes. Every failure path here closes it.
        pd.show();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A JSON reply without a title, unparseable text and any HTTP error all end in
                    // the same "Invalid Link" toast with a vibration.
                    if (jsonObject.has("title")){
                        String videotitle = jsonObject.getString("title");
                        createlink("videolink", videotitle,enteredurl);
                    } else {
                        Toast.makeText(OnlineClassActivity.this, "Invalid Link", Toast.LENGTH_SHORT).show();
                        functionhelper.vibrate(OnlineClassActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OnlineClassActivity.this, "Invalid Link", Toast.LENGTH_SHORT).show();
                    functionhelper.vibrate(OnlineClassActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OnlineClassActivity.this, "Invalid Link", Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(OnlineClassActivity.this);
                pd.cancel();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void checkforpermissionsandchoosedoc() {
        // Below Android 6.0 storage permission is granted at install, so the chooser opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(OnlineClassActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(OnlineClassActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                Intent chooseFile = functionhelper.getfilechooserIntent();
                // The user may pick several files. onActivityResult handles both a ClipData result
                // and a single-Uri result for request code 1.
                chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(chooseFile, 1);
            }
        } else {
            Intent chooseFile = functionhelper.getfilechooserIntent();
            chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(chooseFile, 1);
        }
    }

    //    This function posts a doc or video link to the class
    private void createlink(final String type, final String title, final String attachment) {

        // type is "videolink" or "doclink". The server is asked to insert a record with the fields
        // from getParams below.
        pd.show();// show the progress dialog
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(OnlineClassActivity.this, variableinfo.accountid, "insertdocs", -1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
//                        hiding input screen
                        maddlinkscreen.setVisibility(View.GONE);
                        menterlinkurl.setText("");
                        // After a successful post, the shown tab is reloaded from page 0 with its
                        // adapter cleared, so the new entry appears alongside the rest.
                        if (currenttab.equals("docs")){
//                            reloading docs
                            currentPage = PAGE_START;
                            isDocLastPage = false;
                            monlineclassdocadapter.clearList();
                            fetchclassdocs();
                        }else {
//                            reloading videos
                            currentPage = PAGE_START;
                            isVideoLastPage = false;
                            monlineclassvideoadapter.clearList();
                            fetchclassvideos();
                        }
                        // The toast and the dialog close run right after the reload request is
                        // queued, not after it returns.
                        functionhelper.successtoast(OnlineClassActivity.this);
                        pd.cancel();// close the progress dialog

                    } else {
                        functionhelper.failedtoast(OnlineClassActivity.this);
                        pd.cancel();// close the progress dialog
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(OnlineClassActivity.this);
                    pd.cancel();// close the progress dialog
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(OnlineClassActivity.this);
                pd.cancel();// close the progress dialog
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("attachment", attachment);
                hashMap.put("type", type);
                hashMap.put("classid", classID);
                // Both switches become "1" when checked and "0" otherwise. Their state is read
                // when Volley builds the body, not when the button was pressed.
                hashMap.put("visible", (mvisibilityswitch.isChecked()?"1":"0"));
                hashMap.put("title", title);
                hashMap.put("accountid", variableinfo.accountid);
                hashMap.put("commentstatus", (mcommentsswitch.isChecked()?"1":"0"));
                return hashMap;
            }
        };
        MySingletonQueue.getInstance(OnlineClassActivity.this).addToRequestQueue(stringRequest);// starts the request
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the chooser started in checkforpermissionsandchoosedoc. A
        // cancelled chooser returns without RESULT_OK and is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A ClipData result means several files were picked. A fresh staging list and adapter
            // are made before any path lookup, because the PickiT callback appends to them.
            if (data.getClipData() != null) {//multiple doc choosed
                int count = data.getClipData().getItemCount();
                mselectedlist = new ArrayList<>();
                mselectedrview = findViewById(R.id.selectedrview);
                mselectedadapter = new SelectedFileAdapter(mselectedlist, this);
                mselectedrview.setAdapter(mselectedadapter);


                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    // Element [1] of getfileinfo is parsed as a size in bytes. 15728640 is 15 ×
                    // 1024 × 1024, so a 20 MB file is skipped with a toast, while the other files
                    // picked go on.
                    if (Long.parseLong(functionhelper.getfileinfo(this, uri)[1]) > 15728640) {
//            if the file is greater then 15mb restrict it
                        Toast.makeText(this, "Files larger than 15MB not selected", Toast.LENGTH_SHORT).show();
                        functionhelper.vibrate(this);
                    }else {
                        // Path resolution may finish later. Each resolved file then arrives
                        // through PickiTonCompleteListener.
                        pickiT.getPath(uri, Build.VERSION.SDK_INT);
                        mselectedscreen.setVisibility(View.VISIBLE);
                    }
                }
                mvisibilitylayout.setVisibility(View.VISIBLE);
                mselectedrview.setLayoutManager(new LinearLayoutManager(this));

                // These listeners are set again on every pick. setOnClickListener replaces the
                // previous one, so only the latest staging list is acted on.
                mselectedscreen.findViewById(R.id.selectedcancelbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mselectedscreen.setVisibility(View.GONE);
                    }
                });
                mselectedscreen.findViewById(R.id.selectedcontinuebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If no path has been resolved yet, or every file was too large, continue
                        // does nothing. Otherwise the staged files are appended to the queue in
                        // order, and the staging list is emptied.
                        if (mselectedlist.size()==0)return;
                        for (int i = 0; i <mselectedlist.size(); i++){
                            mlist.add(mselectedlist.get(i));
                        }
                        mselectedlist.clear();
                        addtoupload();
                    }
                });





            } else if (data.getData() != null){
//        single doc choosed
                mselectedlist = new ArrayList<>();
                // The single-file path follows the same order: the list and adapter are created
                // before getPath.
                mvisibilitylayout.setVisibility(View.VISIBLE);
                mselectedrview = findViewById(R.id.selectedrview);
                mselectedadapter = new SelectedFileAdapter(mselectedlist, this);
                mselectedrview.setAdapter(mselectedadapter);
                Uri uri = data.getData();

                // Same 15 × 1024 × 1024 byte limit as above. Here a file that is too large leaves
                // the staging screen closed.
                if (Long.parseLong(functionhelper.getfileinfo(this, uri)[1]) > 15728640) {
//            if the file is greater then 15mb restrict it
                    Toast.makeText(this, "Select files less than 15MB in size", Toast.LENGTH_SHORT).show();
                    functionhelper.vibrate(this);
                }else {
                    // The path is resolved asynchronously, and PickiTonCompleteListener adds the
                    // file to mselectedlist.
                    pickiT.getPath(uri, Build.VERSION.SDK_INT);
                    mselectedrview.setLayoutManager(new LinearLayoutManager(this));

                    mselectedscreen.setVisibility(View.VISIBLE);

                    mselectedscreen.findViewById(R.id.selectedcancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mselectedscreen.setVisibility(View.GONE);
                        }
                    });
                    mselectedscreen.findViewById(R.id.selectedcontinuebtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only one file is expected on this path, so only index 0 is queued,
                            // once its path has been resolved.
                            if (mselectedlist.size()==0)return;
                            mlist.add(mselectedlist.get(0));
                            mselectedlist.clear();
                            addtoupload();
                        }
                    });
                }
            }
        }
    }

    private void addtoupload() {
//        hidng selected screen
        mselectedscreen.setVisibility(View.GONE);
        // The first batch creates the adapter over mlist and shows the upload screen. Later
        // batches only refresh it, because the adapter already holds the same list object.
        if (lastuploaded == -1) {
            madapter = new UploadingAdapter(mlist, this,"file");
            muploadingrview.setAdapter(madapter);
            muploadingrview.setLayoutManager(new LinearLayoutManager(this));
            muploadscreen.setVisibility(View.VISIBLE);
        } else {
            madapter.notifyDataSetChanged();
        }
        // If a send is already running, the new files just wait in mlist. The success callback
        // moves on through the queue until it reaches the last index.
        if (inprogress==0) {
            if (lastuploaded==-1) {
                startuploading(mlist.get(0).getMpath(), mlist.get(0).getFilename(), 0);
            }else {
                // Sending resumes after the last confirmed file. For example, with lastuploaded 2
                // and two new files added, index 3 is sent next.
                startuploading(mlist.get(lastuploaded + 1).getMpath(), mlist.get(lastuploaded + 1).getFilename(), lastuploaded + 1);
            }
        }
    }

    private void startuploading(String mpath, final String filename, final int itemid) {
        // The state is set before the request is built, so a batch added meanwhile in addtoupload
        // does not start a second send.
        inprogress = 1;
        pd.show();
        File file = new File(mpath);

        // Multipart POST to the same insert action used for links, with type "file". The timeout
        // is 15 × 60 × 1000 = 900000 ms, which is 15 minutes.
        Ion.with(this)
                .load(functionhelper.getOnlineclassurl(this, variableinfo.accountid, "insertdocs", -1))
                .setTimeout(15 * 60 * 1000) //time out
                .setMultipartFile("attachment", file)
                .setMultipartParameter("type", "file")
                .setMultipartParameter("itemid", itemid+"")
                .setMultipartParameter("classid", classID)
                .setMultipartParameter("visible", (mvisibilityswitch.isChecked()?"1":"0"))
                .setMultipartParameter("title", filename)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Ion reports a failure as a non-null exception or a null result. The
                        // state goes to 3 and the retry button appears, while lastuploaded stays
                        // the same so retry resends this file.
                        if (e != null || result == null) {
                            inprogress = 3;
                            madapter.notifyDataSetChanged();
                            mtryagainbtn.setVisibility(View.VISIBLE);
                            functionhelper.failedtoast(OnlineClassActivity.this);
                            pd.cancel();// close the progress dialog
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");
                            if (success == 1){
                                // The confirmed index becomes lastuploaded and is marked uploaded.
                                // With three files, replies 0 and 1 each start the next file; at
                                // reply 2 the test 2 < 2 fails and the queue stops.
                                int itemid = jsonObject.getInt("itemid");
                                lastuploaded = itemid;
                                mlist.get(itemid).setUploaded(1);
                                madapter.notifyDataSetChanged();
                                if (itemid<mlist.size()-1){
                                    startuploading(mlist.get(itemid+1).getMpath(), mlist.get(itemid+1).getFilename(), itemid+1);
                                }else {
                                    inprogress=0;
                                    // lastuploaded + 1 is the number of files confirmed in mlist
                                    // since the activity opened. For example, index 2 gives
                                    // "Successfully added 3 docs"; index 0 gives the singular
                                    // "doc".
                                    String suffix = lastuploaded==0?" doc":" docs";
                                    Toast.makeText(OnlineClassActivity.this, "Successfully added "+(lastuploaded+1)+suffix+" to class", Toast.LENGTH_SHORT).show();
                                    // The docs list, if shown, is reloaded from page 0 so that the
                                    // uploaded files appear; the docs tab reloads anyway when opened.
                                    if (currenttab.equals("docs")){
                                        currentPage = PAGE_START;
                                        isDocLastPage = false;
                                        monlineclassdocadapter.clearList();
                                        fetchclassdocs();
                                    }
                                    pd.cancel();
                                }
                            }else {
                                // A reply with any success value other than 1, or one that cannot
                                // be parsed, is handled like a network failure, and the retry
                                // button resends this same index.
                                inprogress = 3;
                                madapter.notifyDataSetChanged();
                                mtryagainbtn.setVisibility(View.VISIBLE);
                                functionhelper.failedtoast(OnlineClassActivity.this);
                                pd.cancel();// close the progress dialog
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            inprogress = 3;
                            madapter.notifyDataSetChanged();
                            mtryagainbtn.setVisibility(View.VISIBLE);
                            functionhelper.failedtoast(OnlineClassActivity.this);
                            pd.cancel();// close the progress dialog
                        }
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 reopens the file chooser once the permission is granted; code 2 downloads the doc
        // whose url the adapter left in MessageSeeActivity.mtempattachmenturl.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkforpermissionsandchoosedoc();
            } else {
                Toast.makeText(this, "Storage Permission Denied: Required for choosing file", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(OnlineClassActivity.this);
            }
        }else if(requestCode == 2){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                functionhelper.downloadAndOpenFile(OnlineClassActivity.this, MessageSeeActivity.mtempattachmenturl);
            } else {
                Toast.makeText(this, "Storage Permission Denied: Required for downloading file", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(OnlineClassActivity.this);
            }
        }
    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // A failed lookup queues nothing. The display name is the last segment of the resolved path.
        if (!wasSuccessful) {
            functionhelper.failedtoast(this);
            return;
        }
        // The display name is the last path segment, so "/storage/a/notes.pdf" shows as
        // "notes.pdf". The adapter is refreshed so that row appears on the staging screen.
        mselectedlist.add(new UploadingFile(path, new File(path).getName()));
        mselectedadapter.notifyDataSetChanged();
    }

    @Override
    public void PickiTonUriReturned() {

    }
}
