/*
 * Shows albums in a RecyclerView, each row with a cover image, heading, poster name and a time
 * built from the post date, and lets a row open its photos or be deleted. Tapping a row starts
 * PhotosActivity with the album's id and heading as extras. Deleting goes through a confirmation
 * overlay held statically by AlbumActivity; its OK button posts the album id to the server. The
 * row leaves mList only after the server replies with success 1. While the request runs, the
 * static progress dialog AlbumActivity.pd is shown, and it is cancelled on success, on failure, on
 * unreadable JSON and on a network error.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.AlbumActivity;
import fenravik.com.admin.PhotosActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Album;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class AlbumAdapter
        extends RecyclerView.Adapter<AlbumAdapter.HeadViewHolder>{

    /**
     * The constructor replaces this initial list, so the adapter works on the caller's own list
     * object and shares its contents.
     */
    ArrayList<Album> mList = new ArrayList<>();
    Context mcontext;

    /**
     * Keeps the given list by reference, plus the context used for Glide, toasts, intents and
     * requests; the account id argument is not stored, and the ownership check in binding reads
     * variableinfo instead.
     */
    public AlbumAdapter(ArrayList<Album> arrayList, Context con,String accountid){
        mList = arrayList;
        mcontext = con;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too, then redraws every
     * row because no single changed range applies.
     */
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listitem = LayoutInflater.from(parent.getContext()).inflate(R.layout.albumlistitem, parent, false);
        return new HeadViewHolder(listitem);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.malbumheading.setText(mList.get(position).getHeading());
        holder.malbumpostedby.setText(mList.get(position).getPostedby());
        holder.malbumtime.setText(
                functionhelper.DateToTime(mList.get(position).getDateposted())
        );
        // Loading on every bind replaces whatever a recycled holder showed before, since Glide
        // ties each request to its target view.
        Glide.with(mcontext)
                .asBitmap()
                .load(mList.get(position).getImageurl())
                .into(holder.malbumphoto);

        // Shows delete when the logged-in account created the album or the account type is exactly
        // "admin"; the creator id is joined with "" to compare as text, e.g. creator 42 matches
        // accountid "42". Both branches set visibility because holders are recycled, and a row
        // could otherwise inherit another row's button.
        if(variableinfo.accountid.equals(mList.get(position).getCreatorid()+"")||
                variableinfo.accounttype.equals("admin")){
            holder.mdeletebtn.setVisibility(View.VISIBLE);
        } else {
            holder.mdeletebtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views and installs its listeners once per holder; the listeners read
     * getAdapterPosition at click time, so they act on whatever item the holder currently shows.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView malbumphoto;
        TextView malbumheading;
        TextView malbumpostedby;
        TextView malbumtime;
        ImageView mdeletebtn;

        public HeadViewHolder(@NonNull final View itemView) {
            super(itemView);
            malbumphoto= itemView.findViewById(R.id.albumphoto);
            malbumtime= itemView.findViewById(R.id.albumtime);
            malbumpostedby= itemView.findViewById(R.id.albumpostedby);
            malbumheading= itemView.findViewById(R.id.albumheading);
            mdeletebtn = itemView.findViewById(R.id.deletebtn);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo screen for the tapped album, passing its id as "albumid" and
                    // its heading as "albumname".
                    Intent mintent = new Intent(mcontext, PhotosActivity.class);
                    mintent.putExtra("albumid",
                            mList.get(getAdapterPosition()).getAlbumid());
                    mintent.putExtra("albumname",
                            mList.get(getAdapterPosition()).getHeading());
                    mcontext.startActivity(mintent);
                }
            });

            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One overlay is shared by all rows; each delete tap reinstalls the cancel and
                    // OK listeners, so OK acts on the row whose delete was tapped last.
                    final RelativeLayout mscreen = AlbumActivity.mdeletescreen;
                    mscreen.setVisibility(View.VISIBLE);
                    mscreen.findViewById(R.id.deletecancelbtn)
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                    mscreen.findViewById(R.id.deleteokbtn)
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when OK is tapped and serves both for the album
                            // id and as the removal index once the server answers.
                            deletealbum(
                                    mList.get(getAdapterPosition()).getAlbumid()+"",
                                    getAdapterPosition()
                            );

                            mscreen.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the album id to the delete URL from functionhelper and reads the reply as JSON, where
     * "success" equal to 1 means it was deleted; pos is fixed when the request is made and is used
     * as the removal index when the reply arrives.
     */
    private void deletealbum(final String itemid, final int pos){
        AlbumActivity.pd.show();
        StringRequest mrequest = new StringRequest(Request.Method.POST,
                functionhelper.getdeleteurl(mcontext),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new  JSONObject(response);
                            int success  = jsonObject.getInt("success");
                            if(success==1){
                                functionhelper.successtoast(mcontext);
                                // Removes the item by the index captured at request time, then
                                // redraws all rows through notifyDataSetChanged.
                                mList.remove(pos);
                                AlbumActivity.pd.cancel();
                                notifyDataSetChanged();
                            } else {
                                functionhelper.failedtoast(mcontext);
                                AlbumActivity.pd.cancel();
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            AlbumActivity.pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                AlbumActivity.pd.cancel();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields sent in the POST body: the album id as "id", with "posttype" fixed
                // to "album".
                Map<String,String> map = new HashMap<>();
                map.put("id",itemid);
                map.put("posttype",
                        "album"
                );
                return map;
            }
        };
        // Queued on the app-wide Volley queue from MySingletonQueue; Volley delivers the listeners
        // on the main thread, so they can touch views and the list directly.
        MySingletonQueue.getInstance(mcontext).
                addToRequestQueue(mrequest);
    }

    /**
     * Appends and notifies only the new range; e.g. with 10 rows and 5 new albums, positions 10
     * through 14 are inserted.
     */
    public void addAll(List<Album> postsList){
        int initsize = mList.size();
        mList.addAll(postsList);
        notifyItemRangeInserted(initsize,postsList.size());
    }
}
