/*
 * Lists an online class's videos as thumbnail rows in a RecyclerView and opens VideoPlayActivity
 * for a tapped thumbnail. It also lets the owner or an admin delete a video, flip its visibility,
 * or turn its comments on and off on the server. Rows bind from mList, which the caller fills and
 * empties through addAll and clearList. Each server change is a Volley POST sent through the
 * shared queue, with OnlineClassActivity.pd shown before and cancelled on every outcome. mList and
 * the row change only after a success 1 reply, and a failed comments toggle rebinds the row so the
 * switch, which flips on tap, goes back to the stored status. Delete confirmation reuses the
 * static OnlineClassActivity.mdeletescreen.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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

import fenravik.com.admin.OnlineClassActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.VideoPlayActivity;
import fenravik.com.admin.data.OnlineClassDoc;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class OnlineClassVideoAdapter extends RecyclerView.Adapter<OnlineClassVideoAdapter.HeadViewHolder>
{
    /**
     * The empty list created here is replaced by the constructor's argument, so the adapter shares
     * the caller's list.
     */
    ArrayList<OnlineClassDoc> mList=new ArrayList<>();
    Context mcontext;
    String accountid;
    public OnlineClassVideoAdapter(ArrayList<OnlineClassDoc> mList, Context mcontext,String accountid)
    {
        this.mList = mList;
        this.mcontext = mcontext;
        this.accountid=accountid;
    }
/**
 * Every position is gone, so all rows are rebound.
 */
public void clearList()
{
    mList.clear();
    notifyDataSetChanged();
}
    /**
     * Appends and notifies only the new range from the old size: 3 rows plus 4 new ones inserts
     * positions 3 to 6, and an empty list inserts nothing.
     */
    public void addAll(List<OnlineClassDoc> moreitem)
    {
        int oldsize=mList.size();
        mList.addAll(moreitem);
        notifyItemRangeInserted(oldsize,moreitem.size());
    }
    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        //inflate the video list item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineclassvideolistitem,parent,false);
        final HeadViewHolder holder=new HeadViewHolder(view);
        //if thablain clicked then start play activity
        holder.mthumblain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The listener is set once per holder and the holder is rebound to other rows, so
                // the position is read at tap time.
                int pos=holder.getAdapterPosition();
                // A row being removed or not yet laid out has no position.
                if(pos==RecyclerView.NO_POSITION) return;
                // All extras for VideoPlayActivity come from this one item, and the document id is
                // sent as a string.
                OnlineClassDoc document = mList.get(pos);
                Intent intent = new Intent(mcontext, VideoPlayActivity.class);
                intent.putExtra("activityid",document.getDocsid()+"");//document id
                intent.putExtra("commentcount",document.getCountcomment());//number of comments on that video
                // A short share link "youtu.be/ID" is first put in the "watch?v=ID" form.
                intent.putExtra("videoid",functionhelper.checkyoutubeurl(document.getAttachment()).split("h?v=")[1]);//youtubeid for video.
                // The video id extra above is the text after the first match of the regex h?v=,
                // which matches v= with an optional h before it. For a URL ending watch?v=abc123,
                // the split gives the part up to ? and then abc123, and index 1 is taken, so the
                // URL must contain v=.
                intent.putExtra("activityname",document.getTitle());
                mcontext.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position)
    {
        // Holders are recycled, so both branches set the controls, or an owned row's buttons would
        // stay on another row. accountid+"" makes a null owner id compare as "null".
        if(variableinfo.accountid.equals(accountid+"") || variableinfo.accounttype.equals("admin"))
        {
            holder.mdeletebtn.setVisibility(View.VISIBLE);
            holder.mvisibilityicon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mdeletebtn.setVisibility(View.GONE);
            holder.mvisibilityicon.setVisibility(View.GONE);
        }
        OnlineClassDoc onlineClassDoc = mList.get(position);
        holder.mdateview.setText(functionhelper.FormatchangeDate(onlineClassDoc.getPosteddate()));
        holder.mtitle.setText(onlineClassDoc.getTitle());
        // Status 0 shows comments off and any other value shows them on. The switch is set on
        // every bind because a recycled holder keeps its last state.
        if(onlineClassDoc.getCommentstatus()==0)
        {
            holder.mcommentsswitch.setChecked(false);
        }
        else
        {
            holder.mcommentsswitch.setChecked(true);
        }
        // Glide loads the thumbnail asynchronously from a URL built from the attachment, so the
        // image may appear after the text.
        Glide.with(mcontext)
                .asBitmap()
                .load(functionhelper.getvideothumblainurl(functionhelper.checkyoutubeurl(onlineClassDoc.getAttachment())))
                .into(holder.mthumblain);
        // Only 1 shows the visible icon. In this row the icon is the only sign of visibility.
        if(mList.get(position).getVisible()==1)
        {
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_visible));
        }
        else {
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext,R.drawable.icon_invisible));
        }
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Holds one row's views and sets the delete, visibility and comments listeners once; each
     * listener reads getAdapterPosition when tapped.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView mthumblain;
        TextView mtitle;
        ImageView mdeletebtn;
       //visibility
        ImageView mvisibilityicon;
        //date view
        TextView mdateview;
        Switch mcommentsswitch;
        public HeadViewHolder(@NonNull View itemView)
        {
            super(itemView);
            mthumblain=itemView.findViewById(R.id.thumblain);
            mtitle=itemView.findViewById(R.id.title);
            mdeletebtn=itemView.findViewById(R.id.deletebtn);
            mvisibilityicon=itemView.findViewById(R.id.visibilityicon);
            mdateview=itemView.findViewById(R.id.dateview);
            mcommentsswitch=itemView.findViewById(R.id.commentsswitch);
            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //v is delete btn
                    //show delete confirmation screen
                    final RelativeLayout mscreen=OnlineClassActivity.mdeletescreen;
                    // The listeners on the shared confirm screen are replaced on each delete tap,
                    // so OK acts on the row tapped last.
                    mscreen.setVisibility(View.VISIBLE);
                    mscreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                    mscreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // The position is read when OK is pressed and passed on so the success
                            // handler removes that index.
                            deletedoc(mList.get(getAdapterPosition()).getDocsid()+"",getAdapterPosition());
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                }
            });
            mvisibilityicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Sends the id and the current index; the flipped value is worked out from the
                    // item when the request body is built.
                    togglevisibility(mList.get(getAdapterPosition()).getDocsid()+"",getAdapterPosition());
                }
            });
           // A Switch changes its checked state before this click listener runs, so it already
           // shows the new state while the request is pending.
           mcommentsswitch.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v)
               {
                   //try to change this switch status
                   togglecommentspermission(mList.get(getAdapterPosition()).getDocsid()+"",getAdapterPosition());
               }
           });
        }
    }
    /**
     * Asks the server for the opposite comment status and changes the item only on success 1. Each
     * failure path calls notifyItemChanged, so onBindViewHolder resets the switch from the
     * unchanged status.
     */
    private void togglecommentspermission(final String docsid, final int pos)
    {
        OnlineClassActivity.pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                functionhelper.getOnlineclassurl(mcontext, variableinfo.accountid, "updatecommentstatus",-1),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        //toggle the value here
                        try
                        {
                            JSONObject object = new JSONObject(response);
                            // Non-JSON text or a missing success key throws JSONException and goes
                            // to the catch, which also resets the row.
                            if(object.getInt("success")==1)
                            {
                                functionhelper.successtoast(mcontext);
                                // Flip the stored status, then rebind so the switch matches it
                                // exactly.
                                mList.get(pos).toggleCommentstatus();
                                notifyItemChanged(pos);
                                OnlineClassActivity.pd.cancel();
                            }
                            else
                            {
                                functionhelper.failedtoast(mcontext);
                                // The tap flipped the switch; rebinding sets it back to the status.
                                notifyItemChanged(pos);
                                OnlineClassActivity.pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            notifyItemChanged(pos);
                            OnlineClassActivity.pd.cancel();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        functionhelper.failedtoast(mcontext);
                        // A network error also resets the switch, because the model was never
                        // changed.
                        notifyItemChanged(pos);
                        OnlineClassActivity.pd.cancel();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("docsid",docsid);
                // Computed when Volley builds the POST body: status 1 sends 0, and any other value
                // sends 1, so an unexpected stored value turns comments on.
                if(mList.get(pos).getCommentstatus()==1)
                {
                    map.put("commentstatus","0");
                }
                else
                {
                    map.put("commentstatus","1");
                }
                return map;
            }
        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringRequest);
    }
    /**
     * Same flow as the comment toggle, but for visibility. Success flips the flag and rebinds the
     * icon. Failure rebinds nothing, since the icon does not change on tap.
     */
    private void togglevisibility(final String docid, final int pos)
    {
        OnlineClassActivity.pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                functionhelper.getOnlineclassurl(mcontext, variableinfo.accountid, "visibledocs",-1),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        //toggle the value here
                        try
                        {
                            JSONObject object = new JSONObject(response);
                            if(object.getInt("success")==1)
                            {
                                functionhelper.successtoast(mcontext);
                                mList.get(pos).toggleVisibility();
                                notifyItemChanged(pos);
                                OnlineClassActivity.pd.cancel();
                            }
                            else
                            {
                                functionhelper.failedtoast(mcontext);
                                OnlineClassActivity.pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            OnlineClassActivity.pd.cancel();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        functionhelper.failedtoast(mcontext);
                        OnlineClassActivity.pd.cancel();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("docsid",docid);
                // Visible 1 sends 0; any other value sends 1.
                if(mList.get(pos).getVisible()==1)
                {
                    map.put("visible","0");
                }
                else
                    {
                        map.put("visible","1");
                    }
                return map;
            }
        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringRequest);
    }

    /**
     * Deletes the video on the server and, only on success 1, removes index pos from mList and
     * animates the row out.
     */
    private void deletedoc(final String docid, final int pos)
    {
        OnlineClassActivity.pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                functionhelper.getOnlineclassurl(mcontext, variableinfo.accountid, "deletedocs",-1),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        //remove the item here
                        try
                        {
                            JSONObject object = new JSONObject(response);
                            if(object.getInt("success")==1)
                            {
                                functionhelper.successtoast(mcontext);
                                // Each later item moves down one index after this removal.
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                OnlineClassActivity.pd.cancel();
                            }
                            else
                            {
                                functionhelper.failedtoast(mcontext);
                                OnlineClassActivity.pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            OnlineClassActivity.pd.cancel();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        functionhelper.failedtoast(mcontext);
                        OnlineClassActivity.pd.cancel();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("docsid",docid);

                return map;
            }
        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringRequest);
    }
}
