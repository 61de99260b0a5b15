/*
 * Shows the comments for one activity, named by the activityname and activityid arguments, and
 * lets the user post new ones with an optional image. fetchcomment posts to the comment URL with
 * the last server time. Each successful reply replaces lasttime, hands the parsed list to the
 * adapter through updateui and starts a three-second timer whose end fetches again, so fetches
 * form a chain. createcomment sends a multipart post through Ion, guarded by mcommentStatus so
 * only one post runs at a time. The image picked in onActivityResult stays in mattachmenturi until
 * a successful post clears it.
 */
package fenravik.com.admin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.CommentAdapter;
import fenravik.com.admin.data.Comment;
import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class CommentsFragment extends Fragment {

    RecyclerView mrecyclerview;
    ProgressBar loadMoreProgressBar;
    EditText mcommenttext;
    CountDownTimer timer;
    TextView msubmitbutton;
    ImageView mattachmenticon,mattachmentImage;
    Uri mattachmenturi;
    PhotoView mphotobig;

    /**
     * Server time of the last successful fetch, starting at "0". Each fetch and each post sends it
     * as the time parameter, and only a successful fetch replaces it with the reply's currenttime.
     */
    String lasttime="0";
    CommentAdapter mcommentadapter;
    StringRequest mfetchrequest;
    String activityname,activityid;

    /**
     * POSTING is set when a post starts, and every outcome of its callback sets FREE again; the
     * submit button refuses to post while the status is POSTING.
     */
    enum CommentStatus{
        FREE,POSTING
    }
    CommentStatus mcommentStatus=CommentStatus.FREE;

    public CommentsFragment() {
        // The fragment manager recreates the fragment through this constructor after a rotation or
        // a process restore; the names come back from the arguments.
    }

    public CommentsFragment(String activityname, String activityid) {
        Bundle args=new Bundle();
        args.putString("activityname",activityname);
        args.putString("activityid",activityid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.fragment_comments, container, false);
        // Read on each view creation rather than in the constructor, so a fragment rebuilt through
        // the empty constructor gets the same names from its saved arguments.
        activityname=getArguments().getString("activityname");
        activityid=getArguments().getString("activityid");

        mrecyclerview=view.findViewById(R.id.rview);
        mphotobig=view.findViewById(R.id.photobig);
        // The adapter gets the full-screen photo view, and the activity's back handling hides that
        // same view.
        mcommentadapter=new CommentAdapter(getContext(),mphotobig);

        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        // Stacking from the end keeps the newest items, at the bottom, in view when the list first
        // fills.
        manager.setStackFromEnd(true);
        mrecyclerview.setLayoutManager(manager);
        mrecyclerview.setAdapter(mcommentadapter);

        loadMoreProgressBar=view.findViewById(R.id.loadMoreProgressBar);

        mcommenttext=view.findViewById(R.id.commenttext);
        msubmitbutton=view.findViewById(R.id.submitbutton);
        mattachmenticon=view.findViewById(R.id.attachmenticon);
        mattachmentImage=view.findViewById(R.id.attachmentImage);

        // polls for new comments 3 seconds after each successful fetch
        timer=new CountDownTimer(3000,3000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                fetchcomment();
            }
        };

        mattachmenticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Android 6 and later without read permission, only the request is made, with
                // the activity as its target; the picker opens on a later tap once permission is
                // granted. Request code 2 marks the picker result for onActivityResult.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)
                        !=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
                }else {
                    Intent intent=new Intent();
                    intent.setType("image/*");
                    // Multiple selection is allowed, yet onActivityResult keeps only one image.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent,2);
                }
            }
        });

        // Starts the fetch chain; later fetches come only from the timer.
        fetchcomment();

        msubmitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment=mcommenttext.getText().toString().trim();
                // The posting check comes first, so a tap during a post shows that message even
                // when the box is empty. The text is trimmed, so whitespace alone counts as empty.
                if(mcommentStatus==CommentStatus.POSTING){
                    Toast.makeText(getContext(), "Still submitting previous comment", Toast.LENGTH_SHORT).show();
                }else if(comment.equals("")){
                    Toast.makeText(getContext(), "Error: Empty Comment", Toast.LENGTH_SHORT).show();
                }else{
                    createcomment(comment);
                }
            }
        });

        return view;
    }


    /**
     * Sends the comment as a multipart POST. The attachment goes as a file part when one is
     * chosen; else Ion skips its null parameter.
     */
    private void createcomment(final String comment){

        // Set before the request is built, so a second tap during the upload is turned away.
        mcommentStatus=CommentStatus.POSTING;

        Builders.Any.B loader= Ion.with(this).load(functionhelper.getCommenturl(getContext()));
        if(mattachmenturi!=null) {
            loader.setMultipartFile("attachment", new File(FileUtils.getRealPath(getContext(), mattachmenturi)));
        }else {
            loader.setMultipartParameter("attachment",null);
        }
        // 15*60*1000 = 900,000 ms, a fifteen-minute timeout for the upload.
        loader.setTimeout(15*60*1000)
                .setMultipartParameter("work","insertcomment")
                .setMultipartParameter("accountid",variableinfo.accountid)
                .setMultipartParameter("accounttype",variableinfo.apptype)
                .setMultipartParameter("activityname",activityname)
                .setMultipartParameter("activityid",activityid)
                .setMultipartParameter("comment",comment)
                .setMultipartParameter("time",lasttime)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(e!=null){
                    functionhelper.failedtoast(getContext());
                    mcommentStatus=CommentStatus.FREE;
                    return;
                }

                try {
                    JSONObject json=new JSONObject(result);
                    // Only a reply with success 1 clears the typed text, the attachment and its
                    // preview; a failure keeps them so the user can try again.
                    if(json.getInt("success")==1){
                        functionhelper.successtoast(getContext());
                        mcommenttext.setText("");
                        mattachmenturi=null;
                        mattachmentImage.setVisibility(View.GONE);

                        mcommentStatus=CommentStatus.FREE;
                    }else {
                        functionhelper.failedtoast(getContext());
                        mcommentStatus=CommentStatus.FREE;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    functionhelper.failedtoast(getContext());
                    mcommentStatus=CommentStatus.FREE;
                }
            }
        });
    }

    /**
     * A network error, a reply without success 1 or a JSON error only shows a toast and does not
     * start the timer, so polling halts until the view is created again.
     */
    private void fetchcomment(){
        mfetchrequest=new StringRequest(Request.Method.POST, functionhelper.getCommenturl(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    if(json.getInt("success")==1){

                        lasttime=json.getString("currenttime");
                        updateui(json.getString("data"));

                        timer.start();

                    }else {
                        functionhelper.failedtoast(getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(getContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(getContext());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("work","fetchcomment");
                map.put("accountid", variableinfo.accountid);
                map.put("accounttype",variableinfo.apptype);
                map.put("activityname",activityname);
                map.put("activityid",activityid);
                map.put("time",lasttime);

                return map;
            }
        };
        // mfetchrequest holds only the newest request, which is the one onDestroyView cancels.
        MySingletonQueue.getInstance(getContext()).addToRequestQueue(mfetchrequest);
    }

    private void updateui(String json){
        Gson gson=new GsonBuilder().create();
        // The data field is itself a JSON array string that Gson maps to Comment objects; the cast
        // relies on Gson building an ArrayList for a List type.
        List<Comment> clist=gson.fromJson(json,new TypeToken<List<Comment>>(){}.getType());

        mcommentadapter.updatelist((ArrayList<Comment>) clist);

        // canScrollVertically(1) is false when the list is already at its bottom. Only then is a
        // fresh stack-from-end layout manager set, which brings the newest comment into view; a
        // reader who has scrolled up keeps their place.
        if(!mrecyclerview.canScrollVertically(1)){
            LinearLayoutManager manager=new LinearLayoutManager(getContext());
            manager.setStackFromEnd(true);
            mrecyclerview.setLayoutManager(manager);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending countdown so onFinish does not fetch after the view is gone, and drops a
        // fetch still in flight so its response does not start the countdown again.
        timer.cancel();
        mfetchrequest.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==2 && resultCode== Activity.RESULT_OK && data!=null) {
            // With multiple selection allowed, the picker may return its items as clip data and no
            // single URI; the first item is the attachment.
            mattachmenturi=data.getData()!=null ? data.getData() : data.getClipData().getItemAt(0).getUri();
            String[] fileinfo=functionhelper.getfileinfo(getContext(),mattachmenturi);
            // Index 1 of the file info is parsed as the size in bytes; for example, a 20 MB image
            // of 20,971,520 bytes exceeds the limit below.
            long size=Long.parseLong(fileinfo[1]);
            // 15*1024*1024 = 15,728,640 bytes. A larger file is dropped by clearing the URI and
            // hiding the preview, so the next post carries no attachment.
            if(size > 15*1024*1024){
                mattachmenturi=null;
                mattachmentImage.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Select an image less than 15MB in size", Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(getContext());
                return;
            }
            try {
                // The full bitmap is decoded only for the preview; the upload later reads the file
                // from the real path of the URI.
                Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mattachmenturi);
                mattachmentImage.setImageBitmap(bm);
                mattachmentImage.setVisibility(View.VISIBLE);

            } catch (IOException e) {
                e.printStackTrace();
                functionhelper.failedtoast(getActivity());
            }
        }
    }
}
