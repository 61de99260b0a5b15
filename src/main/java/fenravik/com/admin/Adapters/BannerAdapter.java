/*
 * Lists banners with an image, heading, description, formatted expiry date, "posted for" text and
 * a visibility state, and lets the banner's owner or an admin delete it or flip its visibility on
 * the server. Both actions POST through the shared Volley queue to a URL built by
 * functionhelper.getbannerurl from the account id and an action name. Each shows the static
 * progress dialog OnlineClassesActivity.pd while it runs, and mList changes only after a reply
 * with success 1. Delete confirmation uses the static overlay OnlineClassesActivity.mdeletescreen,
 * while a visibility tap sends at once. Tapping a row expands or collapses its description.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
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

import fenravik.com.admin.OnlineClassesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Banner;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.HeadViewHolder>{

    /**
     * The constructor replaces this initial list, so the adapter works on the caller's own list
     * object.
     */
    ArrayList<Banner> mList = new ArrayList<>();
    Context mcontext;

    public BannerAdapter(ArrayList<Banner> arrayList, Context con){
        mList = arrayList;
        mcontext = con;
    }

    /**
     * Appends and notifies only the new range; e.g. with 4 banners and 2 new ones, positions 4 and
     * 5 are inserted.
     */
    public void addAll(List<Banner> postsList){
        int initsize = mList.size();
        mList.addAll(postsList);
        notifyItemRangeInserted(initsize,postsList.size());
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too, then redraws every
     * row.
     */
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listitem = LayoutInflater.from(parent.getContext()).inflate(R.layout.bannerlistitem, parent, false);
        return new HeadViewHolder(listitem);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.mbannerheading.setText(mList.get(position).getHeading());
        holder.mbannerdescription.setText(mList.get(position).getDescription());
        holder.mbannerdate.setText(functionhelper.FormatchangeDate3(mList.get(position).getDatexpiry()));
        // dontTransform stops Glide from applying its crop or fit based on the view's scale type,
        // leaving the decoded bitmap for the ImageView to scale.
        Glide.with(mcontext)
                .asBitmap()
                .dontTransform()
                .load(mList.get(position).getAttachment())
                .into(holder.mbannerphoto);
        // The delete button and the visibility icon appear together, only for the banner's owner
        // (the account id compared as text) or an account typed exactly "admin". Both branches run
        // because holders are recycled.
        if(variableinfo.accountid.equals(mList.get(position).getAccountid()+"")||
                variableinfo.accounttype.equals("admin")){
            holder.mdeletebtn.setVisibility(View.VISIBLE);
            holder.mvisibilityicon.setVisibility(View.VISIBLE);
        } else {
            holder.mdeletebtn.setVisibility(View.GONE);
            holder.mvisibilityicon.setVisibility(View.GONE);
        }

        // Change visibility icon
        if(mList.get(position).getVisible()==1){
            holder.mvisibilitytext.setText("Visibility: VISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext,R.drawable.icon_visible));
        } else {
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
     * Caches the row's views and installs its listeners once per holder; the listeners read
     * getAdapterPosition at click time to find the current banner.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView mbannerphoto;
        TextView mbannerheading;
        TextView mbannerdate;
        TextView mbannerdescription;
        ImageView mdeletebtn;
        TextView mvisibilitytext;
        ImageView mvisibilityicon;
        TextView mpostedfortext;

        public HeadViewHolder(@NonNull final View itemView) {
            super(itemView);
            mbannerphoto= itemView.findViewById(R.id.bannerphoto);
            mbannerheading= itemView.findViewById(R.id.bannerheading);
            mbannerdate= itemView.findViewById(R.id.bannerdate);
            mbannerdescription= itemView.findViewById(R.id.bannerdescription);
            mdeletebtn = itemView.findViewById(R.id.deletebtn);
            mvisibilitytext = itemView.findViewById(R.id.visibilitytext);
            mvisibilityicon = itemView.findViewById(R.id.visibilityicon);
            mpostedfortext = itemView.findViewById(R.id.postedfortext);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the description between a 3-line limit and a 100-line limit; any
                    // limit other than exactly 3 is treated as expanded and collapses back to 3.
                    if(mbannerdescription.getMaxLines()==3){
                        mbannerdescription.setMaxLines(100);
                    } else {
                        mbannerdescription.setMaxLines(3);
                    }
                }
            });

            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One overlay is shared by all rows; each delete tap reinstalls the cancel and
                    // OK listeners, so OK deletes the banner whose delete was tapped last.
                    final RelativeLayout mscreen = OnlineClassesActivity.mdeletescreen;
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
                            // The position is read at the OK tap and used both for the banner id
                            // and as the removal index after the reply.
                            deletebanner(mList.get(getAdapterPosition()).getBannerid()+"",getAdapterPosition());
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // The visibility change is sent straight away with no confirmation step.
            mvisibilityicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglevisibility(mList.get(getAdapterPosition()).getBannerid()+"",getAdapterPosition());
                }
            });
        }
    }

    /**
     * Posts the banner id and the opposite of its current visibility to the "makevisible" action.
     * On success the local item is flipped to match and all rows are redrawn, so the icon and the
     * label update.
     */
    private void togglevisibility(final String bannerid, final int pos){
        OnlineClassesActivity.pd.show();
        StringRequest mrequest = new StringRequest(Request.Method.POST,
                functionhelper.getbannerurl(mcontext,variableinfo.accountid,"makevisible",-1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new  JSONObject(response);
                            int success  = jsonObject.getInt("success");
                            if(success==1){
                                functionhelper.successtoast(mcontext);
                                // The local flip happens only after the server confirms. The value
                                // sent in getParams was read from the same item before this flip,
                                // so the two stay in step.
                                mList.get(pos).toggleVisibility();
                                notifyDataSetChanged();
                                OnlineClassesActivity.pd.cancel();
                            } else {
                                functionhelper.failedtoast(mcontext);
                                OnlineClassesActivity.pd.cancel();
                            }
                        } catch (JSONException e){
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
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("bannerid",bannerid);
                // The value sent is the opposite of the current state: a stored 1 sends "0", and
                // any other value sends "1". It is read from mList at pos when Volley builds the
                // body.
                if(mList.get(pos).getVisible()==1){
                    map.put("visible",
                            "0"
                    );
                } else {
                    map.put("visible",
                            "1"
                    );
                }
                return map;
            }
        };
        MySingletonQueue.getInstance(mcontext).
                addToRequestQueue(mrequest);
    }

    /**
     * Posts the banner id to the "deletebanner" action. On success it removes the item at pos, the
     * index captured when OK was tapped.
     */
    private void deletebanner(final String Bannerid, final int pos){
        OnlineClassesActivity.pd.show();
        StringRequest mrequest = new StringRequest(Request.Method.POST,
                functionhelper.getbannerurl(mcontext,variableinfo.accountid,"deletebanner",-1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new  JSONObject(response);
                            int success  = jsonObject.getInt("success");
                            if(success==1){
                                functionhelper.successtoast(mcontext);
                                // notifyItemRemoved animates out only this row and shifts the
                                // later ones up; e.g. removing position 2 of 5 moves the former
                                // positions 3 and 4 to 2 and 3.
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                OnlineClassesActivity.pd.cancel();
                            } else {
                                functionhelper.failedtoast(mcontext);
                                OnlineClassesActivity.pd.cancel();
                            }
                        } catch (JSONException e){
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
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // Only the banner id goes in the body; the account id and the action travel in the
                // URL built above.
                map.put("bannerid",Bannerid);
                return map;
            }
        };
        // Queued on the app-wide Volley queue; Volley runs the listeners on the main thread, so
        // they can change the list and views directly.
        MySingletonQueue.getInstance(mcontext).
                addToRequestQueue(mrequest);
    }
}
