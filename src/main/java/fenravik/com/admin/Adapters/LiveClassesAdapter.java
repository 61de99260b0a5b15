/*
 * Lists live classes in a RecyclerView, one row per LiveClass, showing subject, poster, class
 * time, a status image, the visibility state and who the class is for. Tapping a row opens the
 * class's meeting link, but only while the current time lies within the class's start and end
 * times. Rows owned by the signed-in account, or all rows for an admin, show delete and visibility
 * buttons. These buttons send POST requests through the shared Volley queue and update the list
 * only after the server reports success. The owning activity's static progress dialog and delete
 * overlay are shared by every row.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.OnlineClassesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.VideoPlayActivity;
import fenravik.com.admin.data.LiveClass;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class LiveClassesAdapter extends RecyclerView.Adapter<LiveClassesAdapter.HeadViewHolder>{
    /**
     * Rows backing the adapter. The constructor stores the caller's list itself, so addAll and
     * clearList also change the list the caller holds.
     */
    ArrayList<LiveClass> mList=new ArrayList<>();
    Context mcontext;
    /**
     * Fixed when the adapter is created, so the status image in onBindViewHolder compares against
     * that moment. The row tap check reads the current time instead.
     */
    Calendar mcal=Calendar.getInstance();
    String viewingtype,accountid;

    public LiveClassesAdapter(ArrayList<LiveClass> list, Context context,String viewingtype,String accountid) {
        this.mList = list;
        this.mcontext= context;
        this.viewingtype=viewingtype;
        this.accountid=accountid;
    }

    /**
     * Notifies only the appended range, starting at the old size. For example, with 3 rows and 2
     * new ones, it reports 2 items inserted at position 3.
     */
    public void addAll(List<LiveClass> mlist) {
        int initpos=mList.size();
        mList.addAll(mlist);
        notifyItemRangeInserted(initpos,mlist.size());
    }


    /**
     * Button listeners are set once per holder and read getAdapterPosition when tapped, so they
     * act on whichever row the holder is bound to at that moment.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView mteacherimage,mdeletebtn,mvisibilityicon,mlivegif;
        TextView mclasssubject,mclasspostedby,mvisibilitytext,mpostedfortext,mclasstimeview;
        LinearLayout mreplayvideobutton;
        public HeadViewHolder(View view){
            super(view);
            mteacherimage=view.findViewById(R.id.teacherimage);
            mclasssubject=view.findViewById(R.id.classsubject);
            mclasspostedby=view.findViewById(R.id.classpostedby);
            mdeletebtn=view.findViewById(R.id.deletebtn);
            mvisibilitytext=view.findViewById(R.id.visibilitytext);
            mvisibilityicon=view.findViewById(R.id.visibilityicon);
            mpostedfortext=view.findViewById(R.id.postedfortext);
            mlivegif=view.findViewById(R.id.livegifview);
            mclasstimeview=view.findViewById(R.id.classtimeview);
            mreplayvideobutton=view.findViewById(R.id.replayvideobutton);

            // Delete asks for confirmation on the activity's shared overlay
            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One overlay serves all rows. Its ok and cancel listeners are replaced on
                    // each delete tap, so ok acts on the row whose delete was tapped last.
                    RelativeLayout mscreen=OnlineClassesActivity.mdeletescreen;
                    mscreen.setVisibility(View.VISIBLE);
                    mscreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                    mscreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when ok is pressed. deleteLiveClass keeps it
                            // and removes that index once the server confirms.
                            deleteLiveClass(mList.get(getAdapterPosition()).getClassesid()+"",getAdapterPosition());
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                }
            });

            mvisibilityicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request is sent first; the icon and text change only after the server
                    // answers success in togglevisibility.
                    togglevisibility(mList.get(getAdapterPosition()).getClassesid()+"",getAdapterPosition());
                }
            });

        }
    }

    @Override
    public LiveClassesAdapter.HeadViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liveclasslistitem,viewGroup,false);
        final LiveClassesAdapter.HeadViewHolder holder=new LiveClassesAdapter.HeadViewHolder(view);
        // Set once when the holder is created rather than on each bind, so the position is looked
        // up on every tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos=holder.getAdapterPosition();
                // A row being removed or not yet laid out has no position.
                if(pos==RecyclerView.NO_POSITION) return;
                // The start and end bounds both count as open. For example, with start 10:00 and
                // end 11:00, a tap at exactly 10:00 or 11:00 reaches the else branch and opens the
                // link, while 09:59 gives "Class Not Started".
                if(mList.get(pos).getStarttime()>Calendar.getInstance().getTimeInMillis()){
                    functionhelper.vibrate(mcontext);
                    Toast.makeText(mcontext, "Class Not Started", Toast.LENGTH_SHORT).show();
                }
                else if(mList.get(pos).getEndtime()<Calendar.getInstance().getTimeInMillis()){
                    functionhelper.vibrate(mcontext);
                    Toast.makeText(mcontext, "Class Over", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The class id holds the meeting link
                    String meetlink=mList.get(pos).getClassid();

                    // ACTION_VIEW hands the parsed URI to whichever installed app handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(meetlink));
                    mcontext.startActivity(browserIntent);
                }

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final LiveClassesAdapter.HeadViewHolder holder, int position) {
        final LiveClass mclass=mList.get(position);
        holder.mclasssubject.setText(mclass.getSubject());
        holder.mclasspostedby.setText(mclass.getAccountname());
        // Produces "Class Time: <short date>, <start time>-<end time>", with the date taken from
        // the start time only.
        holder.mclasstimeview.setText("Class Time: "+functionhelper.mformatshortdate.format(mclass.getStarttime())+", "+functionhelper.mformattime.format(mclass.getStarttime()) +"-"+functionhelper.mformattime.format(mclass.getEndtime()));
        Glide.with(mcontext).asBitmap().load(mclass.getPhoto()).into(holder.mteacherimage);

        // Picks coming soon, ended or live by comparing the class times against the adapter's
        // fixed creation time.
        if(mclass.getStarttime()>mcal.getTimeInMillis()){
            Glide.with(mcontext).load(R.drawable.comingsoon).into(holder.mlivegif);
        }
        else if(mclass.getEndtime()<mcal.getTimeInMillis()) {
            Glide.with(mcontext).load(R.drawable.end).into(holder.mlivegif);
        }
        else if(mclass.getStarttime()<mcal.getTimeInMillis() && mclass.getEndtime()>mcal.getTimeInMillis()){
            Glide.with(mcontext).load(R.drawable.live).into(holder.mlivegif);
        }


        // The owner id is turned into a string to compare with the signed-in account id. Any
        // account whose type is "admin" also gets both controls.
        if(variableinfo.accountid.equals(mclass.getAccountid()+"") || variableinfo.accounttype.equals("admin")){
            holder.mdeletebtn.setVisibility(View.VISIBLE);
            holder.mvisibilityicon.setVisibility(View.VISIBLE);
        }
        else {
            holder.mdeletebtn.setVisibility(View.GONE);
            holder.mvisibilityicon.setVisibility(View.GONE);
        }

        // A value of 1 means visible; any other value is shown as invisible.
        if(mclass.getVisible() == 1){
            holder.mvisibilitytext.setText("Visibility: VISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_visible));
        }
        else {
            holder.mvisibilitytext.setText("Visibility: INVISIBLE");
            holder.mvisibilityicon.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_invisible));
        }

        holder.mpostedfortext.setText(mclass.getClassesfor());


        // An empty attachment hides the replay button. Otherwise the attachment is treated as a
        // YouTube link, and its video id and the subject are passed to VideoPlayActivity.
        if(mclass.getAttachment().equals("")){
            holder.mreplayvideobutton.setVisibility(View.GONE);
        }
        else {
            holder.mreplayvideobutton.setVisibility(View.VISIBLE);
            holder.mreplayvideobutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent videointent=new Intent(mcontext, VideoPlayActivity.class);
                    // A short share link "youtu.be/ID" is first put in the "watch?v=ID" form. The
                    // regex "h?v=" splits on "v=" or "hv=". For example, "...watch?v=abc123" splits
                    // into "...watc" and "abc123", and element 1 is the video id.
                    videointent.putExtra("videoid",functionhelper.checkyoutubeurl(mclass.getAttachment()).split("h?v=")[1]);
                    videointent.putExtra("activityname",mclass.getSubject());
                    mcontext.startActivity(videointent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }



    /**
     * Drops every row and redraws the whole list, since no range is reported.
     */
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Flips a class's visibility on the server, then in the local model. The progress dialog shown
     * here is cancelled on each outcome: success, success flag other than 1, unparsable JSON, or
     * network error.
     */
    private void togglevisibility(final String classid, final int pos){
        OnlineClassesActivity.pd.show();
        // The action name passed to getOnlineclassurl selects the server operation; the account id
        // and -1 go along unchanged.
        StringRequest mrequest=new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(mcontext,variableinfo.accountid,"makelivevisible",-1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("success")==1){
                        functionhelper.successtoast(mcontext);
                        // The local flag flips only after the server confirms, so a failed request
                        // leaves the row as it was.
                        mList.get(pos).toggleVisibility();
                        notifyItemChanged(pos);
                        OnlineClassesActivity.pd.cancel();
                    }
                    else {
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new HashMap<>();
                params.put("classid",classid);
                // Volley calls getParams when it sends the request, before the local flag flips,
                // so the new value is the opposite of the current one. A class with visible 1
                // sends "0"; any other value sends "1".
                if(mList.get(pos).getVisible() == 1){
                    params.put("visible", "0");
                }
                else {
                    params.put("visible", "1");
                }
                return params;
            }
        };

        MySingletonQueue.getInstance(mcontext).addToRequestQueue(mrequest);
    }
    /**
     * Deletes a class on the server by id and removes the row at the given position once the
     * response's success field is 1. Every response path cancels the shared dialog.
     */
    private void deleteLiveClass(final String classesid, final int pos){
        OnlineClassesActivity.pd.show();
        StringRequest mrequest=new StringRequest(Request.Method.POST, functionhelper.getOnlineclassurl(mcontext,variableinfo.accountid,"deleteliveclass",-1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("success")==1){
                        functionhelper.successtoast(mcontext);
                        // Uses the position captured at the ok tap, not a fresh lookup by id.
                        mList.remove(pos);
                        notifyItemRemoved(pos);
                        OnlineClassesActivity.pd.cancel();
                    }
                    else {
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new HashMap<>();
                params.put("classid",classesid);
                return params;
            }
        };

        MySingletonQueue.getInstance(mcontext).addToRequestQueue(mrequest);
    }

}
