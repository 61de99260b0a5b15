/*
 * Shows an online class's documents in a RecyclerView and lets the list owner or an admin delete a
 * document or flip its visibility on the server. Rows bind from mList, which the caller fills and
 * empties through addAll and clearList. Tapping a row opens a link, or downloads a "file"
 * attachment once write permission is held. Delete and visibility taps send a Volley POST through
 * the shared queue: OnlineClassActivity.pd is shown first and cancelled on the success, failure,
 * parse-error and network-error paths, and mList and the row change only after the server answers
 * success 1. The delete confirmation uses the static OnlineClassActivity.mdeletescreen, so that
 * activity must set it and pd before any tap.
 */
package fenravik.com.admin.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.MessageSeeActivity;
import fenravik.com.admin.OnlineClassActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.OnlineClassDoc;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class OnlineClassDocAdapter extends RecyclerView.Adapter<OnlineClassDocAdapter.HeadViewHolder>
{
    /**
     * mList is the caller's own list, assigned by reference in the constructor, so the adapter and
     * the caller share it; accountid is the owner of these rows, compared with the signed-in
     * account to decide who may edit.
     */
    ArrayList<OnlineClassDoc> mList;
    Context mcontext;
    String accountid;
    public OnlineClassDocAdapter(ArrayList<OnlineClassDoc> mList, Context mcontext,String accountid)
    {
        this.mList = mList;
        this.mcontext = mcontext;
        this.accountid=accountid;
    }

    /**
     * Appends the new items and notifies only the new range, starting at the old size: with 10
     * rows and 5 new ones, positions 10 to 14 are inserted. An empty list notifies a zero-length
     * range, which changes nothing.
     */
    public void addAll(List<OnlineClassDoc> moreitem)
    {
        int oldsize=mList.size();
        mList.addAll(moreitem);
        notifyItemRangeInserted(oldsize,moreitem.size());
    }

    /**
     * Every position is gone, so a full rebind is needed rather than a range notification.
     */
    public void clearList()
    {
        mList.clear();
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        //inflate the document list item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineclassdoclistitem,parent,false);
        // The listener is set once per holder and the holder is rebound to other rows, so it reads
        // the holder's current position at tap time instead of a bound position.
        final HeadViewHolder holder=new HeadViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int pos=holder.getAdapterPosition();
                // A row being removed or not yet laid out has no position.
                if(pos==RecyclerView.NO_POSITION) return;
                // Only the types "doclink" and "file" act on a tap; any other type does nothing.
                // getType must not return null, or equals throws.
                if(mList.get(pos).getType().equals("doclink"))
                {
                    functionhelper.openlink(mList.get(pos).getAttachment(),mcontext);
                }
                else if(mList.get(pos).getType().equals("file"))
                {
                    // File attachments go through the permission check instead of being opened as
                    // links.
                    checkforpermissionsanddownload(mList.get(pos).getAttachment());
                }
            }
        });
        return holder;
    }

    /**
     * Holders are recycled, so both branches set the controls explicitly; otherwise a holder last
     * used for an owned row would keep its buttons on someone else's row. accountid+"" turns a
     * null owner id into the text "null" instead of throwing.
     */
    @Override
    public void onBindViewHolder(@NonNull OnlineClassDocAdapter.HeadViewHolder holder, int position)
    {
        //decide whether to show delete button & visiblity button or not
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
        // Numbers are one-based from the adapter position, so position 0 shows 1.
        holder.mdocnumber.setText((position+1)+"");
        holder.mtitle.setText(mList.get(position).getTitle());
        holder.mdateview.setText(functionhelper.FormatchangeDate(mList.get(position).getPosteddate()));
        // Only a value of exactly 1 counts as visible; any other value is shown as invisible.
        if(mList.get(position).getVisible()==1)
        {
            //this document is visible
            holder.mvisibilitytext.setText("Visibility: VISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_visible));
        }
        else {
            //this document is invisible
            holder.mvisibilitytext.setText("Visibility: INVISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_invisible));
        }

    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Holds one row's views. Its delete and visibility listeners are set once here and read
     * getAdapterPosition when tapped.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mdocnumber;
        TextView mtitle;
        ImageView mdeletebtn;
        //visibility options
        TextView mvisibilitytext;
        ImageView mvisibilityicon;
        //date text
        TextView mdateview;
        public HeadViewHolder(@NonNull View itemView)
        {
            super(itemView);
            mdocnumber=itemView.findViewById(R.id.docnumber);
            mtitle=itemView.findViewById(R.id.title);
            mdeletebtn=itemView.findViewById(R.id.deletebtn);
            //visibility options
            mvisibilitytext=itemView.findViewById(R.id.visibilitytext);
            mvisibilityicon=itemView.findViewById(R.id.visibilityicon);
            mdateview=itemView.findViewById(R.id.dateview);
            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //v is delete btn
                    //show delete confirmation screen
                    final RelativeLayout mscreen=OnlineClassActivity.mdeletescreen;
                    // The cancel and OK listeners on the shared screen are replaced on every
                    // delete tap, so OK acts on the row whose delete was tapped last.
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
                            // The position is read when OK is pressed, not when delete was tapped.
                            // It is passed on so the success handler removes that same index.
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
                    // The current index goes with the id so that getParams and the response
                    // handler both look up the same item.
                    togglevisibility(mList.get(getAdapterPosition()).getDocsid()+"",getAdapterPosition());
                }
            });
        }
    }
    /**
     * Asks the server to set the opposite of the item's current visibility. The local flag changes
     * only after a success reply, so a failed request leaves the row as it was.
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
                            // The reply must be a JSON object with an integer "success". Non-JSON
                            // text or a missing key throws JSONException and takes the failure
                            // path.
                            if(object.getInt("success")==1)
                            {
                                functionhelper.successtoast(mcontext);
                                // Flip the local flag to follow the server, then rebind that row
                                // so its icon and text match.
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
                // Volley calls this when it builds the POST body, so the value sent is the
                // opposite of the flag at that moment: visible 1 sends 0, and any other value
                // sends 1.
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
     * Deletes the document on the server. Only when success is 1 does it remove index pos from
     * mList and animate the row out.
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
                                // pos is the index captured when OK was pressed; removing it
                                // shifts each later item down by one.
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

    /**
     * Downloads the attachment straight away below API 23, or when write permission is already
     * held; otherwise it only asks for permission.
     */
    private void checkforpermissionsanddownload(String mattachment)
    {
        // Runtime permission checks apply only from API 23 (M); earlier versions take the else
        // branch and download directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // Without the grant, mcontext is cast to Activity (it must be one) and asked for
            // permission with request code 2, and the URL is kept in
            // MessageSeeActivity.mtempattachmenturl. No download starts in this branch.
            if ((ContextCompat.checkSelfPermission(mcontext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
            {
                //show request permission here
                ActivityCompat.requestPermissions((Activity)mcontext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                //also store mtempattachmenturl for future use
                MessageSeeActivity.mtempattachmenturl=mattachment;
            }
            else
            {
                //directly download
                functionhelper.downloadAndOpenFile(mcontext,mattachment);
            }
        }
        else
        {
            //directly download
            functionhelper.downloadAndOpenFile(mcontext,mattachment);
        }
    }
}
