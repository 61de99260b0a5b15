/*
 * Feeds a RecyclerView grid with an album's photos and videos, plus one trailing tile that opens
 * AddPhotosActivity to add more. Each holder sets its click listeners once and reads its adapter
 * position at click time, so a tap acts on whatever item that holder currently shows. Tapping an
 * item opens the slideshow pager that PhotosActivity holds statically; a video also starts the
 * player first. The delete button shows PhotosActivity's shared confirm screen. Its OK sends a
 * POST through the app-wide Volley queue and, on success, removes the item from mList.
 * PhotosActivity.pd, mpagerparent and mdeletescreen are dereferenced directly, so they must be set
 * before any tap.
 */
package fenravik.com.admin.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.AddPhotosActivity;
import fenravik.com.admin.PhotosActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.VideoPlayActivity;
import fenravik.com.admin.data.Photo;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.squareimageview;
import fenravik.com.admin.helpingclasses.variableinfo;

public class photosAdapter extends RecyclerView.Adapter<photosAdapter.HeadViewHolder> {
    /**
     * Backing list. The constructor replaces this initial list with the caller's list, which is
     * also handed to SlideShowAdapter and shrinks when a delete succeeds.
     */
    ArrayList<Photo> mList= new ArrayList<>();
    Context mcontext;
    int albumid;
    /**
     * Compared with each item's creator id to decide whether that item's delete button shows.
     */
    String teacherid;
    /**
     * Passed to VideoPlayActivity under the "activityname" extra.
     */
    String heading;

    public photosAdapter( ArrayList<Photo> mList, Context mcontext, int albumid, String teacherid,String heading) {
        this.mList = mList;
        this.mcontext = mcontext;
        this.albumid=albumid;
        this.teacherid=teacherid;
        this.heading=heading;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the layout
        View view = inflater.inflate(R.layout.photolistitem, parent, false);
        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        // A pos below mList.size() is a real item; a pos equal to it is the trailing add tile
        // counted by getItemCount.
        int pos=holder.getAdapterPosition();

        if(pos<mList.size())
        {
            // Delete shows only for items this teacher created, or for any admin account. For
            // example, teacherid "7" with creator "7" shows it, while creator "9" with accounttype
            // "teacher" hides it.
            if(mList.get(pos).getCreatorid().equals(teacherid) || (variableinfo.accounttype.equals("admin"))) {
                holder.mdeletebtn.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mdeletebtn.setVisibility(View.GONE);
            }
            // Type "v" marks a video: show the play overlay and load a thumbnail URL derived from
            // the item's URL, first brought to the watch form so a short link has its "v=" too.
            if(mList.get(position).getType().equals("v"))
            {
                holder.mvideoplaybtn.setVisibility(View.VISIBLE);
                Glide.with(mcontext).asBitmap().load(functionhelper.getvideothumblainurl(functionhelper.checkyoutubeurl(mList.get(position).getUrl()))).into(holder.mphotoview);
            }

            else
            {
                holder.mvideoplaybtn.setVisibility(View.GONE);
                Glide.with(mcontext).asBitmap().load(mList.get(position).getUrl()).into(holder.mphotoview);
            }
        }
        else
        {
            // Add tile: both overlays are hidden because a recycled holder may still show them
            // from the photo or video it bound before.
            holder.mvideoplaybtn.setVisibility(View.GONE);
            holder.mdeletebtn.setVisibility(View.GONE);
            Glide.with(mcontext).asBitmap().load(R.drawable.addimagesquare).into(holder.mphotoview);
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the add tile. For example, 3 items give 4 rows with the tile at
        // position 3, and an empty album still shows the tile.
        return mList.size()+1 ;
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder
    {
        squareimageview mphotoview;
        ImageView mvideoplaybtn;
        ImageView mdeletebtn;
        /**
         * Listeners are attached once per holder here, not in onBindViewHolder, and each one looks
         * up the current position when clicked.
         */
        public HeadViewHolder(View view) {
            super(view);
            mphotoview=view.findViewById(R.id.photoview);
            mvideoplaybtn=view.findViewById(R.id.videoplaybtn);
            mdeletebtn=view.findViewById(R.id.deletebtn);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos=getAdapterPosition();
                    // Same split as in binding: a position past the list means the add tile.
                    if(pos<mList.size())
                    {
                        //select existing photo or video
                        if(mList.get(pos).getType().equals("v"))
                        {
                            //video play
                            Intent vplayintent= new Intent(mcontext, VideoPlayActivity.class);
                            // split takes a regex, so "h?v=" matches any "v=". For example,
                            // "watch?v=abc12" gives "abc12". The URL is brought to the watch form
                            // first, so a short link "youtu.be/abc12" has its "v=" as well.
                            String videoid=functionhelper.checkyoutubeurl(mList.get(pos).getUrl()).split("h?v=")[1];
                            vplayintent.putExtra("videoid",videoid);
                            vplayintent.putExtra("activityname", heading);
                            mcontext.startActivity(vplayintent);
                        }
                        // Runs for photos and videos alike. The pager gets an adapter built over
                        // mList and starts on the tapped index, so tapping the third tile opens
                        // slide 2.
                        SlideShowAdapter sadapter= new SlideShowAdapter(mList,mcontext);
                        ViewPager vp = PhotosActivity.mpagerparent.findViewById(R.id.slideshowviewpager);
                        vp.setAdapter(sadapter);
                        vp.setCurrentItem(pos);

                        //enable the slider
                        PhotosActivity.mpagerparent.setVisibility(View.VISIBLE);
                        //pos-> starting position of the slider
                    }
                    else {
                        // The add tile passes this album's id and starts AddPhotosActivity for
                        // result with request code 1, so mcontext must be an Activity or the cast
                        // fails.
                        Intent imageintent = new Intent(mcontext, AddPhotosActivity.class);
                        imageintent.putExtra("albumid", albumid);
                        ((Activity) mcontext).startActivityForResult(imageintent, 1);
                    }
                }
            });
            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //open delete screen
                    //delete photo id from server

                    final RelativeLayout mscreen=PhotosActivity.mdeletescreen;
                    mscreen.setVisibility(View.VISIBLE);
                    // The confirm screen is shared by every row, so each delete tap replaces its
                    // Cancel and OK listeners; OK acts on the row tapped last.
                    mscreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                    mscreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when OK is pressed, and the item type picks
                            // "video" or "photo" as the posttype sent to the server.
                            int pos=getAdapterPosition();
                            if(mList.get(pos).getType().equals("v"))
                            {
                                deletephotovideo(mList.get(pos).getPhotoid(),pos,"video");
                            }
                            else
                            {
                                deletephotovideo(mList.get(pos).getPhotoid(),pos,"photo");
                            }
                            mscreen.setVisibility(View.GONE);
                        }
                    });


                }
            });
        }
    }


    /**
     * Shows the shared progress dialog and POSTs id and posttype to the delete URL. The dialog is
     * cancelled on every outcome: success, a success value other than 1, unparsable JSON or a
     * network error.
     */
    private void deletephotovideo(final String id, final int pos, final String posttype)
    {
        PhotosActivity.pd.show();
        StringRequest request= new StringRequest(Request.Method.POST, functionhelper.getdeleteurl(mcontext), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject= new JSONObject(response);
                    // Only a success value of 1 removes the item; a missing key makes getInt
                    // throw, which lands in the failure branch below.
                    if(jsonObject.getInt("success")==1)
                    {
                        functionhelper.successtoast(mcontext);

                        //delete from list
                        mList.remove(pos);
                        // Removes the row at the position captured when the request was made, and
                        // later rows and the add tile shift up by one. For example, deleting index
                        // 1 of 3 leaves 2 items with the tile at 2.
                        notifyItemRemoved(pos);
                        PhotosActivity.pd.cancel();

                    }
                    else
                    {
                        functionhelper.failedtoast(mcontext);
                        PhotosActivity.pd.cancel();
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(mcontext);
                    PhotosActivity.pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(mcontext);
                PhotosActivity.pd.cancel();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these pairs into the POST body.
                Map<String,String> params= new HashMap<>();
                params.put("id",id);
                params.put("posttype",posttype);
                return params;
            }
        };
        // Responses arrive later on the main thread, so the dialog stays up until one of the
        // listeners above runs.
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(request);

    }
}
