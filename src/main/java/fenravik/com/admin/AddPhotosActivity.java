/*
 * Adds items to the album whose id arrives in the "albumid" intent extra: a YouTube link posted
 * through Volley, or gallery photos uploaded one at a time as multipart requests through Ion.
 * Picked photos of at most 15728640 bytes are previewed in a selection overlay, and "continue"
 * appends them to mlist. Each confirmed upload starts the next index, and lastuploaded records how
 * far the chain got. The static inprogress flag decides whether a new batch starts a chain or
 * waits for try-again. Closing returns a "datachange" result once any photo or video has been
 * added.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.SelectedPhotoAdapter;
import fenravik.com.admin.Adapters.UploadingAdapter;
import fenravik.com.admin.data.UploadingFile;
import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class AddPhotosActivity extends AppCompatActivity {
    /**
     * Queue of every photo picked on this screen, uploaded or not; an entry's index is the itemid
     * sent to the server and echoed back.
     */
    ArrayList<UploadingFile> mlist;
    UploadingAdapter madapter;
    RecyclerView mrview;
    // upload state: 0 idle, 1 uploading, 3 failed
    public static int inprogress;
    TextView mtryagainbtn;
    /**
     * lastuploaded is the index of the last server-confirmed photo, -1 before any. videosadded
     * starts at -1 and goes up by one per added link, so one added link makes it 0.
     */
    int albumid,lastuploaded,videosadded;
    ProgressDialog pd;
    EditText mentervideolink;
    RelativeLayout mselectedscreen,maddvideoscreen;
    private String uploadvideourl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_add_photos);
        uploadvideourl = variableinfo.domain+"addvideoapi.php/?servername=" + variableinfo.getsServerName(AddPhotosActivity.this) ;

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeactivity();
            }
        });

        ((TextView)findViewById(R.id.toolbarname)).setText("Add to Album");
        mrview = findViewById(R.id.uploadingrview);
        mtryagainbtn = findViewById(R.id.tryagainbtn);
        mlist = new ArrayList<>();
        // The launching intent must carry extras; a bundle without "albumid" gives 0.
        albumid = getIntent().getExtras().getInt("albumid");
        // inprogress is static, so it is reset here each time the screen is created.
        inprogress = 0;
        lastuploaded = -1;
        videosadded =-1;
        mentervideolink = findViewById(R.id.entervideolink);
        maddvideoscreen = findViewById(R.id.addvideoscreen);
        mselectedscreen = findViewById(R.id.selectedscreen);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        setonclick();
    }

    private void closeactivity() {
        // Either counter having left -1 means at least one item reached the album.
        if(videosadded != -1 || lastuploaded != -1) {
            Intent intent = new Intent();
            intent.putExtra("datachange","change");
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back hides the open overlay first and closes the screen only when neither overlay is
        // showing.
        if(maddvideoscreen.getVisibility() == View.VISIBLE){
            maddvideoscreen.setVisibility(View.GONE);
        }else if(mselectedscreen.getVisibility() == View.VISIBLE){
            mselectedscreen.setVisibility(View.GONE);
        }else {
            closeactivity();
        }
    }

    private void setonclick() {

        findViewById(R.id.morebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                // Without an installed app that resolves, the button does nothing.
                if (intent != null && intent.resolveActivity(getPackageManager())!= null){
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.addvideosbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maddvideoscreen.setVisibility(View.VISIBLE);

                // Each press of the add-videos button replaces this listener rather than adding
                // another.
                findViewById(R.id.postvideosbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = mentervideolink.getText().toString();
                        // A link with no video id after its marker falls through to "Invalid Link".
                        if (url.contains("youtube.com/watch") && url.split("h?v=").length > 1){
                            String[] linkparts = url.split("h?v=");
                            String  fullurl = "https://www.youtube.com/watch?v="+linkparts[1].trim();
                            uploadvideolink(fullurl);
                        }else if (url.contains("youtu.be/") && url.split("u.be/").length > 1){
                            String[] linkparts = url.split("u.be/");
                            String  fullurl = "https://www.youtube.com/watch?v="+linkparts[1].trim();
                            uploadvideolink(fullurl);
                        }else{
                            Toast.makeText(AddPhotosActivity.this,"Invalid Link",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        findViewById(R.id.addphotosbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                 intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the code onActivityResult checks for picker results.
                startActivityForResult(intent,1);
            }
        });

        mtryagainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mtryagainbtn.setVisibility(View.GONE);
                inprogress = 0;
                madapter.notifyDataSetChanged();
                // Resumes at the entry after the last confirmed one; with no confirmed upload,
                // lastuploaded is -1 and this restarts at index 0.
                startuploading(mlist.get(lastuploaded + 1).getMuri(), lastuploaded + 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                // A multi-item pick arrives as ClipData, and a single pick may arrive only through
                // getData, so both branches are handled.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    final ArrayList<UploadingFile> mselectedlist = new ArrayList<>();
                     RecyclerView mselectedrview = findViewById(R.id.selectedrview);
                    for(int i = 0; i < count; i++){
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                         // The second element from getfileinfo is parsed as a long and compared
                         // with 15728640 bytes (15 × 1024 × 1024). Each oversized photo gets its
                         // own toast and vibration, and the rest are still kept.
                         if(Long.parseLong(functionhelper.getfileinfo(AddPhotosActivity.this,uri)[1])> 15728640){
                             Toast.makeText(AddPhotosActivity.this,"Photos larger than 15MB not selected", Toast.LENGTH_SHORT).show();
                             functionhelper.vibrate(AddPhotosActivity.this);
                         }else {
                             // The overlay becomes visible only when at least one photo passes the
                             // size check; if all are rejected it stays hidden.
                             mselectedscreen.setVisibility(View.VISIBLE);
                             mselectedlist.add(new UploadingFile(uri, functionhelper.getfileinfo(AddPhotosActivity.this, uri)[0]));
                         }
                    }

                     mselectedrview.setAdapter(new SelectedPhotoAdapter(mselectedlist,AddPhotosActivity.this));
                    mselectedrview.setLayoutManager(new GridLayoutManager(AddPhotosActivity.this,3));

                    mselectedscreen.findViewById(R.id.selectedcancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mselectedscreen.setVisibility(View.GONE);
                        }
                    });

                    // Both overlay listeners are replaced on every pick. Continue appends the
                    // previewed photos to the end of mlist, so they queue behind any photos
                    // already there.
                    mselectedscreen.findViewById(R.id.selectedcontinuebtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0 ; i < mselectedlist.size();i++){
                                mlist.add(mselectedlist.get(i));
                            }
                            mselectedlist.clear();
                             addtoupload();
                        }
                    });

                } else if (data.getData() != null) {
                    Uri uri = data.getData();
                    if(Long.parseLong(functionhelper.getfileinfo(AddPhotosActivity.this,uri)[1])> 15728640){
                        Toast.makeText(AddPhotosActivity.this,"Select files less than 15MB in size",Toast.LENGTH_SHORT).show();
                        functionhelper.vibrate(AddPhotosActivity.this);
                    }else {
                        final ArrayList<UploadingFile> mselectedlist = new ArrayList<>();
                        RecyclerView mselectedrview = findViewById(R.id.selectedrview);
                        mselectedscreen.setVisibility(View.VISIBLE);
                        mselectedlist.add(new UploadingFile(uri, functionhelper.getfileinfo(AddPhotosActivity.this, uri)[0]));
                        mselectedrview.setAdapter(new SelectedPhotoAdapter(mselectedlist, AddPhotosActivity.this));
                        // A single photo is previewed in a one-column grid.
                        mselectedrview.setLayoutManager(new GridLayoutManager(AddPhotosActivity.this, 1));

                        mselectedscreen.findViewById(R.id.selectedcancelbtn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mselectedscreen.setVisibility(View.GONE);
                            }
                        });

                        mselectedscreen.findViewById(R.id.selectedcontinuebtn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mlist.add(mselectedlist.get(0));
                                mselectedlist.clear();
                                addtoupload();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Hides the overlay, then binds the adapter while no photo has been confirmed and otherwise
     * only refreshes it. A new chain starts only when idle (state 0). During an upload (state 1),
     * the running chain reaches the new entries because it checks mlist.size() after each
     * completion. After a failure (state 3), the try-again button resumes. For example, with three
     * entries and lastuploaded 1, an idle call uploads index 2.
     */
    private void addtoupload() {
        mselectedscreen.setVisibility(View.GONE);
        if (lastuploaded == -1) {
            madapter = new UploadingAdapter(mlist, AddPhotosActivity.this, "photo");
            mrview.setAdapter(madapter);
            mrview.setLayoutManager(new LinearLayoutManager(AddPhotosActivity.this));
        } else {
            madapter.notifyDataSetChanged();
        }
        if (inprogress == 0) {
            if (lastuploaded == -1) {
                startuploading(mlist.get(0).getMuri(), 0);
            } else {
                startuploading(mlist.get(lastuploaded + 1).getMuri(), lastuploaded + 1);
            }

        }
    }

    private void uploadvideolink(final String enteredurl) {
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, uploadvideourl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if(success ==1){
                        // The first success moves the counter from -1 to 0, which closeactivity
                        // treats as a change.
                        videosadded = videosadded + 1;
                        Toast.makeText(AddPhotosActivity.this,"Successfully added to album", Toast.LENGTH_SHORT).show();
                        maddvideoscreen.setVisibility(View.GONE);
                        mentervideolink.setText("");
                        pd.cancel();
                    }else {
                        functionhelper.failedtoast(AddPhotosActivity.this);
                        maddvideoscreen.setVisibility(View.GONE);
                        pd.cancel();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(AddPhotosActivity.this);
                    maddvideoscreen.setVisibility(View.GONE);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AddPhotosActivity.this);
                maddvideoscreen.setVisibility(View.GONE);
                  pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("url",enteredurl);
                map.put("albumid",String.valueOf(albumid));
                map.put("creatorid", variableinfo.accountid);
                return map;
            }
        };
        MySingletonQueue.getInstance(AddPhotosActivity.this).addToRequestQueue(request);
     }

    /**
     * Marks the state as uploading and shows the dialog. The Uri is resolved to a file path
     * through FileUtils.getRealPath, and that file is sent with its mlist index and the album and
     * creator ids. The dialog stays up across the whole chain and is cancelled only at its end or
     * on a failure.
     */
    private void startuploading(Uri uri, final int itemid) {
        inprogress = 1;
        pd.show();
        File file = new File(FileUtils.getRealPath(AddPhotosActivity.this,uri));
          // The timeout is 15 * 60 * 1000 = 900000 ms, or 15 minutes per photo.
          Ion.with(AddPhotosActivity.this)
                .load(functionhelper.getuploadphotosurl(AddPhotosActivity.this))
                .setTimeout(15*60*1000)
                .setMultipartFile("attachment", file)
                .setMultipartParameter("itemid", String.valueOf(itemid))
                .setMultipartParameter("albumid", String.valueOf(albumid)).setMultipartParameter("creatorid", variableinfo.accountid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The try runs only when the transport succeeded; a transport exception
                        // skips it and is handled by the e != null block below.
                        if (e == null) try{
                            JSONObject jsonresult = new JSONObject(result);
                            int success = jsonresult.getInt("success");
                            if(success == 1){
                                // The server-echoed itemid, not this call's itemid argument, picks
                                // the entry to mark as uploaded and the next index to send.
                                int iid = jsonresult.getInt("itemid");
                                lastuploaded = iid;
                                mlist.get(iid).setUploaded(1);
                                madapter.notifyDataSetChanged();
                                // Because the size is read after each completion, photos appended
                                // during the chain are uploaded too.
                                if(iid < mlist.size() -1){
                                    startuploading(mlist.get(iid+1).getMuri(),iid+1);
                                }else {
                                    inprogress = 0;
                                    String suffix;
                                    // lastuploaded + 1 counts every photo confirmed since the
                                    // screen opened; after indexes 0 to 2 the toast reads
                                    // "Successfully added 3 photos to album", and index 0 alone
                                    // gives "1 photo".
                                    if(lastuploaded == 0){
                                        suffix= " photo";
                                    }else {
                                        suffix= " photos";
                                    }
                                    Toast.makeText(AddPhotosActivity.this,"Successfully added " + (lastuploaded + 1) + suffix+" to album", Toast.LENGTH_SHORT).show();
                                    pd.cancel();
                                }
                            }else {
                                // Every failure path sets state 3, shows the try-again button and
                                // the failure toast. The screen stays open for try-again, and
                                // leaving it reports the photos already added.
                                inprogress = 3;
                                madapter.notifyDataSetChanged();
                                mtryagainbtn.setVisibility(View.VISIBLE);
                                functionhelper.failedtoast(AddPhotosActivity.this);
                                pd.cancel();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            inprogress = 3;
                            madapter.notifyDataSetChanged();
                            mtryagainbtn.setVisibility(View.VISIBLE);
                            functionhelper.failedtoast(AddPhotosActivity.this);
                            pd.cancel();
                        }

                        if (e != null) {
                            inprogress = 3;
                            madapter.notifyDataSetChanged();
                            mtryagainbtn.setVisibility(View.VISIBLE);
                            functionhelper.failedtoast(AddPhotosActivity.this);
                            pd.cancel();
                        }
                    }
                });
    }
}
