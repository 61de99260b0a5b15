/*
 * Shows a scrollable list of events, each row with heading, description, formatted date and an
 * image loaded by Glide. A row tap toggles the description between 3 and 100 lines. The delete
 * icon appears only for the event's creator or an admin account, as read from variableinfo.
 * Pressing it opens a confirmation screen held in AlbumActivity.mdeletescreen, and confirming
 * posts a delete request through the shared Volley queue while AlbumActivity.pd shows progress.
 * Both AlbumActivity static fields must be set before any delete is pressed.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import fenravik.com.admin.R;
import fenravik.com.admin.data.Event;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.HeadViewHolder> {

    /**
     * The initial empty list is replaced by the constructor argument, so addAll and clearList
     * change the caller's own list.
     */
    ArrayList<Event> mList = new ArrayList<Event>();
    Context mcontext;

    public EventAdapter(ArrayList<Event> list, Context mcontext) {
        this.mList = list;
        this.mcontext = mcontext;
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the appended range.
     */
    public void addAll(List<Event> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.eventslistitem, parent, false);
        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        holder.meventheading.setText(mList.get(position).getHeading());
        holder.meventdesc.setText(mList.get(position).getDescription());
        holder.meventdate.setText(functionhelper.FormatchangeDate3(mList.get(position).getEventdate()));
        Glide.with(mcontext).asBitmap().dontTransform().load(mList.get(position).getImageurl()).into(holder.meventphoto);

        // The creator id is turned into text by concatenation so it can be compared with the
        // string account id; for example, creator id 42 becomes "42". Both branches set visibility
        // because recycled rows keep the last row's state.
        if (variableinfo.accountid.equals("" + mList.get(position).getCreatorid()) || variableinfo.accounttype.equals("admin")) {
            holder.mdeletebtn.setVisibility(View.VISIBLE);
        } else {
            holder.mdeletebtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView meventphoto;
        TextView meventheading, meventdate, meventdesc;
        ImageView mdeletebtn;

        public HeadViewHolder(View itemView) {
            super(itemView);

            meventphoto = itemView.findViewById(R.id.eventphoto);
            meventheading = itemView.findViewById(R.id.eventheading);
            meventdate = itemView.findViewById(R.id.eventdate);
            meventdesc = itemView.findViewById(R.id.eventdescription);
            mdeletebtn = itemView.findViewById(R.id.deletebtn);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any limit other than 3 counts as expanded and is collapsed back to 3 lines;
                    // 100 lines serves as the expanded limit.
                    if (meventdesc.getMaxLines() == 3) {
                        meventdesc.setMaxLines(100);
                    } else {
                        meventdesc.setMaxLines(3);
                    }
                }
            });

            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation screen is shared by all rows, so its two button listeners
                    // are replaced on each press and OK acts on the row whose delete icon was
                    // pressed last.
                    final RelativeLayout mscreen = AlbumActivity.mdeletescreen;
                    mscreen.setVisibility(View.VISIBLE);

                    mscreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mscreen.setVisibility(View.GONE);
                        }
                    });

                    mscreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is read when OK is pressed and passed on so the
                            // same index is removed once the server replies.
                            deleteevent(mList.get(getAdapterPosition()).getEventid() + "", getAdapterPosition());
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the progress dialog, then posts the event id with posttype "event". A JSON reply whose
     * "success" is 1 removes the row at pos and animates its removal. Any other value, an
     * unparseable reply or a network error only shows the failure toast. Every path cancels the
     * dialog.
     */
    private void deleteevent(final String eventid, final int pos) {
        AlbumActivity.pd.show();
        StringRequest mstringrequest = new StringRequest(Request.Method.POST, functionhelper.getdeleteurl(mcontext), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseobject = new JSONObject(response);
                    if (responseobject.getInt("success") == 1) {
                        functionhelper.successtoast(mcontext);
                        mList.remove(pos);
                        notifyItemRemoved(pos);

                        AlbumActivity.pd.cancel();

                    } else {
                        functionhelper.failedtoast(mcontext);
                        AlbumActivity.pd.cancel();

                    }
                } catch (JSONException e) {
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // StringRequest sends these pairs form-encoded in the POST body.
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("id", eventid);
                urlParams.put("posttype", "event");

                return urlParams;
            }
        };

        MySingletonQueue.getInstance(mcontext).addToRequestQueue(mstringrequest);
    }

}
