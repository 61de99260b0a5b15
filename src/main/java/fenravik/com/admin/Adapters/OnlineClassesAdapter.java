/*
 * Populates a RecyclerView of online classes from mList, showing subject, poster, teacher photo, a
 * new-batch badge, visibility state and audience text on each row. Tapping a row opens
 * OnlineClassActivity with the account id, class id, subject and viewing type given at
 * construction. Delete and visibility controls are shown on rows owned by the account in
 * variableinfo, or on every row when the account type is "admin". Each control sends a Volley POST
 * and, on a success value of 1, updates mList and notifies the matching row. Both requests rely on
 * OnlineClassesActivity's static pd and delete overlay being set up before any click.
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
import fenravik.com.admin.OnlineClassesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.OnlineClass;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class OnlineClassesAdapter extends RecyclerView.Adapter<OnlineClassesAdapter.HeadViewHolder> {
    /**
     * The empty list created here is replaced by the constructor's list, so the adapter holds and
     * edits the caller's list object directly.
     */
    ArrayList<OnlineClass> mList = new ArrayList<>();
    Context mcontext;
    /**
     * viewingtype and accountid are only passed on as extras to OnlineClassActivity; the ownership
     * check in bind uses variableinfo instead.
     */
    String viewingtype,accountid;

    public OnlineClassesAdapter(ArrayList<OnlineClass> list, Context context,String viewingtype,String accountid) {
        this.mList = list;
        this.mcontext = context;
        this.viewingtype=viewingtype;
        this.accountid=accountid;
    }
    /**
     * Appends a page of items and notifies only the new range: with 10 items and 5 added, rows 10
     * to 14 are announced as inserted, so existing rows are not rebound.
     */
    public void addAll(List<OnlineClass> data) {
        int currentSize = mList.size();
        mList.addAll(data);
        notifyItemRangeInserted(currentSize,data.size());
    }
    /**
     * Uses notifyDataSetChanged because every previous row disappears at once.
     */
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView mteacherimage,mdeletebtn,mvisibilityicon,mnewgif;
        TextView mclasssubject,mclasspostedby,mvisibilitytext,mpostedfortext;
        public HeadViewHolder(View itemView) {
            super(itemView);
            mteacherimage=itemView.findViewById(R.id.teacherimage);
            mclasssubject=itemView.findViewById(R.id.classsubject);
            mclasspostedby=itemView.findViewById(R.id.classpostedby);
            mdeletebtn=itemView.findViewById(R.id.deletebtn);
            mvisibilitytext=itemView.findViewById(R.id.visibilitytext);
            mvisibilityicon=itemView.findViewById(R.id.visibilityicon);
            mpostedfortext=itemView.findViewById(R.id.postedfortext);
            mnewgif=itemView.findViewById(R.id.newgifview);

            // Attached once per holder; the row is resolved through getAdapterPosition at click
            // time, so the listener stays correct when the holder is recycled for another class.
            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final RelativeLayout mdeletescreen= OnlineClassesActivity.mdeletescreen;
                    mdeletescreen.setVisibility(View.VISIBLE);
                    // The overlay is shared by all rows, so its buttons get fresh listeners on
                    // every tap of a delete icon, and OK acts on the row whose delete icon was
                    // tapped last.
                    mdeletescreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mdeletescreen.setVisibility(View.GONE);
                        }
                    });
                    mdeletescreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The class id is turned into a string for the POST body, and the
                            // overlay is hidden right away while the request runs.
                            deleteOnlineClass(mList.get(getAdapterPosition()).getClassesid()+"",getAdapterPosition());
                            mdeletescreen.setVisibility(View.GONE);
                        }
                    });

                }
            });
            mvisibilityicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the current row and its id; the new state is worked out from the
                    // item's visible flag when the request body is built.
                    togglevisibility(mList.get(getAdapterPosition()).getClassesid()+"",getAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineclasslistitem,parent,false);
        final HeadViewHolder viewHolder=new HeadViewHolder(view);

        // Set here rather than in bind, so one listener serves every item the holder later shows;
        // pos is read at click time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos=viewHolder.getAdapterPosition();
                Intent intent=new Intent(mcontext, OnlineClassActivity.class);
                intent.putExtra("accountid",accountid);
                intent.putExtra("classid",mList.get(pos).getClassesid());
                intent.putExtra("subjectname",mList.get(pos).getSubject());
                intent.putExtra("viewingtype",viewingtype);
                mcontext.startActivity(intent);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.mclasssubject.setText(mList.get(position).getSubject());
        holder.mclasspostedby.setText(mList.get(position).getAccountname());
        // asBitmap loads the photo as a still image into the teacher avatar.
        Glide.with(mcontext).asBitmap().load(mList.get(position).getPhoto()).into(holder.mteacherimage);
        // Because views are recycled, both branches set visibility explicitly; otherwise a badge
        // from an earlier row could stay visible.
        if(mList.get(position).getNayabatch()==1){
            holder.mnewgif.setVisibility(View.VISIBLE);
            Glide.with(mcontext).load(R.drawable.newbatch).into(holder.mnewgif);
        } else {
            holder.mnewgif.setVisibility(View.GONE);
        }
        // The item's account id is turned into a string to compare with variableinfo.accountid;
        // for example, a viewer "12" and an item with account id 12 match, so both controls show
        // even for a non-admin.
        if(variableinfo.accountid.equals(mList.get(position).getAccountid()+"") || variableinfo.accounttype.equals("admin")){
            holder.mdeletebtn.setVisibility(View.VISIBLE);
            holder.mvisibilityicon.setVisibility(View.VISIBLE);
        } else {
            holder.mdeletebtn.setVisibility(View.GONE);
            holder.mvisibilityicon.setVisibility(View.GONE);
        }
        // Only 1 counts as visible; any other value shows the INVISIBLE text and icon.
        if(mList.get(position).getVisible()==1) {
            holder.mvisibilitytext.setText("Visibility: VISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_visible));
        } else{
            holder.mvisibilitytext.setText("Visibility: INVISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext,R.drawable.icon_invisible));
        }
        holder.mpostedfortext.setText(mList.get(position).getClassesfor());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Shows pd, then posts classid and the target visibility to the URL from getOnlineclassurl
     * with action "makevisible". Every outcome cancels pd, and only success==1 flips the local
     * item through toggleVisibility and rebinds that row.
     */
    private void togglevisibility(final String classid, final int pos) {
        OnlineClassesActivity.pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(mcontext, variableinfo.accountid,"makevisible",-1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "success" is absent or not numeric,
                            // which lands in the catch and is handled as a failure.
                            int success=jsonObject.getInt("success");
                            if(success==1){
                                functionhelper.successtoast(mcontext);
                                // The local flag is flipped only after the server confirms, so the
                                // row never shows a state the server rejected.
                                mList.get(pos).toggleVisibility();
                                notifyItemChanged(pos);
                                OnlineClassesActivity.pd.cancel();
                            } else {
                                functionhelper.failedtoast(mcontext);
                                OnlineClassesActivity.pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            OnlineClassesActivity.pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                OnlineClassesActivity.pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("classid",classid);
                // Sends the opposite of the current flag: an item with visible 1 sends "0", and
                // any other value sends "1".
                if(mList.get(pos).getVisible()==1) {
                    params.put("visible", "0");
                } else{
                    params.put("visible","1");
                }
                return params;
            }

        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same pattern as togglevisibility, with action "deleteclass". Only a success of 1
     * removes the item at pos from mList and animates its removal; HTTP errors and unparseable
     * replies leave the list untouched.
     */
    private void deleteOnlineClass(final String classid, final int pos) {
        OnlineClassesActivity.pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(mcontext, variableinfo.accountid,"deleteclass",-1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success=jsonObject.getInt("success");
                            if(success==1){
                                functionhelper.successtoast(mcontext);
                                // The list is edited before notifyItemRemoved, so getItemCount
                                // already reflects the smaller size when the removal is announced.
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                OnlineClassesActivity.pd.cancel();
                            } else {
                                functionhelper.failedtoast(mcontext);
                                OnlineClassesActivity.pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            OnlineClassesActivity.pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                OnlineClassesActivity.pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("classid",classid);
                return params;
            }

        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringRequest);
    }

}
